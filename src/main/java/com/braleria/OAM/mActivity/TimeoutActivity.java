/*
 * Logs the user out after 15 minutes with no touch or key input, as a base class for other
 * screens. A CountDownTimer is held in a static field, so one timer is shared by every activity
 * built on this class. Lifecycle callbacks and onUserInteraction cancel and restart that timer.
 * When the timer finishes and a network connection is active, it runs a background SOAP logout
 * call; with no connection it opens the login screen at once. The logout result decides whether
 * stored login values are removed before the login screen opens.
 */
package com.braleria.OAM.mActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.BookAppointments.AppointmentLogin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TimeoutActivity extends AppCompatActivity  {

    /**
     * 900000 ms is 15 × 60 × 1000. It is read only when onResume creates a new timer, so a change
     * affects timers created after it and not one already running.
     */
    long timeoutMillis = 900000; // 15 minutes in milliseconds
    /**
     * onTick only prints the remaining seconds, so this interval sets nothing but how often that
     * output appears.
     */
    long tickMillis = 1000;
    public PrefsHelper loginPrefs = null;
    /**
     * Holds the raw SOAP reply, written by doInBackground and read by onPostExecute. It stays ""
     * when invokeSoap throws before returning, which is how onPostExecute tells "no reply" apart
     * from a reply.
     */
    String response = "";
    /**
     * Holds the last ErrorMsg or Message text parsed from the reply. After a non-empty reply, an
     * empty value is the only case in which stored login values are removed.
     */
    String errorMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The builder has no detections or penalties set, so this replaces any VM policy set
        // earlier in the process with one that checks nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Loads the login preferences only when this instance has none yet.
        if (loginPrefs == null)
            loginPrefs = PrefsHelper.getPrefs(this, "login_Prefs", Context.MODE_PRIVATE);

    }


    @Override
    protected void onPause() {
        super.onPause();
        // While the screen is off, the timer is left running, so the session can still expire
        // while the device sleeps. While the screen is on, the timer restarts from the full 15
        // minutes.
        if (!WebServiceUtil.isScreenOn(TimeoutActivity.this)) {
            Log.v("TimeoutActivity", "OnPause ");
        } else {
            if (sessionTimer != null) {
                sessionTimer.cancel();
                sessionTimer.start();
            }
        }
    }


    /**
     * Session Timer which fires every second and if screen is not touched for 15 mins, logs off
     * the user
     */
    @Override
    public void onResume() {
        super.onResume();
        // The timer is static, so one started by another activity is restarted here rather than
        // replaced. It stays bound to the activity instance that first created it.
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer.start();
        } else {
            sessionTimer = new SessionTimer(timeoutMillis, tickMillis);
            // Start the timer the first time this activity is displayed.
            sessionTimer.start();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Only restarts an existing timer. Creating the first one is left to onResume, which
        // follows onStart.
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer.start();
        }
    }


    @Override
    public void onStop() {
        // With the screen on, a stop means this activity left the foreground, so the timer is
        // cancelled. The next activity's onStart or onResume starts it again. With the screen off,
        // the timer keeps running.
        if (!WebServiceUtil.isScreenOn(TimeoutActivity.this)) {
            Log.v("TimeoutActivity", "OnStop");
        } else {
            if (sessionTimer != null) {
                sessionTimer.cancel();
            }
        }
        super.onStop();
    }


    /**
     * Sends the logout request on a worker thread. It returns the caught Exception, or null on
     * success, to onPostExecute, which runs on the main thread.
     */
    public class LogoutTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Void... params) {
            try {

                StringBuilder bodyBuilder = new StringBuilder();

                String xmlPhd = "";
                // The request body is a single empty element; xmlPhd adds nothing to it.
                bodyBuilder.append("<setAD_logoutUser xmlns=\"http://tempuri.org/\" />");

                String xml = bodyBuilder.toString() + xmlPhd;

                // The reply is kept in the field so that onPostExecute can check whether anything
                // came back.
                response = WebServiceUtil.invokeSoap("", xml, TimeoutActivity.this);

                XmlParser parser = new XmlParser();
                Document document = parser.parseXml(response);

                // Each Error element overwrites errorMessage, so with several of them only the
                // last ErrorMsg is kept.
                NodeList errorNodes = document.getElementsByTagName("Error");
                if (!(errorNodes.getLength() == 0)) {
                    for (int j = 0; j < errorNodes.getLength(); j++) {
                        Element infoObject = (Element) errorNodes.item(j);
                        errorMessage = parser.getElementText(infoObject, "ErrorMsg");
                    }
                }

                // Table1 elements are read after the Error elements. With one of each,
                // errorMessage ends up holding the Table1 Message, not the ErrorMsg.
                NodeList logoutNodes = document.getElementsByTagName("Table1");
                for (int k = 0; k < logoutNodes.getLength(); k++) {
                    Element infoObject = (Element) logoutNodes.item(k);
                    errorMessage = parser.getElementText(infoObject, "Message");
                }


            } catch (Exception e) {
                // Catches any failure here, whether from the network call, parsing, or reading
                // elements. The Exception is handed back as the task result.
                Log.e("TimeoutActivity", "Logout call failed", e);
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object results) {
            // If no reply came, the login screen opens as on the offline path. With any message,
            // the user stays logged in.
            if (results instanceof Exception && response.length() == 0) {
                Intent afterLogoutIntent = new Intent(TimeoutActivity.this, AppointmentLogin.class);
                afterLogoutIntent.putExtra("login", "no");
                // NEW_TASK with CLEAR_TASK finishes every activity in the task, so Back cannot
                // return to a screen that was showing while logged in.
                afterLogoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(afterLogoutIntent);
                finish();
                return;
            }
            // If a reply arrived but handling it threw, neither branch runs and the current screen
            // stays open.
            if ((response.length() != 0) && (errorMessage.equals(""))) {

                // prefs and editor are the activity fields declared below the task. They point at
                // the same "login_Prefs" file loaded in onCreate.
                prefs = PrefsHelper.getPrefs(TimeoutActivity.this,
                        "login_Prefs", MODE_PRIVATE);
                editor = prefs.edit();
                // Removes the credential, profile and session keys. The final commit writes all of
                // the removals synchronously.
                editor.remove("USERNAME");
                editor.apply();
                editor.remove("PASSWORD");
                editor.apply();
                editor.remove("TENANTNUMBER");
                editor.apply();
                editor.remove("NAME");
                editor.apply();
                editor.remove("EMAIL");
                editor.apply();
                editor.remove("MOBILENUMBER");
                editor.apply();
                editor.remove("sessionID");
                editor.apply();
                editor.remove("loginTag");
                editor.apply();
                editor.commit();
                Intent afterLogoutIntent = new Intent(TimeoutActivity.this, AppointmentLogin.class);
                afterLogoutIntent.putExtra("login", "no");
                afterLogoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(afterLogoutIntent);
                finish();

            }

        }
    }


    PrefsHelper prefs;
    PrefsHelper.PrefsEditor editor;

    /**
     * Inner class, so onFinish works through the activity instance that created the timer, not
     * through whichever activity is showing now.
     */
    private class SessionTimer extends CountDownTimer {


        private SessionTimer(long timeoutMillis, long tickMillis) {
            super(timeoutMillis, tickMillis);

        }

        @Override
        public void onFinish() {

            // Clearing the static reference makes the next onResume build a fresh timer bound to
            // that activity. Until then, the other callbacks skip the null timer.
            if (sessionTimer != null) {
                sessionTimer.cancel();
                sessionTimer = null;
            }

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no network, so both null and "not
            // connected" take the offline path.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {

                new LogoutTask().execute();

            } else {
                Intent afterLogoutIntent = new Intent(TimeoutActivity.this, AppointmentLogin.class);
                afterLogoutIntent.putExtra("login", "no");
                afterLogoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(afterLogoutIntent);
                finish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            System.out.println("Timer  : " + millisUntilFinished / 1000);
        }
    }

    /**
     * Called for touch, key and trackball events, so any input pushes the logout back to a full 15
     * minutes from now.
     */
    @Override
    public void onUserInteraction() {
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer.start();
        }
    }

    public static TimeoutActivity.SessionTimer sessionTimer;

}
