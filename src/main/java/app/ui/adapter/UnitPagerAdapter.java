/*
 * ViewPager adapter that builds one page per ContractInfo. Each page shows "Unit <no>", "BP No.
 * <bpNumber>" and the unit image fetched through the ImageLoader singleton. The constructor stores
 * the given loader and options, then initLoader replaces both. It builds rounded, memory-cached
 * options with a placeholder image, and initImageLoader sets up the global ImageLoader with
 * HttpImageDownloader and disk-cached defaults.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.model.ContractInfo;

import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.util.ArrayList;

public class UnitPagerAdapter extends PagerAdapter implements View.OnClickListener {
     	private ArrayList<ContractInfo> units;
		Context context;
		ImageLoader imageLoader ;
		DisplayImageOptions displayOptions  ;
		String bpNumber;

    public UnitPagerAdapter(Context context,
			ArrayList<ContractInfo> units, ImageLoader imageLoader2, DisplayImageOptions displayOptions2, String bpNumber) {
		this.imageLoader   = imageLoader2 ;
		this.displayOptions =displayOptions2   ;
		this.bpNumber = bpNumber;
		this.units = units;
        this.context = context;
        // Because initLoader runs last, the imageLoader and displayOptions arguments are
        // overwritten before any page is built.
        initLoader();
    }

    public static void initImageLoader(Context context) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.displayer(new RoundedBitmapDisplayer(50));
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions displayOptions = builder.build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
        config.defaultDisplayImageOptions(displayOptions);
        // init configures the process-wide ImageLoader singleton, so this affects every user of
        // ImageLoader. Once the singleton is configured, later init calls leave it unchanged.
        ImageLoader.getInstance().init(config.build());
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // object is the page view that instantiateItem added and returned, so removing it undoes
        // that call.
        container.removeView(view);

    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.customrecyclerview_2, container, false);
        final ImageView imgview = (ImageView) view.findViewById(R.id.card_view_image);
        TextView nameText = (TextView) view.findViewById(R.id.card_view_image_title);
        TextView numberText = (TextView) view.findViewById(R.id.title2);
        nameText.setText("Unit " + units.get(position).getUnitNo());
        numberText.setText("BP No. " + bpNumber);
        imageLoader = ImageLoader.getInstance();
        // Pages with an empty URL skip displayImage and keep the layout's own image. getImageUrl
        // must not return null, since equals is called on it.
        if (!units.get(position).getImageUrl().equals(""))
            imageLoader.displayImage(units.get(position).getImageUrl(), imgview, displayOptions, null);

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public void onClick(View v) {

    }


    public void initLoader() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.displayer(new RoundedBitmapDisplayer(20));
        builder.showImageOnLoading(R.drawable.noimage_1) ;
        builder.showImageForEmptyUri(R.drawable.noimage_1) ;
        builder.showImageOnFail(R.drawable.noimage_1) ;
        builder.cacheInMemory(true);
        // Because displayImage is passed these options, the disk-cache defaults from
        // initImageLoader apply only to calls that pass no options.
        displayOptions =	builder.build();
        imageLoader = ImageLoader.getInstance(); //get ImageLoader instance
        // Any exception from the global setup is swallowed, so construction finishes and pages
        // still use displayOptions.
        try {
            initImageLoader(context);
        } catch (Exception e) {
        }
    }
}
