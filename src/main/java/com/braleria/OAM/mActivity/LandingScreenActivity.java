/*
 * Shows a three-page feature walkthrough and, while it is on screen, loads the server's service
 * status and registers the device for push notifications. onCreate reads saved login details,
 * starts ServiceStatusTask, starts PushRegistrationTask when a network is up, then builds the
 * pager and its row of dot indicators. ServiceStatusTask runs in three steps. onPreExecute shows a
 * blocking progress dialog and clears its fields. doInBackground sends a SOAP request, parses the
 * reply and writes the results into the "status_Prefs" store through the shared statusEditor.
 * onPostExecute dismisses the dialog and may show a status dialog or exit the app. The Skip button
 * leaves for the dashboard when a tenant number is saved, or for the login screen otherwise.
 */
package com.braleria.OAM.mActivity;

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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.core.push.MyPushFireBaseIDService;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.google.firebase.iid.FirebaseInstanceId;
import com.braleria.OAM.BookAppointments.AppointmentLogin;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.R;
import com.braleria.OAM.pushNotification.PushRegistrationTask;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.droidsonroids.gif.GifImageView;

public class LandingScreenActivity extends AppCompatActivity implements View.OnClickListener {


    TextView skipTextView;
    ViewPager viewPager;
    LinearLayout dotsLayout;
    /**
     * One indicator image per pager page, indexed by page position; built in onCreate after the
     * adapter is set.
     */
    private ImageView[] dotViews;
    /**
     * Taken from the adapter's page count, so the dots always match the number of feature GIFs.
     */
    private int dotCount;

    /**
     * Only ever set here, to -1 when a non-empty status response arrives.
     */
    int selectedIndex;
    /**
     * statusPrefs and statusEditor are opened in onCreate and then shared with ServiceStatusTask,
     * which writes every status key through statusEditor.
     */
    PrefsHelper statusPrefs;
    PrefsHelper.PrefsEditor statusEditor;
    String surveyStatusLandDrawer;
    /**
     * Created and shown in ServiceStatusTask.onPreExecute; onPostExecute only handles the result
     * while this dialog is still showing.
     */
    ProgressDialog progressDialog;

    PrefsHelper loginPrefs;
    /**
     * Each of these is read from "login_Prefs" in onCreate. tenantNumber decides where Skip goes,
     * and savedTenantNumber is the value passed on to the dashboard.
     */
    String tenantNumber = "", name = "", email = "", mobileNumber = "", savedTenantNumber = "", pushToken = "";
    String slideTitle1 = "Easily create service request";
    String slideTitle2 = "Instant push notifications";
    String slideTitle3 = "Make your payment";

    String slideDesc1 = "Then view the status of each request\n" +
            "and rate your experience upon completion.";
    String slideDesc2 = "Stay up to date on upcoming events,\n" +
            "important notices and service requests.";
    String slideDesc3 = "View all your properties,\n" +
            "including other important information & actions.";
    /**
     * Filled in onCreate and read by FeaturePagerAdapter by page position, so each list needs at
     * least as many entries as there are GIFs.
     */
    public ArrayList<String> slideTitles = new ArrayList<>();
    public ArrayList<String> slideDescriptions = new ArrayList<>();
    String appStatus = "";
    String versionName = "";
    /**
     * Both are sent in the service-status SOAP body. macId is read again in onPreExecute before
     * each request.
     */
    String macId = "", bookingKey = "";

