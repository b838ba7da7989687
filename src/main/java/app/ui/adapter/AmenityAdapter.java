/*
 * Shows booked amenities in a RecyclerView: each row displays an amenity's booking date, name,
 * time range and image, and tapping a row opens AmenityViewActivity with that amenity plus the
 * unit and building given to the constructor. The constructor stores the list and settings, then
 * initImageOptions builds the row display options and sets up the shared ImageLoader singleton
 * through configureImageLoader before any row is bound. onCreateViewHolder creates only
 * AmenityViewHolder rows, which onBindViewHolder relies on when it casts. The displayMode string
 * decides whether the list is cut down to a single row.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.core.model.Amenity;
import app.net.WebServiceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.braleria.OAM.Phase2.AmenityViewActivity;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.io.Serializable;
import java.util.ArrayList;

public class AmenityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held by reference; rows read it by position both when bound and when
     * clicked.
     */
    private ArrayList<Amenity> items;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    int index=0;
    String status;
    String label="";
    String unitNo="";
    String buildingName;
    /**
     * Compared with "1" in getItemCount, so it must be non-null.
     */
    String displayMode="";
    private Context context;

    public AmenityAdapter(ArrayList<Amenity> items, Context context, String unitNo, String buildingName, String displayMode) {
        this.items=items;
        this.status=status;
        this.context=context;
        this.index=0;
        this.label="";
        this.buildingName=buildingName;
        this.unitNo = unitNo;
        this.displayMode = displayMode;
        initImageOptions();
    }

    @Override
    public int getItemCount() {

        // Mode "1" shows only the first amenity: with 4 items and displayMode "1" the count is 1,
        // and with displayMode "0" it is 4. An empty or one-item list returns its own size in
        // either mode.
        if(items.size()>1 && displayMode.equals("1")){
            return 1;
        }else{
            return items.size();
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        // The cast holds because onCreateViewHolder only ever creates AmenityViewHolder instances.
        AmenityViewHolder viewHolder= (AmenityViewHolder) holder ;

        viewHolder.bookedDateText.setText(WebServiceUtil.formatLongDate(items.get(position).getFromDate()));

        viewHolder.nameText.setText(items.get(position).getName());

        // Both ends of the booking go through WebServiceUtil.formatTime and are joined as "<from>
        // to <to>".
        viewHolder.timeText.setText(WebServiceUtil.formatTime(items.get(position).getFromTime())+" to "+WebServiceUtil.formatTime(items.get(position).getToTime()));

        // Uses this adapter's displayOptions, so the row shows noimage_1 while loading, for an
        // empty URI or on failure, with corners rounded by 20 pixels.
        imageLoader.displayImage(items.get(position).getImageUrl(),viewHolder.image,displayOptions, null);

        viewHolder.fullAmenityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, AmenityViewActivity.class);
                // If an AmenityViewActivity is already in the task, the activities above it are
                // cleared rather than another copy being stacked on top.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The amenity is cast to Serializable for the extra, so the click throws
                // ClassCastException unless the model implements Serializable.
                i.putExtra("amenityOBJ", (Serializable) items.get(position));
                i.putExtra("unit_no",unitNo);
                i.putExtra("buildingName",buildingName);
                context.startActivity(i);
            }
        });

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.booked_amenities_single_view, parent, false);
        AmenityViewHolder viewHolder = new AmenityViewHolder(itemView) ;
        // Reassigns the same singleton that initImageOptions already stored.
        imageLoader = ImageLoader.getInstance();
        return viewHolder;
    }


    /**
     * Keeps the row's views found once at creation so binding does not repeat findViewById
     * lookups.
     */
    class AmenityViewHolder extends RecyclerView.ViewHolder
    {
        public TextView bookedDateText;
        public TextView nameText;
        public TextView timeText;
        LinearLayout fullAmenityLayout;
        public ImageView image;

        public AmenityViewHolder(View view)
        {
            super(view);

            fullAmenityLayout = view.findViewById(R.id.ll_fullaminty);
            image = view.findViewById(R.id.amenity_Bookedsingle_image);
            bookedDateText= view.findViewById(R.id.tv_amenity_bookedDate);
            nameText = view.findViewById(R.id.tv_amenity_bookedName);
            timeText = view.findViewById(R.id.tv_amenity_bookTime);



        }
    }

    /**
     * Builds the per-call options passed to every displayImage call in onBindViewHolder, then
     * initialises the shared loader; any exception from configureImageLoader is caught and
     * dropped, so construction still completes.
     */
    public void initImageOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.displayer(new RoundedBitmapDisplayer(20));
        builder.showImageOnLoading(R.drawable.noimage_1);
        builder.showImageForEmptyUri(R.drawable.noimage_1);
        builder.showImageOnFail(R.drawable.noimage_1);
        builder.cacheOnDisc();
        displayOptions = builder.build();

        imageLoader = ImageLoader.getInstance();
        try{
            configureImageLoader(context);
        }catch (Exception e){

        }

    }


    /**
     * Builds a configuration whose default options cache in memory, round corners by 50 and
     * downsample by powers of two, attaches HttpImageDownloader, and initialises the process-wide
     * ImageLoader singleton with it.
     */
    public void configureImageLoader(Context context) {
        ImageLoaderConfiguration config = null;

        DisplayImageOptions.Builder builderData =new DisplayImageOptions.Builder();
        builderData.cacheInMemory();
        builderData.displayer(new RoundedBitmapDisplayer(50));
        builderData.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions options=	builderData.build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
        builder.defaultDisplayImageOptions(options);
        config = builder.build();


        ImageLoader.getInstance().init(config);
    }

}
