/*
 * Shows the detail screen for one property contract. It reads the contract from the launching
 * intent and the login and tab flags from preferences, then fills the header and payment area.
 * After that it starts up to four background SOAP requests for tickets, notices and events,
 * tenants (owner logins only) and amenity bookings. Each task fills one of the activity's list
 * fields in doInBackground, and its onPostExecute, on the UI thread, either shows a message dialog
 * or binds that list to a RecyclerView or to the ticket counters. onClick later passes those same
 * lists, the contract and the tab flags to the next screens.
 */
package com.braleria.OAM.Phase2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.AmenityAdapter;
import app.ui.adapter.EventsAdapter;
import app.ui.adapter.NearbyFacilitiesAdapter;
import app.ui.adapter.TenantAdapter;

import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.common.core.model.Amenity;
import app.model.ContractInfo;
import app.model.EventItem;
import app.core.common.model.Tenant;
import app.ui.model.Ticket;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.braleria.OAM.R;
import com.braleria.OAM.BookAppointments.AppointmentProfile;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.mActivity.HelpActivity;
import com.braleria.OAM.mActivity.TimeoutActivity;
import com.braleria.OAM.mActivity.ViewAllEvents_NoticesActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every click target is registered to this one listener in bindViews, and onClick tells them apart
 * by comparing view references.
 */
public class PropertiesDetails extends TimeoutActivity implements View.OnClickListener {
    TextView bpNoText;
    TextView unitNoText;
    TextView  allPaymentCompTag, buildingNameText;
    TextView propertyInstallText, serviceChargeText;
    TextView  serviceChargeLabel, propertyInstallLabel;
    TextView statementButton, payNowButton;
    ImageView helpIcon, profileIcon, notiIcon, homeIcon,createRequestIcon;
    CardView serviceRequestCard, commonAreaCard, mainCountCard;
    View homeIndicator, helpIndicator, profileIndicator, notiIndicator;
    RelativeLayout facilitiesTextLayout, communityEventsTextLayout, communityNoticesTextLayout,paymentTextLayout,createRequestLayout;
    LinearLayout serviceChargeLayout, propertyInstallLayout, homeButton,cardCountsLayout,
            helpButton, profileButton, notiButton,innerDetailsLayout;
    TextView viewAllTickets, viewAllEvents, viewAllNotices ,viewAllAmenities;
    TextView maintenanceCount, commonAreaCount, serviceRequestCount;
    RecyclerView noticeList, eventList, facilitiesList;
    ImageView backButton;
    /**
     * Both are assigned in bindViews, so onCreate can read them only after bindViews has run.
     */
    PrefsHelper loginPrefs6, localPrefs;
    ProgressDialog progressDialog;
    /**
     * Filled by TicketsFetchTask on its background thread, counted by updateTicketCounts, and
     * passed as a whole to the ticket list screen.
     */
    ArrayList<Ticket> tickets;
    String flSales = "", flOam = "", companyCode = "", sgenrCode = "",
            unitNo = "", tenantNumber = "", buildingName = "";
    /**
     * Written by the amenity and tenant tasks from the EX_MSG element of their replies; whichever
     * task parses last leaves its value here.
     */
    String exMessage;
    /**
     * Kept as the exact strings from the contract; onCreate compares them with "0.00" to decide
     * which payment rows stay visible.
     */
    String serviceChargeAmount = "", propertyInstallAmount = "";
    /**
     * Replaced in onCreate by the serialized contract from the intent extra "contractListObj"; the
     * default instance only stands until then.
     */
    ContractInfo contract = new ContractInfo();
    /**
     * Allocated in bindViews and filled by NoticesEventsFetchTask from the TYPE values "1", "2"
     * and "3" in that order of fields.
     */
    ArrayList<EventItem> communityEvents, facilities, communityNotices;

    /**
     * Keys "comm", "main" and "service" map to "YES" when applyCardVisibility hides that card and
     * "NO" otherwise; the map goes to the ticket list screen as "fraqTab".
     */
    HashMap<String, String> tabFlags = new HashMap<>();

    /**
     * Start at zero and are only incremented in updateTicketCounts; applyCardVisibility reads them
     * after the counting loop.
     */
    int maintenanceTickets = 0;
    int commonAreaTickets = 0;
    int serviceRequestTickets = 0;

