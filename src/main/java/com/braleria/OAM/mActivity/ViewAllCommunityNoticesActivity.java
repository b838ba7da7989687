/*
 * Shows a vertical list of community notices received in the launching Intent, under the session
 * timeout inherited from TimeoutActivity. onCreate fixes the heading, reads the extras, and
 * initializes the shared image loader. It then attaches a NoticeAdapter when the list has items.
 * BY_DATE is a static comparator that orders notices by start date, newest first.
 */
package com.braleria.OAM.mActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.model.EventItem;
import app.ui.adapter.NoticeAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class ViewAllCommunityNoticesActivity extends TimeoutActivity {

    ArrayList<EventItem> notices;
    ImageLoader imageLoader;
    TextView backArrow,heading;
    private RecyclerView recyclerView;
    private NoticeAdapter adapter;
    String buildingName="";
    public static DisplayImageOptions imageOptions;

    /**
     * Initializes the process-wide ImageLoader singleton with in-memory caching, power-of-two
     * downsampling and HttpImageDownloader. onCreate ignores any exception this throws.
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
     * Orders notices newest first by comparing p2's date against p1's. For example, with p1 =
     * "2021-05-01" and p2 = "2021-04-01", the result is -1, so p1 comes first. Equal dates give 0.
     */
    public static final Comparator<EventItem> BY_DATE = new Comparator<EventItem>() {
        // Only one formatter instance exists, shared by every compare call made through the static
        // comparator.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public int compare(EventItem p1, EventItem p2) {
            // The arguments are read in swapped order, p2 into date1 and p1 into date2, which is
            // what makes the ascending comparison below sort in descending date order.
            Date date1 = parseOrNull(p2.getStartDate());
            Date date2 = parseOrNull(p1.getStartDate());
            // A null or unparsable date becomes Long.MIN_VALUE, so it sorts after every dated
            // item. For example, with p1 unparsable and p2 = "2021-04-01", time1 > time2 gives 1
            // and p1 goes after p2. Two undated items compare as 0.
            long time1 = date1 == null ? Long.MIN_VALUE : date1.getTime();
            long time2 = date2 == null ? Long.MIN_VALUE : date2.getTime();
            if (time1 > time2) {
                return 1;
            } else if (time1 < time2) {
                return -1;
            }
            return 0;
        }

        // Returns null both for null text and for text the pattern rejects. SimpleDateFormat.parse
        // reads from the start of the text and may ignore the rest, so "2021-05-01T10:00" parses
        // as 1 May 2021.
        private Date parseOrNull(String text) {
            if (text == null) {
                return null;
            }
            try {
                return dateFormat.parse(text);
            } catch (ParseException e) {
                return null;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       setContentView(R.layout.view_all_notices);
        ArrayList<EventItem> recentsItemArrayList = new ArrayList<>();
        backArrow=findViewById(R.id.back_arrow);
        heading=findViewById(R.id.tv_heading);
        // The heading text is fixed here, whatever the layout holds.
        heading.setText("Community Notices");

        String sgenr = getIntent().getStringExtra("sgenr");
        String bukrs = getIntent().getStringExtra("bukrs");
        buildingName= getIntent().getStringExtra("buildngnme");
        // The launching Intent must supply "notice_list", because the size check below
        // dereferences the list.
        notices = (ArrayList<EventItem>) getIntent().getSerializableExtra("notice_list");


        recyclerView =  findViewById(R.id.notices_list);
        LinearLayoutManager recylerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);


        recyclerView.setLayoutManager(recylerViewLayoutManager);
        // Gets the singleton before initImageLoader runs. The same instance is returned either
        // way, so the adapter sees the configured loader.
        imageLoader = ImageLoader.getInstance();

        try {
            initImageLoader(this);
        } catch ( Exception e ) {
            // No need to call any methods
        }

        // With an empty list no adapter is attached, and the RecyclerView stays blank.
        if (notices.size()!=0)
        {
            adapter = new NoticeAdapter(notices,this,imageLoader,imageOptions,buildingName);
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
