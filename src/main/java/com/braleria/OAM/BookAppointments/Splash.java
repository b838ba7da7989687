/*
 * Plays a full-screen splash video and, while it plays, re-runs the stored owner or tenant login
 * from the "login_Prefs" preferences, then opens either the dashboard or the landing screen.
 * onCreate loads the saved profile into fields, starts OwnerLoginTask or TenantLoginTask depending
 * on the stored loginTag, and queues playSplashVideo, whose background thread sleeps splashDelay
 * milliseconds and then navigates. The login tasks and the navigation runnables share this
 * activity's String fields and the response object across threads. The destination is chosen from
 * tenantNumberPref at the moment navigation runs, and a successful login writes the refreshed
 * values back through prefsEditor.
 */
package com.braleria.OAM.BookAppointments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.VideoView;

import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.LandingScreenActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Splash extends AppCompatActivity {
    /**
     * Milliseconds the navigation thread sleeps before leaving. The 3550 ms, about three and a
     * half seconds, is counted from when playSplashVideo starts the thread, not from when the
     * video actually begins playing.
     */
    int splashDelay = 3550;
    private VideoView videoView;
    /**
     * Only the first entry is used. It is appended to the raw-resource URI in playSplashVideo, so
     * it must match a resource name under res/raw, without extension.
     */
    String[] videoName = {"splash2"};
    private Runnable navigateRunnable;
    PrefsHelper prefs;
    /**
     * All start as empty strings so the equals checks never meet null. They are loaded from
     * preferences in onCreate and then overwritten by whichever login task runs.
     */
    String tenantNumberPref = "", userName = "", userEmail = "", userMobile = "",
            tenantNumber = "", tenantUnitNo = "", tenantSessionId = "", exMessage = "", exStatusCode = "", sessionId = "", errorMessage = "", loginUserName = "", loginPassword = "", deviceId = "", loginTag = "";
    PrefsHelper.PrefsEditor prefsEditor;
    /**
     * Raw SOAP reply shared between a task's background step and its onPostExecute. An empty value
     * there means no reply was obtained.
     */
    Object response;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Read before any task starts, because both request bodies embed it.
        deviceId = WebServiceUtil.getAndroidId(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoView = (VideoView) findViewById(R.id.videoView);
        String message = getIntent().getStringExtra("messages");
        // Runs on every launch, whether or not a login is stored.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("general");
        // The same editor is reused by both tasks' onPostExecute, and each of those ends with
        // apply, so writes are batched per login.
        prefs = PrefsHelper.getPrefs(this, "login_Prefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // tenantNumberPref alone decides the destination: non-empty means the dashboard. It is
        // read once here and afterwards only ever cleared, by a failed owner login. tenantNumber
        // reads the same key but is the field the tasks overwrite, so the two can differ after a
        // login.
        tenantNumberPref = prefs.getString("TENANTNUMBER", "");
        userName = prefs.getString("NAME", "");
        userEmail = prefs.getString("EMAIL", "");
        userMobile = prefs.getString("MOBILENUMBER", "");
        tenantNumber = prefs.getString("TENANTNUMBER", "");
        sessionId = prefs.getString("sessionID", "");
        loginUserName = prefs.getString("USERNAME", "");
        loginPassword = prefs.getString("PASSWORD", "");
        loginTag = prefs.getString("loginTag", "");
        // An owner refresh needs a stored user name, while a tenant refresh reads its own keys
        // inside the task. With any other loginTag, including empty, no request is made and the
        // stored tenant number alone decides where navigation goes.
        if (!loginUserName.equals("") && loginTag.equals("owner_login")) {
            ownerLogin();
        } else if (loginTag.equals("tenant_login")) {
            tenantLogin();
        }
        // Playback and its timed navigation start right away, in parallel with any login task
        // rather than after it finishes.
        scheduleVideoPlayback();
    }

    /**
     * Builds a non-cancellable dialog whose single button opens this app's details page in system
     * settings. If that intent cannot be started it opens the generic applications list instead,
     * and in both cases this activity then finishes, so the user must relaunch after changing
     * permissions.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this, R.style.DialogTheme);
        builder.setTitle("Required permissions are disabled");
        builder.setMessage("Please enable all required permissions");
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.permissions_opensettings), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    //Open the specific App Info page:
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:com.braleria.OAM"));
                    Splash.this.startActivity(intent);
                } catch (Exception e) {
                    //Open the generic Apps page:
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    Splash.this.startActivity(intent);
                }
                Splash.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 236:
                // Starts true, so an empty grantResults array, as delivered for a cancelled
                // request, counts as granted and leads to navigateNext.
                boolean permissionGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = true;
                    } else {
                        // The first denial shows the settings dialog and stops the scan, so the
                        // dialog appears at most once per result.
                        permissionGranted = false;
                        showPermissionDialog();
                        break;
                    }
                }
                if (permissionGranted) {
                    navigateNext();
                }
            // With no break above, case 236 continues here, so the superclass receives that result
            // as well.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void scheduleVideoPlayback() {
        // A Handler created here posts to the main thread's queue. The zero delay makes
        // playSplashVideo run after onCreate returns rather than inside it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playSplashVideo();
            }
        }, 0);
    }

    /**
     * Starts TenantLoginTask only when an active network reports connected. Otherwise it shows a
     * dismiss-only dialog, and navigation still proceeds on its own timer.
     */
    public void tenantLogin() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            TenantLoginTask task = new TenantLoginTask();
            task.execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(Splash.this, "Freehold@NetworkConnection not available.", false);
        }
    }

    /**
     * Re-authenticates a tenant from the stored company code, unit and mobile values, and on
     * success stores the returned profile and session ids.
     */
    public class TenantLoginTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. Clearing these here lets onPostExecute
            // tell a missing reply (still empty) from a real one.
            response = "";
            errorMessage = "";
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // The header's user name, password and partner id are left blank; only the device
                // id is filled in.
                String headerAuth = "<Username></Username>" +
                        "<Password></Password>" +
                        "<PartnerID></PartnerID>" +
                        "<deviceID>" + deviceId + "</deviceID>";

                // Stored values are HTML-escaped so that any < or & in them is sent as an entity,
                // not as markup. The device id goes in unescaped.
                String webServiceObjectSoap = "<OAM_TENANT_DETAILS xmlns=\"http://tempuri.org/\">" +
                        "<sBukrs></sBukrs>" +
                        "<sSgenr>" + TextUtils.htmlEncode(prefs.getString("tenantCompanyCode", "")) + "</sSgenr>" +
                        "<sSwenr>" + TextUtils.htmlEncode(prefs.getString("tenantUnitno", "")) + "</sSwenr>" +
                        "<sEmail></sEmail>" +
                        "<sMobile>" + TextUtils.htmlEncode(prefs.getString("tenantMobile", "")) + "</sMobile>" +
                        "<sLogin>X</sLogin>" +
                        "</OAM_TENANT_DETAILS>";

                response = WebServiceUtil.invokeSoap(headerAuth, webServiceObjectSoap, Splash.this);
                XmlParser parser = new XmlParser();
                Document doc = parser.parseXml(response.toString());

                NodeList ListUser = doc.getElementsByTagName("TENANT");
                NodeList ListRESULT = doc.getElementsByTagName("RESULT");
                NodeList ListSession = doc.getElementsByTagName("Session");

                // If a tag repeats, each loop overwrites the same fields, so the last element's
                // values win. The same holds for Session and RESULT below.
                if (ListUser.getLength() != 0) {
                    for (int temp = 0; temp < ListUser.getLength(); temp++) {
                        Element element = (Element) ListUser.item(temp);
                        userName = parser.getValue(element, "NAME");
                        userEmail = parser.getValue(element, "EMAIL");
                        userMobile = parser.getValue(element, "MOBILE");
                        tenantNumber = parser.getValue(element, "USER_ID");
                        tenantUnitNo = parser.getValue(element, "SWENR");
                    }
                }
                if (ListSession.getLength() != 0) {
                    for (int temp = 0; temp < ListSession.getLength(); temp++) {
                        Element element1 = (Element) ListSession.item(temp);
                        sessionId = parser.getValue(element1, "SID");
                        tenantSessionId = parser.getValue(element1, "SGENR_SNO");
                    }
                }
                if (ListRESULT.getLength() != 0) {
                    for (int temp = 0; temp < ListRESULT.getLength(); temp++) {
                        Element element2 = (Element) ListRESULT.item(temp);
                        exMessage = parser.getValue(element2, "EX_MSG");
                        exStatusCode = parser.getValue(element2, "EX_SUBRC");
                    }
                }

                // Both Error/ErrorMsg and Table1/Message write errorMessage. Table1 is read
                // second, so its message replaces one from Error.
                NodeList anInvoiceError = doc.getElementsByTagName("Error");
                if (anInvoiceError.getLength() != 0) {
                    for (int un = 0; un < anInvoiceError.getLength(); un++) {
                        Element element1 = (Element) anInvoiceError.item(un);
                        errorMessage = parser.getValue(element1, "ErrorMsg");
                    }
                }
                NodeList anInvoiceErrorTable = doc.getElementsByTagName("Table1");
                for (int un = 0; un < anInvoiceErrorTable.getLength(); un++) {
                    Element element1 = (Element) anInvoiceErrorTable.item(un);
                    errorMessage = parser.getValue(element1, "Message");
                }
            } catch (Exception e) {
            }
            // The task always returns null; onPostExecute reads the shared fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // An empty response means no reply text was obtained, and nothing is stored.
            if (response.toString().length() != 0) {
                // Success needs a USER_ID from the TENANT element and an EX_SUBRC of exactly "0".
                // tenantNumberPref is not updated here, so navigation still goes to the
                // destination chosen at launch.
                if (!tenantNumber.equals("") && exStatusCode.equals("0")) {
                    prefsEditor.putString("NAME", userName);
                    prefsEditor.putString("EMAIL", userEmail);
                    prefsEditor.putString("MOBILENUMBER", userMobile);
                    prefsEditor.putString("TENANTNUMBER", tenantNumber);
                    prefsEditor.putString("tanentSessionID", tenantSessionId);
                    prefsEditor.putString("sessionID", sessionId);
                    prefsEditor.putString("loginTag", "tenant_login");
                    prefsEditor.putString("tenantUnitNo", tenantUnitNo);
                    prefsEditor.apply();
                    Log.e("manan", "tenant login");
                    Log.e("manan", prefs.getString("tenantMobile", ""));
                    Log.e("manan", userName);
                    Log.e("manan", prefs.getString("tenantCompanyCode", ""));
                } else if (!exMessage.equals("")) {
                }
            }
        }
    }

    /**
     * Unlike tenantLogin, this shows nothing when offline, and the stored state alone then decides
     * navigation.
     */
    public void ownerLogin() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            OwnerLoginTask task = new OwnerLoginTask();
            task.execute();
        }
    }

    /**
     * Re-authenticates an owner with the stored user name and password and, on success, saves the
     * returned profile and session id.
     */
    public class OwnerLoginTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected void onPreExecute() {
            response = "";
            errorMessage = "";
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // User name and password are HTML-escaped and sent twice, once in the header and
                // once in the body. The device id is inserted unescaped.
                String headerAuth = "<Username>" + TextUtils.htmlEncode(loginUserName) + "</Username>" +
                        "<Password>" + TextUtils.htmlEncode(loginPassword) + "</Password>" +
                        "<PartnerID></PartnerID>";

                String webServiceObjectSoap = "<GetAD_AuthenticateUser xmlns=\"http://tempuri.org/\">" +
                        "<sUserID>" + TextUtils.htmlEncode(loginUserName) + "</sUserID>" +
                        "<sPassword>" + TextUtils.htmlEncode(loginPassword) + "</sPassword>" +
                        "<sDeviceID>" + deviceId + "</sDeviceID>" +
                        "<sCaptcha></sCaptcha>" +
                        "</GetAD_AuthenticateUser>";

                response = WebServiceUtil.invokeSoap(headerAuth, webServiceObjectSoap, Splash.this);
                XmlParser parser = new XmlParser();
                Document doc = parser.parseXml(response.toString());

                // The owner reply uses User and Session elements, with child names that differ
                // from the tenant reply. There is no RESULT status, so success is judged by
                // errorMessage alone.
                NodeList ListUser = doc.getElementsByTagName("User");
                NodeList ListSession = doc.getElementsByTagName("Session");

                if (ListUser.getLength() != 0) {
                    for (int temp = 0; temp < ListUser.getLength(); temp++) {
                        Element element = (Element) ListUser.item(temp);
                        userName = parser.getValue(element, "BpName");
                        userEmail = parser.getValue(element, "EMail");
                        userMobile = parser.getValue(element, "Mobile");
                        tenantNumber = parser.getValue(element, "tenantNumber");
                    }
                }
                if (ListSession.getLength() != 0) {
                    for (int temp = 0; temp < ListSession.getLength(); temp++) {
                        Element element1 = (Element) ListSession.item(temp);
                        sessionId = parser.getValue(element1, "SID");
                    }
                }

                NodeList anInvoiceError = doc.getElementsByTagName("Error");
                if (anInvoiceError.getLength() != 0) {
                    for (int un = 0; un < anInvoiceError.getLength(); un++) {
                        Element element1 = (Element) anInvoiceError.item(un);
                        errorMessage = parser.getValue(element1, "ErrorMsg");
                    }
                }
                NodeList anInvoiceErrorTable = doc.getElementsByTagName("Table1");
                for (int un = 0; un < anInvoiceErrorTable.getLength(); un++) {
                    Element element1 = (Element) anInvoiceErrorTable.item(un);
                    errorMessage = parser.getValue(element1, "Message");
                }
            } catch (Exception e) {
                // A failure after a reply arrived becomes an error message, so onPostExecute
                // treats it as a failed login. If the call itself threw, response is still empty
                // and the connection dialog is shown instead.
                errorMessage = "Unable to read the server reply.";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (response.toString().length() != 0) {
                // Any error text, from the server or from the catch block, means failure. An empty
                // errorMessage counts as success even if no User or Session element was present.
                if (errorMessage.equals("")) {
                    prefsEditor.putString("NAME", userName);
                    prefsEditor.putString("EMAIL", userEmail);
                    prefsEditor.putString("MOBILENUMBER", userMobile);
                    prefsEditor.putString("TENANTNUMBER", tenantNumber);
                    // The credentials are written back unchanged so the next launch can repeat
                    // this refresh.
                    prefsEditor.putString("USERNAME", loginUserName);
                    prefsEditor.putString("PASSWORD", loginPassword);
                    prefsEditor.putString("sessionID", sessionId);
                    prefsEditor.putString("AppStatus", "start");
                    prefsEditor.putString("loginTag", "owner_login");
                    prefsEditor.apply();
                    Log.e("manan", "ower login");
                } else {
                    // This sends navigateNext to the landing screen if its timer has not fired
                    // yet. The video-driven navigation picks its branch after its delay, so it
                    // sees this too if the delay has not ended.
                    tenantNumberPref = "";
                }
            } else {
                // That dialog's OK only dismisses it, so the timed navigation still leaves this
                // screen.
                TouchIdDialogHelper.showDialogDismissing(Splash.this, "OAM@Unable to connect the server.Please try again after some time.", false);
            }
        }
    }

    /**
     * Called only after every requested permission was granted. It waits 2000 ms on the main
     * thread, then opens the dashboard with the profile fields as extras, or the landing screen,
     * and finishes this activity.
     */
    public void navigateNext() {
        final int SPLASH_TIME_OUT = 2000;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (!tenantNumberPref.equals("")) {
                        Intent nextIntent = new Intent(Splash.this, DashboardActivity.class);
                        // CLEAR_TOP removes any activities stacked above an existing instance of
                        // the target.
                        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextIntent.putExtra("BpName", userName);
                        nextIntent.putExtra("EMail", userEmail);
                        nextIntent.putExtra("Mobile", userMobile);
                        nextIntent.putExtra("tenantNumber", tenantNumber);
                        nextIntent.putExtra("screen", "splash");
                        startActivity(nextIntent);
                    } else {
                        Intent nextIntent = new Intent(Splash.this, LandingScreenActivity.class);
                        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextIntent.putExtra("login", "no");
                        nextIntent.putExtra("SWIPE", "Splash");
                        startActivity(nextIntent);
                    }
                    Splash.this.finish();
                } catch (Exception e) {
                }
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Sets up the video and starts a separate navigation thread. The two are independent, so the
     * screen leaves after splashDelay whether the video is longer, shorter or fails to play.
     */
    public void playSplashVideo() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts from the prepared callback, once the media is ready.
                videoView.start();
            }
        });
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own. Playback is stopped and the timed navigation proceeds.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                return true;
            }
        });
        // Builds the URI of the raw resource inside this app's package.
        videoView.setVideoPath("android.resource://com.braleria.OAM/raw/" + videoName[0]);
        navigateRunnable = new Runnable() {
            public void run() {
                try {
                    // The destination is chosen after the sleep, so a login task that changes
                    // tenantNumberPref during the delay redirects this navigation.
                    Thread.sleep(splashDelay);
                    if (!tenantNumberPref.equals("")) {
                        // Unlike navigateNext, this dashboard intent carries only the screen
                        // extra, not the profile fields.
                        Intent dashIntent = new Intent(Splash.this, DashboardActivity.class);
                        dashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        dashIntent.putExtra("screen", "splash");
                        startActivity(dashIntent);
                    } else {
                        Intent loginIntent = new Intent(Splash.this, LandingScreenActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.putExtra("login", "no");
                        loginIntent.putExtra("SWIPE", "Splash");
                        startActivity(loginIntent);
                    }
                    Splash.this.finish();
                } catch (Exception e) {
                }
            }
        };
        try {
            // A plain thread is used so the sleep does not block the UI thread. startActivity and
            // finish are therefore called from this background thread.
            new Thread(null, navigateRunnable).start();
        } catch (Exception e) {
        }
    }

    /**
     * These three lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
