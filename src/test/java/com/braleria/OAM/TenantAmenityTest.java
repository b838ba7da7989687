/*
 * Drives the owner's tenant and amenity screens end to end, as a user would. Tests sign in, open a
 * unit from the dashboard, click through forms, answer date and time pickers, then check both the
 * screens and the rows the server stored. Every accepted change passes through the confirmation
 * screen back to the dashboard, which reopens the unit. A test must therefore switch to the
 * returned PropertiesDetails and fetch rows again rather than reuse earlier views. The private
 * helpers at the end wrap the repeated screen paths: row waits for a list to fill and lays it out,
 * and tapDay reaches CalendarView's inner day picker by reflection to simulate a tap.
 */
package com.braleria.OAM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.icu.util.Calendar;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CalendarView;

import com.braleria.OAM.BookAppointments.AppointmentLogin;
import com.braleria.OAM.BookAppointments.AppointmentProfile;
import com.braleria.OAM.Phase2.AddTenant_activity;
import com.braleria.OAM.Phase2.AmenitiesBookActivity;
import com.braleria.OAM.Phase2.AmenitiesHomeActivity;
import com.braleria.OAM.Phase2.AmenityViewActivity;
import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.Phase2.PropertiesDetails;
import com.braleria.OAM.Phase2.TenantActivity;
import com.braleria.OAM.Phase2.ViewAllAmenitiesActivity;
import com.braleria.OAM.mActivity.RequestSubmitted;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

public class TenantAmenityTest extends AppTest {

