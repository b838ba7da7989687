/*
 * Shows one tenant passed in by intent and lets the user extend the tenancy end date, switch the
 * tenant between enabled and disabled, or delete it, all through the same SOAP request. onCreate
 * copies the Tenant extra into string fields and fills the views. The button handlers in onClick
 * check the mobile and email inputs, set toDate, disableFlag and deleteFlag, then call
 * submitTenant, which starts TenantSubmitTask only when a network is connected. The task builds
 * the request from those shared fields on a background thread and parses the reply into message
 * fields. onPostExecute then shows the first non-empty message, or opens RequestSubmitted on
 * success.
 */
package com.braleria.OAM.Phase2;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.common.model.Tenant;

import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.RequestSubmitted;
import com.braleria.OAM.mActivity.TimeoutActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TenantActivity extends TimeoutActivity implements View.OnClickListener {

    ImageView backButton;
    TextView titleLabel,nameView,usernameView,fromDateView,toDateView, expireNoticeView, extensionDateView;
    EditText mobileInput,emailInput;
    LinearLayout newDateLayout;
    Button extendButton, disableButton, deleteButton;
    DatePickerDialog datePicker;
    private int pickerYear,pickerMonth,pickerDay;
    /**
     * extensionDate holds the picked date as yyyy-MM-dd and stays empty until the picker sets it,
     * which blocks the extend button. Each button sets or clears disableFlag and deleteFlag before
     * submitting, so a request carries at most one of them non-empty.
     */
    String extensionDate = "", errorMsg="", message ="",companyCode="",sgenrCode="",tenantName="",tenantEmail ="",tenantMobile="",fromDate="",toDate="",userId="",deleteFlag="",disableFlag="";
    /**
     * Raw SOAP reply text; onPreExecute and the exception path set it to "", and onPostExecute
     * treats "" or "251" as failure.
     */
    Object response;
    ProgressDialog progressDialog;
    Tenant tenantModel = new Tenant();
    /**
     * tenantStatus comes from the model, where "D" selects the Enable label and "E" makes the next
     * toggle send "D"; remainingDays holds the day count shown in the expiry notice.
     */
    String submitMsg = "", unitNo = "", submitCode = "", tenantStatus = "", remainingDays = "";
    /**
     * Converts yyyy-MM-dd to dd/MM/yyyy for display, so "2024-03-05" becomes "05/03/2024". The
     * lenient parse also accepts the unpadded "2024-3-5" and gives the same result, and text that
     * throws ParseException is returned unchanged.
     */
    public static String formatDate(String inputDate) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Date convertedDate = null;
        try {
            convertedDate = format.parse(inputDate);
        } catch (ParseException e) {
            return inputDate;
        }
        return new SimpleDateFormat("dd/MM/yyyy").format(convertedDate);
    }

    // escapes XML special characters in values placed inside the SOAP body
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // "&" is replaced first so the ampersands in the entities added afterwards are not escaped
        // again. For example, "A&B<C" becomes "A&amp;B&lt;C".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Checks the active network before starting the task; with no connection only a dialog is
     * shown and no request is built.
     */
    private void submitTenant(){
        ConnectivityManager  connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new TenantActivity.TenantSubmitTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(this,"NetworkConnection not available.",false);
        }
    }

    public class TenantSubmitTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            // Clears the reply fields before each run so values left from an earlier submission
            // cannot be read as this reply.
            showProgress();
            response = "";
            submitMsg = "";
            submitCode = "";
            errorMsg = "";
            message = "";
        }

        @Override
        public Object doInBackground(Void... voids) {
            try {
                String soapHeaderStr ="<Username></Username><Password></Password><PartnerID></PartnerID>";
                String soapBodyStr = "";

                // request
                soapBodyStr = "<OAM_TENANT_ADD_MODIFY xmlns=\"http://tempuri.org/\"><sBukrs>"+ companyCode +"</sBukrs><sSgenr>"+sgenrCode +"</sSgenr><sSwenr>"+ unitNo+"</sSwenr><sName>"+ escapeXml(tenantName) +"</sName><sEmail>"+escapeXml(tenantEmail)+"</sEmail><sMobile>"+ escapeXml(tenantMobile) +"</sMobile><sFromDate>" + fromDate + "</sFromDate><sTodate>"+ toDate +"</sTodate><sDisable>"+disableFlag+"</sDisable><sDelete>"+deleteFlag+"</sDelete><sUserId>"+ userId +"</sUserId><sOption>E</sOption></OAM_TENANT_ADD_MODIFY>";


                // The request is built from the fields set by onCreate and onClick; only name,
                // email and mobile pass through escapeXml, and sOption is always E.
                response = WebServiceUtil.invokeSoap(soapHeaderStr, soapBodyStr, TenantActivity.this);
                XmlParser xmlParser = new XmlParser();
                Document doc = xmlParser.parseXml(response.toString());

                // Each NewDataSet element overwrites submitMsg and submitCode, so when there are
                // several elements the last one wins.
                NodeList errorNodes = doc.getElementsByTagName("NewDataSet");
                if (errorNodes.getLength() != 0) {
                    for (int i = 0; i < errorNodes.getLength(); i++) {
                        Element e = (Element) errorNodes.item(i);
                        submitMsg = xmlParser.getElementText(e, "EX_MSG");
                        submitCode = xmlParser.getElementText(e, "EX_SUBRC");
                    }
                }

                // Reads ErrorMsg and Message from the same NewDataSet elements; in onPostExecute a
                // non-empty Message takes priority over ErrorMsg.
                NodeList errorNodes2 = doc.getElementsByTagName("NewDataSet");
                if (errorNodes2.getLength() != 0) {
                    for (int i = 0; i < errorNodes2.getLength(); i++) {
                        Element e = (Element) errorNodes2.item(i);
                        errorMsg = xmlParser.getElementText(e, "ErrorMsg");
                        message = xmlParser.getElementText(e, "Message");
                    }
                }

            } catch (Exception e) {
                // Any failure in the call or the parsing sets response to "", which onPostExecute
                // reports with the no-data dialog.
                response = "";
                return null;
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Checks run in order: an empty or "251" reply, then Message, then ErrorMsg, then
            // success only when submitMsg is non-empty and submitCode is "0"; anything else shows
            // whatever submitMsg holds.
            if (response.toString().equals("251") || response.toString().equals("")) {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(TenantActivity.this, "No data found, Kindly logout and login again", false);
            } else if (!message.equals("")) {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(TenantActivity.this, message, false);
            } else if (!errorMsg.equals("")) {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(TenantActivity.this, errorMsg, false);
            } else if (!submitMsg.equals("") && submitCode.equals("0")) {
                // On success opens RequestSubmitted with the server message and unit number;
                // CLEAR_TOP removes activities above an existing RequestSubmitted in the task.
                Intent i = new Intent(TenantActivity.this, RequestSubmitted.class);
                i.addFlags(i.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("ActivityKey", "Tenant_upadated");
                i.putExtra("succMSG", submitMsg);
                i.putExtra("unit_no", unitNo);
                startActivity(i);
            } else {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(TenantActivity.this, submitMsg, false);
            }
        }
    }
    /**
     * Must run after setContentView. This activity is the click listener for the back, date,
     * extend, disable and delete views, and onClick tells them apart by identity.
     */
    public void initViews(){

        backButton = (ImageView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        titleLabel = (TextView) findViewById(R.id.tv_register_label);
        nameView = (TextView) findViewById(R.id.tv_tenant_name);
        usernameView = (TextView) findViewById(R.id.tv_tenant_username);
        emailInput = (EditText) findViewById(R.id.et_tenant_email);
        mobileInput = (EditText) findViewById(R.id.et_tenant_MobileNo);
        fromDateView = (TextView) findViewById(R.id.tv_from_date);
        toDateView = (TextView) findViewById(R.id.tv_tenant_todate);
        expireNoticeView = (TextView) findViewById(R.id.tv_tenant_expire_notices);
        newDateLayout = (LinearLayout) findViewById(R.id.btn_tenant_newdate);
        newDateLayout.setOnClickListener(this);
        extensionDateView = (TextView) findViewById(R.id.tv_tenant_extension_date);
        extendButton = (Button) findViewById(R.id.btn_tenant_extend);
        extendButton.setOnClickListener(this);
        disableButton = (Button) findViewById(R.id.btn_tenant_disable);
        disableButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.btn_tenant_delete);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Only YES calls submitTenant, with deleteFlag already set to "X" by onClick. NO only closes
     * the dialog and leaves deleteFlag at "X" until the extend or disable path clears it.
     */
    public void showDeleteConfirm(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(TenantActivity.this, R.style.MyDialogTheme);
        builder.setTitle("Delete tenant");
        builder.setMessage("Are you sure to delete tenant?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               submitTenant();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert1 = builder.create();
        alert1.show();
    }



    @Override
    public void onClick(View v) {
        if(v == backButton){
            onBackPressed();
        } else if (v == newDateLayout) {
            // The picker opens on today's date.
            final Calendar c = Calendar.getInstance();
            pickerYear = c.get(Calendar.YEAR);
            pickerMonth = c.get(Calendar.MONTH);
            pickerDay = c.get(Calendar.DAY_OF_MONTH);
            datePicker = new DatePickerDialog(TenantActivity.this, R.style.DialogTheme1, new DatePickerDialog.OnDateSetListener() {
                String pickedDate = "";
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, so one is added; the result is unpadded, and 5
                    // March 2024 gives "2024-3-5".
                    pickedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    extensionDateView.setText(formatDate(pickedDate));
                    try{
                        // Parsing and reformatting pads the value, so extensionDate receives
                        // "2024-03-05"; if parsing fails, extensionDate keeps its previous value.
                        Date d = new SimpleDateFormat("yyyy-MM-dd").parse(pickedDate);
                        extensionDate =  new SimpleDateFormat("yyyy-MM-dd").format(d);

                    }catch (Exception ex){
                    }
                }
            }, pickerYear, pickerMonth, pickerDay);
            datePicker.show();
            // The minimum is one second before now, so today stays selectable and earlier days do
            // not.
            datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        } else if(v == extendButton){
           // The typed email and mobile are re-read on every press, so edits made after onCreate
           // are sent.
           tenantName = nameView.getText().toString().trim();
           tenantEmail = emailInput.getText().toString().trim();
           tenantMobile = mobileInput.getText().toString().trim();
            if(tenantMobile.equals("")){
                TouchIdDialogHelper.showDialogDismissing(this, "Please Enter phone no", false);
            } else if(tenantEmail.equals("")){
                TouchIdDialogHelper.showDialogDismissing(this, "Please Enter Email", false);
            } else if(extensionDate.equals("")){
                TouchIdDialogHelper.showDialogDismissing(this, "Please select the extension Date", false);
            } else{
                // Once the checks pass, the picked date replaces toDate.
                try{
                    Date d = new SimpleDateFormat("yyyy-MM-dd").parse(extensionDate);
                    toDate =  new SimpleDateFormat("yyyy-MM-dd").format(d);

                }catch (Exception ex){
                }
                // Clearing both flags keeps a delete left pending by a cancelled confirmation from
                // being sent with the extension.
                disableFlag = "";
                deleteFlag = "";
                submitTenant();
            }
        } else if (v == disableButton){
            tenantName = nameView.getText().toString().trim();
            tenantEmail = emailInput.getText().toString().trim();
            tenantMobile = mobileInput.getText().toString().trim();
            if(tenantMobile.equals("")){
                TouchIdDialogHelper.showDialogDismissing(this, "Please Enter phone no", false);
            } else if(tenantEmail.equals("")){
                TouchIdDialogHelper.showDialogDismissing(this, "Please Enter Email", false);
            } else{
                // an enabled tenant gets disabled, any other gets enabled
                if(tenantStatus.equals("E")){
                    disableFlag = "D";
                } else{
                    disableFlag = "E";
                }
                deleteFlag = "";
                submitTenant();
            }
        } else if (v == deleteButton){
            tenantName = nameView.getText().toString().trim();
            tenantEmail = emailInput.getText().toString().trim();
            tenantMobile = mobileInput.getText().toString().trim();
            if(tenantMobile.equals("")){
                TouchIdDialogHelper.showDialogDismissing(this, "Please Enter phone no", false);
            } else if(tenantEmail.equals("")){
                TouchIdDialogHelper.showDialogDismissing(this, "Please Enter Email", false);
            } else{
                // The flag is set before confirmation; the request is sent only from the dialog's
                // YES button.
                deleteFlag = "X";
                disableFlag = "";
                showDeleteConfirm();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_tenant);
        initViews();

        // The tenantClickModel extra must be present; its values become the defaults sent with
        // every request from this screen, and the unit number arrives as the separate unitNO
        // extra.
        this.tenantModel = (Tenant) getIntent().getSerializableExtra("tenantClickModel");
        unitNo=getIntent().getStringExtra("unitNO");
        this.tenantName = tenantModel.getName();
        this.tenantMobile = tenantModel.getMobile();
        this.tenantEmail = tenantModel.getEmail();
        this.fromDate = tenantModel.getFromDate();
        this.toDate = tenantModel.getToDate();
        this.userId = tenantModel.getUserId();
        this.tenantStatus = tenantModel.getStatus();
        this.companyCode = tenantModel.getCompanyCode();
        this.sgenrCode = tenantModel.getSgenrCode();


        nameView.setText(this.tenantName);
        mobileInput.setText(this.tenantMobile);
        emailInput.setText(this.tenantEmail);
        fromDateView.setText(formatDate(this.fromDate));
        toDateView.setText(formatDate(this.toDate));

        // A disabled tenant is offered Enable, matching onClick, which sends "E" for any status
        // other than "E".
        if(tenantStatus.equals("D")){
            disableButton.setText("Enable");
            disableButton.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        }
        // Counts whole days from today to toDate, inclusive. For example, on 2024-01-01 an end
        // of 2024-01-31 is 30 days after rounding, shown as "31 Days". If toDate fails to
        // parse, days stays 0 and the notice reads "1 Day".
        int days = 0;
        try {
            // Formatting today and parsing it back drops the time of day, so the difference is
            // measured from midnight.
            Date fromDate = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            Date toDate = new SimpleDateFormat("yyyy-MM-dd").parse(this.toDate);

            Long difference = Long.valueOf(toDate.getTime() - fromDate.getTime());

            long diffInSeconds = difference / 1000;
            long diffInMinutes = diffInSeconds / 60;
            long diffInHours = diffInMinutes / 60;
            // Rounding to the nearest day, instead of truncating, keeps a 23- or 25-hour day
            // between the dates from shifting the count by one.
            days = (int) Math.round(diffInHours / 24.0);

        } catch (ParseException e) {
        }
        remainingDays = Integer.toString(days + 1);
        // "0" appears only when days is -1, meaning toDate was yesterday; earlier end dates give
        // negative counts such as "-4 Days".
        if(remainingDays.equals("1") || remainingDays.equals("0"))
            expireNoticeView.setText(remainingDays+" Day until tenancy ends");
        else
            expireNoticeView.setText(remainingDays+" Days until tenancy ends");
        titleLabel.setText("Tenant");
    }
    /**
     * Creates and shows a dialog that cannot be cancelled only when none is showing, so repeated
     * calls do not stack dialogs; hideProgress dismisses it.
     */
    public void showProgress(){
        if(progressDialog == null || !progressDialog.isShowing()){
            if (Build.VERSION.SDK_INT >= 21)
                progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                progressDialog = new ProgressDialog(this);

            progressDialog.setMessage(""+getString(R.string.plzWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void hideProgress(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
