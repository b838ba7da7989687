/*
 * Shows the signed-in tenant's notifications, fetched from a SOAP service, and a bottom tab bar
 * that leads to the home, help and profile screens. onCreate reads the tenant number and an
 * optional "Messages" intent extra. If a network is connected it starts FetchNotificationsTask;
 * otherwise a dialog closes the screen. The task fills the shared notifications list on a
 * background thread. Its onPostExecute then either calls showNotifications, which binds the list
 * to NotificationAdapter, or reveals the error label. Because progressDialog, responseXml,
 * notifications and messages are shared across these steps, onCreate must set tenantNumber,
 * messages and notifications before the task runs.
 */
package com.braleria.OAM.Phase2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.portal.core.entity.NotificationItem;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.BookAppointments.AppointmentProfile;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.HelpActivity;
import com.braleria.OAM.mActivity.TimeoutActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NotificationActivity extends TimeoutActivity implements View.OnClickListener {
    RelativeLayout createRequestLayout;
    /**
     * Bottom tab buttons; onClick tells them apart by comparing the clicked view with these
     * fields.
     */
    LinearLayout homeButton, helpButton, profileButton, notificationButton;
    ImageView backButton, homeIcon, helpIcon, profileIcon, notificationIcon, createRequestIcon;
    /**
     * Thin bars under each tab; highlightBottomTabs colours the current one yellow and the rest
     * white.
     */
    View homeIndicator, helpIndicator, profileIndicator, notificationIndicator;

    /**
     * Read from login_Prefs in onCreate and sent as sPartner; if nothing is stored, the request
     * still goes out with an empty partner.
     */
    String tenantNumber = "";

    /**
     * Runs one notifications request: a progress dialog on the UI thread, the SOAP call and parse
     * on a worker thread, then result handling back on the UI thread. errorMessage stays empty
     * unless the response holds an Error element.
     */
    private class FetchNotificationsTask extends AsyncTask<Void, Void, Object> {
        String errorMessage = "";

        @Override
        public void onPreExecute() {
            // From Lollipop on the dialog uses the Material light alert theme; older devices get
            // the default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(
                        NotificationActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(
                        NotificationActivity.this);
            }
            progressDialog.setMessage(getString(R.string.plzWait));
            // Back cannot dismiss it, so it stays up until onPostExecute or onDestroy closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Reset before the call so an earlier response cannot be taken for success.
            responseXml = "";
        }

        @Override
        public Object doInBackground(Void... voids) {
            try {
                // The Username, Password and PartnerID elements are sent empty; only the partner
                // number in the body says whose notifications are wanted.
                String headerXml = "<Username></Username>"
                        + "<Password></Password>" +
                        "<PartnerID></PartnerID>" + "";
                String bodyXML = "<GETSPFM_NOTIFICATIONS_GET xmlns=\"http://tempuri.org/\">" +
                        "<sPartner>" + tenantNumber + "</sPartner></GETSPFM_NOTIFICATIONS_GET>";

                // A blocking network call, which is why it runs here on the worker thread.
                responseXml = WebServiceUtil.invokeSoap(headerXml, bodyXML, NotificationActivity.this);

                XmlParser xmlParser = new XmlParser();
                Document doc = xmlParser.parseXml(responseXml);
                // Each Return element becomes one NotificationItem with its description, schedule
                // date and title; despite the variable name, these are the results.
                NodeList errorNodeList = doc.getElementsByTagName("Return");
                // Cleared before filling, so a repeated run does not append duplicates.
                notifications.clear();
                for (int i = 0; i < errorNodeList.getLength(); i++) {
                    NotificationItem object = new NotificationItem();
                    Element errorElement = (Element) errorNodeList.item(i);
                    object.setDescription(xmlParser.getValue(errorElement, "NOTIF_DESCR"));
                    object.setScheduleDate(xmlParser.getValue(errorElement, "SCHEDULE_DATE"));
                    object.setTitle(xmlParser.getValue(errorElement, "TITLE"));
                    notifications.add(object);
                }

                // Error elements are read after the Return ones. When there are several, the last
                // Message wins, and any non-empty message makes onPostExecute show an error
                // instead of the list.
                errorNodeList = doc.getElementsByTagName("Error");
                for (int i = 0; i < errorNodeList.getLength(); i++) {
                    Element errorElement = (Element) errorNodeList.item(i);
                    errorMessage = xmlParser.getValue(errorElement, "Message");
                }
            } catch (Exception ex) {
                // Any failure, in the network call or in parsing, empties responseXml.
                // onPostExecute treats that as a failure: the error label, no list, no error dialog.
                responseXml = "";
            }
            // onPostExecute reads the responseXml field rather than this return value; both hold
            // the same string.
            return responseXml;
        }

        @Override
        public void onPostExecute(Object result) {
            // dismiss the progress dialog
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // An empty response means the call failed. The dialog is already closed and the error
            // label is shown.
            if (responseXml.length() != 0) {
                if (errorMessage.equals("")) {
                    showNotifications();
                } else {
                    // The service's message is shown with a period added, and the error label is
                    // revealed behind the dialog.
                    TouchIdDialogHelper.showDialogDismissing(NotificationActivity.this, errorMessage + ".", false);
                    notificationError.setVisibility(View.VISIBLE);
                }
            } else {
                notificationError.setVisibility(View.VISIBLE);
            }
        }
    }

    ProgressDialog progressDialog;
    String responseXml;

    ArrayList<NotificationItem> notifications;

    ListView notificationList;
    TextView registerLabel, notificationError;

    PrefsHelper login_Prefs, localPrefs;

    /**
     * Called from onPostExecute only after a non-empty response with no error message. The guarded
     * dismiss is harmless when the dialog is already closed.
     */
    private void showNotifications() {
        // dismiss the progress dialog
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        NotificationAdapter notificationAdapter;
        // Example: the service returns no Return elements. If the screen was opened without a
        // "Messages" extra, messages is null and only the error label appears. With the extra
        // "Hello", the list shows one row reading Hello, dated by getToday.
        if (notifications.size() == 0) {
            if (messages == null) {
                notificationError.setVisibility(View.VISIBLE);
                return;
            }
            // nothing from the service: fall back to the message passed with the intent
            NotificationItem object = new NotificationItem();
            object.setDescription(messages);
            object.setScheduleDate(WebServiceUtil.getToday());
            notifications.add(object);
            notificationAdapter = new NotificationAdapter(NotificationActivity.this, notifications);
        } else {
            notificationAdapter = new NotificationAdapter(NotificationActivity.this, notifications);
        }
        notificationList.setAdapter(notificationAdapter);
    }

    /**
     * Feature flags read from local_data_Prefs. The create-request button does anything only when
     * at least one of them equals "1", ignoring case.
     */
    String maintenanceTab = "", commAreaTab = "", serviceRequestTab = "";

    /**
     * Adapter over the list it is given, not a copy; getCount reads that list's current size each
     * time.
     */
    public class NotificationAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<NotificationItem> items;

        public NotificationAdapter(Context context, ArrayList<NotificationItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so an id only identifies a row while the list keeps
            // its order.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View layout = view;
            // A recycled row is reused as is; only a null one is inflated, with attachToRoot false
            // because the ListView adds the row itself.
            if (view == null) {
                layout = LayoutInflater.from(context).inflate(
                        R.layout.notification_cardview_phase2, viewGroup, false);
            }

            NotificationItem object = (NotificationItem) getItem(i);

            TextView ticketNo = (TextView) layout.findViewById(R.id.tv_Name);
            TextView dateView = (TextView) layout.findViewById(R.id.tv_date);

            ticketNo.setTypeface(WebServiceUtil.loadFont(NotificationActivity.this, "bold"));
            dateView.setTypeface(WebServiceUtil.loadFont(NotificationActivity.this, "Light"));

            // The description is read as HTML, so markup from the service is rendered. Plain web
            // addresses are then turned into links, and LinkMovementMethod makes tapping them open
            // the link.
            ticketNo.setText(Html.fromHtml(object.getDescription()));
            Linkify.addLinks(ticketNo, Linkify.WEB_URLS);
            ticketNo.setMovementMethod(LinkMovementMethod.getInstance());
            ticketNo.setLinkTextColor(ContextCompat.getColor(NotificationActivity.this, R.color.primary_color));
            // The schedule date must match this pattern, with a numeric offset such as +0400 after
            // the seconds; the row then shows it as day, short month name and year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            // A date that fails to parse leaves the date empty and the row is still returned.
            try {
                Date tempDate = dateFormat.parse(object.getScheduleDate());
                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
                // The day is printed in the phone's own time zone.
                String dateFirst = format.format(tempDate);
                dateView.setText(dateFirst);
            } catch (Exception ex) {
                dateView.setText("");
            }

            return layout;
        }
    }

    /**
     * Closes a dialog still open from a running fetch, so it does not outlive the activity's
     * window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Marks the notification tab as current: the bell icon is active with a yellow indicator, and
     * the other three icons are inactive with white indicators.
     */
    public void highlightBottomTabs() {

        homeIcon.setImageResource(R.drawable.home_in_active3x);
        helpIcon.setImageResource(R.drawable.help_in_active3x);
        profileIcon.setImageResource(R.drawable.profile_in_active3x);
        notificationIcon.setImageResource(R.drawable.bell_active3x);

        homeIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        helpIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        profileIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        notificationIndicator.setBackgroundColor(getResources().getColor(R.color.yellow_primary_color));
    }

    /**
     * Help, profile and home each open their screen with CLEAR_TOP, so an existing instance lower
     * in the stack comes forward and the activities above it close. overridePendingTransition(0,
     * 0) removes the switch animation. The notification button and any other view reach the final
     * else and do nothing.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        if (view == helpButton) {
            intent = new Intent(this, HelpActivity.class);
            // addFlags here and setFlags below have the same effect, because a new intent starts
            // with no flags.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (view == profileButton) {
            intent = new Intent(this, AppointmentProfile.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (view == createRequestLayout) {
            // The bottom sheet tagged ticketfragment opens only when some tab flag is "1". The
            // branch returns either way, so no activity is started.
            if (maintenanceTab.equalsIgnoreCase("1") || commAreaTab.equalsIgnoreCase("1")
                                            || serviceRequestTab.equalsIgnoreCase("1")) {
                    DialogFragment videoFragment1 = new BottomNavFragment("noti");
                    videoFragment1.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
                    videoFragment1.show(getSupportFragmentManager(), "ticketfragment");
            }
            return;
        } else if (view == homeButton) {
            intent = new Intent(this, DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            return;
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Mode 0 is the same value as the Context.MODE_PRIVATE used for login_Prefs below.
        localPrefs = PrefsHelper.getPrefs(this, "local_data_Prefs", 0);
        notificationList = (ListView) findViewById(R.id.list);

        backButton = (ImageView) findViewById(R.id.tv_back);
        homeButton = (LinearLayout) findViewById(R.id.ll_home_btn);
        helpButton = (LinearLayout) findViewById(R.id.ll_help_btn);
        profileButton = (LinearLayout) findViewById(R.id.ll_profile_btn);
        notificationButton = (LinearLayout) findViewById(R.id.ll_noti_btn);
        createRequestLayout = (RelativeLayout) findViewById(R.id.rl_create_Request);

        homeIcon = (ImageView) findViewById(R.id.iv_home);
        helpIcon = (ImageView) findViewById(R.id.iv_help);
        profileIcon = (ImageView) findViewById(R.id.iv_profile);
        notificationIcon = (ImageView) findViewById(R.id.iv_noti);
        createRequestIcon = (ImageView) findViewById(R.id.iv_createReq);

        homeIndicator = findViewById(R.id.v_home);
        helpIndicator = findViewById(R.id.v_help);
        profileIndicator = findViewById(R.id.v_profile);
        notificationIndicator = findViewById(R.id.v_noti);

        homeButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        notificationButton.setOnClickListener(this);
        createRequestLayout.setOnClickListener(this);

        // Must run after the icon and indicator lookups above, which it uses.
        highlightBottomTabs();

        maintenanceTab = localPrefs.getString("MAINTENANCE_TAB", "");
        commAreaTab = localPrefs.getString("COMMAREA_TAB", "");
        serviceRequestTab = localPrefs.getString("SR_TAB", "");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        registerLabel = (TextView) findViewById(R.id.tv_register_label);
        registerLabel.setText("Notification");
        notificationError = (TextView) findViewById(R.id.notification_error);

        login_Prefs = PrefsHelper.getPrefs(this, "login_Prefs", Context.MODE_PRIVATE);
        // Must be set before the task starts, because doInBackground builds the request body from
        // it.
        tenantNumber = login_Prefs.getString("TENANTNUMBER", "");

        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, replacing the field's initial empty
        // string; showNotifications treats null as having nothing to fall back on.
        messages = intent.getStringExtra("Messages");
        String login = intent.getStringExtra("login");

        notifications = new ArrayList<>();
        notifications.clear();

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetiworkInfo = connectivityManager.getActiveNetworkInfo();

        // Only a connected active network starts the fetch; a null NetworkInfo means there is no
        // active network.
        if (activeNetiworkInfo != null && activeNetiworkInfo.isConnected()) {
            new FetchNotificationsTask().execute();
        } else {
            // if network connection is not available
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationActivity.this);
            alertDialog.setTitle("Notification");
            alertDialog.setCancelable(false);
            alertDialog.setMessage("NetworkConnection not available.");
            alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog cannot be cancelled, so this button is the only way out; it
                    // finishes the activity.
                    finish();
                    onBackPressed();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * This initial value lasts only until onCreate overwrites it with the intent extra.
     */
    String messages = "";
}
