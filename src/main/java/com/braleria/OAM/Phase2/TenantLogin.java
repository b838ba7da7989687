/*
 * Logs a tenant in from a building number, unit number and mobile number. onClick checks and
 * uppercases the inputs, and attemptLogin checks connectivity and starts TenantLoginTask. The task
 * sends the inputs in an OAM_TENANT_DETAILS SOAP request, with the device id in the header, and
 * reads tenant, session and result values from the reply. On success onPostExecute stores these
 * values in the login_Prefs preferences and opens DashboardActivity as a new task; otherwise it
 * shows the server message or a generic one.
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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TenantLogin extends AppCompatActivity implements View.OnClickListener {

    PrefsHelper sessionPrefs;
    PrefsHelper.PrefsEditor prefsEditor;
    ImageView backButton;
    TextView titleLabel;
    RelativeLayout loginButton;
    EditText buildingNoInput,unitNoInput,mobileInput;
    ProgressDialog progressDialog;
    Object response;
    /**
     * The reply fields are reset in onPreExecute; buildingNo, unitNo and enteredMobile hold the
     * typed inputs from onClick.
     */
    String buildingNo="", unitNo="",enteredMobile="",tenantName="",tenantEmail="",tenantMobile="",userId="",sessionId="",exSubrc="",exMsg="",deviceId="",errorMsg,sgenrSno="",swenr="";

    public void initViews(){
        backButton = (ImageView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        titleLabel = (TextView) findViewById(R.id.tv_register_label);
        titleLabel.setText("Tenant Login");
        buildingNoInput = (EditText) findViewById(R.id.et_tenant_buildingNo);
        mobileInput = (EditText) findViewById(R.id.et_tenant_mobileNo);
        unitNoInput = (EditText) findViewById(R.id.et_tenant_unitNo);
        loginButton = (RelativeLayout) findViewById(R.id.tv_buttonLogin);
        loginButton.setOnClickListener(this);
        // The editor is created once here and reused by onPostExecute to store the session.
        sessionPrefs = PrefsHelper.getPrefs(TenantLogin.this, "login_Prefs", Context.MODE_PRIVATE);
        prefsEditor = sessionPrefs.edit();
    }

    // escapes XML special characters in values placed inside the SOAP body
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public void attemptLogin(){
        ConnectivityManager  connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new TenantLoginTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(this,"Freehold@NetworkConnection not available.",false);
        }
    }

    public class TenantLoginTask extends AsyncTask<Void, Void, Object>{
        @Override
        protected void onPreExecute() {

            // A new dialog is created on each run. The reply fields are cleared so a failed reply
            // cannot reuse an earlier tenant's values.
            if(Build.VERSION.SDK_INT >= 21)
                progressDialog = new ProgressDialog(TenantLogin.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                progressDialog = new ProgressDialog(TenantLogin.this);

            progressDialog.setMessage(""+getString(R.string.plzWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            response = "";
            errorMsg ="";
            tenantName="";
            tenantEmail="";
            tenantMobile="";
            userId="";
            swenr="";
            sessionId="";
            sgenrSno="";
            exMsg="";
            exSubrc="";
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try{
                // The header carries deviceId, read in onCreate. The body sends the typed building
                // and unit as sSgenr and sSwenr with sLogin set to X, and all three inputs are
                // escaped.
                String soapHeaderStr = "<Username></Username><Password></Password><PartnerID></PartnerID><deviceID>"+deviceId+"</deviceID>";
                String soapBodyStr = "";

                // request
                soapBodyStr = "<OAM_TENANT_DETAILS xmlns=\"http://tempuri.org/\"><sBukrs></sBukrs><sSgenr>"+escapeXml(buildingNo)+"</sSgenr><sSwenr>"+escapeXml(unitNo)+"</sSwenr><sEmail></sEmail><sMobile>"+escapeXml(enteredMobile)+"</sMobile><sLogin>X</sLogin></OAM_TENANT_DETAILS>";

                response = WebServiceUtil.invokeSoap(soapHeaderStr, soapBodyStr, TenantLogin.this);
                XmlParser xmlParser = new XmlParser();
                Document doc = xmlParser.parseXml(response.toString());

                // Each tag list is looped with the last element winning; a missing tag leaves its
                // fields at the "" set in onPreExecute.
                NodeList tenantNodes = doc.getElementsByTagName("TENANT");
                NodeList resultNodes = doc.getElementsByTagName("RESULT");
                NodeList sessionNodes = doc.getElementsByTagName("Session");
                if (tenantNodes.getLength() != 0) {
                    for (int i = 0; i < tenantNodes.getLength(); i++) {
                        Element e = (Element) tenantNodes.item(i);
                        tenantName = xmlParser.getElementText(e, "NAME");
                        tenantEmail = xmlParser.getElementText(e, "EMAIL");
                        tenantMobile = xmlParser.getElementText(e, "MOBILE");
                        userId = xmlParser.getElementText(e, "USER_ID");
                        swenr = xmlParser.getElementText(e, "SWENR");
                    }
                }

                if (sessionNodes.getLength() != 0) {
                    for (int i = 0; i < sessionNodes.getLength(); i++) {
                        Element e = (Element) sessionNodes.item(i);
                        sessionId = xmlParser.getElementText(e, "SID");
                        sgenrSno = xmlParser.getElementText(e, "SGENR_SNO");

                    }
                }
                // RESULT supplies EX_SUBRC, which must be "0" for onPostExecute to accept the
                // login.
                if (resultNodes.getLength() != 0) {
                    for (int i = 0; i < resultNodes.getLength(); i++) {
                        Element e = (Element) resultNodes.item(i);
                        exMsg = xmlParser.getElementText(e, "EX_MSG");
                        exSubrc = xmlParser.getElementText(e, "EX_SUBRC");

                    }
                }

                NodeList errorNodes = doc.getElementsByTagName("Error");
                if (errorNodes.getLength() != 0) {
                    for (int i = 0; i < errorNodes.getLength(); i++) {
                        Element e = (Element) errorNodes.item(i);
                        errorMsg = xmlParser.getElementText(e, "ErrorMsg");
                    }
                }
                // When a Table1 element exists, its Message overwrites any errorMsg taken from
                // Error.
                NodeList errorNodes2 = doc.getElementsByTagName("Table1");
                for (int i = 0; i < errorNodes2.getLength(); i++) {
                    Element e = (Element) errorNodes2.item(i);
                    errorMsg = xmlParser.getElementText(e, "Message");
                }


            } catch (Exception e) {
                // response is not reset here. If a reply arrived but failed to parse,
                // onPostExecute skips the connect message and, with exSubrc still "", shows exMsg
                // or the generic text.
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // An empty response means the call never replaced the "" set in onPreExecute.
            if(response.toString().length() == 0){
                TouchIdDialogHelper.showDialogDismissing(TenantLogin.this,"Freehold@Unable to connect the server.Please try again after some time.",false);
            } else if(userId.equals("") || !exSubrc.equals("0"))
                if(!exMsg.equals("")){
                    TouchIdDialogHelper.showDialogDismissing(TenantLogin.this,exMsg,false);
                } else {
                    TouchIdDialogHelper.showDialogDismissing(TenantLogin.this,"Freehold@Unable to connect the server.Please try again after some time.",false);
                }
            else {
                // tenantUnitno (the typed unit) and tenantUnitNo (SWENR from the reply) are
                // separate keys that differ only in case. tanentSessionID holds SGENR_SNO and
                // sessionID holds SID.
                prefsEditor.putString("NAME", tenantName);
                prefsEditor.putString("EMAIL", tenantEmail);
                prefsEditor.putString("MOBILENUMBER", tenantMobile);
                prefsEditor.putString("TENANTNUMBER", userId);
                prefsEditor.putString("tanentSessionID", sgenrSno);
                prefsEditor.putString("sessionID", sessionId);
                prefsEditor.putString("loginTag", "tenant_login");
                prefsEditor.putString("tenantCompanyCode", buildingNo);
                prefsEditor.putString("tenantUnitno", unitNo);
                prefsEditor.putString("tenantMobile", enteredMobile);
                prefsEditor.putString("tenantUnitNo", swenr);
                prefsEditor.apply();


                Intent i = new Intent(TenantLogin.this, DashboardActivity.class);
                i.putExtra("BpName", tenantName);
                i.putExtra("EMail", tenantEmail);
                i.putExtra("Mobile", tenantMobile);
                i.putExtra("tenantNumber", userId);
                i.putExtra("screen", "splash");
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the dashboard does
                // not return to this login screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }


        }
    }

    @Override
    public void onClick(View v) {
        if(v==backButton){
            onBackPressed();
        } else if(v == loginButton){
            // Building and unit numbers are uppercased before the checks and the request; the
            // first empty field, in the order building, unit, mobile, is reported.
            buildingNo = buildingNoInput.getText().toString().trim().toUpperCase();
            enteredMobile = mobileInput.getText().toString().trim();
            unitNo = unitNoInput.getText().toString().trim().toUpperCase();
            if(buildingNo.equals("")){
                TouchIdDialogHelper.showDialogDismissing(this, "Freehold@Please Enter building number.", false);
            } else if (unitNo.equals("")){
                TouchIdDialogHelper.showDialogDismissing(this, "Freehold@Please enter unit no.", false);
            } else if (enteredMobile.equals("")){
                TouchIdDialogHelper.showDialogDismissing(this, "Freehold@Please enter mobile no.", false);
            } else{
                attemptLogin();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._tenant_login);
        initViews();
         // The device id is read once here and sent in the header of every login request.
         deviceId = WebServiceUtil.getAndroidId(this);
    }
}
