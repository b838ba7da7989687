/*
 * Shows a searchable grid of top-level service categories. On create it configures the shared
 * image loader, connects the search view to the adapter's filter and, when online, starts
 * CategoryLoadTask. The task sends a SOAP category request with fixed company and sales values,
 * parses each CATEGORY element into a ServiceCategory and records any Error text. onPostExecute
 * then binds CategoryGridAdapter to the GridView with the image loader and display options, closes
 * the progress dialog and shows any message.
 */
package com.braleria.OAM.mActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.ui.adapter.CategoryGridAdapter;
import app.model.ServiceCategory;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.helper.HttpImageDownloader;
import com.braleria.OAM.R;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceRequestActivity extends TimeoutActivity {
    String errorMsg = "";
    String message = "";
    Object categoryResponse;
    ProgressDialog progressDialog;
    GridView gridView;
    private CategoryGridAdapter adapter;
    SearchView searchView;
    ArrayList<ServiceCategory> categories;
    /**
     * Reused as the loop variable while parsing, so after a run it holds the last category read.
     */
    ServiceCategory currentCategory;
    TextView backButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_request_search);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        backButton = (TextView) findViewById(R.id.back_arrow);
        searchView = (SearchView) findViewById(R.id.searchView);
        gridView = (GridView) findViewById(R.id.grid);
        // Together with the hidden soft-input mode, this stops the search view from taking focus
        // and opening the keyboard when the screen appears.
        searchView.setFocusable(false);
        searchView.clearFocus();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        categories = new ArrayList<>();
        imageLoader = ImageLoader.getInstance();
        try {
            initImageLoader(ServiceRequestActivity.this);
        } catch (Exception ignore) {
        }

        // Both callbacks return false, so the SearchView keeps its default handling. Filtering
        // happens on every text change, not on submit.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    // Does nothing until onPostExecute has created the adapter.
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });

        fetchCategories();

    }

    /**
     * Starts the task only when there is a connected network. Otherwise it shows a dialog, and the
     * grid stays empty.
     */
    private void fetchCategories() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            new CategoryLoadTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(ServiceRequestActivity.this, "NetworkConnection not available.", false);
        }

    }

    /**
     * Same AsyncTask order as in the other category screen. Results pass through the categories,
     * errorMsg and message fields, and the return value is always null.
     */
    public class CategoryLoadTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(
                        ServiceRequestActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);

            } else {
                progressDialog = new ProgressDialog(
                        ServiceRequestActivity.this);

            }
            progressDialog.setMessage(getString(R.string.plzWait) + "");
            progressDialog.setCancelable(false);


            progressDialog.show();
            // Resets the previous reply before the background call.
            categoryResponse = "";
        }

        @Override
        public Object doInBackground(Void... params) {

            try {
                String HeaderString = "<Username>" + "" + "</Username>"
                        + "<Password>" + "" + "</Password>" + "<PartnerID>"
                        + "" + "</PartnerID>";
                // The company and sales values are string literals here, not values read from
                // preferences.
                String BodyString = "<OAM_GET_CATEGORIES_SERVICE_REQUEST " +
                        "     xmlns=\"http://tempuri.org/\">"
                        + "<sBukrs>" + "6031" + "</sBukrs>" +
                        "<sSgenr>" + "P1000" + "</sSgenr>" +
                        "</OAM_GET_CATEGORIES_SERVICE_REQUEST >" + "";
                categoryResponse = WebServiceUtil
                        .invokeSoap(HeaderString,
                                BodyString, ServiceRequestActivity.this);
                XmlParser parser = new XmlParser();
                Document doc = parser.parseXml((String) categoryResponse.toString());
                NodeList nodelist = doc.getElementsByTagName("CATEGORY");
                // Clearing first means a repeated run replaces the earlier rows instead of
                // appending to them.
                categories.clear();
                if (nodelist.getLength() != 0) {
                    for (int i = 0; i < nodelist.getLength(); i++) {
                        currentCategory = new ServiceCategory();
                        Element e = (Element) nodelist.item(i);
                        // Unlike the process-type screen, each top-level row also stores
                        // CATEGORY1.
                        currentCategory.setTypeDescEn(parser.getValue(e, "TYPE_DESC_EN"));
                        currentCategory.setCat1Img(parser.getValue(e, "CAT1_IMG"));
                        currentCategory.setCategory1(parser.getValue(e, "CATEGORY1"));
                        currentCategory.setProcessType(parser.getValue(e, "PROCESS_TYPE"));
                        categories.add(currentCategory);

                    }
                }

                // When several Error elements exist, the last one's ErrorMsg and MESSAGE overwrite
                // earlier ones.
                NodeList nodeList = doc.getElementsByTagName("Error");
                if (0 != nodeList.getLength()) {
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        Element e = (Element) nodeList.item(j);
                        errorMsg = parser.getValue(e,
                                "ErrorMsg");
                        message = parser.getValue(e,
                                "MESSAGE");

                    }
                }

            } catch (Exception ignore) {
                errorMsg = "Unable to load categories.";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            // The adapter gets the image loader and the static display options for drawing
            // category images. It is created only after loading, which is why the search listener
            // checks for null.
            adapter = new CategoryGridAdapter(categories, ServiceRequestActivity.this, imageLoader, displayOptions);
            gridView.setAdapter(adapter);


            // The progress dialog is dismissed before any message dialog, so the message is
            // visible.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // MESSAGE and ErrorMsg are checked separately, so both can appear as two dialogs.
            if (!message.equals("")) {

                TouchIdDialogHelper.showDialogDismissing(ServiceRequestActivity.this, message, false);

            }
            if (!errorMsg.equals("")) {
                TouchIdDialogHelper.showDialogDismissing(ServiceRequestActivity.this, errorMsg, false);

            }

        }
    }

    ImageLoader imageLoader;
    /**
     * Static options handed to the adapter. initImageLoader builds its own default options and
     * does not write this field.
     */
    public static DisplayImageOptions displayOptions;

    /**
     * Configures the process-wide ImageLoader singleton with in-memory caching, power-of-two
     * downsampling when decoding, and HttpImageDownloader for fetching.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);

        DisplayImageOptions defaultOptions = builder.build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.imageDownloader(new HttpImageDownloader(context, 1000, 1000))
                .defaultDisplayImageOptions(defaultOptions);

        ImageLoaderConfiguration configuration = config.build();
        ImageLoader.getInstance().init(configuration);
    }

}
