/*
 * Drives the community, notification, help and FAQ screens end to end through Robolectric,
 * starting each case from a sign-in against the test server and then tapping views and asserting
 * on the resulting text, rows, dialogs, started Intents and content-resolver inserts. Cases change
 * the server's store, the default time zone or the login preferences before or during a run. The
 * notification cases share the progress field: openNotifications sets it, and later assertions
 * compare it with the latest dialog.
 */
package com.braleria.OAM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.braleria.OAM.Phase2.AddTenant_activity;
import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.Phase2.NotificationActivity;
import com.braleria.OAM.Phase2.PropertiesDetails;
import com.braleria.OAM.mActivity.CommunityDetailsActivity;
import com.braleria.OAM.mActivity.FAQ_Activity;
import com.braleria.OAM.mActivity.HelpActivity;
import com.braleria.OAM.mActivity.ViewAllCommunityEventsActivity;
import com.braleria.OAM.mActivity.ViewAllCommunityNoticesActivity;
import com.braleria.OAM.mActivity.ViewAllEvents_NoticesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/** Community notices and events, notifications, help, FAQ and terms, from the app's start. */
public class CommunityTest extends AppTest {

    @Test
    public void eventsAndNoticesOfTheUnitOpenTheirDetailsAndAnEventGoesToTheCalendar() throws Exception {
        PropertiesDetails unit = openUnit(signInAsOwner("layla.h", "Harbour#2026"), "MH01-1204");
        // The wait ends once the notice list has an adapter, which shows the unit's data has
        // arrived; the view-all taps below rely on it being loaded.
        waitUntil("the unit's notices", () -> ((RecyclerView) unit.findViewById(R.id.rv_notice_list_pd)).getAdapter() != null);

        unit.findViewById(R.id.tv_view_all_community_events).performClick();
        // The same list screen serves events and notices, and its heading shows which kind it was
        // opened for, here events.
        ViewAllEvents_NoticesActivity events = next(unit, ViewAllEvents_NoticesActivity.class);
        assertEquals("Community Events", text(events, R.id.tv_register_label));
        List<View> rows = rows(events.findViewById(R.id.events_list));
        assertEquals(3, rows.size());
        // Row 0 is checked for its date label and row 2 for its name, so the order of the three
        // events is pinned at both ends.
        assertEquals("May 14, 2026", text(rows.get(0), R.id.text_View_Name));
        assertEquals("Summer Night Market", text(rows.get(2), R.id.tv_event_name));
        rows.get(0).performClick();
        CommunityDetailsActivity event = next(events, CommunityDetailsActivity.class);
        assertEquals("Poolside Family Evening", text(event, R.id.tv_register_label));
        assertEquals("When   May 14, 2026 - May 14, 2026", text(event, R.id.tv_date));
        // These twelve-hour times are the same instants the calendar insert below carries as 18:30
        // and 21:00.
        assertEquals("Time   06:30 PM - 09:00 PM", text(event, R.id.tv_time));
        assertEquals("Where  Pool deck, Tower A", text(event, R.id.tv_where));
        // The add-to-calendar tap inserts through the content resolver; Robolectric's shadow
        // records the insert, so its values can be read back.
        event.findViewById(R.id.tv_add_calender).performClick();
        assertEquals("Event successfully added to the calender", dialogMessage());
        ContentValues calendar = shadowOf(event.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // SimpleDateFormat parses in the default zone, which is the zone the insert is expected to
        // name as EVENT_TIMEZONE, so the parsed instants line up with the stored DTSTART and
        // DTEND.
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // getAsLong returns a Long; the cast unboxes it so assertEquals compares two long values.
        assertEquals(at.parse("2026-05-14 18:30").getTime(), (long) calendar.getAsLong(Events.DTSTART));
        assertEquals(at.parse("2026-05-14 21:00").getTime(), (long) calendar.getAsLong(Events.DTEND));
        assertEquals(TimeZone.getDefault().getID(), calendar.getAsString(Events.EVENT_TIMEZONE));
        assertEquals("Poolside Family Evening", calendar.getAsString(Events.TITLE));
        assertEquals("Music, games and a buffet for all residents.", calendar.getAsString(Events.DESCRIPTION));

        // The unit screen is still usable after the events screen was started, and its notices
        // link opens a second list screen.
        unit.findViewById(R.id.tv_view_all_community_notice).performClick();
        ViewAllEvents_NoticesActivity notices = next(unit, ViewAllEvents_NoticesActivity.class);
        assertEquals("Community Notices", text(notices, R.id.tv_register_label));
        rows = rows(notices.findViewById(R.id.events_list));
        assertEquals(2, rows.size());
        rows.get(0).performClick();
        CommunityDetailsActivity notice = next(notices, CommunityDetailsActivity.class);
        assertEquals("Water supply interruption", text(notice, R.id.tv_register_label));
        assertEquals("Published on: April 20, 2026, 09:00 AM", text(notice, R.id.tv_date_notice));
        // A notice keeps the footer button row hidden; the calendar tap above was made on an
        // event.
        assertEquals(View.GONE, notice.findViewById(R.id.footer_buttons).getVisibility());

        // the older one-kind screens, opened by an Intent with the lists the unit fetched
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewAllCommunityEventsActivity.class)
                .putExtra("events_list", events.getIntent().getSerializableExtra("events_OR_notics_list"));
        // The list the combined screen received under its shared key is passed on under the key
        // the older events screen reads, and setup() takes that activity through create, start and
        // resume.
        ViewAllCommunityEventsActivity oldEvents = Robolectric.buildActivity(ViewAllCommunityEventsActivity.class, intent).setup().get();
        // Row 1 is the second event, in the same order the combined screen showed.
        assertEquals("Residents' Yoga Morning", text(rows(oldEvents.findViewById(R.id.events_list)).get(1), R.id.tv_event_name));
        intent = new Intent(RuntimeEnvironment.getApplication(), ViewAllCommunityNoticesActivity.class)
                .putExtra("notice_list", notices.getIntent().getSerializableExtra("events_OR_notics_list"));
        ViewAllCommunityNoticesActivity oldNotices = Robolectric.buildActivity(ViewAllCommunityNoticesActivity.class, intent).setup().get();
        // This older screen uses its own heading view rather than the register label of the
        // combined screen.
        assertEquals("Community Notices", text(oldNotices, R.id.tv_heading));
        rows = rows(oldNotices.findViewById(R.id.notices_list));
        // Dates here use a short month form, unlike the full month form on the combined events
        // list.
        assertEquals("Apr 28, 2026", text(rows.get(1), R.id.text_View_Name));
        rows.get(1).performClick();
        // A tap on an older notice row opens the same details screen, here with the second
        // notice's title.
        assertEquals("Lift maintenance", text(next(oldNotices, CommunityDetailsActivity.class), R.id.tv_register_label));
        System.out.println("events: " + calendar + "; " + text(notice, R.id.tv_date_notice));
    }

