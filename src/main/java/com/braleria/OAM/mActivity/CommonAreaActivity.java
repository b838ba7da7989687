/*
 * Lists common-area categories for the current building in a two-column grid that the search box
 * filters as the user types. onCreate reads company, building, tenant, floor and unit values from
 * two preference stores, sets up the global image loader and calls loadCategories. That method
 * starts LoadCategoriesTask only when a network is connected. The task shows a blocking progress
 * dialog, sends a SOAP request built from bukrs and sgenr, and parses COMMONAREA elements into the
 * shared categories list and Error elements into message fields. On the UI thread it then builds
 * CategoryAdapter, dismisses the dialog and shows any messages.
 */
package com.braleria.OAM.mActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.adapter.CategoryAdapter;
import com.app.core.model.CategoryItem;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;
import com.braleria.OAM.helper.SpacingItemDecoration;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommonAreaActivity extends TimeoutActivity {
    ImageView backButton;
    TextView titleView;
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    ProgressDialog progressDialog;
    PrefsHelper loginPrefs9;
    PrefsHelper localPrefs;
    /**
     * Empty-string defaults mean missing preferences are passed to the adapter as "" and never as
     * null.
     */
    String tenantNumber = "", oamFloor = "";

    /**
     * Filled on the background thread in doInBackground and read in onPostExecute; AsyncTask runs
     * onPostExecute only after doInBackground returns, so the adapter sees the finished list.
     */
    ArrayList<CategoryItem> categories;


    /**
     * errorMsg and message start empty, and any non-empty value left by the task triggers a dialog
     * in onPostExecute.
     */
    String errorMsg = "", message = "", sgenr = "", bukrs = "", buildingName = "";
    /**
     * Holds the raw SOAP reply; onPreExecute resets it to "" before each request.
     */
    Object categoryResponse;


    EditText searchView;
    GridView gridView;
    String unitNo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_area);
        // Keeps the keyboard hidden on entry even though the search box is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        backButton = (ImageView) findViewById(R.id.tv_back);
        searchView = (EditText) findViewById(R.id.searchView);

        titleView = (TextView) findViewById(R.id.tv_register_label);

        titleView.setText("Common Area");

        recyclerView = (RecyclerView) findViewById(R.id.rv_gridview_CA);

        titleView.setTypeface(WebServiceUtil.loadFont(CommonAreaActivity.this, "bold"));
        loginPrefs9 = PrefsHelper.getPrefs(this, "login_Prefs", 0);
        loginPrefs9.edit();
        localPrefs = PrefsHelper.getPrefs(this, "local_data_Prefs", 0);
        localPrefs.edit();

        tenantNumber = loginPrefs9.getString("TENANTNUMBER", "");
        localPrefs.getString("FL_SALES", "");
        oamFloor = localPrefs.getString("FL_OAM", "");


        // These values are read once here; later changes to the preferences take effect only when
        // the activity is created again.
        buildingName = (localPrefs.getString("buildingName", ""));

        bukrs = localPrefs.getString("BUKRS", "");
        sgenr = localPrefs.getString("SGENR", "");
        unitNo = localPrefs.getString("unitNo", "");

        gridView = (GridView) findViewById(R.id.grid);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        // Created before the task starts, so doInBackground can clear and add to it without a null
        // check.
        categories = new ArrayList<CategoryItem>();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        // Setup exceptions are swallowed, so the screen still opens if the loader cannot be
        // configured.
        try {
            initImageLoader(this);
        } catch (Exception e) {
            // image loader setup failures are ignored
        }

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start,
                                      int before, int count) {
                // The adapter exists only after the first task finishes; text typed before then is
                // not applied later.
                if (adapter != null) {
                    // Android filters run performFiltering on a worker thread and publish results
                    // on the UI thread, so the grid updates shortly after each keystroke.
                    adapter.getFilter().filter(text);
                }


            }
        });

        loadCategories();
    }

    private void loadCategories() {


        ConnectivityManager cm = (ConnectivityManager) CommonAreaActivity.this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which takes the
        // dialog branch.
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni != null && ni.isConnected()) {
            new LoadCategoriesTask().execute();

        } else {

            TouchIdDialogHelper.showDialogDismissing(CommonAreaActivity.this,
                    "NetworkConnection not available.", false);
        }
    }

    /**
     * Static, so it sets the process-wide loader without needing this activity; it installs
     * HttpImageDownloader with one-second connect and read timeouts.
     */
    public static void initImageLoader(Context context) {

        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        options.cacheInMemory();
        options.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2);
        com.nostra13.universalimageloader.core.DisplayImageOptions options1 = options.build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

        config.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
        config.defaultDisplayImageOptions(options1);
        ImageLoaderConfiguration configuration = config.build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configuration);

    }

    public class LoadCategoriesTask extends AsyncTask<Void, Void, Object> {

        @Override
        public Object doInBackground(Void... p1) {
            try {
                // Header part of every call; all three of its elements are sent empty here.
                String username = "<Username></Username><Password></Password><PartnerID></PartnerID>"
                        + "";
                // Body of the OAM_GET_CATEGORIES_COMMONAREA operation; an empty bukrs or sgenr
                // sends an empty element.
                String extraParams = "<OAM_GET_CATEGORIES_COMMONAREA     xmlns=\"http://tempuri.org/\">"
                        + "<sBukrs>" + bukrs + "</sBukrs>"
                        + "<sSgenr>" + sgenr + "</sSgenr>"
                        + "</OAM_GET_CATEGORIES_COMMONAREA >";

                // Blocking network call, valid here because doInBackground runs off the main
                // thread.
                categoryResponse = WebServiceUtil.invokeSoap(username, extraParams, CommonAreaActivity.this);

                XmlParser parser = new XmlParser();
                // A null response makes toString throw, which the catch below turns into the
                // generic error text.
                Document doc = parser.parseXml(categoryResponse.toString());
                NodeList nl = doc.getElementsByTagName("COMMONAREA");
                // Cleared before parsing, so a repeated run replaces the list instead of appending
                // duplicates.
                categories.clear();
                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        CategoryItem review = new CategoryItem();
                        Element e = (Element) nl.item(i);
                        review.setCat1DescEn(parser
                                .getValue(e, "CAT1_DESC_EN"));
                        review.setCat1Img(parser.getValue(e, "CAT1_IMG"));
                        review.setCategory1(parser.getValue(e,
                                "CATEGORY1"));
                        categories.add(review);

                    }
                }

                // Each Error element overwrites the previous values, so with two Error nodes only
                // the second one's texts are shown.
                nl = doc.getElementsByTagName("Error");
                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        errorMsg = parser.getValue(e, "ErrorMsg");
                        message = parser.getValue(e, "MESSAGE");
                    }
                }

            } catch (Exception e) {
                // a failed request leaves the list empty and says so
                errorMsg = "Unable to load the list. Please try again.";
            }
            // The result is unused; onPostExecute reads the fields set above instead.
            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            // getDimension returns pixels for the current screen density, which the decoration
            // then truncates to whole pixels.
            float spacingInPixels = getResources().getDimension(R.dimen._6sdp);

            GridLayoutManager layoutManager = new GridLayoutManager(CommonAreaActivity.this, 2);
            recyclerView.setLayoutManager(layoutManager);
            // A decoration is added on every completion; the task starts only from onCreate, so
            // one is in place per activity instance.
            recyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels, 100, false));
            recyclerView.setNestedScrollingEnabled(false);

            // The adapter is given the categories list itself, plus the location values read in
            // onCreate, for filtering and row actions.
            adapter = new CategoryAdapter(categories, CommonAreaActivity.this,
                    sgenr, bukrs, tenantNumber, "",
                    buildingName,  unitNo, oamFloor, "CommonAreaActivity");
            recyclerView.setAdapter(adapter);



            // Closed before any message dialog is shown, so the message appears on its own.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            // message and errorMsg are checked separately, so both can appear as two dialogs, with
            // message shown first.
            if (!message.equals("")) {

                TouchIdDialogHelper.showDialogDismissing(CommonAreaActivity.this, message,
                        false);
            }
            if (!errorMsg.equals("")) {
                TouchIdDialogHelper.showDialogDismissing(CommonAreaActivity.this, errorMsg,
                        false);
            }

        }

        @Override
        public void onPreExecute() {
            // The Material dialog theme exists from API 21; older devices use the default style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(
                        CommonAreaActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);

            } else {
                progressDialog = new ProgressDialog(
                        CommonAreaActivity.this);
            }
            progressDialog.setMessage("" + getString(R.string.plzWait));
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            categoryResponse = "";

        }

    }

}
