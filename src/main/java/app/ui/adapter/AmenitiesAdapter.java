/*
 * Shows a list of Amenity records as cards in a RecyclerView, each with a name and a rounded
 * image. Construction builds per-adapter display options and initialises the process-wide
 * ImageLoader singleton. Binding sets the name and either loads the image or shows a placeholder.
 * It also wires a tap on the card to open AmenitiesBookActivity with the amenity and the unit
 * number. The list passed in is held by reference, so the adapter reflects later changes to it
 * once notified.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.core.model.Amenity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.braleria.OAM.Phase2.AmenitiesBookActivity;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.io.Serializable;
import java.util.ArrayList;

public class AmenitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Amenity> amenities;
    private Context context;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    String label;
    int selectedIndex=0;
    String selectedName="";
    /**
     * Passed unchanged as the "unit_no" extra on every card tap.
     */
    String unitNo="";


    public AmenitiesAdapter(ArrayList<Amenity> items, Context context, String unitnum) {
        this.amenities = items;
        this.label=label;
        this.context = context;
        this.selectedIndex=0;
        this.selectedName="";
        this.unitNo=unitnum;
        // Must run after the context is assigned, because it hands the context to
        // configureImageLoader.
        initImages();
    }


    @Override
    public int getItemCount() {
        // The count follows the held list directly, so a null list throws here.
        return amenities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        ((AmenityViewHolder) holder).nameText.setText(amenities.get(position).getName());
        // A null URL throws here. An empty URL skips loading and shows the placeholder image.
        if(!amenities.get(position).getImageUrl().equals(""))
        {
            // Passes this adapter's displayOptions explicitly, so the loader's configured defaults
            // do not apply to these rows. Those options set a 20 px corner radius, disc caching,
            // and the placeholder on loading, on empty URI and on failure.
            imageLoader.displayImage(amenities.get(position).getImageUrl(), ((AmenityViewHolder) holder).image,displayOptions, null);
        }
        else
        {
            // Cancelling any pending load on this recycled ImageView stops an image requested for
            // an earlier row from arriving after the placeholder is set.
            imageLoader.cancelDisplayTask(((AmenityViewHolder) holder).image);
            ((AmenityViewHolder) holder).image.setImageResource(R.drawable.noimage_1);
        }
        ((AmenityViewHolder)holder).card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read at tap time, using the position captured when the row was
                // bound.
                Intent intent =new Intent(context,AmenitiesBookActivity.class);
                // If an AmenitiesBookActivity is already in the task, the activities above it are
                // closed and it is brought forward rather than stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The cast requires Amenity to implement Serializable, otherwise the tap throws
                // ClassCastException.
                intent.putExtra("amenityOBJ",(Serializable)amenities.get(position));
                intent.putExtra("unit_no",unitNo);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        View v= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.amenities_single_view,parent,false);
        AmenityViewHolder itemsViewHolder= new AmenityViewHolder(v);
        // Reassigned from ImageLoader.getInstance() on every holder creation.
        imageLoader=ImageLoader.getInstance();
        return itemsViewHolder;

    }


    /**
     * Caches the three row views once per inflated layout, so binding does no view lookups.
     */
    class AmenityViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView image;
        CardView card;

        public AmenityViewHolder(View v) {
            super(v);

            nameText = (TextView) v.findViewById(R.id.tv_amenities_name);
            image = (ImageView) v.findViewById(R.id.iv_ameniteis_image);
            card=(CardView)v.findViewById(R.id.cv_amenitycard);

        }
    }

    /**
     * Builds the display options used on every bind, then configures the global loader. Any
     * exception from that configuration is swallowed, so construction never fails because of it.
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
     * Configures the ImageLoader singleton, which affects every caller of
     * ImageLoader.getInstance(), not only this adapter. The local displayOptions shadows the
     * field. Its options (in-memory cache, 50 px corners, power-of-two downsampling) become
     * defaults only for calls that pass no options of their own.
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