    /**
     * Read from local preferences in onCreate; "0" lets an empty card be hidden and "1" on any of
     * them enables the create-request dialog.
     */
    String maintenanceTab = "", commAreaTab = "", srTab = "";
    LinearLayout tenantListLayout,tenantButtonLayout;
    TextView tenantLabel;
    RecyclerView tenantList,amenitiesList;
    TextView amenitiesButton;
    ArrayList<Tenant> tenants;
    ArrayList<Amenity> amenities;
    ImageView propertyImage;
    DisplayImageOptions imageOptions;
    ImageLoader imageLoader;
    CoordinatorLayout coordinatorLayout;
    /**
     * Shared by the amenity, tenant and notices/events tasks, each of which starts it before its
     * request and stops it when its own result arrives.
     */
    private ShimmerFrameLayout shimmerContainer;
    /**
     * Compared with "tenant_login" to hide the owner-only sections and with "owner_login" to
     * decide whether tenants are fetched.
     */
    String loginTag = "";
    TextView snagBookingCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews, because every findViewById there looks up views
        // of this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout._properties_details);
        // Runs first because it creates the list fields and the two preference helpers that the
        // next lines and all fetch tasks use.
        bindViews();
        highlightHomeTab();
        // Both default to an empty string, so a missing login tag matches neither "tenant_login"
        // nor "owner_login".
        tenantNumber = loginPrefs6.getString("TENANTNUMBER", "");
        loginTag = loginPrefs6.getString("loginTag", "");
        // The activity expects this extra; every following contract getter is called on the object
        // it returns.
        contract = (ContractInfo) getIntent().getSerializableExtra("contractListObj");
        flSales = contract.getFlSales();
        flOam = contract.getFlOam();
        companyCode = contract.getBukrs();
        sgenrCode = contract.getSgenr();
        unitNo = contract.getUnitNo();
        // The sales, OAM, company, sgenr and unit codes are read before this call, while the
        // building name and both amounts are read after it.
        contract.refresh();
        buildingName = contract.getBuildingName();
        serviceChargeAmount = contract.getServiceChargeAmount();
        propertyInstallAmount = contract.getInstallmentAmount();
        buildingNameText.setText(buildingName);
        // An absent key yields "", which neither the "0" test in applyCardVisibility nor the "1"
        // test in onClick matches.
        maintenanceTab = localPrefs.getString("MAINTENANCE_TAB", "");
        commAreaTab = localPrefs.getString("COMMAREA_TAB", "");
        srTab = localPrefs.getString("SR_TAB", "");
        // A tenant login hides the tenant list, its add button, the snag booking card, the
        // coordinator layout and the payment heading, and the payment amounts are not checked.
        if (loginTag.equals("tenant_login")) {
            tenantLabel.setVisibility(View.GONE);
            tenantListLayout.setVisibility(View.GONE);
            snagBookingCard.setVisibility(View.GONE);
            tenantButtonLayout.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.GONE);
            paymentTextLayout.setVisibility(View.GONE);
        } else {
            // The checks are exact string matches, so an amount of "0" or "0.0" counts as due;
            // when both equal "0.00" the pay button and both rows go and the completed tag shows.
            if(serviceChargeAmount.equals("0.00")&&propertyInstallAmount.equals("0.00")){
                payNowButton.setVisibility(View.GONE);
                serviceChargeLabel.setVisibility(View.GONE);
                serviceChargeLayout.setVisibility(View.GONE);
                propertyInstallLayout.setVisibility(View.GONE);
                propertyInstallLabel.setVisibility(View.GONE);
                allPaymentCompTag.setVisibility(View.VISIBLE);
            }else if(serviceChargeAmount.equals("0.00")){
                serviceChargeLabel.setVisibility(View.GONE);
                serviceChargeLayout.setVisibility(View.GONE);
            }else if(propertyInstallAmount.equals("0.00")){
                propertyInstallLayout.setVisibility(View.GONE);
                propertyInstallLabel.setVisibility(View.GONE);
            }
        }
        // With unitNo "101" and tenantNumber "500123" the header reads "Unit 101" and "BP No.
        // 500123".
        unitNoText.setText("Unit " + unitNo);
        bpNoText.setText("BP No. " + tenantNumber);
        serviceChargeText.setText(serviceChargeAmount);
        propertyInstallText.setText(propertyInstallAmount);
        // imageOptions is never assigned in the code shown, so the loader receives null options
        // here.
        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(contract.getImageUrl(), propertyImage, imageOptions, null);

        // Each fetch checks connectivity on its own, so with no network up to four identical
        // dialogs can be shown one after another.
        fetchTickets();
        fetchNoticesAndEvents();
        // Only owner logins load the tenant list; for other logins tenantList stays without an
        // adapter.
        if(loginTag.equals("owner_login")){
            fetchTenants();
        }
        // Runs while the requests are still in flight; the counters it styles are filled later by
        // TicketsFetchTask on the UI thread.
        applyTypeface();
        fetchAmenities();
    }
    /**
     * Starts TicketsFetchTask only when an active network reports itself connected; otherwise it
     * only shows the offline dialog and the counters keep their layout values.
     */
    private void fetchTickets() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null test must come
        // before isConnected.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            new PropertiesDetails.TicketsFetchTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(this, "NetworkConnection not available.", false);
        }
    }
    /**
     * Same connectivity gate as fetchTickets, launching AmenityFetchTask for the current company,
     * sgenr and unit.
     */
    private void fetchAmenities() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            new PropertiesDetails.AmenityFetchTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(this, "NetworkConnection not available.", false);
        }
    }
    /**
     * Same connectivity gate, launching TenantFetchTask; onCreate calls it only for owner logins.
     */
    private void fetchTenants() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            new PropertiesDetails.TenantFetchTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(this, "NetworkConnection not available.", false);
        }
    }
    /**
     * Same connectivity gate, launching NoticesEventsFetchTask, which fills the events, notices
     * and facilities lists together.
     */
    private void fetchNoticesAndEvents() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            new PropertiesDetails.NoticesEventsFetchTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(this, "NetworkConnection not available.", false);
        }
    }
    /**
     * Loads the amenity bookings for this company and sgenr and keeps only those whose UNIT
     * matches unitNo, then shows them in amenitiesList when the reply has no message, error or
     * status code.
     */
    public class AmenityFetchTask extends AsyncTask<Void, Void, Object> {
        String statusCode = ""; // this task's own EX_SUBRC: the tenant task may end before or after it
        /**
         * Holds the raw reply string; onPostExecute tests it against "" and "251" before looking
         * at any parsed value.
         */
        Object response = "";
        /**
         * Each task keeps its own ErrorMsg and Message text, so one task's error does not change
         * how another renders.
         */
        String errorMsg = "", message = "";
        @Override
        public Object doInBackground(Void... param) {
            try {
                // The credential elements are sent empty; the header is passed unchanged to
                // invokeSoap.
                String header = "<Username>" + "" + "</Username><Password>" + "" + "</Password><PartnerID>" + "" + "</PartnerID>";
                header = header + "";
                // Company and sgenr codes are concatenated into the XML without escaping, so their
                // text goes into the body exactly as stored.
                String body = "<OAM_AMENITY_BOOKED_DATA xmlns=\"http://tempuri.org/\">" +
                        "<sBukrs>" + companyCode + "</sBukrs>" +
                        "<sSgenr>" + sgenrCode + "</sSgenr>" +
                        "</OAM_AMENITY_BOOKED_DATA>";
                // An exception anywhere from here on clears the reply in the catch below, so
                // onPostExecute shows the no-data dialog.
                response = WebServiceUtil.invokeSoap(header, body, PropertiesDetails.this);
                NodeList nl;
                XmlParser xmlParser = new XmlParser();
                Document xmlDoc = xmlParser.parseXml(response.toString());
                nl = xmlDoc.getElementsByTagName("AMENITY");
                // Cleared before parsing so a repeated run does not append to earlier results; if
                // parsing throws before this line, the old entries remain.
                amenities.clear();

                // A reply with no AMENITY elements leaves the list empty, and onPostExecute still
                // binds the empty adapter when no status is set.
                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        // For example with unitNo "101", bookings whose UNIT is "101" are kept and
                        // one with UNIT "102" is skipped.
                        if (unitNo.equals(xmlParser.getElementText(e, "UNIT"))) {
                            Amenity amenity = new Amenity();
                            amenity.setBukrs(xmlParser.getElementText(e, "BUKRS"));
                            amenity.setSgenr(xmlParser.getElementText(e, "SGENR"));
                            amenity.setAmenityCode(xmlParser.getElementText(e, "AMENITY_CODE"));
                            amenity.setName(xmlParser.getElementText(e, "NAME"));
                            amenity.setFromDate(xmlParser.getElementText(e, "FROM_DATE"));
                            amenity.setFromTime(xmlParser.getElementText(e, "FROM_TIME"));
                            amenity.setUnit(xmlParser.getElementText(e, "UNIT"));
                            amenity.setToDate(xmlParser.getElementText(e, "TO_DATE"));
                            amenity.setToTime(xmlParser.getElementText(e, "TO_TIME"));
                            amenity.setContactNo(xmlParser.getElementText(e, "CONTACT_NO"));
                            amenity.setContactEmail(xmlParser.getElementText(e, "CONTACT_EMAIL"));
                            amenity.setBookedBy(xmlParser.getElementText(e, "BOOKED_BY"));
                            amenity.setStatus(xmlParser.getElementText(e, "STATUS"));
                            amenity.setBookedOn(xmlParser.getElementText(e, "BOOKED_ON"));
                            amenity.setAmenityNote(xmlParser.getElementText(e, "AMENITY_NOTE"));
                            amenity.setBookedAt(xmlParser.getElementText(e, "BOOKED_AT"));
                            amenity.setImageUrl(xmlParser.getElementText(e, "IMAGE_URL"));
                            amenity.setMessage(xmlParser.getElementText(e, "MESSAGE"));
                            amenities.add(amenity);
                        }
                    }

                }
                //status here
                nl = xmlDoc.getElementsByTagName("NewDataSet");
                // If several NewDataSet elements exist, each loop pass overwrites the four values,
                // so the last element decides them.
                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        errorMsg = xmlParser.getElementText(e, "ErrorMsg");
                        message = xmlParser.getElementText(e, "Message");
                        statusCode = xmlParser.getElementText(e, "EX_SUBRC");
                        exMessage = xmlParser.getElementText(e, "EX_MSG");
                    }
                }

            } catch (Exception e) {
                // The catch also covers parse failures after a reply arrived, so any such failure
                // is reported through the no-data dialog.
                response = "";
            }
            return null;
        }

        /**
         * Branches run in a fixed order: empty or "251" reply first, then Message, then ErrorMsg,
         * then the status code, and only when all are empty is the list bound.
         */
        @Override
        public void onPostExecute(Object result) {
            shimmerContainer.hideShimmer();
            // The reply stays empty when the call throws before response is assigned, because
            // onPreExecute reset it. A reply of exactly "251" is handled the same way.
            if (response.toString().equals("251") || response.toString().equals("")) {
                TouchIdDialogHelper.showDialogDismissing(PropertiesDetails.this, "No data found, Kindly logout and login again", false);
            }
            else if (!message.equals("")) {
                // A non-empty Message takes precedence over ErrorMsg, so at most one dialog is
                // shown per run.
                TouchIdDialogHelper.showDialogDismissing(PropertiesDetails.this,message, false);
            }
            else if (!errorMsg.equals("")) {
                TouchIdDialogHelper.showDialogDismissing(PropertiesDetails.this,errorMsg, false);
            }
            else if (!statusCode.equals("")) {
                // a status code is set: the amenity list is left as it is
            } else {
                // A new layout manager and adapter are made on each successful run, replacing
                // whatever amenitiesList showed before.
                LinearLayoutManager llm;
                llm = new LinearLayoutManager(PropertiesDetails.this, LinearLayoutManager.VERTICAL, false);
                amenitiesList.setLayoutManager(llm);
                // The last argument "1" is passed as given to AmenityAdapter together with the
                // unit and building name.
                AmenityAdapter adapter = new AmenityAdapter(amenities, PropertiesDetails.this, unitNo,buildingName,"1");
                amenitiesList.setAdapter(adapter);
                amenitiesList.stopNestedScroll();
                adapter.notifyDataSetChanged();

            }
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the reply is reset to "" before the
            // request starts.
            shimmerContainer.startShimmer();
            response = "";
        }
    }
    /**
     * Loads the tenants registered on this unit and shows them in tenantList; an owner whose unit
     * already has tenants loses the add-tenant button.
     */
    public class TenantFetchTask extends AsyncTask<Void, Void, Object> {
        String statusCode = ""; // this task's own EX_SUBRC: the amenity task may end before or after it
        Object response = "";
        String errorMsg = "", message = "";

        /**
         * Writes the parsed tenants into the activity's tenants list from the background thread;
         * views are only touched in onPostExecute.
         */
        @Override
        public Object doInBackground(Void... param) {
            try {
                String header = "<Username>" + "" + "</Username><Password>" + "" + "</Password><PartnerID>" + "" + "</PartnerID>";
                header = header + "";
                // sSwenr carries unitNo, while the email, mobile and login filters are sent as
                // empty elements.
                String body = "<OAM_TENANT_DETAILS xmlns=\"http://tempuri.org/\">" +
                        "<sBukrs>" + companyCode + "</sBukrs>" +
                        "<sSgenr>" + sgenrCode + "</sSgenr>" +
                        "<sSwenr>" + unitNo + "</sSwenr>" +
                        "<sEmail></sEmail>" +
                        "<sMobile></sMobile>" +
                        "<sLogin></sLogin>" +
                        "</OAM_TENANT_DETAILS>";

                // Exceptions from here on clear the reply in the catch below, as in
                // AmenityFetchTask.
                response = WebServiceUtil.invokeSoap(header, body, PropertiesDetails.this);
                NodeList nl;
                XmlParser xmlParser = new XmlParser();
                Document xmlDoc = xmlParser.parseXml(response.toString());
                nl = xmlDoc.getElementsByTagName("TENANT");
                // Cleared before the loop, so the list always reflects the last reply that parsed
                // this far.
                tenants.clear();

                // Unlike the amenity task, no unit filter is applied: every TENANT element becomes
                // a Tenant.
                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        Tenant tenant = new Tenant();
                        tenant.setName(xmlParser.getElementText(e, "NAME"));
                        tenant.setEmail(xmlParser.getElementText(e, "EMAIL"));
                        tenant.setMobile(xmlParser.getElementText(e, "MOBILE"));
                        tenant.setFromDate(xmlParser.getElementText(e, "FROM_DATE"));
                        tenant.setToDate(xmlParser.getElementText(e, "TO_DATE"));
                        tenant.setCompanyCode(xmlParser.getElementText(e, "BUKRS"));
                        tenant.setSgenrCode(xmlParser.getElementText(e, "SGENR"));
                        tenant.setUserId(xmlParser.getElementText(e, "USER_ID"));
                        tenant.setDisableTenant(xmlParser.getElementText(e, "DISABLE_TEN"));

                        tenants.add(tenant);
                    }
                }
                //status here
                nl = xmlDoc.getElementsByTagName("NewDataSet");
                // The last NewDataSet element wins when there are several, as in AmenityFetchTask.
                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        errorMsg = xmlParser.getElementText(e, "ErrorMsg");
                        message = xmlParser.getElementText(e, "Message");
                        statusCode = xmlParser.getElementText(e, "EX_SUBRC");
                        exMessage = xmlParser.getElementText(e, "EX_MSG");
                    }
                }

            } catch (Exception e) {
                // Any failure during the call or parsing ends in the no-data dialog because the
                // reply is set back to "".
                response = "";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            shimmerContainer.hideShimmer();
            // The amenity task binds only on an empty status code, while this task binds only on
            // "0"; a reply without a NewDataSet element leaves statusCode at "" and so shows no
            // tenant list.
            if (response.toString().equals("251") || response.toString().equals("")) {
                TouchIdDialogHelper.showDialogDismissing(PropertiesDetails.this, "No data found, Kindly logout and login again", false);
            }
            else if (!message.equals("")) {
                TouchIdDialogHelper.showDialogDismissing(PropertiesDetails.this,message, false);
            }
            else if (!errorMsg.equals("")) {
                // Reached only when Message was empty, so an ErrorMsg is shown only if the reply
                // carried no Message.
                TouchIdDialogHelper.showDialogDismissing(PropertiesDetails.this,errorMsg, false);
            }
            else if (!statusCode.equals("0")) {
                // only status code "0" fills the tenant list
            } else {

                // Rebuilt on each successful run, so the list shows the current contents of
                // tenants.
                LinearLayoutManager llm;
                llm = new LinearLayoutManager(PropertiesDetails.this, LinearLayoutManager.VERTICAL, false);
                tenantList.setLayoutManager(llm);
                TenantAdapter adapter = new TenantAdapter(tenants, PropertiesDetails.this, unitNo);
                tenantList.setAdapter(adapter);
                tenantList.stopNestedScroll();
                adapter.notifyDataSetChanged();

                // The add-tenant button is hidden once at least one tenant is shown; with zero
                // tenants it keeps its earlier visibility.
                if (tenants.size()!=0) {
                    tenantButtonLayout.setVisibility(View.GONE);
                }


            }
        }

        /**
         * Resets the reply before the request so a failure shows the dialog instead of an earlier
         * reply.
         */
        @Override
        public void onPreExecute() {
            shimmerContainer.startShimmer();
            response = "";
        }
    }
    /**
     * Loads community items for this company and sgenr and sorts them by TYPE into events, notices
     * and nearby facilities, each shown in its own list or hidden when empty.
     */
    public class NoticesEventsFetchTask extends AsyncTask<Void, Void, Object> {
        Object response = "";
        String errorMsg = "", message = "";

        /**
         * Fills three activity lists off the UI thread; onPostExecute decides which sections to
         * show from their sizes.
         */
        @Override
        public Object doInBackground(Void... param) {
            try {
                String header = "<Username>" + "" + "</Username><Password>" + "" + "</Password><PartnerID>" + "" + "</PartnerID>";
                header = header + "";
                // The element name and the xmlns attribute are separated by several spaces, which
                // XML allows.
                String body = "<OAM_GET_NOTICE_EVENT    xmlns=\"http://tempuri.org/\">" +
                        "<sBukrs>" + companyCode + "</sBukrs>" +
                        "<sSgenr>" + sgenrCode + "</sSgenr>" +
                        "</OAM_GET_NOTICE_EVENT>";

                response = WebServiceUtil.invokeSoap(header, body, PropertiesDetails.this);
                NodeList nl;
                XmlParser xmlParser = new XmlParser();
                Document xmlDoc = xmlParser.parseXml(response.toString());
                // The item elements here are named DATA, and errors come from an Error element
                // rather than NewDataSet.
                nl = xmlDoc.getElementsByTagName("DATA");
                // All three lists are cleared together before the loop, so they always come from
                // the same reply.
                communityEvents.clear();
                communityNotices.clear();
                facilities.clear();

                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        // TYPE "1" items are events and are the only ones that also get an end
                        // date and end time.
                        if (xmlParser.getElementText(e, "TYPE").equals("1")) {
                            EventItem event = new EventItem();

                            event.setStartDate(xmlParser.getElementText(e, "START_DATE"));
                            event.setStartTime(xmlParser.getElementText(e, "START_TIME"));
                            event.setEndDate(xmlParser.getElementText(e, "END_DATE"));
                            event.setEndTime(xmlParser.getElementText(e, "END_TIME"));
                            event.setEvent(xmlParser.getElementText(e, "EVENT"));
                            event.setDescription(xmlParser.getElementText(e, "DESCRIPTION_1"));
                            event.setImageUrl(xmlParser.getElementText(e, "EVENT_IMAGE_URL"));
                            event.setLocation(xmlParser.getElementText(e, "LOCATION"));
                            communityEvents.add(event);
                        }
                        // TYPE "2" items are notices; they carry a start date and time but no end.
                        if (xmlParser.getElementText(e, "TYPE").equals("2")) {
                            EventItem event = new EventItem();

                            event.setStartDate(xmlParser.getElementText(e, "START_DATE"));
                            event.setStartTime(xmlParser.getElementText(e, "START_TIME"));
                            event.setEvent(xmlParser.getElementText(e, "EVENT"));
                            event.setDescription(xmlParser.getElementText(e, "DESCRIPTION_1"));
                            event.setImageUrl(xmlParser.getElementText(e, "EVENT_IMAGE_URL"));
                            event.setLocation(xmlParser.getElementText(e, "LOCATION"));
                            communityNotices.add(event);
                        }
                        // TYPE "3" items go to facilities; any other TYPE value is skipped and
                        // appears in no list.
                        if (xmlParser.getElementText(e, "TYPE").equals("3")) {
                            EventItem event = new EventItem();

                            event.setStartDate(xmlParser.getElementText(e, "START_DATE"));
                            event.setStartTime(xmlParser.getElementText(e, "START_TIME"));
                            event.setEvent(xmlParser.getElementText(e, "EVENT"));
                            event.setDescription(xmlParser.getElementText(e, "DESCRIPTION_1"));
                            event.setImageUrl(xmlParser.getElementText(e, "EVENT_IMAGE_URL"));
                            event.setLocation(xmlParser.getElementText(e, "LOCATION"));
                            facilities.add(event);
                        }
                    }
                }
                //status here
                nl = xmlDoc.getElementsByTagName("Error");
                // The last Error element decides the message; note the message tag here is MESSAGE
                // in upper case.
                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        errorMsg = xmlParser.getElementText(e, "ErrorMsg");
                        message = xmlParser.getElementText(e, "MESSAGE");
                    }
                }

            } catch (Exception e) {
                // Clearing the reply routes any failure to the "No property found" dialog.
                response = "";
            }
            return null;
        }

        /**
         * Starts the shared shimmer; the tenant and amenity tasks start and stop the same view.
         */
        @Override
        public void onPreExecute() {
            shimmerContainer.startShimmer();
            response = "";
        }

        /**
         * Unlike the amenity and tenant tasks, no status code is read, so an empty Message and
         * ErrorMsg is enough to render.
         */
        @Override
        public void onPostExecute(Object result) {
            shimmerContainer.hideShimmer();
            // Returns before any layout manager is set, so on failure the three lists stay without
            // an adapter.
            if (response.toString().equals("251") || response.toString().equals("")) {
                TouchIdDialogHelper.showDialogDismissing(PropertiesDetails.this, "No property found, Kindly logout and login again", false);
            }
            else if (!message.equals("")) {
                TouchIdDialogHelper.showDialogDismissing(PropertiesDetails.this,message, false);
            }
            else if (!errorMsg.equals("")) {
                TouchIdDialogHelper.showDialogDismissing(PropertiesDetails.this,errorMsg, false);
            }
            else {
                // Three separate managers are needed because a layout manager can be attached to
                // only one RecyclerView.
                LinearLayoutManager llm;
                llm = new LinearLayoutManager(PropertiesDetails.this, LinearLayoutManager.VERTICAL, false);
                // Only the facilities list scrolls horizontally; events and notices scroll
                // vertically.
                LinearLayoutManager llmHorizontal = new LinearLayoutManager(PropertiesDetails.this, LinearLayoutManager.HORIZONTAL, false);
                LinearLayoutManager llmNotices = new LinearLayoutManager(PropertiesDetails.this, LinearLayoutManager.VERTICAL, false);
                eventList.setLayoutManager(llm);
                noticeList.setLayoutManager(llmNotices);
                facilitiesList.setLayoutManager(llmHorizontal);

                // An empty list hides its header instead of showing an empty section, for example
                // no TYPE "1" items hides the events heading.
                if (communityEvents.size() != 0) {
                    // The events adapter gets the tag "CommunityEvents" and the notices adapter an
                    // empty tag, with the same building name and the value 2.
                    EventsAdapter eventsAdapter = new EventsAdapter(communityEvents, PropertiesDetails.this, buildingName, 2, "CommunityEvents");
                    eventList.setAdapter(eventsAdapter);
                    eventsAdapter.notifyDataSetChanged();
                    eventList.stopNestedScroll();
                } else {
                    communityEventsTextLayout.setVisibility(View.GONE);
                }
                if (communityNotices.size() != 0) {
                    EventsAdapter eventsAdapter = new EventsAdapter(communityNotices, PropertiesDetails.this, buildingName, 2, "");
                    noticeList.setAdapter(eventsAdapter);
                    eventsAdapter.notifyDataSetChanged();
                    noticeList.stopNestedScroll();
                } else {
                    communityNoticesTextLayout.setVisibility(View.GONE);
                }
                // Facilities use their own adapter and, unlike the other two, no
                // notifyDataSetChanged call follows, since a new adapter has no earlier data.
                if (facilities.size() != 0) {
                    NearbyFacilitiesAdapter facilitiesAdapter = new NearbyFacilitiesAdapter(facilities, PropertiesDetails.this);
                    facilitiesList.setAdapter(facilitiesAdapter);
                    facilitiesList.stopNestedScroll();
                } else {

                    facilitiesTextLayout.setVisibility(View.GONE);
                }


            }
        }
    }

    /**
     * Loads the partner's service tickets for this contract under a blocking progress dialog, then
     * counts them by category on success.
     */
    public class TicketsFetchTask extends AsyncTask<Void, Void, Object> {
        Object response = "";
        String errorMsg = "", message = "";

        /**
         * Writes the tickets list from the background thread; counting and view updates happen in
         * onPostExecute.
         */
        @Override
        public Object doInBackground(Void... param) {
            try {
                String header = "<Username>" + "" + "</Username><Password>" + "" + "</Password><PartnerID>" + "" + "</PartnerID>";
                header = header + "";
                // The partner number and the two contract flags are the only inputs; the unit
                // number is not sent, so the tickets come from these three values.
                String body = "<OAM_GET_PARTNER_TICKETS    xmlns=\"http://tempuri.org/\">" +
                        "<sPartner>" + tenantNumber + "</sPartner>" +
                        "<sFLSALES>" + flSales + "</sFLSALES>" +
                        "<sFLOAM>" + flOam + "</sFLOAM>" +
                        "</OAM_GET_PARTNER_TICKETS>";

                response = WebServiceUtil.invokeSoap(header, body, PropertiesDetails.this);
                NodeList nl;
                XmlParser xmlParser = new XmlParser();
                Document xmlDoc = xmlParser.parseXml(response.toString());
                nl = xmlDoc.getElementsByTagName("TICKETS");
                // Cleared before the loop so the counters and the ticket list screen see only this
                // reply's tickets.
                tickets.clear();

                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        // Every TICKETS element becomes one Ticket; no unit or status filter is
                        // applied here.
                        Ticket ticket = new Ticket();
                        Element e = (Element) nl.item(i);
                        ticket.setProcessTypeDesc(xmlParser.getElementText(e, "PROCESS_TYPE_DESC"));
                        ticket.setCategoryDesc(xmlParser.getElementText(e, "CATEGORY_DESC"));
                        ticket.setSubCategoryDesc(xmlParser.getElementText(e, "SUB_CATEGORY_DESC"));
                        ticket.setSubCategoryCode(xmlParser.getElementText(e, "SUB_CATEGORY_CODE"));
                        ticket.setPostingDate(xmlParser.getElementText(e, "POSTING_DATE"));
                        ticket.setPostingTime(xmlParser.getElementText(e, "POSTING_TIME"));
                        ticket.setRequestNo(xmlParser.getElementText(e, "REQUEST_NO"));
                        ticket.setPriority(xmlParser.getElementText(e, "PRIORITY"));
                        ticket.setBuildingNo(xmlParser.getElementText(e, "BUILDING_NO"));
                        ticket.setRentalUnit(xmlParser.getElementText(e, "RENTAL_UNIT"));
                        ticket.setStatus(xmlParser.getElementText(e, "STATUS"));
                        // BUILDING_NO and RENTAL_UNIT are read a second time with the same tags,
                        // giving the same values as the lines above.
                        ticket.setBuildingNo(xmlParser.getElementText(e, "BUILDING_NO"));
                        ticket.setRentalUnit(xmlParser.getElementText(e, "RENTAL_UNIT"));
                        ticket.setImageUrl(xmlParser.getElementText(e, "IMAGE_URL"));

                        tickets.add(ticket);
                    }
                }
                //status here
                nl = xmlDoc.getElementsByTagName("Error");
                // The last Error element supplies ErrorMsg and MESSAGE, as in
                // NoticesEventsFetchTask.
                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        errorMsg = xmlParser.getElementText(e, "ErrorMsg");
                        message = xmlParser.getElementText(e, "MESSAGE");
                    }
                }

            } catch (Exception e) {
                // A thrown exception leads to the "No property found" dialog after the progress
                // dialog is hidden.
                response = "";
            }
            return null;
        }

        /**
         * Shows the progress dialog instead of the shimmer; it is not cancelable, so it stays up
         * until onPostExecute hides it.
         */
        @Override
        public void onPreExecute() {
            // showProgress makes a new dialog only when none is showing, so this does not stack a
            // second dialog.
            showProgress();
            response = "";
        }

        /**
         * Each branch hides the progress dialog; on success the counts are set first so the cards
         * are sized before the dialog goes.
         */
        @Override
        public void onPostExecute(Object result) {
            // Checked first, so an empty reply is reported even if earlier fields still held
            // values.
            if (response.toString().equals("251") || response.toString().equals("")) {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(PropertiesDetails.this, "No property found, Kindly logout and login again", false);
            }
           else if (!message.equals("")) {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(PropertiesDetails.this,message, false);
            }
            else if (!errorMsg.equals("")) {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(PropertiesDetails.this,errorMsg, false);
            }
            else {
                // Counting runs on the UI thread, after doInBackground has finished filling
                // tickets.
                updateTicketCounts();
                hideProgress();

            }
        }
    }

    /**
     * Tallies the tickets into three category counters, writes them to the count views and then
     * lets applyCardVisibility hide cards whose tab is off and count is zero.
     */
    private void updateTicketCounts() {
        // For example categories "maintenance", "Common Area" and "Other" give 1 maintenance, 1
        // common area and 0 service requests; unmatched categories are not counted.
        for (Ticket ticket : tickets) {
            // Matching ignores case but not spacing, so "Common area" matches "COMMON AREA" but
            // not "CommonArea".
            if (ticket.getCategoryDesc().equalsIgnoreCase("Maintenance")) {
                maintenanceTickets++;
            } else if (ticket.getCategoryDesc().equalsIgnoreCase("Common area")) {
                commonAreaTickets++;
            } else if (ticket.getCategoryDesc().equalsIgnoreCase("Service Request")) {
                serviceRequestTickets++;
            }
        }
        // The fields are only incremented, so the shown numbers are totals over every call to this
        // method.
        maintenanceCount.setText(Integer.toString(maintenanceTickets));
        serviceRequestCount.setText(Integer.toString(serviceRequestTickets));
        commonAreaCount.setText(Integer.toString(commonAreaTickets));
        // Must follow the counting loop because the hide rule uses these counters.
        applyCardVisibility();
    }

    /**
     * Sets the "bold" font from WebServiceUtil.loadFont on the three counters, both amounts and
     * the three header texts, loading it once per view.
     */
    private void applyTypeface() {
        maintenanceCount.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        serviceRequestCount.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        commonAreaCount.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        serviceChargeText.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        propertyInstallText.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        unitNoText.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        bpNoText.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        buildingNameText.setTypeface(WebServiceUtil.loadFont(this, "bold"));

    }

    /**
     * Allocates the list fields, opens both preference stores, looks up every view and registers
     * this activity as click listener; onCreate relies on all of it before reading preferences.
     */
    public void bindViews() {
        // The lists are created here once; the fetch tasks clear and refill them instead of
        // replacing them, so adapters and intents always refer to these objects.
        tickets= new ArrayList<>();
        communityEvents = new ArrayList<>();
        communityNotices = new ArrayList<>();
        facilities = new ArrayList<>();
        tenants=new ArrayList<>();
        amenities=new ArrayList<>();
        // loginPrefs6 supplies TENANTNUMBER and loginTag, and localPrefs (opened below) supplies
        // the three tab flags.
        loginPrefs6 = PrefsHelper.getPrefs(this, "login_Prefs", MODE_PRIVATE);
        loginPrefs6.edit();
        unitNoText = findViewById(R.id.tv_unit_no_pd);
        bpNoText = findViewById(R.id.tv_bp_no_pd);
        statementButton = findViewById(R.id.tv_view_state);
        propertyInstallText = findViewById(R.id.tv_pay_intall);
        serviceChargeText = findViewById(R.id.tv_servic_charge);
        payNowButton = findViewById(R.id.btn_paynow);
        viewAllTickets = findViewById(R.id.tv_view_all_tickets);
        viewAllNotices = findViewById(R.id.tv_view_all_community_notice);
        viewAllEvents = findViewById(R.id.tv_view_all_community_events);
        maintenanceCount = findViewById(R.id.tv_maintanice_count);
        commonAreaCount = findViewById(R.id.tv_commonArea_count);
        serviceRequestCount = findViewById(R.id.tv_Service_request_count);
        backButton = findViewById(R.id.tv_back);
        noticeList = findViewById(R.id.rv_notice_list_pd);
        eventList = findViewById(R.id.rv_events_list_pd);
        facilitiesList = findViewById(R.id.rv_facilites_list_pd);
        innerDetailsLayout = findViewById(R.id.ll_inner_details);
        cardCountsLayout = findViewById(R.id.ll_card_counts);
        coordinatorLayout = findViewById(R.id.coodinate);
        tenantLabel=findViewById(R.id.tv_tenant_label);
        tenantListLayout = findViewById(R.id.ll_tenant_list);
        facilitiesTextLayout = findViewById(R.id.rr_facilities_text);
        communityEventsTextLayout = findViewById(R.id.rr_community_events_text);
        communityNoticesTextLayout = findViewById(R.id.rr_community_notices_text);
        viewAllAmenities = findViewById(R.id.tv_view_all_amenities);
        // viewAllAmenities gets its listener here as soon as it is found, while the other click
        // targets are registered in the block at the end.
        viewAllAmenities.setOnClickListener(this);
        allPaymentCompTag = findViewById(R.id.tv_allpayment_comp_Tag);
        snagBookingCard = findViewById(R.id.snag_booking_card);
        tenantButtonLayout = findViewById(R.id.ll_tenant_btn);
        amenitiesButton = findViewById(R.id.tv_amenities_btn);
        tenantList = findViewById(R.id.rr_tenant_list);
        amenitiesList = findViewById(R.id.rr_amenities_list);
        propertyInstallLabel = findViewById(R.id.tv_propertyInstall_text);
        serviceChargeLabel = findViewById(R.id.tv_serviceChrgText);
        serviceChargeLayout = findViewById(R.id.ll_serviceChrge_amt);
        propertyInstallLayout = findViewById(R.id.ll_propertyInstall_amt);
        paymentTextLayout = findViewById(R.id.rr_payment_text);
        mainCountCard = findViewById(R.id.cv_main_count_pd);
        commonAreaCard = findViewById(R.id.cv_commArea_count_pd);
        serviceRequestCard = findViewById(R.id.cv_serReq_count_pd);
        homeButton = findViewById(R.id.ll_home_btn);
        helpButton = findViewById(R.id.ll_help_btn);
        profileButton = findViewById(R.id.ll_profile_btn);
        notiButton =  findViewById(R.id.ll_noti_btn);
        homeIcon = findViewById(R.id.iv_home);
        helpIcon = findViewById(R.id.iv_help);
        profileIcon = findViewById(R.id.iv_profile);
        notiIcon = findViewById(R.id.iv_noti);
        createRequestIcon = findViewById(R.id.iv_createReq);
        homeIndicator =  findViewById(R.id.v_home);
        helpIndicator = findViewById(R.id.v_help);
        profileIndicator = findViewById(R.id.v_profile);
        notiIndicator = findViewById(R.id.v_noti);
        createRequestLayout = findViewById(R.id.rl_create_Request);
        localPrefs = PrefsHelper.getPrefs(this, "local_data_Prefs", MODE_PRIVATE);
        localPrefs.edit();
        buildingNameText = findViewById(R.id.tv_building_name_pd);
        // Looked up before any task starts, since the amenity, tenant and notices tasks use it in
        // onPreExecute.
        shimmerContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        propertyImage=findViewById(R.id.img_properties);
        // Each registered view has a matching branch in onClick; a view added here without one
        // does nothing on click.
        statementButton.setOnClickListener(PropertiesDetails.this);
        payNowButton.setOnClickListener(PropertiesDetails.this);
        viewAllTickets.setOnClickListener(PropertiesDetails.this);
        viewAllEvents.setOnClickListener(PropertiesDetails.this);
        viewAllNotices.setOnClickListener(PropertiesDetails.this);
        backButton.setOnClickListener(PropertiesDetails.this);
        helpButton.setOnClickListener(PropertiesDetails.this);
        profileButton.setOnClickListener(PropertiesDetails.this);
        notiButton.setOnClickListener(PropertiesDetails.this);
        createRequestLayout.setOnClickListener(PropertiesDetails.this);
        innerDetailsLayout.setOnClickListener(PropertiesDetails.this);
        snagBookingCard.setOnClickListener(PropertiesDetails.this);
        tenantButtonLayout.setOnClickListener(PropertiesDetails.this);
        amenitiesButton.setOnClickListener(PropertiesDetails.this);
    }

    /**
     * Sizes the three ticket cards to a third of the screen width each and hides any card whose
     * tab flag is "0" and whose count is zero, recording the result in tabFlags.
     */
    public void applyCardVisibility() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Integer division drops the remainder, for example 1080 pixels gives 360 per card and
        // 1081 also gives 360.
        int width = displaymetrics.widthPixels;
        width = width / 3;
        // The params come from mainCountCard and are cast to LinearLayout.LayoutParams, so the
        // cards must sit in a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainCountCard.getLayoutParams();
        lp.width = width;
        mainCountCard.setLayoutParams(lp);
        // All three cards get the same params object, so any later change to one card's params
        // applies to all three.
        commonAreaCard.setLayoutParams(lp);
        serviceRequestCard.setLayoutParams(lp);
        // All three flags are reset to "NO" first, so a card shown on this call is never left
        // marked as hidden.
        tabFlags.put("comm", "NO");
        tabFlags.put("main", "NO");
        tabFlags.put("service", "NO");
        // A card stays visible when its tab flag is "1" or when it has tickets; for example
        // commAreaTab "0" with 2 common area tickets keeps the card.
        if (commAreaTab.equalsIgnoreCase("0") && commonAreaTickets == 0) {
            commonAreaCard.setVisibility(View.GONE);
            tabFlags.put("comm", "YES");
        }
        if (maintenanceTab.equalsIgnoreCase("0") && maintenanceTickets == 0) {
            mainCountCard.setVisibility(View.GONE);
            tabFlags.put("main", "YES");
        }
        if (srTab.equalsIgnoreCase("0") && serviceRequestTickets == 0) {
            serviceRequestCard.setVisibility(View.GONE);
            tabFlags.put("service", "YES");
        }
    }

    /**
     * Marks Home as the active bottom tab by giving it the active icon and the yellow indicator,
     * and the other three tabs inactive icons with white indicators.
     */
    public void highlightHomeTab() {
        homeIcon.setImageResource(R.drawable.home_active3x);
        helpIcon.setImageResource(R.drawable.help_in_active3x);
        profileIcon.setImageResource(R.drawable.profile_in_active3x);
        notiIcon.setImageResource(R.drawable.bell_in_active3x);

        // getColor(int) on Resources reads the color without a theme argument.
        homeIndicator.setBackgroundColor(getResources().getColor(R.color.yellow_primary_color));
        helpIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        profileIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        notiIndicator.setBackgroundColor(getResources().getColor(R.color.white));
    }
    /**
     * Shows one blocking progress dialog; if one is already showing it is reused and no new one is
     * made.
     */
    public void showProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            // API level 21 and above get the Material light alert dialog theme; older versions use
            // the default dialog style.
            if (Build.VERSION.SDK_INT >= 21)
                progressDialog = new ProgressDialog(PropertiesDetails.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                progressDialog = new ProgressDialog(PropertiesDetails.this);
            progressDialog.setMessage("" + getString(R.string.plzWait));
            // Not cancelable, so back presses do not close it; only hideProgress does.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Checks for null and for showing, so it can be called before any dialog exists or after one
     * was dismissed.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Routes each click by view identity to a screen or action, passing the contract, unit,
     * building name and fetched lists as intent extras.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Intent helpIntent;
        Intent profileIntent;
        Intent notiIntent;
        DialogFragment ticketDialog;

        // Only the first matching branch runs, because every test compares the clicked view with a
        // different field.
        if (v == statementButton) {
            Intent statIntent = new Intent(PropertiesDetails.this, StatementActivity.class);
            // The contract is passed under the same key "contractListObj" that onCreate reads,
            // here and in the payment, inner details, snag and amenities branches.
            statIntent.putExtra("contractListObj", contract);
            statIntent.putExtra("tenantNumber", tenantNumber);
            statIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(statIntent);
        } else if (v == payNowButton) {
            Intent payNowIntent = new Intent(PropertiesDetails.this, PaymentDetailsActivity.class);
            payNowIntent.putExtra("contractListObj", contract);
            payNowIntent.putExtra("screen", "payment");
            startActivity(payNowIntent);

        } else if (v == viewAllTickets) {
            intent = new Intent(PropertiesDetails.this, RequestInProgressActivity.class);
            // Passes the current tickets list and tabFlags; if clicked before the ticket task
            // finishes, the list may still be empty.
            intent.putExtra("tickets_list", tickets);
            intent.putExtra("unitNo", unitNo);
            intent.putExtra("buildingName", buildingName);
            // tabFlags holds the card hide results from the last applyCardVisibility call, or is
            // empty if that has not run.
            intent.putExtra("fraqTab", tabFlags);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (v == viewAllNotices) {
            intent = new Intent(PropertiesDetails.this, ViewAllEvents_NoticesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("screen", "CommunityNotices");
            intent.putExtra("events_OR_notics_list", communityNotices);
            startActivity(intent);
        } else if (v == viewAllEvents) {
            intent = new Intent(PropertiesDetails.this, ViewAllEvents_NoticesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("screen", "CommunityEvents");
            intent.putExtra("events_OR_notics_list", communityEvents);
            startActivity(intent);
        } else if (v == backButton) {
            // Uses the activity's normal back handling instead of starting a screen.
            onBackPressed();
        } else if (v == helpButton) {
            helpIntent = new Intent(PropertiesDetails.this, HelpActivity.class);
            helpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(helpIntent);
            // overridePendingTransition(0, 0) turns off the transition animation for the help and
            // profile screens.
            overridePendingTransition(0, 0);
        } else if (v == profileButton) {
            profileIntent = new Intent(PropertiesDetails.this, AppointmentProfile.class);
            profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(profileIntent);
            overridePendingTransition(0, 0);
        } else if (v == notiButton) {
            notiIntent = new Intent(PropertiesDetails.this, NotificationActivity.class);
            notiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notiIntent.putExtra("login", "yes");
            startActivity(notiIntent);
        } else if (v == createRequestLayout) {
            // The request dialog opens only when at least one tab flag is exactly "1", ignoring
            // case; otherwise the click does nothing.
            if (maintenanceTab.equalsIgnoreCase("1") || commAreaTab.equalsIgnoreCase("1") || srTab.equalsIgnoreCase("1")) {
                // The dialog fragment is built with "home" and shown full screen with the app
                // theme under the tag "ticketfragment".
                ticketDialog = new BottomNavFragment("home");
                ticketDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
                ticketDialog.show(getSupportFragmentManager(), "ticketfragment");
            }
        } else if(v==innerDetailsLayout){
            intent = new Intent(PropertiesDetails.this, PropertyInnerDetails.class);
            intent.putExtra("contractListObj", contract);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if(v==snagBookingCard){
            intent = new Intent(this, SnagHomeActivity.class);
            intent.putExtra("buildingName", buildingName);
            intent.putExtra("unitNo", unitNo);
            intent.putExtra("tenantNumber", tenantNumber);
            intent.putExtra("contractListObj", contract);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if(v==tenantButtonLayout){
            // The add-tenant screen gets the sgenr and company codes under their upper-case keys
            // and the unit number.
            intent = new Intent(PropertiesDetails.this, AddTenant_activity.class);
            intent.putExtra("SGENR", sgenrCode);
            intent.putExtra("BUKRS", companyCode);
            intent.putExtra("unitNo", unitNo);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if(v==amenitiesButton){
            intent = new Intent(this, AmenitiesHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("contractListObj", contract);
            intent.putExtra("unit_no", unitNo);
            startActivity(intent);
        }
        else if(v==viewAllAmenities){
            intent = new Intent(this, ViewAllAmenitiesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Passes the amenities list already filtered to this unit, under the key
            // "ameniteisList" as spelled here.
            intent.putExtra("ameniteisList", amenities);
            intent.putExtra("unit_no", unitNo);
            intent.putExtra("buildingname", buildingName);
            startActivity(intent);
        }
    }

}
