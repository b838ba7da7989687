/*
 * Shows EventItem records as facility cards in a RecyclerView, each with a heading and a rounded
 * image. Construction builds per-adapter display options and initialises the shared ImageLoader
 * singleton. Each bind sets the heading and either loads the image or shows a placeholder. Rows
 * have no click handling.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.EventItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.util.ArrayList;

public class NearbyFacilitiesAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<EventItem> items;
    private Context context;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    public NearbyFacilitiesAdapter(ArrayList<EventItem> items, Context context)
    {
        this.items = items;
        this.context = context;
        // Must run after the context is assigned, because it hands the context to
        // configureImageLoader.
        initImages();
    }


    @Override
    public int getItemCount() {
        // Follows the held list directly, so a null list throws here.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        // The heading shows the item's event name field.
        String name=items.get(position).getEventName();
        ((FacilityViewHolder) holder).headingText.setText(name);
        // A null URL throws here. An empty URL skips loading and shows the placeholder image.
        if(!items.get(position).getImageUrl().equals(""))
        {
            // Passes this adapter's displayOptions explicitly, which overrides the loader defaults
            // set in configureImageLoader.
            imageLoader.displayImage(items.get(position).getImageUrl(), ((FacilityViewHolder) holder).image,displayOptions, null);
        }
        else
        {
            // Cancelling a pending load on the recycled view keeps an earlier row's image from
            // replacing the placeholder.
            imageLoader.cancelDisplayTask(((FacilityViewHolder) holder).image);
            ((FacilityViewHolder) holder).image.setImageResource(R.drawable.noimage_1);
        }



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        View v= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nearby_facilities_single_view,parent,false);
        FacilityViewHolder viewholder= new FacilityViewHolder(v);
        // The field is reassigned from ImageLoader.getInstance() each time a holder is created.
        imageLoader= ImageLoader.getInstance();
        return viewholder;

    }



    /**
     * Caches the heading and image views of one facility card.
     */
    class FacilityViewHolder extends RecyclerView.ViewHolder {
        public TextView headingText;
        public ImageView image;

        public FacilityViewHolder(View v) {
            super(v);
            headingText = (TextView) v.findViewById(R.id.tv_facilites_heading);
            image = (ImageView) v.findViewById(R.id.im_facilies);
        }
    }

    /**
     * Builds the display options used on every bind: a 20 px corner radius, disc caching, and the
     * placeholder for loading, empty URI and failure. Then it configures the global loader; any
     * exception there is swallowed, so construction does not fail.
     */
    public void initImages()
    {
        DisplayImageOptions.Builder builder= new DisplayImageOptions.Builder();
        builder.displayer(new RoundedBitmapDisplayer(20));
        builder.showImageOnLoading(R.drawable.noimage_1);
        builder.showImageForEmptyUri(R.drawable.noimage_1);
        builder.showImageOnFail(R.drawable.noimage_1);
        builder.cacheOnDisc();
        displayOptions= builder.build();
        imageLoader = ImageLoader.getInstance();
        try {
            configureImageLoader(context);
        } catch (Exception e) {
        }

    }

    /**
     * Changes the process-wide ImageLoader singleton, so every getInstance() caller is affected.
     * The local options shadow the field and act only as defaults for calls that pass no options.
     */
    public void configureImageLoader(Context mContext)
    {
        DisplayImageOptions.Builder builder= new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.displayer(new RoundedBitmapDisplayer(50));
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions displayOptions= builder.build();

        ImageLoaderConfiguration.Builder configBuilder = new  ImageLoaderConfiguration.Builder(mContext);
        configBuilder.imageDownloader(new HttpImageDownloader(mContext, 1000, 1000));
        configBuilder.defaultDisplayImageOptions(displayOptions);
        ImageLoaderConfiguration config = configBuilder.build();

        ImageLoader.getInstance().init(config);
    }
}
