/*
 * Splash screen that decides how the app starts. onCreate reports the device ID, starts push
 * registration when needed, records whether the network is up and calls startApp. When the "first"
 * preference equals "nofirst", startApp opens BrowserActivity at once; otherwise VersionCheckTask
 * fetches version info off the main thread, and handleResult either shows an update dialog or,
 * after 3 seconds, runs initPrefsRunnable. That runnable writes default preferences, including
 * "nofirst", and then opens the browser. Most failures on this path show a network toast and fall
 * back to the same delayed start.
 */
package com.solvira.timberbrowser.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solvira.timberbrowser.BaseActivity;
import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.ServerUrl;
import com.solvira.timberbrowser.browser.BrowserActivity;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.solvira.timberbrowser.dialog.NewVersionDialog;
import com.solvira.timberbrowser.gcm.GcmUtil;
import com.solvira.timberbrowser.menu.dialog.Custom_DialogListener;
import com.solvira.timberbrowser.menu.model.AppInfo;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

public class IntroActivity extends BaseActivity {

    public static final String TAG = "IntroActivity";
    private static String className = IntroActivity.class.getName();
    /**
     * Replaced with a new Handler each time a delayed start is scheduled; only the latest one is
     * kept.
     */
    Handler splashHandler;
    private NewVersionDialog versionDialog;

    private Context context;
    /**
     * Set by initPrefsRunnable from the saved "lockbool" value, read before that value is
     * overwritten.
     */
    private boolean lockEnabled;
    /**
     * Read by handleResult; when false, the fetched response is ignored and the delayed default
     * start is used.
     */
    private boolean networkAvailable;

	private GoogleCloudMessaging gcmClient;
    private Intent browserIntent;
    private String gcmRegId;

    public void setGcm(GoogleCloudMessaging _gcm) {
		this.gcmClient = _gcm;
	}

    public void setGcmRegId(String id) {
        this.gcmRegId = id;
    }

    public GoogleCloudMessaging getGcm() {
		return gcmClient;
	}

    @Override
    public void onResume() {
        Browser.CURRENT_ACTIVITY_NAME = IntroActivity.class.getName();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_intro);

        StatisticsUtil.sendAppDeviceID(this);
        // Registration runs only when Play Services checks out and no registration ID comes back
        // yet, so later launches skip it.
        if (GcmUtil.checkPlayServices(this) && GcmUtil.getRegistrationId(this).isEmpty()) {
            GcmUtil.registerInBackground(this);
        }

