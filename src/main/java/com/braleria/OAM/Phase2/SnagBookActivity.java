/*
 * Shows a snag-inspection appointment screen for one unit and lets the user either book an open
 * slot or cancel the booked one through a SOAP call. onCreate reads the open slots, the booked
 * appointments, the contract and a screen mode from the launching Intent, then marks the matching
 * days on the calendar. In "slots" mode a day click filters slotsList into slotItems, which
 * setupSlotsAdapter shows in a grid where one slot can be chosen; in "booked" mode the first
 * booked appointment is shown and can be cancelled, and a COMP status offers a PDF download. Both
 * background tasks share progressDialog and the response fields with the activity, and
 * SubmitAppointmentTask reads the request fields that onClick sets before submitAppointment runs.
 */
package com.braleria.OAM.Phase2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.adapter.SlotsAdapter;
import app.common.core.model.Appointment;
import app.model.ContractInfo;
import app.common.core.permission.PermissionHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.NonscrollGridview;
import com.braleria.OAM.helper.PdfDownloader;
import com.braleria.OAM.mActivity.RequestSubmitted;
import com.braleria.OAM.mActivity.TimeoutActivity;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Acts as its own click listener; onClick tells the back, book/cancel and view-snag buttons apart
 * by comparing the clicked view with the fields that initViews fills.
 */
public class SnagBookActivity extends TimeoutActivity implements View.OnClickListener {
    ImageView backButton;
    TextView titleText;
    CompactCalendarView calendarView;
    NonscrollGridview timeSlotGrid;
    TextView bookAppointmentButton, timeslotsTag;
    TextView viewSnagButton;
    TextView snagDatesText;
    TextView buildingNameText;
    TextView unitNoText;
    TextView bpNoText;
    LinearLayout unitDetailsLayout;
    LinearLayout bookedSlotLayout;
    LinearLayout calendarLayout;
    TextView buildingNameSnagText;
    TextView unitNoSnagText;
    TextView bookedTimeSlotSnagText;
    ImageView closedImage, gateLogoImage;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    /**
     * Open appointments for "slots" mode; onCreate replaces this list with the Intent's
     * "slotslist" extra, and day clicks read it to build slotItems.
     */
    List<Appointment> slotsList = new ArrayList<Appointment>();
    /**
     * Booked appointments for "booked" mode; only the first entry is shown, cancelled and used for
     * the contract, plan and status values.
     */
    List<Appointment> bookedList = new ArrayList<Appointment>();
    List<Event> calendarEvents = new ArrayList<>();

    /**
     * Last clicked day as yyyy-MM-dd text; it is matched against getAptDate by exact string
     * comparison, so both must use the same format.
     */
    String selectedDate = "";
    /**
     * Comes from the Intent's "screen" extra. onCreate checks for "booked", while onClick and
     * onDayClick check for "slots", so any other value gets the slot calendar in onCreate but the
     * cancel path on clicks.
     */
    String screenMode = "";
    /**
     * Grid position of the highlighted slot, or -1 when none is highlighted; setupSlotsAdapter
     * resets it because a new adapter invalidates old positions.
     */
    int selectedIndex = -1;

