/*
 * Shows the signed-in user's property contracts, one per page in a ViewPager, after loading them
 * from a SOAP service, and saves the selected page's property details to local preferences.
 * onCreate binds views and reads login preferences. With a "splash" screen extra it first runs the
 * service-status request, which can chain into the contract request. With no screen extra it goes
 * straight to the contract request, and any other screen value starts neither. Both requests are
 * AsyncTasks that fill activity fields in the background and choose in onPostExecute between an
 * error dialog and showProperties. The tasks share one progress dialog: showProgress opens it and
 * whichever branch ends the chain hides it. onCreate also starts push registration when a network
 * is connected.
 */
package com.braleria.OAM.Phase2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.adapter.DashboardPagerAdapter;
import app.model.ContractInfo;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;
import app.common.core.push.MyPushFireBaseIDService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.braleria.OAM.R;
import com.braleria.OAM.BookAppointments.AppointmentProfile;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.mActivity.HelpActivity;
import com.braleria.OAM.mActivity.TimeoutActivity;
import com.braleria.OAM.pushNotification.PushRegistrationTask;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Button clicks land in onClick through this class, so each bottom bar view is registered with
 * this as its listener.
 */
public class DashboardActivity extends TimeoutActivity implements View.OnClickListener {

    /**
     * versionName, macId and bKey are put into the service-status request body, and tenantNumber
     * is sent both as the partner id for contracts and to push registration. errorMsg and message
     * are filled from the contract reply and read by PartnerContractsTask.onPostExecute.
     * serverFlag picks which decision group ServiceStatusTask.onPostExecute uses.
     */
    String tenantNumber = "", serverFlag = "", versionName = "", bKey = "", macId = "", errorMsg = "", message = "", requestedUnitNo = "", screenName = "";
    /**
     * All prefs objects and editors are created in bindViews, so any code that reads or writes
     * preferences must run after it. statusEditor is written by ServiceStatusTask and
     * localDataEditor by saveSelectedProperty.
     */
    PrefsHelper.PrefsEditor statusEditor, localDataEditor;
    PrefsHelper statusPrefs, localDataPrefs, loginPrefs5;
    ViewPager pager;
    int errorCode;
    ScrollView dashboardScrollView;
    /**
     * Raw contract reply, reset to "" in onPreExecute, so an empty value in onPostExecute means no
     * reply was stored.
     */
    Object contractsResponse;
    /**
     * Filled on the background thread by PartnerContractsTask and then read on the UI thread by
     * the pager adapter and saveSelectedProperty. It is created once in bindViews and cleared
     * before each refill.
     */
    ArrayList<ContractInfo> properties;
    ProgressDialog progressDialog;
    /**
     * The selected property's values copied by saveSelectedProperty. maintenanceTab, commareaTab
     * and srTab also decide whether the create-request button opens anything.
     * landDrawerSurveyStatus has no initial value, so it is null until something assigns it.
     */
    String fcmToken = "", flSales = "", flOam = "", company = "", sgenr = "", unitNumber = "", buildingName = "", maintenanceTab = "", commareaTab = "",
            srTab = "", logoUrl = "", landDrawerSurveyStatus, tenantUnitNo = "", loginTag = "";
    /**
     * Scratch fields that PartnerContractsTask reuses for each CONTRACT element while it builds
     * the list.
     */
    Element contractElement;
    TextView toolbarText, propertyTagView;
    LinearLayout homeButton, helpButton, profileButton, notificationButton;
    ImageView homeIcon, helpIcon, profileIcon, notificationIcon, createRequestIcon;
    View homeTab, helpTab, profileTab, notificationTab;
    RelativeLayout createRequestLayout;
    ContractInfo currentUnit;

