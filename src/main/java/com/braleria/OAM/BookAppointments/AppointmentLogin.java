/*
 * Runs the appointment login screen: it checks the typed credentials, checks for an active
 * network, then runs LoginTask to send a SOAP authentication request built from the escaped
 * username and password. LoginTask writes what it parses from the reply into the activity's fields
 * in the background. On the main thread, onPostExecute reads those fields back and either saves
 * them to the login preferences and opens the dashboard, or shows an error dialog. The other
 * buttons open the registration, help or tenant login screens.
 */
package com.braleria.OAM.BookAppointments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.google.firebase.iid.FirebaseInstanceId;
import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.Phase2.TenantLogin;
import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.HelpActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppointmentLogin extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout loginButton;
    LinearLayout forgotPasswordButton, registerButton;
    TextView tenantLoginText, registerText, forgotUsernameButton, forgotLabel, passwordLabel, titleLabel, loginTitle;
    TextView usernameField, passwordField;
    ImageView helpButton;
    PrefsHelper statusPrefs, loginPrefs;
    PrefsHelper.PrefsEditor loginEditor;
    /**
     * These fields are shared by onClick, LoginTask and the help intent; bpName, email, mobile,
     * tenantNumber and sessionId hold whatever the last LoginTask parsed, or empty strings before
     * any run.
     */
    String username = "", password = "", deviceId = "", errorMessage = "", bpName = "", email = "", mobile = "", tenantNumber = "", sessionId = "";
    /**
     * Holds the raw SOAP reply; onPreExecute resets it to "" so onPostExecute can treat an empty
     * value as no reply.
     */
    Object response;
    ProgressDialog progressDialog;
    LinearLayout tenantLoginLayout;
    String fcmToken = "";

    public void fetchFcmToken() {
        try {
            // Any exception is swallowed, leaving fcmToken as it was.
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            Log.d("FCM-TOKEN  ", fcmToken);
        } catch (Exception e) {
        }
    }

    // Escapes XML special characters so user input cannot alter the request structure
    private static String escapeXml(String value) {
        // The ampersand must be replaced first; otherwise the entities added by the later
        // replacements would be escaped again, so "<" would end up as "&amp;lt;" instead of
        // "&lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Views are matched by identity against the ones registered as listeners in onCreate.
        if (v == loginButton) {
            username = usernameField.getText().toString().trim();
            password = passwordField.getText().toString().trim();
            // This local variable is separate from the errorMessage field that LoginTask fills.
            String errorMessage = "";
            if (username.equals("")) {
                errorMessage = "Login@Please enter user name.";
            } else if (password.equals("")) {
                errorMessage = "Login@Please enter Password.";
            } else {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    // Returning here skips the dialog; the task reads the username and password
                    // fields set just above.
                    new LoginTask().execute();
                    return;
                }
                errorMessage = "Apppointment@NetworkConnection not available.";
            }
            // Reached for an empty username, an empty password, or no connected network.
            TouchIdDialogHelper.showDialogDismissing(AppointmentLogin.this, errorMessage, false);
            return;
        } else if (v == registerButton) {
            // The register, forgot-username and forgot-password branches all open the same screen
            // and differ only by the "screen" extra.
            i = new Intent(this, AppointmentRegister.class);
            i.putExtra("screen", "register");

        } else if (v == forgotUsernameButton) {
            i = new Intent(this, AppointmentRegister.class);
            i.putExtra("screen", "forgotUsername");
        } else if (v == forgotPasswordButton) {
            i = new Intent(this, AppointmentRegister.class);
            i.putExtra("screen", "forgotPassword");
        } else if (v == helpButton) {
            i = new Intent(this, HelpActivity.class);
            i.putExtra("partnerID", tenantNumber);
            i.putExtra("BpName", bpName);
            i.putExtra("EMail", email);
            i.putExtra("Mobile", mobile);
        } else if (v == tenantLoginLayout) {
            i = new Intent(this, TenantLogin.class);
        } else {
            // Clicks from any other view start nothing.
            return;
        }
        // CLEAR_TOP reuses an existing instance of the target activity in the task and drops the
        // activities above it instead of stacking a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_login_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fetchFcmToken();
        loginTitle = findViewById(R.id.loginlabel);
        loginTitle.setTypeface(WebServiceUtil.loadFont(AppointmentLogin.this, "bold"));
        statusPrefs = PrefsHelper.getPrefs(AppointmentLogin.this, "status_Prefs", Context.MODE_PRIVATE);
        PrefsHelper.PrefsEditor statusEditor = statusPrefs.edit();
        loginPrefs = PrefsHelper.getPrefs(AppointmentLogin.this, "login_Prefs", Context.MODE_PRIVATE);
        loginEditor = loginPrefs.edit();
        PackageManager manager = this.getPackageManager();
        String packageName="", versionName="";
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            packageName = info.packageName;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        titleLabel = (TextView) findViewById(R.id.loginlabel);
        usernameField = (TextView) findViewById(R.id.et_Bookinglogin_Username);
        passwordField = (TextView) findViewById(R.id.et_Bookinglogin_password);
        forgotLabel = findViewById(R.id.forgot_label);
        tenantLoginLayout = findViewById(R.id.ll_tenant_login);
        // The tenant login layout gets its own listener here, so onClick can route it to
        // TenantLogin.
        tenantLoginLayout.setOnClickListener(this);
        forgotLabel.setTypeface(WebServiceUtil.loadFont(AppointmentLogin.this, "Light"));
        passwordLabel = findViewById(R.id.password_label);
        passwordLabel.setTypeface(WebServiceUtil.loadFont(AppointmentLogin.this, "Light"));
        forgotUsernameButton = findViewById(R.id.tv_buttonForgot_UserName);
        forgotUsernameButton.setTypeface(WebServiceUtil.loadFont(AppointmentLogin.this, "Light"));
        forgotPasswordButton = findViewById(R.id.tv_buttonForgot_Password);
        registerButton = findViewById(R.id.tv_register);
        tenantLoginText = findViewById(R.id.tv_tenant_login_text);
        tenantLoginText.setTypeface(WebServiceUtil.loadFont(AppointmentLogin.this, "bold"));
        registerText = findViewById(R.id.tv_register_text);
        registerText.setTypeface(WebServiceUtil.loadFont(AppointmentLogin.this, "bold"));
        loginButton = findViewById(R.id.tv_buttonLogin);
        helpButton = (ImageView) findViewById(R.id.iv_Login_Help);
        helpButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotUsernameButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // Sent as the sDeviceID element of the authentication request.
        deviceId = WebServiceUtil.getAndroidId(AppointmentLogin.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes this screen; returning false still reports the key as unhandled.
            finish();
        }
        return false;
    }

    public class LoginTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected void onPreExecute() {
            // Material dialog styling is used only on Lollipop and later, where that theme exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(AppointmentLogin.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(AppointmentLogin.this);
            }
            progressDialog.setMessage(getString(R.string.plzWait) + "");
            // Non-cancelable, so the user cannot interact until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            response = "";
            // Clears the previous attempt's error so a stale message is not shown after this one.
            errorMessage = "";
        }

        @Override
        protected Object doInBackground(Void... voids) {
            String sReq, methodName;
            try {
                // Both values are escaped before they are placed into either XML string, since
                // each is embedded twice.
                String safeUsername = escapeXml(username);
                String safePassword = escapeXml(password);
                // The username also fills the PartnerID element.
                sReq = "<Username>" + safeUsername + "</Username><Password>" + safePassword +
                        "</Password><PartnerID>" + safeUsername + "</PartnerID>";
                methodName = "<GetAD_AuthenticateUser xmlns=\"http://tempuri.org/\"><sUserID>" +
                        safeUsername + "</sUserID><sPassword>" + safePassword + "</sPassword><sDeviceID>" + deviceId +
                        "</sDeviceID><sCaptcha></sCaptcha></GetAD_AuthenticateUser>";
                // The reply is held in the field rather than returned, because onPostExecute reads
                // the field.
                response = WebServiceUtil.invokeSoap(sReq, methodName, AppointmentLogin.this);
                XmlParser parser = new XmlParser();
                Document doc = parser.parseXml(response.toString());
                NodeList nl = doc.getElementsByTagName("NewDataSet");
                NodeList Sessionnl = doc.getElementsByTagName("Session");
                if (nl.getLength() != 0) {
                    // If several matching elements exist, each overwrites the fields, so the last
                    // one wins; the same holds for the Session, Error and Table1 loops.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        bpName = parser.getValue(e, "BpName");
                        email = parser.getValue(e, "EMail");
                        mobile = parser.getValue(e, "Mobile");
                        tenantNumber = parser.getValue(e, "tenantNumber");
                    }
                }
                if (Sessionnl.getLength() != 0) {
                    for (int i = 0; i < Sessionnl.getLength(); i++) {
                        Element e = (Element) Sessionnl.item(i);
                        sessionId = parser.getValue(e, "SID");
                    }
                }
                NodeList errorNL = doc.getElementsByTagName("Error");
                if (errorNL.getLength() != 0) {
                    for (int i = 0; i < errorNL.getLength(); i++) {
                        Element errorE = (Element) errorNL.item(i);
                        errorMessage = parser.getValue(errorE, "ErrorMsg");
                    }
                }

                // Parsed after the Error block, so a Table1 Message replaces an ErrorMsg when both
                // are present.
                NodeList authNL = doc.getElementsByTagName("Table1");
                for (int i = 0; i < authNL.getLength(); i++) {
                    Element e = (Element) authNL.item(i);
                    errorMessage = parser.getValue(e, "Message");
                }
            } catch (Exception e) {
            }
            // Always returns null; the results travel through the fields. If an exception occurs,
            // the fields keep whatever was parsed before it, and response stays "" if the SOAP
            // call itself threw.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Decided from the response field, not from the null argument o.
            if (response.toString().length() != 0) {
                // A non-empty tenantNumber is the only success test; a parsed reply without one
                // falls to the error branch.
                if (!tenantNumber.equals("")) {
                    loginEditor.putString("NAME", bpName);
                    loginEditor.putString("EMAIL", email);
                    loginEditor.putString("MOBILENUMBER", mobile);
                    loginEditor.putString("TENANTNUMBER", tenantNumber);
                    loginEditor.putString("USERNAME", username);
                    loginEditor.putString("PASSWORD", password);
                    loginEditor.putString("sessionID", sessionId);
                    loginEditor.putString("loginTag", "owner_login");
                    // apply writes the preferences asynchronously, which is enough because the
                    // next screen is started right after.
                    loginEditor.apply();
                    Intent intent = new Intent(AppointmentLogin.this, DashboardActivity.class);
                    intent.putExtra("BpName", bpName);
                    intent.putExtra("EMail", email);
                    intent.putExtra("Mobile", mobile);
                    intent.putExtra("tenantNumber", tenantNumber);
                    intent.putExtra("screen", "splash");
                    // finish removes the login screen, so Back from the dashboard does not return
                    // to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // Shows the server's message if one was parsed, and the generic connection
                    // message otherwise.
                    TouchIdDialogHelper.showDialogDismissing(AppointmentLogin.this, !errorMessage.equals("") ? errorMessage : "OAM@Unable to connect the server.Please try again after some time.", false);
                }
            } else {
                // Reached when no reply text came back at all.
                TouchIdDialogHelper.showDialogDismissing(AppointmentLogin.this, "OAM@Unable to connect the server.Please try again after some time.", false);
            }
        }
    }
}
