/*
 * Drives the app's server jobs against StandInServer: the intro's version check, device
 * registration, push token upload, usage-minute reporting, bookmarks, the nepkin list and push
 * messages. Each test starts the server with a pair of versions, triggers a job, then reads the
 * request body the server recorded for a path with received(path) and the preferences the reply
 * left behind. Requests run off the main thread and their replies are handled on it, so waitFor
 * alternates real sleeps with running the Robolectric main looper until the awaited state appears.
 * The server is stopped after every test that started one.
 */
package com.solvira.timberbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solvira.timberbrowser.activity.IntroActivity;
import com.solvira.timberbrowser.browser.BrowserActivity;
import com.solvira.timberbrowser.browser.ComboViewActivity;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.solvira.timberbrowser.gcm.GcmIntentService;
import com.solvira.timberbrowser.gcm.GcmPreferences;
import com.solvira.timberbrowser.menu.preferences.AppPreferences;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.server.StandInServer;
import com.solvira.timberbrowser.util.PackageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/** The jobs that talk to the app's server, each run against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * The Robolectric application, set before each test and used for preferences, shadows and
     * broadcasts.
     */
    private Application app;
    /**
     * Stays null in tests that need no server, which is why stopServer checks it.
     */
    private StandInServer server;

    /**
     * Grants the permissions up front so the app's permission checks pass and no permission
     * request comes up.
     */
    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds: each sleeps 25 ms of real time so background requests progress, then
        // moves the looper clock 50 ms so posted and delayed tasks run, about 5 s of real time and
        // 10 s of looper time in all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Asserting after the loop makes a timeout fail the test rather than let it go on in a
        // wrong state.
        assertTrue(condition.getAsBoolean());
    }

    private static IntroActivity startIntro() {
        // setup takes the activity through create, start and resume, which begins the intro's
        // server check.
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    private static Dialog nextDialog(Dialog previous) throws InterruptedException {
        // Requiring a dialog other than previous keeps a second start from accepting the first
        // start's dialog, which is still the latest one reported.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog();
    }

    private static String today() {
        // The same day format is used for ST_DT and the temp_minute values.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    @Test
    public void belowTheMinimumVersionTheDialogOffersTheStoreOrEndsTheApp() throws Exception {
        // Started with 1.2 and 1.1, the server makes the installed version too old, so the intro
        // shows a dialog whose Yes opens the store entry and finishes the activity.
        server = StandInServer.start("1.2", "1.1");
        IntroActivity intro = startIntro();
        Dialog dialog = nextDialog(null);
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals("market://details?id=com.solvira.timberbrowser",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(intro.isFinishing());

        // A second intro starts against the same server; No on its dialog finishes it without
        // starting anything and leaves the "first" preference empty.
        intro = startIntro();
        nextDialog(dialog).findViewById(R.id.btn_no).performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", DevicePreferences.restore(app, "first"));
    }

    @Test
    public void belowTheLatestVersionNoGoesOnAfterThreeSeconds() throws Exception {
        // After No, nothing starts in the first 2900 ms, and the browser starts once another 100
        // ms pass, which brackets a delay of 3 seconds.
        server = StandInServer.start("1.1", "1.0");
        startIntro();
        nextDialog(null).findViewById(R.id.btn_no).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLatestVersionWithOneMorePartIsNewer() throws Exception {
        // nextDialog asserts that a dialog appeared, so this test fails if 1.0.1 is not treated as
        // newer than 1.0.
        server = StandInServer.start("1.0.1", "1.0");
        startIntro();
        nextDialog(null).findViewById(R.id.btn_no).performClick();
    }

    @Test
    public void upToDateTheDefaultsAreSavedAndTheBrowserOpens() throws Exception {
        server = StandInServer.start("1.0", "1.0");
        startIntro();
        // peek leaves the intent queued, so the following get still returns it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The defaults are written on this path: "nofirst" for first and "5" for gesloca, and no
        // toast means no error was shown.
        assertEquals("nofirst", DevicePreferences.restore(app, "first"));
        assertEquals("5", DevicePreferences.restore(app, "gesloca"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void firstStartRegistersForPushAndSendsTheToken() throws Exception {
        server = StandInServer.start("1.0", "1.0");
        startIntro();
        // Token upload, the member post and the browser start finish independently, so all three
        // are awaited together.
        waitFor(() -> server.received("/member.jsp") != null && shadowOf(app).peekNextStartedActivity() != null
                && !GcmPreferences.restore(app, GcmPreferences.REG_ID).isEmpty());
        // The uploaded token must equal the one stored under REG_ID, and the app version stored
        // beside it is "1".
        assertEquals("COMMAND=UPD_TOKEN&MID=1&TOKEN=" + GcmPreferences.restore(app, GcmPreferences.REG_ID),
                server.received("/member.jsp"));
        assertEquals("1", GcmPreferences.restore(app, GcmPreferences.APP_VERSION));
    }

    @Test
    public void firstStartRegistersTheDeviceAndLaterStartsReportTheExecution() throws Exception {
        server = StandInServer.start("1.0", "1.0");
        startIntro();
        // The stored current version is written only after the version update succeeds, so it
        // marks the end of the first-start chain.
        waitFor(() -> "1.0".equals(AppPreferences.restore(app, AppPreferences.CURRENT_VERSION))
                && shadowOf(app).peekNextStartedActivity() != null);
        // The expected DEVICEID is computed the same way the app computes it.
        String deviceId = PackageUtil.GetDevicesUUID(app);
        assertEquals("DEVICEID=" + deviceId + "&MDID=1&PID=partner_1000", server.received("/member/insNewUser"));
        assertEquals("1000", AppPreferences.restore(app, AppPreferences.UID));
        assertEquals("MDID=1&DEVICEID=" + deviceId + "&VERSION=1.0&PID=partner_1000",
                server.received("/member/updUserClientVersion"));
        // A first start reports TIME=0 for today.
        assertEquals("MDID=1&UID=1000&ST_DT=" + today() + "&TIME=0", server.received("/member/insExeTime"));

        // With the uid and version stored, a start reports only the execution.
        StatisticsUtil.sendAppDeviceID(app);
        // The earlier start left the uid and version stored, so this call sends only insStaticExe.
        waitFor(() -> server.received("/statistics/insStaticExe") != null);
        assertEquals("MDID=1&DEVICEID=" + deviceId, server.received("/statistics/insStaticExe"));
    }

    @Test
    public void minutesOfUseAreCountedAndSentAndCountingStopsInTheBackground() throws Exception {
        server = StandInServer.start("1.0", "1.0");
        // Stored uid 7 and a temp_minute of 9 for today are the starting count.
        AppPreferences.saveUID("7", app);
        DevicePreferences.save(app, "temp_minute", "9##" + today());
        DevicePreferences.save(app, "temp_minute_lastday", today());
        StatisticsUtil statistics = new StatisticsUtil(app);
        statistics.start();
        assertTrue(statistics.isRunning());

        // One minute of the timer makes ten, which is sent; the server's RESP_000 starts the count again.
        Constructor<?> tick = Class.forName(StatisticsUtil.class.getName() + "$UsedTimerTask")
                .getDeclaredConstructor(StatisticsUtil.class);
        // UsedTimerTask is an inner class reached by reflection and built with the StatisticsUtil
        // as its outer instance; running it directly stands in for one minute passing, so the
        // count goes from 9 to 10 and is sent.
        tick.setAccessible(true);
        ((TimerTask) tick.newInstance(statistics)).run();
        // The RESP_000 reply resets the stored count to 0 for today, which is why the sent TIME is
        // checked only after this.
        waitFor(() -> ("0##" + today()).equals(DevicePreferences.restore(app, "temp_minute")));
        assertEquals("MDID=1&UID=7&ST_DT=" + today() + "&TIME=10", server.received("/member/insExeTime"));

        // Trimming memory with UI_HIDDEN is the app going to the background, and it stops the
        // statistics timer.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertFalse(statistics.isRunning());
    }

    @Test
    public void afterARestartOneTimerCountsUntilTheBackgroundAndAgainOnReturn() throws Exception {
        // Starting the browser starts counting; the timer is a static field, so get(null) reads
        // it.
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        Field timer = StatisticsUtil.class.getDeclaredField("timer");
        timer.setAccessible(true);
        Timer counting = (Timer) timer.get(null);
        browser.newIntent(new Intent(app, BrowserActivity.class).setAction(BrowserActivity.ACTION_RESTART));
        shadowOf(Looper.getMainLooper()).idle();
        // The restart intent must reuse the running timer instead of starting a second one.
        assertSame(counting, timer.get(null));
        browser.pause().stop();
        // Going to the background cancels that same timer, which the failing schedule call below
        // proves.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // A cancelled timer takes no task.
        assertThrows(IllegalStateException.class, () -> counting.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
        // Coming back starts counting again; isRunning is true even on a fresh StatisticsUtil
        // because the timer is shared.
        browser.start();
        assertTrue(new StatisticsUtil(app).isRunning());
    }

    @Test
    public void addingABookmarkSendsTheFavorite() throws Exception {
        server = StandInServer.start("1.0", "1.0");
        ComboViewActivity.addBookmark(app, false, "http://example.com/a", "A", null, 1);
        waitFor(() -> server.received("/statistics/insStaticFavor") != null);
        assertEquals("MDID=1&SITE=example.com", server.received("/statistics/insStaticFavor"));
    }

    /** Waits until the server got a request to this path, then lets its reply be handled. */
    private void settle(String path) throws InterruptedException {
        // received only shows the request arrived; the 300 ms sleep gives the reply time to come
        // back and idle then runs its handler.
        waitFor(() -> server.received(path) != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrongOrEmptyRepliesChangeNothingStored() throws Exception {
        server = StandInServer.start("1.0", "1.0");
        // insNewUser answered with RESP_000 instead of a uid leaves the stored UID at "0".
        server.answer = "RESP_000";
        StatisticsUtil.sendAppDeviceID(app);
        settle("/member/insNewUser");
        assertEquals("0", AppPreferences.restore(app, AppPreferences.UID));

        // With a uid stored but no version, the next call goes on to updUserClientVersion; its
        // empty reply leaves CURRENT_VERSION at "0".
        AppPreferences.saveUID("7", app);
        server.answer = "";
        StatisticsUtil.sendAppDeviceID(app);
        settle("/member/updUserClientVersion");
        assertEquals("0", AppPreferences.restore(app, AppPreferences.CURRENT_VERSION));
    }

    @Test
    public void theBrowserStartStoresTheNepkinList() throws Exception {
        // The server offers one entry made of an id, a host and a name; the stored list keeps the
        // id mapped to the host and drops the name.
        server = StandInServer.start("1.0", "1.0", new String[]{"ad7", "shop.example.com", "Shop"});
        Robolectric.buildActivity(BrowserActivity.class).setup();
        waitFor(() -> !DevicePreferences.restore(app, DevicePreferences.NEPKIN_LIST).isEmpty());
        assertEquals("{\"ad7\":\"shop.example.com\"}", DevicePreferences.restore(app, DevicePreferences.NEPKIN_LIST));
    }

    @Test
    public void messagesReachTheServiceThroughTheManifestAndAreDroppedWhenPushIsOff() {
        // With push off, neither the manifest's receiver nor the service run directly shows a
        // notification or starts a service.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DevicePreferences.save(app, DevicePreferences.PUSHBOOL, "false");
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("ticker", "t").putExtra("title", "Title").putExtra("msg", "m");
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(GcmIntentService.class, message).handleIntent();
        assertEquals(0, shadowOf(notifications).size());
        assertNull(shadowOf(app).getNextStartedService());

        // With push on, the same broadcast reaches the manifest's receiver, which starts
        // GcmIntentService.
        DevicePreferences.save(app, DevicePreferences.PUSHBOOL, "true");
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GcmIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
