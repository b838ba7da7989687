package com.braleria.OAM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.net.PrefsHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class DashboardTest extends AppTest {

    @Test
    public void ownerSeesACardPerUnitWithItsCountsAndAmountsAndTheMenusOpenTheirScreens() {
        DashboardActivity dashboard = signInAsOwner("layla.h", "Harbour#2026");
        ViewPager pager = dashboard.findViewById(R.id.deshboard_viewpager);
        waitUntil("the units", () -> pager.getAdapter() != null && pager.getChildCount() == 2);

        assertEquals("Your Properties", text(dashboard, R.id.toolbar_text_label));
        View card = page(pager, "Unit MH01-1204");
        assertEquals("BP No. 1000001", text(card, R.id.card_bp_no));
        assertEquals("2 Bedroom Apartment", text(card, R.id.card_label));
        assertEquals("85,000.00", text(card, R.id.tv_propertyinstall_amt));
        assertEquals("12,500.00", text(card, R.id.tv_service_chrge_amut));
        assertEquals("2", text(card, R.id.tv_service_req_count));
        assertEquals("2", text(card, R.id.tv_comunity_notic_count));
        assertEquals("3", text(card, R.id.tv_communty_event_count));
        View studio = page(pager, "Unit MH01-0305");
        assertEquals("1", text(studio, R.id.tv_service_req_count));
        assertEquals(View.VISIBLE, studio.findViewById(R.id.tv_allpayment_comp_Tag).getVisibility());
        assertEquals(View.GONE, studio.findViewById(R.id.b_paynow_card).getVisibility());

        PrefsHelper local = prefs("local_data_Prefs");
        assertEquals("MH01-1204", local.getString("unitNo", ""));
        assertEquals("FLS-MH01-1204", local.getString("FL_SALES", ""));
        pager.setCurrentItem(1);
        shadowOf(dashboard.getMainLooper()).idle();
        assertEquals("MH01-0305", local.getString("unitNo", ""));
        assertEquals("FLO-MH01-0305", local.getString("FL_OAM", ""));
        assertEquals("1100", local.getString("BUKRS", ""));
        pager.setCurrentItem(0);
        shadowOf(dashboard.getMainLooper()).idle();

        card.findViewById(R.id.b_paynow_card).performClick();
        assertOpens(dashboard, PaymentDetailsActivity.class);
        dashboard.findViewById(R.id.ll_help_btn).performClick();
        assertOpens(dashboard, HelpActivity.class);
        dashboard.findViewById(R.id.ll_profile_btn).performClick();
        assertOpens(dashboard, AppointmentProfile.class);
        dashboard.findViewById(R.id.ll_noti_btn).performClick();
        assertEquals("yes", assertOpens(dashboard, NotificationActivity.class).getStringExtra("login"));

        int[] entries = {R.id.ll_maintenance_dialog, R.id.ll_common_area_dialog, R.id.ll_service_req_dialog, R.id.ll_help_btn};
        Class<?>[] screens = {MaintenanceActivity.class, CommonAreaActivity.class, ProcessTypeActivity.class, HelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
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
        page(pager, "Unit MH01-1204").findViewById(R.id.rl_full_card).performClick();
        PropertiesDetails details = next(dashboard, PropertiesDetails.class);
        RecyclerView events = details.findViewById(R.id.rv_events_list_pd);
        waitUntil("requests, notices and events", () -> events.getAdapter() != null
                && ((TextView) details.findViewById(R.id.tv_maintanice_count)).getText().length() > 0);

        assertEquals("Unit MH01-1204", text(details, R.id.tv_unit_no_pd));
        assertEquals("Marina Heights", text(details, R.id.tv_building_name_pd));
        assertEquals("1", text(details, R.id.tv_maintanice_count));
        assertEquals("1", text(details, R.id.tv_commonArea_count));
        assertEquals("0", text(details, R.id.tv_Service_request_count));
        assertEquals(Arrays.asList("Poolside Family Evening", "Residents' Yoga Morning"), texts(events, R.id.tv_event_name));
        assertEquals(Arrays.asList("Water supply interruption", "Lift maintenance"),
                texts(details.findViewById(R.id.rv_notice_list_pd), R.id.tv_event_name));
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.rv_facilites_list_pd)).getAdapter().getItemCount());

        details.findViewById(R.id.tv_view_all_tickets).performClick();
        RequestInProgressActivity requests = next(details, RequestInProgressActivity.class);
        assertEquals(2, ((List<?>) requests.getIntent().getSerializableExtra("tickets_list")).size());
        details.findViewById(R.id.tv_view_all_community_events).performClick();
        Intent all = assertOpens(details, ViewAllEvents_NoticesActivity.class);
        assertEquals("CommunityEvents", all.getStringExtra("screen"));
        assertEquals(3, ((List<?>) all.getSerializableExtra("events_OR_notics_list")).size());
        details.findViewById(R.id.tv_view_all_community_notice).performClick();
        assertEquals(2, ((List<?>) assertOpens(details, ViewAllEvents_NoticesActivity.class)
                .getSerializableExtra("events_OR_notics_list")).size());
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
        PropertyInnerDetails files = openUnitFiles("MH01-1204");
        RecyclerView photos = files.findViewById(R.id.rv_properties_photos);
        waitUntil("the photos", () -> photos.getAdapter() != null);
        assertEquals("Unit MH01-1204", text(files, R.id.tv_unit_no_pd));
        assertEquals(" 2 Br", text(files, R.id.tv_bedrroom_pid));
        assertEquals("1250 SQF", text(files, R.id.tv_square_meter_pid));
        assertEquals("Layla Haddad", text(files, R.id.tv_ower_pid));
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, files.findViewById(R.id.tv_no_document_loaded_lebal).getVisibility());

        pick(files, R.id.btn_add_pro_photo, jpeg("balcony.jpg"));
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals(1, ((RecyclerView) preview.findViewById(R.id.rv_addimages)).getAdapter().getItemCount());
        preview.findViewById(R.id.tv_submit_filename).performClick();
        waitUntil("the uploaded photo", () -> photos.getAdapter().getItemCount() == 2);
        Map<String, String> stored = server.store().first("file", "FILE_NAME", "balcony.jpg");
        assertEquals("1", stored.get("FILE_AREA"));
        assertEquals("MH01-1204", stored.get("UNIT"));

        pick(files, R.id.tv_upload_doc_btn, jpeg("scan.jpg"));
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.et_filename)).setText("Title deed");
        name.findViewById(R.id.tv_submit_filename).performClick();
        RecyclerView documents = files.findViewById(R.id.rc_pro_doc);
        waitUntil("the uploaded document", () -> documents.getAdapter() != null);
        assertEquals(Arrays.asList("Title deed"), texts(documents, R.id.tv_docName));
        assertEquals(View.GONE, files.findViewById(R.id.tv_no_document_loaded_lebal).getVisibility());
        assertEquals("2", server.store().first("file", "FILE_NAME", "Title deed").get("FILE_AREA"));

        List<View> shown = rows(photos);
        shown.get(1).performClick();
        shadowOf(files.getMainLooper()).idle();
        DialogFragment full = (DialogFragment) files.getSupportFragmentManager().getFragments().get(files.getSupportFragmentManager().getFragments().size() - 1);
        ViewPager fullPager = full.getView().findViewById(R.id.vp_full_image);
        assertEquals(1, fullPager.getCurrentItem());
        assertEquals(2, fullPager.getAdapter().getCount());
        assertEquals("balcony.jpg", text(currentPage(fullPager), R.id.tv_filename));
        System.out.println("unit files: photos " + photos.getAdapter().getItemCount() + ", documents " + texts(documents, R.id.tv_docName)
                + ", full screen on page " + fullPager.getCurrentItem());
    }

    @Test
    public void theOlderHomeScreenShowsTheUnitsAndTheSelectedUnitsRequestsNoticesAndEvents() {
        DashboardActivity dashboard = signInAsOwner("layla.h", "Harbour#2026");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(dashboard, HomeActivity.class)).setup().get();
        ViewPager units = home.findViewById(R.id.pager);
        RecyclerView requests = home.findViewById(R.id.progress_list);
        RecyclerView notices = home.findViewById(R.id.notice_list);
        waitUntil("units, requests and notices", () -> units.getAdapter() != null && requests.getAdapter() != null
                && notices.getAdapter() != null);

        assertEquals(2, units.getAdapter().getCount());
        assertEquals("Unit MH01-1204", text(currentPage(units), R.id.card_view_image_title));
        assertEquals("Marina Heights", text(home, R.id.building_name));
        assertEquals("DEWA No. DW-55001204", text(home, R.id.tv_dewano));
        assertEquals("1250 SQF", text(home, R.id.square_meter));
        assertEquals(Arrays.asList("Parking lights off", "Blocked drain"), texts(requests, R.id.tv_sub_header));
        assertEquals(Arrays.asList("Water supply interruption", "Lift maintenance"), texts(notices, R.id.tv_event_name));
        assertEquals(Arrays.asList("Poolside Family Evening", "Residents' Yoga Morning"),
                texts(home.findViewById(R.id.community_eventslist), R.id.tv_event_name));

        RecyclerView.Adapter<?> first = requests.getAdapter();
        units.setCurrentItem(1);
        waitUntil("the studio's requests", () -> requests.getAdapter() != first);
        assertEquals(Arrays.asList("Neighbour noise"), texts(requests, R.id.tv_sub_header));
        assertEquals("780 SQF", text(home, R.id.square_meter));

        home.findViewById(R.id.see_all_inProgress).performClick();
        assertEquals(1, ((List<?>) assertOpens(home, ViewAllServiceTicketsActivity.class).getSerializableExtra("serviceTickets")).size());
        home.findViewById(R.id.maintenance).performClick();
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
        PropertyInnerDetails files = openUnitFiles("MH01-0305");
        waitUntil("the empty lists", () -> files.findViewById(R.id.tv_no_document_loaded_lebal).getVisibility() == View.VISIBLE);
        assertEquals(null, ((RecyclerView) files.findViewById(R.id.rv_properties_photos)).getAdapter());
        assertEquals(null, ((RecyclerView) files.findViewById(R.id.rc_pro_doc)).getAdapter());
        int stored = server.store().rows("file").size();

        pick(files, R.id.tv_upload_doc_btn, jpeg("lease.jpg"));
        Dialog name = ShadowDialog.getLatestDialog();
        name.findViewById(R.id.tv_submit_filename).performClick();
        assertEquals("File name should not be empty", ((TextView) name.findViewById(R.id.et_filename)).getError().toString());
        assertTrue(name.isShowing());

        server.closeSession(prefs("login_Prefs").getString("sessionID", ""));
        ((TextView) name.findViewById(R.id.et_filename)).setText("Lease");
        name.findViewById(R.id.tv_submit_filename).performClick();
        waitUntil("the answer", () -> dialogText().endsWith("@No data found, Kindly logout and login again"));
        assertEquals(stored, server.store().rows("file").size());
        assertEquals(null, ((RecyclerView) files.findViewById(R.id.rc_pro_doc)).getAdapter());
    }

    @Test
    public void aTenantSeesOnlyTheirUnitWithTheirOwnRequestsAndNoPayments() {
        DashboardActivity dashboard = signInAsTenant("MH01", "MH01-1204", "0527654321");
        ViewPager pager = dashboard.findViewById(R.id.deshboard_viewpager);
        waitUntil("the unit", () -> pager.getAdapter() != null && pager.getChildCount() == 1);

        assertEquals("Your Property", text(dashboard, R.id.toolbar_text_label));
        View card = page(pager, "Unit MH01-1204");
        assertEquals("1", text(card, R.id.tv_service_req_count));
        assertEquals("3", text(card, R.id.tv_communty_event_count));
        assertEquals(View.GONE, card.findViewById(R.id.ll_payment_info).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.b_paynow_card).getVisibility());
        assertEquals("MH01-1204", prefs("local_data_Prefs").getString("unitNo", ""));
    }

    // ---- helpers

    /** From the start: the landing screen's skip, the sign-in screen's tenant link, the tenant sign-in. */
    static DashboardActivity signInAsTenant(String building, String unit, String mobile) {
        com.braleria.OAM.mActivity.LandingScreenActivity landing = next(launch(), com.braleria.OAM.mActivity.LandingScreenActivity.class);
        landing.findViewById(R.id.tv_DemoActivity_Skip).performClick();
        com.braleria.OAM.BookAppointments.AppointmentLogin login = next(landing, com.braleria.OAM.BookAppointments.AppointmentLogin.class);
        login.findViewById(R.id.ll_tenant_login).performClick();
        com.braleria.OAM.Phase2.TenantLogin tenantLogin = next(login, com.braleria.OAM.Phase2.TenantLogin.class);
        ((TextView) tenantLogin.findViewById(R.id.et_tenant_buildingNo)).setText(building);
        ((TextView) tenantLogin.findViewById(R.id.et_tenant_unitNo)).setText(unit);
        ((TextView) tenantLogin.findViewById(R.id.et_tenant_mobileNo)).setText(mobile);
        tenantLogin.findViewById(R.id.tv_buttonLogin).performClick();
        return next(tenantLogin, DashboardActivity.class);
    }

    /** From the start as the owner: the dashboard card of the unit, its details, then its photos and documents. */
    static PropertyInnerDetails openUnitFiles(String unit) {
        DashboardActivity dashboard = signInAsOwner("layla.h", "Harbour#2026");
        ViewPager pager = dashboard.findViewById(R.id.deshboard_viewpager);
        waitUntil("the units", () -> pager.getChildCount() == 2);
        page(pager, "Unit " + unit).findViewById(R.id.rl_full_card).performClick();
        PropertiesDetails details = next(dashboard, PropertiesDetails.class);
        details.findViewById(R.id.ll_inner_details).performClick();
        return next(details, PropertyInnerDetails.class);
    }

    /** A new JPEG picture of that name. */
    static File jpeg(String fileName) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Taps the screen's add button, chooses the gallery there and picks the file. */
    static void pick(FragmentActivity screen, int addButton, File file) {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        screen.findViewById(addButton).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        shadowOf(screen.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("");
        sheet.getView().findViewById(R.id.ll_upload_fromGallery).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Robolectric.setupContentProvider(PickedMedia.class, "media");
        PickedMedia.path = file.getAbsolutePath();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + file.getName().hashCode())));
        shadowOf(screen.getMainLooper()).idle();
    }

    /** The gallery: every picked image is the file at path. */
    public static class PickedMedia extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The rows that the list shows, laid out. */
    static List<View> rows(RecyclerView list) {
        texts(list, View.NO_ID);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The page that the pager shows, laid out. */
    static View currentPage(ViewPager pager) {
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The pager's page whose unit label is the given text. */
    static View page(ViewPager pager, String unitLabel) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (unitLabel.equals(text(page, R.id.card_unit_no))) {
                return page;
            }
        }
        throw new AssertionError("no card for " + unitLabel);
    }

    /** The texts of the given view in each row that the list shows. */
    static List<String> texts(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount() && id != View.NO_ID; i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The latest dialog that TouchIdDialogHelper showed, as "title@message"; "" for another dialog. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(R.id.tv_custom_TouchID_Layout_Title);
        return title == null ? "" : title.getText() + "@"
                + ((TextView) dialog.findViewById(R.id.tv_custom_TouchID_Layout_msg)).getText();
    }

    /** The Intent that the screen started next, which must name the expected screen. */
    static Intent assertOpens(Activity from, Class<?> expected) {
        shadowOf(from.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the create-request button and returns the new-request menu (BottomNavFragment). */
    static View openRequestMenu(FragmentActivity screen) {
        screen.findViewById(R.id.rl_create_Request).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        shadowOf(screen.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ticketfragment");
        assertNotNull("no request menu", menu);
        assertTrue(menu.getDialog().isShowing());
        return menu.getView();
    }
}
