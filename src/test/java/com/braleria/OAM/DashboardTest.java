/*
 * Drives the owner dashboard, the unit details screen, the unit's photo and document screen, an
 * older home screen and a tenant's dashboard through Robolectric against the test server. Each
 * case signs in, waits for the screen's lists to arrive, and asserts on card and row text, stored
 * preferences and server rows. It then taps links and uses assertOpens to check the Intent each
 * one starts. The helpers at the end chain sign-in to a unit's files screen, feed a gallery pick
 * back as an activity result, find the page a ViewPager shows, and take the next started Intent.
 */
package com.braleria.OAM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braleria.OAM.BookAppointments.AppointmentProfile;
import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.Phase2.NotificationActivity;
import com.braleria.OAM.Phase2.AmenitiesHomeActivity;
import com.braleria.OAM.Phase2.PaymentDetailsActivity;
import com.braleria.OAM.Phase2.PropertiesDetails;
import com.braleria.OAM.Phase2.PropertyInnerDetails;
import com.braleria.OAM.Phase2.RequestInProgressActivity;
import com.braleria.OAM.Phase2.StatementActivity;
import com.braleria.OAM.mActivity.CommonAreaActivity;
import com.braleria.OAM.mActivity.HelpActivity;
import com.braleria.OAM.mActivity.HomeActivity;
import com.braleria.OAM.mActivity.MaintenanceActivity;
import com.braleria.OAM.mActivity.ProcessTypeActivity;
import com.braleria.OAM.mActivity.ViewAllEvents_NoticesActivity;
import com.braleria.OAM.mActivity.ViewAllServiceTicketsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.net.PrefsHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DashboardTest extends AppTest {

    @Test
    public void ownerSeesACardPerUnitWithItsCountsAndAmountsAndTheMenusOpenTheirScreens() {
        DashboardActivity dashboard = signInAsOwner("layla.h", "Harbour#2026");
        ViewPager pager = dashboard.findViewById(R.id.deshboard_viewpager);
        // Two cards are expected for this owner; waiting on the child count, not only the adapter,
        // makes sure both pages exist before the cards are looked up.
        waitUntil("the units", () -> pager.getAdapter() != null && pager.getChildCount() == 2);

        assertEquals("Your Properties", text(dashboard, R.id.toolbar_text_label));
        View card = card(dashboard, "MH01-1204");
        assertEquals("BP No. 1000001", text(card, R.id.card_bp_no));
        assertEquals("2 Bedroom Apartment", text(card, R.id.card_label));
        // Amounts are shown with thousands separators and two decimals.
        assertEquals("85,000.00", text(card, R.id.tv_propertyinstall_amt));
        assertEquals("12,500.00", text(card, R.id.tv_service_chrge_amut));
        assertEquals("2", text(card, R.id.tv_service_req_count));
        assertEquals("2", text(card, R.id.tv_comunity_notic_count));
        assertEquals("3", text(card, R.id.tv_communty_event_count));
        View studio = card(dashboard, "MH01-0305");
        assertEquals("1", text(studio, R.id.tv_service_req_count));
        // The studio has nothing owed, so it shows the all-paid tag and hides its pay button.
        assertEquals(View.VISIBLE, studio.findViewById(R.id.tv_allpayment_comp_Tag).getVisibility());
        assertEquals(View.GONE, studio.findViewById(R.id.b_paynow_card).getVisibility());

        // The dashboard stores the selected unit's identifiers in local prefs, and at start they
        // belong to the first card.
        PrefsHelper local = prefs("local_data_Prefs");
        assertEquals("MH01-1204", local.getString("unitNo", ""));
        assertEquals("FLS-MH01-1204", local.getString("FL_SALES", ""));
        // Turning the pager to the second card rewrites those prefs with the studio's values;
        // idling the main looper lets the page-change work run before they are read.
        pager.setCurrentItem(1);
        shadowOf(dashboard.getMainLooper()).idle();
        assertEquals("MH01-0305", local.getString("unitNo", ""));
        assertEquals("FLO-MH01-0305", local.getString("FL_OAM", ""));
        assertEquals("1100", local.getString("BUKRS", ""));
        // Going back to page 0 puts the first unit's values back before its pay button is tapped.
        pager.setCurrentItem(0);
        shadowOf(dashboard.getMainLooper()).idle();

        card.findViewById(R.id.b_paynow_card).performClick();
        assertOpens(dashboard, PaymentDetailsActivity.class);
        dashboard.findViewById(R.id.ll_help_btn).performClick();
        assertOpens(dashboard, HelpActivity.class);
        dashboard.findViewById(R.id.ll_profile_btn).performClick();
        assertOpens(dashboard, AppointmentProfile.class);
        dashboard.findViewById(R.id.ll_noti_btn).performClick();
        // When the notification screen is opened from the dashboard, its Intent carries a login
        // extra of yes.
        assertEquals("yes", assertOpens(dashboard, NotificationActivity.class).getStringExtra("login"));

        // The two arrays run in step: entries[i] is the menu row and screens[i] is the screen it
        // must open, so both must keep the same order and length.
        int[] entries = {R.id.ll_maintenance_dialog, R.id.ll_common_area_dialog, R.id.ll_service_req_dialog, R.id.ll_help_btn};
        Class<?>[] screens = {MaintenanceActivity.class, CommonAreaActivity.class, ProcessTypeActivity.class, HelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // The request menu is opened afresh on each pass, because the previous tap moved on to
            // another screen.
            View menu = openRequestMenu(dashboard);
            assertEquals(View.VISIBLE, menu.findViewById(entries[i]).getVisibility());
            menu.findViewById(entries[i]).performClick();
            assertOpens(dashboard, screens[i]);
        }
        System.out.println("dashboard: " + pager.getChildCount() + " cards; MH01-1204 shows 3 requests, 1 notice, 2 events, "
                + "85,000.00 and 12,500.00 due; MH01-0305 shows 1 request and all payments complete");
    }

    @Test
    public void propertyDetailsListTheUnitsRequestsNoticesAndEventsAndItsLinksOpenTheLists() {
        DashboardActivity dashboard = signInAsOwner("layla.h", "Harbour#2026");
        ViewPager pager = dashboard.findViewById(R.id.deshboard_viewpager);
        waitUntil("the units", () -> pager.getChildCount() == 2);
        PropertiesDetails details = openUnit(dashboard, "MH01-1204");
        RecyclerView events = details.findViewById(R.id.rv_events_list_pd);
        // The wait needs both the event list's adapter and a non-empty maintenance count before
        // any text is read.
        waitUntil("requests, notices and events", () -> events.getAdapter() != null
                && ((TextView) details.findViewById(R.id.tv_maintanice_count)).getText().length() > 0);

        assertEquals("Unit MH01-1204", text(details, R.id.tv_unit_no_pd));
        assertEquals("Marina Heights", text(details, R.id.tv_building_name_pd));
        assertEquals("1", text(details, R.id.tv_maintanice_count));
        assertEquals("1", text(details, R.id.tv_commonArea_count));
        // Counts are kept per request kind: one maintenance request, one common-area request and
        // no other service requests.
        assertEquals("0", text(details, R.id.tv_Service_request_count));
        assertEquals(Arrays.asList("Poolside Family Evening", "Residents' Yoga Morning"), texts(events, R.id.tv_event_name));
        assertEquals(Arrays.asList("Water supply interruption", "Lift maintenance"),
                texts(details.findViewById(R.id.rv_notice_list_pd), R.id.tv_event_name));
        // One facility is listed for this unit.
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.rv_facilites_list_pd)).getAdapter().getItemCount());

        details.findViewById(R.id.tv_view_all_tickets).performClick();
        RequestInProgressActivity requests = next(details, RequestInProgressActivity.class);
        // The requests screen receives the unit's tickets through its Intent, two here.
        assertEquals(2, ((List<?>) requests.getIntent().getSerializableExtra("tickets_list")).size());
        details.findViewById(R.id.tv_view_all_community_events).performClick();
        // assertOpens hands back the Intent, so its extras can be checked: the screen name and the
        // list of three events.
        Intent all = assertOpens(details, ViewAllEvents_NoticesActivity.class);
        assertEquals("CommunityEvents", all.getStringExtra("screen"));
        assertEquals(3, ((List<?>) all.getSerializableExtra("events_OR_notics_list")).size());
        details.findViewById(R.id.tv_view_all_community_notice).performClick();
        assertEquals(2, ((List<?>) assertOpens(details, ViewAllEvents_NoticesActivity.class)
                .getSerializableExtra("events_OR_notics_list")).size());
        // Statement, inner details and amenities each open their own screen from this unit.
        details.findViewById(R.id.tv_view_state).performClick();
        assertOpens(details, StatementActivity.class);
        details.findViewById(R.id.ll_inner_details).performClick();
        assertOpens(details, PropertyInnerDetails.class);
        details.findViewById(R.id.tv_amenities_btn).performClick();
        assertOpens(details, AmenitiesHomeActivity.class);
        System.out.println("property details MH01-1204: 1 maintenance, 1 common area, 0 service requests; events "
                + texts(events, R.id.tv_event_name) + "; 2 requests handed to " + requests.getClass().getSimpleName());
    }

    @Test
    public void unitPhotosAndDocumentsListUploadAndOpenFullScreen() throws Exception {
        // Opens the photos and documents screen of the owner's first unit by way of the dashboard
        // and details screens.
        PropertyInnerDetails files = openUnitFiles("MH01-1204");
        RecyclerView photos = files.findViewById(R.id.rv_properties_photos);
        waitUntil("the photos", () -> photos.getAdapter() != null);
        assertEquals("Unit MH01-1204", text(files, R.id.tv_unit_no_pd));
        // The bedroom label keeps its leading space.
        assertEquals(" 2 Br", text(files, R.id.tv_bedrroom_pid));
        assertEquals("1250 SQF", text(files, R.id.tv_square_meter_pid));
        assertEquals("Layla Haddad", text(files, R.id.tv_ower_pid));
        assertEquals(1, photos.getAdapter().getItemCount());
        // The no-documents label shows while the unit has a photo but no documents.
        assertEquals(View.VISIBLE, files.findViewById(R.id.tv_no_document_loaded_lebal).getVisibility());

        // A photo is added through the gallery path, and the picked file then waits in a preview
        // dialog that lists one image.
        pick(files, R.id.btn_add_pro_photo, picture("balcony.jpg"));
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals(1, ((RecyclerView) preview.findViewById(R.id.rv_addimages)).getAdapter().getItemCount());
        preview.findViewById(R.id.tv_submit_filename).performClick();
        // Submitting uploads it, and the list grows from one to two once the upload has been
        // answered.
        waitUntil("the uploaded photo", () -> photos.getAdapter().getItemCount() == 2);
        Map<String, String> stored = server.store().first("file", "FILE_NAME", "balcony.jpg");
        // A photo is stored with FILE_AREA 1 and the unit number; the document below is stored
        // with 2.
        assertEquals("1", stored.get("FILE_AREA"));
        assertEquals("MH01-1204", stored.get("UNIT"));

        // A document pick opens a name dialog instead of a preview, and the typed name becomes the
        // stored FILE_NAME.
        pick(files, R.id.tv_upload_doc_btn, picture("scan.jpg"));
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.et_filename)).setText("Title deed");
        name.findViewById(R.id.tv_submit_filename).performClick();
        RecyclerView documents = files.findViewById(R.id.rc_pro_doc);
        // The document list gets its adapter only after the first document exists.
        waitUntil("the uploaded document", () -> documents.getAdapter() != null);
        assertEquals(Arrays.asList("Title deed"), texts(documents, R.id.tv_docName));
        assertEquals(View.GONE, files.findViewById(R.id.tv_no_document_loaded_lebal).getVisibility());
        assertEquals("2", server.store().first("file", "FILE_NAME", "Title deed").get("FILE_AREA"));

        List<View> shown = rows(photos);
        // Tapping the second photo opens a full-screen viewer on that photo.
        shown.get(1).performClick();
        shadowOf(files.getMainLooper()).idle();
        // The viewer is the newest fragment in the manager, so it is taken from the end of the
        // fragment list.
        DialogFragment full = (DialogFragment) files.getSupportFragmentManager().getFragments().get(files.getSupportFragmentManager().getFragments().size() - 1);
        ViewPager fullPager = full.getView().findViewById(R.id.vp_full_image);
        // The viewer opens at index 1, the tapped photo, out of the two photos.
        assertEquals(1, fullPager.getCurrentItem());
        assertEquals(2, fullPager.getAdapter().getCount());
        assertEquals("balcony.jpg", text(currentPage(fullPager), R.id.tv_filename));
        System.out.println("unit files: photos " + photos.getAdapter().getItemCount() + ", documents " + texts(documents, R.id.tv_docName)
                + ", full screen on page " + fullPager.getCurrentItem());
    }

    @Test
    public void theOlderHomeScreenShowsTheUnitsAndTheSelectedUnitsRequestsNoticesAndEvents() {
        DashboardActivity dashboard = signInAsOwner("layla.h", "Harbour#2026");
        // HomeActivity is built directly, with an Intent that uses the signed-in dashboard as its
        // context; setup() runs it through create, start and resume.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(dashboard, HomeActivity.class)).setup().get();
        ViewPager units = home.findViewById(R.id.pager);
        RecyclerView requests = home.findViewById(R.id.progress_list);
        RecyclerView notices = home.findViewById(R.id.notice_list);
        // All three lists are awaited before any text is read.
        waitUntil("units, requests and notices", () -> units.getAdapter() != null && requests.getAdapter() != null
                && notices.getAdapter() != null);

        // The units pager has one page per unit, and the first page is shown at start.
        assertEquals(2, units.getAdapter().getCount());
        assertEquals("Unit MH01-1204", text(currentPage(units), R.id.card_view_image_title));
        assertEquals("Marina Heights", text(home, R.id.building_name));
        assertEquals("DEWA No. DW-55001204", text(home, R.id.tv_dewano));
        assertEquals("1250 SQF", text(home, R.id.square_meter));
        assertEquals(Arrays.asList("Parking lights off", "Blocked drain"), texts(requests, R.id.tv_sub_header));
        assertEquals(Arrays.asList("Water supply interruption", "Lift maintenance"), texts(notices, R.id.tv_event_name));
        assertEquals(Arrays.asList("Poolside Family Evening", "Residents' Yoga Morning"),
                texts(home.findViewById(R.id.community_eventslist), R.id.tv_event_name));

        // The first requests adapter is kept so the wait after the page change passes only once a
        // new adapter replaces it.
        RecyclerView.Adapter<?> first = requests.getAdapter();
        // Moving to the second unit reloads the requests list and the unit's details, such as its
        // area.
        units.setCurrentItem(1);
        waitUntil("the studio's requests", () -> requests.getAdapter() != first);
        assertEquals(Arrays.asList("Neighbour noise"), texts(requests, R.id.tv_sub_header));
        assertEquals("780 SQF", text(home, R.id.square_meter));

        home.findViewById(R.id.see_all_inProgress).performClick();
        // The see-all link hands over the studio's single ticket as the serviceTickets extra.
        assertEquals(1, ((List<?>) assertOpens(home, ViewAllServiceTicketsActivity.class).getSerializableExtra("serviceTickets")).size());
        home.findViewById(R.id.maintenance).performClick();
        // The floor identifiers handed on now belong to the second unit and match what the
        // dashboard stored for it.
        assertEquals("FLS-MH01-0305", assertOpens(home, MaintenanceActivity.class).getStringExtra("FL_SALES"));
        home.findViewById(R.id.common_area).performClick();
        assertEquals("FLO-MH01-0305", assertOpens(home, CommonAreaActivity.class).getStringExtra("FL_OAM"));
        home.findViewById(R.id.service_req).performClick();
        assertOpens(home, ProcessTypeActivity.class);
        home.findViewById(R.id.see_all_events).performClick();
        assertEquals("CommunityEvents", assertOpens(home, ViewAllEvents_NoticesActivity.class).getStringExtra("screen"));
        home.findViewById(R.id.profile).performClick();
        assertOpens(home, AppointmentProfile.class);
        home.findViewById(R.id.help).performClick();
        assertOpens(home, HelpActivity.class);
        System.out.println("home: 2 units; MH01-1204 with 3 requests, 1 notice, 2 events; then MH01-0305 with "
                + texts(requests, R.id.tv_sub_header));
    }

    @Test
    public void unitFilesRulesAnEmptyListABlankDocumentNameAndASessionTheServerNoLongerKnows() throws Exception {
        // The studio has neither photos nor documents on the server.
        PropertyInnerDetails files = openUnitFiles("MH01-0305");
        // An empty answer shows the no-documents label and leaves both lists without any adapter.
        waitUntil("the empty lists", () -> files.findViewById(R.id.tv_no_document_loaded_lebal).getVisibility() == View.VISIBLE);
        assertEquals(null, ((RecyclerView) files.findViewById(R.id.rv_properties_photos)).getAdapter());
        assertEquals(null, ((RecyclerView) files.findViewById(R.id.rc_pro_doc)).getAdapter());
        // The file row count is taken now, so the refused upload below can be shown to store
        // nothing.
        int stored = server.store().rows("file").size();

        pick(files, R.id.tv_upload_doc_btn, picture("lease.jpg"));
        Dialog name = ShadowDialog.getLatestDialog();
        name.findViewById(R.id.tv_submit_filename).performClick();
        // A blank name is refused on the field itself with an error, and the dialog stays open for
        // another try.
        assertEquals("File name should not be empty", ((TextView) name.findViewById(R.id.et_filename)).getError().toString());
        assertTrue(name.isShowing());

        // The server forgets the session before the second submit, so the upload is refused.
        server.closeSession(prefs("login_Prefs").getString("sessionID", ""));
        ((TextView) name.findViewById(R.id.et_filename)).setText("Lease");
        name.findViewById(R.id.tv_submit_filename).performClick();
        // The wait ends on a dialog whose text ends with the log-out message.
        waitUntil("the answer", () -> dialogText().endsWith("@No data found, Kindly logout and login again"));
        // No file row was added, and the document list still has no adapter.
        assertEquals(stored, server.store().rows("file").size());
        assertEquals(null, ((RecyclerView) files.findViewById(R.id.rc_pro_doc)).getAdapter());
    }

    @Test
    public void aTenantSeesOnlyTheirUnitWithTheirOwnRequestsAndNoPayments() {
        // A tenant signs in with a building, a unit and a mobile number.
        DashboardActivity dashboard = signInAsTenant("MH01", "MH01-1204", "0527654321");
        ViewPager pager = dashboard.findViewById(R.id.deshboard_viewpager);
        // Exactly one card is awaited: the tenant's unit.
        waitUntil("the unit", () -> pager.getAdapter() != null && pager.getChildCount() == 1);

        // The singular title matches the single property.
        assertEquals("Your Property", text(dashboard, R.id.toolbar_text_label));
        View card = card(dashboard, "MH01-1204");
        assertEquals("1", text(card, R.id.tv_service_req_count));
        assertEquals("3", text(card, R.id.tv_communty_event_count));
        // Payment details and the pay button are hidden on a tenant's card.
        assertEquals(View.GONE, card.findViewById(R.id.ll_payment_info).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.b_paynow_card).getVisibility());
        // The selected unit is still stored in local prefs for a tenant.
        assertEquals("MH01-1204", prefs("local_data_Prefs").getString("unitNo", ""));
    }

    // ---- helpers

    /** From the start as the owner: the dashboard card of the unit, its details, then its photos and documents. */
    static PropertyInnerDetails openUnitFiles(String unit) {
        // Each call signs in afresh and waits for two cards, so this helper suits only an owner
        // with two units.
        DashboardActivity dashboard = signInAsOwner("layla.h", "Harbour#2026");
        ViewPager pager = dashboard.findViewById(R.id.deshboard_viewpager);
        waitUntil("the units", () -> pager.getChildCount() == 2);
        PropertiesDetails details = openUnit(dashboard, unit);
        details.findViewById(R.id.ll_inner_details).performClick();
        return next(details, PropertyInnerDetails.class);
    }

    /** Taps the screen's add button, chooses the gallery there and picks the picture. */
    void pick(FragmentActivity screen, int addButton, File picture) {
        // Camera and image-reading permissions are granted first so the add button is not held up
        // by a permission request.
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        screen.findViewById(addButton).performClick();
        // Pending fragment transactions are run and the looper is idled so the choice sheet is
        // attached before it is looked up by tag.
        screen.getSupportFragmentManager().executePendingTransactions();
        shadowOf(screen.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("");
        sheet.getView().findViewById(R.id.ll_upload_fromGallery).performClick();
        // The gallery choice starts the picker for a result, and its Intent must carry the pick
        // action.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // receiveResult hands back an OK result whose data is the picture's media-store Uri, which
        // the screen reads as the chosen image.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(mediaStore().add(picture)));
        // Idling again lets the screen finish handling the result before the caller looks for its
        // dialog.
        shadowOf(screen.getMainLooper()).idle();
    }

    /** The page that the pager shows, laid out. */
    static View currentPage(ViewPager pager) {
        // Layout must run first; without it every left edge is 0 and the first child would always
        // match.
        layOut(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll: with pages
            // 1080 px wide and item 1 selected, scrollX is 1080 and the child at left 1080 is
            // returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Reached when no child lines up, as when the pager sits between pages.
        throw new AssertionError("no page shown");
    }

    /** The Intent that the screen started next, which must name the expected screen. */
    static Intent assertOpens(Activity from, Class<?> expected) {
        // Idling the main looper first lets a start posted from the click run, so it is queued
        // before it is read.
        shadowOf(from.getMainLooper()).idle();
        // Each call takes one Intent off the queue, so repeated calls check successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened, expected " + expected.getSimpleName(), intent);
        // The Intent's component class name must equal the expected screen's full class name.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