    /**
     * Used as a set of dates that have slots (the values are always ""); entries are added on each
     * day click and never removed.
     */
    HashMap<String, String> slotDateMap = new HashMap<>();
    /**
     * Slots of the selected day, and the backing list of the grid adapter; onDayClick clears and
     * refills it.
     */
    ArrayList<Appointment> slotItems = new ArrayList<>();
    /**
     * Filled by SubmitAppointmentTask from the reply and shown either on the success screen or in
     * the error dialog.
     */
    String responseMessage = "";
    String responseOwner = "";
    String building = "";
    String unitNo = "";
    String appointmentDate = "";
    String timeSlot = "";
    /**
     * "CRT" when booking and "CAN" when cancelling; it is sent as sAction.
     */
    String appointmentAction = "";
    String aptOwner = "";
    ContractInfo contract = new ContractInfo();
    /**
     * Built in onCreate only in booked mode with status COMP; until then it stays empty.
     */
    String pdfUrl = "";
    String contractId = "";
    String planId = "";
    /**
     * onCreate replaces this with the SNAG_REPORT_ADDRESS string resource before pdfUrl is built.
     */
    String baseUrl = "https://inspections.example";
    String pdfEndpoint = "api/OnsiteApi/GetPDFInspectionByFilter";
    /**
     * Shared by both tasks: each onPreExecute creates a new dialog and overwrites this reference,
     * and the task later dismisses whatever it points to.
     */
    ProgressDialog progressDialog;
    TextView selectedSlotView;
    /**
     * Holds the SOAP reply; it is set to "" before each call and again on any exception, so
     * onPostExecute treats empty text as "no reply".
     */
    Object response;
    String selectedSlot;
    TextView previousSlotView;
    String inspectionStatus;
    String tenantNo = "";

    public SnagBookActivity() {
        new SparseBooleanArray();
    }

