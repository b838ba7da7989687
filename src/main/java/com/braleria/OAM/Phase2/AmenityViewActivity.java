/*
 * Shows one booked amenity handed over in the starting intent and offers three actions on it:
 * reschedule, add to the device calendar, or cancel. Reschedule passes the same booking to
 * AmenitiesBookActivity. Add-to-calendar turns the booking's date and time strings into epoch
 * milliseconds and inserts a calendar event with a reminder. Cancel goes from a confirmation
 * dialog through a network check to a background SOAP request, whose parsed reply fields are
 * shared with the UI thread through activity fields. The reply then either opens RequestSubmitted
 * or shows a message dialog.
 */
package com.braleria.OAM.Phase2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.core.model.Amenity;
import app.common.core.permission.PermissionHelper;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.RequestSubmitted;
import com.braleria.OAM.mActivity.TimeoutActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fields are shared between the UI thread and CancelAmenityTask, which passes its outcome through
 * them instead of through its return value.
 */
public class AmenityViewActivity extends TimeoutActivity implements View.OnClickListener {
    ImageView backButton;
    TextView registerLabel,buildingNameView, unitLabel, bpNoLabel, bookedDateView, startTimeView,
            endTimeView,messageView, rescheduleButton, cancelButton, addToCalendarButton;
    PrefsHelper loginPrefs4, localDataPrefs;
    ProgressDialog progressDialog;
    /**
     * Holds the raw service reply; it is set to "" both before each run and on any failure, so
     * onPostExecute reads "" as "no reply".
     */
    Object response;
    Amenity amenity;
    /**
     * The status strings are reset to "" in onPreExecute so a later cancel attempt never shows
     * values left from an earlier one.
     */
    String tenantNumber = "", statusCode = "", statusMessage = "", responseMessage = "", errorMsg = "",
    unitNo = "", buildingName="";
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    ImageView gateLogo, amenityImage;
    /**
     * Read from the local data preferences under "logourl" in onCreate, defaulting to "".
     */
    String logoUrl = "";

