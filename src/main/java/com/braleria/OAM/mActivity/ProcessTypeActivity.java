/*
 * Shows the service-request category screen. On create it reads company code, sales number,
 * building, unit and two flags from local preferences, configures the shared image loader and,
 * when a network connection is active, starts CategoryLoadTask. That task sends a SOAP request
 * built from the company code and sales number, parses the reply into four lists (top categories
 * and three sub-category levels), and records any Error text. Back on the UI thread it builds a
 * two-column grid with ServiceGridAdapter over all four lists plus the preference values,
 * dismisses the progress dialog and shows any message. Typing in the search box filters that
 * adapter once it exists.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.ui.adapter.ServiceGridAdapter;
import app.model.ServiceCategory;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;
import com.braleria.OAM.helper.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fields here are shared between onCreate, the background task and onPostExecute, so the task
 * reports its results through them rather than through its return value.
 */
public class ProcessTypeActivity extends TimeoutActivity {
    /**
     * Set from an Error element or by the catch block in the task, and shown by onPostExecute
     * whenever it is non-empty; nothing in the task resets it before a run.
     */
    String errorMsg = "";
    /**
     * Holds the MESSAGE text of an Error element; shown in its own dialog, separate from errorMsg.
     */
    String message = "";
    /**
     * Raw SOAP reply; onPreExecute sets it to an empty string, and doInBackground replaces it with
     * the service result before parsing.
     */
    Object categoryResponse;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    GridView gridView;
    ArrayList<String> list;
    private ServiceGridAdapter adapter;
    EditText searchView;
    ImageView backButton;
    TextView titleLabel;
    String salesGeneralNumber = "";
    String companyCode = "";
    /**
     * The four lists are cleared and refilled by the task, then passed to the adapter as the same
     * list objects. Top rows carry PROCESS_TYPE, a description and an image; level one rows carry
     * CATEGORY1, level two add CATEGORY2, level three add CATEGORY3, each with PROCESS_TYPE.
     */
    ArrayList<ServiceCategory> categories = new ArrayList<>();
    ArrayList<ServiceCategory> subCategoriesOne =new ArrayList<>();
    ArrayList<ServiceCategory> subCategoriesTwo =new ArrayList<>();
    ArrayList<ServiceCategory> subCategoriesThree =new ArrayList<>();
    String flSales="", flOam ="";
    String buildingName = "", unitNo ="";
    PrefsHelper loginPrefs12, localPrefs;
    HashMap<String, String> breadCrumbList = new HashMap<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_request);
        // Keeps the soft keyboard closed when the screen opens, even though the search field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        loginPrefs12 = PrefsHelper.getPrefs(this, "login_Prefs",
                Context.MODE_PRIVATE);
        loginPrefs12.edit();
        localPrefs = PrefsHelper.getPrefs(this, "local_data_Prefs",
                Context.MODE_PRIVATE);
        localPrefs.edit();
        backButton = (ImageView) findViewById(R.id.tv_back);
        searchView = (EditText) findViewById(R.id.searchView);
        gridView = (GridView) findViewById(R.id.grid);
        recyclerView = (RecyclerView) findViewById(R.id.rv_gridview_CA);
        String tenantNumber = loginPrefs12.getString("TENANTNUMBER", "");


        // Values saved by earlier screens. A missing key yields an empty string, which is then
        // placed as-is into the SOAP body and passed to the adapter.
        flSales = localPrefs.getString("FL_SALES", "");
        flOam = localPrefs.getString("FL_OAM","");
        buildingName = localPrefs.getString("buildingName", "");
        companyCode = localPrefs.getString("BUKRS", "");
        salesGeneralNumber = localPrefs.getString("SGENR", "");
        unitNo = localPrefs.getString("unitNo","");
        titleLabel = (TextView) findViewById(R.id.tv_register_label);
        titleLabel.setText("Service Request");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        list = new ArrayList<>();
        // loading the images from a url

        imageLoader = ImageLoader.getInstance();
        // Any exception thrown while configuring the image loader is swallowed so the screen still
        // opens.
        try {
            initImageLoader(ProcessTypeActivity.this);
        } catch (Exception ignore) {
        }

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering works only after onPostExecute has created the adapter. Until then,
                // keystrokes do not change the list, and text typed earlier is not reapplied when
                // the adapter arrives.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Runs last, after the preference values the task reads have been loaded.
        fetchCategories();

    }

    /**
     * Starts the task only when there is an active, connected network. Otherwise it shows a
     * dialog, and the grid never receives an adapter.
     */
    private void fetchCategories() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            new CategoryLoadTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(ProcessTypeActivity.this, "NetworkConnection not available.", false);
        }

    }

    /**
     * Standard AsyncTask order: onPreExecute runs on the UI thread, doInBackground on a worker
     * thread, then onPostExecute on the UI thread. doInBackground always returns null, so
     * onPostExecute reads the outer fields instead.
     */
    public class CategoryLoadTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            // On API 21 and above the dialog uses the Material light alert theme; older devices
            // get the default dialog style.
            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(
                        ProcessTypeActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);

            } else {
                progressDialog = new ProgressDialog(
                        ProcessTypeActivity.this);

            }
            progressDialog.setMessage(getString(R.string.plzWait) + "");
            // Not cancelable, so the user cannot dismiss it; only onPostExecute closes it.
            progressDialog.setCancelable(false);


            progressDialog.show();
            categoryResponse = "";
        }

        @Override
        public Object doInBackground(Void... params) {

            try {
                String HeaderString = "<Username>" + "" + "</Username>"
                        + "<Password>" + "" + "</Password>" + "<PartnerID>"
                        + "" + "</PartnerID>";
                // The request element wraps the company code as sBukrs and the sales number as
                // sSgenr, both concatenated straight into the XML text.
                String BodyString = "<OAM_GET_CATEGORIES_SERVICE_REQUEST " +
                        "     xmlns=\"http://tempuri.org/\">"
                        + "<sBukrs>" + companyCode + "</sBukrs>" +
                        "<sSgenr>" + salesGeneralNumber + "</sSgenr>" +
                        "</OAM_GET_CATEGORIES_SERVICE_REQUEST >" + "";
                categoryResponse = WebServiceUtil
                        .invokeSoap(HeaderString,
                                BodyString, ProcessTypeActivity.this);
                XmlParser parser = new XmlParser();
                // getElementsByTagName searches the whole parsed document, so matching elements at
                // any depth are collected.
                Document doc = parser.parseXml((String) categoryResponse.toString());
                NodeList nodelist = doc.getElementsByTagName("CATEGORY");
                NodeList nodeListSubCategory1 = doc.getElementsByTagName("SUBCATEGORY_ONE");
                NodeList nodeListSubCategory2 = doc.getElementsByTagName("SUBCATEGORY_TWO");
                NodeList nodeListSubCategory3 = doc.getElementsByTagName("SUBCATEGORY_THREE");
                // Clearing first makes each run replace the previous results instead of appending
                // to them.
                categories.clear();
                subCategoriesOne.clear();
                subCategoriesTwo.clear();
                subCategoriesThree.clear();

                if (nodelist.getLength() != 0) {
                    for (int i = 0; i < nodelist.getLength(); i++) {
                        ServiceCategory category = new ServiceCategory();
                        Element e = (Element) nodelist.item(i);
                        category.setTypeDescEn(parser.getValue(e, "TYPE_DESC_EN"));
                        category.setCat1Img(parser.getValue(e, "CAT1_IMG"));
                        category.setProcessType(parser.getValue(e, "PROCESS_TYPE"));
                        categories.add(category);

                    }
                }

                if (nodeListSubCategory1.getLength() != 0) {
                    for(int i=0; i < nodeListSubCategory1.getLength(); i++){
                            ServiceCategory categorySubOne = new ServiceCategory();
                            Element e = (Element) nodeListSubCategory1.item(i);
                            categorySubOne.setCat1DescEn(parser.getValue(e, "CAT1_DESC_EN"));
                            categorySubOne.setProcessType(parser.getValue(e, "PROCESS_TYPE"));
                            categorySubOne.setCategory1(parser.getValue(e, "CATEGORY1"));
                            subCategoriesOne.add(categorySubOne);

                }}

                if (nodeListSubCategory2.getLength() != 0) {
                    for(int j=0; j < nodeListSubCategory2.getLength(); j++){
                            ServiceCategory categorySubTwo = new ServiceCategory();
                            Element m = (Element) nodeListSubCategory2.item(j);
                            categorySubTwo.setCategory1(parser.getValue(m, "CATEGORY1"));
                            categorySubTwo.setCategory2(parser.getValue(m, "CATEGORY2"));
                            categorySubTwo.setCat2DescEn(parser.getValue(m, "CAT2_DESC_EN"));
                            categorySubTwo.setProcessType(parser.getValue(m, "PROCESS_TYPE"));
                        subCategoriesTwo.add(categorySubTwo);
                        }
                }

                if (nodeListSubCategory3.getLength() != 0) {
                    for(int k=0; k < nodeListSubCategory3.getLength(); k++){
                        ServiceCategory categorySubThree = new ServiceCategory();
                        Element n = (Element) nodeListSubCategory3.item(k);
                            categorySubThree.setProcessType(parser.getValue(n, "PROCESS_TYPE"));
                        categorySubThree.setCategory1(parser.getValue(n, "CATEGORY1"));
                            categorySubThree.setCategory2(parser.getValue(n, "CATEGORY2"));
                            categorySubThree.setCategory3(parser.getValue(n, "CATEGORY3"));
                        categorySubThree.setCat3DescEn(parser.getValue(n, "CAT3_DESC_EN"));
                        subCategoriesThree.add(categorySubThree);
                    }
                }

                // If several Error elements exist, each loop pass overwrites both fields, so the
                // last element's texts are the ones shown.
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

            // getDimension returns the resource value already converted to pixels for this device.
            float spacingInPixels = getResources().getDimension(R.dimen._6sdp);
            // The grid has two columns. For example, five categories fill three rows, and the last
            // row holds one item.
            GridLayoutManager mLayoutManager = new GridLayoutManager(ProcessTypeActivity.this, 2);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels,
                    100,false));
            // Turns off nested scrolling for this RecyclerView.
            recyclerView.setNestedScrollingEnabled(false);
            // The adapter is created only here, after loading ends, which is why the search
            // listener checks for null. It receives the same list objects the task filled, along
            // with the preference values for later screens.
            adapter = new ServiceGridAdapter(categories,subCategoriesOne,subCategoriesTwo,subCategoriesThree,
                    ProcessTypeActivity.this, companyCode, salesGeneralNumber,
                    buildingName,unitNo, flSales, flOam);
            recyclerView.setAdapter(adapter);

            // The progress dialog closes before any message dialog opens, so the message is not
            // hidden behind it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Both checks are independent, so a response with MESSAGE and ErrorMsg, or a failure
            // after a MESSAGE was read, shows two dialogs.
            if (!message.equals("")) {

                TouchIdDialogHelper.showDialogDismissing(ProcessTypeActivity.this, message, false);

            }
            if (!errorMsg.equals("")) {
                TouchIdDialogHelper.showDialogDismissing(ProcessTypeActivity.this, errorMsg, false);

            }

        }
    }


    ImageLoader imageLoader;

    /**
     * Configures the process-wide ImageLoader singleton. Images are cached in memory and decoded
     * at a reduced size in power-of-two steps, so a large source is sampled down by halves rather
     * than decoded in full. Downloads go through HttpImageDownloader.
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