        checkNetworkAndStart();
    }

    private void checkNetworkAndStart() {

        context = IntroActivity.this;
        networkAvailable = true;

        if(Utils.IsNetworkAvailable(context)) {
            networkAvailable = true;
        } else {
            networkAvailable = false;
        }

        startApp();
    }

    /**
     *
     * Opens the browser directly on later launches, otherwise checks the app version first.
     *
     */
    public void startApp() {
        // restore must return a non-null value here, since equals is called on its result.
        if (DevicePreferences.restore(context, "first").equals("nofirst")) {
            openBrowser();
        } else {
            try {
                VersionCheckTask task = new VersionCheckTask();
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(1);
                splashHandler = new Handler();
                splashHandler.postDelayed(initPrefsRunnable, 3000);
            }
        }
    }

    /**
     * Runs on the main thread 3 seconds after being posted. It stores the default settings and
     * sets "first" to "nofirst", so the next launch goes straight to the browser without a version
     * check.
     */
    Runnable initPrefsRunnable = new Runnable() {
        @Override
        public void run() {

            lockEnabled = false;
            if ("true".equals(DevicePreferences.restore(context,
                    "lockbool"))) {
                lockEnabled = true;
            }

            // Store the default settings
            DevicePreferences.save(context, "hand", "right");
            DevicePreferences.save(context, "gesloca", "5");
            DevicePreferences.save(context, "first", "nofirst");
            DevicePreferences.save(context, "firstpage", "");
            DevicePreferences.save(context, "lockbool", "false");
            DevicePreferences.save(context, "gesbool", "true");
            DevicePreferences.save(context, "fullscreen", "true");

            openBrowser();

        }
    };

    /**
     * Code 1 shows the network-check toast and code 2 the server-error toast; other codes do
     * nothing. Only code 1 is sent in this class.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, context.getResources().getString(R.string.check_network),
                            Toast.LENGTH_SHORT).show();

                    break;
                case 2:
                    Toast.makeText(context, context.getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };


    /**
     * finish removes the splash from the back stack, so Back from the browser does not return
     * here.
     */
    public void openBrowser() {
        browserIntent = new Intent(IntroActivity.this, BrowserActivity.class);
        startActivity(browserIntent);
        finish();
    }

    /**
     * doInBackground runs the HTTP fetch on a worker thread; onPostExecute passes the body to
     * handleResult on the main thread.
     */
    class VersionCheckTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetchMainInfo(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        /**
         * A socket timeout triggers one retry of the same request. Any other failure, or a failed
         * retry, leaves sb as the initial empty builder, so the result is "" and parseAppInfo
         * takes its no-data case.
         */
        protected String fetchMainInfo(Void... params) {
            StringBuilder sb = new StringBuilder();
            try {
                String url = String.format(ServerUrl.APP_INFO_URL);
                sb = httpGet(url);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                try {
                    String url = String.format(ServerUrl.APP_INFO_URL);
                    sb = httpGet(url);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sb.toString();
        }

        /**
         * Only the body of an HTTP 200 response is read, each line followed by "\n"; any other
         * status returns an empty builder. Connecting and each read may each wait up to 5000 ms.
         */
        private StringBuilder httpGet(String url) throws IOException {
            StringBuilder sb = new StringBuilder();
            URL requestUrl = new URL(url);
            HttpURLConnection httpClient = (HttpURLConnection) requestUrl.openConnection();
            if (null != httpClient) {
                httpClient.setConnectTimeout(5000);
                httpClient.setReadTimeout(5000);
                httpClient.setUseCaches(false);
                if (httpClient.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
                    for (; ; ) {
                        String line = reader.readLine();
                        if (line == null) break;
                        sb.append(line + "\n");
                    }
                    reader.close();
                }
                httpClient.disconnect();
            }
            return sb;
        }


        /**
         * Returns true when appSource is equal to or newer than appTarget, comparing dot-separated
         * numeric parts from left to right. Equal strings return true before any parsing. For
         * example, "1.2.3" against "1.3.0" stops at the second part (2 < 3) and returns false, and
         * "2.0" against "1.9.9" returns true at the first part (2 > 1).
         */
        private boolean isVersionAtLeast(String appSource, String appTarget) {
            Browser.Log("TAG", "client version : " + appSource);
            Browser.Log("TAG", "server version : " + appTarget);

            if(appSource.equals(appTarget))
                return true;

            String source[] = appSource.split("\\.");
            String target[] = appTarget.split("\\.");

            int i = 0;
            for (i = 0; i < source.length - 1; i++) {
                if (Integer.parseInt(source[i]) > Integer.parseInt(target[i])) {
                    return true;
                } else if (Integer.parseInt(source[i]) < Integer.parseInt(target[i])) {
                    return false;
                }
            }

            // i now points at appSource's last part. On a tie there, a non-zero part that appTarget
            // has beyond it ("1.0" against "1.0.1") is newer. If a part is not numeric or
            // appTarget has fewer parts, this throws, and handleResult's catch falls back to the
            // normal start.
            if (Integer.parseInt(source[i]) < Integer.parseInt(target[i])) {
                return false;
            } else if (Integer.parseInt(source[i]) == Integer.parseInt(target[i])) {
                for (int j = i + 1; j < target.length; j++) {
                    if (Integer.parseInt(target[j]) > 0) return false;
                }
                return true;
            } else {
                return true;
            }
        }

        /**
         * There are three outcomes. If the installed version is below the minimum, the dialog's
         * cancel closes the app. If it meets the minimum but is below the latest, cancel continues
         * with the default start. If it meets both, the default start runs after 3 seconds.
         */
        protected void handleResult(String s) {
            super.onPostExecute(s);
            if (networkAvailable) {
                AppInfo appInfo = parseAppInfo(s);
                if (appInfo != null) {
                    // parseAppInfo passes true as the first constructor argument only after both
                    // version fields are read from the JSON; the empty-response placeholder passes
                    // false.
                    if (appInfo.isError()){
                        try {
                            // getPackageInfo throws a checked exception if the package is not
                            // found; that exception, or a parse error inside isVersionAtLeast,
                            // lands in the catch below.
                            final String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                            final String minimumVersion = appInfo.getC_version_pre();

                            final String latestVersion = appInfo.getC_version();

                            if(isVersionAtLeast(currentVersion, minimumVersion)) {
                                if(isVersionAtLeast(currentVersion, latestVersion)) {
                                    splashHandler = new Handler();
                                    splashHandler.postDelayed(initPrefsRunnable, 3000);
                                } else {
                                    versionDialog = new NewVersionDialog(context, R.layout.dialog_newver, new Custom_DialogListener() {
                                        @Override
                                        public void dialog_btn_ok(Object result) {
                                            versionDialog.dismiss();
                                            openMarketPage();
                                        }

                                        @Override
                                        public void dialog_btn_cancel() {
                                            versionDialog.dismiss();
                                            // Declining an optional update goes on just as an
                                            // up-to-date start would.
                                            splashHandler = new Handler();
                                            splashHandler.postDelayed(initPrefsRunnable, 3000);
                                        }
                                    });
                                    versionDialog.show();
                                }
                            }
                            else
                            {
                                Browser.Log("TAG", " checkVersion return false ");
                                versionDialog = new NewVersionDialog(context,R.layout.dialog_newver, new Custom_DialogListener() {
                                    @Override
                                    public void dialog_btn_ok(Object result) {
                                        versionDialog.dismiss();
                                        openMarketPage();
                                    }

                                    @Override
                                    public void dialog_btn_cancel() {
                                        // Declining a required update closes the splash without
                                        // opening the browser.
                                        finish();
                                    }
                                });
                                versionDialog.show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(1);
                            splashHandler = new Handler();
                            splashHandler.postDelayed(initPrefsRunnable, 3000);
                        }

                    } else {
                        messageHandler.sendEmptyMessage(1);
                        splashHandler = new Handler();
                        splashHandler.postDelayed(initPrefsRunnable, 3000);
                    }
                } else {
                    messageHandler.sendEmptyMessage(1);
                    splashHandler = new Handler();
                    splashHandler.postDelayed(initPrefsRunnable, 3000);
                }
            } else {
                messageHandler.sendEmptyMessage(1);
                splashHandler = new Handler();
                splashHandler.postDelayed(initPrefsRunnable, 3000);
            }
        }

        /**
         * Empty input gives a placeholder AppInfo. Non-empty input that is not JSON, or that lacks
         * C_VERSION or C_VERSION_PRE, makes getString or the constructor throw and gives null.
         */
        private AppInfo parseAppInfo(String s) {
            AppInfo appInfo = null;
            if ("".equals(s)) {
                appInfo = new AppInfo(false, "", "", "", "", "", "");
                return appInfo;
            }
            try {
                JSONObject resObject = new JSONObject(s);
                String c_version = resObject.getString("C_VERSION");
                String c_version_pre = resObject.getString("C_VERSION_PRE");
                appInfo = new AppInfo(true, "", "", "", c_version, "", c_version_pre);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return appInfo;
        }
    }

    /**
     * The market URI points at this app's own package. NEW_TASK starts the store in a separate
     * task, and finish closes the splash.
     */
    private void openMarketPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
        finish();
    }

    public boolean isDeviceRooted() {
        // Short-circuits: each later check runs only if the earlier ones returned false, so the
        // shell command runs last.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    public boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        // Build.TAGS can be null, hence the null check.
        return buildTags != null && buildTags.contains("test-keys");
    }

    public boolean checkRootMethod2() {
        try {
            File file = new File("/system/app/Superuser.apk");
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean checkRootMethod3() {
        return new ExecShell().runCommand(ExecShell.SHELL_CMD.check_su_binary) != null;
    }

}