    /**
     * Sends the request only when an active connected network exists; otherwise it shows a dialog
     * and nothing is sent. The YES button of showCancelDialog is the only caller shown.
     */
    private void cancelAmenity() {

        // check Internet status
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // comes first.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Internet Available
            CancelAmenityTask cancelAmenityTask = new CancelAmenityTask();
            // A new task is created on every call because an AsyncTask instance can be executed
            // only once.
            cancelAmenityTask.execute();
        } else {
            // Internet connection is not present
            TouchIdDialogHelper.showDialogDismissing(this, "NetworkConnection not available.",
                    false);

        }

    }


    /**
     * Escapes the five XML special characters so booking values cannot break the request markup.
     * The ampersand must be replaced first: if it came later, "<" would become "&lt;" and then
     * "&amp;lt;". String.valueOf turns a null value into the text "null".
     */
    private static String escapeXml(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Asks for confirmation first; only YES starts the cancel request, and NO just closes the
     * dialog.
     */
    public void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                AmenityViewActivity.this, R.style.MyDialogTheme);
        builder.setTitle("Cancel Amenity");
        builder.setMessage("Are you sure to cancel Amenity?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancelAmenity();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * initViews must run before the preference reads below, because it is what assigns loginPrefs4
     * and localDataPrefs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amenity_view);

        initViews();
        tenantNumber = loginPrefs4.getString("TENANTNUMBER", "");
        logoUrl = localDataPrefs.getString("logourl", "");

        amenity = new Amenity();
        // The caller must put the booking under "amenityOBJ", because it is dereferenced straight
        // away when the labels are filled.
        amenity = (Amenity) getIntent().getSerializableExtra("amenityOBJ");
        unitNo = getIntent().getStringExtra("unit_no");
        buildingName = getIntent().getStringExtra("buildingName");


        registerLabel.setText(amenity.getName());
        buildingNameView.setText(buildingName);
        // For example, unit_no "A12" shows as "Unit A12".
        unitLabel.setText("Unit "+unitNo);
        bpNoLabel.setText("Bp No. "+ tenantNumber);
        bookedDateView.setText(WebServiceUtil.formatDate(amenity.getFromDate()));
        startTimeView.setText(WebServiceUtil.formatTime(amenity.getFromTime()));
        endTimeView.setText(WebServiceUtil.formatTime(amenity.getToTime()));
        imageLoader.displayImage(logoUrl, gateLogo, displayOptions,
                null);

        imageLoader.displayImage(amenity.getImageUrl(), amenityImage, displayOptions,
                null);
        messageView.setText(amenity.getMessage());


        // Ask User for Read and Write Permission
        PermissionHelper.checkPermission(AmenityViewActivity.this, PermissionHelper.PermissionType.RWCALENDER);
    }





    /**
     * Runs the cancel request off the main thread. onPreExecute and onPostExecute run on the UI
     * thread, and doInBackground returns null, leaving its results in the activity fields.
     */
    public class CancelAmenityTask extends AsyncTask<Void, Void, Object> {
        @Override
        public void onPreExecute() {
            // The progress dialog is shown before the request starts and is hidden first thing in
            // onPostExecute.
            showProgress();
            response = "";
            errorMsg = "";
            responseMessage = "";
            statusCode = "";
            statusMessage = "";
        }

        @Override
        public Object doInBackground(Void... param) {

            try {
                String headerXML = "<Username></Username>"
                        + "<Password></Password>"
                        + "<PartnerID></PartnerID>"
                        + "";

                // Repeats the booking's own fields so the service can identify it. Each value
                // passes through escapeXml; unitNo comes from the intent and the rest comes from
                // the amenity.
                String templateXML = "<OAM_AMENITY_BOOKING xmlns=\"http://tempuri.org/\">"
                        + "<sBukrs>" +escapeXml(amenity.getBukrs())+ "</sBukrs>"
                        + "<sSgenr>" +escapeXml(amenity.getSgenr())+ "</sSgenr>"
                        + "<sAmenityCode>" +escapeXml(amenity.getAmenityCode())+ "</sAmenityCode>"
                        + "<sFromDate>" +escapeXml(amenity.getFromDate())+ "</sFromDate>"
                        + "<sFromTime>" +escapeXml(amenity.getFromTime())+ "</sFromTime>"
                        + "<sUnit>" +escapeXml(unitNo)+ "</sUnit>"
                        + "<sToDate>" +escapeXml(amenity.getToDate())+ "</sToDate>"
                        + "<sToTime>" +escapeXml(amenity.getToTime())+ "</sToTime>"
                        + "<sContactNo>" +escapeXml(amenity.getContactNo())+ "</sContactNo>"
                        + "<sContactEmail>" +escapeXml(amenity.getContactEmail())+ "</sContactEmail>"
                        + "<sBookedby>" +escapeXml(amenity.getBookedBy())+ "</sBookedby>"
                        + "<sStatus>" +2+ "</sStatus>"// status 2 cancels the booking
                        + "</OAM_AMENITY_BOOKING>";

                response = WebServiceUtil.invokeSoap(headerXML, templateXML,
                        AmenityViewActivity.this);

                XmlParser parser = new XmlParser();
                Document doc = parser.parseXml(response.toString());
                doc.getElementsByTagName("TENANT");
                // Each NewDataSet element overwrites the four fields, so with several elements the
                // last one's values win. With none, the fields stay "".
                NodeList newDataSetNodes = doc.getElementsByTagName("NewDataSet");

                if (newDataSetNodes.getLength() != 0) {
                    for (int i = 0; i < newDataSetNodes.getLength(); i++) {
                        Element e = (Element) newDataSetNodes.item(i);
                        errorMsg = parser.getValue(e, "ErrorMsg");
                        responseMessage= parser.getValue(e, "Message");
                        statusCode = parser.getValue(e, "EX_SUBRC");
                        statusMessage = parser.getValue(e, "EX_MSG");


                    }

                }

            } catch (Exception e) {
                // Any exception, whether network, parsing or casting, clears response. Fields
                // parsed before the failure are then ignored, because onPostExecute checks for ""
                // first.
                response = "";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            hideProgress();

            // response is reset to "" before each run and only replaced by a service reply that
            // could be read, so "" here means the call never returned one. Both "" and "251" lead to the same
            // logout prompt.
            if (response.toString().equals("251") || response.toString().equals("")) {
                TouchIdDialogHelper.showDialogDismissing(AmenityViewActivity.this ,"No data found, Kindly logout and login again",false);

            } else {
                // Precedence is Message, then ErrorMsg, then EX_SUBRC. For example, a reply with
                // Message "Done" and EX_SUBRC "0" only shows "Done" and does not navigate.
                if (!responseMessage.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing(AmenityViewActivity.this ,responseMessage,false);

                } else if (!errorMsg.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing(AmenityViewActivity.this ,errorMsg,false);

                } else {
                    // Only the code "0" counts as success. CLEAR_TOP plus finish() leaves this
                    // screen off the back stack, and EX_MSG becomes the success text.
                    if (statusCode.equals("0")) {
                        Intent intent = new Intent(AmenityViewActivity.this, RequestSubmitted.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // It will clear histrory when create new activity
                        intent.putExtra("ActivityKey", "Tenant_upadated");
                        intent.putExtra("succMSG", statusMessage);
                        intent.putExtra("unit_no", unitNo);
                        startActivity(intent);
                        finish();
                    } else {
                        // A non-zero code with an empty EX_MSG shows nothing, and the screen stays
                        // as it was.
                        if(!statusMessage.equals("")) {
                            TouchIdDialogHelper.showDialogDismissing(AmenityViewActivity.this, statusMessage, false);
                        }
                    }

                }
            }
        }

    }


    /**
     * Inserts one event and, if asked, a reminder and an attendee row. It shows the success
     * dialog afterwards and returns the new event id, or shows a failure dialog and returns -1
     * when the event cannot be inserted.
     */
    public long addToCalendar(Activity activity, String title, String addInfo, String place,
                              int status, long startDate,
                              boolean needReminder, boolean needMailService, long endDate) {
        // The event time zone is the device default, stored by its zone ID.
        TimeZone timeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());

        String timezoneName = timeZone.getID();

        /***************** Event *******************/

        ContentValues eventValues = new ContentValues();

        eventValues.put(CalendarContract.Events.CALENDAR_ID , 1); // calendar id
        eventValues.put(CalendarContract.Events.TITLE, title);
        eventValues.put(CalendarContract.Events.DESCRIPTION, addInfo);
        eventValues.put(CalendarContract.Events.EVENT_LOCATION, place);

        // Both bounds are epoch milliseconds from parseDateToMillis, which returns 0 for
        // unparsable text, so a bad date places that bound at the epoch start.
        eventValues.put(CalendarContract.Events.DTSTART, startDate);
        eventValues.put(CalendarContract.Events.DTEND, endDate);

        eventValues.put(CalendarContract.Events.STATUS, status);
        eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, timezoneName);
        // HAS_ALARM is set to 1 even when needReminder is false and no reminder row is added.
        eventValues.put(CalendarContract.Events.HAS_ALARM, 1);

        ContentResolver cr = activity.getApplicationContext().getContentResolver();
        Uri eventUri;
        // Both exception types are turned into a null Uri, so a missing permission and a rejected
        // insert share the single failure path below.
        try {
            eventUri = cr.insert(Uri.parse("content://com.android.calendar/events"), eventValues);
        } catch (SecurityException | IllegalArgumentException e) {
            eventUri = null;
        }
        if (eventUri == null) {
            TouchIdDialogHelper.showDialogDismissing(activity, "Add to Calender@Event could not be added to " +
                    "the calender", false);
            return -1;
        }
        // The new event's row id is the last path segment of the returned Uri; for example,
        // ".../events/42" gives 42, which the reminder and attendee rows reference.
        long eventID = Long.parseLong(eventUri.getLastPathSegment());

        if (needReminder) {
            /***************** Event: Reminder(with alert) Adding reminder to event *******************/

            ContentValues reminderValues = new ContentValues();

            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
            // The alert fires 5 minutes before DTSTART.
            reminderValues.put(CalendarContract.Reminders.MINUTES, 5);
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            // The result of this insert is not checked, so the success dialog below appears
            // whether or not the reminder row was added.
            activity.getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), reminderValues);
        }


        // onClick passes false for needMailService, so this branch does not run from this screen.
        if (needMailService) {
            /***************** Event: Meeting(without alert) Adding Attendies to the meeting *******************/

            /********
             * To add multiple attendees need to insert ContentValues multiple
             * times
             ***********/
            ContentValues attendeesValues = new ContentValues();

            attendeesValues.put(CalendarContract.Attendees.EVENT_ID, eventID);
            attendeesValues.put(CalendarContract.Attendees.ATTENDEE_NAME, "");
            attendeesValues.put(CalendarContract.Attendees.ATTENDEE_EMAIL, "");
            attendeesValues.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, 0);
            attendeesValues.put(CalendarContract.Attendees.ATTENDEE_TYPE, 0);
            attendeesValues.put(CalendarContract.Attendees.ATTENDEE_STATUS, 0);

            activity.getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/attendees"), attendeesValues);
        }

        TouchIdDialogHelper.showDialogDismissing(activity, "Add to Calender@Event successfully added to " +
                "the calender", false);

        return eventID;
    }

    /**
     * Binds the views and registers this activity as the click listener for back, reschedule,
     * add-to-calendar and cancel; onClick tells them apart by reference. It also opens both
     * preference stores that onCreate reads.
     */
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        registerLabel = (TextView) findViewById(R.id.tv_register_label);
        buildingNameView = (TextView) findViewById(R.id.building_name);
        unitLabel = (TextView) findViewById(R.id.tv_unit_no);
        bpNoLabel = (TextView) findViewById(R.id.tv_bp_no);
        amenityImage = (ImageView) findViewById(R.id.iv_view_ameniteis_image);

        bookedDateView = (TextView) findViewById(R.id.tv_view_bookedDate);
        startTimeView = (TextView) findViewById(R.id.tv_view_startTime);
        endTimeView = (TextView) findViewById(R.id.tv_view_endTime);

        messageView = (TextView) findViewById(R.id.tv_view_message);


        rescheduleButton = (TextView) findViewById(R.id.tv_viewReschudle);
        rescheduleButton.setOnClickListener(this);
        addToCalendarButton = (TextView) findViewById(R.id.tv_viewAddtoCalender);
        addToCalendarButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.tv_viewCancel);
        cancelButton.setOnClickListener(this);

        loginPrefs4 = PrefsHelper.getPrefs(AmenityViewActivity.this, "login_Prefs",
                MODE_PRIVATE);
        loginPrefs4.edit();

        localDataPrefs = PrefsHelper.getPrefs(AmenityViewActivity.this,
                "local_data_Prefs", MODE_PRIVATE);
        localDataPrefs.edit();

        // The shared loader instance used by both displayImage calls in onCreate.
        imageLoader = ImageLoader.getInstance();

        gateLogo = (ImageView) findViewById(R.id.wasl_gate_logo);

    }


    /**
     * Expects text such as amenity date + " " + amenity time that fits the pattern exactly.
     * Parsing uses the device's default time zone. Text that cannot be parsed throws
     * ParseException, and the method then returns the initial 0.
     */
    public long parseDateToMillis(String date) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

        Date dateTemp = null;
        long timeInMilliseconds=0L;
        try {
            dateTemp = inputFormat.parse(date);
            timeInMilliseconds = dateTemp.getTime();
            System.out.println("Date in milli :: " + timeInMilliseconds);

        } catch (ParseException e) {
            // unparsable dates fall back to 0
        }

        return  timeInMilliseconds;
    }


    /**
     * Builds a new dialog only when none is showing, so repeated calls don't stack dialogs. The
     * dialog is not cancelable, so the user cannot dismiss it while the request runs. API 21 and
     * above get the Material light alert theme.
     */
    public void showProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(AmenityViewActivity.this,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(AmenityViewActivity.this);
            }

            progressDialog.setMessage("" + getString(R.string.plzWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or the dialog is already closed.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }




    /**
     * Views are compared by reference against the fields assigned in initViews.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton)
            onBackPressed();
        else if (v == rescheduleButton) {
            // The reschedule screen gets the same booking and unit number but not the building
            // name.
            Intent intent = new Intent(AmenityViewActivity.this, AmenitiesBookActivity.class);
            intent.putExtra("screen", "reschedule");
            intent.putExtra("amenityOBJ", amenity);
            intent.putExtra("unit_no", unitNo);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // It will clear histrory when create new activity
            startActivity(intent);
        } else if (v == addToCalendarButton) {
            // The building name becomes the event title and the amenity name becomes the location;
            // status is 1, a reminder is requested and no attendee is added. Each bound is built
            // by joining the date and time with a space.
            addToCalendar(AmenityViewActivity.this, buildingName, "Meridian free Hold Amenity",
                    amenity.getName() , 1 , parseDateToMillis(
                            amenity.getFromDate()+" "+amenity.getFromTime()), true, false, parseDateToMillis(
                            amenity.getToDate()+" "+amenity.getToTime()
                            ));

        }

        else if (v == cancelButton) {
            showCancelDialog();
        }

    }
}
