/*
 * Drives the app's request screens end to end under Robolectric, with the server object from
 * AppTest answering their calls and keeping what they send in store tables (ticket, ticketFile,
 * user) that the tests read back. Private helpers cover the repeated steps: opening the
 * create-request menu, finding and tapping list rows by their text, feeding a camera or gallery
 * photo back to an upload screen, setting the pickers, reading a confirmation's reference number
 * to fetch its ticket, and selecting a tab of the requests-in-progress pager. Tests move from
 * screen to screen through next(), so each step expects the one before to have started exactly
 * that screen. Two tests expect six stored tickets before they send anything.
 */
package com.braleria.OAM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.Phase2.PropertiesDetails;
import com.braleria.OAM.Phase2.RequestInProgressActivity;
import com.braleria.OAM.mActivity.CommonAreaActivity;
import com.braleria.OAM.mActivity.HomeActivity;
import com.braleria.OAM.mActivity.CommonAreaListActivity;
import com.braleria.OAM.mActivity.CommonAreaServiceUploadActivity;
import com.braleria.OAM.mActivity.MaintenanceActivity;
import com.braleria.OAM.mActivity.MaintenanceList;
import com.braleria.OAM.mActivity.MaintenanceRequestUploadActivity;
import com.braleria.OAM.mActivity.ProcessTypeActivity;
import com.braleria.OAM.mActivity.RequestSubmitted;
import com.braleria.OAM.mActivity.ServiceRequestActivity;
import com.braleria.OAM.mActivity.ServiceRequestListActivity;
import com.braleria.OAM.mActivity.ServiceRequestUploadActivity;
import com.braleria.OAM.mActivity.ViewAllServiceTicketsActivity;
import com.braleria.OAM.mActivity.ViewStatusActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** Maintenance, common-area and service requests raised from the app's start, and the tickets in progress. */
public class RequestTest extends AppTest {

    /** The dashboard of the first owner, once their units are shown. */
    private static DashboardActivity dashboard() {
        // Signs in with the first owner's credentials and waits until the dashboard shows their
        // units, so the unit numbers and ticket counts the tests check belong to that owner.
        return loaded(signInAsOwner("layla.h", "Harbour#2026"));
    }

    /** Opens the create-request menu of a screen and taps one of its entries. */
    private static void newRequest(FragmentActivity screen, int entry) {
        // The entry id must belong to the menu's layout, because the search runs inside the opened
        // menu and not in the screen.
        openRequestMenu(screen).findViewById(entry).performClick();
    }

    /** The row of a list that shows the given text. */
    private static View row(ViewGroup list, int textId, String text) {
        // The first row whose text view matches wins, and a row without that view is skipped
        // instead of failing on null.
        for (View row : rows(list)) {
            TextView shown = row.findViewById(textId);
            if (shown != null && shown.getText().toString().equals(text)) {
                return row;
            }
        }
        // The failure lists every text the list does show, so a renamed or missing entry can be
        // seen in the message.
        throw new AssertionError("no row " + text + " in " + texts(list, textId));
    }