    @Test
    public void aBuildingWithoutEventsListsNoneAndOnlyItsOwnNotice() {
        // A second owner, whose building has no events: the events strip on the unit screen is
        // hidden rather than shown empty.
        PropertiesDetails unit = openUnit(signInAsOwner("omar.k", "Dunes#2026"), "PG02-0710");
        waitUntil("the unit's notices", () -> ((RecyclerView) unit.findViewById(R.id.rv_notice_list_pd)).getAdapter() != null);
        assertEquals(View.GONE, unit.findViewById(R.id.rr_community_events_text).getVisibility());

        unit.findViewById(R.id.tv_view_all_community_events).performClick();
        ViewAllEvents_NoticesActivity events = next(unit, ViewAllEvents_NoticesActivity.class);
        assertEquals("Community Events", text(events, R.id.tv_register_label));
        // The events link still opens the list, which then has no rows.
        assertTrue(rows(events.findViewById(R.id.events_list)).isEmpty());
        unit.findViewById(R.id.tv_view_all_community_notice).performClick();
        List<View> notices = rows(next(unit, ViewAllEvents_NoticesActivity.class).findViewById(R.id.events_list));
        // Only one notice is listed here, against two for the first owner's unit.
        assertEquals(1, notices.size());
        assertEquals("Gate access cards renewal", text(notices.get(0), R.id.tv_event_name));
    }

