package com.braleria.OAM;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import android.widget.TextView;

import com.braleria.OAM.BookAppointments.AppointmentLogin;
import com.braleria.OAM.BookAppointments.Splash;
import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.mActivity.LandingScreenActivity;
import com.braleria.OAM.mActivity.TimeoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.net.PrefsHelper;
import stub.soap.SoapServer;

/** Runs the app as a user would: the SOAP stand-in on this machine, the launcher, clicks, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected SoapServer server;
    private ExecutorService taskWorker;
    private volatile boolean testOver;

    @Before
    public void startServer() throws Exception {
        server = SoapServer.start(SoapServer.PORT, SoapServer.SEED);
    }

    /**
     * As on a device, whose serial AsyncTask executor runs one task at a time and whose main thread is free:
     * each AsyncTask's result is shown before the next one starts (PropertiesDetails' tasks share their result fields).
     */
    @Before
    public void oneTaskAtATime() {
        taskWorker = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(task -> taskWorker.execute(() -> {
            task.run();
            CountDownLatch shown = new CountDownLatch(1);
            new Handler(Looper.getMainLooper()).post(shown::countDown);
            long end = System.currentTimeMillis() + 15000;
            try {
                while (!testOver && System.currentTimeMillis() < end && !shown.await(20, TimeUnit.MILLISECONDS)) {
                    // the test idles the main looper; once the test is over, nothing will
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }));
    }

    /** The session timer is static: one that an earlier test's screens left would sign this test out. */
    @Before
    public void noSessionTimerLeftOver() {
        TimeoutActivity.sessionTimer = null;
    }

    /** Tasks as before, none still running (its result would reach the next test), then the stand-in stopped. */
    @After
    public void stopTasksAndServer() throws InterruptedException {
        ShadowPausedAsyncTask.reset();
        testOver = true;
        taskWorker.shutdownNow();
        taskWorker.awaitTermination(15, TimeUnit.SECONDS);
        server.stop();
    }

    /** Idles the main looper until the condition holds, while background work runs. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The screen that the given one opens next, started with the Intent it sent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitUntil(expected.getSimpleName() + " to open", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("opened " + intent.getComponent().getClassName() + " instead of " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Starts the app from its launcher, as the manifest starts it. */
    protected static Splash launch() {
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    /** From the start: the landing screen's skip, then the owner's sign-in, to the dashboard. */
    protected static DashboardActivity signInAsOwner(String userId, String password) {
        LandingScreenActivity landing = next(launch(), LandingScreenActivity.class);
        landing.findViewById(R.id.tv_DemoActivity_Skip).performClick();
        AppointmentLogin login = next(landing, AppointmentLogin.class);
        ((TextView) login.findViewById(R.id.et_Bookinglogin_Username)).setText(userId);
        ((TextView) login.findViewById(R.id.et_Bookinglogin_password)).setText(password);
        login.findViewById(R.id.tv_buttonLogin).performClick();
        return next(login, DashboardActivity.class);
    }

    protected static PrefsHelper prefs(String name) {
        return PrefsHelper.getPrefs(RuntimeEnvironment.getApplication(), name, 0);
    }
}
