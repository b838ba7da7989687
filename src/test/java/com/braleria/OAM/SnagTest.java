/*
 * Tests the snag inspection flow of a unit under Robolectric. From the dashboard, a unit's snag
 * card opens a home screen that lists its bookings, and its Book button opens a calendar of
 * offered days with a grid of time slots. The helpers walk that path and wait for each screen's
 * own progress dialog to close. They also scroll the calendar to a month and read days, marks,
 * slots and booking rows by their text. The tests book, cancel and download a report, checking
 * both the screens and the snagbooking rows in the server's store. They end with the cases where a
 * day, a slot or a session is refused.
 */
package com.braleria.OAM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.Phase2.PropertiesDetails;
import com.braleria.OAM.Phase2.SnagBookActivity;
import com.braleria.OAM.Phase2.SnagHomeActivity;
import com.braleria.OAM.Phase2.ViewPDFActivity;
import com.braleria.OAM.mActivity.RequestSubmitted;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SnagTest extends AppTest {

    /**
     * The owner account that most tests sign in with; the cancelling test signs in as another
     * owner.
     */
    private static final String LAYLA = "layla.h";
    private static final String LAYLA_PASSWORD = "Harbour#2026";

    /** From the dashboard: the unit's card, then its snag booking card, to the snag home screen once it has loaded. */
    private static SnagHomeActivity snagHome(DashboardActivity dashboard, String unitNo) {
        // From the unit's details, the snag booking card leads to the snag home screen.
        PropertiesDetails details = openUnit(dashboard, unitNo);
        details.findViewById(R.id.snag_booking_card).performClick();
        // settled waits until the home screen's loading call has ended, so its bookings and labels
        // are filled in before anything reads them.
        return settled(next(details, SnagHomeActivity.class));
    }

    /** Idles until the screen's own "please wait" dialog has gone. */
    private static <T extends Activity> T settled(T activity) {
        // A ProgressDialog's context wraps the activity it was shown from, so comparing base
        // contexts ignores the dialogs of any other screen that are still showing.
        waitUntil("the call to end", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog
                && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == activity));
        // A final idle runs the work posted as the dialog closed, such as filling in the lists.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The snag booking screen of a unit with no booking: its Book button, with the calendar shown at the given month. */
    private static SnagBookActivity bookScreen(SnagHomeActivity home, String month) {
        home.findViewById(R.id.btn_book_appointment).performClick();
        // The home screen's Book button must lead to the booking screen, whose calendar is then
        // moved to the requested month.
        SnagBookActivity book = next(home, SnagBookActivity.class);
        showMonth(book, month);
        return book;
    }

    /** Scrolls the calendar with its arrows until it shows the month (e.g. "January 2027"). */
    private static void showMonth(SnagBookActivity book, String month) {
        CompactCalendarView calendar = book.findViewById(R.id.compactcalendar_view);
        // Month names are parsed in the default locale, so the month passed in must be written in
        // the same language as the calendar's header.
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        // At most 36 arrow taps are made, three years in either direction; if the month is still
        // not shown after that, the assertion below fails.
        for (int i = 0; i < 36 && withText(calendar, month) == null; i++) {
            // The header text sits in the second child of the calendar's first child.
            String shown = ((TextView) ((ViewGroup) ((ViewGroup) calendar.getChildAt(0))).getChildAt(1)).getText().toString();
            try {
                // Comparing the target with the shown month picks the arrow. A target three months
                // ahead takes three taps on >, and a target one month behind takes one tap on <.
                boolean later = format.parse(month).after(format.parse(shown));
                withText(calendar, later ? ">" : "<").performClick();
            } catch (java.text.ParseException e) {
                // A month name that does not parse fails the test rather than being skipped.
                throw new AssertionError(e);
            }
        }
        assertNotNull("calendar at " + month, withText(calendar, month));
    }

    private static TextView day(SnagBookActivity book, int dayOfMonth) {
        // The day is found by its number, so the result is the first view in depth-first order
        // that shows that text.
        return (TextView) withText(book.findViewById(R.id.compactcalendar_view), String.valueOf(dayOfMonth));
    }

    /** Whether the calendar marks the day (the dot under its number). */
    private static boolean marked(SnagBookActivity book, int dayOfMonth) {
        // Index 3 of getCompoundDrawables is the bottom drawable, which is where the calendar puts
        // the dot under an offered day.
        return day(book, dayOfMonth).getCompoundDrawables()[3] != null;
    }

    /** The texts of the time slot grid's cells. */
    private static String slots(SnagBookActivity book) {
        GridView grid = book.findViewById(R.id.gv_even_timeslots);
        // Idling first lets the grid lay out its cells after its adapter changes.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The cell texts are joined with a comma and a space, and an empty grid gives an empty
            // string.
            texts.append(i == 0 ? "" : ", ").append(((TextView) grid.getChildAt(i)).getText());
        }
        return texts.toString();
    }

    private static void pickSlot(SnagBookActivity book, int position) {
        GridView grid = book.findViewById(R.id.gv_even_timeslots);
        shadowOf(Looper.getMainLooper()).idle();
        // The click passes the position as both the position and the id; for a position with no
        // cell, the view passed is null.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** The booking rows of the snag home screen, one "building | unit | date | time" each. */
    private static String bookings(SnagHomeActivity home) {
        ListView list = home.findViewById(R.id.lv_snagApp_ListView);
        StringBuilder rows = new StringBuilder();
        // A list that is not visible counts as having no bookings, whatever rows it still holds.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(i == 0 ? "" : "; ").append(text(row, R.id.tv_building_list_buildingname_1)).append(" | ")
                    .append(text(row, R.id.tv_building_list_buildingname_2)).append(" | ")
                    .append(text(row, R.id.tv_building_list_date)).append(" | ").append(text(row, R.id.tv_building_list_time));
        }
        return rows.toString();
    }

    /** The view under root that shows exactly this text, or null. */
    private static View withText(View root, String text) {
        // Only an exact match of the whole text counts.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // Children are searched depth-first, and the first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** After a booking or cancellation: the success screen, then (3 s later) the dashboard it opens. */
    private static DashboardActivity submitted(SnagBookActivity book, String message) {
        // The booking screen is settled first, so the success screen is looked for only after its
        // call has finished.
        RequestSubmitted done = next(settled(book), RequestSubmitted.class);
        assertEquals(message, text(done, R.id.succ_text_1st));
        return dashboardAfter(done);
    }

    @Test
    public void snagHomeShowsTheUnitsBookingsAndItsFreeSlotsOnTheCalendar() {
        DashboardActivity dashboard = signInAsOwner(LAYLA, LAYLA_PASSWORD);

        // The studio already has a booking, so its home screen lists it and hides Book.
        SnagHomeActivity studio = snagHome(dashboard, "MH01-0305");
        assertEquals("Snag Appointment", text(studio, R.id.tv_register_label));
        assertEquals("Unit MH01-0305", text(studio, R.id.tv_unit_no));
        assertEquals("MH01 | MH01-0305 | 08/12/2026 | 09:00", bookings(studio));
        assertEquals(View.GONE, studio.findViewById(R.id.btn_book_appointment).getVisibility());

        SnagHomeActivity flat = snagHome(dashboard, "MH01-1204");
        assertEquals("Marina Heights", text(flat, R.id.building_name));
        assertEquals("Bp No.1000001", text(flat, R.id.tv_bp_no));
        // This flat has no booking, so the list is empty and the tag for having no booking is
        // shown in its place.
        assertEquals("", bookings(flat));
        assertEquals(View.VISIBLE, flat.findViewById(R.id.booked_app_tag).getVisibility());
        SnagBookActivity book = bookScreen(flat, "January 2027");
        // Two offered days are marked, while the days on either side of them are not.
        assertTrue(marked(book, 12) && marked(book, 14));
        assertTrue(!marked(book, 13) && !marked(book, 11));
        showMonth(book, "December 2026");
        assertTrue(!marked(book, 8)); // its only slot is the studio's inspection
        System.out.println("snag home: MH01-0305 lists [" + bookings(studio) + "], Book hidden; MH01-1204 shows \""
                + text(flat, R.id.booked_app_tag) + "\", its calendar marks January 12 and 14, 2027");
    }

    @Test
    public void aBookedSlotShowsOnSnagHomeAndIsTaken() {
        SnagHomeActivity home = snagHome(signInAsOwner(LAYLA, LAYLA_PASSWORD), "MH01-1204");
        SnagBookActivity book = bookScreen(home, "January 2027");
        // Picking an offered day shows its date, the slot label and its two free slots.
        day(book, 12).performClick();
        assertEquals("January 12, 2027", text(book, R.id.tv_snag_dates));
        assertEquals("Available time slots:", text(book, R.id.tv_timeslots_tag));
        assertEquals("09:00 - 10:30, 11:00 - 12:30", slots(book));
        // Index 1 picks the second of the two slots.
        pickSlot(book, 1);
        book.findViewById(R.id.btn_book_appointment).performClick();

        // The success text gives the date and start time of the booked slot.
        DashboardActivity dashboard = submitted(book, "Snag inspection booked for 2027-01-12 at 11:00.");
        SnagHomeActivity after = snagHome(dashboard, "MH01-1204");
        assertEquals("MH01 | MH01-1204 | 12/01/2027 | 11:00", bookings(after));
        assertEquals(View.GONE, after.findViewById(R.id.btn_book_appointment).getVisibility());
        // Exactly one row stores the booking, under the slot code, unit and owner that the query
        // names.
        assertEquals(1, server.store().find("snagbooking", "TIME_SLOT", "MH01-S03", "ZZFL_UNIT_NO", "MH01-1204",
                "APT_OWNER", "1000001").size());
        System.out.println("book: January 12, 2027 offered [09:00 - 10:30, 11:00 - 12:30]; booked 11:00, snag home lists ["
                + bookings(after) + "]");
    }

    @Test
    public void onAPhoneInArabicASlotPickedOnOneDayThenOnADayWithFewerSlotsIsBooked() {
        SnagHomeActivity home = snagHome(signInAsOwner(LAYLA, LAYLA_PASSWORD), "MH01-1204");
        // The phone's locale is saved so the finally block can restore it even if an assertion
        // fails, leaving later tests in the usual locale.
        Locale phone = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "AE"));
        SnagBookActivity book;
        try {
            // The month name is formatted after the switch, so it is in Arabic, like the calendar
            // header that showMonth compares it with.
            book = bookScreen(home, new SimpleDateFormat("MMMM yyyy").format(new java.util.GregorianCalendar(2027, 0, 1).getTime()));
            day(book, 12).performClick();
            assertEquals("09:00 - 10:30, 11:00 - 12:30", slots(book));
            // A slot is picked on the first day at index 1, and then the day is changed to one
            // that has a single slot.
            pickSlot(book, 1);
            day(book, 14).performClick();
            assertEquals("14:00 - 15:30", slots(book));
            // The second day's only slot is picked; the booking must use it and not the earlier
            // choice made on the other day.
            pickSlot(book, 0);
            book.findViewById(R.id.btn_book_appointment).performClick();
        } finally {
            Locale.setDefault(phone);
        }
        submitted(book, "Snag inspection booked for 2027-01-14 at 14:00.");
    }

    @Test
    public void cancellingABookingRemovesItAndFreesTheSlot() {
        // A different owner, whose unit has a booking that has not yet been carried out.
        SnagHomeActivity home = snagHome(signInAsOwner("omar.k", "Dunes#2026"), "PG02-0710");
        assertEquals("PG02 | PG02-0710 | 12/01/2027 | 10:00", bookings(home));
        ((ListView) home.findViewById(R.id.lv_snagApp_ListView)).getChildAt(0).findViewById(R.id.tv_building_list_view)
                .performClick();
        // The row's view button opens the booking screen for the booked slot, showing the slot,
        // the unit and the partner number.
        SnagBookActivity booked = next(home, SnagBookActivity.class);
        assertEquals("Booked slot: 10:00 - 11:30", text(booked, R.id.tv_booked_time_slot_snag));
        assertEquals("Apartment - Unit PG02-0710", text(booked, R.id.tv_unit_no_snag));
        assertEquals("BP no. 1000002", text(booked, R.id.tv_bp_no));
        // For a booked slot that is still open, the same button cancels, after a confirmation
        // dialog from the support library.
        booked.findViewById(R.id.btn_book_appointment).performClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to Cancel Appointment?", text(confirm.findViewById(android.R.id.content), android.R.id.message));
        // Confirming sends the cancellation.
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();

        DashboardActivity dashboard = submitted(booked, "Snag inspection of 2027-01-12 cancelled.");
        SnagHomeActivity after = snagHome(dashboard, "PG02-0710");
        // The unit no longer has a booking, so its list is empty and the tag is shown again.
        assertEquals("", bookings(after));
        assertEquals(View.VISIBLE, after.findViewById(R.id.booked_app_tag).getVisibility());
        SnagBookActivity book = bookScreen(after, "January 2027");
        day(book, 12).performClick();
        // The freed slot is offered again on that day.
        assertEquals("10:00 - 11:30", slots(book));
        assertTrue(server.store().find("snagbooking", "ZZFL_UNIT_NO", "PG02-0710").isEmpty());
        System.out.println("cancel: PG02-0710's 10:00 inspection cancelled; snag home shows \""
                + text(after, R.id.booked_app_tag) + "\", January 12 offers [" + slots(book) + "] again");
    }

    @Test
    public void aCompletedInspectionsReportIsSavedToDownloadsAndOpenedInAPdfViewer() throws Exception {
        // The files and queried fields of downloads are read below to check the saved report and
        // the viewer's lookup.
        DeviceMediaStore downloads = mediaStore();
        SnagHomeActivity home = snagHome(signInAsOwner(LAYLA, LAYLA_PASSWORD), "MH01-0305");
        ((ListView) home.findViewById(R.id.lv_snagApp_ListView)).getChildAt(0).findViewById(R.id.tv_building_list_view)
                .performClick();
        SnagBookActivity booked = next(home, SnagBookActivity.class);
        assertEquals(View.GONE, booked.findViewById(R.id.btn_book_appointment).getVisibility()); // no Cancel once complete
        assertEquals("Booked slot: 09:00 - 10:30", text(booked, R.id.tv_booked_time_slot_snag));
        booked.findViewById(R.id.btn_book_snagview).performClick();

        // The report is downloaded asynchronously, so the test waits until the viewer intent has
        // been started.
        waitUntil("the PDF viewer", () -> shadowOf(booked).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(booked).getNextStartedActivity();
        // The viewer gets the saved download's content URI as a PDF, in a new task and with read
        // permission granted.
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content://media/external/downloads/1", viewer.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags());
        File saved = downloads.files.get(0);
        // The saved name is asserted with its extension doubled, as the name stands.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Snag.pdf.pdf"), saved);
        // ISO-8859-1 maps every byte to exactly one character, so the binary parts of the PDF
        // survive the read and its text can still be searched.
        String pdf = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        // The report text names the unit, its inspection date and its plan number.
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("unit MH01-0305, 2026-12-08, plan PL-4001"));
        waitUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("File has been saved at content://media/external/downloads/1", ShadowToast.getTextOfLatestToast());

        // ViewPDFActivity, which nothing in the app opens, with the extras it reads: the download as a document of
        // the downloads provider. It finds the file's path, then hands the file to PdfRenderer, which can't render
        // here (Robolectric has no PDF engine; on this JDK it fails as it opens or closes the file).
        Intent open = new Intent(booked, ViewPDFActivity.class)
                .putExtra("uriPath", DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "1").toString())
                .putExtra("unitno", "MH01-0305");
        RuntimeException limit = assertThrows(RuntimeException.class,
                () -> Robolectric.buildActivity(ViewPDFActivity.class, open).setup());
        // ViewPDFActivity turned the document URI into the downloads provider's public URI before
        // it looked up the file's path.
        assertEquals("content://downloads/public_downloads/1", downloads.queried);
        // The failure must come from PdfRenderer's constructor, so an error raised earlier
        // somewhere else would not pass.
        assertTrue(java.util.Arrays.stream(limit.getStackTrace()).anyMatch(frame -> frame.getClassName()
                .equals("android.graphics.pdf.PdfRenderer") && frame.getMethodName().equals("<init>")));
        System.out.println("report: " + viewer.getDataString() + " (" + saved.getName() + ", " + saved.length()
                + " bytes) opened as application/pdf; ViewPDFActivity read " + downloads.queried + " and stopped in PdfRenderer: " + limit);
    }

    @Test
    public void bookingNeedsAnOfferedDayAndOneFreeSlotAndShowsTheServersMessage() {
        SnagBookActivity book = bookScreen(snagHome(signInAsOwner(LAYLA, LAYLA_PASSWORD), "MH01-1204"), "December 2026");
        View bookButton = book.findViewById(R.id.btn_book_appointment);
        // Booking with no day picked is refused.
        bookButton.performClick();
        assertEquals("Snag@Kindly select the available date.", dialogText());

        day(book, 8).performClick(); // its only slot is the studio's inspection
        // A day whose only slot is already taken gives a toast and leaves both the slot grid and
        // its label empty.
        assertEquals("Selected date is not available.", ShadowToast.getTextOfLatestToast());
        assertEquals("", slots(book));
        assertEquals("", text(book, R.id.tv_timeslots_tag));

        showMonth(book, "January 2027");
        day(book, 12).performClick();
        bookButton.performClick();
        // A day alone is not enough, because a slot must be chosen too.
        assertEquals("Snag@Kindly select one time slot.", dialogText());
        pickSlot(book, 1);
        pickSlot(book, 1); // a second tap takes the choice back
        bookButton.performClick();
        assertEquals("Snag@Kindly select one time slot.", dialogText());

        pickSlot(book, 1);
        // The studio's row is copied, leaving the original row as it is. The copy is moved to the
        // picked day and slot code and added, as if another owner had booked that slot meanwhile.
        Map<String, String> meanwhile = new LinkedHashMap<>(server.store().first("snagbooking", "ZZFL_UNIT_NO", "MH01-0305"));
        meanwhile.put("APT_DATE", "2027-01-12");
        meanwhile.put("TIME_SLOT", "MH01-S03");
        server.store().add("snagbooking", meanwhile);
        // The server refuses the taken slot with its own message, so no screen opens and no row is
        // written for the flat.
        bookButton.performClick();
        settled(book);
        assertEquals("Appointment@This slot has just been booked. Please choose another one.", dialogText());
        assertNull(shadowOf(book).getNextStartedActivity());
        assertTrue(server.store().find("snagbooking", "ZZFL_UNIT_NO", "MH01-1204").isEmpty());
    }

    @Test
    public void anUnknownSessionLoadsNoSlotsAndBooksNothing() {
        DashboardActivity dashboard = signInAsOwner(LAYLA, LAYLA_PASSWORD);
        SnagBookActivity book = bookScreen(snagHome(dashboard, "MH01-1204"), "January 2027");
        // The server drops the session after the booking screen has loaded, so every later call
        // carries a session it does not know.
        server.closeSession(prefs("login_Prefs").getString("sessionID", ""));

        day(book, 12).performClick();
        pickSlot(book, 0);
        book.findViewById(R.id.btn_book_appointment).performClick();
        settled(book);
        // With the session unknown, the booking fails, the screen reports that it cannot reach the
        // server, and no row is written.
        assertEquals("Appointment@Unable to connect the server.Please try again after some time.", dialogText());
        assertTrue(server.store().find("snagbooking", "ZZFL_UNIT_NO", "MH01-1204").isEmpty());

        // Opening the snag home again fails in the same way: the tag stays hidden, and Book finds
        // no slots for the unit.
        SnagHomeActivity home = snagHome(dashboard, "MH01-1204");
        assertEquals("FreeHold@Unable to connect the server.Please try again after some time.", dialogText());
        assertEquals(View.GONE, home.findViewById(R.id.booked_app_tag).getVisibility());
        home.findViewById(R.id.btn_book_appointment).performClick();
        assertEquals("Snag@No slots available for Unit MH01-1204", dialogText());
    }
}
