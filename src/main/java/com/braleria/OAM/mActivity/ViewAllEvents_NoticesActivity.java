/*
 * Shows either community events or community notices in one list screen, picked by the "screen"
 * extra, with a bottom navigation bar and the inherited session timeout. Building details and
 * three feature flags come from "local_data_Prefs". The list itself comes from the launching
 * Intent. onClick sends each navigation button to its screen. The create-request button opens
 * BottomNavFragment only when at least one feature flag is "1".
 */
package com.braleria.OAM.mActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.EventItem;
import app.net.PrefsHelper;
import app.ui.adapter.EventsAdapter2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import com.braleria.OAM.BookAppointments.AppointmentProfile;
import com.braleria.OAM.Phase2.BottomNavFragment;
import com.braleria.OAM.Phase2.NotificationActivity;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.util.ArrayList;

public class ViewAllEvents_NoticesActivity extends TimeoutActivity  implements View.OnClickListener{

    ArrayList<EventItem> events;
    ImageLoader imageLoader;
    ImageView backButton;
    private RecyclerView recyclerView;
    EventsAdapter2 adapter;
    String buildingName="";
    public static DisplayImageOptions imageOptions;
    LinearLayout helpButton, profileButton, notificationButton,homeButton;
    RelativeLayout createRequestButton;
    ImageView createRequestIcon;

    String screen="";
    TextView label;
    String maintenanceTab="",commareaTab="",srTab="";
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
     * Builds the shared static display options (placeholder, memory and disk cache, 16 px rounded
     * corners) and initializes the image loader. It must run before the adapter is created,
     * because the adapter receives imageLoader and imageOptions.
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

    PrefsHelper loginPrefs14,localPrefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.view_all_events);

        loginPrefs14 = PrefsHelper.getPrefs(this, "login_Prefs", Context.MODE_PRIVATE);
        loginPrefs14.edit();

        localPrefs = PrefsHelper.getPrefs(ViewAllEvents_NoticesActivity.this, "local_data_Prefs", MODE_PRIVATE);
        localPrefs.edit();

        ArrayList<EventItem> recentsItemArrayList = new ArrayList<>();
        backButton=findViewById(R.id.tv_back);

        // Each value defaults to "" when the key is missing.
        buildingName = localPrefs.getString("buildingName","");
        String bukrs = localPrefs.getString("BUKRS","");
        String sgenr = localPrefs.getString("SGENR","");
        label=findViewById(R.id.tv_register_label);

        // The three tab flags are compared with "1" in onClick. The "" default counts as off, so
        // with no stored flags the create-request button does nothing.
        maintenanceTab=localPrefs.getString("MAINTENANCE_TAB","");

        commareaTab=localPrefs.getString("COMMAREA_TAB","");

        srTab=localPrefs.getString("SR_TAB","");

        homeButton = findViewById(R.id.ll_home_btn);
        helpButton = findViewById(R.id.ll_help_btn);
        profileButton = findViewById(R.id.ll_profile_btn);
        notificationButton = findViewById(R.id.ll_noti_btn);
        homeIcon= findViewById(R.id.iv_home);
        helpIcon= findViewById(R.id.iv_help);
        profileIcon= findViewById(R.id.iv_profile);
        notificationIcon= findViewById(R.id.iv_noti);
        createRequestIcon= findViewById(R.id.iv_createReq);
        homeIndicator= findViewById(R.id.v_home);
        helpIndicator= findViewById(R.id.v_help);
        profileIndicator= findViewById(R.id.v_profile);
        notificationIndicator= findViewById(R.id.v_noti);

        createRequestButton = findViewById(R.id.rl_create_Request);
        // The home tab is the one highlighted as current, and it gets no listener here, so tapping
        // it does nothing on this screen.
        helpButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        notificationButton.setOnClickListener(this);
        createRequestButton.setOnClickListener(this);
        // Must come after the icon and indicator lookups above, because highlightTab dereferences
        // every one of those views.
        highlightTab();

        // The launching Intent must supply "events_OR_notics_list" and "screen". The list's size
        // and the screen string are both dereferenced below.
        events = (ArrayList<EventItem>) getIntent().getSerializableExtra("events_OR_notics_list");
         screen = getIntent().getStringExtra("screen");




        initImages();



        recyclerView =  findViewById(R.id.events_list);
        LinearLayoutManager recylerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recylerViewLayoutManager);
        try {
            initImageLoader(this);
        } catch ( Exception e ) {
            // No need to call any methods
        }


        if (events.size()!=0)
        {
            // The screen name is passed on, so the adapter receives which kind of item it is
            // showing.
            adapter = new EventsAdapter2(events,this,imageLoader,imageOptions,buildingName,screen);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // A "screen" value other than these two leaves the label as the layout set it.
        if(screen.equals("CommunityEvents"))
            label.setText("Community Events");
        else if(screen.equals("CommunityNotices"))
            label.setText("Community Notices");

    }
    /**
     * Set up in onCreate and read by highlightTab, which therefore must not run before onCreate
     * has found the views.
     */
    ImageView homeIcon, helpIcon, profileIcon, notificationIcon;
    View homeIndicator, helpIndicator, profileIndicator, notificationIndicator;

    /**
     * Marks home as the active tab: home gets its active icon and a yellow indicator, and the
     * other three get inactive icons and white indicators.
     */
    public void highlightTab() {
        homeIcon.setImageResource(R.drawable.home_active3x);
        helpIcon.setImageResource(R.drawable.help_in_active3x);
        profileIcon.setImageResource(R.drawable.profile_in_active3x);
        notificationIcon.setImageResource(R.drawable.bell_in_active3x);

        homeIndicator.setBackgroundColor(getResources().getColor(R.color.yellow_primary_color));
        helpIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        profileIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        notificationIndicator.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Buttons are matched by identity against the views stored in onCreate, so only views
     * registered with this listener reach these branches.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        }
        else if (v == helpButton) {
            Intent intent = new Intent(this, HelpActivity.class);
            // With CLEAR_TOP, if the target activity is already in the task, the activities above
            // it are finished instead of a second copy being stacked. overridePendingTransition(0,
            // 0) switches tabs without an animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        else if (v == profileButton) {
            Intent intent = new Intent(this, AppointmentProfile.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        else if (v == notificationButton) {
            Intent intent = new Intent(this, NotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The notification screen is opened with login "yes" and without
            // overridePendingTransition, so it plays the default transition.
            intent.putExtra("login", "yes");
            startActivity(intent);
        } else if (v == createRequestButton) {

            // For example, MAINTENANCE_TAB "0", COMMAREA_TAB "1" and SR_TAB "" still opens the
            // dialog, because one flag is "1"; the comparison ignores case.
            if(maintenanceTab.equalsIgnoreCase("1")||commareaTab.equalsIgnoreCase("1")||srTab.equalsIgnoreCase("1")) {
                DialogFragment brFrag = new BottomNavFragment("home");
                // Shown without a title, using the app theme, under the fragment tag
                // "ticketfragment".
                brFrag.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
                brFrag.show(getSupportFragmentManager(), "ticketfragment");
            }
        }

    }
}
