package com.braleria.OAM;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braleria.OAM.BookAppointments.AppointmentLogin;
import com.braleria.OAM.BookAppointments.Splash;
import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.Phase2.PropertiesDetails;
import com.braleria.OAM.Phase2.TenantLogin;
import com.braleria.OAM.mActivity.LandingScreenActivity;
import com.braleria.OAM.mActivity.RequestSubmitted;
import com.braleria.OAM.mActivity.TimeoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import app.net.PrefsHelper;
import stub.soap.SoapServer;

/** Runs the app as a user would: the SOAP stand-in on this machine, the launcher, clicks, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected SoapServer server;
    private ExecutorService taskWorker;
    private volatile boolean testOver;
    private DeviceMediaStore mediaStore;

    @Before
    public void startServer() throws Exception {
        server = SoapServer.start(SoapServer.PORT, SoapServer.SEED);
    }

    /**
     * As on a device, whose serial AsyncTask executor runs one task at a time and whose main thread is free:
     * each AsyncTask's result is shown before the next one starts.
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

    // ---- waiting, and the screens a user goes through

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

    /** Lets the given number of seconds pass on the main looper's clock. */
    protected static void afterSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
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

    /** The screen opened again from its Intent and, once ready, recreated as on a rotation: the screen that comes back. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T turned(T screen, Consumer<T> ready) {
        org.robolectric.android.controller.ActivityController<T> controller =
                Robolectric.buildActivity((Class<T>) screen.getClass(), screen.getIntent()).setup();
        ready.accept(controller.get());
        return controller.recreate().get();
    }

    /** Starts the app from its launcher, as the manifest starts it. */
    protected static Splash launch() {
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    /** From the start: the landing screen's skip, to the owner's sign-in screen. */
    protected static AppointmentLogin signInScreen() {
        LandingScreenActivity landing = next(launch(), LandingScreenActivity.class);
        landing.findViewById(R.id.tv_DemoActivity_Skip).performClick();
        return next(landing, AppointmentLogin.class);
    }

    /** From the start: the landing screen's skip, then the owner's sign-in, to the dashboard. */
    protected static DashboardActivity signInAsOwner(String userId, String password) {
        return signInAsOwner(signInScreen(), userId, password);
    }

    /** The owner's sign-in, from the sign-in screen to the dashboard. */
    protected static DashboardActivity signInAsOwner(AppointmentLogin login, String userId, String password) {
        type(login, R.id.et_Bookinglogin_Username, userId);
        type(login, R.id.et_Bookinglogin_password, password);
        login.findViewById(R.id.tv_buttonLogin).performClick();
        return next(login, DashboardActivity.class);
    }

    /** From the start: the landing screen's skip, the sign-in screen's tenant link, the tenant sign-in. */
    protected static DashboardActivity signInAsTenant(String building, String unit, String mobile) {
        return signInAsTenant(signInScreen(), building, unit, mobile);
    }

    /** The sign-in screen's tenant link, then the tenant sign-in, to the dashboard. */
    protected static DashboardActivity signInAsTenant(AppointmentLogin login, String building, String unit, String mobile) {
        login.findViewById(R.id.ll_tenant_login).performClick();
        TenantLogin tenantLogin = next(login, TenantLogin.class);
        type(tenantLogin, R.id.et_tenant_buildingNo, building);
        type(tenantLogin, R.id.et_tenant_unitNo, unit);
        type(tenantLogin, R.id.et_tenant_mobileNo, mobile);
        tenantLogin.findViewById(R.id.tv_buttonLogin).performClick();
        return next(tenantLogin, DashboardActivity.class);
    }

    /** The dashboard once its units are shown (the service status is stored by then). */
    protected static DashboardActivity loaded(DashboardActivity dashboard) {
        ViewPager pager = dashboard.findViewById(R.id.deshboard_viewpager);
        waitUntil("the units", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return dashboard;
    }

    /** The dashboard's card (its pager's page) of a unit, once the units have loaded. */
    protected static View card(DashboardActivity dashboard, String unitNo) {
        ViewPager pager = dashboard.findViewById(R.id.deshboard_viewpager);
        View[] found = new View[1];
        waitUntil("the card of " + unitNo, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (text(pager.getChildAt(i), R.id.card_unit_no).equals("Unit " + unitNo)) {
                    found[0] = pager.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The dashboard's card of a unit, tapped: that unit's property details. */
    protected static PropertiesDetails openUnit(DashboardActivity dashboard, String unitNo) {
        card(dashboard, unitNo).findViewById(R.id.rl_full_card).performClick();
        return next(dashboard, PropertiesDetails.class);
    }

    /** RequestSubmitted moves on after three seconds: the dashboard that it opens then. */
    protected static DashboardActivity dashboardAfter(RequestSubmitted submitted) {
        afterSeconds(3);
        return next(submitted, DashboardActivity.class);
    }

    /** Taps the create-request button and returns the new-request menu (BottomNavFragment). */
    protected static View openRequestMenu(FragmentActivity screen) {
        screen.findViewById(R.id.rl_create_Request).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        shadowOf(screen.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ticketfragment");
        assertNotNull("no request menu", menu);
        assertTrue(menu.getDialog().isShowing());
        return menu.getView();
    }

    protected static PrefsHelper prefs(String name) {
        return PrefsHelper.getPrefs(RuntimeEnvironment.getApplication(), name, 0);
    }

    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    // ---- what the screens show, and what a user types and picks there

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        TextView view = root.findViewById(id);
        assertNotNull("no TextView " + id, view);
        return view.getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Lays the view out on a phone-sized screen (1080 x 1920), as a frame would. */
    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The rows a list shows, once laid out. */
    protected static List<View> rows(ViewGroup list) {
        layOut(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The text of the given view in each row that the list shows. */
    protected static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /** A message dialog's (TouchIdDialogHelper's layout) "title@message"; "" for another dialog or none. */
    protected static String titleAndMessage(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tv_custom_TouchID_Layout_msg);
        return message == null ? ""
                : ((TextView) dialog.findViewById(R.id.tv_custom_TouchID_Layout_Title)).getText() + "@" + message.getText();
    }

    /** The latest dialog's "title@message" if it is the app's message dialog, else "". */
    protected static String dialogText() {
        return titleAndMessage(ShadowDialog.getLatestDialog());
    }

    /** Whether the latest dialog is the app's message dialog. */
    protected static boolean messageShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.findViewById(R.id.tv_custom_TouchID_Layout_msg) != null;
    }

    /** The message of the app's message dialog, once that is the latest dialog. */
    protected static String dialogMessage() {
        waitUntil("a message", AppTest::messageShown);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_TouchID_Layout_msg)).getText().toString();
    }

    /** A button of the latest dialog, pressed: its handler runs on the main looper. */
    protected static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The date picker just opened, set to a day (month 1..12) and confirmed. */
    protected static void pickDate(int year, int month, int day) {
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month - 1, day);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The time picker just opened, set and confirmed. */
    protected static void pickTime(int hour, int minute) {
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** A photo: a small JPEG written to the file. */
    protected static File jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** A photo of that name in the device's Pictures folder. */
    protected static File picture(String fileName) throws IOException {
        return jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName));
    }

    /** This test's stand-in for the device's media store, installed on first use. */
    protected DeviceMediaStore mediaStore() {
        if (mediaStore == null) {
            mediaStore = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
            ShadowContentResolver.registerProviderInternal("downloads", mediaStore);
        }
        return mediaStore;
    }

    /**
     * The device's media store, as far as the app uses it (Robolectric has none): pictures found by their
     * content Uri (the gallery's, and the file the camera is handed, which the system scans), and the Downloads
     * table (insert a file by its relative path and display name, then write it), whose rows the downloads
     * provider's public_downloads Uris find too. A file's Uri ends in its number; the files stay in the public
     * folders.
     */
    public static class DeviceMediaStore extends ContentProvider {
        final List<File> files = new CopyOnWriteArrayList<>();
        final List<ContentValues> inserted = new CopyOnWriteArrayList<>();
        String queried;

        /** A picture in the gallery: its content Uri. */
        Uri add(File picture) {
            files.add(picture);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle(); // a file handed to the camera gets its content Uri
            scanned.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
            return scanned;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File folder = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            File file = new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            files.add(file);
            inserted.add(values);
            Uri row = ContentUris.withAppendedId(uri, files.size());
            // written through a plain file stream: Robolectric can't close a ParcelFileDescriptor on this JDK
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return row;
        }

        /** The file of a picture's or a download's Uri, or null. */
        File file(Uri uri) {
            String number = uri.getLastPathSegment();
            boolean known = number != null && number.matches("[0-9]+") && Integer.parseInt(number) <= files.size();
            return known ? files.get(Integer.parseInt(number) - 1) : null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            queried = uri.toString();
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (file(uri) != null) {
                cursor.addRow(new Object[]{file(uri).getPath()});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