    @Test
    public void notificationsListTheSignedInOwnersMessages() {
        // each on its day in the phone's own zone, here Riyadh (+0300): 00:30 on 5 March and 11:30 on 4 January
        server.store().first("notification", "TITLE", "Service charges").put("SCHEDULE_DATE", "2026-03-05T01:30:00+0400");
        server.store().first("notification", "TITLE", "Community").put("SCHEDULE_DATE", "2027-01-04T12:30:00+0400");
        // The previous default zone is kept so the finally block can restore it for the tests that
        // follow.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        try {
            // Sign-in happens after the zone change, so every date the app formats is formatted in
            // Riyadh time.
            DashboardActivity dashboard = signInAsOwner("layla.h", "Harbour#2026");
            dashboard.findViewById(R.id.ll_noti_btn).performClick();
            NotificationActivity screen = next(dashboard, NotificationActivity.class);
            ListView list = screen.findViewById(R.id.list);
            // The adapter is set once the answer arrives, and rows are read only after that.
            waitUntil("the notifications", () -> list.getAdapter() != null);

            List<View> rows = rows(list);
            assertEquals(2, rows.size());
            assertEquals("Your service charge invoice for Q2 is ready.", text(rows.get(0), R.id.tv_Name));
            // Both rows are checked in day-month-year form, so a conversion into the wrong zone
            // would show as a changed day.
            assertEquals("05-Mar-2026", text(rows.get(0), R.id.tv_date));
            assertEquals("04-Jan-2027", text(rows.get(1), R.id.tv_date));
            // With rows present, the error label stays hidden.
            assertEquals(View.GONE, screen.findViewById(R.id.notification_error).getVisibility());
            System.out.println("notifications: " + text(rows.get(1), R.id.tv_Name) + " / " + text(rows.get(1), R.id.tv_date));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void notificationsEmptyAnotherPartnersAndAnUnknownSession() {
        DashboardActivity dashboard = loaded(signInAsOwner("omar.k", "Dunes#2026"));
        NotificationActivity none = openNotifications(dashboard);
        // An empty answer shows the error label with a no-notifications message instead of an
        // empty list.
        assertEquals(View.VISIBLE, none.findViewById(R.id.notification_error).getVisibility());
        assertEquals("No notifications found", text(none, R.id.notification_error));
        // The latest dialog is still the progress dialog found by openNotifications, so the empty
        // answer raises no message dialog of its own.
        assertEquals(progress, ShadowDialog.getLatestDialog());

        // The partner number stored here is the one shown as BP No. on the other owner's card, so
        // the request asks for someone else's notifications.
        prefs("login_Prefs").edit().putString("TENANTNUMBER", "1000001").commit();
        NotificationActivity other = openNotifications(dashboard);
        // The refusal comes back as a message dialog, and the error label is shown as well.
        assertEquals("Notifications of another partner can't be read.", dialogMessage());
        assertEquals(View.VISIBLE, other.findViewById(R.id.notification_error).getVisibility());

        // A different partner number is stored and the session is then closed on the server, so
        // the third try runs on a session the server no longer knows.
        prefs("login_Prefs").edit().putString("TENANTNUMBER", "1000002").commit();
        server.closeSession(prefs("login_Prefs").getString("sessionID", ""));
        NotificationActivity stale = openNotifications(dashboard);
        assertEquals(View.VISIBLE, stale.findViewById(R.id.notification_error).getVisibility());
        // No adapter is set at all, and as on the first try no message dialog follows the progress
        // dialog.
        assertNull(((ListView) stale.findViewById(R.id.list)).getAdapter());
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void helpPreviewsTheFaqCallsOpensSurveyAndLiveChatAndOpensTheFaq() {
        DashboardActivity dashboard = loaded(signInAsOwner("layla.h", "Harbour#2026"));
        dashboard.findViewById(R.id.ll_help_btn).performClick();
        HelpActivity help = next(dashboard, HelpActivity.class);
        RecyclerView preview = help.findViewById(R.id.rv_faq_header);
        // The help screen fills a short FAQ preview once its answer arrives.
        waitUntil("the FAQ preview", () -> preview.getAdapter() != null);
        assertEquals("General", text(help, R.id.tv_title_name));
        List<View> questions = rows(preview);
        // The preview holds four questions from the category titled General.
        assertEquals(4, questions.size());
        assertEquals("Q2. Who can sign in?", text(questions.get(1), R.id.tv_faq_question));
        // Tapping a question's row expands it in place, so the answer view in that same row gets
        // its text.
        questions.get(1).findViewById(R.id.ll_faq_single_view).performClick();
        assertEquals("Owners with their user name, tenants with their mobile number.", text(questions.get(1), R.id.tv_faq_ans));

        // With CALL_PHONE granted, the call button starts a call straight away; the next test
        // covers the case where it is not granted.
        grant(Manifest.permission.CALL_PHONE);
        help.findViewById(R.id.ll_Call_wasl).performClick();
        // getNextStartedActivity takes the Intent off the shadow's queue, so a later call sees
        // only activities started after this one.
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:045550000"), call.getData());

        // Feedback and chat each open a popup with the same web view id, and popup() reads the
        // newest window, so each check sees the popup that was just opened.
        help.findViewById(R.id.ll_feedback).performClick();
        assertEquals("http://127.0.0.1:8770/survey", shadowOf((WebView) popup().findViewById(R.id.wv_survey)).getLastLoadedUrl());
        help.findViewById(R.id.ll_chat).performClick();
        assertEquals("http://127.0.0.1:8770/livechat", shadowOf((WebView) popup().findViewById(R.id.wv_survey)).getLastLoadedUrl());

        help.findViewById(R.id.ll_FAQ).performClick();
        FAQ_Activity faq = next(help, FAQ_Activity.class);
        // The full FAQ screen is opened from the help screen's FAQ entry.
        assertEquals("FAQ", text(faq, R.id.tv_register_label));

        // turned while the new-request menu is open, the menu comes back with Help selected
        HelpActivity turned = turned(help, screen -> openRequestMenu(screen));
        // The menu is looked up by its fragment tag in the recreated screen's manager; finding it
        // with its dialog showing means the fragment came back after the turn.
        DialogFragment menu = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("ticketfragment");
        assertTrue(menu.getDialog().isShowing());
        // The help entry's marker view carries the yellow primary colour, which marks the option
        // that matches the current screen.
        assertEquals(turned.getResources().getColor(R.color.yellow_primary_color),
                ((ColorDrawable) menu.getView().findViewById(R.id.v_help).getBackground()).getColor());
        System.out.println("help: " + call.getData() + ", " + text(questions.get(1), R.id.tv_faq_question));
    }

    @Test
    public void helpWithAnEmptyFaqFeedACallNotYetAllowedAndALiveChatMessage() {
        // The FAQ table is emptied on the server before sign-in, so both the help preview and the
        // FAQ screen receive no rows.
        server.store().rows("faq").clear();
        // The first status row's live-chat value is changed; with this value the chat entry shows
        // a message in place of the web view, as checked below.
        server.store().rows("status").get(0).put("LiveChatStatus", "2");
        DashboardActivity dashboard = loaded(signInAsOwner("layla.h", "Harbour#2026"));
        dashboard.findViewById(R.id.ll_help_btn).performClick();
        HelpActivity help = next(dashboard, HelpActivity.class);
        // The wait ends when the title row is hidden, which happens on the empty answer.
        waitUntil("the empty FAQ answer", () -> help.findViewById(R.id.tv_title_name).getVisibility() == View.GONE);
        // The empty answer is also reported in a message dialog.
        assertEquals("No data Found.", dialogMessage());
        help.findViewById(R.id.view_all_faq).performClick();
        // With no FAQ rows, the view-all link starts nothing.
        assertNull(shadowOf(help).getNextStartedActivity());

        // CALL_PHONE is not granted in this test, so the tap requests the permission instead of
        // calling.
        help.findViewById(R.id.ll_Call_wasl).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(help).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action; the
        // null on the next poll shows that no call Intent followed it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(help).getNextStartedActivity().getAction());
        assertNull(shadowOf(help).getNextStartedActivity());

        help.findViewById(R.id.ll_chat).performClick();
        // The chat popup shows its message text and keeps the web view hidden.
        assertEquals("Chat with us", text(popup(), R.id.tv_surveymsg));
        assertEquals(View.GONE, popup().findViewById(R.id.wv_survey).getVisibility());

        // The help screen's last dialog is kept so the wait below passes only on a dialog raised
        // later by the FAQ screen.
        Dialog helpsAnswer = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.ll_FAQ).performClick();
        next(help, FAQ_Activity.class);
        // A new dialog and its message text are both required, because the same text was already
        // shown once on the help screen.
        waitUntil("the FAQ's empty answer", () -> ShadowDialog.getLatestDialog() != helpsAnswer && messageShown()
                && "No data Found.".equals(dialogMessage()));
    }

    @Test
    public void faqListsTheCategoryExpandsAndSearchesAndTermsShowTheTermsPage() {
        DashboardActivity dashboard = loaded(signInAsOwner("layla.h", "Harbour#2026"));
        dashboard.findViewById(R.id.ll_help_btn).performClick();
        HelpActivity help = next(dashboard, HelpActivity.class);
        waitUntil("the FAQ preview", () -> ((RecyclerView) help.findViewById(R.id.rv_faq_header)).getAdapter() != null);
        help.findViewById(R.id.view_all_faq).performClick();
        FAQ_Activity faq = next(help, FAQ_Activity.class);
        ExpandableListView list = faq.findViewById(R.id.expandableListView);
        waitUntil("the FAQ", () -> list.getExpandableListAdapter() != null);
        assertEquals("General", text(faq, R.id.tv_title_name));
        List<View> rows = rows(list);
        assertEquals(5, rows.size());
        assertEquals("Q5. How do I book an amenity?", text(rows.get(4), R.id.listTitle));
        list.performItemClick(rows.get(2), 2, 2);
        rows = rows(list);
        assertEquals("Open your unit and tap Add Tenant.", text(rows.get(3), R.id.tv_answer));

        type(faq, R.id.searchView, "How do I");
        waitUntil("the search", () -> list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("Q3. How do I add a tenant?", list.getExpandableListAdapter().getGroup(1));

        PropertiesDetails unit = openUnit(dashboard, "MH01-0305");
        unit.findViewById(R.id.ll_tenant_btn).performClick();
        AddTenant_activity addTenant = next(unit, AddTenant_activity.class);
        addTenant.findViewById(R.id.tv_tenant_term_and_condition).performClick();
        FAQ_Activity terms = next(addTenant, FAQ_Activity.class);
        ListView page = terms.findViewById(R.id.list_faq);
        waitUntil("the terms", () -> page.getAdapter() != null);
        assertEquals("Terms & Conditions", text(terms, R.id.tv_register_label));
        assertEquals("Use of this app is subject to your lease and the community rules.",
                text(rows(page).get(0), R.id.tv_cat_name).trim());
        System.out.println("faq: " + list.getExpandableListAdapter().getGroup(0) + "; terms: " + text(rows(page).get(0), R.id.tv_cat_name).trim());
    }

    /**
     * Set by openNotifications and compared with ShadowDialog.getLatestDialog() to show that no
     * dialog appeared after the wait dialog.
     */
    private Dialog progress;

    /** The notification tab of the dashboard, once its wait dialog has closed. */
    private NotificationActivity openNotifications(DashboardActivity dashboard) {
        dashboard.findViewById(R.id.ll_noti_btn).performClick();
        NotificationActivity screen = next(dashboard, NotificationActivity.class);
        // Every dialog shown so far is scanned and the last progress dialog in that list is kept;
        // if none is found, progress keeps its value from an earlier call.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof ProgressDialog ? dialog : progress;
        }
        // The wait ends when the progress dialog closes, which marks the end of the request
        // whether the answer was empty, refused or failed on the session.
        waitUntil("the notifications answer", () -> !progress.isShowing());
        return screen;
    }

    /** The window a popup opened last. */
    static View popup() {
        // WindowManagerGlobal keeps root views in the order their windows were added, so the last
        // one is the newest; with no windows the index is -1 and the call throws.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }
}
