/*
 * Drives the app's sign-in screens one by one under Robolectric, against the test server held in
 * `server`. It covers the start from the splash, the landing slides, owner and tenant sign-in,
 * registration with captcha and OTP, the forgotten user name and password, the profile, the idle
 * timeout and the routing of the success screen. Each test types into views and clicks them. It
 * then checks the screen that follows, the values written to the login_Prefs and status_Prefs
 * preferences, and the rows in the server's store. The first group follows whole jobs from start
 * to end; the second checks the validation, branches and error paths those jobs rest on. The
 * helpers at the end wait for the dashboard's units, captchas and message dialogs to appear before
 * reading them.
 */
package com.braleria.OAM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braleria.OAM.BookAppointments.AppointmentLogin;
import com.braleria.OAM.BookAppointments.AppointmentOTP;
import com.braleria.OAM.BookAppointments.AppointmentProfile;
import com.braleria.OAM.BookAppointments.AppointmentRegister;
import com.braleria.OAM.BookAppointments.Splash;
import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.Phase2.TenantLogin;
import com.braleria.OAM.mActivity.LandingScreenActivity;
import com.braleria.OAM.mActivity.RequestSubmitted;
import com.braleria.OAM.mActivity.WelcomeScreen;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.net.WebServiceUtil;

/** Start, landing, owner and tenant sign-in, registration, forgotten credentials, profile and session timeout. */
public class SignInTest extends AppTest {

    // ---- jobs, from the app's start ----

    @Test
    public void startSignsAStoredOwnerInAgainSilentlyAndOpensTheDashboard() {
        // Emptying the set first means the check below can pass only if this launch subscribes to
        // the general topic itself.
        FirebaseMessaging.getInstance().getSubscribedTopics().clear();
        // A complete owner login as the app stores it, but with an out-of-date session id, so the
        // start has to sign in again with the stored user name and password.
        prefs("login_Prefs").edit().putString("TENANTNUMBER", "1000001").putString("USERNAME", "layla.h")
                .putString("PASSWORD", "Harbour#2026").putString("loginTag", "owner_login").putString("sessionID", "stale").commit();

        Splash splash = launch();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("general"));
        // Reaching the dashboard rather than the landing screen is what shows that the silent
        // sign-in worked.
        DashboardActivity dashboard = next(splash, DashboardActivity.class);