    /**
     * Must run after setContentView, since findViewById searches the current content layout; the
     * three click listeners are registered here as well.
     */
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.tv_back);
        titleText = (TextView) findViewById(R.id.tv_register_label);
        backButton.setOnClickListener(this);
        calendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        timeSlotGrid = (NonscrollGridview) findViewById(R.id.gv_even_timeslots);
        bookAppointmentButton = (TextView) findViewById(R.id.btn_book_appointment);
        bookAppointmentButton.setOnClickListener(this);
        timeslotsTag = (TextView) findViewById(R.id.tv_timeslots_tag);
        viewSnagButton = (TextView) findViewById(R.id.btn_book_snagview);
        viewSnagButton.setOnClickListener(this);
        snagDatesText = (TextView) findViewById(R.id.tv_snag_dates);
        buildingNameText = (TextView) findViewById(R.id.building_name);
        unitNoText = (TextView) findViewById(R.id.tv_unit_no);
        bpNoText = (TextView) findViewById(R.id.tv_bp_no);
        unitDetailsLayout = (LinearLayout) findViewById(R.id.unit_detils);
        bookedSlotLayout = (LinearLayout) findViewById(R.id.ll_book_apt_view);
        calendarLayout = (LinearLayout) findViewById(R.id.ll_calender_view);
        buildingNameSnagText = (TextView) findViewById(R.id.tv_building_name_snag);
        unitNoSnagText = (TextView) findViewById(R.id.tv_unit_no_snag);
        bookedTimeSlotSnagText = (TextView) findViewById(R.id.tv_booked_time_slot_snag);
        closedImage = (ImageView) findViewById(R.id.img_closed);
        gateLogoImage = (ImageView) findViewById(R.id.wasl_gate_logo);

    }

    /**
     * Confirms a cancellation; YES calls submitAppointment with the "CAN" values that onClick has
     * already copied from the first booked appointment.
     */
    public void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SnagBookActivity.this, R.style.MyDialogTheme);
        builder.setTitle("Cancel Appointment");
        builder.setMessage("Are you sure to Cancel Appointment?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                submitAppointment();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Each booked appointment's date and start time are joined, parsed, reformatted with slashes
     * and turned into epoch millis by toMillis, then added as a grey calendar dot. A
     * ParseException ends the loop, so entries before the bad one stay marked.
     */
    public void markBookedDates() {
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat destFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            calendarEvents = new ArrayList<>();
            calendarEvents.clear();
            for (int index = 0; index < bookedList.size(); index++) {

                Date mDate = sourceFormat.parse(bookedList.get(index).getAptDate() + "  " + bookedList.get(index).getAptStartTime());
                String mConvertedDate = destFormat.format(mDate);
                Event event = new Event(Color.parseColor("#f1f1f2"), toMillis(mConvertedDate), "data");

                calendarEvents.add(event);
                calendarView.addEvents(calendarEvents);

            }
        } catch (ParseException e) {

        }
    }

    /**
     * Same marking as markBookedDates, but over the open slots, so every day with at least one
     * slot gets a dot.
     */
    public void markSlotDates() {
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat destFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            calendarEvents = new ArrayList<>();
            calendarEvents.clear();
            for (int index = 0; index < slotsList.size(); index++) {
                Date mDate = sourceFormat.parse(slotsList.get(index).getAptDate() + "  " + slotsList.get(index).getAptStartTime());
                String mConvertedDate = destFormat.format(mDate);
                Event event = new Event(Color.parseColor("#f1f1f2"), toMillis(mConvertedDate), "data");

                calendarEvents.add(event);
                calendarView.addEvents(calendarEvents);

            }

        } catch (ParseException e) {

        }
    }

    /**
     * Parses "yyyy/MM/dd HH:mm:ss" in the device's default time zone; on a parse failure it
     * returns 0, the epoch.
     */
    public long toMillis(String date) {
        long timeInMilliseconds = 0;
        String givenDateString = date;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date mDate = sdf.parse(givenDateString);
            timeInMilliseconds = mDate.getTime();
        } catch (ParseException e) {
        }

        return timeInMilliseconds;
    }

    /**
     * Keeps the part before the second colon, e.g. "09:30:00" gives "09:30". A value without a
     * colon throws ArrayIndexOutOfBoundsException and is returned unchanged; a null value throws
     * NullPointerException and null is returned.
     */
    public String trimToMinutes(String time) {
        String newTime;
        try {
            String[] split = time.split(":");
            newTime = split[0] + ":" + split[1];
        } catch (Exception e) {
            newTime = time;
        }
        return newTime;
    }

    // Escapes text placed inside the SOAP request body
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // "&" must be replaced first; otherwise the "&" inside "&lt;" and "&gt;" would be escaped
        // a second time. Quotes are left as they are, so this suits element text only. A null
        // value stays null and is concatenated as "null".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Starts SubmitAppointmentTask only when an active network reports connected; otherwise it
     * shows a dialog and sends nothing.
     */
    public void submitAppointment() {
        ConnectivityManager cm;
        NetworkInfo activeNetwork;
        cm = (ConnectivityManager) SnagBookActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null
                && activeNetwork.isConnected()) {
            new SubmitAppointmentTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(SnagBookActivity.this, "Snag@NetworkConnection not available.", false);

        }
    }

    /**
     * A new adapter is built over slotItems on every call, so the grid always reflects the list as
     * it stands; setting the adapter also drops the old highlighted cell.
     */
    public void setupSlotsAdapter() {
        SlotsAdapter slotsAdapter = new SlotsAdapter(this, slotItems);
        selectedIndex = -1;
        timeSlotGrid.setAdapter(slotsAdapter);
        slotsAdapter.notifyDataSetChanged();
        timeSlotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The slot is taken from slotItems by position, so slotItems must still be the
                // list the adapter shows.
                timeSlot = slotItems.get(pos).getTimeSlot();
                selectedSlot = adapterView.getItemAtPosition(pos).toString();
                selectedSlotView = (TextView) view;
                selectedSlotView.setBackgroundResource(R.drawable.round_corner_bg_black);
                selectedSlotView.setTextColor(Color.parseColor("#FFFFFF"));
                selectedSlotView.setLayoutParams(new AbsListView.LayoutParams(selectedSlotView.getMeasuredWidth(), selectedSlotView.getMeasuredHeight()));
                // The previous cell is looked up before selectedIndex changes; with -1 this gives
                // no view, which is why it is used only inside the check below.
                previousSlotView = (TextView) timeSlotGrid.getChildAt(selectedIndex);

                if (selectedIndex != -1) {
                    previousSlotView.setSelected(false);
                    previousSlotView.setBackgroundResource(R.drawable.round_corner_bg_graybackground);
                    previousSlotView.setTextColor(Color.parseColor("#484A54"));
                    previousSlotView.setLayoutParams(new AbsListView.LayoutParams(selectedSlotView.getMeasuredWidth(), selectedSlotView.getMeasuredHeight()));

                    // A second tap on the same cell deselects it. Example: tap 2 sets index 2; tap
                    // 2 again paints cell 2 grey and clears timeSlot, index -1; tap 4 then sets
                    // index 4.
                    if (selectedIndex == pos) {
                        timeSlot = "";
                        selectedIndex = -1;
                    } else {
                        selectedIndex = pos;
                    }
                } else {
                    selectedIndex = pos;
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        } else if (view == bookAppointmentButton) {

            // A booking needs appointmentDate, which is set only by clicking a day that has slots,
            // and a timeSlot picked in the grid; each missing value gets its own dialog.
            if (screenMode.equals("slots")) {
                appointmentAction = "CRT";
                if (appointmentDate.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing(SnagBookActivity.this, "Snag@Kindly select the available date.", false);
                } else if (timeSlot.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing(SnagBookActivity.this, "Snag@Kindly select one time slot.", false);
                } else {
                    submitAppointment();
                }
            } else {
                // Cancelling always uses the first booked appointment, so bookedList must not be
                // empty here; its date, slot and owner become the request fields.
                appointmentAction = "CAN";
                timeSlot = bookedList.get(0).getTimeSlot();
                appointmentDate = bookedList.get(0).getAptDate();
                aptOwner = bookedList.get(0).getAptOwner();
                showCancelDialog();
            }
        }
        // Handle the view snag button click
        else if (view == viewSnagButton) {
            // The download starts only if the check passes; otherwise this click does nothing
            // further here.
            if (PermissionHelper.checkPermission(
                    this,
                    PermissionHelper.PermissionType.RWVIEW)) {
                // We have permission, start download
                new DownloadPdfTask().execute(pdfUrl, "Snag.pdf");
            }
        }
    }


    /**
     * Order matters: setContentView and initViews must run before any view field is used, and the
     * Intent extras must be read before the contract and lists are touched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._snag_book);
        initViews();
        // Replaces the default baseUrl, so pdfUrl below always starts with the resource value.
        baseUrl = getString(R.string.SNAG_REPORT_ADDRESS);
        titleText.setText("Snag Appointment");
        slotsList.clear();
        bookedList.clear();
        // The lists cleared above are replaced by the Intent's lists; the casts assume the extras
        // were stored as ArrayList.
        slotsList = (ArrayList<Appointment>) getIntent().getSerializableExtra("slotslist");
        contract = (ContractInfo) getIntent().getSerializableExtra("contractListObj");
        bookedList = (ArrayList<Appointment>) getIntent().getSerializableExtra("bookedlist");
        screenMode = getIntent().getStringExtra("screen");
        // The contract extra must be present, since its getters are called at once.
        building = contract.getSgenr();
        unitNo = contract.getUnitNo();
        final SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        String formattedDate = sdf.format(new Date());
        // The header starts with today's date, in "MMMM dd, yyyy" form in the device locale, until
        // a day is clicked.
        snagDatesText.setText(formattedDate);
        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(contract.getImageUrl(), gateLogoImage, displayOptions, null);
        buildingNameText.setText(contract.getBuildingName());
        unitNoText.setText("Unit" + contract.getUnitNo());

        // Booked mode turns the book button into Cancel, shows the unit and booked-slot panels and
        // hides the calendar panel.
        if (screenMode.equals("booked")) {
            bookAppointmentButton.setBackgroundResource(R.drawable.round_corner_yellow_lines);
            bookAppointmentButton.setPadding(0, (int) getResources().getDimension(R.dimen._9sdp), 0, (int) getResources().getDimension(R.dimen._9sdp));
            bookAppointmentButton.setText("Cancel");
            bookAppointmentButton.setTextColor(getResources().getColor(R.color.text_black_color));
            bookAppointmentButton.setTypeface(WebServiceUtil.loadFont(SnagBookActivity.this, "bold"));
            // The tenant number is read only in booked mode and shown as the BP number.
            tenantNo = getIntent().getStringExtra("tenant");
            bpNoText.setText("BP no. " + tenantNo);
            buildingNameSnagText.setText(contract.getBuildingName());
            unitNoSnagText.setText("Apartment - Unit " + contract.getUnitNo());
            unitDetailsLayout.setVisibility(View.VISIBLE);
            bookedSlotLayout.setVisibility(View.VISIBLE);
            calendarLayout.setVisibility(View.GONE);
            markBookedDates();
            // Shows the first booked appointment's times cut to minutes, e.g. "Booked slot: 09:00
            // - 10:00".
            bookedTimeSlotSnagText.setText("Booked slot: " + trimToMinutes(bookedList.get(0).getAptStartTime()) + " - " + trimToMinutes(bookedList.get(0).getAptEndTime()));

            // Extract the needed details at once
            contractId = bookedList.get(0).getContractId();
            bookedList.get(0).getContractId();
            bookedList.get(0).getAptOwner();
            // contractId and planId are kept for the PDF address built below when the status is
            // COMP.
            planId = bookedList.get(0).getPlanId();

            // The status must not be null here, because equals is called on it.
            inspectionStatus = bookedList.get(0).getSnagStatus();

            // Show different UI based on SnagStatus
            if (inspectionStatus.equals("COMP")) {
                // If status is "COMP", show complete inspection status
                closedImage.setBackgroundResource(R.drawable.circle_bc);
                // A completed inspection can no longer be cancelled, so the Cancel button is
                // hidden.
                bookAppointmentButton.setVisibility(View.GONE); // Hide booking option

                // Generate the PDF URL after the status is COMP
                pdfUrl = baseUrl + "/" + contractId + "/" + pdfEndpoint +
                        "?key=YOUR_API_KEY" +
                        "&PlanID=" + planId;

                // Show the view inspection button since it's now available
                viewSnagButton.setVisibility(View.VISIBLE);
            }

        } else {
            // In slot mode only the days that have open slots get dots.
            markSlotDates();
        }
        // Day clicks drive slot selection: they set selectedDate and the header, then rebuild the
        // grid or show a toast.
        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                try {
                    // The clicked Date is turned back into text with toString and reparsed with
                    // the English locale that toString uses. If that parse fails, selectedDate and the header keep
                    // the previous day's values, and the filtering below still runs with them.
                    DateFormat sourceFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);
                    DateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");

                    Date mDate = sourceFormat.parse(dateClicked.toString());
                    String formattedDate = sdf.format(mDate);
                    selectedDate = destFormat.format(mDate);
                    snagDatesText.setText(formattedDate);
                } catch (ParseException e) {

                }

                // Cleared before the rebuild so that only the chosen day's slots remain in the
                // grid.
                slotItems.clear();
                if (screenMode.equals("slots")) {
                    for (int index = 0; index < slotsList.size(); index++) {
                        // Every slot date is added while scanning, so after the loop the map holds
                        // all slot dates, not only those of the clicked day.
                        slotDateMap.put(slotsList.get(index).getAptDate(), "");

                        // Only an exact text match counts; a slot date stored in another format
                        // never matches.
                        int comp = selectedDate.compareTo(slotsList.get(index).getAptDate());
                        if (comp == 0) {
                            Appointment appointment = new Appointment();
                            // The grid label is start and end cut to minutes, e.g. "09:00 -
                            // 10:00", and the raw slot code is kept for the request.
                            appointment.setSlotLabel(trimToMinutes(slotsList.get(index).getAptStartTime()) + " - " + trimToMinutes(slotsList.get(index).getAptEndTime()));
                            appointment.setTimeSlot(slotsList.get(index).getTimeSlot());
                            slotItems.add(appointment);
                        }
                    }
                    // A day without slots clears appointmentDate and timeSlot, so the book button
                    // then asks for a date.
                    if (!slotDateMap.containsKey(selectedDate)) {
                        calendarView.setCurrentSelectedDayTextColor(Color.parseColor("#ffffff"));
                        calendarView.setCurrentSelectedDayBackgroundColor(Color.parseColor("#323232"));
                        Toast.makeText(SnagBookActivity.this, "Selected date is not available.", Toast.LENGTH_SHORT).show();
                        slotItems.clear();
                        appointmentDate = "";
                        timeSlot = "";
                        setupSlotsAdapter();
                        timeslotsTag.setText("");
                    } else {
                        calendarView.setCurrentSelectedDayTextColor(Color.parseColor("#ffffff"));
                        calendarView.setCurrentSelectedDayBackgroundColor(Color.parseColor("#323232"));
                        // appointmentDate is set only here, for a day that has at least one slot.
                        appointmentDate = selectedDate;
                        setupSlotsAdapter();
                        timeslotsTag.setText("Available time slots:");
                    }
                } else {
                    // In booked mode no grid is built; a toast is shown for each booked
                    // appointment whose date differs from the clicked day.
                    for (int index = 0; index < bookedList.size(); index++) {
                        int comp = selectedDate.compareTo(bookedList.get(index).getAptDate());
                        if (comp != 0) {
                            Toast.makeText(SnagBookActivity.this, "Selected date is not available.", Toast.LENGTH_SHORT).show();
                        }
                        calendarView.setCurrentSelectedDayTextColor(Color.parseColor("#ffffff"));
                        calendarView.setCurrentSelectedDayBackgroundColor(Color.parseColor("#323232"));
                    }

                }

            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {

            }
        });

    }

    /**
     * Takes the PDF URL and a file name as its two parameters.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadPdfTask extends AsyncTask<String, Void, Void> {
        @Override
        public Void doInBackground(String... strings) {

            String fileUrl = strings[0];
            String fileName = strings[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            // The file goes into the public Downloads folder.
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            File pdfFile = new File(folder, fileName);

            try {
                // A failure here is reported as a toast through runOnUiThread, because
                // doInBackground runs off the UI thread; the download below is still tried.
                pdfFile.createNewFile();
            } catch (IOException e) {
                final String message = e.getMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SnagBookActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            try {
                // Hands the file name, this activity and the URL to PdfDownloader; an IOException
                // is only logged.
                PdfDownloader.savePdfAndOpen(fileName, SnagBookActivity.this, fileUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Dismiss the progress dialog if it exists
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return null;
        }

        // This is called before the background task starts
        @Override
        public void onPreExecute() {
            // Show a progress dialog
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  // Compatible with API 21+
                // On API 21 and later the dialog uses the Material light alert theme; older
                // versions use the default.
                progressDialog = new ProgressDialog(SnagBookActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(SnagBookActivity.this);
            }
            progressDialog.setMessage(SnagBookActivity.this.getString(R.string.plzWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            response = "";
        }
    }

    /**
     * doInBackground always returns null; the outcome reaches onPostExecute only through the
     * response, responseOwner and responseMessage fields.
     */
    public class SubmitAppointmentTask extends AsyncTask<Void, Void, Object> {
        @Override
        public Object doInBackground(Void... voids) {
            try {

                // Stays empty, so nothing follows PartnerID in the credential header.
                String emailID = "";
                ///////// RUN WEB SERVICE TO GET THE RESPONSE
                String METHOD_NAME = "SET_APPOINTMENT_SCHEDULE";
                String xmlString = "";


                // The credential header is sent with empty username, password and partner values.
                String credential = "<Username>" + "" + "</Username>" + "<Password>" + "" + "</Password>" + "<PartnerID>" + "" + "</PartnerID>" + emailID;
                // Values are escaped so that characters such as & or < in a unit or slot cannot
                // break the request XML.
                String element = "<sBuilding>" + escapeXml(building) + "</sBuilding>"
                        + "<sUnitNO>" + escapeXml(unitNo) + "</sUnitNO>"
                        + "<sAptDate>" + escapeXml(appointmentDate) + "</sAptDate>"
                        + "<sTimeSlot>" + escapeXml(timeSlot) + "</sTimeSlot>"
                        + "<sRemarks>" + "" + "</sRemarks>"
                        + "<sAction>" + escapeXml(appointmentAction) + "</sAction>"
                        + "<sAptOwner>" + escapeXml(aptOwner) + "</sAptOwner>";
                // The fields are wrapped in an element named after the SOAP method, with the
                // tempuri.org namespace.
                xmlString = "<" + METHOD_NAME + " xmlns=\"http://tempuri.org/\">" + element + "</" + METHOD_NAME + ">";

                // RUN WEB SERVICE TO GET RESPONSE
                response = WebServiceUtil.invokeSoap(credential, xmlString, SnagBookActivity.this);
                //CHECK RESPONSE AND EXTRACT DATA FROM THE RESPONSE STRING

                XmlParser xmlParser = new XmlParser();
                Document document = xmlParser.parseXml(response.toString());
                // Each Appointment element overwrites owner and message, so the last one wins.
                NodeList nodeList = document.getElementsByTagName("Appointment");
                if (nodeList.getLength() != 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {

                        Element ele = (Element) nodeList.item(i);
                        responseOwner = xmlParser.getElementText(ele, "APT_OWNER");
                        responseMessage = xmlParser.getElementText(ele, "E_MSG");

                    }
                }

                // An Error element overwrites the message but leaves responseOwner as it is.
                NodeList nodeListerror = document.getElementsByTagName("Error");
                if (nodeListerror.getLength() != 0) {
                    for (int i = 0; i < nodeListerror.getLength(); i++) {

                        Element ele = (Element) nodeListerror.item(i);
                        responseMessage = xmlParser.getElementText(ele, "ErrorMsg");

                    }
                }

                // Table1 is read last, so its Message wins over both earlier sources whenever it
                // is present.
                NodeList nodeListsuccess = document.getElementsByTagName("Table1");
                for (int i = 0; i < nodeListsuccess.getLength(); i++) {

                    Element ele = (Element) nodeListsuccess.item(i);
                    responseMessage = xmlParser.getElementText(ele, "Message");

                }
            } catch (Exception e) {
                response = "";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Three outcomes: an empty response gives the connection dialog; a non-empty owner and
            // message open the success screen; anything else shows responseMessage, which may be
            // empty.
            if (response.toString().length() != 0) {
                if (!responseOwner.equals("") && !responseMessage.equals("")) {
                    // The success screen gets the "snag_updated" key, the unit number and the
                    // server message.
                    Intent submitSuccess = new Intent(SnagBookActivity.this, RequestSubmitted.class);
                    submitSuccess.putExtra("ActivityKey", "snag_updated");
                    submitSuccess.putExtra("unit_no", unitNo);
                    submitSuccess.putExtra("succMSG", responseMessage);
                    startActivity(submitSuccess);
                    // Returns right after starting the success screen, so no dialog is shown over
                    // it.
                    return;
                } else {

                    TouchIdDialogHelper.showDialogDismissing(SnagBookActivity.this, "Appointment@" + responseMessage, false);
                }
            } else {
                TouchIdDialogHelper.showDialogDismissing(SnagBookActivity.this, "Appointment@Unable to connect the server.Please try again after some time.", false);
            }
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up and the fields are
         * reset before the request is built.
         */
        @Override
        public void onPreExecute() {
            //SHOW A PROGRESS DIALOG
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  // Compatible with API 21+
                progressDialog = new ProgressDialog(SnagBookActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(SnagBookActivity.this);
            }
            progressDialog.setMessage(SnagBookActivity.this.getString(R.string.plzWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Reset before each call so that an empty response in onPostExecute means this call
            // produced no response, not that an earlier call did.
            response = "";
            responseOwner = "";
            responseMessage = "";

        }
    }
}