    /**
     * Starts ServiceStatusTask only when there is an active, connected network.
     */
    public void fetchServiceStatus() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            ServiceStatusTask serviceStatusTask = new ServiceStatusTask();
            serviceStatusTask.execute();
        } else {
            // Offline, the task never runs, so no keys in "status_Prefs" are rewritten on this
            // launch.
            TouchIdDialogHelper.showDialogDismissing(this, "Apppointment@NetworkConnection not available.", false);
        }
    }


    @Override
    public void onClick(View v) {
        // Skip is the only view registered with this listener, and it is matched by reference.
        if (v == skipTextView) {
            Intent intent;
            // A non-empty saved tenant number sends the user to the dashboard with the saved
            // profile; otherwise the login screen opens with "login" set to "no".
            if (!tenantNumber.equals("")) {
                intent = new Intent(this, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("BpName", name);
                intent.putExtra("EMail", email);
                intent.putExtra("Mobile", mobileNumber);
                intent.putExtra("tenantNumber", savedTenantNumber);
                intent.putExtra("screen", "login");
            } else {
                intent = new Intent(this, AppointmentLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("login", "no");
                intent.putExtra("SWIPE", "Splash");
            }
            // Finishing removes the landing screen, so pressing Back from the next screen does not
            // return here.
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_screen_layout);
        // Missing keys come back as empty strings, so a first launch with nothing saved routes
        // Skip to the login screen.
        loginPrefs = PrefsHelper.getPrefs(this, "login_Prefs", Context.MODE_PRIVATE);
        tenantNumber = loginPrefs.getString("TENANTNUMBER", "");
        name = loginPrefs.getString("NAME", "");
        email = loginPrefs.getString("EMAIL", "");
        mobileNumber = loginPrefs.getString("MOBILENUMBER", "");
        savedTenantNumber = loginPrefs.getString("TENANTNUMBER", "");

        pushToken = FirebaseInstanceId.getInstance().getToken();
        macId = WebServiceUtil.getAndroidId(this);
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        try {
            // If the package lookup fails, versionName stays empty and is sent as an empty
            // sVersion.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            String packageName = info.packageName;
            int versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        statusPrefs = PrefsHelper.getPrefs(this, "status_Prefs", MODE_PRIVATE);
        statusEditor = statusPrefs.edit();
        bookingKey = WebServiceUtil.getSignatureHash(this);
        Log.e("key", bookingKey);
        // The status request starts before push registration. With no network, this shows a
        // dismissing dialog and the push branch below then shows a dialog that finishes the
        // activity.
        fetchServiceStatus();
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // The push token and macId are registered only when a connection is present; its result is
        // not read here.
        if (netInfo != null && netInfo.isConnected()) {
            PushRegistrationTask pushRegisterTask = new PushRegistrationTask(this, "", "" + macId, "X", pushToken);
            pushRegisterTask.execute();
        } else {
            TouchIdDialogHelper.showDialogFinishingActivity(this, "Network connection not found.", false);
        }
        // These must be added before setAdapter, because instantiateItem reads titles and
        // descriptions by position.
        slideTitles.add(slideTitle1);
        slideTitles.add(slideTitle2);
        slideTitles.add(slideTitle3);
        slideDescriptions.add(slideDesc1);
        slideDescriptions.add(slideDesc2);
        slideDescriptions.add(slideDesc3);
        skipTextView = (TextView) findViewById(R.id.tv_DemoActivity_Skip);
        skipTextView.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_DemoActivity_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.SliderDots);
        FeaturePagerAdapter adapter = new FeaturePagerAdapter(this);
        viewPager.setAdapter(adapter);
        // featureGifs has three entries, so three dots are created.
        dotCount = adapter.getCount();
        dotViews = new ImageView[dotCount];
        for (int i = 0; i < dotCount; i++) {
            dotViews[i] = new ImageView(this);
            dotViews[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, so the gap is 8 px on each side whatever the
            // screen density.
            params.setMargins(8, 0, 8, 0);
            dotsLayout.addView(dotViews[i], params);
        }

        // The pager opens on page 0, so the first dot starts out active without a page-change
        // event.
        dotViews[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Highlights the dot of the selected page
            @Override
            public void onPageSelected(int position) {
                // All dots are reset first so only one stays active; swiping from page 0 to 1
                // clears dot 0 and then marks dot 1.
                for (int i = 0; i < dotCount; i++) {
                    dotViews[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
                }
                dotViews[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Supplies one inflated slide per GIF, pairing featureGifs[position] with the title and
     * description at the same index.
     */
    public class FeaturePagerAdapter extends PagerAdapter {
        private Context context;
        /**
         * Its length is the page count, so adding a GIF also needs a matching title and
         * description.
         */
        private Integer[] featureGifs = {R.raw.feature1, R.raw.feature2, R.raw.feature3};
        private LayoutInflater inflater;

        public FeaturePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call inflates a new slide view; pages are never reused. ViewPager creates and
            // destroys them as the user swipes.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.list_item_demopager_layout, null);
            GifImageView iv = (GifImageView) v.findViewById(R.id.iv_pager_imageview);
            TextView tvTitle = (TextView) v.findViewById(R.id.tv_firstText_ls);
            TextView tvDesc = (TextView) v.findViewById(R.id.tv_secondText_ls);
            tvTitle.setText(slideTitles.get(position));
            tvDesc.setText(slideDescriptions.get(position));
            tvTitle.setTypeface(WebServiceUtil.loadFont(context, "bold"));
            tvDesc.setTypeface(WebServiceUtil.loadFont(context, "regular"));
            // The inflated view is passed back to ViewPager as the page key for isViewFromObject
            // and destroyItem.
            iv.setScrollContainer(false);
            iv.setImageResource(featureGifs[position]);
            ((ViewPager) container).addView(v, 0);
            return v;
        }

        @Override
        public int getCount() {
            return featureGifs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page keys are the views themselves, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pager = (ViewPager) container;
            View view = (View) object;
            // Removes the same view that instantiateItem added, which keeps the pager's children
            // in step with its page keys.
            pager.removeView(view);
        }
    }

    /**
     * Requests the service status, copies every returned field into "status_Prefs", and reacts to
     * the status code on the UI thread. The fields carry values from doInBackground to
     * onPostExecute.
     */
    private class ServiceStatusTask extends AsyncTask<Void, Void, Object> {
        /**
         * Stays empty when the call throws; onPostExecute treats an empty response as a failed
         * connection.
         */
        Object response = "";
        String statusCode = "";
        String statusMsg = "";
        String notificationStatus = "";
        String wsVersion = "";
        String wsUrlPath = "";
        String surveyStatus = "";
        String surveyMsg = "";
        String surveyPath = "";
        String liveChatStatus = "";
        String liveChatMsg = "";
        String serverMessage = "";
        String liveChatPath = "";
        String faqLink = "";
        String faqStatus = "";
        String tncLink = "";
        String tncStatus = "";

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                String METHOD_NAME = "GET_SERVICE_STATUS";
                // The request body sends language EN, app status 0, the app version, macId,
                // platform Android and the signature hash.
                String soap = "<" + METHOD_NAME + " xmlns=\"http://tempuri.org/\">" + "<sLangu>EN</sLangu>" +
                        "<sAPPStatus>0</sAPPStatus>" + "<sVersion>" + versionName + "</sVersion>" + "<sMacID>" + macId + "</sMacID>" +
                        "<sPlatform>Android</sPlatform>" + "<sBKey>" + bookingKey + "</sBKey>" + "</" + METHOD_NAME + ">";

                // The header carries empty credentials; the body asks for the service status
                response = WebServiceUtil.invokeSoap("<Username></Username><Password></Password><PartnerID></PartnerID>" + "", soap, LandingScreenActivity.this);

                XmlParser parser = new XmlParser();
                // Parsing failures fall into the catch below, which clears response so the user
                // sees the connection-failure dialog.
                Document doc = parser.parseXml(response.toString());
                NodeList statusList = doc.getElementsByTagName("Status");
                NodeList resultList = doc.getElementsByTagName("Result");
                // When there are several Result elements, the last MESSAGE read wins.
                if (resultList.getLength() != 0) {
                    for (int i = 0; i < resultList.getLength(); i++) {
                        Element element = (Element) resultList.item(i);
                        serverMessage = parser.getValue(element, "MESSAGE");
                    }
                }
                if (statusList.getLength() != 0) {
                    // Each Status element overwrites the fields, so the last one wins. Each one
                    // also passes its notification status to the push service instance.
                    for (int i = 0; i < statusList.getLength(); i++) {
                        Element element = (Element) statusList.item(i);
                        statusCode = parser.getValue(element, "StatusCode");
                        statusMsg = parser.getValue(element, "StatusMsg");
                        notificationStatus = parser.getValue(element, "NotificationStatus");
                        wsUrlPath = parser.getValue(element, "WSPath");
                        wsVersion = parser.getValue(element, "SV");
                        surveyStatus = parser.getValue(element, "SurveyStatus");
                        surveyMsg = parser.getValue(element, "SurveyMsg");
                        surveyPath = parser.getValue(element, "SurveyPath");
                        surveyStatus = parser.getValue(element, "SurveyStatus");
                        liveChatStatus = parser.getValue(element, "LiveChatStatus");
                        liveChatMsg = parser.getValue(element, "LiveChatMsg");
                        liveChatPath = parser.getValue(element, "LiveChatPath");
                        faqStatus = parser.getValue(element, "FAQStatus");
                        faqLink = parser.getValue(element, "FAQLink");
                        tncStatus = parser.getValue(element, "TNCStatus");
                        tncLink = parser.getValue(element, "TNCLink");
                        MyPushFireBaseIDService instanceClass = MyPushFireBaseIDService.getInstance();
                        instanceClass.setNotificationStatus(notificationStatus);
                    }
                }


                // When a new service path came back, the old key is dropped before the block below
                // writes the fresh value.
                if (!wsUrlPath.equals("")) {
                    statusEditor.remove("WSURLPath");
                    statusEditor.commit();
                    statusEditor.apply();
                }
                // These keys are written only when the response held a Status element, so the
                // stored path, version and notification status are kept otherwise.
                if (statusList.getLength() != 0) {
                    statusEditor.putString("WSURLPath", wsUrlPath);
                    statusEditor.putString("WSVersion", wsVersion);
                    statusEditor.putBoolean("WSURLPathADDED", true);
                    statusEditor.putString("NotificationStatus", notificationStatus);
                    statusEditor.apply();
                }


                // SurveyStatus is stored as "0" on both paths; only the message and path follow
                // the server.
                if (surveyStatus.equals("1")) {
                    statusEditor.putString("SurveyStatus", "0");
                    statusEditor.putString("SurveyMsg", surveyMsg);
                } else {
                    statusEditor.putString("SurveyStatus", "0");
                    statusEditor.putString("SurveyMsg", surveyMsg);
                }
                // These keys are written whether or not a Status element was present, so a reply
                // without one stores empty strings for them.
                statusEditor.putString("SurveyPath", surveyPath);
                statusEditor.putString("SurveyStatus_LandDrawer", surveyStatusLandDrawer);
                statusEditor.putString("SurveyMsg", surveyMsg);
                statusEditor.putString("SurveyPath", surveyPath);
                statusEditor.putString("LiveChatStatus", liveChatStatus);
                statusEditor.putString("LiveChatMsg", liveChatMsg);
                statusEditor.putString("LiveChatPath", liveChatPath);

                // An empty FAQ or terms link is replaced by a built-in default, so the stored link
                // is never empty.
                statusEditor.putString("FAQLINK", (faqLink.equals("")) ? "https://www.landlord.example/en/properties/faq" : faqLink);
                statusEditor.putString("TNCLINK", (tncLink.equals("")) ? "https://www.landlord.example/eservice/terms" : tncLink);

                statusEditor.putString("FAQSTATUS", faqStatus);
                statusEditor.putString("TNCSTATUS", tncStatus);


                statusEditor.commit();
                statusEditor.apply();

            } catch (Exception e) {
                response = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // If the progress dialog is no longer showing, the result is dropped and no dialog
            // appears.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (response.toString().length() != 0) {
                    selectedIndex = -1;
                    // Any non-empty MESSAGE in a Result element exits the app before status codes
                    // are checked.
                    if (!serverMessage.equals("")) {
                        WebServiceUtil.exitApp();
                        return;
                    }
                    // Both branches map status codes the same way. For example, code "0" shows
                    // statusMsg in a dialog that finishes the screen, "2" shows an update prompt,
                    // and an empty code asks the user to retry. Any other code shows nothing, and
                    // the walkthrough stays usable.
                    if (appStatus != null && appStatus.equals("0")) {
                        if (statusCode.equals("0")) {
                            TouchIdDialogHelper.showDialogFinishingContext(LandingScreenActivity.this, statusMsg, false);
                        } else if (statusCode.equals("2")) {
                            TouchIdDialogHelper.showDialogUpdateApp(LandingScreenActivity.this, statusMsg, false);
                        } else if (statusCode.length() == 0) {
                            TouchIdDialogHelper.showDialogDismissing(LandingScreenActivity.this, "Server connection failed, please try again.", false);
                        }
                    } else if (statusCode != null && statusCode.equals("0")) {
                        TouchIdDialogHelper.showDialogFinishingContext(LandingScreenActivity.this, statusMsg, false);
                    } else if (statusCode != null && statusCode.equals("2")) {
                        TouchIdDialogHelper.showDialogUpdateApp(LandingScreenActivity.this, statusMsg, false);
                    } else if (statusCode != null && statusCode.length() == 0) {
                        TouchIdDialogHelper.showDialogDismissing(LandingScreenActivity.this, "Server connection failed, please try again.", false);
                    }
                } else {
                    // Reached when the call threw or returned nothing.
                    TouchIdDialogHelper.showDialogDismissing(LandingScreenActivity.this, "Unable to connect the server.Please try again after some time.", false);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // On API 23 and above, the dialog uses the Material light alert theme; older devices
            // get the default style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                progressDialog = new ProgressDialog(LandingScreenActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(LandingScreenActivity.this);
            }
            progressDialog.setMessage("" + getString(R.string.plzWait));
            // The dialog is not cancelable, so the user waits on it until onPostExecute dismisses
            // it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Clearing the fields stops a rerun of this task from reusing values from an earlier
            // response.
            statusCode = "";
            statusMsg = "";
            wsVersion = "";
            wsUrlPath = "";
            surveyStatus = "";
            surveyMsg = "";
            surveyPath = "";
            liveChatStatus = "";
            liveChatMsg = "";
            liveChatPath = "";
            faqLink = "";
            faqStatus = "";
            tncLink = "";
            tncStatus = "";
            response = "";
            // Runs on the UI thread before doInBackground, so the request body uses a freshly read
            // Android ID.
            macId = WebServiceUtil.getAndroidId(LandingScreenActivity.this);

        }
    }
}
