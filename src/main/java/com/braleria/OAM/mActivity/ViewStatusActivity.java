/*
 * Shows one request's details and a four-step status tracker, built from intent extras. onCreate
 * reads the extras and two preference stores and binds the views. It then sets up the shared
 * ImageLoader singleton through setupImageLoader and configureImageLoader before displaying the
 * request image and the logo. Next it fills the texts and reformats the date and time. The title
 * layout depends on the process type, and the tracker's circles, connectors and labels are colored
 * from the status string.
 */
package com.braleria.OAM.mActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import app.net.PrefsHelper;

import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewStatusActivity extends TimeoutActivity {
    /**
     * Each of these strings is overwritten in onCreate by getStringExtra, which returns null when
     * the extra is absent, so the empty default does not survive a missing extra.
     */
    String date = "";
    String time = "";
    String requestNo = "";
    String name = "";
    String severity = "";
    String status = "";
    String unitNo = "";
    String categoryDesc = "";
    String subCategoryDesc = "";
    String imageUrl = "";
    TextView dateText, timeText;
    TextView buildingNameText;
    TextView ticketNumberText;
    TextView severityText;
    ImageView createdImage;
    ImageView progressImage;
    ImageView completedImage;
    ImageView closedImage;
    View createdView;
    View progressView;
    View completedView;
    TextView completedText;
    TextView progressText;
    TextView closedText;
    TextView titleText;
    TextView unitNoText;
    ImageView backButton;
    ImageView selectedImage;
    TextView registerLabelText;
    /**
     * localPrefs supplies the logo URL under "logourl", and loginPrefs15 supplies the tenant
     * number under "TENANTNUMBER".
     */
    PrefsHelper localPrefs, loginPrefs15;
    String tenantNumber = "";
    String logoUrl = "";
    ImageView gateLogoImage;
    String processType = "";
    TextView bpNoText;
    /**
     * Built by setupImageLoader and passed to each displayImage call in onCreate, so these
     * options, not the configuration defaults, govern those two loads.
     */
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;


    /**
     * Builds per-call options that show the noimage_1 drawable while loading, for a null or empty
     * URI and on failure, and that cache on disc; a corner radius of 0 leaves bitmaps square. It
     * then initialises the singleton. Any exception from that configuration is swallowed, so
     * onCreate continues and displayImage runs on whatever state the singleton has.
     */
    public void setupImageLoader() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0));
        builder.showImageOnLoading(R.drawable.noimage_1);
        builder.showImageForEmptyUri(R.drawable.noimage_1);
        builder.showImageOnFail(R.drawable.noimage_1);
        builder.cacheOnDisc();
        displayOptions = builder.build();

        imageLoader = ImageLoader.getInstance();
        try {
            configureImageLoader(ViewStatusActivity.this);
        } catch (Exception ex) {
        }

    }

    /**
     * Called from setupImageLoader, which runs ahead of the two image requests in onCreate, so
     * this configuration is passed to ImageLoader.getInstance().init before any URL is loaded.
     */
    public void configureImageLoader(Context context) {

        DisplayImageOptions.Builder dio = new DisplayImageOptions.Builder();

        // These defaults serve only display calls without their own options; both calls in
        // onCreate pass displayOptions instead, which enable disc caching but not memory caching.
        dio.cacheInMemory();

        dio.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0));
        // Decodes the bitmap downsampled by a power-of-two factor to fit the target view, which
        // bounds memory use for large images.
        dio.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions defaultOptions = dio.build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);


        builder.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
        builder.defaultDisplayImageOptions(defaultOptions);

        ImageLoaderConfiguration configuration = builder.build();
        ImageLoader.getInstance().init(configuration);

    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_status);
        date = getIntent().getStringExtra("date");
        dateText = (TextView) findViewById(R.id.date);
        timeText = (TextView) findViewById(R.id.time);

        localPrefs = PrefsHelper.getPrefs(this, "local_data_Prefs", 0);
        localPrefs.edit();
        loginPrefs15 = PrefsHelper.getPrefs(this, "login_Prefs", 0);
        // The empty default means the "Bp No." label shows no number, rather than null, when the
        // key is absent.
        tenantNumber = loginPrefs15.getString("TENANTNUMBER","");
        logoUrl = localPrefs.getString("logourl","");
        ticketNumberText = (TextView) findViewById(R.id.ticketno);
        buildingNameText = (TextView) findViewById(R.id.building_name);

        createdImage = (ImageView) findViewById(R.id.img_created);
        progressImage = (ImageView) findViewById(R.id.img_progress);
        createdView = (View) findViewById(R.id.view_created);
        progressView = (View) findViewById(R.id.view_progress);
        completedView = (View) findViewById(R.id.view_completed);
        completedText = (TextView) findViewById(R.id.tv_completed);
        closedText = (TextView) findViewById(R.id.tv_closed);
        unitNoText = (TextView) findViewById(R.id.tv_unit_no);
        titleText = (TextView) findViewById(R.id.tv_title);
        completedImage = (ImageView) findViewById(R.id.img_completed);
        closedImage = (ImageView) findViewById(R.id.img_closed);
        severityText = (TextView) findViewById(R.id.severity);
        gateLogoImage = (ImageView) findViewById(R.id.wasl_gate_logo);
        bpNoText = (TextView) findViewById(R.id.tv_bp_no);
        selectedImage = (ImageView) findViewById(R.id.im_selected_Img);

        registerLabelText = (TextView) findViewById(R.id.tv_register_label);


        time = getIntent().getStringExtra("time");
        requestNo = getIntent().getStringExtra("reqno");
        name = getIntent().getStringExtra("name");
        severity = getIntent().getStringExtra("severity");
        status = getIntent().getStringExtra("status");
        unitNo = getIntent().getStringExtra("unitno");

        getIntent().getStringExtra("title");
        categoryDesc = getIntent().getStringExtra("catdecs");
        subCategoryDesc = getIntent().getStringExtra("Subcatdecs");
        processType = getIntent().getStringExtra("proctypedec");
        imageUrl = getIntent().getStringExtra("imageURL");

        // Must run before the displayImage calls below, because ImageLoader refuses to display
        // anything until init has been called.
        setupImageLoader();

        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(imageUrl, selectedImage, displayOptions, null);
        // An empty logourl preference hits showImageForEmptyUri, so the placeholder shows in place
        // of a logo.
        imageLoader.displayImage(logoUrl, gateLogoImage, displayOptions, null);
        bpNoText.setText("Bp No." + tenantNumber);

        // Service requests hide the attached image and show a two-line centred title. The
        // comparison ignores case, so "service request" also matches. Every other process type
        // shows only the category description with the layout's own params.
        if (processType.equalsIgnoreCase("Service Request")) {

            selectedImage.setVisibility(View.GONE);
            // A wrap-content width with weight 1 lets the title take the row's spare width; these
            // params take effect only when the title's parent is a LinearLayout.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            param.weight = 1;

            param.gravity = Gravity.CENTER_HORIZONTAL;
            titleText.setText("Complaints > " + categoryDesc + "\n" + subCategoryDesc);

            titleText.setGravity(Gravity.CENTER_HORIZONTAL);
            titleText.setLayoutParams(param);

        } else {

            titleText.setText(categoryDesc);
        }


        registerLabelText.setText(processType);

        buildingNameText.setText(name);
        unitNoText.setText("Unit " + unitNo);
        String dateStr = "";
        String timeStr = "";
        // If the date fails to parse, both strings stay empty. If only the time fails, the date is
        // kept, because dateStr was already assigned. The expected inputs are yyyy-MM-dd and
        // 24-hour HH:mm:ss.
        try {
            String datetime = date;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date cdate = sdf.parse(datetime);
            dateStr = new SimpleDateFormat("MMM dd, yyyy").format(cdate);


            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
            Date date1 = sdf1.parse(time);
            // Converts to a 12-hour clock with a marker: 14:30:00 becomes 02:30 PM in an English
            // default locale.
            timeStr = new SimpleDateFormat("hh:mm a").format(date1).trim();
        } catch (Exception ex) {
        }

        // The leading spaces are literal padding inside the text, not layout margins, so they
        // remain even when the string is empty.
        dateText.setText("             " + dateStr);
        timeText.setText("             " + timeStr);

        ticketNumberText.setText("    " + requestNo);
        severityText.setText("        " + severity);

        backButton = (ImageView) findViewById(R.id.tv_back);

        progressText = (TextView) findViewById(R.id.tv_progress);
        // Statuses are matched exactly and case-sensitively; a value matching none of the three
        // leaves every circle, connector and label as the layout defines it. In Progress marks the
        // first two circles active, and colors only the first connector and the progress label
        // yellow.
        if (status.equals("In Progress")) {

            createdImage.setBackgroundResource(R.drawable.circle_bc);
            createdImage.setImageResource(R.drawable.created);

            createdView.setBackgroundResource(R.color.yellow_primary_color);

            progressImage.setBackgroundResource(R.drawable.circle_bc);
            progressImage.setImageResource(R.drawable.created);
            progressView.setBackgroundResource(R.color.graycolor);
            completedView.setBackgroundResource(R.color.graycolor);

            completedImage.setBackgroundResource(R.drawable.circle_gray);
            completedImage.setImageResource(R.drawable.completed);

            closedImage.setBackgroundResource(R.drawable.circle_gray);
            closedImage.setImageResource(R.drawable.closed);
            closedText.setTextColor(getResources().getColor(R.color.graycolor));
            completedText.setTextColor(getResources().getColor(R.color.graycolor));
            progressText.setTextColor(getResources().getColor(R.color.yellow_primary_color));

        }

        // Completed activates the first three circles and colors the first two connectors and the
        // progress and completed labels yellow; the connector after Completed and the closed step
        // stay gray.
        if (status.equals("Completed")) {
            createdImage.setBackgroundResource(R.drawable.circle_bc);
            createdImage.setImageResource(R.drawable.created);

            createdView.setBackgroundResource(R.color.yellow_primary_color);

            progressImage.setBackgroundResource(R.drawable.circle_bc);
            progressImage.setImageResource(R.drawable.created);
            progressView.setBackgroundResource(R.color.yellow_primary_color);
            completedView.setBackgroundResource(R.color.graycolor);

            completedImage.setBackgroundResource(R.drawable.circle_bc);
            completedImage.setImageResource(R.drawable.completed);

            closedImage.setBackgroundResource(R.drawable.circle_gray);
            closedImage.setImageResource(R.drawable.closed);
            closedText.setTextColor(getResources().getColor(R.color.graycolor));
            completedText.setTextColor(getResources().getColor(R.color.yellow_primary_color));
            progressText.setTextColor(getResources().getColor(R.color.yellow_primary_color));

        }
        // Created activates only the first circle. Every connector and every later label is gray,
        // and the progress circle keeps the created icon on a gray background.
        if (status.equals("Created")) {

            createdImage.setBackgroundResource(R.drawable.circle_bc);
            createdImage.setImageResource(R.drawable.created);

            createdView.setBackgroundResource(R.color.graycolor);

            progressImage.setBackgroundResource(R.drawable.circle_gray);
            progressImage.setImageResource(R.drawable.created);
            progressView.setBackgroundResource(R.color.graycolor);
            completedView.setBackgroundResource(R.color.graycolor);

            completedImage.setBackgroundResource(R.drawable.circle_gray);
            completedImage.setImageResource(R.drawable.completed);

            closedImage.setBackgroundResource(R.drawable.circle_gray);
            closedImage.setImageResource(R.drawable.closed);
            closedText.setTextColor(getResources().getColor(R.color.graycolor));
            completedText.setTextColor(getResources().getColor(R.color.graycolor));
            progressText.setTextColor(getResources().getColor(R.color.graycolor));
        }
        // Routes the on-screen back image through onBackPressed, so it behaves like the system
        // back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                onBackPressed();

            }
        });


    }
}
