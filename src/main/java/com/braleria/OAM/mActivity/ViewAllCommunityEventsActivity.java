/*
 * Shows a vertical list of community events received in the launching Intent, with the session
 * timeout inherited from TimeoutActivity. onCreate reads the extras, builds the image display
 * options, and initializes the shared image loader. It attaches an EventsAdapter2 only when the
 * list has items. The back arrow calls onBackPressed.
 */
package com.braleria.OAM.mActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.model.EventItem;
import app.ui.adapter.EventsAdapter2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.util.ArrayList;

public class ViewAllCommunityEventsActivity extends TimeoutActivity {

    ArrayList<EventItem> events;
    ImageLoader imageLoader;
    TextView backArrow;
    private RecyclerView recyclerView;
    EventsAdapter2 adapter;
    String buildingName="";
    public static DisplayImageOptions imageOptions;

    /**
     * Builds default display options (memory cache, downsampling by powers of two) and a loader
     * configuration that uses HttpImageDownloader with the values 1000 and 1000. It then
     * initializes the process-wide ImageLoader singleton with them. Callers ignore any exception
     * this throws.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions.Builder defaultOptionsBuilder = new DisplayImageOptions.Builder();
        defaultOptionsBuilder.cacheInMemory();
        defaultOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions defaultOptions = defaultOptionsBuilder.build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.imageDownloader(new HttpImageDownloader(
                context, 1000, 1000));
        config.defaultDisplayImageOptions(defaultOptions);

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
    /**
     * Builds the per-item display options, stored in a static field shared by every instance. The
     * same placeholder drawable is used while loading, for an empty URI and on failure. Images are
     * cached in memory and on disk, with corners rounded at a 16 px radius. It must run before the
     * adapter is created, because the adapter receives imageLoader and imageOptions.
     */
    public void initImages() {
        // Create global configuration and initialize ImageLoader with this configuration

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.noimage_1);
        builder.showImageForEmptyUri(R.drawable.noimage_1);
        builder.showImageOnFail(R.drawable.noimage_1);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.displayer(new RoundedBitmapDisplayer(16));
        imageOptions = builder.build();

        imageLoader = ImageLoader.getInstance();

        try {
            initImageLoader(this);
        } catch (Exception e) {
            // No need to call any methods
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       setContentView(R.layout.view_all_events);
        ArrayList<EventItem> recentsItemArrayList = new ArrayList<>();

        backArrow=findViewById(R.id.back_arrow);

         // The extra key is spelled "buildngnme"; a launcher that uses any other spelling leaves
         // buildingName null.
         buildingName = getIntent().getStringExtra("buildngnme");
        String sgenr = getIntent().getStringExtra("sgenr");
        String bukrs = getIntent().getStringExtra("bukrs");
        // The launching Intent must supply "events_list", because the size check below
        // dereferences the list.
        events = (ArrayList<EventItem>) getIntent().getSerializableExtra("events_list");


        initImages();



        recyclerView =  findViewById(R.id.events_list);
        LinearLayoutManager recylerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recylerViewLayoutManager);

        try {
            initImageLoader(this);
        } catch ( Exception e ) {
            // No need to call any methods
        }

        // With an empty list no adapter is attached, and the RecyclerView shows nothing.
        if (events.size()!=0)
        {
            // The last argument is an empty screen name, where ViewAllEvents_NoticesActivity
            // passes the value of its "screen" extra.
            adapter = new EventsAdapter2(events,this,imageLoader,imageOptions,buildingName,"");
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
}
