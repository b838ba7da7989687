/*
 * Shows the details of one community item passed in through Intent extras: an image, a title, a
 * description, and either a date, time and location block or a single "Published on" line.
 * onCreate reads the extras, formats dates and times with formatDate and formatTime, and computes
 * the start millis that a later calendar click needs. onClick either inserts a calendar event
 * through addCalendarEvent or opens the help, profile or notification screens or the
 * create-request sheet. Image display relies on setupImageOptions running before displayImage,
 * because it assigns both imageLoader and imageOptions and configures the ImageLoader singleton.
 */
package com.braleria.OAM.mActivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import app.common.core.permission.PermissionHelper;
import app.net.PrefsHelper;

import com.braleria.OAM.BookAppointments.AppointmentProfile;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.Phase2.NotificationActivity;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Every view is looked up in onCreate, and the strings are filled from extras there, so clicks
 * before onCreate finishes cannot occur.
 */
public class CommunityDetailsActivity extends TimeoutActivity implements View.OnClickListener {
    TextView whereView;

    TextView dateView;
    TextView timeView;
    ImageView eventImage;
    TextView descView;
    TextView addToCalendarButton;
    LinearLayout footerButtons;
    /**
     * These empty defaults are replaced in onCreate by getStringExtra, which returns null for any
     * missing key.
     */
    String startDate = "", startTime = "", buildingName = "", imageUrl = "", eventName = "", location = "", description = "";
    /**
     * formattedDate is shared with formatDate, which overwrites it on each successful parse.
     */
    String screen = "", formattedDate = "", maintenanceTab = "", commareaTab = "", srTab = "";
    TextView registerLabel;
    LinearLayout homeButton;
    LinearLayout helpButton;
    LinearLayout profileButton, notificationButton;
    ImageView homeIcon, helpIcon, profileIcon, notificationIcon, createRequestIcon;
    View homeIndicator, helpIndicator, profileIndicator, notificationIndicator;
    RelativeLayout createRequestLayout;

    ImageView backButton;
    ImageLoader imageLoader;
    /**
     * Preferences holding the three tab flags that decide whether the create-request sheet opens.
     */
    PrefsHelper prefs5;
    DisplayImageOptions imageOptions;
    TextView dateNoticeView;

