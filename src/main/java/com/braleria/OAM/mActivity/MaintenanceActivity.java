/*
 * Shows the maintenance main categories as a two-column grid that the user can narrow by typing in
 * a search box. onCreate reads the tenant and property keys from two preference files, wires the
 * back button and search box, sets up the global image loader, then calls loadCategories. That
 * method checks for a connected network and starts LoadCategoriesTask. The task shows a blocking
 * progress dialog, posts a SOAP request built from bukrs and sgenr, and parses each MAINTAIANCE
 * element into the shared categories list on a worker thread. onPostExecute then builds the grid
 * and its adapter from that list and the preference values, and shows a dialog if loading threw.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.app.core.model.CategoryItem;
import app.ui.adapter.CategoryAdapter;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.R;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.helper.HttpImageDownloader;
import com.braleria.OAM.helper.SpacingItemDecoration;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MaintenanceActivity extends TimeoutActivity {

    RecyclerView recyclerView;

    /**
     * Null until the first task finishes, and the search watcher checks for null, so typing before
     * then has no effect.
     */
    CategoryAdapter adapter;
    /**
     * Created once in onCreate and refilled by each task run; every adapter is built over this
     * same list object.
     */
    ArrayList<CategoryItem> categories;
    ProgressDialog progressDialog;
    /**
     * Holds the item being filled inside the parse loop; a new object is assigned for each
     * element.
     */
    CategoryItem category;
    /**
     * Filled from Error elements of the response; with several Error elements, only the last one's
     * values remain.
     */
    String message, errorMsg;
    PrefsHelper loginPrefs, localPrefs;
    Object categoryResponse;
    EditText searchView;
    /**
     * These start empty; onCreate overwrites them with preference values that are also empty
     * strings when a key is missing.
     */
    String tenantNumber = "", sgenr = "", bukrs = "", flSales = "";
    LinearLayout mainLayout;
    GridView gridView;
    TextView labelView;
    ImageView backButton;
    String buildingName, unitNo;

    /**
     * Starts a load only when getActiveNetworkInfo reports a connected network. With no network or
     * a disconnected one, a dismissing dialog is shown, no adapter is ever created, and the search
     * box filters nothing.
     */
    private void loadCategories() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new MaintenanceActivity.LoadCategoriesTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(this, "NetworkConnection not available.", false);
        }
    }

    /**
     * Configures the process-wide ImageLoader singleton. Images are cached in memory and decoded
     * at a power-of-two sample size, and they are fetched through HttpImageDownloader built with
     * the two 1000 values.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).imageDownloader(new HttpImageDownloader(context, 1000, 1000)).defaultDisplayImageOptions(defaultOptions).build();
        // init sets the configuration of the shared instance, so later ImageLoader.getInstance()
        // calls in the app use these options.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
        // Keeps the soft keyboard hidden when the screen opens, even though the search box can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        loginPrefs = PrefsHelper.getPrefs(MaintenanceActivity.this, "login_Prefs", MODE_PRIVATE);
        loginPrefs.edit();
        localPrefs = PrefsHelper.getPrefs(MaintenanceActivity.this, "local_data_Prefs", MODE_PRIVATE);
        localPrefs.edit();
        // TENANTNUMBER comes from the login preferences, and the remaining values come from the
        // local data preferences.
        tenantNumber = loginPrefs.getString("TENANTNUMBER", "");
        flSales = localPrefs.getString("FL_SALES", "");
        localPrefs.getString("FL_OAM", "");
        buildingName = localPrefs.getString("buildingName", "");
        bukrs = localPrefs.getString("BUKRS", "");
        sgenr = localPrefs.getString("SGENR", "");
        unitNo = localPrefs.getString("unitNo", "");
        labelView = (TextView) findViewById(R.id.tv_register_label);
        labelView.setText("Maintenance");

        recyclerView = findViewById(R.id.rv_gridview_CA);
        labelView.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        gridView = findViewById(R.id.grid);
        backButton = findViewById(R.id.tv_back);

        searchView = findViewById(R.id.searchView);
        mainLayout = findViewById(R.id.ll_main_Maintenance);
        WebServiceUtil.hideKeyboard(MaintenanceActivity.this, mainLayout);

        categories = new ArrayList<>();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        ImageLoader.getInstance();
        // Any exception from configuring the image loader is caught and ignored, so the screen
        // still goes on to load its categories.
        try {
            initImageLoader(this);
        } catch (Exception e) {
        }

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The whole current text goes to the adapter's Filter, which runs asynchronously
                // and updates the shown items when it is done.
                if (adapter != null)
                    adapter.getFilter().filter(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Called last, so recyclerView and the other views that the task's callbacks use are
        // already assigned.
        loadCategories();
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread. doInBackground writes the activity's categories, category, message and errorMsg
     * fields directly.
     */
    public class LoadCategoriesTask extends AsyncTask<Void, Void, Object> {


        @Override
        public Object doInBackground(Void... voids) {

            try {


                String headerStr = "<Username></Username>" +
                        "<Password></Password>" +
                        "<PartnerID></PartnerID>" + "";

                // The company and property keys are placed inside the method element. For example,
                // bukrs "A" and sgenr "B" give <sBukrs>A</sBukrs><sSgenr>B</sSgenr>.
                String body = "<OAM_GET_CATEGORIES_MAINTAINANCE " +
                        "    xmlns=\"http://tempuri.org/\">" +
                        "<sBukrs>" + bukrs + "</sBukrs><sSgenr>" + sgenr + "</sSgenr>" +
                        "</OAM_GET_CATEGORIES_MAINTAINANCE>";
                // categoryResponse was reset to "" in onPreExecute, so a value left from an earlier run
                // is never parsed.
                categoryResponse = WebServiceUtil.invokeSoap(headerStr, body, MaintenanceActivity.this);

                XmlParser xmlParser = new XmlParser();

                Document doc = xmlParser.parseXml(categoryResponse.toString());
                // Each MAINTAIANCE element is one category row, and the tag must match the
                // response exactly. The list is cleared only after the response parses, so a
                // failure before this point leaves the earlier entries in place.
                final NodeList employeesAtSetupNode = doc.getElementsByTagName("MAINTAIANCE");
                categories.clear();

                if (employeesAtSetupNode.getLength() != 0) {
                    for (int i = 0; i < employeesAtSetupNode.getLength(); i++) {

                        // A fresh item is made for each element; reusing one object would make
                        // every list entry the same item.
                        category = new CategoryItem();

                        Element tableElement = (Element) employeesAtSetupNode.item(i);

                        category.setMandt(xmlParser.getElementText(tableElement, "MANDT"));
                        category.setSegmentType(xmlParser.getElementText(tableElement, "SEGMENT_TYPE"));
                        category.setProcessType(xmlParser.getElementText(tableElement, "PROCESS_TYPE"));
                        category.setCategory1(xmlParser.getElementText(tableElement, "CATEGORY1"));
                        category.setNoDisplay(xmlParser.getElementText(tableElement, "NO_DISPLAY"));
                        category.setEmpResp(xmlParser.getElementText(tableElement, "EMP_RESP"));
                        category.setTypeDescEn(xmlParser.getElementText(tableElement, "TYPE_DESC_EN"));
                        category.setTypeDescAr(xmlParser.getElementText(tableElement, "TYPE_DESC_AR"));
                        category.setCat1DescEn(xmlParser.getElementText(tableElement, "CAT1_DESC_EN"));
                        category.setCat1DescAr(xmlParser.getElementText(tableElement, "CAT1_DESC_AR"));
                        category.setNocFeeX(xmlParser.getElementText(tableElement, "NOC_FEE_X"));
                        category.setOamDisplay(xmlParser.getElementText(tableElement, "OAM_DISPLAY"));
                        // Thirteen tagged fields are copied for each row; CATEGORY2 and
                        // CAT2_DESC_EN are not read on this screen.
                        category.setCat1Img(xmlParser.getElementText(tableElement, "CAT1_IMG"));

                        categories.add(category);

                    }

                }


                // Error elements are read from the same document as the rows; each one overwrites
                // errorMsg and message, so the last one wins.
                final NodeList employeeIdList = doc.getElementsByTagName("Error");
                if (employeeIdList.getLength() != 0) {
                    for (int i = 0; i < employeeIdList.getLength(); i++) {

                        Element tableElement = (Element) employeeIdList.item(i);

                        errorMsg = xmlParser.getElementText(tableElement, "ErrorMsg");
                        message = xmlParser.getElementText(tableElement, "MESSAGE");
                    }
                }

            } catch (Exception e) {
                // A failure in the call or the parse ends the run and returns the exception as the
                // result. The list keeps any rows already added before the failure.
                return e;
            }
            // The result is null on success, or the exception when loading failed. onPostExecute
            // reads the shared list and fields otherwise.
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // The grid is configured here on the UI thread after the data has arrived. The _6sdp
            // dimension, read in pixels, is passed to the item decoration.
            float pxHeroNumItem = getResources().getDimension(R.dimen._6sdp);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(MaintenanceActivity.this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(new SpacingItemDecoration(pxHeroNumItem, 100, false));
            recyclerView.setNestedScrollingEnabled(false);

            // A new adapter is built over the shared list on every run, including failed runs, so
            // the grid shows whatever the list holds.
            adapter = new CategoryAdapter(categories, MaintenanceActivity.this, sgenr, bukrs, tenantNumber, flSales, buildingName, unitNo, "", "MaintenanceActivity");
            recyclerView.setAdapter(adapter);

            // The dialog is closed on success and on failure alike; the checks skip a dialog that
            // was never created or is already closed.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // A null result counts as success even when the response carried Error elements; only
            // a thrown exception shows this dialog.
            if (result instanceof Exception)
                TouchIdDialogHelper.showDialogDismissing(MaintenanceActivity.this, "Unable to load categories.", false);
        }

        @Override
        public void onPreExecute() {

            // On API 21 and later, the dialog uses the Material light alert theme; older versions
            // get the default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                progressDialog = new ProgressDialog(MaintenanceActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                progressDialog = new ProgressDialog(MaintenanceActivity.this);
            progressDialog.setMessage("" + getString(R.string.plzWait));
            // The dialog cannot be cancelled, so back does not close it while the request runs;
            // only onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            categoryResponse = "";
        }
    }
}