    /**
     * The order matters: bindViews must run before highlightHomeTab and the loginPrefs5 reads,
     * because it creates the icons and the prefs object those lines use.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._dashboard_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        bindViews();
        highlightHomeTab();
        // The device id is read here and read again in ServiceStatusTask.onPreExecute before it
        // goes into the request as sMacID.
        macId = WebServiceUtil.getAndroidId(this);

        // Of the package info, only versionName is kept, and it is sent as sVersion. If the
        // package lookup throws, versionName stays "".
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String packageName = info.packageName;
            int versionCode = info.versionCode;
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        // Sent as sBKey in the service-status body.
        bKey = WebServiceUtil.getSignatureHash(this);
        toolbarText = (TextView) findViewById(R.id.toolbar_text_label);
        loginPrefs5.getString("NAME", "");
        loginPrefs5.getString("EMAIL", "");
        loginPrefs5.getString("MOBILENUMBER", "");
        // tenantNumber defaults to "" when not stored, and it is then sent as an empty sPartner.
        tenantNumber = loginPrefs5.getString("TENANTNUMBER", "");
        loginPrefs5.getString("USERNAME", "");
        // Either extra may be null when the starting intent lacks it. showProperties checks
        // requestedUnitNo with TextUtils.isEmpty, and the screen check below tests for null first.
        requestedUnitNo = getIntent().getStringExtra("unit_no");
        screenName = getIntent().getStringExtra("screen");
        // With loginTag "tenant_login", PartnerContractsTask keeps only the contract whose FLAT
        // equals tenantUnitNo.
        tenantUnitNo = loginPrefs5.getString("tenantUnitNo", "");
        loginTag = loginPrefs5.getString("loginTag", "");

        // FirebaseInstanceId.getToken returns null when no token has been generated yet, and that
        // null is passed on to PushRegistrationTask.
        fcmToken = FirebaseInstanceId.getInstance().getToken();

        helpButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        notificationButton.setOnClickListener(this);
        createRequestLayout.setOnClickListener(this);

        // With "splash", the status check runs first and decides whether contracts load. With no
        // extra at all, contracts load directly.
        if (screenName != null) {
            if (screenName.equals("splash")) {
                loadServiceStatus();
            }
        } else {
            loadPartnerContracts();
        }

        // This check runs after a load has already been started, and each loader does its own
        // connectivity check. When offline, push registration is skipped and
        // showDialogFinishingActivity is called.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // macId + "" turns a null id into the string "null" rather than passing null.
            new PushRegistrationTask(this, tenantNumber, macId + "", "X", fcmToken).execute();
        } else {
            TouchIdDialogHelper.showDialogFinishingActivity(this, "Network connection not found.", false);
        }
    }

    /**
     * Views are matched by identity against the fields set in bindViews.
     */
    @Override public void onClick(View v) {

        if (v == helpButton) {
            Intent intent = new Intent(this, HelpActivity.class);
            // Help and profile open with CLEAR_TOP and overridePendingTransition(0, 0), which
            // turns off the switch animation. Notifications get CLEAR_TOP and a "login" extra of
            // "yes" but keep the default animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else if (v == profileButton) {
            Intent intent = new Intent(this, AppointmentProfile.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else if (v == notificationButton) {
            Intent intent = new Intent(this, NotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("login", "yes");
            startActivity(intent);
        } else if (v == createRequestLayout) {
            // Each flag comes from the selected property through saveSelectedProperty. Before any
            // contract is loaded all three are "", so a tap does nothing. If any one equals "1",
            // ignoring case, the bottom sheet opens.
            if ((maintenanceTab.equalsIgnoreCase("1")) || (commareaTab.equalsIgnoreCase("1")) || (srTab.equalsIgnoreCase("1"))) {
                BottomNavFragment ticketFrag = new BottomNavFragment("home");
                // Style 1 is DialogFragment.STYLE_NO_TITLE, applied with the app theme.
                ticketFrag.setStyle(1, R.style.AppTheme);
                ticketFrag.show(getSupportFragmentManager(), "ticketfragment");
            }
        }
    }

    /**
     * Called from onCreate when there is no screen extra, and from ServiceStatusTask.onPostExecute
     * when the status reply allows it. When offline, a dismissing dialog is shown and no task
     * starts.
     */
    private void loadPartnerContracts() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            new PartnerContractsTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(this, "NetworkConnection not available.", false);
        }
    }

    /**
     * Runs only on the success branch of PartnerContractsTask.onPostExecute, so properties is
     * fully built. For example, 3 properties give "Your Properties" and 1 gives "Your Property". 0
     * also gives "Your Property" and shows the property tag view.
     */
    public void showProperties() {

        if (properties.size() > 1) {
            toolbarText.setText("Your Properties");
        } else if (properties.size() == 0) {
            toolbarText.setText("Your Property");
            propertyTagView.setVisibility(View.VISIBLE);
        } else {
            toolbarText.setText("Your Property");
        }
        toolbarText.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        hideProgress();
        // A new adapter is built on each call, with the current list, tenantNumber and loginTag.
        DashboardPagerAdapter mPagerAdapter = new DashboardPagerAdapter(DashboardActivity.this, properties, tenantNumber, loginTag);
        pager.setAdapter(mPagerAdapter);
        // getDimension returns pixels as a float, and the cast drops the fraction.
        final int itemWidth = (int) getResources().getDimension(R.dimen.pager_margin);
        pager.setPageMargin(itemWidth);
        // ViewPager raises offscreen limits below 1 to its default of 1, so neighbouring pages are
        // still kept.
        pager.setOffscreenPageLimit(0);

        // Worked case: units "A", "B", "C" with requestedUnitNo "B" move the pager to index 1. An
        // unmatched or empty number leaves it at page 0.
        if (!android.text.TextUtils.isEmpty(requestedUnitNo) && properties.size() > 0) {
            for (int i = 0; i < properties.size(); i++) {
                if (properties.get(i).getUnitNo().equals(requestedUnitNo)) {
                    pager.setCurrentItem(i);
                    // stop searching once the requested unit is shown
                    i = properties.size();
                }
            }
        }
        // The listener is attached only after the page is set, so the starting page is saved by
        // this direct call rather than by onPageSelected.
        saveSelectedProperty();
        // Only page selection matters. Scroll progress and state changes are ignored.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

                // saveSelectedProperty reads pager.getCurrentItem() itself rather than using the
                // index passed in.
                saveSelectedProperty();
            }
        });
    }

    /**
     * Started from onCreate only when the screen extra is "splash". When offline, a dismissing
     * dialog is shown instead.
     */
    public void loadServiceStatus() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            new ServiceStatusTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(this, "Apppointment@NetworkConnection not available.", false);
        }
    }

    /**
     * Per-run values parsed from the Status element of the reply. onPostExecute reads these fields
     * rather than the doInBackground result, which is always null.
     */
    public class ServiceStatusTask extends AsyncTask<Void, Void, Object> {
        Object response = "";
        String statusCode = "", statusMessage = "", notificationStatus = "", serviceVersion = "", wsPath = "",
                surveyStatus = "", surveyMessage = "", surveyPath = "", liveChatStatus = "", liveChatMessage = "", liveChatPath = "",
                faqLink = "", faqStatus = "", tncLink = "", tncStatus = "";

        /**
         * Values are cleared before each run so a repeat run cannot show an earlier reply's
         * status. The progress dialog opened here stays up if the reply chains into the contract
         * request.
         */
        @Override protected void onPreExecute() {
            showProgress();
            statusCode = "";
            statusMessage = "";
            serviceVersion = "";
            wsPath = "";
            surveyStatus = "";
            surveyMessage = "";
            surveyPath = "";
            liveChatStatus = "";
            liveChatMessage = "";
            liveChatPath = "";
            faqLink = "";
            faqStatus = "";
            tncLink = "";
            tncStatus = "";
            response = "";
            macId = WebServiceUtil.getAndroidId(DashboardActivity.this);
        }

        /**
         * Builds the SOAP body by string concatenation with empty credentials in the header. It
         * parses the reply, then copies every field into status_Prefs before onPostExecute runs.
         */
        @Override protected Object doInBackground(Void... params) {
            try {
                // versionName, macId and bKey are inserted as they are, without XML escaping.
                String bodyText = "<GET_SERVICE_STATUS xmlns=\"http://tempuri.org/\">"
                        + "<sLangu>EN</sLangu>"
                        + "<sAPPStatus>0</sAPPStatus>"
                        + "<sVersion>" + versionName + "</sVersion>"
                        + "<sMacID>" + macId + "</sMacID>"
                        + "<sPlatform>Android</sPlatform>"
                        + "<sBKey>" + bKey + "</sBKey>"
                        + "</GET_SERVICE_STATUS>";
                String header = "<Username></Username><Password></Password><PartnerID></PartnerID>" + "";
                response = WebServiceUtil.invokeSoap(header, bodyText, DashboardActivity.this);
                XmlParser parser = new XmlParser();
                Document doc = parser.parseXml(response.toString());
                NodeList nl = doc.getElementsByTagName("Status");
                NodeList nlResultSet = doc.getElementsByTagName("Result");

                if ((nlResultSet.getLength()) != 0) {
                    for (int i = 0; i < nlResultSet.getLength(); i++) {
                        Element eResultSet = (Element) nlResultSet.item(i);
                        parser.getValue(eResultSet, "MESSAGE");
                    }
                }

                // If the reply holds several Status elements, each one overwrites the fields, so
                // the last one wins. The notification status is passed to the push service on each
                // pass.
                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        statusCode = parser.getValue(e, "StatusCode");
                        statusMessage = parser.getValue(e, "StatusMsg");
                        notificationStatus = parser.getValue(e, "NotificationStatus");
                        wsPath = parser.getValue(e, "WSPath");
                        serviceVersion = parser.getValue(e, "SV");
                        surveyStatus = parser.getValue(e, "SurveyStatus");
                        surveyMessage = parser.getValue(e, "SurveyMsg");
                        surveyPath = parser.getValue(e, "SurveyPath");
                        parser.getValue(e, "SurveyStatus");
                        liveChatStatus = parser.getValue(e, "LiveChatStatus");
                        liveChatMessage = parser.getValue(e, "LiveChatMsg");
                        liveChatPath = parser.getValue(e, "LiveChatPath");
                        faqStatus = parser.getValue(e, "FAQStatus");
                        faqLink = parser.getValue(e, "FAQLink");
                        tncStatus = parser.getValue(e, "TNCStatus");
                        tncLink = parser.getValue(e, "TNCLink");
                        MyPushFireBaseIDService.getInstance().setNotificationStatus(notificationStatus);
                    }
                }

                // A non-empty WSPath first removes the stored path and commits, and the block
                // below writes the new one.
                if (!wsPath.equals("")) {
                    statusEditor.remove("WSURLPath");
                    statusEditor.commit();
                    statusEditor.apply();
                }
                // WSURLPath is written even when the response had no WSPath, so an empty path
                // replaces any stored one. A response without a Status element keeps them all.
                if (nl.getLength() != 0) {
                    statusEditor.putString("WSURLPath", wsPath);
                    statusEditor.putString("WSVersion", serviceVersion);
                    statusEditor.putBoolean("WSURLPathADDED", true);
                    statusEditor.putString("NotificationStatus", notificationStatus);
                    statusEditor.apply();
                }

                // Both branches store SurveyStatus as "0", whatever surveyStatus holds. SurveyMsg
                // and SurveyPath are written again just below with the same values.
                if (surveyStatus.equals("1")) {
                    statusEditor.putString("SurveyStatus", "0");
                    statusEditor.putString("SurveyMsg", surveyMessage);
                    statusEditor.putString("SurveyPath", surveyPath);
                } else {
                    statusEditor.putString("SurveyStatus", "0");
                    statusEditor.putString("SurveyMsg", surveyMessage);
                    statusEditor.putString("SurveyPath", surveyPath);
                }
                statusEditor.putString("SurveyStatus_LandDrawer", landDrawerSurveyStatus);
                statusEditor.putString("SurveyMsg", surveyMessage);
                statusEditor.putString("SurveyPath", surveyPath);
                statusEditor.putString("LiveChatStatus", liveChatStatus);
                statusEditor.putString("LiveChatMsg", liveChatMessage);
                statusEditor.putString("LiveChatPath", liveChatPath);

                // An empty FAQ or terms link from the server is replaced by a fixed default link,
                // so FAQLINK and TNCLINK always get a value on this path.
                if (faqLink.equals("")) {
                    statusEditor.putString("FAQLINK", "https://www.estate-portal.example/en/listings/faq");
                } else {
                    statusEditor.putString("FAQLINK", faqLink);
                }
                if (tncLink.equals("")) {
                    statusEditor.putString("TNCLINK", "https://www.estate-portal.example/eservice/terms");
                } else {
                    statusEditor.putString("TNCLINK", tncLink);
                }
                statusEditor.putString("FAQSTATUS", faqStatus);
                statusEditor.putString("TNCSTATUS", tncStatus);

                // commit writes synchronously on this background thread, so the values are stored
                // before onPostExecute runs on the UI thread.
                statusEditor.commit();
                statusEditor.apply();

            } catch (final Exception e) {
                // Any failure, including a network error, a parse error or a null document,
                // empties response, and onPostExecute then shows the unable-to-connect dialog.
                response = "";
            }
            return null;
        }

        /**
         * The checks depend only on response, serverFlag and statusCode. For example, with
         * serverFlag "", a statusCode of "1" loads contracts, "0" shows statusMessage through
         * showDialogFinishingContext, "2" shows the update-app dialog, and "" shows the
         * connection-failed dialog.
         */
        @Override protected void onPostExecute(final Object obj) {
            if ((response.toString().length() != 0)) {
                errorCode = 12;
                if (serverFlag != null && serverFlag.equals("0")) {
                    if (statusCode.equals("0")) {
                        hideProgress();
                        TouchIdDialogHelper.showDialogFinishingContext(DashboardActivity.this, statusMessage, false);
                    } else if (statusCode.equals("2")) {
                        hideProgress();
                        TouchIdDialogHelper.showDialogUpdateApp(DashboardActivity.this, statusMessage, false);
                    } else if (statusCode.length() != 0) {

                    } else {
                        hideProgress();
                        TouchIdDialogHelper.showDialogDismissing(DashboardActivity.this, "Server connection failed, please try again.", false);
                    }
                } else if ((statusCode == null || !statusCode.equals("0")) && !statusCode.equals("2") && statusCode.length() != 0) {
                    loadPartnerContracts();
                } else if (statusCode != null && statusCode.equals("0")) {
                    hideProgress();
                    TouchIdDialogHelper.showDialogFinishingContext(DashboardActivity.this, statusMessage, false);
                } else if (statusCode != null && statusCode.equals("2")) {
                    hideProgress();
                    TouchIdDialogHelper.showDialogUpdateApp(DashboardActivity.this, statusMessage, false);
                } else if (statusCode != null && statusCode.length() == 0) {
                    hideProgress();
                    TouchIdDialogHelper.showDialogDismissing(DashboardActivity.this, "Server connection failed, please try again.", false);
                }
            } else {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(DashboardActivity.this, "Unable to connect the server.Please try again after some time.", false);
            }
        }

    }

    /**
     * Fetches every contract for tenantNumber and turns each CONTRACT element into a ContractInfo
     * in properties. It records any server MESSAGE or ErrorMsg for onPostExecute to check.
     */
    public class PartnerContractsTask extends AsyncTask<Void, Void, Object> {

        @Override public void onPreExecute() {
            showProgress();
            // Resetting to "" means that if invokeSoap throws, the response stays empty.
            // onPostExecute then shows "No property found" instead of the unable-to-connect
            // dialog.
            contractsResponse = "";
        }

        @Override public Object doInBackground(Void... params) {
            try {
                String header = "<Username></Username><Password></Password><PartnerID></PartnerID>" + "";
                // tenantNumber is inserted without escaping, and an empty one sends an empty
                // sPartner.
                String bodyText1 = "<OAM_GET_PARTNER_CONTRACT_DETAILS   xmlns=\"http://tempuri.org/\">" + "<sPartner>" + tenantNumber + "</sPartner>" + "</OAM_GET_PARTNER_CONTRACT_DETAILS >";
                contractsResponse = WebServiceUtil.invokeSoap(header, bodyText1, DashboardActivity.this);

                XmlParser parser = new XmlParser();
                Document doc = parser.parseXml(contractsResponse.toString());
                NodeList nlContract = doc.getElementsByTagName("CONTRACT");
                // The list is cleared before parsing, so a failure after this point leaves it
                // empty or only partly filled.
                properties.clear();
                // For a tenant login only the matching flat is kept. For example, contracts with
                // FLAT "101" and "102" and tenantUnitNo "102" yield one entry. Any other login
                // keeps every contract, in reply order.
                if (loginTag.equals("tenant_login")) {
                    if ((nlContract.getLength()) != 0) {
                        for (int i = 0; i < nlContract.getLength(); i++) {
                            currentUnit = new ContractInfo();
                            contractElement = (Element) nlContract.item(i);
                            if (tenantUnitNo.equals(parser.getValue(contractElement, "FLAT"))) {
                                currentUnit.setSgenr(parser.getValue(contractElement, "SGENR"));
                                currentUnit.setFlat(parser.getValue(contractElement, "FLAT"));
                                currentUnit.setXwetext(parser.getValue(contractElement, "XWETEXT"));
                                currentUnit.setBukrs(parser.getValue(contractElement, "BUKRS"));
                                currentUnit.setBuildName(parser.getValue(contractElement, "BUILD_NAME"));
                                currentUnit.setMeasValue(parser.getValue(contractElement, "MEASVALUE"));
                                currentUnit.setMeasUnit(parser.getValue(contractElement, "MEASUNIT"));
                                currentUnit.setUnitDesc(parser.getValue(contractElement, "UNIT_DESC"));
                                currentUnit.setFlSales(parser.getValue(contractElement, "FL_SALES"));
                                currentUnit.setFlOam(parser.getValue(contractElement, "FL_OAM"));
                                currentUnit.setImgSource(parser.getValue(contractElement, "IMG_SOURCE"));
                                currentUnit.setDewaNo(parser.getValue(contractElement, "DEWA_NO"));
                                currentUnit.setZrooms(parser.getValue(contractElement, "ZROOMS"));
                                currentUnit.setTicketCount(parser.getValue(contractElement, "TICKET_COUNT"));
                                currentUnit.setEventCount(parser.getValue(contractElement, "EVENT_COUNT"));
                                currentUnit.setNoticeCount(parser.getValue(contractElement, "NOTICE_COUNT"));
                                currentUnit.setCommareaTab(parser.getValue(contractElement, "COMMAREA_TAB"));
                                currentUnit.setMaintenanceTab(parser.getValue(contractElement, "MAINTENANCE_TAB"));
                                currentUnit.setSrTab(parser.getValue(contractElement, "SR_TAB"));
                                currentUnit.setBukrsOam(parser.getValue(contractElement, "BUKRS_OAM"));
                                currentUnit.setRecnnr(parser.getValue(contractElement, "RECNNR"));
                                currentUnit.setServiceFees(parser.getValue(contractElement, "SERVICE_FEES"));
                                currentUnit.setPropertyFees(parser.getValue(contractElement, "PROPERTY_FEES"));
                                currentUnit.setIconSource(parser.getValue(contractElement, "ICON_SOURCE"));
                                properties.add(currentUnit);
                            }
                        }
                    }
                } else {
                    if ((nlContract.getLength()) != 0) {
                        for (int i = 0; i < nlContract.getLength(); i++) {
                            currentUnit = new ContractInfo();
                            contractElement = (Element) nlContract.item(i);
                            currentUnit.setSgenr(parser.getValue(contractElement, "SGENR"));
                            currentUnit.setFlat(parser.getValue(contractElement, "FLAT"));
                            currentUnit.setXwetext(parser.getValue(contractElement, "XWETEXT"));
                            currentUnit.setBukrs(parser.getValue(contractElement, "BUKRS"));
                            currentUnit.setBuildName(parser.getValue(contractElement, "BUILD_NAME"));
                            currentUnit.setMeasValue(parser.getValue(contractElement, "MEASVALUE"));
                            currentUnit.setMeasUnit(parser.getValue(contractElement, "MEASUNIT"));
                            currentUnit.setUnitDesc(parser.getValue(contractElement, "UNIT_DESC"));
                            currentUnit.setFlSales(parser.getValue(contractElement, "FL_SALES"));
                            currentUnit.setFlOam(parser.getValue(contractElement, "FL_OAM"));
                            currentUnit.setImgSource(parser.getValue(contractElement, "IMG_SOURCE"));
                            currentUnit.setDewaNo(parser.getValue(contractElement, "DEWA_NO"));
                            currentUnit.setZrooms(parser.getValue(contractElement, "ZROOMS"));
                            currentUnit.setTicketCount(parser.getValue(contractElement, "TICKET_COUNT"));
                            currentUnit.setEventCount(parser.getValue(contractElement, "EVENT_COUNT"));
                            currentUnit.setNoticeCount(parser.getValue(contractElement, "NOTICE_COUNT"));
                            currentUnit.setCommareaTab(parser.getValue(contractElement, "COMMAREA_TAB"));
                            currentUnit.setMaintenanceTab(parser.getValue(contractElement, "MAINTENANCE_TAB"));
                            currentUnit.setSrTab(parser.getValue(contractElement, "SR_TAB"));
                            currentUnit.setBukrsOam(parser.getValue(contractElement, "BUKRS_OAM"));
                            currentUnit.setRecnnr(parser.getValue(contractElement, "RECNNR"));
                            currentUnit.setServiceFees(parser.getValue(contractElement, "SERVICE_FEES"));
                            currentUnit.setPropertyFees(parser.getValue(contractElement, "PROPERTY_FEES"));
                            currentUnit.setIconSource(parser.getValue(contractElement, "ICON_SOURCE"));
                            properties.add(currentUnit);
                        }
                    }
                }

                // When several NewDataSet elements exist, the last one's ErrorMsg and MESSAGE
                // overwrite earlier values.
                NodeList errorMessage = doc.getElementsByTagName("NewDataSet");

                if ((errorMessage.getLength()) != 0) {
                    for (int i = 0; i < errorMessage.getLength(); i++) {
                        Element errorDataItem = (Element) errorMessage.item(i);
                        errorMsg = parser.getValue(errorDataItem, "ErrorMsg");
                        message = parser.getValue(errorDataItem, "MESSAGE");
                    }
                }

            } catch (Exception r) {
                // The exception is returned as the task result so onPostExecute can tell a parse
                // failure from a normal reply.
                return r;
            }
            return null;
        }

        @SuppressLint("ClickableViewAccessibility") @Override public void onPostExecute(Object obj) {
            // Checks run in this order: an empty or literal "251" response, a reply that failed to parse, then a server MESSAGE,
            // then ErrorMsg. Properties are shown only if none of these applies.
            if (contractsResponse.toString().equals("251") || contractsResponse.toString().equals("")) {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(DashboardActivity.this, "No property found, Kindly logout and login again", false);
            } else if (obj instanceof Exception) {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(DashboardActivity.this, "Unable to connect the server.Please try again after some time.", false);
            } else if (!message.equals("")) {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(DashboardActivity.this, message, false);
            } else if (!errorMsg.equals("")) {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(DashboardActivity.this, errorMsg, false);
            } else {
                // This branch is also reached when the reply has no CONTRACT and no messages.
                // showProperties then gets an empty list and shows the property tag.
                showProperties();
            }
        }

    }

    /**
     * Creates the properties list and opens the login, status and local data preference files by
     * name. It also looks up every bottom bar view, so onCreate calls it first.
     */
    public void bindViews() {

        pager = (ViewPager) findViewById(R.id.deshboard_viewpager);
        properties = new ArrayList<>();
        loginPrefs5 = PrefsHelper.getPrefs(this, "login_Prefs", 0);
        loginPrefs5.edit();

        statusPrefs = PrefsHelper.getPrefs(this, "status_Prefs", 0);
        statusEditor = statusPrefs.edit();

        localDataPrefs = PrefsHelper.getPrefs(this, "local_data_Prefs", 0);
        localDataEditor = localDataPrefs.edit();

        ArrayList<String> mLicenseNo = new ArrayList<>();
        ArrayList<String> mSalesId = new ArrayList<>();
        new ArrayList<>();
        dashboardScrollView = (ScrollView) findViewById(R.id.dashBoard_scroll_view);

        ArrayList<String> plotNumbers = new ArrayList<>();
        ArrayList<String> mBuildingName = new ArrayList<>();
        propertyTagView = (TextView) findViewById(R.id.tv_property_tag);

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

        homeTab = (View) findViewById(R.id.v_home);
        helpTab = (View) findViewById(R.id.v_help);
        profileTab = (View) findViewById(R.id.v_profile);
        notificationTab = (View) findViewById(R.id.v_noti);
    }

    /**
     * Copies the selected page's fields into the shared fields and writes them to local_data_Prefs
     * with apply. With an empty list the earlier values are written again, so a first empty load
     * stores "" for each key.
     */
    public void saveSelectedProperty() {
        int position = pager.getCurrentItem();
        if (properties.size() > 0) {
            // The position comes from the pager, so it is valid only while the adapter holds this
            // same list.
            flSales = properties.get(position).getFlSales();
            flOam = properties.get(position).getFlOam();
            buildingName = properties.get(position).getBuildingName();
            unitNumber = properties.get(position).getUnitNo();
            company = properties.get(position).getBukrs();
            sgenr = properties.get(position).getSgenr();
            commareaTab = properties.get(position).getCommareaTab();
            maintenanceTab = properties.get(position).getMaintenanceTab();
            srTab = properties.get(position).getSrTab();
            logoUrl = properties.get(position).getLogoUrl();
        }
        localDataEditor.putString("FL_SALES", flSales);
        localDataEditor.putString("FL_OAM", flOam);
        localDataEditor.putString("buildingName", buildingName);
        localDataEditor.putString("unitNo", unitNumber);
        localDataEditor.putString("BUKRS", company);
        localDataEditor.putString("SGENR", sgenr);
        localDataEditor.putString("COMMAREA_TAB", commareaTab);
        localDataEditor.putString("MAINTENANCE_TAB", maintenanceTab);
        localDataEditor.putString("SR_TAB", srTab);
        localDataEditor.putString("logourl", logoUrl);
        localDataEditor.apply();
    }

    /**
     * Marks Home as the active tab. Its icon gets the active drawable and its bar turns yellow,
     * while the other three get inactive icons and white bars.
     */
    public void highlightHomeTab() {
        homeIcon.setImageResource(R.drawable.home_active3x);
        helpIcon.setImageResource(R.drawable.help_in_active3x);
        profileIcon.setImageResource(R.drawable.profile_in_active3x);
        notificationIcon.setImageResource(R.drawable.bell_in_active3x);

        homeTab.setBackgroundColor(getResources().getColor(R.color.yellow_primary_color));
        helpTab.setBackgroundColor(getResources().getColor(R.color.white));
        profileTab.setBackgroundColor(getResources().getColor(R.color.white));
        notificationTab.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * A new dialog is created only when none is showing, so a chained task reuses the dialog that
     * is already up instead of stacking a second one. It cannot be cancelled by the user, so it
     * stays until hideProgress runs.
     */
    public void showProgress() {
        if (progressDialog == null || (!progressDialog.isShowing())) {
            // From Lollipop on, the Material light alert theme is used. Older versions get the
            // default dialog style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                progressDialog = new ProgressDialog(DashboardActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                progressDialog = new ProgressDialog(DashboardActivity.this);
            progressDialog.setMessage("" + getString(R.string.plzWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden, so each error branch
     * can call it without checking first.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
