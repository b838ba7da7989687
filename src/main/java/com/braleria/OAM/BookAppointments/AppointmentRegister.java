/*
 * Drives one screen that serves four flows: registration, forgot-password, change-password and
 * forgot-username. The "screen" intent extra picks the flow, which decides which input layout is
 * shown and whether a captcha is fetched. A button click validates the trimmed inputs locally,
 * compares any captcha with the text the server last returned and checks connectivity, then starts
 * one of three SOAP tasks. Each task builds an XML header and body, calls
 * WebServiceUtil.invokeSoap and parses tags from the reply in the background, then on the UI
 * thread either opens AppointmentOTP with the collected values or shows a message. The tasks share
 * activity fields, notably response, expectedCaptcha and otp, and an empty response string marks a
 * failed call.
 */
package com.braleria.OAM.BookAppointments;

import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.R;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Listens for clicks on its own buttons; onCreate must run first because onClick and the tasks
 * read the views and the deviceId it assigns.
 */
public class AppointmentRegister extends AppCompatActivity implements View.OnClickListener{

    /**
     * Register-form inputs; onClick copies their trimmed text into partnerId, email and mobile,
     * which ValidateUserTask then reads off the UI thread.
     */
    EditText partnerNumberInput,emailInput,mobileInput;
    /**
     * Inputs of the shared forgot layout, read into the forgot* strings by the forgotSubmitButton
     * branch of onClick and used by both forgot tasks.
     */
    EditText forgotUsernameInput,forgotEmailInput, forgotMobileInput;
    String partnerId, email,mobile,forgotPartnerId, forgotEmail,forgotMobile;

    TextView registerButton;
    ImageView refreshCaptchaButton,refreshForgotCaptchaButton, backButton;
    TextView registerTitle,registerLabel;
    EditText captchaInput, forgotCaptchaInput;

    ImageView captchaImage,forgotCaptchaImage;
    TextView mobileLabel,orLabel;
    TextView forgotSubmitButton;
    LinearLayout registerLayout,forgotLayout,forgotCaptchaLayout;

    /**
     * Flow selector from the launching intent; it is forwarded as the "screen" extra to
     * AppointmentOTP and checked in onClick to skip the captcha for forgotUsername.
     */
    String screen="";

    /**
     * Raw reply of whichever task ran last; every task sets it to "" on any exception, and each
     * onPostExecute treats an empty string as a failed call.
     */
    Object response;
    /**
     * Sent as bResend in the validate and forgot-password requests; it starts false and is not
     * reassigned in this class.
     */
    boolean resend = false;
    /**
     * Android ID from WebServiceUtil, sent as sDeviceID with the captcha, validate and
     * forgot-password requests.
     */
    String deviceId="";
    /**
     * Set only by ValidateUserTask from the OTP element, but forwarded as the OTP extra by all
     * three success paths, so the forgot flows pass whatever the last validation left, or "".
     */
    String otp = "";
    /**
     * Error text from the last Validation element; it is reassigned only when a reply contains
     * Validation, otherwise the previous value remains.
     */
    String validationError = "";
    /**
     * Captcha text returned by generateCaptcha; onClick compares the entry to it with
     * case-sensitive equals, so "Ab12" does not match "ab12".
     */
    String expectedCaptcha  = "";
    String enteredCaptcha = "";
    String enteredForgotCaptcha = "";
    /**
     * Sent as sTag with the captcha request: "reg" for register, "forgotPass" for forgotPassword,
     * and "" for the other screens, which never set it.
     */
    String tag ="";
    /**
     * validateProgress and forgotProgress are created in their tasks' onPreExecute;
     * captchaProgress is only read behind a null check.
     */
    ProgressDialog validateProgress,forgotProgress,captchaProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_register_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        screen = getIntent().getStringExtra("screen");
        forgotCaptchaLayout = (LinearLayout)findViewById(R.id.ll_capcha_forgotpassword);
        registerLayout = (LinearLayout)findViewById(R.id.ll_Appointment_Register_layout);
        forgotLayout = (LinearLayout)findViewById(R.id.ll_Appointment_ForgotPassword_layout);
        deviceId = WebServiceUtil.getAndroidId(this);
        orLabel = (TextView)findViewById(R.id.or_label);
        mobileLabel = (TextView)findViewById(R.id.mobile_label);
        mobileLabel.setTypeface(WebServiceUtil.loadFont(this,"light"));
        orLabel.setTypeface(WebServiceUtil.loadFont(this,"bold"));