    /**
     * Event start in local-time epoch millis, set once in onCreate and later sent to the calendar
     * as DTSTART.
     */
    long startMillis;
    String endDate = "", endTime = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_details);
        eventImage = (ImageView) findViewById(R.id.img);

        addToCalendarButton = (TextView) findViewById(R.id.tv_add_calender);
        // The activity is the single click listener; onClick tells the sources apart by reference.
        addToCalendarButton.setOnClickListener(this);
        footerButtons = (LinearLayout) findViewById(R.id.footer_buttons);
        prefs5 = PrefsHelper.getPrefs(CommunityDetailsActivity.this, "local_data_Prefs", 0);
        prefs5.edit();
        // The three flags are read once here and not refreshed while the screen is open.
        maintenanceTab = prefs5.getString("MAINTENANCE_TAB", "");
        commareaTab = prefs5.getString("COMMAREA_TAB", "");
        srTab = prefs5.getString("SR_TAB", "");
        // Must precede displayImage below, since it assigns imageLoader and imageOptions.
        setupImageOptions();
        buildingName = getIntent().getStringExtra("buildngnme");
        location = getIntent().getStringExtra("loc");
        description = getIntent().getStringExtra("dec");
        screen = getIntent().getStringExtra("screen");
        endDate = getIntent().getStringExtra("end_date");
        endTime = getIntent().getStringExtra("end_time");
        eventName = getIntent().getStringExtra("event");
        dateNoticeView = (TextView) findViewById(R.id.tv_date_notice);
        dateView = (TextView) findViewById(R.id.tv_date);
        timeView = (TextView) findViewById(R.id.tv_time);
        whereView = (TextView) findViewById(R.id.tv_where);
        descView = (TextView) findViewById(R.id.tv_desc);
        registerLabel = (TextView) findViewById(R.id.tv_register_label);
        backButton = (ImageView) findViewById(R.id.tv_back);
        descView.setText(description);
        startDate = getIntent().getStringExtra("startdate");
        startTime = getIntent().getStringExtra("time");
        imageUrl = getIntent().getStringExtra("image_url");
        // The noimage_1 placeholder shows while loading, for an empty URI, and on failure.
        imageLoader.displayImage(imageUrl, eventImage, imageOptions, null);
        registerLabel.setText(eventName);
        // Builds formattedDate for the "Published on" line, in month-name, two-digit-day,
        // four-digit-year form; on a parse failure it stays empty.
        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
            Date date = input.parse(startDate);              // parse input
            SimpleDateFormat output = new SimpleDateFormat("MMMM dd, yyyy");
            formattedDate = output.format(date);   // format output
        } catch (Exception e) {
        }
        // CommunityEvents mode shows a date range, a time range, a location and the footer with
        // the calendar button, and requests calendar access that the insert later needs; any other
        // screen shows only the published notice.
        if (screen.equals("CommunityEvents")) {
            PermissionHelper.checkPermission(this, PermissionHelper.PermissionType.RWCALENDER);
            footerButtons.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            whereView.setVisibility(View.VISIBLE);
            dateNoticeView.setVisibility(View.GONE);
            // formatDate overwrites formattedDate, so after this line it holds the end date. The
            // else branch still sees the value from the block above.
            dateView.setText("When" + "   " + formatDate(startDate) + " - " + formatDate(endDate));
            timeView.setText("Time" + "   " + formatTime(startTime) + " - " + formatTime(endTime));
            whereView.setText("Where" + "  " + location);
        } else {
            dateView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            whereView.setVisibility(View.GONE);
            dateNoticeView.setVisibility(View.VISIBLE);
            // formatTime turns 14:30:00 into 02:30 PM, giving a notice such as "Published on:
            // <date>, 02:30 PM".
            dateNoticeView.setText("Published on: " + formattedDate + ", " + formatTime(startTime));
        }

        homeButton = (LinearLayout) findViewById(R.id.ll_home_btn);
        helpButton = (LinearLayout) findViewById(R.id.ll_help_btn);
        profileButton = (LinearLayout) findViewById(R.id.ll_profile_btn);
        notificationButton = (LinearLayout) findViewById(R.id.ll_noti_btn);
        homeIcon = (ImageView) findViewById(R.id.iv_home);
        helpIcon = (ImageView) findViewById(R.id.iv_help);
        profileIcon = (ImageView) findViewById(R.id.iv_profile);
        notificationIcon = (ImageView) findViewById(R.id.iv_noti);
        createRequestIcon = (ImageView) findViewById(R.id.iv_createReq);
        homeIndicator = (View) findViewById(R.id.v_home);
        helpIndicator = (View) findViewById(R.id.v_help);
        profileIndicator = (View) findViewById(R.id.v_profile);
        notificationIndicator = (View) findViewById(R.id.v_noti);
        createRequestLayout = (RelativeLayout) findViewById(R.id.rl_create_Request);
        helpButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        notificationButton.setOnClickListener(this);
        createRequestLayout.setOnClickListener(this);
        // Must run after the icon and indicator lookups above, because it writes to those views.
        updateNavigationTabs();

        // Local-timezone start date and time; the calendar button uses this as the event start.
        startMillis = parseDateMillis(startDate + " " + startTime);
        parseTimeMillis(startTime);
        backButton.setOnClickListener(this);

    }


    /**
     * Uses rounded corners with radius 12 and disk caching for the event image, with one
     * placeholder for the loading, empty and failed states.
     */
    public void setupImageOptions() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();

        optionsBuilder.displayer(new RoundedBitmapDisplayer(12));
        optionsBuilder.showImageOnLoading(R.drawable.noimage_1);
        optionsBuilder.showImageForEmptyUri(R.drawable.noimage_1);
        optionsBuilder.showImageOnFail(R.drawable.noimage_1);
        optionsBuilder.cacheOnDisc();

        imageOptions = optionsBuilder.build();
        imageLoader = ImageLoader.getInstance();
        // Any failure in loader setup is swallowed, leaving the activity with whatever state
        // ImageLoader.getInstance() already had.
        try {
            initImageLoader(CommunityDetailsActivity.this);
        } catch (Exception e) {
        }
    }

    /**
     * Converts yyyy-MM-dd to the long month-name form. On a parse failure it returns whatever
     * formattedDate already held, which may be the result of an earlier call or an empty string.
     */
    public String formatDate(String sDate) {
        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
            Date date = input.parse(sDate);              // parse input
            SimpleDateFormat output = new SimpleDateFormat("MMMM dd, yyyy");
            formattedDate = output.format(date);   // format output
        } catch (Exception e) {
        }
        return formattedDate;
    }

    /**
     * Configures the instance returned by ImageLoader.getInstance(), the same one setupImageOptions stores in
     * imageLoader.
     */
    public static void initImageLoader(Context context) {
        // Memory caching and power-of-two subsampling become the singleton's defaults. Per-call
        // options, such as imageOptions in onCreate, add to these.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory();
        // Decodes large images at a reduced size by a power-of-two factor to limit memory use.
        optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions imageDisplayOptions = optionsBuilder.build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        config.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
        config.defaultDisplayImageOptions(imageDisplayOptions);


        ImageLoaderConfiguration conf = config.build();
        // Initializes the global singleton, so any screen that calls ImageLoader.getInstance()
        // shares this configuration.
        ImageLoader.getInstance().init(conf);
    }


    public long parseTimeMillis(String timeStr) {

        SimpleDateFormat dtf = new SimpleDateFormat("HH:mm:ss");
        long unixtime = 0;

        try {
            unixtime = dtf.parse(startDate).getTime() ;
            System.out.println("time in milli :: " + unixtime);
            return unixtime;
        } catch (ParseException e) {
        }
        return unixtime;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default timezone and returns 0 on a ParseException. Only
     * ParseException is caught, so dateStr must not be null.
     */
    public static long parseDateMillis(String dateStr) {

        // A new formatter is built per call because SimpleDateFormat is not thread-safe, so this
        // static method can be called from anywhere.
        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long unixtime = 0;

        try {
            // A caller that concatenates a null extra passes the text "null", which fails to parse
            // and yields 0.
            unixtime = dtf.parse(dateStr).getTime() ;
            System.out.println("Date in milli :: " + unixtime);
            return unixtime;
        } catch (ParseException e) {
        }
        return unixtime;
    }

    /**
     * Converts 24-hour HH:mm:ss to 12-hour hh:mm with an AM/PM marker. Only ParseException is
     * caught; on that failure it returns an empty string.
     */
    public static String formatTime(String time) {
        String convertedTime = "";
        try {
            final DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            final Date dateObj = sdf.parse(time);
            convertedTime = new SimpleDateFormat("hh:mm aa").format(dateObj);
            System.out.println("convertedTime : " + convertedTime);
        } catch (final ParseException e) {
        }
        // Upper-cases the marker whatever case the default locale produces.
        return convertedTime.toUpperCase();
    }


    /**
     * Arguments are mapped by position, not by name: beginTime becomes the title, endTime the
     * description, startString the location, id the start millis, location is parsed as
     * "yyyy-MM-dd HH:mm:ss" for the end (0 if unparseable), title the timezone, and allDay is
     * stored as STATUS.
     */
    public static long addCalendarEvent(Activity context, String beginTime, String endTime, String startString, int allDay, long id, boolean hasAlarm,
                                        boolean needsReminder, String title, String location) {

        // Events always go to calendar id 1 on the device.
        int calID = 1;
        int eventStatus = allDay;
        long startMillis = id;
        long endMillis = parseDateMillis(location);


        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calID);
        values.put(Events.TITLE, beginTime);
        values.put(Events.DESCRIPTION, endTime);
        values.put(Events.EVENT_LOCATION, startString);
        values.put(Events.DTSTART, startMillis);
        values.put(Events.DTEND, endMillis);
        values.put(Events.EVENT_TIMEZONE, title);
        values.put(Events.HAS_ALARM, 1);
        values.put(Events.STATUS, eventStatus);


        Uri uri;
        // The provider throws SecurityException when calendar permission is missing, for example
        // if onCreate never requested it because the screen was not CommunityEvents, and
        // IllegalArgumentException for rejected values. Both are handled as a failed insert.
        try {
            uri = context.getApplicationContext().getContentResolver().insert(
                    Uri.parse("content://com.android.calendar/events"), values);
        } catch (SecurityException | IllegalArgumentException e) {
            uri = null;
        }
        // insert() returns null when the provider rejects the row; the reminder and attendee rows
        // depend on this id.
        if (uri == null) {
            TouchIdDialogHelper.showDialogDismissing(context, "Add to Calender@Event could not be added to " +
                    "the calender", false);
            return -1;
        }
        // The returned content URI ends with the new row id, which links the optional reminder and
        // attendee rows to this event.
        long eventID = Long.parseLong(uri.getLastPathSegment());

        // The reminder fires 5 minutes before the start, with the method value 1.
        if (hasAlarm) {
            ContentValues values1 = new ContentValues();
            values1.put("event_id", eventID);
            values1.put("minutes", 5);
            values1.put("method", 1);
            context.getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), values1);
        }

        // add attendees
        if (needsReminder) {
            ContentValues values2 = new ContentValues();
            values2.put("event_id", eventID);
            values2.put("attendeeName", "");
            values2.put("attendeeEmail", "");
            values2.put("attendeeRelationship", 0);
            values2.put("attendeeType", 0);
            values2.put("attendeeStatus", 0);
            context.getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/attendees"), values2);
        }

        // The success dialog is shown even if the later reminder or attendee inserts fail, because
        // their returned URIs are not checked.
        TouchIdDialogHelper.showDialogDismissing(context, "Add to Calender@Event successfully added to the calender", false);
        return eventID;
    }


    @Override
    public void onClick(View v) {
        if (v == addToCalendarButton) {
            // Sends eventName as the title, description, location, status 1, startMillis as the
            // start, the device timezone id, and endDate plus endTime as the end text. Only the
            // reminder row is added, and the returned id is ignored.
            addCalendarEvent(CommunityDetailsActivity.this, eventName, description, location, 1, startMillis, true, false, TimeZone.getDefault().getID(), endDate + " " + endTime);
        } else if (v == backButton) {
            onBackPressed();
        } else if (v == helpButton) {
            // CLEAR_TOP reuses an existing HelpActivity in the back stack and closes the screens
            // above it. overridePendingTransition(0, 0) suppresses the switch animation.
            Intent helpIntent = new Intent(CommunityDetailsActivity.this, HelpActivity.class);
            helpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(helpIntent);
            overridePendingTransition(0, 0);
        } else if (v == profileButton) {
            Intent settingsIntent = new Intent(CommunityDetailsActivity.this, AppointmentProfile.class);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(settingsIntent);
            overridePendingTransition(0, 0);
        } else if (v == notificationButton) {
            // Unlike help and profile, this keeps the default transition and passes login "yes" to
            // the notification screen.
            Intent notificationIntent = new Intent(CommunityDetailsActivity.this, NotificationActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("login", "yes");
            startActivity(notificationIntent);
        } else if (v == createRequestLayout) {
            // The sheet opens only when at least one of the maintenance, common-area or
            // service-request flags is "1". Otherwise the tap does nothing.
            if (maintenanceTab.equalsIgnoreCase("1") || commareaTab.equalsIgnoreCase("1")
                    || srTab.equalsIgnoreCase("1")) {
                android.support.v4.app.DialogFragment fragment = new com.braleria.OAM.Phase2.BottomNavFragment("home");
                fragment.setStyle(1,
                        R.style.AppTheme);
                fragment.show(getSupportFragmentManager(),
                        "ticketfragment");
            }
        }
    }

    /**
     * Marks home as the active tab with the yellow indicator and resets the other three to their
     * inactive icons and white indicators.
     */
    public void updateNavigationTabs() {
        homeIcon.setImageResource(R.drawable.home_active3x);
        helpIcon.setImageResource(R.drawable.help_in_active3x);
        profileIcon.setImageResource(R.drawable.profile_in_active3x);
        notificationIcon.setImageResource(R.drawable.bell_in_active3x);

        homeIndicator.setBackgroundColor(getResources().getColor(R.color.yellow_primary_color));
        helpIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        profileIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        notificationIndicator.setBackgroundColor(getResources().getColor(R.color.white));
    }
}