    /**
     * One tenancy of unit MH01-1204 goes through four changes in turn; each ends on a reopened
     * unit, so the row and the tenant screen are fetched anew every time.
     */
    @Test
    public void anOwnerExtendsDisablesEnablesAndDeletesATenancy() {
        PropertiesDetails unit = unitOf(signInAsOwner("layla.h", "Harbour#2026"), "MH01-1204");
        View row = row(unit, R.id.rr_tenant_list, 0);
        assertEquals("Tenancy expiry 31/12/2027", text(row, R.id.tv_tenant_expiryDate_singleView));

        row.findViewById(R.id.tenant_single_cardView).performClick();
        TenantActivity tenant = next(unit, TenantActivity.class);
        assertEquals("Sara Mansour", text(tenant, R.id.tv_tenant_name));
        // Counts both today and the expiry day: one day before expiry, DAYS.between gives 1 and
        // the +1 makes 2, so the expected text changes daily and cannot be fixed.
        long daysLeft = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2027, 12, 31)) + 1;
        assertEquals(daysLeft + " Days until tenancy ends", text(tenant, R.id.tv_tenant_expire_notices));
        tenant.findViewById(R.id.btn_tenant_newdate).performClick();
        // Answers the date dialog the previous click opened; the extend button refuses to run
        // without a chosen date, as the refusal test shows.
        pickDate(2028, 6, 30);
        tenant.findViewById(R.id.btn_tenant_extend).performClick();
        unit = afterChange(tenant, "Sara Mansour's tenancy now ends on 30/06/2028.", "MH01-1204");
        row = row(unit, R.id.rr_tenant_list, 0);
        assertEquals("Tenancy expiry 30/06/2028", text(row, R.id.tv_tenant_expiryDate_singleView));

        row.findViewById(R.id.tenant_single_cardView).performClick();
        tenant = next(unit, TenantActivity.class);
        tenant.findViewById(R.id.btn_tenant_disable).performClick();
        unit = afterChange(tenant, "Sara Mansour has been disabled.", "MH01-1204");
        row = row(unit, R.id.rr_tenant_list, 0);
        assertEquals("Disabled", text(row, R.id.tv_disable_tag));
        // Disabling is stored in the tenant row too, as DISABLE_TEN "D", not only shown as a tag.
        assertEquals("D", server.store().first("tenant", "USER_ID", "T-5001").get("DISABLE_TEN"));

        row.findViewById(R.id.tenant_single_cardView).performClick();
        tenant = next(unit, TenantActivity.class);
        // The same button toggles: while the tenant is disabled it reads Enable, and a second
        // click re-enables.
        assertEquals("Enable", text(tenant, R.id.btn_tenant_disable));
        tenant.findViewById(R.id.btn_tenant_disable).performClick();
        unit = afterChange(tenant, "Sara Mansour has been enabled.", "MH01-1204");
        assertEquals("", text(row(unit, R.id.rr_tenant_list, 0), R.id.tv_disable_tag));

        row(unit, R.id.rr_tenant_list, 0).findViewById(R.id.tenant_single_cardView).performClick();
        tenant = next(unit, TenantActivity.class);
        tenant.findViewById(R.id.btn_tenant_delete).performClick();
        // Deletion waits on a confirmation dialog, answered here with its positive button.
        press(DialogInterface.BUTTON_POSITIVE);
        unit = afterChange(tenant, "Sara Mansour has been removed from the unit.", "MH01-1204");
        assertEquals(0, ((RecyclerView) unit.findViewById(R.id.rr_tenant_list)).getAdapter().getItemCount());
        // With no tenant left the add-tenant button shows again; the next test finds it hidden
        // once a tenant exists.
        assertEquals(View.VISIBLE, unit.findViewById(R.id.ll_tenant_btn).getVisibility());
        System.out.println("tenants: extended to 30/06/2028, disabled, enabled, deleted; " + daysLeft + " days were left");
    }

    /**
     * The tenant added here then signs in with the building code, the unit and the mobile number
     * just entered.
     */
    @Test
    public void anAddedTenantShowsInTheListAndSignsIn() {
        PropertiesDetails unit = unitOf(signInAsOwner("layla.h", "Harbour#2026"), "MH01-0305");
        unit.findViewById(R.id.ll_tenant_btn).performClick();
        AddTenant_activity add = next(unit, AddTenant_activity.class);
        type(add, R.id.et_Tenant_FullName, "Nadia Farouk");
        type(add, R.id.et_tenant_email, "nadia.farouk@mail.example");
        type(add, R.id.et_tenant_MobileNo, "0561112233");
        add.findViewById(R.id.btn_tenant_startdate).performClick();
        pickDate(2027, 1, 1);
        add.findViewById(R.id.btn_tenant_endDate).performClick();
        pickDate(2027, 12, 31);
        assertEquals("01/01/2027", text(add, R.id.tv_tenant_startdate));
        // Terms must be ticked before submitting; the refusal test below walks the form's checks
        // in the order they run.
        add.findViewById(R.id.checkBox_terms).performClick();
        add.findViewById(R.id.ll_tenant_submit_btn).performClick();
        unit = afterChange(add, "Nadia Farouk is now a tenant of unit MH01-0305.", "MH01-0305");
        View row = row(unit, R.id.rr_tenant_list, 0);
        assertEquals("Nadia Farouk", text(row, R.id.tv_tenant_name_singleView));
        assertEquals("Tenancy expiry 31/12/2027", text(row, R.id.tv_tenant_expiryDate_singleView));
        assertEquals(View.GONE, unit.findViewById(R.id.ll_tenant_btn).getVisibility());

        unit.findViewById(R.id.ll_profile_btn).performClick();
        AppointmentProfile profile = next(unit, AppointmentProfile.class);
        // Logging out from the profile leads to the appointment login, where the tenant sign-in
        // starts.
        profile.findViewById(R.id.ll_profile_logout).performClick();
        AppointmentLogin login = next(profile, AppointmentLogin.class);
        DashboardActivity dashboard = signInAsTenant(login, "MH01", "MH01-0305", "0561112233");
        // The sign-in is recorded in login_Prefs: loginTag marks a tenant session and TENANTNUMBER
        // holds the new tenant's number.
        assertEquals("tenant_login", prefs("login_Prefs").getString("loginTag", ""));
        assertEquals("T-5002", prefs("login_Prefs").getString("TENANTNUMBER", ""));
        assertNotNull(card(dashboard, "MH01-0305"));
        System.out.println("add tenant: Nadia Farouk listed for MH01-0305 to 31/12/2027, signed in as tenant T-5002");
    }

    @Test
    public void anOwnerBooksAFreeSlotWhichIsThenTakenAndReschedulesIt() throws Exception {
        PropertiesDetails unit = unitOf(signInAsOwner("layla.h", "Harbour#2026"), "MH01-1204");
        // The unit has no amenity bookings yet; unitOf already waited for this adapter, so
        // getAdapter() is not null here.
        assertEquals(0, ((RecyclerView) unit.findViewById(R.id.rr_amenities_list)).getAdapter().getItemCount());
        AmenitiesHomeActivity amenities = amenitiesOf(unit);
        assertEquals("Swimming Pool", text(row(amenities, R.id.rr_amenity, 0), R.id.tv_amenities_name));
        assertEquals("Party Hall", text(row(amenities, R.id.rr_amenity, 1), R.id.tv_amenities_name));
        // Position 0 is the pool, as asserted just above; hours are whole, so 7 and 8 pick 07:00
        // and 08:00.
        AmenitiesBookActivity book = book(amenities, 0, LocalDate.of(2027, 1, 15), 7, 8);
        assertEquals("Swimming Pool", text(book, R.id.tv_register_label));
        unit = afterChange(book, "Swimming Pool is booked for 15/01/2027, 07:00 to 08:00.", "MH01-1204");
        View booked = row(unit, R.id.rr_amenities_list, 0);
        // The unit's list writes the day in words and the times in twelve-hour form, unlike the
        // confirmation's 15/01/2027 and 24-hour text.
        assertEquals("January 15, 2027", text(booked, R.id.tv_amenity_bookedDate));
        assertEquals("07:00 AM to 08:00 AM", text(booked, R.id.tv_amenity_bookTime));

        // 07:00 to 09:00 overlaps the hour booked just before, so the request is refused with a
        // dialog.
        book = book(amenitiesOf(unit), 0, LocalDate.of(2027, 1, 15), 7, 9);
        assertEquals("This time is already booked. Kindly choose another slot.", dialogMessage());

        unit.findViewById(R.id.tv_view_all_amenities).performClick();
        ViewAllAmenitiesActivity all = next(unit, ViewAllAmenitiesActivity.class);
        row(all, R.id.rr_view_all_amenities, 0).findViewById(R.id.ll_fullaminty).performClick();
        AmenityViewActivity view = next(all, AmenityViewActivity.class);
        allowCalendar(view);
        view.findViewById(R.id.tv_viewReschudle).performClick();
        // Reschedule reuses the booking screen with its book button relabelled, so fillBooking
        // drives it unchanged.
        book = next(view, AmenitiesBookActivity.class);
        assertEquals("Reschedule", text(book, R.id.tv_amenityBook));
        fillBooking(book, LocalDate.of(2027, 1, 15), 9, 10);
        unit = afterChange(book, "Amenity has been Rescheduled successfully", "MH01-1204");
        assertEquals("09:00 AM to 10:00 AM", text(row(unit, R.id.rr_amenities_list, 0), R.id.tv_amenity_bookTime));
        // The 07:00 booking still exists in amenity_booking after rescheduling and carries STATUS
        // "2", while the unit's first row shows the new slot.
        assertEquals("2", server.store().first("amenity_booking", "AMENITY_CODE", "POOL", "FROM_TIME", "07:00:00").get("STATUS"));
        System.out.println("amenities: Swimming Pool booked 15/01/2027 07:00-08:00, then taken, then moved to 09:00-10:00");
    }

    @Test
    public void aBookingShowsGoesToTheCalendarAndItsCancelledSlotIsFreeAgain() throws Exception {
        PropertiesDetails unit = unitOf(signInAsOwner("layla.h", "Harbour#2026"), "MH01-0305");
        row(unit, R.id.rr_amenities_list, 0).findViewById(R.id.ll_fullaminty).performClick();
        AmenityViewActivity view = next(unit, AmenityViewActivity.class);
        // Answers the permission request the view screen starts on opening, before any of its
        // buttons are tapped.
        allowCalendar(view);
        assertEquals("Party Hall", text(view, R.id.tv_register_label));
        assertEquals("06/02/2027", text(view, R.id.tv_view_bookedDate));
        assertEquals("06:00 PM", text(view, R.id.tv_view_startTime));
        assertEquals("09:00 PM", text(view, R.id.tv_view_endTime));
        assertEquals("Birthday party", text(view, R.id.tv_view_message));

        view.findViewById(R.id.tv_viewAddtoCalender).performClick();
        assertEquals("Event successfully added to the calender", dialogMessage());
        // Robolectric's content resolver records inserts instead of writing a real calendar, so
        // the event is read back from its insert statements.
        ShadowContentResolver calendar = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        ContentValues event = calendar.getInsertStatements().get(0).getContentValues();
        assertEquals("Marina Heights", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("Party Hall", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
        // The expected start is 18:00 local time in the system default zone, turned into epoch
        // milliseconds as DTSTART stores it.
        assertEquals(LocalDateTime.of(2027, 2, 6, 18, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                (long) event.getAsLong(CalendarContract.Events.DTSTART));
        // The second insert is the event's reminder, five minutes before the start.
        assertEquals(5, (int) calendar.getInsertStatements().get(1).getContentValues().getAsInteger(CalendarContract.Reminders.MINUTES));

        view.findViewById(R.id.tv_viewCancel).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        unit = afterChange(view, "Your booking of Party Hall on 06/02/2027 has been cancelled.", "MH01-0305");
        assertEquals(0, ((RecyclerView) unit.findViewById(R.id.rr_amenities_list)).getAdapter().getItemCount());
        // Booking Party Hall (position 1) for the same three hours succeeds, so the cancelled
        // booking no longer holds the slot.
        unit = afterChange(book(amenitiesOf(unit), 1, LocalDate.of(2027, 2, 6), 18, 21),
                "Party Hall is booked for 06/02/2027, 18:00 to 21:00.", "MH01-0305");
        assertEquals("06:00 PM to 09:00 PM", text(row(unit, R.id.rr_amenities_list, 0), R.id.tv_amenity_bookTime));
        System.out.println("booking: Party Hall 06/02/2027 18:00-21:00 shown, put in the calendar, cancelled, booked again");
    }

    /**
     * Each submit shows one message, so fields are filled one at a time in the order the forms
     * check them; nothing refused reaches the store.
     */
    @Test
    public void tenantFormsShowTheirOwnMessagesAndTheServersRefusals() {
        DashboardActivity dashboard = signInAsOwner("layla.h", "Harbour#2026");
        PropertiesDetails unit = unitOf(dashboard, "MH01-1204");
        row(unit, R.id.rr_tenant_list, 0).findViewById(R.id.tenant_single_cardView).performClick();
        TenantActivity tenant = next(unit, TenantActivity.class);
        type(tenant, R.id.et_tenant_MobileNo, "");
        // The phone check runs before the date check: with both missing, only the phone message
        // appears.
        tenant.findViewById(R.id.btn_tenant_extend).performClick();
        assertEquals("Please Enter phone no", dialogMessage());
        type(tenant, R.id.et_tenant_MobileNo, "0527654321");
        tenant.findViewById(R.id.btn_tenant_extend).performClick();
        assertEquals("Please select the extension Date", dialogMessage());
        tenant.findViewById(R.id.btn_tenant_newdate).performClick();
        pickDate(2027, 6, 30);
        tenant.findViewById(R.id.btn_tenant_extend).performClick();
        // 30/06/2027 falls before the current end 31/12/2027, so the extension is refused and
        // TO_DATE keeps its value.
        assertEquals("The new end date must come after 31/12/2027.", dialogMessage());
        assertEquals("2027-12-31", server.store().first("tenant", "USER_ID", "T-5001").get("TO_DATE"));

        unit = unitOf(dashboard, "MH01-0305");
        unit.findViewById(R.id.ll_tenant_btn).performClick();
        AddTenant_activity add = next(unit, AddTenant_activity.class);
        add.findViewById(R.id.ll_tenant_submit_btn).performClick();
        assertEquals("Enter Full Name", dialogMessage());
        type(add, R.id.et_Tenant_FullName, "Nadia Farouk");
        type(add, R.id.et_tenant_email, "nadia.farouk@mail");
        add.findViewById(R.id.ll_tenant_submit_btn).performClick();
        assertEquals("Please Enter valid email", dialogMessage());
        type(add, R.id.et_tenant_email, "nadia.farouk@mail.example");
        // Nine digits without the leading 0 are refused; the ten-digit 0561112233 passes.
        type(add, R.id.et_tenant_MobileNo, "561112233");
        add.findViewById(R.id.ll_tenant_submit_btn).performClick();
        assertEquals("Please enter valid phone number", dialogMessage());
        type(add, R.id.et_tenant_MobileNo, "0561112233");
        add.findViewById(R.id.ll_tenant_submit_btn).performClick();
        assertEquals("Please select start date", dialogMessage());
        add.findViewById(R.id.btn_tenant_startdate).performClick();
        // Start is chosen after end; the terms check still comes first, so the date order is
        // reported only once the box is ticked.
        pickDate(2027, 12, 31);
        add.findViewById(R.id.btn_tenant_endDate).performClick();
        pickDate(2027, 1, 1);
        add.findViewById(R.id.ll_tenant_submit_btn).performClick();
        assertEquals("Please select terms and conditions", dialogMessage());
        add.findViewById(R.id.checkBox_terms).performClick();
        add.findViewById(R.id.ll_tenant_submit_btn).performClick();
        assertEquals("The end date must come after the start date.", dialogMessage());
        // No tenant row exists for MH01-0305, so none of the refused submits was stored.
        assertEquals(0, server.store().find("tenant", "SWENR", "MH01-0305").size());
    }

    @Test
    public void bookingOutsideOpeningHoursOrWithAForgottenSessionIsRefused() throws Exception {
        PropertiesDetails unit = unitOf(signInAsOwner("layla.h", "Harbour#2026"), "MH01-1204");
        // 13:00 to 14:00 lies outside the pool's opening hours, so the first attempt is refused
        // before the session matters.
        AmenitiesBookActivity book = book(amenitiesOf(unit), 0, LocalDate.of(2027, 1, 15), 13, 14);
        assertEquals("Swimming Pool can be booked only within its opening hours.", dialogMessage());

        // The server drops the session while the app keeps its stored sessionID, so the next
        // request fails on the server side.
        server.closeSession(prefs("login_Prefs").getString("sessionID", ""));
        // Times are picked again for an hour the pool is open; the day and ticked terms from the
        // first attempt remain on the same screen.
        book.findViewById(R.id.tv_amenityStartTime).performClick();
        pickTime(7, 0);
        book.findViewById(R.id.tv_amenityEndTime).performClick();
        pickTime(8, 0);
        book.findViewById(R.id.tv_amenityBook).performClick();
        assertEquals("No data found, Kindly logout and login again", dialogMessage());
        // Neither refused attempt added a booking: amenity_booking holds one row.
        assertEquals(1, server.store().rows("amenity_booking").size());
    }

    // ---- helpers: the screens between the jobs, as a user goes through them

    /** The dashboard's card of a unit, tapped: that unit's details once its lists have loaded. */
    private static PropertiesDetails unitOf(DashboardActivity dashboard, String unitNo) {
        // Waiting for the amenity list's adapter lets callers read its item count right away,
        // which would throw on a null adapter.
        PropertiesDetails unit = openUnit(dashboard, unitNo);
        RecyclerView amenities = unit.findViewById(R.id.rr_amenities_list);
        waitUntil("the unit's amenity bookings", () -> amenities.getAdapter() != null);
        return unit;
    }

    /** A change's confirmation, then the dashboard it returns to, then the unit again. */
    private static PropertiesDetails afterChange(Activity screen, String confirmation, String unitNo) {
        // The unit returned is a new activity, so callers must replace their earlier unit and any
        // rows taken from it.
        RequestSubmitted submitted = next(screen, RequestSubmitted.class);
        assertEquals(confirmation, text(submitted, R.id.succ_text_1st));
        return unitOf(dashboardAfter(submitted), unitNo);
    }

    private static AmenitiesHomeActivity amenitiesOf(PropertiesDetails unit) {
        unit.findViewById(R.id.tv_amenities_btn).performClick();
        AmenitiesHomeActivity amenities = next(unit, AmenitiesHomeActivity.class);
        RecyclerView list = amenities.findViewById(R.id.rr_amenity);
        // Same wait as in unitOf: row and getAdapter on rr_amenity need the adapter set.
        waitUntil("the building's amenities", () -> list.getAdapter() != null);
        return amenities;
    }

    /** The amenity at a position, booked for a day from one full hour to another. */
    private static AmenitiesBookActivity book(AmenitiesHomeActivity amenities, int position, LocalDate day, int from, int to)
            throws Exception {
        // Position follows the building's amenity list: 0 is Swimming Pool and 1 is Party Hall in
        // these tests.
        row(amenities, R.id.rr_amenity, position).findViewById(R.id.cv_amenitycard).performClick();
        AmenitiesBookActivity book = next(amenities, AmenitiesBookActivity.class);
        fillBooking(book, day, from, to);
        return book;
    }

    /**
     * Fills the form in a fixed order and taps book last, so the screen checks a complete form;
     * the reschedule path calls it directly on the already open screen.
     */
    private static void fillBooking(AmenitiesBookActivity book, LocalDate day, int from, int to) throws Exception {
        tapDay(book.findViewById(R.id.android_calender), day);
        book.findViewById(R.id.tv_amenityStartTime).performClick();
        pickTime(from, 0);
        book.findViewById(R.id.tv_amenityEndTime).performClick();
        pickTime(to, 0);
        // The same message is typed for every amenity, Party Hall included.
        type(book, R.id.et_message, "Morning swim");
        book.findViewById(R.id.checkBox_terms).performClick();
        book.findViewById(R.id.tv_amenityBook).performClick();
    }

    /** A tap on a day of a CalendarView: what its month view reports to the CalendarView. */
    private static void tapDay(CalendarView calendarView, LocalDate day) throws Exception {
        // Reads CalendarView's private fields by name: mDelegate holds its inner implementation,
        // and mDayPickerView that implementation's day picker.
        Object delegate = field(calendarView, CalendarView.class, "mDelegate");
        Object dayPicker = field(delegate, delegate.getClass(), "mDayPickerView");
        Field listener = delegate.getClass().getDeclaredField("mOnDaySelectedListener");
        listener.setAccessible(true);
        Calendar date = Calendar.getInstance();
        // clear() drops the time of day so the date is midnight; set takes a zero-based month, so
        // January (1) becomes 0.
        date.clear();
        date.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // setDate moves the view to the day first, so the listener call below matches what is
        // shown.
        calendarView.setDate(date.getTimeInMillis());
        // getMethod matches parameter types exactly, so Calendar here must be the class the
        // listener declares; setAccessible lets the call through if the listener type is not
        // public.
        Method onDaySelected = listener.getType().getMethod("onDaySelected", dayPicker.getClass(), Calendar.class);
        onDaySelected.setAccessible(true);
        // Calls the delegate's own listener with the day picker and date, as the day picker does
        // when a day is tapped.
        onDaySelected.invoke(listener.get(delegate), dayPicker, date);
    }

    /** The booking screen asks for the calendar on opening: the user allows it. */
    private static void allowCalendar(AmenityViewActivity view) {
        // getNextStartedActivity removes the oldest recorded start from the shadow, so this must
        // be the first check after opening the screen or it reads another intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(view).getNextStartedActivity().getAction());
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    private static Object field(Object object, Class<?> type, String name) throws Exception {
        // getDeclaredField looks only in the class given, which is why callers pass
        // CalendarView.class or the delegate's runtime class.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** A list's row at a position, once the list is filled and laid out as a frame would. */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Waits for the adapter and for more items than the position, so position 1 needs at least
        // two.
        waitUntil("the list's rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // findViewByPosition only finds rows that are attached and laid out, so the decor view is
        // laid out first.
        layOut(activity.getWindow().getDecorView());
        return list.getLayoutManager().findViewByPosition(position);
    }
}
