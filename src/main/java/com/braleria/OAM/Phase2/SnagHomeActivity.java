/*
 * Loads and shows the snag appointments for one unit. onCreate fills the header from intent
 * extras, sets up the shared ImageLoader for the contract logo, and calls loadSlots. loadSlots
 * checks the network and starts SlotsLoadTask, which sends a SOAP request for the signed-in
 * partner and parses the XML reply on a background thread. The parsed results go into the
 * activity's fields, not the task's return value. onPostExecute then reads those fields to show
 * the booked list, the empty-state tag or a dialog. The book button reads slotsList from the same
 * run to open SnagBookActivity.
 */
package com.braleria.OAM.Phase2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.adapter.AppointmentAdapter;
import app.net.PrefsHelper;
import app.net.SlotMap;
import app.net.WebServiceUtil;
import app.net.XmlParser;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.model.ContractInfo;
import app.common.core.model.Appointment;

import com.braleria.OAM.R;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.helper.HttpImageDownloader;
import com.braleria.OAM.helper.NonScrollListView;
import com.braleria.OAM.mActivity.TimeoutActivity;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SnagHomeActivity extends TimeoutActivity implements View.OnClickListener{


    ImageView backButton,logoView;
    TextView unitNoView,titleLabel,buildingNameView,bpNoView,bookButton,bookedAppTag;
    /**
     * Filled from the intent in onCreate; each SLOTS and BOOKED element is kept only when its
     * ZZFL_UNIT_NO equals this string exactly.
     */
    String unitNo="";
    String buildingName="";
    String tenantNumber ="";
    /**
     * Read from login preferences rather than the intent, and sent to the server as sPartner;
     * tenantNumber is only shown on screen.
     */
    String tenantPartner = "";
    ProgressDialog progressDialog;
    SlotsLoadTask loadTask;
    /**
     * An empty string marks a failed or missing reply: onPreExecute and the catch block both reset
     * it to "", and onPostExecute shows the connection dialog when it is empty.
     */
    Object responseObject;
    /**
     * Any non-empty value stops the list from being shown and is displayed in a dialog instead.
     */
    String errorMessage = "";

    NonScrollListView slotsListView;

    PrefsHelper loginPrefs8;

    /**
     * slotsList holds the open slots that the book button forwards; bookedList holds the existing
     * bookings shown in the list.
     */
    ArrayList<Appointment> slotsList,bookedList,pendingList,cancelledList;
    ArrayList<String> timeSlots,slotTimes,slotFromTimes,slotDates;

    ContractInfo contractInfo = new ContractInfo();


    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;

    /**
     * Keyed by "APT_DATE - FROM_TIME" for each open slot of this unit, and cleared at the start of
     * every load.
     */
    SlotMap slotsByTime = new SlotMap();


    /**
     * init image loader
     */

    public void initImageLoader(Context context){

        // Images are cached in memory, drawn with 50-pixel rounded corners and decoded at a
        // power-of-two reduced size.
        DisplayImageOptions.Builder configBuilderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .displayer(new RoundedBitmapDisplayer(50))
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);

        DisplayImageOptions displayOptions = configBuilderOptions.build();

        // Initialize ImageLoader with configuration.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
        configBuilder.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
        configBuilder.defaultDisplayImageOptions(displayOptions); // Set options
        ImageLoaderConfiguration config = configBuilder.build();
        // Configures the process-wide ImageLoader singleton, so this must run before
        // getInstance().displayImage is called.
        ImageLoader.getInstance().init(config);

    }

    /**
     * initialize views
     */
    public void initViews(){

        backButton = (ImageView) findViewById(R.id.tv_back);
        titleLabel = (TextView) findViewById(R.id.tv_register_label);
        backButton.setOnClickListener(this);

        buildingNameView = (TextView) findViewById(R.id.building_name);
        unitNoView = (TextView) findViewById(R.id.tv_unit_no);
        bpNoView = (TextView) findViewById(R.id.tv_bp_no);

        bookButton = (TextView) findViewById(R.id.btn_book_appointment);
        bookButton.setOnClickListener(this);

        slotsListView = (NonScrollListView) findViewById(R.id.lv_snagApp_ListView);
        bookedAppTag = (TextView) findViewById(R.id.booked_app_tag);

        // loginPrefs8 is assigned here, so onCreate can only read TENANTNUMBER after initViews has
        // run.
        loginPrefs8 = PrefsHelper.getPrefs(SnagHomeActivity.this,"login_Prefs",0);
        loginPrefs8.edit();

        // The lists are created here before loadSlots starts the task, because both the background
        // thread and onClick use them.
        slotsList = new ArrayList<>();
        bookedList = new ArrayList<>();
        pendingList = new ArrayList<>();
        cancelledList = new ArrayList<>();

        slotsList.clear();
        bookedList.clear();
        pendingList.clear();
        cancelledList.clear();

        timeSlots = new ArrayList<>();
        timeSlots.clear();

        slotTimes = new ArrayList<>();
        slotTimes.clear();

        slotFromTimes = new ArrayList<>();
        slotFromTimes.clear();

        slotDates = new ArrayList<>();
        slotDates.clear();

        logoView = (ImageView) findViewById(R.id.wasl_gate_logo);

    }

    @Override
    public void onClick(View view) {

        // Views are matched by reference against the fields that initViews assigned.
        if(view == backButton){
            onBackPressed();
        }else if(view == bookButton){

            // slotsList is filled only by the most recent successful load. If the load failed or
            // found no slot for this unit, the user gets a dialog instead of the booking screen.
            if(slotsList.size() != 0){
                Intent confirmStatement = new Intent(SnagHomeActivity.this, SnagBookActivity.class);
                                          confirmStatement.putExtra("slotslist",slotsList);
                                          confirmStatement.putExtra("contractListObj",contractInfo);
                                          confirmStatement.putExtra("screen","slots");
                                          // If SnagBookActivity is already in the back stack, the
                                          // activities above it are closed and that instance
                                          // receives this intent.
                                          confirmStatement.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                          startActivity(confirmStatement);
            }else{
               TouchIdDialogHelper.showDialogDismissing(SnagHomeActivity.this, "Snag@No slots available for Unit " + unitNo, false);
            }


        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._snag_home);

        // Must come before reading the extras and preferences below, because it creates the views
        // and the preferences helper they use.
        initViews();
        Intent intent = getIntent();
        buildingName = intent.getStringExtra("buildingName");
        unitNo = intent.getStringExtra("unitNo");
        tenantNumber = intent.getStringExtra("tenantNumber");
        // Replaces the default ContractInfo; the intent must carry this extra because getLogoUrl
        // is called on it a few lines below.
        contractInfo = (ContractInfo) getIntent().getSerializableExtra("contractListObj");

        buildingNameView.setText(buildingName);
        unitNoView.setText("Unit " + unitNo);
        bpNoView.setText("Bp No." + tenantNumber);

        titleLabel.setText("Snag Appointment");

        tenantPartner = loginPrefs8.getString("TENANTNUMBER","");
        initImageLoader(SnagHomeActivity.this);

        imageLoader = ImageLoader.getInstance();
        // Runs only after initImageLoader, because the singleton needs its configuration first.
        imageLoader.displayImage(contractInfo.getLogoUrl(), logoView, imageOptions, null);


        loadSlots();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the task and dismissing the dialog keep the task from touching the dialog or
        // views of a destroyed activity.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * load appointment slots
     */
    public void loadSlots(){
        ConnectivityManager connectivityManager
                = (ConnectivityManager) SnagHomeActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so both checks are
        // needed before calling isConnected.
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (isConnected){
            loadTask = new SlotsLoadTask();
            loadTask.execute();
        }else{
            TouchIdDialogHelper.showDialogDismissing(SnagHomeActivity.this, "Snag@NetworkConnection not available.", false);
        }
    }


    public class SlotsLoadTask extends AsyncTask<Void, Void, Object> {
        @Override
        public void onPreExecute() {

            // On Lollipop and above the dialog uses the Material light alert theme; older versions
            // get the default style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(SnagHomeActivity.this,android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(SnagHomeActivity.this);
            }

            progressDialog.setMessage("" + getString(R.string.plzWait));
            // The dialog cannot be dismissed, which blocks input until onPostExecute or onDestroy
            // closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Starting from "" means onPostExecute treats the run as failed unless invokeSoap
            // stores a reply.
            responseObject = "";

        }

        @Override
        public Object doInBackground(Void... result) {

            try {

                String header = "" +
                        "<Username></Username>" + // User Name
                        "<Password></Password>" + // Password
                        "<PartnerID></PartnerID>" +
                        "";


                // The request body names the partner read from preferences, so bookings are
                // fetched per partner and then narrowed to this unit below.
                String request = "" +
                        "<GET_SLOTS_FOR_BUILDING xmlns=\"http://tempuri.org/\">" +
                        "<sPartner>"+ tenantPartner +"</sPartner>" +
                        "</GET_SLOTS_FOR_BUILDING>" +
                        "";
                responseObject = WebServiceUtil.invokeSoap(header, request, SnagHomeActivity.this);

                XmlParser xmlParser = new XmlParser();

                // Any failure here or in parsing, including a null reply, goes to the catch block,
                // which resets the state so the failure is reported.
                Document doc = xmlParser.parseXml(responseObject.toString());

                NodeList btnsNodes = doc.getElementsByTagName("SLOTS");
                NodeList bookedNodes = doc.getElementsByTagName("BOOKED");

                // Clearing before refilling stops entries from an earlier run from mixing with
                // this reply.
                slotsList.clear();
                bookedList.clear();

                slotsByTime.clear();

                if(btnsNodes.getLength() != 0){
                    for (int i = 0; i < btnsNodes.getLength(); i++) {
                        Element e = (Element) btnsNodes.item(i);

                        // A null unitNo throws here, and the catch block then treats the whole
                        // load as failed.
                        if(unitNo.equals(xmlParser.getElementText(e, "ZZFL_UNIT_NO"))){

                            Appointment ls = new Appointment();
                            ls.setSlotSgenr(xmlParser.getElementText(e, "SGENR"));
                            ls.setSlotUnitNo(xmlParser.getElementText(e, "ZZFL_UNIT_NO"));
                            ls.setAptSlot(xmlParser.getElementText(e, "APT_SLOT"));
                            ls.setAptDate(xmlParser.getElementText(e, "APT_DATE"));
                            ls.setTimeSlot(xmlParser.getElementText(e, "TIME_SLOT"));
                            ls.setFromTime(xmlParser.getElementText(e, "FROM_TIME"));
                            ls.setToTime(xmlParser.getElementText(e, "TO_TIME"));
                            slotsList.add(ls);

                            List<String> ids = new ArrayList<String>();
                            ids.add(xmlParser.getElementText(e, "TIME_SLOT"));

                            // For example, an APT_DATE of D and a FROM_TIME of T give the key "D -
                            // T", mapped to a one-item list holding that element's TIME_SLOT.
                            String dateTime = xmlParser.getElementText(e, "APT_DATE") + " - " + xmlParser.getElementText(e, "FROM_TIME");

                            slotsByTime.put(dateTime,ids);



                        }
                    }
                }

                // Booked elements carry the same slot fields as open slots, plus the owner, the
                // EX_ fields, ZKEY, the snag status, the description and the status.
                if(bookedNodes.getLength() != 0){
                    for (int i = 0; i < bookedNodes.getLength(); i++) {
                        Element e = (Element) bookedNodes.item(i);

                        if(unitNo.equals(xmlParser.getElementText(e, "ZZFL_UNIT_NO"))){
                            Appointment bs = new Appointment();
                            bs.setAptOwner(xmlParser.getElementText(e,"APT_OWNER"));
                            bs.setSlotSgenr(xmlParser.getElementText(e, "SGENR"));
                            bs.setSlotUnitNo(xmlParser.getElementText(e, "ZZFL_UNIT_NO"));
                            bs.setAptSlot(xmlParser.getElementText(e, "APT_SLOT"));
                            bs.setAptDate(xmlParser.getElementText(e, "APT_DATE"));
                            bs.setTimeSlot(xmlParser.getElementText(e, "TIME_SLOT"));
                            bs.setFromTime(xmlParser.getElementText(e, "FROM_TIME"));
                            bs.setToTime(xmlParser.getElementText(e, "TO_TIME"));
                            bs.setExSgenr(xmlParser.getElementText(e,"EX_SGENR"));
                            bs.setExUnitNo(xmlParser.getElementText(e,"EX_ZZFL_UNIT_NO"));
                            bs.setExPlanId(xmlParser.getElementText(e,"EX_PLAN_ID"));
                            bs.setZkey(xmlParser.getElementText(e,"ZKEY"));
                            bs.setSnagStat(xmlParser.getElementText(e,"SNAG_STAT"));
                            bs.setSnagDesc(xmlParser.getElementText(e,"SNAG_DESC"));
                            bs.setStatus(xmlParser.getElementText(e,"STATUS"));

                            bookedList.add(bs);
                        }
                    }
                }

                // If several Error elements appear, the last one's ErrorMsg is kept.
                NodeList e4 =  doc.getElementsByTagName("Error");
                if(e4.getLength() != 0){
                    for (int i = 0; i < e4.getLength(); i++) {
                        Element e = (Element) e4.item(i);

                        errorMessage = xmlParser.getElementText(e, "ErrorMsg");

                    }
                }


                // This loop runs after the Error loop, so a Table1 Message overrides any ErrorMsg
                // found above.
                NodeList tNodes =  doc.getElementsByTagName("Table1");
                if(tNodes.getLength() != 0){
                    for (int i = 0; i < tNodes.getLength(); i++) {
                        Element tE = (Element) tNodes.item(i);
                        errorMessage = xmlParser.getElementText(tE, "Message");
                    }
                }



            } catch (Exception e) {
                // The lists are emptied on failure so that the book button and onPostExecute see
                // no partial data.
                slotsList.clear();
                bookedList.clear();
                responseObject = "";
            }

            // The outcome travels in fields, not in the return value; an exception clears the
            // lists and the response so the failure is reported.
            return null;

        }


        @Override
        public void onPostExecute(Object result) {

            // The dialog is closed first on every path, so the error dialogs below are not hidden
            // behind it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            // The checks go in order: no reply leads to the connection dialog, then a server
            // message leads to its dialog, and only then is the booked list or the empty tag
            // shown.
            if(responseObject.toString().length() != 0){
                if(errorMessage.equals("")){
                    // Only existing bookings are listed here; open slots are used only by the book
                    // button.
                    if(bookedList.size() > 0){
                        AppointmentAdapter adapter = new AppointmentAdapter(SnagHomeActivity.this, bookedList,contractInfo,tenantPartner);
                        slotsListView.setAdapter(adapter);
                        slotsListView.setVisibility(View.VISIBLE);
                        bookedAppTag.setVisibility(View.GONE);

                        // The book button stays visible only while the unit has no booking.
                        bookButton.setVisibility(View.GONE);
                    }else{
                        slotsListView.setVisibility(View.GONE);
                        bookedAppTag.setVisibility(View.VISIBLE);
                    }
                }else{
                    TouchIdDialogHelper.showDialogDismissing(SnagHomeActivity.this, errorMessage, false);
                }
            }else {
                TouchIdDialogHelper.showDialogDismissing(SnagHomeActivity.this, "FreeHold@Unable to connect the server.Please try again after some time.", false);

            }
        }
    }

}