        assertEquals("700001", prefs("login_Prefs").getString("sessionID", "")); // the stand-in's first session
        // The name is not stored in advance, so it can only come from the answer to the new
        // sign-in.
        assertEquals("Layla Haddad", prefs("login_Prefs").getString("NAME", ""));
        // The dashboard shows two units for this owner, the same count the direct owner sign-in
        // test expects.
        assertEquals(2, units(dashboard));
        System.out.println("start: stored owner signed in again silently, dashboard shows "
                + text(dashboard, R.id.toolbar_text_label) + " (" + units(dashboard) + ")");
    }

    @Test
    public void aPasswordWithAnAmpersandSignsInAndAgainAtStartUntilTheServerNoLongerTakesIt() {
        // The account's password on the server is changed to one that holds an ampersand, a
        // character that must be escaped inside SOAP XML. Both the typed sign-in and the stored
        // re-sign-in at start have to carry it intact.
        server.store().first("user", "UserID", "layla.h").put("Password", "Harbour&2026");
        assertEquals(2, units(signInAsOwner("layla.h", "Harbour&2026")));
        // A fresh launch uses the credentials the sign-in above stored, and it reaches the
        // dashboard with the same two units.
        assertEquals(2, units(next(launch(), DashboardActivity.class)));

        // Once the server's password no longer matches the stored one, the silent sign-in fails
        // and the start falls back to the landing screen.
        server.store().first("user", "UserID", "layla.h").put("Password", "Harbour&2027");
        next(launch(), LandingScreenActivity.class);
    }

    @Test
    public void landingShowsTheSlidesStoresTheServiceStatusRegistersForPushAndSkipsToSignIn() {
        // No login is stored in this test, so the start goes to the landing screen.
        LandingScreenActivity landing = next(launch(), LandingScreenActivity.class);

        ViewPager pager = landing.findViewById(R.id.vp_DemoActivity_pager);
        LinearLayout dots = landing.findViewById(R.id.SliderDots);
        // There are three slides with one dot each, and the first dot is active at the start.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.active_dot, dot(dots, 0));
        // Moving to the last slide must move the active drawable from the first dot to the third;
        // dot compares the dots by drawable resource id.
        pager.setCurrentItem(2);
        assertEquals(R.drawable.non_active_dot, dot(dots, 0));
        assertEquals(R.drawable.active_dot, dot(dots, 2));
        // slideTitles reads only the pages the pager holds as children, and after the move these
        // include the last slide.
        assertTrue(slideTitles(pager).contains("Make your payment"));

        // The service status arrives asynchronously, so the test waits until the terms link has
        // been written before it reads the three stored values.
        waitUntil("the service status", () -> !prefs("status_Prefs").getString("TNCLINK", "").isEmpty());
        assertEquals("http://127.0.0.1:8770/terms", prefs("status_Prefs").getString("TNCLINK", ""));
        assertEquals("http://127.0.0.1:8770/faq", prefs("status_Prefs").getString("FAQLINK", ""));
        assertEquals("1", prefs("status_Prefs").getString("NotificationStatus", ""));
        // The token is the one the instance-id library hands out. The landing screen is expected
        // to register it, so the server's store is polled until a push row with that token
        // appears.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil("the push registration", () -> server.store().first("push", "TOKEN", token) != null);
        // PARTNER is empty because nobody has signed in yet when the landing screen registers the
        // token.
        assertEquals("", server.store().first("push", "TOKEN", token).get("PARTNER"));

        // Skip leads to the owner sign-in screen and finishes the landing screen, so the landing
        // screen is not left beneath it.
        landing.findViewById(R.id.tv_DemoActivity_Skip).performClick();
        next(landing, AppointmentLogin.class);
        assertTrue(landing.isFinishing());
        System.out.println("landing: 3 slides, 3 dots, slide 3 '" + slideTitles(pager) + "', status stored, push token "
                + token + " registered, skip -> sign-in");
    }

    @Test
    public void ownerSignsInAndTheDashboardOpens() {
        // The checks below read what the sign-in left in login_Prefs, not what the dashboard
        // shows, apart from the unit count.
        DashboardActivity dashboard = signInAsOwner("layla.h", "Harbour#2026");

        assertEquals("1000001", prefs("login_Prefs").getString("TENANTNUMBER", ""));
        assertEquals("Layla Haddad", prefs("login_Prefs").getString("NAME", ""));
        // loginTag tells an owner login from a tenant login; the tenant test expects tenant_login.
        assertEquals("owner_login", prefs("login_Prefs").getString("loginTag", ""));
        // Only a non-empty id is required here, because its value depends on how many sessions the
        // server has already handed out.
        assertFalse(prefs("login_Prefs").getString("sessionID", "").isEmpty());
        assertEquals(2, units(dashboard));
        System.out.println("owner sign-in: dashboard shows " + text(dashboard, R.id.toolbar_text_label) + " (" + units(dashboard) + ")");
    }

    @Test
    public void aNewOwnerRegistersAndThenSignsIn() {
        // Registration starts from the register link on the sign-in screen.
        AppointmentLogin login = signInScreen();
        login.findViewById(R.id.tv_register).performClick();
        AppointmentRegister register = next(login, AppointmentRegister.class);
        ImageView captchaImage = register.findViewById(R.id.iv_corporate_textimage);
        // With no earlier picture to compare against, any captcha picture ends the wait. The text
        // returned is the one in the server's newest captcha row, which must carry the reg tag.
        String captcha = awaitCaptcha(captchaImage, null, "reg");
        // The captcha bitmap is expected to be 300 pixels wide.
        assertEquals(300, ((BitmapDrawable) captchaImage.getDrawable()).getBitmap().getWidth());

        type(register, R.id.et_Appointment_BPNumber, "1000003");
        type(register, R.id.et_Appointment_email, "nadia.farouk@mail.example");
        type(register, R.id.et_captcha, captcha);
        // With a valid partner number, email and captcha, the OTP screen opens in its registration
        // form, with the user name fields visible.
        register.findViewById(R.id.tv_Appointment_register).performClick();
        AppointmentOTP otpScreen = next(register, AppointmentOTP.class);
        assertEquals(View.VISIBLE, otpScreen.findViewById(R.id.ll_OTP_user_Name_layout).getVisibility());
        // The newest message for this partner is the one this registration sent, and it must go to
        // the email typed above.
        Map<String, String> mail = last(server.store().find("message", "PartnerID", "1000003"));
        assertEquals("nadia.farouk@mail.example", mail.get("TO"));
        // an OTP sent again takes the place of the first
        assertEquals("Register@OTP has been sent again.", dialogAfter(otpScreen.findViewById(R.id.tv_OTP_Resend_OTP)::performClick));
        // The resend adds a second message row rather than overwriting the first. Reading the last
        // row again makes the test type the newer OTP.
        List<Map<String, String>> sent = server.store().find("message", "PartnerID", "1000003");
        assertEquals(2, sent.size());
        mail = last(sent);

        type(otpScreen, R.id.et_OTP_Username, "nadia.f");
        type(otpScreen, R.id.et_OTP_password, "Lagoon#2026");
        type(otpScreen, R.id.et_OTP_Confirm_password, "Lagoon#2026");
        // typeOtp spreads the four digits over the four OTP boxes, one digit per box.
        typeOtp(otpScreen, mail.get("OTP"));
        otpScreen.findViewById(R.id.tv_OTP_Continue).performClick();
        RequestSubmitted done = next(otpScreen, RequestSubmitted.class);
        assertEquals("Registration Successful", text(done, R.id.succ_text_1st));
        // The new user row links the chosen user name to the partner number typed at the start.
        assertEquals("1000003", server.store().first("user", "UserID", "nadia.f").get("PartnerID"));

        // The success screen moves on after three seconds. The next screen must then be the
        // sign-in screen, where the new credentials are tried.
        afterSeconds(3);
        DashboardActivity dashboard = signInAsOwner(next(done, AppointmentLogin.class), "nadia.f", "Lagoon#2026");
        assertEquals("Nadia Farouk", prefs("login_Prefs").getString("NAME", ""));
        assertEquals("1000003", prefs("login_Prefs").getString("TENANTNUMBER", ""));
        System.out.println("registration: captcha " + captcha + ", OTP " + mail.get("OTP") + ", '" + text(done, R.id.succ_text_1st)
                + "', then nadia.f signed in to " + dashboard.getClass().getSimpleName());
    }

    @Test
    public void aForgottenUserNameIsSentAndAForgottenPasswordIsResetThenTheOwnerSignsIn() {
        AppointmentLogin login = signInScreen();
        login.findViewById(R.id.tv_buttonForgot_UserName).performClick();
        AppointmentRegister forgotName = next(login, AppointmentRegister.class);
        // The same register activity serves the forgotten user name form, which is told apart by
        // its label.
        assertEquals("Forgot Username", text(forgotName, R.id.tv_register_label));
        type(forgotName, R.id.et_Appointment_forgt_Username, "1000002");
        type(forgotName, R.id.et_Appointment_forgt_email, "omar.khalil@mail.example");
        // When the partner number and email match the partner's records, the OTP screen opens with
        // its email layout.
        forgotName.findViewById(R.id.tv_Appointment_forgt_Submit).performClick();
        AppointmentOTP sent = next(forgotName, AppointmentOTP.class);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.ll_Appointment_Email_layout).getVisibility());
        Map<String, String> nameMail = last(server.store().find("message", "PartnerID", "1000002"));
        assertEquals("omar.khalil@mail.example", nameMail.get("TO"));
        // The mail carries the partner's existing user name, and the sign-in at the end of the
        // test uses that name.
        assertEquals("omar.k", nameMail.get("UserID"));

        // This confirmation screen waits longer, six seconds, before it returns to sign-in.
        afterSeconds(6);
        login = next(sent, AppointmentLogin.class);
        login.findViewById(R.id.tv_buttonForgot_Password).performClick();
        AppointmentRegister forgotPassword = next(login, AppointmentRegister.class);
        // The forgotten password form has its own captcha image and is tagged forgotPass.
        String captcha = awaitCaptcha(forgotPassword.findViewById(R.id.iv_corporate_textimage_forgot), null, "forgotPass");
        type(forgotPassword, R.id.et_Appointment_forgt_Username, "1000002");
        type(forgotPassword, R.id.et_Appointment_forgt_MobileNo, "0559876543");
        type(forgotPassword, R.id.et_captcha_forgot, captcha);
        // The OTP-sent notice here is a plain Dialog with a submit button, not the message alert
        // that dialogAfter waits for. Keeping the previous dialog lets the wait below spot the new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        forgotPassword.findViewById(R.id.tv_Appointment_forgt_Submit).performClick();
        waitUntil("the OTP sent dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvSubmitBtn) != null);
        Dialog otpSent = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) otpSent.findViewById(R.id.tv_text)).getText().toString().startsWith("OTP has been sent"));
        // Confirming the notice is what opens the OTP screen for the reset.
        otpSent.findViewById(R.id.tvSubmitBtn).performClick();

        AppointmentOTP reset = next(forgotPassword, AppointmentOTP.class);
        // an OTP sent again goes to the same mobile number
        assertEquals("Forgot Password@OTP sent to your registered mobile number",
                dialogAfter(reset.findViewById(R.id.tv_OTP_Resend_OTP)::performClick));
        // The resent OTP is the newest message for the partner, and its recipient is the mobile
        // number typed on the form.
        Map<String, String> otpMail = last(server.store().find("message", "PartnerID", "1000002"));
        assertEquals("0559876543", otpMail.get("TO"));
        type(reset, R.id.et_OTP_password, "Oasis#2027");
        type(reset, R.id.et_OTP_Confirm_password, "Oasis#2027");
        typeOtp(reset, otpMail.get("OTP"));
        reset.findViewById(R.id.tv_OTP_Continue).performClick();
        RequestSubmitted done = next(reset, RequestSubmitted.class);
        assertEquals("Password Updated", text(done, R.id.succ_text_1st));

        afterSeconds(3);
        // The new password must be accepted, which shows that the reset changed the server's user
        // row.
        signInAsOwner(next(done, AppointmentLogin.class), "omar.k", "Oasis#2027");
        assertEquals("Omar Khalil", prefs("login_Prefs").getString("NAME", ""));
        System.out.println("forgotten: user name 'omar.k' sent to " + nameMail.get("TO") + ", OTP " + otpMail.get("OTP")
                + " sent to " + otpMail.get("TO") + ", '" + text(done, R.id.succ_text_1st) + "', signed in with the new password");
    }

    @Test
    public void aTenantSignsInWithBuildingUnitAndMobile() {
        // The building and unit numbers are typed in lower case.
        DashboardActivity dashboard = signInAsTenant(signInScreen(), "mh01", "mh01-1204", "0527654321");

        // A tenant number has its own format, and it is stored under the same TENANTNUMBER key
        // that owners use.
        assertEquals("T-5001", prefs("login_Prefs").getString("TENANTNUMBER", ""));
        assertEquals("Sara Mansour", prefs("login_Prefs").getString("NAME", ""));
        assertEquals("tenant_login", prefs("login_Prefs").getString("loginTag", ""));
        assertEquals("MH01-T1", prefs("login_Prefs").getString("tanentSessionID", ""));
        // The stored unit number is upper case, although it was typed in lower case.
        assertEquals("MH01-1204", prefs("login_Prefs").getString("tenantUnitNo", ""));
        // The tenant's dashboard shows only the single unit this tenant is linked to.
        assertEquals(1, units(dashboard));
        System.out.println("tenant sign-in: Sara Mansour, dashboard shows " + text(dashboard, R.id.toolbar_text_label));
    }

    @Test
    public void theProfileShowsTheSignedInOwner() {
        DashboardActivity dashboard = signInAsOwner("layla.h", "Harbour#2026");
        dashboard.findViewById(R.id.ll_profile_btn).performClick();
        // The profile is reached through the dashboard's profile button, and it shows the
        // signed-in owner's name, email, mobile and partner number.
        AppointmentProfile profile = next(dashboard, AppointmentProfile.class);

        assertEquals("Layla Haddad", text(profile, R.id.tv_profile_name));
        assertEquals("layla.haddad@mail.example", text(profile, R.id.tv_profile_email));
        assertEquals("0501234567", text(profile, R.id.tv_profile_mobile));
        assertEquals("1000001", text(profile, R.id.tv_profile_bp_no));
        System.out.println("profile: " + text(profile, R.id.tv_profile_name) + ", " + text(profile, R.id.tv_profile_email)
                + ", " + text(profile, R.id.tv_profile_mobile) + ", " + text(profile, R.id.tv_profile_bp_no));
    }

    @Test
    public void fifteenMinutesWithoutATouchSignOutAndTheServerForgetsTheSession() {
        DashboardActivity dashboard = signInAsOwner("layla.h", "Harbour#2026");
        // Waiting for the units makes sure the dashboard has finished loading before the idle
        // clock is advanced.
        units(dashboard);
        // The session id is kept so it can be tried again after the sign-out.
        String sid = prefs("login_Prefs").getString("sessionID", "");

        // Advancing the main looper's clock by 14 minutes runs every task due in that time without
        // any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        long now = SystemClock.uptimeMillis();
        // A touch at the current uptime restarts the idle timer.
        dashboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        // 28 minutes have passed in all, but only 14 since the touch, so no screen has been
        // started yet.
        assertNull(shadowOf(dashboard).peekNextStartedActivity());
        // Two more minutes bring the time since the touch to 16, past the 15-minute limit, and the
        // sign-in screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        AppointmentLogin login = next(dashboard, AppointmentLogin.class);

        // The sign-out empties the whole stored login, including the password and the name.
        assertEquals("", prefs("login_Prefs").getString("TENANTNUMBER", ""));
        assertEquals("", prefs("login_Prefs").getString("sessionID", ""));
        assertEquals("", prefs("login_Prefs").getString("PASSWORD", ""));
        assertEquals("", prefs("login_Prefs").getString("NAME", ""));
        // The old partner number and session id are written back, so the next call is sent with
        // the session the server has dropped.
        prefs("login_Prefs").edit().putString("TENANTNUMBER", "1000001").putString("sessionID", sid).commit();
        // The status call made with that session is answered with 251, the same code that the
        // stale-session sign-out test gets before it logs out.
        assertEquals("251", WebServiceUtil.invokeSoap("", "<GET_SERVICE_STATUS xmlns=\"http://tempuri.org/\"/>", login));
        System.out.println("timeout: signed out after 15 idle minutes, session " + sid + " now answers 251");
    }

    @Test
    public void requestSubmittedRoutesByItsActivityKeyAndTheWelcomeScreenOpens() {
        // The dashboard intent takes its tenant number from login_Prefs, so the number is stored
        // first.
        prefs("login_Prefs").edit().putString("TENANTNUMBER", "1000001").commit();
        // Each pair holds an ActivityKey and the success text the screen must show; all three keys
        // route to the dashboard.
        String[][] keys = {{"maintenance_ticket", "Request created"}, {"SR_CREATE", "Request Submitted Successfully"},
                {"Tenant_upadated", "Tenant updated"}};
        // For every key, the dashboard intent started after three seconds carries the unit from
        // the submitted intent and the tenant number from the preferences.
        for (String[] key : keys) {
            RequestSubmitted done = submitted(key[0], key[1]);
            assertEquals(key[1], text(done, R.id.succ_text_1st));
            afterSeconds(3);
            Intent intent = shadowOf(done).getNextStartedActivity();
            assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("MH01-1204", intent.getStringExtra("unit_no"));
            assertEquals("1000001", intent.getStringExtra("tenantNumber"));
        }
        // For maintenance tickets, the second line ends with the ticketnumber extra, MT-7 here.
        assertEquals("Please find the reference number \nMT-7", text(submitted("maintenance_ticket", "x"), R.id.succ_text_2nd));
        afterSeconds(3);
        // Takes the dashboard start of that extra screen off the application's queue, so it is not
        // left pending.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // profile_upadate ignores the empty message it is given and shows its own text instead.
        RequestSubmitted profileUpdated = submitted("profile_upadate", "");
        assertEquals("Account Updated", text(profileUpdated, R.id.succ_text_1st));
        afterSeconds(3);
        // After three seconds this key only finishes the screen and starts nothing.
        assertTrue(profileUpdated.isFinishing());
        assertNull(shadowOf(profileUpdated).getNextStartedActivity());

        // The welcome screen only has to build and stay open.
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        assertFalse(welcome.isFinishing());
        System.out.println("request submitted: 3 keys -> DashboardActivity, profile_upadate -> back; WelcomeScreen opens");
    }

    // ---- the rules, branches and error paths that the jobs rest on ----

    @Test
    public void startSignsAStoredTenantInAgainWithTheTenantDetails() {
        // A stored tenant login, where the company code, unit and mobile take the place of an
        // owner's user name and password on the silent re-sign-in.
        prefs("login_Prefs").edit().putString("TENANTNUMBER", "T-5001").putString("loginTag", "tenant_login")
                .putString("tenantCompanyCode", "MH01").putString("tenantUnitno", "MH01-1204")
                .putString("tenantMobile", "0527654321").putString("sessionID", "stale").commit();

        DashboardActivity dashboard = next(launch(), DashboardActivity.class);

        // The stale session id is replaced with a new one, as it is for an owner.
        assertEquals("700001", prefs("login_Prefs").getString("sessionID", ""));
        assertEquals("Sara Mansour", prefs("login_Prefs").getString("NAME", ""));
        assertEquals(1, units(dashboard));
    }

    @Test
    public void signInChecksItsFieldsAndShowsTheServersMessage() {
        // Built directly, without the splash, so the sign-in screen starts with empty fields.
        AppointmentLogin login = Robolectric.buildActivity(AppointmentLogin.class).setup().get();
        View button = login.findViewById(R.id.tv_buttonLogin);
        // The fields are checked in order: an empty user name is reported before the password.
        assertEquals("Login@Please enter user name.", dialogAfter(button::performClick));
        type(login, R.id.et_Bookinglogin_Username, "layla.h");
        assertEquals("Login@Please enter Password.", dialogAfter(button::performClick));
        // A password that differs only in the case of its first letter is rejected by the server,
        // and nothing is stored or started.
        type(login, R.id.et_Bookinglogin_password, "harbour#2026");
        assertEquals("Login@Invalid user name or password.", dialogAfter(button::performClick));
        assertEquals("", prefs("login_Prefs").getString("TENANTNUMBER", ""));
        assertNull(shadowOf(login).getNextStartedActivity());

        TenantLogin tenantLogin = Robolectric.buildActivity(TenantLogin.class).setup().get();
        View tenantButton = tenantLogin.findViewById(R.id.tv_buttonLogin);
        // The tenant form checks its building number first, under a different dialog title.
        assertEquals("Freehold@Please Enter building number.", dialogAfter(tenantButton::performClick));
        type(tenantLogin, R.id.et_tenant_buildingNo, "MH01");
        type(tenantLogin, R.id.et_tenant_unitNo, "MH01-1204");
        // A mobile number that matches no tenant of this unit gets the server's own message, and
        // nothing is stored.
        type(tenantLogin, R.id.et_tenant_mobileNo, "0500000000");
        assertEquals("Tenant Login@No tenant found for this building, unit and mobile number.", dialogAfter(tenantButton::performClick));
        assertEquals("", prefs("login_Prefs").getString("TENANTNUMBER", ""));
    }

    @Test
    public void aBlockedServiceClosesTheLandingScreenAndARequiredUpdateOpensTheStore() {
        // The server's first status row is edited in place, so the next status call returns the
        // new code and message.
        Map<String, String> status = server.store().rows("status").get(0);
        // Status code 0 blocks the service: the landing screen shows the message, and OK closes
        // the screen.
        status.put("StatusCode", "0");
        status.put("StatusMsg", "Service@The service is closed for maintenance until 06:00.");
        // A one-element array lets the lambda below hand back the activity it builds, because a
        // captured local variable must be effectively final.
        LandingScreenActivity[] landing = new LandingScreenActivity[1];
        assertEquals("Service@The service is closed for maintenance until 06:00.", dialogAfter(
                () -> landing[0] = Robolectric.buildActivity(LandingScreenActivity.class).setup().get()));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_custom_TouchID_Layout_OK).performClick();
        assertTrue(landing[0].isFinishing());

        // Status code 2 asks for an update: OK opens the store page for the app's package and also
        // closes the landing screen.
        status.put("StatusCode", "2");
        status.put("StatusMsg", "Update@A new version is required.");
        assertEquals("Update@A new version is required.", dialogAfter(
                () -> landing[0] = Robolectric.buildActivity(LandingScreenActivity.class).setup().get()));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_custom_TouchID_Layout_OK).performClick();
        assertEquals("market://details?id=com.braleria.OAM", shadowOf(landing[0]).getNextStartedActivity().getDataString());
        assertTrue(landing[0].isFinishing());
    }

    @Test
    public void registrationAndPasswordResetRejectWhatTheAppOrTheServerFindsWrong() {
        // The screen extra set to register chooses the registration form when the activity is
        // built directly.
        Intent registerIntent = new Intent(RuntimeEnvironment.getApplication(), AppointmentRegister.class).putExtra("screen", "register");
        AppointmentRegister register = Robolectric.buildActivity(AppointmentRegister.class, registerIntent).setup().get();
        ImageView image = register.findViewById(R.id.iv_corporate_textimage);
        String captcha = awaitCaptcha(image, null, "reg");
        View button = register.findViewById(R.id.tv_Appointment_register);
        type(register, R.id.et_Appointment_BPNumber, "1999999");
        type(register, R.id.et_Appointment_MobileNo, "0561239876");
        // A lower-cased copy of the captcha is typed, and the screen rejects it as incorrect.
        type(register, R.id.et_captcha, captcha.toLowerCase());
        // The picture shown now is kept, so that awaitCaptcha waits for the replacement drawn
        // after the failed attempt.
        Drawable shown = image.getDrawable();
        assertEquals("Register@Incorrect Captcha", dialogAfter(button::performClick));
        captcha = awaitCaptcha(image, shown, "reg");
        type(register, R.id.et_captcha, captcha);
        // With the right captcha, an unknown partner number gets the server's message, and no next
        // screen opens.
        assertEquals("Register@No business partner with this number.", dialogAfter(button::performClick));
        assertNull(shadowOf(register).getNextStartedActivity());

        // Opens the OTP screen in its forgotten password mode, with email as the chosen channel.
        Intent resetIntent = new Intent(RuntimeEnvironment.getApplication(), AppointmentOTP.class).putExtra("screen", "forgotPassword")
                .putExtra("selectedFeild", "email").putExtra("PartnerID", "1000002").putExtra("EmailID", "omar.khalil@mail.example")
                .putExtra("Mobile", "");
        AppointmentOTP reset = Robolectric.buildActivity(AppointmentOTP.class, resetIntent).setup().get();
        // Here the resend reports the email channel, unlike the mobile number in the job test.
        assertEquals("Forgot Password@OTP sent to your registered email ID",
                dialogAfter(reset.findViewById(R.id.tv_OTP_Resend_OTP)::performClick));
        String otp = last(server.store().find("message", "PartnerID", "1000002")).get("OTP");
        type(reset, R.id.et_OTP_password, "Oasis#2027");
        // The confirmation differs from the password, so the reset is refused before the OTP
        // matters, and the server's password stays unchanged.
        type(reset, R.id.et_OTP_Confirm_password, "Oasis#2028");
        typeOtp(reset, otp);
        assertEquals("Forgot Password@Password does not matched", dialogAfter(reset.findViewById(R.id.tv_OTP_Continue)::performClick));
        assertEquals("Dunes#2026", server.store().first("user", "UserID", "omar.k").get("Password"));
        type(reset, R.id.et_OTP_password, "Oasis#2027");
        type(reset, R.id.et_OTP_Confirm_password, "Oasis#2027");
        // Builds a wrong OTP that still has four digits: one is added and the result wraps at
        // 10000. So 1234 becomes 1235 and 9999 becomes 0000, and the result never equals the real
        // OTP.
        typeOtp(reset, String.format("%04d", (Integer.parseInt(otp) + 1) % 10000));
        assertEquals("Forgot Password@The OTP is not valid.", dialogAfter(reset.findViewById(R.id.tv_OTP_Continue)::performClick));
        // A rejected OTP empties the password field, and the server's password is again left
        // untouched.
        assertEquals("", text(reset, R.id.et_OTP_password));
        assertEquals("Dunes#2026", server.store().first("user", "UserID", "omar.k").get("Password"));
    }

    @Test
    public void signingOutOfASessionTheServerNoLongerKnowsStillClearsTheStoredLogin() {
        // A stored owner login with an out-of-date session id.
        prefs("login_Prefs").edit().putString("TENANTNUMBER", "1000001").putString("NAME", "Layla Haddad")
                .putString("USERNAME", "layla.h").putString("loginTag", "owner_login").putString("sessionID", "stale").commit();
        AppointmentProfile profile = Robolectric.buildActivity(AppointmentProfile.class).setup().get();
        // The profile reads the name from the preferences, before any server call could refresh
        // it.
        assertEquals("Layla Haddad", text(profile, R.id.tv_profile_name));

        // Calling the logout service with that session first returns 251 from the server.
        assertEquals("251", WebServiceUtil.invokeSoap("", "<setAD_logoutUser xmlns=\"http://tempuri.org/\" />", profile));
        // The logout button must still clear the login and return to sign-in, even though the
        // server no longer knows the session.
        profile.findViewById(R.id.ll_profile_logout).performClick();
        next(profile, AppointmentLogin.class);
        assertEquals("", prefs("login_Prefs").getString("TENANTNUMBER", ""));
        assertEquals("", prefs("login_Prefs").getString("USERNAME", ""));
    }

    // ---- helpers ----

    /** The number of units the dashboard shows, once it has loaded them. */
    private static int units(DashboardActivity dashboard) {
        // The pager's adapter is set only once the units have loaded, so its count is read only
        // after the adapter appears.
        ViewPager pager = dashboard.findViewById(R.id.deshboard_viewpager);
        waitUntil("the dashboard's units", () -> pager.getAdapter() != null);
        return pager.getAdapter().getCount();
    }

    /** The captcha drawn in place of the given picture: its text, as the stand-in issued it. */
    private String awaitCaptcha(ImageView image, Drawable shown, String tag) {
        // The wait needs a picture other than the one passed in; when null is passed, any picture
        // will do.
        waitUntil("a new captcha", () -> image.getDrawable() != null && image.getDrawable() != shown);
        // The newest captcha row is taken as the one behind the picture. Its tag is checked so
        // that a captcha issued for another form is not used.
        Map<String, String> captcha = last(server.store().rows("captcha"));
        assertEquals(tag, captcha.get("TAG"));
        return captcha.get("TEXT");
    }

    /** The "Title@Message" of the message dialog (TouchIdDialogHelper's) that the action brings up. */
    private static String dialogAfter(Runnable action) {
        // The dialog shown before the action is kept, so that only a new dialog ends the wait.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitUntil("a message dialog", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Requiring the message view picks the message dialog out from any other alert
            // dialogs.
            return dialog != before && dialog != null && dialog.isShowing()
                    && dialog.findViewById(R.id.tv_custom_TouchID_Layout_msg) != null;
        });
        // The text is read from the newest alert dialog, the one that ended the wait.
        return titleAndMessage(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static RequestSubmitted submitted(String key, String message) {
        // Every screen built here gets the same ticket number and unit, which the routing test
        // then asserts on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestSubmitted.class).putExtra("ActivityKey", key)
                .putExtra("succMSG", message).putExtra("ticketnumber", "MT-7").putExtra("unit_no", "MH01-1204");
        return Robolectric.buildActivity(RequestSubmitted.class, intent).setup().get();
    }

    private static int dot(LinearLayout dots, int index) {
        // getCreatedFromResId gives the drawable resource the dot's image was loaded from, so it
        // can be compared with the active and inactive dot drawables.
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> slideTitles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        // Only the page views the pager currently holds are read, so the list can be shorter than
        // the adapter's count.
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_firstText_ls)).getText().toString());
        }
        return titles;
    }

    private static void typeOtp(Activity screen, String otp) {
        int[] boxes = {R.id.et_OTP_1, R.id.et_OTP_2, R.id.et_OTP_3, R.id.et_OTP_4};
        // One character goes into each box. An OTP shorter than four characters makes substring
        // throw, and any characters after the fourth are dropped.
        for (int i = 0; i < 4; i++) {
            type(screen, boxes[i], otp.substring(i, i + 1));
        }
    }

    private static <T> T last(List<T> rows) {
        // An empty list makes get(-1) throw, which fails the test at the point where no message or
        // captcha row was written.
        return rows.get(rows.size() - 1);
    }
}
