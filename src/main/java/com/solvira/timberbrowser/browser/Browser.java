/*
 * Sets up process-wide services when the app starts: a rotating file logger built in the static
 * initializer, browser settings and the preloader, a started Volley request queue made the
 * Volleyer default, and the Facebook SDK with a deferred app-link fetch. It registers itself for
 * activity lifecycle callbacks and for screen-off broadcasts. It records the last lifecycle event
 * in stateOfLifeCycle, and it sets wasInBackground when the UI is hidden or the screen turns off,
 * reporting a statistics event each time. getRealm opens the encrypted "hosts.realm" database with
 * a key derived from the package name and Android ID, hashed with SHA-512 and cached statically.
 */
package com.solvira.timberbrowser.browser;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.android.volley.RequestQueue;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.common.hash.Hashing;
import com.solvira.timberbrowser.browser.realm.Migration;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.navercorp.volleyextensions.volleyer.Volleyer;
import com.navercorp.volleyextensions.volleyer.factory.DefaultRequestQueueFactory;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Browser extends MultiDexApplication implements  Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public final static String APPLICATION_ID = "com.solvira.timberbrowser.application_id";
    public final static String APPLICATION_PACKAGE = "com.solvira.timberbrowser";
    public final static boolean LOGD_ENABLED = false;
    public final static String AUTHORITY = "com.solvira.timberbrowser.browser";
    /**
     * Holds the name of the latest lifecycle callback from any activity, so it reflects the whole
     * app rather than one screen.
     */
    public static String stateOfLifeCycle = "";
    /**
     * Becomes true from onTrimMemory or the screen-off receiver, and returns to false only when an
     * activity is created or destroyed, not when one resumes.
     */
    public static boolean wasInBackground = false;
    private final static SimpleDateFormat logDateFormat =
            new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ", Locale.US);
    /**
     * The formatter reuses this single Date for every record, resetting its time before
     * formatting.
     */
    private final static Date logDate = new Date();
    public static String CURRENT_ACTIVITY_NAME = "";
    private static FileHandler logFileHandler;
    private static Logger logger;
    private static Browser instance;

    /**
     * SHA-512 output of 64 bytes, filled on the first successful getHashedKey call and kept for
     * the life of the process.
     */
    private static byte[] cachedKey;
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    static {
        try {
            // %g becomes the generation number 0 or 1; with a 524288-byte limit and a count of 2,
            // at most two files exist, and logging rotates to the other when the current one
            // fills. The true flag appends to existing files.
            logFileHandler = new FileHandler(
                    Environment.getExternalStorageDirectory() +
                            File.separator + "TimberLogFile_%g.txt",
                    512 * 1024, 2, true);
            // Emits the timestamp prefix followed by the raw message, with no level and no line
            // break added.
            logFileHandler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord r) {
                    logDate.setTime(System.currentTimeMillis());
                    StringBuilder sb = new StringBuilder(80);
                    return sb.append(logDateFormat.format(logDate)).append(r.getMessage()).toString();
                }
            });
            logger = Logger.getLogger(Browser.class.getName());
            logger.addHandler(logFileHandler);
            logger.setLevel(Level.ALL);
            // Keeps records away from the root handlers so they reach only the file.
            logger.setUseParentHandlers(false);
            Log.d("TimberBrowser", "init success");
        } catch (Exception e) {
            Log.d("TimberBrowser", "init failure");
        }
    }

    RequestQueue requestQueue;

    public void onCreate(){
        super.onCreate();
        // Stored first so that context() works for the initializers called below.
        instance = this;
        // Below API 21, CookieSyncManager must be created before cookies are synced; newer
        // CookieManager versions sync by themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }

        BrowserSettings.initialize(getApplicationContext());
        Preloader.initialize(getApplicationContext());
        registerActivityLifecycleCallbacks(this);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // The queue must exist and be started before configureVolleyer installs it as the default.
        startRequestQueue();
        configureVolleyer();
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        // The fetch completes asynchronously, and its handler only calls the Log stub.
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        Log("test success");
                    }
                });
    }

    /**
     * Depends on onCreate having set instance; before that this throws NullPointerException.
     */
    public static Context context(){
        return instance.getApplicationContext();
    }

    private void startRequestQueue(){
        requestQueue = DefaultRequestQueueFactory.create(this);
        requestQueue.start();
    }

    private void configureVolleyer(){
        Volleyer.volleyer(requestQueue).settings().setAsDefault().done();
    }

    /**
     * Every Log overload has an empty body, so calls to them in this class produce no output.
     */
    public static void Log(String msg) {
    }

    public static void Log(final String tag, final String msg) {
    }

    public static void Log(final String tag, final String msg, final Exception tr) {
    }

    public static void Log(final String tag, final String msg, final Throwable tr) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creating an activity is treated as being back in the foreground.
        wasInBackground = false;
        stateOfLifeCycle = "Create";
    }

    @Override
    public void onActivityStarted(Activity activity) {
        stateOfLifeCycle = "Start";
    }

    @Override
    public void onActivityResumed(Activity activity) {
        stateOfLifeCycle = "Resume";
    }

    @Override
    public void onActivityPaused(Activity activity) {
        stateOfLifeCycle = "Pause";
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stateOfLifeCycle = "Stop";
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        wasInBackground = false;
        stateOfLifeCycle = "Destroy";
    }

    public void onTrimMemory(int level) {
        Log("browser", "onTrimMemory   level==" + level);
        // TRIM_MEMORY_UI_HIDDEN is 20, and the background levels are higher, so 20 or 80 pass; the
        // running-low levels, such as 15, do not.
        if(level >= TRIM_MEMORY_UI_HIDDEN) {
            Log("browser", "gotobackground");
            wasInBackground = true;
            StatisticsUtil.sendAppExeState(getBaseContext(), false);
        }
        super.onTrimMemory(level);
    }

    ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
    /**
     * Inner class, so getBaseContext resolves to the application; registered for ACTION_SCREEN_OFF
     * in onCreate.
     */
    class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log("browser", "gotobackground");
            wasInBackground = true;
            StatisticsUtil.sendAppExeState(getBaseContext(), false);
        }
    }

    /**
     * Returns null when no key can be made or Realm fails to open, so callers must check the
     * result.
     */
    public static Realm getRealm(Context context) {
        RealmConfiguration.Builder realmConfigBuilder = new RealmConfiguration.Builder(context)
                .name("hosts.realm")
                .schemaVersion(1)
                .migration(new Migration());
        try {
            // The second call returns the cached array; 64 bytes matches the key length Realm
            // requires for encryption.
            if (getHashedKey(context) != null) {
                realmConfigBuilder.encryptionKey(getHashedKey(context));
                RealmConfiguration config = realmConfigBuilder.build();
                return Realm.getInstance(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A failure returns null without caching, so the next call tries again.
     */
    private static byte[] getHashedKey(Context context) {
        if (cachedKey != null) return cachedKey;

        try {
            // Hashes the Base64 text of the derived key as UTF-8, giving 64 bytes whatever the
            // text length.
            cachedKey = Hashing.sha512().hashString(generateAesKey(context), UTF_8).asBytes();
            Log("browser", "key=====" + new String(cachedKey));
            return cachedKey;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Derives a device-bound key from the package name (password) and the Android ID (salt).
    public static String generateAesKey(Context context) throws NoSuchAlgorithmException, InvalidKeySpecException {
        final int iterations = 10;
        // A 256-bit output gives 32 bytes, which toBase64 turns into 43 characters without
        // padding.
        final int outputKeyLength = 256;
        final char[] password = context.getPackageName().toCharArray();
        // A changed Android ID yields a different key, so the existing database fails to open. A
        // null ID makes getBytes throw NullPointerException, which getHashedKey does not catch, so
        // getRealm's catch returns null.
        final String salt = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // Encodes with the platform default charset.
        byte[] bytes = salt.getBytes();
        KeySpec keySpec = new PBEKeySpec(password, bytes, iterations, outputKeyLength);
        SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
        byte[] keyBytes = secretKey.getEncoded();
        return toBase64(keyBytes);
    }

    private static String toBase64(byte[] bytes) {
        // NO_WRAP keeps the string on one line, and NO_PADDING drops the trailing '=' characters.
        return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

}
