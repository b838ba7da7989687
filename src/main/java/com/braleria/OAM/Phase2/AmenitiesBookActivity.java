/*
 * Lets the user book an amenity, or move an existing booking, by picking a date, start and end
 * time, a message and accepting terms, then sending the choice to a SOAP service. onCreate reads
 * the Amenity and unit from the intent. The book button validates the input and calls
 * startBooking, which checks connectivity and runs BookAmenityTask. The task builds its request
 * from shared fields (bookingDate, startTime, endTime, bookingMessage, bookingStatus) and stores
 * the parsed reply in other fields that onPostExecute reads. A reschedule takes two requests in a
 * row: the new slot with status 1, then the original slot with status 2.
 */
package com.braleria.OAM.Phase2;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.CalendarView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braleria.OAM.R;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.mActivity.FAQ_Activity;
import com.braleria.OAM.mActivity.RequestSubmitted;
import com.braleria.OAM.mActivity.TimeoutActivity;

import app.common.core.model.Amenity;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AmenitiesBookActivity extends TimeoutActivity implements View.OnClickListener {
    Amenity amenity;
    TextView bookButton,  cancelButton, labelView, noticeView, selectedDatesView, startTimeView, endTimeView;
   EditText messageField;
    TimePickerDialog timePickerDialog;
    Object response;
    PrefsHelper prefs3;
    ImageView backButton;

    /**
     * bookingStatus starts at "1" and is "2" only during the second request of a reschedule.
     * bookingDate, startTime, endTime and bookingMessage always hold what the next request will
     * send, so that second request overwrites them with the original booking's values.
     */
    String screen = "", exSubrc = "", exMsg = "", responseMessage = "", errorMsg = "", bookingStatus = "1", bookingDate = "", startTime = "",endTime = "", unitNo = "", bookingMessage = "", loginTag = "", bookedBy = "";
    /**
     * Hold the current time, which each picker dialog opens on.
     */
    private int pickedHour, pickedMinute;
    ProgressDialog progressDialog;
    CalendarView calendarView;
    TextView termsLink;
    AppCompatRadioButton termsCheckBox;
    boolean termsAccepted = false;
    /**
     * Keeps the new slot's date while bookingDate holds the original date for the second
     * reschedule request, so restoreNewSlot can put it back.
     */
    String rescheduleDate = "";
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_amenities_book);


      // Must run before prefs3 is read below, because bindViews is where prefs3 is created.
      bindViews();

      loginTag = prefs3.getString("loginTag","");
        amenity = new Amenity();
        // Later lines call methods on amenity without a null check, so the caller must supply the
        // "amenityOBJ" extra.
        amenity = (Amenity) getIntent().getSerializableExtra("amenityOBJ");
      unitNo  = getIntent().getStringExtra("unit_no");
      screen = getIntent().getStringExtra("screen");
      // Defaulting to "" lets the equals calls on screen below and in onClick run without a null
      // check.
      if(screen == null)
          screen="";

      // In a reschedule the time views start with the existing booking's times. The book button
      // reads its times from these views, and validation rejects the request unless at least one
      // of them is changed.
      if(screen.equals("reschedule"))
      {
          bookButton.setText("Reschedule");
          startTimeView.setText(amenity.getFromTime());
          endTimeView.setText(amenity.getToTime());
      }
        labelView.setText(amenity.getName());
        noticeView.setText(amenity.getAmenityNote());

      // Any login tag other than "tenant_login", including an empty one, books as "O".
      bookedBy=loginTag.equals("tenant_login") ? "T" : "O";

        // Prefills the date from the calendar's current selection, so booking works even if no day
        // is tapped. This format zero-pads the month and day.
        bookingDate = formatDate(calendarView.getDate(), "yyyy/MM/dd");

      calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
          @Override
          public void onSelectedDayChange(CalendarView calendarView, int i, int i1, int i2) {
              // CalendarView months are zero-based, hence the +1. The parts are not zero-padded
              // here: month index 2, day 5 gives ".../3/5", unlike the padded initial value.
              bookingDate = i + "/" + (i1 + 1) + "/" + i2;
          }
      });
      termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
              // Mirrors the checkbox. The book button refuses to send while this is false.
              termsAccepted = b;
          }
      });

  }

    /**
     * The no-network branch also hides the dialog and restores the new slot, because this method
     * is called again from onPostExecute in the middle of a reschedule, while the dialog is still
     * showing and the fields hold the original booking.
     */
    private void startBooking(){
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new BookAmenityTask().execute();
        }
        else{
            hideProgress();
            restoreNewSlot();
            TouchIdDialogHelper.showDialogDismissing(this, "NetworkConnection not available.", false);
        }
    }
    public class BookAmenityTask extends AsyncTask<Void, Void, Object> {
        @Override
        public void onPreExecute() {
            showProgress();
            response="";
            responseMessage=""; errorMsg=""; exSubrc=""; exMsg="";
        }
        @Override
        public Object doInBackground(Void... param) {

            try {
                String MeetingHeader = "<Username></Username><Password></Password><PartnerID></PartnerID>"+"";
                // The same bookingDate fills both sFromDate and sToDate, so a booking stays within
                // one day. Only the free-text message is HTML-encoded; the other values go in as
                // they are.
                String MeetingContent = "<OAM_AMENITY_BOOKING xmlns=\"http://tempuri.org/\"><sBukrs>"+amenity.getBukrs()+"</sBukrs><sSgenr>"+amenity.getSgenr()+"</sSgenr><sAmenityCode>"+amenity.getAmenityCode()+"</sAmenityCode><sFromDate>"+bookingDate+"</sFromDate><sFromTime>"+startTime+"</sFromTime><sUnit>"+unitNo+"</sUnit><sToDate>"+bookingDate+"</sToDate><sToTime>"+endTime+"</sToTime><sContactNo></sContactNo><sContactEmail></sContactEmail><sBookedby>"+bookedBy+"</sBookedby><sStatus>"+bookingStatus+"</sStatus><sMessage>"+TextUtils.htmlEncode(bookingMessage)+"</sMessage></OAM_AMENITY_BOOKING>";
                // The reply goes into the shared response field, which onPostExecute reads;
                // doInBackground itself returns null.
                response = WebServiceUtil.invokeSoap( MeetingHeader, MeetingContent, AmenitiesBookActivity.this);
                XmlParser parser = new XmlParser();
                // Any exception from here on is caught below and ends parsing. Result fields are
                // cleared in onPreExecute.
                Document doc = parser.parseXml(response.toString());

            NodeList nList = doc.getElementsByTagName("TENANT");

            NodeList nList2 = doc.getElementsByTagName("NewDataSet");

            if (nList2.getLength() != 0)
            {
                for (int temp = 0; temp < nList2.getLength(); temp++) {
                    Node nNode = nList2.item(temp);
                    Element eElement = (Element) nNode;
                    // If several NewDataSet elements arrive, the values from the last one remain.
                    errorMsg = parser.getValue(eElement, "ErrorMsg");
                    responseMessage = parser.getValue(eElement, "Message");
                    exSubrc = parser.getValue(eElement, "EX_SUBRC");
                    exMsg = parser.getValue(eElement, "EX_MSG");
                }
            }

            } catch (Exception e) {
                // An empty response sends onPostExecute to its "No data found" branch.
                response="";
            }

            return null;
        }
        @Override
        public void onPostExecute(Object result) {
          // Checks run in this order: an empty or "251" response, then Message, then ErrorMsg,
          // then EX_SUBRC. A reply with EX_SUBRC "0" still counts as a failure if Message or
          // ErrorMsg is non-empty.
          if(response.toString().equals("251") || response.toString().equals("")) {
              hideProgress();
              restoreNewSlot();
              TouchIdDialogHelper.showDialogDismissing(AmenitiesBookActivity.this, "No data found, Kindly logout and login again", false);

          }
          else if(!responseMessage.equals("")) {
              hideProgress();
              restoreNewSlot();
              TouchIdDialogHelper.showDialogDismissing(AmenitiesBookActivity.this, responseMessage, false);

          }
          else if (!errorMsg.equals("")) {
              hideProgress();
              restoreNewSlot();
              TouchIdDialogHelper.showDialogDismissing(AmenitiesBookActivity.this, errorMsg, false);
          }
          else if (exSubrc.equals("0") && screen.equals("reschedule") && bookingStatus.equals("1")) {
              // Second request sends the original booking with status 2
              bookingStatus="2";
              // Saves the new date so restoreNewSlot can return to it if the second request fails.
              rescheduleDate=bookingDate;
              bookingDate=amenity.getFromDate();
              startTime=amenity.getFromTime();
              endTime=amenity.getToTime();
              bookingMessage=amenity.getMessage();
              // The dialog is left open. onPreExecute calls showProgress, which sees it still
              // showing and does not create another.
              startBooking();

          }
          else if (exSubrc.equals("0") && screen.equals("reschedule") && bookingStatus.equals("2")) {
              // Reached only after both reschedule requests succeed. A fixed success text is shown
              // instead of the server's EX_MSG.
              hideProgress();
              Intent i = new Intent(AmenitiesBookActivity.this, RequestSubmitted.class);
              i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              i.putExtra("ActivityKey", "Tenant_upadated");
              i.putExtra("succMSG", "Amenity has been Rescheduled successfully");
              i.putExtra("unit_no", unitNo);
              startActivity(i);
              finish();
          }
          else if (exSubrc.equals("0")) {
              hideProgress();
              Intent i = new Intent(AmenitiesBookActivity.this, RequestSubmitted.class);
              i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              i.putExtra("ActivityKey", "Tenant_upadated");
              i.putExtra("succMSG", exMsg);
              i.putExtra("unit_no", unitNo);
              startActivity(i);
              finish();
          }
          else if (!exSubrc.equals("0") && !exMsg.equals("")) {
              hideProgress();
              restoreNewSlot();
              TouchIdDialogHelper.showDialogDismissing(AmenitiesBookActivity.this, exMsg, false);
          }
          else {
              hideProgress();
              restoreNewSlot();
              TouchIdDialogHelper.showDialogDismissing(AmenitiesBookActivity.this, "No data found, Kindly logout and login again", false);
          }
        }
    }
    /**
     * Formats in the default locale and time zone. For example, a CalendarView timestamp with
     * "yyyy/MM/dd" gives a zero-padded year/month/day string.
     */
    public static String formatDate(long ts, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ts);
        String date = sdf.format(cal.getTime());
        return date;
    }
    /**
     * Pads 0 to 9 with a leading zero: 7 gives "07" and 12 gives "12", so the picker text is
     * always HH:mm.
     */
    public String padTwoDigits(int n){
        return n <= 9 ? "0" + n : String.valueOf(n) ;
    }
    /**
     * Both strings are parsed as HH:mm and compared as instants, so "9:05" and "09:05" match. If
     * either string fails to parse, the result is false, and the reschedule check in onClick then
     * lets the request through.
     */
    public boolean timesMatch(String start,String end){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                if (sdf.parse(start).compareTo(sdf.parse(end)) == 0)
                    return true;
                else
                    return false;
            } catch (ParseException e) {
                return false;
            }
    }
    public void bindViews(){
        backButton = findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);

        labelView = findViewById(R.id.tv_register_label);
        noticeView = findViewById(R.id.tv_import_notice);
        bookButton = findViewById(R.id.tv_amenityBook);
        bookButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.tv_amenityCancel);

        cancelButton.setOnClickListener(this);
        messageField = findViewById(R.id.et_message);
        selectedDatesView = findViewById(R.id.tv_amenity_selectedDates);
        calendarView = findViewById(R.id.android_calender);
        startTimeView = findViewById(R.id.tv_amenityStartTime);
        endTimeView = findViewById(R.id.tv_amenityEndTime);

        // prefs3 is created here, which is why onCreate must call bindViews before reading
        // loginTag.
        prefs3 = PrefsHelper.getPrefs(this, "login_Prefs", MODE_PRIVATE);
        prefs3.edit();

        termsLink=findViewById(R.id.tv_term_and_condition);
        termsLink.setOnClickListener(this);

        termsCheckBox = findViewById(R.id.checkBox_terms);
    }
    public void showProgress() {
        // A dialog that is already showing is reused rather than stacked. Setting it not
        // cancellable keeps it on screen until hideProgress runs.
        if ( progressDialog==null || !progressDialog.isShowing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                progressDialog = new ProgressDialog(this,android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                progressDialog = new ProgressDialog(this);

            progressDialog.setMessage("" + getString(R.string.plzWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Acts only in status "2". Times and message need no restoring, because the book button reads
     * them again from the views. bookingDate comes only from the calendar listener or the initial
     * value, so it must be put back for the next attempt.
     */
    private void restoreNewSlot() {
        if (bookingStatus.equals("2")) {
            bookingStatus = "1";
            bookingDate = rescheduleDate;
        }
    }
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onClick(View view) {
        if(view ==backButton){
            onBackPressed();
        }
        else if(view ==cancelButton){

            Intent i = new Intent(this, DashboardActivity.class);
            i.putExtra("unit_no",unitNo);
            // Cancel starts the dashboard in a cleared task and ends this screen.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
        else if(view ==bookButton){
            startTime = startTimeView.getText().toString().trim();
            endTime = endTimeView.getText().toString().trim();
            bookingMessage = messageField.getText().toString().trim();
            String message = "";

          // Only the first failing check sets the message, so the user sees one problem at a time.
          if(bookingDate.equals("")) {
              message = "Amenities@Kindly Select the date";
          }
          else
              if(startTime.equals("")) {
              message = "Amenities@Please select the start time";
          }
          else
                  if(endTime.equals("")) {
              message = "Amenities@Please select the end time";
          }
          else
                      if(screen.equals("reschedule") && timesMatch(startTime,amenity.getFromTime()) && timesMatch(endTime,amenity.getToTime())) {
              message = "Amenities@Kindly Reschedule with different time";
          }
          else
                          if(bookingMessage.equals("")) {
              message = "Amenities@Please enter message";
          }
          else
          if (!termsAccepted)
          {
              message = "Amenities@Please select terms and conditions";
          }
          if(!message.equals("")){
              TouchIdDialogHelper.showDialogDismissing(this, message, false);
          }
          else{
            startBooking();
        }
            }
        else
            if(view ==termsLink) {

                Intent tc = new Intent(AmenitiesBookActivity.this, FAQ_Activity.class);
                tc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                tc.putExtra("login", "no@Terms");
                tc.putExtra("Terms", "Terms");
                tc.putExtra("screen", getString(R.string.term_conditions_tc_tex));
                startActivity(tc);
            }
    }
    /**
     * The picker opens on the current time. Its 12-hour display does not affect the result,
     * because onTimeSet receives a 24-hour hourOfDay: 3:07 PM is stored as "15:07".
     */
    public void pickStartTime( View v){


        Calendar c = Calendar.getInstance();
        pickedHour = c.get(Calendar.HOUR_OF_DAY);
        pickedMinute = c.get(Calendar.MINUTE);


        timePickerDialog = new TimePickerDialog(this,R.style.DialogTheme1,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override

                    public void onTimeSet(TimePicker view, int hourOfDay,

                                          int minute) {

                        startTimeView.setText(padTwoDigits(hourOfDay) + ":" + padTwoDigits(minute));

                    }

                }, pickedHour, pickedMinute, false);

        timePickerDialog.show();

    }
    /**
     * Works like pickStartTime but fills the end time. Nothing here checks that the end comes
     * after the start.
     */
    public void pickEndTime( View v){


        Calendar c = Calendar.getInstance();
        pickedHour = c.get(Calendar.HOUR_OF_DAY);
        pickedMinute = c.get(Calendar.MINUTE);


        timePickerDialog = new TimePickerDialog(this,R.style.DialogTheme1,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override

                    public void onTimeSet(TimePicker view, int hourOfDay,

                                          int minute) {

                        endTimeView.setText(padTwoDigits(hourOfDay) + ":" + padTwoDigits(minute));

                    }

                }, pickedHour, pickedMinute, false);

        timePickerDialog.show();

    }

}
