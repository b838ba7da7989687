/*
 * Shows the bookable amenities for a contract's company and sales group. onCreate takes the
 * ContractInfo and unit from the intent and calls startLoad, which runs LoadAmenitiesTask when a
 * network is connected. The task sends an OAM_AMENITY_MASTER request, fills the shared amenities
 * list from AMENITY elements and the status fields from NewDataSet. onPostExecute then either
 * shows a dialog or attaches an AmenitiesAdapter built from that list and the unit number.
 * onDestroy cancels a running task and dismisses the progress dialog.
 */
package com.braleria.OAM.Phase2;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.adapter.AmenitiesAdapter;

import app.common.core.model.Amenity;
import app.model.ContractInfo;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.R;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.mActivity.TimeoutActivity;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AmenitiesHomeActivity extends TimeoutActivity implements View.OnClickListener {

    TextView labelView;
    ImageView  backButton;
    RecyclerView recyclerView;
    String companyCode = "", salesGroup ="", unitNo = "", exSubrc = "", exMsg, responseMessage = "", errorMsg = "";
    /**
     * Filled on the background thread and handed to the adapter in onPostExecute.
     */
    ArrayList <Amenity> amenities = new ArrayList<Amenity>();
    Object response = "";
    ProgressDialog progressDialog;
    ContractInfo contract;
    LoadAmenitiesTask loadTask;
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_add__amenities);


      bindViews();
    labelView.setText("Amenities");

      contract = new ContractInfo();
      // getBukrs is called on the result without a null check, so the caller must supply the
      // "contractListObj" extra.
      contract = (ContractInfo) getIntent().getSerializableExtra("contractListObj");
      companyCode = contract.getBukrs();
      salesGroup = contract.getSgenr();
      unitNo = getIntent().getStringExtra("unit_no");

      // The list loads once per creation. Nothing here retries, so without a network the list
      // stays empty.
      startLoad();

  }

    private void startLoad(){
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            loadTask = new LoadAmenitiesTask();
            loadTask.execute();
        }
        else{
            TouchIdDialogHelper.showDialogDismissing(this, "NetworkConnection not available.", false);
        }
    }
    public class LoadAmenitiesTask extends AsyncTask<Void, Void, Object> {
        @Override
        public void onPreExecute() {
            showProgress();
            // Only response is reset here. The other result fields keep their initial values,
            // because startLoad runs only once, from onCreate.
            response="";
        }
        @Override
        public Object doInBackground(Void... param) {

            try {
                String MeetingHeader = "<Username></Username><Password></Password><PartnerID></PartnerID>"+"";
                String MeetingContent = "<OAM_AMENITY_MASTER xmlns=\"http://tempuri.org/\"><sBukrs>"+companyCode+"</sBukrs><sSgenr>"+salesGroup+"</sSgenr></OAM_AMENITY_MASTER>";
                response = WebServiceUtil.invokeSoap( MeetingHeader, MeetingContent, AmenitiesHomeActivity.this);
                XmlParser parser = new XmlParser();
                Document doc = parser.parseXml(response.toString());



                NodeList nList = doc.getElementsByTagName("AMENITY");
                Amenity amenity;
                // Clearing first means the list holds only this reply's amenities.
                amenities.clear();

                if (nList.getLength() != 0)
                {
                    for (int temp = 0; temp < nList.getLength(); temp++) {
                        Node nNode = nList.item(temp);
                        // Each AMENITY element becomes one Amenity whose fields are copied by tag
                        // name, including the three S1 to S3 from/to pairs.
                        Element eElement = (Element) nNode;
                        amenity = new Amenity();

                        amenity.setBukrs(parser.getValue(eElement, "BUKRS"));
                        amenity.setSgenr(parser.getValue(eElement, "SGENR"));
                        amenity.setAmenityCode(parser.getValue(eElement, "AMENITY_CODE"));
                        amenity.setName(parser.getValue(eElement, "NAME"));
                        amenity.setDescription(parser.getValue(eElement, "DESCRIPTION"));
                        amenity.setMinDuration(parser.getValue(eElement, "MIN_DURATION"));
                        amenity.setMaxDuration(parser.getValue(eElement, "MAX_DURATION"));
                        amenity.setSecurityDeposit(parser.getValue(eElement, "SECURITY_DEPOSIT"));
                        amenity.setFeesPerHour(parser.getValue(eElement, "FEES_PER_HOUR"));
                        amenity.setTimeBwBooking(parser.getValue(eElement, "TIME_BW_BOOKING"));
                        amenity.setAmenityNote(parser.getValue(eElement, "AMENITY_NOTE"));
                        amenity.setS1From(parser.getValue(eElement, "S1_FROM"));
                        amenity.setS1To(parser.getValue(eElement, "S1_TO"));
                        amenity.setS2From(parser.getValue(eElement, "S2_FROM"));
                        amenity.setS2To(parser.getValue(eElement, "S2_TO"));
                        amenity.setS3From(parser.getValue(eElement, "S3_FROM"));
                        amenity.setS3To(parser.getValue(eElement, "S3_TO"));
                        amenity.setMaxPerMonth(parser.getValue(eElement, "MAX_PER_MONTH"));
                        amenity.setImageUrl(parser.getValue(eElement, "IMAGE_URL"));

                        amenities.add(amenity);


                    }
                }
                // If several NewDataSet elements arrive, the last one's values remain.
                NodeList nList2 = doc.getElementsByTagName("NewDataSet");

                if (nList2.getLength() != 0)
                {
                    for (int temp = 0; temp < nList2.getLength(); temp++) {
                        Node nNode = nList2.item(temp);
                        Element eElement = (Element) nNode;
                        errorMsg = parser.getValue(eElement, "ErrorMsg");
                        responseMessage = parser.getValue(eElement, "Message");
                        exSubrc = parser.getValue(eElement, "EX_SUBRC");
                        exMsg = parser.getValue(eElement, "EX_MSG");
                    }
                }
            } catch (Exception e) {
                // If invokeSoap itself throws, response is still "" and onPostExecute shows "No
                // data found" first. This message appears only when parsing fails after a reply
                // other than "251" was received.
                errorMsg = "Unable to load amenities. Please try again.";
            }

            return null;
        }
        @Override
        public void onPostExecute(Object result) {
          // The dialog is hidden before any branch, so every outcome removes it.
          hideProgress();
          if (response.toString().equals("251") || response.toString().equals("")) {
              TouchIdDialogHelper.showDialogDismissing(AmenitiesHomeActivity.this, "No data found, Kindly logout and login again", false);

          }
          else if (!responseMessage.equals("")) {
              TouchIdDialogHelper.showDialogDismissing(AmenitiesHomeActivity.this, responseMessage, false);

          }
          else if (!errorMsg.equals("")) {
              TouchIdDialogHelper.showDialogDismissing(AmenitiesHomeActivity.this, errorMsg, false);

          }

        else

        if (exSubrc.equals("0") || exSubrc.equals("")) {

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(AmenitiesHomeActivity.this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            // The unit number is passed to the adapter along with the list.
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new AmenitiesAdapter(amenities, AmenitiesHomeActivity.this, unitNo);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        else {
            TouchIdDialogHelper.showDialogDismissing(AmenitiesHomeActivity.this, exMsg, false);
        }

    }
  }
    public void bindViews(){
        backButton = findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        labelView = findViewById(R.id.tv_register_label);
        recyclerView=findViewById(R.id.rr_amenity);
    }
    public void showProgress() {
        if ( progressDialog==null || !progressDialog.isShowing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                progressDialog = new ProgressDialog(this,android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                progressDialog = new ProgressDialog(this);

            progressDialog.setMessage("" + getString(R.string.plzWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            // Passing true interrupts the background work. A cancelled AsyncTask does not call
            // onPostExecute, so no dialog or adapter is touched after the activity is destroyed.
            loadTask.cancel(true);
        }
        hideProgress();
        super.onDestroy();
    }
    @Override
    public void onClick(View view) {
        if(view ==backButton){
            onBackPressed();
        }
    }
}
