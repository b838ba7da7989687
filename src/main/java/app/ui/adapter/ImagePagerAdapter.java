/*
 * Pages through full-size attachment images, one page per attachment, each with its file name.
 * instantiateItem inflates and fills a page, adds it to the container, and returns the page view
 * itself as the key. isViewFromObject compares that key by identity, and destroyItem removes it.
 * The constructor prepares unrounded display options with a placeholder and tries to initialise
 * the global ImageLoader. That initialisation has effect only if no other adapter did it first.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;

import app.model.AttachmentItem;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    private Context context;
    private ArrayList<AttachmentItem> images;

    public ImagePagerAdapter(ArrayList<AttachmentItem> tempImages, Context pContext) {

        context = pContext;
        images = tempImages;
        initDisplayOptions();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so removing it undoes the
        // addView done there.
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without attaching, because the page is added to the container explicitly below.
        View viewLayout = inflater.inflate(R.layout.full_image_adapter_view, container, false);

        final ImageView imageView = (ImageView) viewLayout
                .findViewById(R.id.iv_fullImageView);

        final TextView imageName = (TextView) viewLayout.findViewById(R.id.tv_filename);

        imageName.setText(images.get(position).getFileName());

        // Loads asynchronously. The placeholder is shown while loading, on an empty URL and on
        // failure.
        imageLoader.displayImage(images.get(position).getFileUrl(), imageView, displayOptions, null);

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, so identity comparison is enough.
        return view == object;
    }

    public void initDisplayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // A radius of 0 leaves the full image with square corners.
        builder.displayer(new RoundedBitmapDisplayer(0));
        builder.showImageOnLoading(R.drawable.noimage_1);
        builder.showImageForEmptyUri(R.drawable.noimage_1);
        builder.showImageOnFail(R.drawable.noimage_1);
        builder.cacheOnDisc();
        displayOptions = builder.build();
        imageLoader = ImageLoader.getInstance();

        try {
            initImageLoader(context);
        } catch (Exception ex) {
        }
    }

    public void initImageLoader(Context context) {

        DisplayImageOptions.Builder builder1 = new DisplayImageOptions.Builder();
        builder1.cacheInMemory();
        // These defaults apply only to calls without explicit options. displayImage here always
        // passes displayOptions.
        builder1.displayer(new RoundedBitmapDisplayer(0));
        builder1.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions options = builder1.build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);

        builder.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
        builder.defaultDisplayImageOptions(options);

        ImageLoaderConfiguration config = builder.build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

}
