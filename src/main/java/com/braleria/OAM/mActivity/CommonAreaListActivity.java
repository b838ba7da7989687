/*
 * Shows a searchable list of common-area categories for one building and company code, fetched
 * from a SOAP service. onCreate reads the selection values from the launching intent and checks
 * connectivity. If a network is up, it starts CategoryLoadTask. The task calls the service and
 * parses the XML off the UI thread, keeping only items whose CATEGORY1 equals the chosen
 * category1. On the UI thread it then installs the adapter and shows any error text. The task and
 * activity share state through fields rather than the task's return value.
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

import app.ui.adapter.CommonAreaAdapter;
import app.net.WebServiceUtil;
import app.net.XmlParser;
import com.app.core.model.CategoryItem;

import com.braleria.OAM.R;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Lists the common area categories matching the selected category1.
public class CommonAreaListActivity extends TimeoutActivity {
    RecyclerView recyclerView;
    private CommonAreaAdapter adapter;
    /**
     * Raw service response; reset to an empty string before each load and replaced by the SOAP
     * result in the background.
     */
    Object listResponse;
    /**
     * Filled on the background thread and then handed as-is to the adapter in onPostExecute; the
     * two steps never overlap because onPostExecute runs after doInBackground returns.
     */
    ArrayList<CategoryItem> categories;
    CategoryItem currentCategory;
    ProgressDialog progressDialog;
    TextView titleLabel;
    ImageView backButton;
    EditText searchBox;
    /**
     * serverMessage and errorMsg stay empty unless an Error element is read or the load throws;
     * onPostExecute relies on that to decide whether to show dialogs.
     */
    String category1 = "",categoryDesc="",sgenr="", bukrs="",tenantNumber="",errorMsg ="",serverMessage ="",floor="",buildingName="",unitNo="",imageUrl="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_area_list);
        // Keeps the keyboard hidden when the screen opens even though it contains a search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        recyclerView = (RecyclerView) findViewById(R.id.common_list);
        recyclerView.setNestedScrollingEnabled(false);
        titleLabel = (TextView) findViewById(R.id.tv_register_label);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        backButton = (ImageView) findViewById(R.id.tv_back);
        // getStringExtra returns null for a missing extra, replacing the empty-string defaults
        // above.
        category1 = getIntent().getStringExtra("category1");
        sgenr=getIntent().getStringExtra("SGENR");
        bukrs=getIntent().getStringExtra("BUKRS");
        getIntent().getStringExtra("cat2");
        tenantNumber=getIntent().getStringExtra("tenantNumber");
        floor=getIntent().getStringExtra("FL_OAM");
        buildingName=getIntent().getStringExtra("buildngnme");
        unitNo=getIntent().getStringExtra("unitno");
        categoryDesc=getIntent().getStringExtra("category1_desc");
        imageUrl=getIntent().getStringExtra("image_url");
        titleLabel.setText(categoryDesc);
        categories = new ArrayList<>();
        searchBox=(EditText)findViewById(R.id.searchView);
         loadCategories();
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter only exists once the categories have been loaded
                if (adapter != null) {
                    // Each change refilters on the whole current text, not just the typed
                    // characters.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



    }

    /**
     * With no active network, only a dialog is shown and no task runs. The adapter then stays
     * null, so typing in the search box has no effect.
     */
    private void loadCategories() {

        ConnectivityManager cm =
                (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network exists, hence the null check before
        // isConnected.
        boolean connected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (connected) {

            new CategoryLoadTask().execute();
        }
        else {
            TouchIdDialogHelper.showDialogDismissing(this,"NetworkConnection not available.",false);

        }
    }

    /**
     * Runs in three steps: onPreExecute shows a blocking dialog on the UI thread, doInBackground
     * calls and parses the service, and onPostExecute builds the list. The Object result is
     * unused.
     */
    public class CategoryLoadTask extends AsyncTask<Void, Void, Object> {
        @Override
        public void onPreExecute() {
            // The Material alert dialog theme exists only from API 21, so older devices get the
            // default progress dialog.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(CommonAreaListActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(CommonAreaListActivity.this);
            }

            String plzWait=getString(R.string.plzWait);
            progressDialog.setMessage(plzWait);

            // Not cancelable, so the user cannot dismiss it and touch the screen while the list is
            // still null.
            progressDialog.setCancelable(false);
            progressDialog.show();
            listResponse = "";
        }

        @Override
        public Object doInBackground(Void... params) {

            try {

                String header = "<Username></Username><Password></Password><PartnerID></PartnerID>" + "";



                // Values are spliced directly into the XML. For example, bukrs "1000" and sgenr
                // "B1" give <sBukrs>1000</sBukrs><sSgenr>B1</sSgenr>.
                String requestBody = "<OAM_GET_CATEGORIES_COMMONAREA     xmlns=\"http://tempuri.org/\"><sBukrs>" + bukrs + "</sBukrs><sSgenr>" +sgenr + "</sSgenr></OAM_GET_CATEGORIES_COMMONAREA >";

                listResponse = WebServiceUtil.invokeSoap(header, requestBody, CommonAreaListActivity.this);

                XmlParser parser = new XmlParser();
                Document DRespNs = parser.parseXml(listResponse.toString());

                // Every ITEMS element is examined but only matches are kept. For example, with
                // category1 "05" and items whose CATEGORY1 values are 05, 07 and 05, two entries
                // are added.
                NodeList Cinfo = DRespNs.getElementsByTagName("ITEMS");
                // Clearing first makes the list hold only this response's matches.
                categories.clear();
                if (Cinfo.getLength() != 0) {
                    for (int a = 0; a < Cinfo.getLength(); a++) {
                        // A fresh CategoryItem per element makes each added entry a separate
                        // object; ones that fail the match are simply dropped.
                        currentCategory = new CategoryItem();
                        Element eElement1 = (Element) Cinfo.item(a);


                        if(category1.equals(parser.getValue(eElement1, "CATEGORY1"))){
                            currentCategory.setCat2DescEn(parser.getValue(eElement1, "CAT2_DESC_EN"));
                            currentCategory.setCategory1(parser.getValue(eElement1, "CATEGORY1"));
                            currentCategory.setCategory2(parser.getValue(eElement1, "CATEGORY2"));
                            currentCategory.setProcessType(parser.getValue(eElement1, "PROCESS_TYPE"));
                            categories.add(currentCategory);
                        }

                    }//end for
                }//end if

                NodeList Error = DRespNs.getElementsByTagName("Error");

                if (Error.getLength() != 0) {
                    // When several Error elements exist, the values from the last one remain.
                    for (int a = 0; a < Error.getLength(); a++) {
                        Element eElement11 = (Element) Error.item(a);

                        errorMsg = parser.getValue(eElement11, "ErrorMsg");
                        serverMessage = parser.getValue(eElement11, "MESSAGE");

                    }//end for
                }//end if


            }//end try
            catch (Exception e) {
                // Any failure (network, parsing or a cast) sets this generic text, while
                // serverMessage keeps whatever was read before the exception.
                errorMsg = "Unable to load the list. Please try again.";
            }


            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // The adapter is created even for an empty or failed load, so after loading the search
            // box always has an adapter to filter.
            adapter = new CommonAreaAdapter(categories, CommonAreaListActivity.this,tenantNumber,floor,buildingName,unitNo,categoryDesc,imageUrl);
            recyclerView.setAdapter(adapter);
            // The dialog is dismissed only if it is still up, guarding against a second dismiss.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Either message or both may be shown, MESSAGE first; the empty-string defaults mean
            // no dialog unless an Error element was read or the load failed.
            if(!serverMessage.equals("")){
                TouchIdDialogHelper.showDialogDismissing(CommonAreaListActivity.this,serverMessage,false);
            }
            if(!errorMsg.equals("")){

                TouchIdDialogHelper.showDialogDismissing(CommonAreaListActivity.this,errorMsg,false);

            }
        }
    }
}
