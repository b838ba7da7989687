/*
 * A RecyclerView adapter that shows attachment photos with no captions. The caller's source string
 * decides tap behaviour. With an empty source, each photo opens FullImageFragment over the whole
 * list at the tapped position. With "dialog_click" or any other value, no listener is attached.
 * Construction builds rounded display options and tries to initialise the global ImageLoader
 * singleton, which takes effect only if nothing initialised it earlier.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.FullImageFragment;
import com.braleria.OAM.helper.HttpImageDownloader;

import app.model.AttachmentItem;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    /**
     * Overwritten by the constructor. A null value there would make the equals checks in
     * onBindViewHolder throw.
     */
    String source = "";
    private ArrayList<AttachmentItem> items;
    private Context context;

    public PhotoAdapter(ArrayList<AttachmentItem> tempItems, Context pContext, String pSource) {
        items = tempItems;
        context = pContext;
        source = pSource;
        initDisplayOptions();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        imageLoader.displayImage(items.get(position).getFileUrl(), ((PhotoViewHolder) holder).photoView, displayOptions, null);

        // The source is fixed for the adapter's life, so every bind takes the same branch. A
        // rebind replaces the listener with one capturing the new position.
        if (source.equals("")) {
            ((PhotoViewHolder) holder).photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FullImageFragment ff = new FullImageFragment(items, context, position);
                    // The context must be a FragmentActivity, since the dialog is shown through
                    // its support fragment manager.
                    ff.show(((FragmentActivity) context).getSupportFragmentManager(), "");
                }
            });
        } else if (source.equals("dialog_click")) {

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardview = LayoutInflater.from(parent.getContext()).inflate(R.layout.properties_photo_single_view, parent, false);
        PhotoViewHolder rvTempData = new PhotoViewHolder(cardview);

        // Returns the same singleton the constructor stored.
        imageLoader = ImageLoader.getInstance();
        return rvTempData;
    }

    public void initDisplayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // A 20-pixel corner radius for the photo thumbnails. It overrides the 50-pixel default set
        // in initImageLoader.
        builder.displayer(new RoundedBitmapDisplayer(20));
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
        // Memory caching and power-of-two downsampling become the loader's defaults only if this
        // is the first init in the process.
        builder1.cacheInMemory();
        builder1.displayer(new RoundedBitmapDisplayer(50));
        builder1.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions options = builder1.build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);

        builder.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
        builder.defaultDisplayImageOptions(options);

        ImageLoaderConfiguration config = builder.build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }


    /**
     * Holds the single image view looked up once per inflated card.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;

        public PhotoViewHolder(final View itemView) {

            super(itemView);

            photoView = (ImageView) itemView.findViewById(R.id.iv_pro_photo);
        }

    }

}