        captchaInput = (EditText)findViewById(R.id.et_captcha);
        captchaImage= (ImageView)findViewById(R.id.iv_corporate_textimage);
        refreshCaptchaButton = (ImageView)findViewById(R.id.iv_corporate_Refreshimage);
        refreshCaptchaButton.setOnClickListener(this);

        forgotCaptchaInput = (EditText)findViewById(R.id.et_captcha_forgot);
        forgotCaptchaImage= (ImageView)findViewById(R.id.iv_corporate_textimage_forgot);
        refreshForgotCaptchaButton = (ImageView)findViewById(R.id.iv_corporate_Refreshimage_forgot);
        refreshForgotCaptchaButton.setOnClickListener(this);

        backButton = (ImageView)findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);

        registerTitle = (TextView)findViewById(R.id.tv_register);
        registerTitle.setTypeface(WebServiceUtil.loadFont(this,"bold"));
        registerLabel = (TextView)findViewById(R.id.tv_register_label);
        // Each case shows either the register or the forgot layout; only register and
        // forgotPassword set tag and fetch a captcha, so on changePassword expectedCaptcha stays
        // "" until loadCaptcha runs.
        switch (screen){
            case "register":
                registerLayout.setVisibility(View.VISIBLE);
                registerLabel.setText("Register");
                registerLabel.setTypeface(WebServiceUtil.loadFont(this,"bold"));
                forgotLayout.setVisibility(View.GONE);
                tag ="reg";
                loadCaptcha();
                break;
            case "forgotPassword":
                if(registerLayout.getVisibility()==View.VISIBLE){
                    registerLayout.setVisibility(View.GONE);
                }

                forgotLayout.setVisibility(View.VISIBLE);
                registerLabel.setText(getString(R.string.forgort_username_password));
                registerLabel.setTypeface(WebServiceUtil.loadFont(this,"bold"));
                tag ="forgotPass";
                loadCaptcha();
                break;
            case "changePassword":
                if(registerLayout.getVisibility()==View.VISIBLE){
                    registerLayout.setVisibility(View.GONE);
                }

                forgotLayout.setVisibility(View.VISIBLE);
                registerLabel.setText("Change Password");
                registerLabel.setTypeface(WebServiceUtil.loadFont(this,"bold"));
                break;

            case "forgotUsername":
                if(registerLayout.getVisibility()==View.VISIBLE){
                    registerLayout.setVisibility(View.GONE);
                }

                forgotLayout.setVisibility(View.VISIBLE);
                registerLabel.setText(getString(R.string.forgort_username));
                // Hiding the captcha row matches onClick, which skips the captcha check for
                // forgotUsername.
                forgotCaptchaLayout.setVisibility(View.GONE);

                registerLabel.setTypeface(WebServiceUtil.loadFont(this,"bold"));
                break;

        }




        partnerNumberInput = (EditText)findViewById(R.id.et_Appointment_BPNumber);
        emailInput = (EditText)findViewById(R.id.et_Appointment_email);
        mobileInput = (EditText)findViewById(R.id.et_Appointment_MobileNo);

        forgotUsernameInput = (EditText)findViewById(R.id.et_Appointment_forgt_Username);
        forgotEmailInput = (EditText)findViewById(R.id.et_Appointment_forgt_email);
        forgotMobileInput = (EditText)findViewById(R.id.et_Appointment_forgt_MobileNo);

        registerButton = (TextView)findViewById(R.id.tv_Appointment_register);
        forgotSubmitButton = (TextView) findViewById(R.id.tv_Appointment_forgt_Submit);
        registerButton.setTypeface(WebServiceUtil.loadFont(this,"bold"));
        forgotSubmitButton.setTypeface(WebServiceUtil.loadFont(this,"bold"));

        // Both submit buttons route to onClick, which tells them apart by reference.
        registerButton.setOnClickListener(this);
        forgotSubmitButton.setOnClickListener(this);
    }

    /**
     * Starts CaptchaTask only when a network is connected; otherwise it shows a message and keeps
     * the current expectedCaptcha, so a retry needs the refresh icon or another captcha failure.
     */
    public void loadCaptcha(){
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()){
            new CaptchaTask().execute();
        }else{
            TouchIdDialogHelper.showDialogDismissing(this, "Captcha @NetworkConnection not available.", false);
        }
    }

    // Escapes user input placed into the SOAP request body.
    private static String escapeXml(String value){
        // Null passes through unchanged; string concatenation in the callers would then insert the
        // text "null".
        if(value == null){
            return null;
        }
        // The ampersand is replaced first so the ampersands added by the later replacements are
        // not escaped again; for example a<b&c becomes a&lt;b&amp;c.
        return value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
                .replace("\"","&quot;").replace("'","&apos;");
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields assigned in onCreate.
        if(backButton==v){
            onBackPressed();
        }else if(v ==registerButton){
            partnerId = partnerNumberInput.getText().toString().trim();
            email = emailInput.getText().toString().trim() ;
            mobile = mobileInput.getText().toString().trim() ;
            enteredCaptcha = captchaInput.getText().toString().trim();

            // Checks run in order and stop at the first failure: partner number, then email or
            // mobile (either one is enough), then a non-empty captcha, then a captcha match.
            if(partnerId.equals("")){
                String errorMsg = "Register@Please enter Buisness partner Number.";
                TouchIdDialogHelper.showDialogDismissing(this, errorMsg, false);
            }else if(email.equals("") && mobile.equals("")){
                String errorMsg = "Register@Please enter Email ID or Mobile Number" ;
                TouchIdDialogHelper.showDialogDismissing(this, errorMsg, false);
            }else if(enteredCaptcha.equals("")){
                String errorMsg = "Register@Please enter Captcha" ;
                TouchIdDialogHelper.showDialogDismissing(this, errorMsg, false);
            }else if(!expectedCaptcha.equals(enteredCaptcha)) {

                String errorMsg = "Register@Incorrect Captcha";
                TouchIdDialogHelper.showDialogDismissing(this, errorMsg, false);
                // A mismatch fetches a new captcha but leaves the typed text in captchaInput,
                // unlike the forgot branch below.
                loadCaptcha();
            }else{
                // Connectivity is checked only after local validation, so an offline user still
                // sees input errors first.
                ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if(networkInfo != null && networkInfo.isConnected()){
                    new ValidateUserTask().execute();
                }else{
                    TouchIdDialogHelper.showDialogDismissing(this, "OAM@NetworkConnection not available.", false);
                }

            }
        }else if (v== forgotSubmitButton){
            forgotPartnerId = forgotUsernameInput.getText().toString().trim();
            forgotEmail = forgotEmailInput.getText().toString().trim();
            forgotMobile = forgotMobileInput.getText().toString().trim();

            if(forgotPartnerId.equals("")){
                String errorMsg = "Forgot Password@Please enter Buisness partner Number.";
                TouchIdDialogHelper.showDialogDismissing(this, errorMsg, false);
            }else if(forgotEmail.equals("") && forgotMobile.equals("")){
                String errorMsg = "Forgot Password@Please enter Email ID or Mobile Number";
                TouchIdDialogHelper.showDialogDismissing(this, errorMsg, false);
            }else if(screen.equals("forgotUsername")){
                ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if(networkInfo != null && networkInfo.isConnected()){
                    new ForgotUsernameTask().execute();
                }else{
                    TouchIdDialogHelper.showDialogDismissing(this, "OAM@NetworkConnection not available.", false);
                }
            }else{
                enteredForgotCaptcha = forgotCaptchaInput.getText().toString().trim();
                if(enteredForgotCaptcha.equals("")){
                    String errorMsg = "Forgot Password@Please enter captcha";
                    TouchIdDialogHelper.showDialogDismissing(this, errorMsg, false);
                }else if(!expectedCaptcha.equals(enteredForgotCaptcha)){
                    String errorMsg = "Forgot Password@Incorrect captcha";
                    TouchIdDialogHelper.showDialogDismissing(this, errorMsg, false);
                    // Clears the wrong entry before loadCaptcha replaces the expected value.
                    forgotCaptchaInput.setText("");
                    loadCaptcha();
                }else{
                    ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if(networkInfo != null && networkInfo.isConnected()){
                        new ForgotPasswordTask().execute();
                    }else{
                        String errorMsg = "OAM@Network Connection not available.";
                        TouchIdDialogHelper.showDialogDismissing(this, errorMsg, false);
                    }
                }
            }
        }else if(refreshCaptchaButton==v|| refreshForgotCaptchaButton==v){
            // The register captcha input is cleared as well, whichever of the two refresh icons
            // was pressed.
            captchaInput.setText("");
            // A refresh click clears the forgot-password captcha and fetches a new captcha.
            forgotCaptchaInput.setText("");
            loadCaptcha();
        }
    }



    /**
     * Sends the register form to GetSPWS_ValidateUser and opens AppointmentOTP on success; fields
     * filled in doInBackground are read in onPostExecute, which AsyncTask runs on the UI thread
     * after the background work.
     */
    public class ValidateUserTask extends AsyncTask<Void,Void,Object> {
        /**
         * Reset to 0 in onPreExecute, so a reply without a Validation element fails the success
         * test of 2 or more.
         */
        int validateResult;
        String errorMessage = "";
        String sessionId="";
        NodeList validationNodes,sessionNodes,errorNodes;

        @Override
        protected Object doInBackground(Void... objects) {

            try{
                // The header carries only the partner ID; the username and password elements are
                // sent empty.
                String secureHeader ="<Username></Username>"+
                "<Password></Password>"+
                "<PartnerID>"+escapeXml(partnerId)+"</PartnerID>";
      
                // User-entered values pass through escapeXml before being spliced into the body;
                // deviceId and the boolean resend are inserted as they are.
                String body ="<GetSPWS_ValidateUser xmlns=\"http://tempuri.org/\">" +
                "<sContract></sContract>" +
                "<sCaptcha>"+escapeXml(enteredCaptcha)+"</sCaptcha>" +
                "<bResend>"+resend+"</bResend>" +
                "<sEMail>"+escapeXml(email)+"</sEMail>" +
                "<sMobile>"+escapeXml(mobile)+"</sMobile>" +
                "<sPartner>"+escapeXml(partnerId)+"</sPartner>" +
                "<sDeviceID>"+deviceId+"</sDeviceID>" +
                "</GetSPWS_ValidateUser>";

                response = WebServiceUtil.invokeSoap(secureHeader,body, AppointmentRegister.this);
                XmlParser xmlParser = new XmlParser();

                Document document = xmlParser.parseXml(response.toString());
                // When several Validation elements exist, each loop pass overwrites the values, so
                // the last one wins.
                validationNodes = document.getElementsByTagName("Validation");
                if(validationNodes.getLength()!=0){
                    for(int i=0;i<validationNodes.getLength();i++){
                        Element element = (Element)validationNodes.item(i);
                        // A missing or non-numeric validate text makes parseInt throw, and the
                        // catch below turns that into a connection failure.
                        validateResult = Integer.parseInt(xmlParser.getElementText(element,"validate"));
                        otp = xmlParser.getElementText(element,"OTP");
                        validationError = xmlParser.getElementText(element,"Error");
                    }
                }

                sessionNodes =document.getElementsByTagName("Session");
                if(sessionNodes.getLength()!=0){
                    for(int i=0;i<sessionNodes.getLength();i++){
                        Element errorElement = (Element)sessionNodes.item(i);
                        sessionId= xmlParser.getElementText(errorElement,"SID");
                    }
                }
                // getElementsByTagName searches the whole document, so Error elements nested
                // anywhere are included; the last ErrorMsg read is kept.
                errorNodes =document.getElementsByTagName("Error");
                if(errorNodes.getLength()!=0){
                    for(int i=0;i<errorNodes.getLength();i++){
                        Element errorElement = (Element)errorNodes.item(i);
                        errorMessage = xmlParser.getElementText(errorElement,"ErrorMsg");
                    }
                }

            }catch (Exception e){
                // Any failure in the request or parsing leaves response empty, which onPostExecute
                // reports as an unreachable server.
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object object) {
            if(validateProgress!=null){
                validateProgress.dismiss();
            }
            if(!response.toString().equals("")){
                // Success needs validate of 2 or more and no Validation Error text; for example
                // validate 3 with an empty Error opens the OTP screen, while validate 1 falls
                // through to the error branches.
                if(validateResult>=2 && validationError.equals("")){
                    Intent otpIntent;
                 // Email takes precedence over mobile when both were entered.
                 if(!email.equals("")){
                         otpIntent = new Intent(AppointmentRegister.this,AppointmentOTP.class);
                         otpIntent.putExtra("screen",screen);
                         otpIntent.putExtra("selectedFeild","email");
                     }else if(!mobile.equals("")){
                         otpIntent = new Intent(AppointmentRegister.this,AppointmentOTP.class);
                         otpIntent.putExtra("screen",screen);
                         otpIntent.putExtra("selectedFeild","Mobile");
                     }else{
                         return;
                     }
                    otpIntent.putExtra("PartnerID",partnerId);
                    otpIntent.putExtra("EmailID",email);
                    otpIntent.putExtra("Mobile",mobile);
                    otpIntent.putExtra("SessionID",sessionId);
                    otpIntent.putExtra("OTP",otp);
                    // CLEAR_TOP closes any activities above an existing AppointmentOTP in the task
                    // and delivers the intent to it, instead of stacking another copy.
                    otpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(otpIntent);



                 }else if(!validationError.equals("")){
                     loadCaptcha();
                     TouchIdDialogHelper.showDialogDismissing(AppointmentRegister.this, validationError+".", false);
                     captchaInput.setText("");
                 }else if(!errorMessage.equals("")){
                     loadCaptcha();
                     TouchIdDialogHelper.showDialogDismissing(AppointmentRegister.this, errorMessage+".", false);
                     captchaInput.setText("");
                 }else {

                    // Reached when validate is below 2 and neither error text was supplied.
                    String errorMsg = "Invalid Details,Please enter valid Details..";
                    TouchIdDialogHelper.showDialogDismissing(AppointmentRegister.this, errorMsg, false);
                }
            }else{
                String msg = "Forgot User ID@Unable to connect the server.Please try again after some time.";
                TouchIdDialogHelper.showDialogDismissing(AppointmentRegister.this, msg, false);
            }

        }

        @Override
        protected void onPreExecute() {
            validateResult = 0;
            // Lollipop and later get the Material light alert theme; older versions use the
            // default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                validateProgress = new ProgressDialog(AppointmentRegister.this,android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                validateProgress = new ProgressDialog(AppointmentRegister.this);
            }
            validateProgress.setMessage(""+getString(R.string.plzWait));
            // The dialog is not cancelable, so it stays until onPostExecute dismisses it.
            validateProgress.setCancelable(false);
            validateProgress.show();
        }
    }

    /**
     * Asks SetAD_ForgotUserIDbyMobileEmail to send the user ID for the given partner; a non-empty
     * MailSent Status counts as success and leads to AppointmentOTP.
     */
    private class ForgotUsernameTask extends AsyncTask<Void,Void,Object> {
        String status="";
        NodeList mailSentNodes;

        @Override
        protected Object doInBackground(Void... objects) {

            try{
                String secureHeader ="<Username></Username>"+
                "<Password></Password>"+
                "<PartnerID>"+escapeXml(forgotPartnerId)+"</PartnerID>";

                // Unlike the other requests, this body carries no captcha, device ID or resend
                // flag.
                String body ="<SetAD_ForgotUserIDbyMobileEmail xmlns=\"http://tempuri.org/\">" +
                "<sPartnerID>"+escapeXml(forgotPartnerId)+"</sPartnerID>" +
                "<sEMailID>"+escapeXml(forgotEmail)+"</sEMailID>" +
                "<sMobile>"+escapeXml(forgotMobile)+"</sMobile>" +
                "</SetAD_ForgotUserIDbyMobileEmail>";

                response = WebServiceUtil.invokeSoap(secureHeader,body, AppointmentRegister.this);
                XmlParser xmlParser = new XmlParser();

                Document document = xmlParser.parseXml(response.toString());
                mailSentNodes = document.getElementsByTagName("MailSent");
                if(mailSentNodes.getLength()!=0){
                    for(int i=0;i<mailSentNodes.getLength();i++){
                        Element mailSentElement = (Element)mailSentNodes.item(i);
                        // The last MailSent element's Status wins; if there is none, status stays
                        // "" and onPostExecute reports an unknown tenant.
                        status = xmlParser.getElementText(mailSentElement,"Status");
                    }
                }

            }catch (Exception e){
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object object) {
            if(forgotProgress!=null && forgotProgress.isShowing()){
                forgotProgress.dismiss();
            }
            if(!response.toString().equals("")){

                if(!status.equals("")){

                    Intent otpIntent;
                    if(!forgotEmail.equals("")){
                        otpIntent = new Intent(AppointmentRegister.this,AppointmentOTP.class);
                        otpIntent.putExtra("screen",screen);
                        otpIntent.putExtra("selectedFeild","email");
                    }else if(!forgotMobile.equals("")){
                        otpIntent = new Intent(AppointmentRegister.this,AppointmentOTP.class);
                        otpIntent.putExtra("screen",screen);
                        otpIntent.putExtra("selectedFeild","Mobile");
                    }else{
                        return;
                    }
                    // No Mobile extra is added here, so when only a mobile was entered,
                    // AppointmentOTP gets selectedFeild "Mobile" and an empty EmailID.
                    otpIntent.putExtra("PartnerID",forgotPartnerId);
                    otpIntent.putExtra("EmailID",forgotEmail);
                    otpIntent.putExtra("OTP",otp);
                    otpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(otpIntent);

                }else{
                    String msg = "Forgot User ID@Tenant Id does not exists.";
                    TouchIdDialogHelper.showDialogDismissing(AppointmentRegister.this, msg, false);
                }

            }else{
                String msg = "Forgot User ID@Unable to connect the server.Please try again after some time.";
                TouchIdDialogHelper.showDialogDismissing(AppointmentRegister.this, msg, false);
            }
        }

        @Override
        protected void onPreExecute() {
            // Clearing response first stops an earlier task's reply from passing the empty check
            // if this call fails before assigning it.
            response = "";
            // This task and ForgotPasswordTask apply the Material theme from Marshmallow on,
            // rather than from Lollipop as the other tasks do.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                forgotProgress = new ProgressDialog(AppointmentRegister.this,android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                forgotProgress= new ProgressDialog(AppointmentRegister.this);
            }
            forgotProgress.setMessage(""+getString(R.string.plzWait));
            forgotProgress.setCancelable(false);
            forgotProgress.show();
        }


    }

    /**
     * Submits a password reset through SetAD_ForgotPassword with the captcha already matched
     * locally; on success a confirmation dialog's Done button opens AppointmentOTP.
     */
    public class ForgotPasswordTask extends AsyncTask<Void,Void,Object> {
        String status="";
        NodeList mailSentNodes,errorNodes;
        String message = "";

        @Override
        protected Object doInBackground(Void... objects) {

            try{
                String secureHeader ="<Username></Username>"+
                "<Password></Password>"+
                "<PartnerID>"+escapeXml(forgotPartnerId)+"</PartnerID>";

                String body ="<SetAD_ForgotPassword xmlns=\"http://tempuri.org/\">" +
                "<sPartnerID>"+escapeXml(forgotPartnerId)+"</sPartnerID>" +
                "<sCaptcha>"+escapeXml(enteredForgotCaptcha)+"</sCaptcha>" +
                "<sEMailID>"+escapeXml(forgotEmail)+"</sEMailID>" +
                "<sMobile>"+escapeXml(forgotMobile)+"</sMobile>" +
                "<sDeviceID>"+deviceId+"</sDeviceID>" +
                "<bResend>"+resend+"</bResend>" +
                "</SetAD_ForgotPassword>";

                response = WebServiceUtil.invokeSoap(secureHeader,body, AppointmentRegister.this);
                XmlParser xmlParser = new XmlParser();

                Document document = xmlParser.parseXml(response.toString());
                mailSentNodes = document.getElementsByTagName("MailSent");
                if(mailSentNodes.getLength()!=0){
                    for(int i=0;i<mailSentNodes.getLength();i++){
                        Element mailSentElement = (Element)mailSentNodes.item(i);
                        status = xmlParser.getElementText(mailSentElement,"Status");
                    }
                }
                // Error/ErrorMsg is read first and any Table1/Message then overwrites it, so a
                // reply containing Table1 shows that message instead.
                errorNodes = document.getElementsByTagName("Error");
                if(errorNodes.getLength()!=0){
                    for(int i=0;i<errorNodes.getLength();i++){
                        Element errorElement = (Element)errorNodes.item(i);
                        message= xmlParser.getElementText(errorElement,"ErrorMsg");
                    }
                }
                NodeList table1Nodes = document.getElementsByTagName("Table1");
                for(int i=0;i<table1Nodes.getLength();i++){
                    Element table1Element = (Element) table1Nodes.item(i);
                    message = xmlParser.getElementText(table1Element,"Message");
                }


            }catch (Exception e){
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object object) {
            if(forgotProgress!=null && forgotProgress.isShowing()){
                forgotProgress.dismiss();
            }
            if(!response.toString().equals("")){

                // Outcomes in order: a MailSent Status means success; otherwise any Error or
                // Table1 message is shown with a new captcha; otherwise the generic failure goes
                // through showDialogFinishingActivity rather than showDialogDismissing.
                if(!status.equals("")){
                    // Reuses the cancel-appointment layout as a one-button notice: the cancel
                    // button is hidden and the submit button is relabelled Done.
                    final Dialog dialog = new Dialog(AppointmentRegister.this);
                    // Neither back nor an outside touch closes the dialog, so Done is the only way
                    // to continue.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.cancel_appointment_dialog_layout);
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    // Stretches the dialog to the full screen width, with its height set by the
                    // content.
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    TextView headerText = (TextView) dialog.findViewById(R.id.tvtitle);
                    TextView messageText = (TextView) dialog.findViewById(R.id.tv_text);
                    messageText.setText("OTP has been sent to your registered email address and mobile number along with your user name.");
                    headerText.setText("Forgot Password");

                    Button cancelButton = (Button) dialog.findViewById(R.id.tvCancelBtn);
                    cancelButton.setVisibility(View.GONE);
                    Button submitButton = (Button) dialog.findViewById(R.id.tvSubmitBtn);
                    submitButton.setText("Done");

                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            // Uses the same email-before-mobile choice as the other tasks, applied
                            // to the forgot fields read in onClick.
                            Intent otpIntent;
                            if(!forgotEmail.equals("")){
                                otpIntent = new Intent(AppointmentRegister.this,AppointmentOTP.class);
                                otpIntent.putExtra("screen",screen);
                                otpIntent.putExtra("selectedFeild","email");
                            }else if(!forgotMobile.equals("")){
                                otpIntent = new Intent(AppointmentRegister.this,AppointmentOTP.class);
                                otpIntent.putExtra("screen",screen);
                                otpIntent.putExtra("selectedFeild","Mobile");
                            }else{
                                return;
                            }
                            otpIntent.putExtra("PartnerID",forgotPartnerId);
                            otpIntent.putExtra("EmailID",forgotEmail);
                            otpIntent.putExtra("Mobile",forgotMobile);
                            otpIntent.putExtra("OTP",otp);
                            otpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(otpIntent);


                        }
                    });
                    dialog.show();

                }else if(!message.equals("")){
                    TouchIdDialogHelper.showDialogDismissing(AppointmentRegister.this, message, false);
                    // A message without a status clears the captcha entry and fetches a new
                    // captcha before the next attempt.
                    forgotCaptchaInput.setText("");
                    loadCaptcha();
                }else{
                    String msg = "OAM@Unable to connect the server.Please try again after some time.";
                    TouchIdDialogHelper.showDialogFinishingActivity(AppointmentRegister.this, msg, false);

                }

            }else{
                String msg = "OAM@Unable to connect the server.Please try again after some time.";
                TouchIdDialogHelper.showDialogDismissing(AppointmentRegister.this, msg, false);
            }
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                forgotProgress = new ProgressDialog(AppointmentRegister.this,android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                forgotProgress= new ProgressDialog(AppointmentRegister.this);
            }
            forgotProgress.setMessage(""+getString(R.string.plzWait));
            forgotProgress.setCancelable(false);
            forgotProgress.show();
            // response is reset after the dialog is shown; doInBackground overwrites it, and a
            // failure leaves it empty.
            response = "";
        }




    }

    /**
     * Fetches captcha text for deviceId and tag through generateCaptcha, stores it in
     * expectedCaptcha and draws it into whichever captcha image is visible.
     */
    private class CaptchaTask extends AsyncTask<Void,Void,Object> {
        String errorMessage = "";
        NodeList captchaNodes, errorNodes;

        @Override
        protected Object doInBackground(Void... params) {
            try{

               // Every credential element in this header is sent empty.
               String secureHeader ="<Username></Username>"+
                "<Password></Password>"+
                "<PartnerID></PartnerID>"+
                "";

                // deviceId and tag are spliced in unescaped; tag holds one of the fixed values set
                // in onCreate.
                String body ="<generateCaptcha xmlns=\"http://tempuri.org/\"><sDeviceID>"+deviceId+"</sDeviceID><sTag>"+tag+"</sTag></generateCaptcha>";

                response = WebServiceUtil.invokeSoap(secureHeader,body, AppointmentRegister.this);
                XmlParser xmlParser = new XmlParser();

                Document document = xmlParser.parseXml(response.toString());
                captchaNodes = document.getElementsByTagName("generateCaptchaResponse");
                if(captchaNodes.getLength()!=0){
                    for(int i=0;i<captchaNodes.getLength();i++){
                        new HashMap<String, String>();
                        Element list = (Element)captchaNodes.item(i);
                        // This result text becomes the value that onClick compares the user's
                        // entry against.
                        expectedCaptcha = xmlParser.getElementText(list,"generateCaptchaResult");
                    }
                }
                errorNodes = document.getElementsByTagName("Error");
                if(errorNodes.getLength()!=0){
                    for(int i=0;i<errorNodes.getLength();i++){
                        Element errorElement = (Element)errorNodes.item(i);
                        errorMessage= xmlParser.getElementText(errorElement,"ErrorMsg");
                    }
                }

            }catch (Exception e){
                response = "";
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object output) {
            if(captchaProgress!=null && captchaProgress.isShowing()){
                captchaProgress.dismiss();
            }
            // A server ErrorMsg is checked first; then an empty response means the call failed;
            // only otherwise is the image drawn.
            if(errorMessage.equals("")){
                if(response.toString().length()!=0){

                    // Draws into the forgot image while the forgot layout is showing, else into
                    // the register image, each as a 300 by 60 bitmap from
                    // WebServiceUtil.textToBitmap.
                    if(forgotLayout.getVisibility()==View.VISIBLE){
                        forgotCaptchaImage.setImageBitmap((WebServiceUtil.textToBitmap(expectedCaptcha, 300, 60)));

                    }else{
                        captchaImage.setImageBitmap((WebServiceUtil.textToBitmap(expectedCaptcha, 300, 60)));
                    }
                }else{
                    String errorMsg = "Captcha @Error Please try again new Captcha.";
                    TouchIdDialogHelper.showDialogDismissing(AppointmentRegister.this, errorMsg, false);
                }
            }else{
                TouchIdDialogHelper.showDialogDismissing(AppointmentRegister.this, errorMessage+".", false);
            }
        }

        @Override
        protected void onPreExecute() {
            // Clearing response here stops an earlier task's reply from counting as this captcha's
            // success.
            response = "";
            // The old expected captcha is cleared before the request only from Lollipop on; once
            // cleared, no non-empty entry can match until a new captcha arrives, while on older
            // versions the previous value stays valid until replaced.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                expectedCaptcha ="";
            }

        }
    }




}