    /** Waits for a list's rows, then taps the one showing the given text. */
    private static void tapRow(RecyclerView list, int textId, String text, int tapId) {
        // Rows are bound after the adapter is filled, so searching before at least one item exists
        // would find nothing and throw.
        waitUntil("the rows of a list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The click goes to the child view tapId and not to the row, since that child is the view
        // the list's click handling is tied to.
        row(list, textId, text).findViewById(tapId).performClick();
    }

    /** Adds a photo on an upload screen: its "Add Photo!" choice, then the camera or the gallery hands one back. */
    private void addPhoto(Activity screen, boolean camera) throws Exception {
        // The media store is taken before the dialog opens, because the camera branch later
        // resolves the output Uri the screen chose through it.
        DeviceMediaStore media = mediaStore();
        // Permissions are granted first so the screen goes straight to the camera or gallery
        // instead of asking for them.
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        screen.findViewById(R.id.select_img).performClick();
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add Photo!", shadowOf(source).getTitle().toString());
        // Item 0 of the dialog is the camera and item 1 the gallery.
        shadowOf(source).clickOnItem(camera ? 0 : 1);
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Robolectric records a started-for-result intent in both queues, so this drains the same
        // intent from the plain queue; otherwise a later next() would see the camera or gallery
        // request instead of the confirmation.
        shadowOf(screen).getNextStartedActivity();
        Intent answer = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            // For the camera, the picture is written into the file behind the Uri the screen asked
            // the camera to fill, and the answer stays empty because the screen reads that file
            // itself.
            jpeg(media.file(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        } else {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            // For the gallery, the answer carries the Uri of a picture added to the media store as
            // pool.jpg, which is the name the common-area test later expects on the form and in
            // the stored file.
            answer.setData(media.add(picture("pool.jpg")));
        }
        // Passing back the intent that was asked for lets Robolectric match it to its request
        // code, so the screen's result handler runs as after a real pick.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    /** Sets the date of a maintenance request through its picker. */
    private static void pickDate(MaintenanceRequestUploadActivity form) {
        form.findViewById(R.id.btn_date).performClick();
        // The form shows the year, month and day given here joined by hyphens without zero
        // padding, as the first test asserts.
        pickDate(2027, 1, 5);
    }

    /** Sets the time of a maintenance request through its picker. */
    private static void pickTime(MaintenanceRequestUploadActivity form) {
        form.findViewById(R.id.btn_time).performClick();
        pickTime(10, 30);
    }

    /** The confirmation of a submitted request. */
    private static RequestSubmitted submitted(Activity form) {
        // Fails unless the form started the confirmation screen, so a refused or unsent request
        // stops the test here.
        RequestSubmitted submitted = next(form, RequestSubmitted.class);
        assertEquals("Your request has been submitted", text(submitted, R.id.succ_text_1st));
        // Newlines in the second text are replaced so that the log entry stays on one line.
        System.out.println(form.getClass().getSimpleName() + ": RequestSubmitted shows \"" + text(submitted, R.id.succ_text_1st)
                + "\" / \"" + text(submitted, R.id.succ_text_2nd).replace('\n', ' ') + "\"");
        return submitted;
    }

    /** The ticket that the stand-in stored under the number a confirmation shows. */
    private Map<String, String> ticket(RequestSubmitted submitted) {
        // Only the fixed prefix and its newline are cut away; if the wording changes the prefix
        // stays in, and the lookup below fails with that text in its message.
        String number = text(submitted, R.id.succ_text_2nd).replace("Please find the reference number \n", "");
        // Takes the first stored ticket whose REQUEST_NO equals the shown number, so the check
        // covers what the server kept and not just what the screen printed.
        Map<String, String> ticket = server.store().first("ticket", "REQUEST_NO", number);
        assertNotNull("no ticket " + number, ticket);
        System.out.println("stored: " + ticket);
        return ticket;
    }

    /** From the dashboard: the details of one unit, once its tickets are counted as given. */
    private static PropertiesDetails unit(DashboardActivity dashboard, String unitNo, String maintenance, String commonArea,
                                          String serviceRequest) {
        PropertiesDetails details = openUnit(dashboard, unitNo);
        // The three counts are joined into one string, for example "2", "1" and "0" give "2/1/0",
        // and compared with the three count views joined the same way.
        String counts = maintenance + "/" + commonArea + "/" + serviceRequest;
        // Counts arrive after the details screen opens, so the test polls until all three match
        // instead of reading them once.
        waitUntil("ticket counts " + counts, () -> counts.equals(text(details, R.id.tv_maintanice_count) + "/"
                + text(details, R.id.tv_commonArea_count) + "/" + text(details, R.id.tv_Service_request_count)));
        return details;
    }

    /** The list of one tab of the requests in progress, that tab selected. */
    private static RecyclerView tab(RequestInProgressActivity inProgress, String title) {
        TabLayout tabs = inProgress.findViewById(R.id.tb_progress);
        ViewPager pager = inProgress.findViewById(R.id.vp_request_pager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by their shown title, so the order of the tabs does not matter to
            // callers.
            if (tabs.getTabAt(i).getText().toString().equals(title)) {
                tabs.getTabAt(i).select();
                // Idling the main looper lets the pager switch to the selected page and create its
                // fragment before it is looked up.
                shadowOf(Looper.getMainLooper()).idle();
                // FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager
                // id plus ":" plus the page's item id, which is its position unless the adapter
                // overrides it; this finds the page shown for tab i.
                RecyclerView list = inProgress.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i)
                        .getView().findViewById(R.id.progress_list);
                // Laying out the list makes it bind its rows, so texts() and row() see them
                // without scrolling.
                layOut(list);
                return list;
            }
        }
        // Reached only when no tab carries the title.
        throw new AssertionError("no tab " + title);
    }

    @Test
    public void maintenanceRequestGetsATicketNumberAndShowsInTheUnitsTickets() throws Exception {
        DashboardActivity dashboard = dashboard();
        newRequest(dashboard, R.id.ll_maintenance_dialog);
        MaintenanceActivity categories = next(dashboard, MaintenanceActivity.class);
        // Categories and their items are chosen by shown name, so the grid and list only need to
        // contain those entries, in any order.
        tapRow(categories.findViewById(R.id.rv_gridview_CA), R.id.name, "Plumbing", R.id.linear_grid_view);
        MaintenanceList items = next(categories, MaintenanceList.class);
        assertEquals("Plumbing", text(items, R.id.tv_register_label));
        tapRow(items.findViewById(R.id.maintenance_list), R.id.text1, "Leaking tap", R.id.list_container);
        MaintenanceRequestUploadActivity form = next(items, MaintenanceRequestUploadActivity.class);
        // The heading joins the request kind and the chosen category with a comma.
        assertEquals("Maintenance,Plumbing", text(form, R.id.tv_register_label));
        assertEquals("Unit MH01-1204", text(form, R.id.tv_unit_no));

        pickDate(form);
        pickTime(form);
        // The date field shows the date from the picker, and the appointment date stored with the
        // ticket below must be the same string.
        assertEquals("2027-1-5", text(form, R.id.in_date));
        type(form, R.id.et_message, "Kitchen tap drips all night");
        addPhoto(form, true);
        form.findViewById(R.id.submit).performClick();

        RequestSubmitted submitted = submitted(form);
        Map<String, String> ticket = ticket(submitted);
        // Six fields are joined with "|" into one comparison, so a failure shows all of them at
        // once.
        assertEquals("Maintenance|Leaking tap|MH01-1204|2027-1-5|10:30|Created", ticket.get("CATEGORY_DESC") + "|"
                + ticket.get("SUB_CATEGORY_DESC") + "|" + ticket.get("RENTAL_UNIT") + "|" + ticket.get("APPOINTMENT_DATE") + "|"
                + ticket.get("APPOINTMENT_TIME") + "|" + ticket.get("STATUS"));
        // The photo is stored under the ticket's own REQUEST_NO, which ties the upload to this
        // submission.
        Map<String, String> photo = server.store().first("ticketFile", "REQUEST_NO", ticket.get("REQUEST_NO"));
        assertEquals("jpg", photo.get("FileType"));
        assertTrue(photo.get("FileContent").startsWith("/9j/")); // a JPEG, Base64

        // three seconds later the dashboard is back, and the unit's tickets hold the new one
        PropertiesDetails details = unit(dashboardAfter(submitted), "MH01-1204", "2", "1", "0");
        details.findViewById(R.id.tv_view_all_tickets).performClick();
        RequestInProgressActivity inProgress = next(details, RequestInProgressActivity.class);
        List<String> maintenance = texts(tab(inProgress, "Maintenance"), R.id.tv_sub_header);
        assertTrue(maintenance.toString(), maintenance.contains("Leaking tap"));
        System.out.println("maintenance: the unit's Maintenance tab lists " + maintenance);
    }

    @Test
    public void commonAreaRequestWithAPhotoFromTheGallery() throws Exception {
        DashboardActivity dashboard = dashboard();
        newRequest(dashboard, R.id.ll_common_area_dialog);
        CommonAreaActivity areas = next(dashboard, CommonAreaActivity.class);
        RecyclerView grid = areas.findViewById(R.id.rv_gridview_CA);
        // The wait comes before the order check, because texts() would otherwise read an empty
        // grid.
        waitUntil("the common areas", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // The areas must appear in exactly this order.
        assertEquals("[Lobby and Lifts, Parking, Swimming Pool]", texts(grid, R.id.name).toString());
        tapRow(grid, R.id.name, "Swimming Pool", R.id.linear_grid_view);
        CommonAreaListActivity items = next(areas, CommonAreaListActivity.class);
        tapRow(items.findViewById(R.id.common_list), R.id.text1, "Pool water quality", R.id.list_container);
        CommonAreaServiceUploadActivity form = next(items, CommonAreaServiceUploadActivity.class);
        assertEquals("Common Area,Swimming Pool", text(form, R.id.tv_register_label));
        assertEquals("Pool water quality", text(form, R.id.tv_main_cat_text));

        // The ampersand in the message must reach the stored ticket unchanged, as the check below
        // asserts.
        type(form, R.id.et_message, "The pool water is cloudy & green");
        addPhoto(form, false);
        // The file name shown on the form comes from the gallery picture, not from a name made up
        // by the screen.
        assertEquals("pool.jpg", text(form, R.id.upload_image_filename));
        form.findViewById(R.id.submit).performClick();

        Map<String, String> ticket = ticket(submitted(form));
        // PRODUCT_ID holds the unit's code with the FLO- prefix, not the plain unit number shown
        // on the form.
        assertEquals("Common area|Pool water quality|FLO-MH01-1204|The pool water is cloudy & green", ticket.get("CATEGORY_DESC")
                + "|" + ticket.get("SUB_CATEGORY_DESC") + "|" + ticket.get("PRODUCT_ID") + "|" + ticket.get("MESSAGE"));
        assertEquals("pool.jpg", server.store().first("ticketFile", "REQUEST_NO", ticket.get("REQUEST_NO")).get("FileName"));
    }

    @Test
    public void complaintPickedFromTheExpandableCategoriesAndTheOlderCategoryScreenListsTheSameTypes() {
        DashboardActivity dashboard = dashboard();
        newRequest(dashboard, R.id.ll_service_req_dialog);
        ProcessTypeActivity types = next(dashboard, ProcessTypeActivity.class);
        RecyclerView grid = types.findViewById(R.id.rv_gridview_CA);
        waitUntil("the request types", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // The service-request menu offers the two request types in this order.
        assertEquals("[Complaint, General Request]", texts(grid, R.id.name).toString());
        tapRow(grid, R.id.name, "Complaint", R.id.linear_grid_view);
        ServiceRequestListActivity categories = next(types, ServiceRequestListActivity.class);
        ExpandableListView list = categories.findViewById(R.id.s_list);
        assertEquals("[Noise, Security]", texts(list, R.id.text1).toString());

        // Typing into the search view filters the category groups; idling the looper lets the
        // filter finish before the list is read.
        type(categories, R.id.searchView, "sec");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Security]", texts(list, R.id.text1).toString());
        // The search is cleared, and the looper idled again, so that both groups return before the
        // Noise group is tapped.
        type(categories, R.id.searchView, "");
        shadowOf(Looper.getMainLooper()).idle();

        View noise = row(list, R.id.text1, "Noise");
        // Clicking the group expands it, and its children are listed right after it and before the
        // next group.
        list.performItemClick(noise, list.getPositionForView(noise), 0);
        assertEquals("[Noise, Neighbour noise, Construction noise, Security]", texts(list, R.id.text1).toString());
        View construction = row(list, R.id.text1, "Construction noise");
        // The child's own toggle opens a third level of entries inside the child row, which holds
        // the entries actually chosen.
        construction.findViewById(R.id.child_view).performClick();
        ViewGroup details = construction.findViewById(R.id.ll_child_text_view);
        assertEquals("[Work outside permitted hours, Drilling at weekends]", texts(details, R.id.tv_subcatrgory_3_text_view).toString());
        row(details, R.id.tv_subcatrgory_3_text_view, "Drilling at weekends").performClick();
        ServiceRequestUploadActivity form = next(categories, ServiceRequestUploadActivity.class);
        // The heading shows the path and, on a second line, the chosen entry.
        assertEquals("Complaints > Complaint\nDrilling at weekends", text(form, R.id.tv_main_cat_text));
        type(form, R.id.et_message, "Drilling next door every Saturday morning");
        form.findViewById(R.id.submit).performClick();

        Map<String, String> ticket = ticket(submitted(form));
        // The stored ticket keeps the chosen entry's code and the type code ZSRC next to the
        // descriptions.
        assertEquals("Service Request|Drilling at weekends|SR-NOI-02-B|ZSRC", ticket.get("CATEGORY_DESC") + "|"
                + ticket.get("SUB_CATEGORY_DESC") + "|" + ticket.get("SUB_CATEGORY_CODE") + "|" + ticket.get("REQUEST_TYPE"));

        // The older category screen is built directly, and its GridView adapter is checked with
        // getCount to list the same two types in the same order.
        ServiceRequestActivity older = Robolectric.buildActivity(ServiceRequestActivity.class).setup().get();
        GridView olderGrid = older.findViewById(R.id.grid);
        waitUntil("the older screen's types", () -> olderGrid.getAdapter() != null && olderGrid.getAdapter().getCount() > 0);
        assertEquals("[Complaint, General Request]", texts(olderGrid, R.id.name).toString());
    }

    /** The step of the four-step tracker (Created, In Progress, Completed, Closed) that a ticket's status screen marks last. */
    private static String trackerStep(ViewStatusActivity status) {
        // The tracker marks a step by colouring its label yellow, so each label's current colour
        // is compared with that colour.
        int yellow = status.getResources().getColor(R.color.yellow_primary_color);
        // With no label yellow the step stays Created.
        String step = "Created";
        // Steps are checked in their order, so the last yellow label decides; for example, In
        // Progress and Completed yellow with Closed not gives Completed.
        if (((TextView) status.findViewById(R.id.tv_progress)).getCurrentTextColor() == yellow) {
            step = "In Progress";
        }
        if (((TextView) status.findViewById(R.id.tv_completed)).getCurrentTextColor() == yellow) {
            step = "Completed";
        }
        if (((TextView) status.findViewById(R.id.tv_closed)).getCurrentTextColor() == yellow) {
            step = "Closed";
        }
        return step;
    }

    @Test
    public void requestsInProgressListTheUnitsOpenTicketsByKindAndATicketShowsItsStep() {
        DashboardActivity dashboard = dashboard();
        // These counts are the unit's tickets before any request is sent in a test.
        PropertiesDetails details = unit(dashboard, "MH01-1204", "1", "1", "0");
        details.findViewById(R.id.tv_view_all_tickets).performClick();
        RequestInProgressActivity inProgress = next(details, RequestInProgressActivity.class);
        assertEquals("Request In Progress", text(inProgress, R.id.tv_register_label));
        assertEquals("[Blocked drain]", texts(tab(inProgress, "Maintenance"), R.id.tv_sub_header).toString());
        // A tab with no open tickets yields an empty list rather than a failure.
        assertEquals("[]", texts(tab(inProgress, "Service Request"), R.id.tv_sub_header).toString());
        RecyclerView commonArea = tab(inProgress, "Common Area");
        assertEquals("[Parking lights off]", texts(commonArea, R.id.tv_sub_header).toString());
        // turned while open, the tabs still list their tickets
        RequestInProgressActivity turned = turned(inProgress, screen -> tab(screen, "Common Area"));
        assertEquals("[Blocked drain]", texts(tab(turned, "Maintenance"), R.id.tv_sub_header).toString());
        assertEquals("[Parking lights off]", texts(tab(turned, "Common Area"), R.id.tv_sub_header).toString());

        // The row comes from the list read before turning, and its status screen is expected from
        // the first in-progress screen.
        row(commonArea, R.id.tv_sub_header, "Parking lights off").findViewById(R.id.progress_l1).performClick();
        ViewStatusActivity status = next(inProgress, ViewStatusActivity.class);
        // The ticket number and severity are trimmed, because those views carry surrounding
        // spaces.
        assertEquals("Common Area|Common area|5000000072|Low|Completed", text(status, R.id.tv_register_label) + "|"
                + text(status, R.id.tv_title) + "|" + text(status, R.id.ticketno).trim() + "|" + text(status, R.id.severity).trim()
                + "|" + trackerStep(status));
        // Date, time, building and unit are printed and not asserted.
        System.out.println("in progress: " + text(status, R.id.date).trim() + " " + text(status, R.id.time).trim() + " " + text(status, R.id.building_name) + " " + text(status, R.id.tv_unit_no));

        // the older home screen (registered, opened by an Intent) and its list of all tickets in progress
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(dashboard, HomeActivity.class).putExtra("unit_no", "MH01-0305")).setup().get();
        // The home screen gets the unit to list from the Intent extra, here a different unit than
        // the one shown above.
        RecyclerView homeTickets = home.findViewById(R.id.progress_list);
        // Only the adapter is waited for, since the test next opens the full list instead of
        // reading these rows.
        waitUntil("the home screen's tickets", () -> homeTickets.getAdapter() != null);
        home.findViewById(R.id.see_all_inProgress).performClick();
        ViewAllServiceTicketsActivity all = next(home, ViewAllServiceTicketsActivity.class);
        RecyclerView allTickets = all.findViewById(R.id.progress_list);
        // The full list of that unit's tickets in progress holds just this one ticket.
        assertEquals("[Neighbour noise]", texts(allTickets, R.id.tv_sub_header).toString());
        row(allTickets, R.id.tv_sub_header, "Neighbour noise").findViewById(R.id.progress_l1).performClick();
        status = next(all, ViewStatusActivity.class);
        // A service request's title repeats the path, and its tracker is still at Created.
        assertEquals("Service Request|Complaints > Service Request\nNeighbour noise|5000000068|Created", text(status, R.id.tv_register_label)
                + "|" + text(status, R.id.tv_title) + "|" + text(status, R.id.ticketno).trim() + "|" + trackerStep(status));
    }

    @Test
    public void maintenanceFormAsksForADateThenATimeThenADescriptionBeforeSending() {
        // The form is opened directly with the extras a category list would pass, skipping the
        // sign-in and menus.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), MaintenanceRequestUploadActivity.class)
                .putExtra("cat1", "Leaking tap").putExtra("cat2", "MN-PLB-01").putExtra("process_type", "ZMNT")
                .putExtra("tenantNumber", "1000001").putExtra("FL_SALES", "FLS-MH01-1204").putExtra("unitno", "MH01-1204");
        MaintenanceRequestUploadActivity form = Robolectric.buildActivity(MaintenanceRequestUploadActivity.class, request).setup().get();
        View submit = form.findViewById(R.id.submit);
        // Checks run in order: date first, then time, then message, with each send stopping at the
        // first gap.
        submit.performClick();
        assertEquals("OAM@Please select date", dialogText());
        pickDate(form);
        submit.performClick();
        assertEquals("OAM@Please select time", dialogText());
        pickTime(form);
        // A message of spaces only still counts as missing.
        type(form, R.id.et_message, "   ");
        submit.performClick();
        assertEquals("OAM@Please write message", dialogText());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        // With no screen started and six stored tickets as before, none of the refused sends
        // reached the server.
        assertEquals(6, server.store().rows("ticket").size()); // nothing was sent

        // sent once, then again once the session has ended: no second confirmation with the first ticket
        prefs("login_Prefs").edit().putString("TENANTNUMBER", "1000001").putString("loginTag", "owner_login")
                .putString("sessionID", server.openSession(server.store().first("user", "UserID", "layla.h"))).commit();
        type(form, R.id.et_message, "Kitchen tap drips all night");
        submit.performClick();
        submitted(form);
        // Closing the session on the server makes the next send with the same stored session id
        // fail.
        server.closeSession(prefs("login_Prefs").getString("sessionID", ""));
        submit.performClick();
        // The failure reply comes back asynchronously, so the test waits for the error dialog.
        waitUntil("the server's answer", () -> dialogText().endsWith("Unable to submit request. Please try again."));
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        // Seven rows means only the first send was stored, and no second confirmation was started
        // for it.
        assertEquals(7, server.store().rows("ticket").size());
    }

    @Test
    public void aTicketTheServerRefusesShowsItsMessageAndAnUnknownSessionAsksToLogInAgain() {
        // signed in as the second owner, who asks for a ticket on the first owner's unit
        prefs("login_Prefs").edit().putString("TENANTNUMBER", "1000002").putString("loginTag", "owner_login")
                .putString("sessionID", server.openSession(server.store().first("user", "UserID", "omar.k"))).commit();
        // The tenant number belongs to the second owner while the unit belongs to the first, so
        // the server turns the request down.
        Intent commonArea = new Intent(RuntimeEnvironment.getApplication(), CommonAreaServiceUploadActivity.class)
                .putExtra("cat2", "CA-LOB-01").putExtra("process_type", "ZCMA").putExtra("tenantNumber", "1000002")
                .putExtra("FL_OAM", "FLO-MH01-1204").putExtra("unitno", "MH01-1204");
        CommonAreaServiceUploadActivity form = Robolectric.buildActivity(CommonAreaServiceUploadActivity.class, commonArea).setup().get();
        type(form, R.id.et_message, "Lift stuck on floor 3");
        form.findViewById(R.id.submit).performClick();
        // The reply is asynchronous, so the test waits until some dialog text exists before
        // comparing it.
        waitUntil("the server's answer", () -> !dialogText().isEmpty());
        // The dialog shows the server's own refusal message.
        assertEquals("Request@This unit is not one of yours.", dialogText());

        // An unknown session id replaces the valid one, which the complaint send below is refused
        // for.
        prefs("login_Prefs").edit().putString("sessionID", "stale").commit();
        Intent complaint = new Intent(RuntimeEnvironment.getApplication(), ServiceRequestUploadActivity.class)
                .putExtra("categorycode", "SR-SEC").putExtra("process_type", "ZSRC").putExtra("FL_OAM", "FLO-PG02-0710")
                .putExtra("headingText", "Security").putExtra("type_desc_en", "Complaint").putExtra("unitno", "PG02-0710");
        ServiceRequestUploadActivity complaintForm = Robolectric.buildActivity(ServiceRequestUploadActivity.class, complaint).setup().get();
        type(complaintForm, R.id.et_message, "Gate left open at night");
        complaintForm.findViewById(R.id.submit).performClick();
        waitUntil("the server's answer", () -> !dialogText().isEmpty());
        // An unknown session gets a fixed prompt from the app instead of a server message.
        assertEquals("OAM@Kindly logout and login again", dialogText());

        assertEquals(null, shadowOf(form).getNextStartedActivity());
        assertEquals(null, shadowOf(complaintForm).getNextStartedActivity());
        // Both refused sends leave the ticket table at its six rows.
        assertEquals(6, server.store().rows("ticket").size());
    }
}
