/*
 * Lists the subcategories of one selected maintenance category in a vertical list with a search
 * filter. onCreate takes the category code, its description, and the tenant, property and unit
 * values from the starting Intent, sets the description as the title, and wires the back button
 * and search box, then calls loadCategories. When a network is connected, LoadCategoryListTask
 * fetches the categories for bukrs and sgenr over SOAP and keeps only the DATA elements whose
 * CATEGORY1 equals the selected code. onPostExecute then hands that list to a RequestAdapter and
 * shows a dialog if loading threw.
 */
package com.braleria.OAM.mActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.core.model.CategoryItem;
import app.ui.adapter.RequestAdapter;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.R;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MaintenanceList extends TimeoutActivity {
    RecyclerView recyclerView;
    RequestAdapter adapter;
    /**
     * Rows filtered to the chosen main category; refilled by each task run and shared with the
     * adapter.
     */
    ArrayList<CategoryItem> categories;
    ArrayList<String> categoryNames;
    ProgressDialog progressDialog;
    CategoryItem category;
    String message, errorMsg;
    Object categoryResponse;
    TextView labelView;
    /**
     * category1 must be non-null when the task runs, because the filter calls equals on it; a
     * missing "category1" extra makes the task throw and end in the error dialog.
     */
    String category1 = "", categoryDesc;
    EditText inputSearch;
    EditText searchView;
    /**
     * These are filled from Intent extras in onCreate; any extra that is missing leaves its field
     * null, replacing the empty default.
     */
    String imageUrl = "", buildingName, unitNo,flSalesValue="", sgenr, bukrs, tenantNumber;

    ImageView backButton;

    /**
     * Starts a load only when a connected network is reported. Otherwise a dialog is shown, the
     * adapter stays null, and the search box filters nothing.
     */
    private void loadCategories() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new MaintenanceList.LoadCategoryListTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(this, "NetworkConnection not available.", false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_list);
        // Keeps the soft keyboard hidden when the list opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        recyclerView = findViewById(R.id.maintenance_list);

        labelView = (TextView) findViewById(R.id.tv_register_label);
        // The layout manager is set before any data arrives, so the list can lay out as soon as
        // the adapter is attached.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        backButton = findViewById(R.id.tv_back);
        category1 = getIntent().getStringExtra("category1");
        categoryDesc = getIntent().getStringExtra("category1_desc");
        flSalesValue = getIntent().getStringExtra("FL_SALES");
        sgenr = getIntent().getStringExtra("SGENR");
        bukrs = getIntent().getStringExtra("BUKRS");
        tenantNumber = getIntent().getStringExtra("tenantNumber");
        // These extra keys must match the keys the caller put into the Intent; for example, the
        // building name is read under "buildngnme" and the unit under "unitno".
        buildingName = getIntent().getStringExtra("buildngnme");
        unitNo = getIntent().getStringExtra("unitno");
        imageUrl = getIntent().getStringExtra("image_url");
        labelView.setText(categoryDesc);
        searchView = (EditText) findViewById(R.id.searchView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });



        inputSearch = (EditText) findViewById(R.id.inputSearch);

         /**
         * Enabling Search Filter
         * */
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            // Each keystroke passes the full current text to the adapter's asynchronous Filter;
            // the text is ignored while the adapter is still null.
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // When user changed the Text
                if (adapter != null)
                    adapter.getFilter().filter(cs);
            }
        });


        // The lists are created before loadCategories, so the task always has lists to clear and
        // fill.
        categories = new ArrayList<>();
        categoryNames = new ArrayList<>();
        loadCategories();


    }

    /**
     * doInBackground runs on a worker thread and writes the activity's lists and fields; the pre
     * and post callbacks run on the UI thread.
     */
    public class LoadCategoryListTask extends AsyncTask<Void, Void, Object> {

        @Override
        public Object doInBackground(Void... voids) {
            try {


                String headerStr = "<Username></Username>" +
                        "<Password></Password>" +
                        "<PartnerID></PartnerID>" + "";

                // Sends the same bukrs and sgenr keys as the main screen, but to
                // OAM_GET_CATEGORIES; the response is narrowed below by CATEGORY1.
                String body = "<OAM_GET_CATEGORIES " +
                        "    xmlns=\"http://tempuri.org/\">" +
                        "<sBukrs>" + bukrs + "</sBukrs><sSgenr>" + sgenr + "</sSgenr>" +
                        "</OAM_GET_CATEGORIES>";
                categoryResponse = WebServiceUtil.invokeSoap(headerStr, body, MaintenanceList.this);

                XmlParser xmlParser = new XmlParser();

                // categoryResponse was reset to "" in onPreExecute, so only this call's response is
                // parsed.
                Document doc = xmlParser.parseXml(categoryResponse.toString());
                // DATA elements are the rows. Both lists are cleared only after the response
                // parses, so an earlier failure keeps the old rows.
                final NodeList employeesAtSetupNode = doc.getElementsByTagName("DATA");
                categories.clear();
                categoryNames.clear();

                if (employeesAtSetupNode.getLength() != 0) {
                    for (int i = 0; i < employeesAtSetupNode.getLength(); i++) {

                        // An item is created for every element, but only the ones that match are
                        // added to the list.
                        category = new CategoryItem();

                        Element tableElement = (Element) employeesAtSetupNode.item(i);

                        // Only entries of the selected main category are listed
                        if (category1.equals(xmlParser.getElementText(tableElement, "CATEGORY1"))) {
                            // For example, with category1 "05", a row whose CATEGORY1 is "05" is
                            // copied and a row with "07" is skipped; the comparison is exact and
                            // case-sensitive.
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
                            category.setCat2DescEn(xmlParser.getElementText(tableElement, "CAT2_DESC_EN"));
                            category.setNocFeeX(xmlParser.getElementText(tableElement, "NOC_FEE_X"));
                            category.setOamDisplay(xmlParser.getElementText(tableElement, "OAM_DISPLAY"));
                            // Unlike the main screen, CAT2_DESC_EN and CATEGORY2 are copied here
                            // and CAT1_IMG is not.
                            category.setCategory2(xmlParser.getElementText(tableElement, "CATEGORY2"));


                            categories.add(category);
                        }

                    }
                }


                // Error elements are read from the same response; each one overwrites errorMsg and
                // message, so the last one wins.
                final NodeList employeeIdList = doc.getElementsByTagName("Error");
                if (employeeIdList.getLength() != 0) {
                    for (int i = 0; i < employeeIdList.getLength(); i++) {

                        Element tableElement = (Element) employeeIdList.item(i);

                        errorMsg = xmlParser.getElementText(tableElement, "ErrorMsg");
                        message = xmlParser.getElementText(tableElement, "MESSAGE");
                    }
                }

            } catch (Exception e) {
                // A failed call or parse returns the exception; rows matched before the failure
                // stay in the list.
                return e;
            }
            // Null, or the exception when loading failed. onPostExecute uses the shared list.
            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            // The adapter is built after every run, whether it succeeded or failed. imageUrl and
            // categoryDesc come from the Intent, not from the response.
            adapter = new RequestAdapter(categories, MaintenanceList.this, tenantNumber, flSalesValue, buildingName,  unitNo, imageUrl,categoryDesc);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // A null result counts as success even when Error elements were present; only a thrown
            // exception shows this dialog.
            if (result instanceof Exception)
                TouchIdDialogHelper.showDialogDismissing(MaintenanceList.this, "Unable to load categories.", false);
        }

        @Override
        public void onPreExecute() {

            // On API 21 and later, the dialog uses the Material light alert theme; older versions
            // get the default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                progressDialog = new ProgressDialog(MaintenanceList.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                progressDialog = new ProgressDialog(MaintenanceList.this);
            progressDialog.setMessage("" + getString(R.string.plzWait));
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            categoryResponse = "";
        }
    }

}
