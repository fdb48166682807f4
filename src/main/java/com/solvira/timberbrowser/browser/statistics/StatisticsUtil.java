/*
 * Measures how many minutes the app is in use and reports that count, along with device, version
 * and partner details, to server endpoints through Volleyer GET and POST requests. A repeating
 * one-minute timer adds to a counter stored in DevicePreferences under temp_minute as
 * "count##yyyyMMdd". temp_minute_lastday holds the day of the last accepted report. A report is
 * sent when the day has changed or when the count reaches 10. An exact "RESP_000" reply resets the
 * counter to zero and keeps the reported date. sendAppDeviceID is the starting chain: it gets a
 * uid if one is missing, then sends the execution or version report and the first usage report,
 * and then deletes the partner file. The remaining methods send one-off favorite, rSite and Nepkin
 * click requests, and cache the Nepkin list.
 */
package com.solvira.timberbrowser.browser.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solvira.timberbrowser.asynctask.NepkinSearchResultData;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.ServerUrl;
import com.solvira.timberbrowser.menu.preferences.AppPreferences;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.util.PackageUtil;
import com.navercorp.volleyextensions.volleyer.Volleyer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static, so every instance shares one timer and one running flag. Instances only
 * give start and isRunning a receiver.
 */
public class StatisticsUtil
{
    /**
     * Set by start and cleared by stop, so repeated start calls never schedule a second task.
     */
    private static boolean fRunning = false;
    /**
     * The single shared timer. start replaces it, stop cancels it, and sendAppExeState sets it to
     * null when the state is false.
     */
    private static Timer timer;

    /**
     * Runs on the Timer's own thread once a minute. Each tick adds one minute and decides whether
     * the total is worth sending.
     */
    class UsedTimerTask extends TimerTask {

        private UsedTimerTask() {}

        @Override
        public void run() {
            String[] minuteParts = getMinuteInPreferences();
            // A missing value gives two nulls, and a value without exactly one "##" gives the
            // wrong length. Both cases go to the else branch.
            if (minuteParts != null && minuteParts.length == 2 && minuteParts[0] != null && minuteParts[1] != null) {
                int minute = Integer.parseInt(minuteParts[0]);
                String date = minuteParts[1];

                minute = minute + 1;

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
                String thisDateTime = format.format(new Date());

                // The count is saved with today's date, while the local date keeps the previously
                // stored day for the report. Example: stored "9##D" with today D gives a saved
                // "10##D"; if lastday is D, then 10 >= 10 and 10 minutes are sent for D.
                if (DevicePreferences.save(Browser.context(), "temp_minute", Integer.toString(minute) + "##" + thisDateTime)) {
                    Browser.Log("StatisticsUtil", "save temp minute : " + minute + "    date==" + thisDateTime);
                }

                String temp_minute_lastday = DevicePreferences.restore(Browser.context(), "temp_minute_lastday");
                Browser.Log("StatisticsUtil", "UsedTimer run temp_minute_lastday==" + temp_minute_lastday + "    minute==" + minute);
                // On the day of the last accepted report, small counts are held back until 10
                // minutes build up. On any other day, whatever has accumulated is sent under its
                // old date.
                if (temp_minute_lastday.equals(thisDateTime)) {

                    if (minute >= 10) {
                        sendUsedTime(minute, date);
                    } else {
                        Browser.Log("StatisticsUtil", "not send minute : " + minute);
                    }
                } else {
                    sendUsedTime(minute, date);
                }
            } else {

                // No usable counter exists, so one minute is reported for today without saving it.
                // temp_minute stays unset until an accepted reply makes resetTimer write
                // "0##date".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                String date = sdf.format(new Date());
                sendUsedTime(1, date);

            }
        }
    }

    public boolean isRunning() {
        return fRunning;
    }

    /**
     * Returns a two-element array of nulls when nothing is stored, otherwise the split parts. For
     * example, "5##yyyyMMdd" gives ["5", "yyyyMMdd"], and a value with no "##" gives one element,
     * which callers reject by length.
     */
    public static String[] getMinuteInPreferences() {
        String minuteStr = DevicePreferences.restore(Browser.context(), "temp_minute");
        String[] minuteArray = new String[2];

        if (!TextUtils.isEmpty(minuteStr)) {
            minuteArray = minuteStr.split("##");
        }

        return minuteArray;
    }

    /**
     * The context is ignored; the methods read Browser.context() instead.
     */
    public StatisticsUtil(Context context) {
    }

    /**
     * A cancelled java.util.Timer accepts no new tasks, so a fresh Timer is created each time. The
     * first tick comes after 60000 ms and then every 60000 ms.
     */
    public void start() {
        Browser.Log("StatisticsUtil", "timerutil start");
        if (!fRunning) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new UsedTimerTask(), 60000, 60000);
            fRunning = true;
        }
    }

    /**
     * Cancels without saving the partial minute. The timer reference stays set until start
     * replaces it or sendAppExeState clears it.
     */
    public static void stop() {
        if (fRunning) {
            Browser.Log("StatisticsUtil", "timer stop");
            timer.cancel();
            fRunning = false;
        }
    }

    /**
     * Same as resetTimer but with an explicit context, and does nothing for a null one. The date
     * written is the one that was reported, not necessarily today's.
     */
    public static void resetTimerFirst(Context context, String date) {
        Browser.Log("StatisticsUtil", "reset temp minute");
        if (context != null) {
           // Setting the counter to zero and lastday to today means the next report on the same
           // day waits for 10 new minutes.
           DevicePreferences.save(context, "temp_minute", "0##" + date);

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String thisDateTime = format.format(new Date());
            DevicePreferences.save(context, "temp_minute_lastday", thisDateTime);
        }
    }

    /**
     * Called only after an accepted report, so unsent minutes are never wiped.
     */
    public static void resetTimer(String date) {
        Browser.Log("StatisticsUtil", "reset temp minute");
        DevicePreferences.save(Browser.context(), "temp_minute", "0##" + date);

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String thisDateTime = format.format(new Date());
        DevicePreferences.save(Browser.context(), "temp_minute_lastday", thisDateTime);
    }

    /**
     * Sends the current count without adding a minute. Unlike the timer task, an empty lastday
     * counts as a new day, so the count is sent whatever its size.
     */
    public static void updateUsedTime() {
        String[] minuteParts = getMinuteInPreferences();
        Browser.Log("StatisticsUtil", "minuteParts : " + minuteParts + "    minuteParts.length==" + minuteParts.length + "    minuteParts[0] ==" + minuteParts[0] + "    minuteParts[1] ==" + minuteParts[1]);
        if (minuteParts != null && minuteParts.length == 2 && minuteParts[0] != null && minuteParts[1] != null) {
            int minute = Integer.parseInt(minuteParts[0]);
            String date = minuteParts[1];


            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String thisDateTime = format.format(new Date());

            // Only the stored date moves to today; the count is kept, and the old date is still
            // the one reported.
            if (DevicePreferences.save(Browser.context(), "temp_minute", Integer.toString(minute) + "##" + thisDateTime)) {
                Browser.Log("StatisticsUtil", "save temp minute : " + minute + "    date==" + thisDateTime);
            }

            String temp_minute_lastday = DevicePreferences.restore(Browser.context(), "temp_minute_lastday");
            Browser.Log("StatisticsUtil", "temp_minute_lastday==" + temp_minute_lastday + "    minute==" + minute);

            if (TextUtils.isEmpty(temp_minute_lastday) || !temp_minute_lastday.equals(thisDateTime)) {
                sendUsedTime(minute, date);
            } else {
                if (minute >= 10) {
                    sendUsedTime(minute, date);
                } else {
                    Browser.Log("StatisticsUtil", "not send minute : " + minute);
                }

            }

        } else {
            // No usable counter: start one at zero for today and report zero minutes.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String thisDateTime = format.format(new Date());

            if (DevicePreferences.save(Browser.context(), "temp_minute", Integer.toString(0) + "##" + thisDateTime)) {
                Browser.Log("StatisticsUtil", "save temp minute : " + 0 + "    date==" + thisDateTime);
            }

            sendUsedTime(0,thisDateTime);
        }
    }

    /**
     * Same as sendUsedTime but with the caller's context, which the reply handler passes on to
     * resetTimerFirst.
     */
    public static void sendUsedTimeFirst(Context context, int minute, String date) {
        Browser.Log("Statistics", "sendUsedTime response  minute==" + minute + "   date==" + date);

        // Both an empty uid and "0" mean no uid. In that case nothing is sent and the stored count
        // keeps growing.
        String uid = AppPreferences.restore(context, "uid");
        if (TextUtils.isEmpty(uid)) {
            uid = "0";
        } else if (uid.equals("0")) {
            uid = "0";
        }

        if (!uid.equals("0")) {
            // The template takes uid, date and minute in that order. The minute is plain digits,
            // so only the first two are encoded.
            String serverUrl = String.format(ServerUrl.SEND_APP_EXECUTION_STATE, Uri.encode(uid), Uri.encode(date), Integer.toString(minute));
            Browser.Log("Statistics", "sendUsedTime url==" + serverUrl);
            Volleyer.volleyer().get(serverUrl).withListener(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Browser.Log("Statistics", "SEND_APP_EXECUTION_STATE response==" + response);
                    if (!TextUtils.isEmpty(response)) {
                        // Only the exact reply "RESP_000" resets. Any other reply or an error
                        // leaves the count, so those minutes carry into the next attempt.
                        if (response.equals("RESP_000")) {
                            resetTimerFirst(context, date);
                        }
                    }
                }
            }).withErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Browser.Log("Statistics", "SEND_APP_EXECUTION_STATE onErrorResponse==" + error.toString());
                }
            }).execute();
        }
    }

    /**
     * Timer-path version of the usage report. It reads Browser.context(), and on acceptance
     * resetTimer stores zero with the reported date.
     */
    public static void sendUsedTime(int minute, String date) {
        Browser.Log("Statistics", "sendUsedTime response  minute==" + minute + "   date==" + date);

        String uid = AppPreferences.restore(Browser.context(), "uid");
        if (TextUtils.isEmpty(uid)) {
            uid = "0";
        } else if (uid.equals("0")) {
            uid = "0";
        }

        if (!uid.equals("0")) {
            String serverUrl = String.format(ServerUrl.SEND_APP_EXECUTION_STATE, Uri.encode(uid), Uri.encode(date), Integer.toString(minute));
            Browser.Log("Statistics", "sendUsedTime url==" + serverUrl);
            Volleyer.volleyer().get(serverUrl).withListener(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Browser.Log("Statistics", "SEND_APP_EXECUTION_STATE response==" + response);
                    if (!TextUtils.isEmpty(response)) {
                        if (response.equals("RESP_000")) {
                            resetTimer(date);
                        }
                    }
                }
            }).withErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Browser.Log("Statistics", "SEND_APP_EXECUTION_STATE onErrorResponse==" + error.toString());
                }
            }).execute();
        }
    }

    /**
     * Always flushes the count first. When state is false it also stops the timer and drops it, so
     * a later start builds a new one. The context parameter is unused.
     */
    static public void sendAppExeState(Context context, boolean state) {
        Browser.Log("Statistics", "SEND_APP_EXECUTION_STATE state==" + state);

        updateUsedTime();

        if (!state) {

            if (timer != null) {
                stop();
                timer = null;
            }
        }
    }

    /**
     * Compares the installed versionName with the stored current_version. When they differ or
     * nothing is stored, it uses the version URL with device UUID, version and partnerId;
     * otherwise it uses the short execution URL with the device UUID only. The uid parameter is
     * only logged.
     */
    static public void sendAppExecution(Context context, String uid, String partnerId) {
        boolean needUpdateVersion = false;
        String storedVersion = AppPreferences.restore(context, "current_version");
        PackageInfo pInfo = null;


        String currentVersionFinal = "";
        try {
            // If the package can't be found, pInfo stays null and the version stays "", which then
            // differs from any stored non-empty version.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pInfo != null) {
            currentVersionFinal = pInfo.versionName;
        }

        if (TextUtils.isEmpty(storedVersion)) {
            needUpdateVersion = true;
        } else {
            if (!currentVersionFinal.equals(storedVersion)) {
                needUpdateVersion = true;
            }

        }

        // A final copy lets the anonymous listener save exactly the version that was reported.
        final String currentVersion = currentVersionFinal;
        Browser.Log("Statistics", "currentVersionFinal==" + currentVersionFinal);

        Browser.Log("Statistics", "uid==" + uid);
        Browser.Log("Statistics", "needUpdate==" + needUpdateVersion);
        String serverUrl = null;
        try {
            if (needUpdateVersion) {
                serverUrl = String.format(ServerUrl.SEND_APP_EXECUTION_VERSION, Uri.encode(PackageUtil.GetDevicesUUID(context)), Uri.encode(currentVersionFinal), Uri.encode(partnerId));
            } else {
                serverUrl = String.format(ServerUrl.SEND_APP_EXECUTION, Uri.encode(PackageUtil.GetDevicesUUID(context)));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // There is no error listener, so on failure the version isn't saved and the version URL is
        // used again on the next call.
        Volleyer.volleyer().get(serverUrl).withListener(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Browser.Log("Statistics", "response==" + response);

                if (!TextUtils.isEmpty(response)) {
                    if (response.equals("RESP_000")) {
                        // After this save, later calls match the stored version and use the short
                        // URL.
                        AppPreferences.saveCurrentVersion(currentVersion, Browser.context());
                    }
                }
            }
        }).execute();

    }

    /**
     * If the uid is empty or "0", it POSTs device ID, MDID and PID to SEND_UID and continues from
     * the reply. Otherwise it goes straight to the execution report. Any exception is only
     * printed.
     */
    static public void sendAppDeviceID(Context context) {
        boolean needUid = true;
        String uid = AppPreferences.restore(context, "uid");
        if (!TextUtils.isEmpty(uid)) {
            if (!uid.equals("0")) {
                needUid = false;
            }
        }
        Browser.Log("Statistics", "needUid==" + needUid);
        try {
            if (needUid) {
                final String partnerId = loadPartnerId();
                String deviceID = PackageUtil.GetDevicesUUID(context);
                Browser.Log("Statistics", "deviceId==" + deviceID);

                Uri.Builder builder = new Uri.Builder();
                // Uri.Builder encodes each value, and getEncodedQuery returns
                // "DEVICEID=…&MDID=1&PID=…" without a leading '?', ready as a form body.
                builder.appendQueryParameter("DEVICEID", deviceID).appendQueryParameter("MDID", "1").appendQueryParameter("PID", partnerId);
                final String encodedQuery = builder.build().getEncodedQuery();

                Browser.Log("Statistics", "sendAppDeviceID request start!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                Volleyer.volleyer().post(ServerUrl.SEND_UID).withBody(encodedQuery).withListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Browser.Log("Statistics", "sendAppDeviceID response==" + response);

                        if (!TextUtils.isEmpty(response)) {
                            // The expected reply is "RESP_000##<uid>", for example "RESP_000##123"
                            // gives uid "123". A reply with any other number of "##" parts is
                            // ignored and nothing is saved.
                            if (response.startsWith("RESP_000")) {
                                String[] temp = response.split("##");
                                if (temp != null && temp.length == 2) {
                                    AppPreferences.saveUID(temp[1], Browser.context());
                                    // The uid is saved before the chained calls so
                                    // sendUsedTimeFirst can read it. Then the first zero-minute
                                    // report is sent for today, which on acceptance sets the
                                    // counter and lastday.
                                    sendAppExecution(Browser.context(), temp[1], partnerId);

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                                    String date = sdf.format(new Date());
                                    sendUsedTimeFirst(Browser.context(), 0, date);
                                    // Once the partner id has been used, the file is removed, so
                                    // later loadPartnerId calls return the default.
                                    deleteTempFile();
                                }
                            }
                        }
                    }
                }).withErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Browser.Log("Statistics", "sendAppDeviceID onErrorResponse==" + error.toString());
                    }
                }).execute();

            } else {
                // A uid already exists, so only the execution or version report is needed before
                // the partner file is deleted.
                sendAppExecution(context, uid, loadPartnerId());
                deleteTempFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget: the reply and any error are only logged, and the context is unused.
     */
    static public void sendFavorite(Context context, String site) {
        try {
            String serverUrl = String.format(ServerUrl.SEND_FAVORITE, Uri.encode(site));
            Browser.Log("Statistics", "sendFavorite request start!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!  serverUrl==" + serverUrl);
            Volleyer.volleyer().get(serverUrl).withListener(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Browser.Log("Statistics", "sendFavorite response==" + response);
                }
            }).withErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Browser.Log("Statistics", "sendFavorite onErrorResponse==" + error.toString());
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fire-and-forget pattern as sendFavorite, using the SEND_RSITE template.
     */
    static public void sendRSite(Context context, String rSite) {
        try {
            String serverUrl = String.format(ServerUrl.SEND_RSITE, Uri.encode(rSite));
            Browser.Log("Statistics", "sendRSite request start!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!  serverUrl==" + serverUrl);
            Volleyer.volleyer().get(serverUrl).withListener(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Browser.Log("Statistics", "sendRSite response==" + response);
                }
            }).withErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Browser.Log("Statistics", "sendRSite onErrorResponse==" + error.toString());
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When storage isn't mounted, the path becomes relative to "unmounted" and delete simply
     * fails; its result is ignored either way.
     */
    private static void deleteTempFile() {
        String mSdPath = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ? (Environment.getExternalStorageDirectory().getAbsolutePath()) : "unmounted";
        File trash = new File(mSdPath + "/" + ".timberbrowser_temp");
        trash.delete();
    }

    /**
     * Uses the whole content of the hidden temp file in the external storage root as the partner
     * id, decoded with the default charset and not trimmed. It falls back to "partner_1000" when
     * the file is missing or reading fails.
     */
    private static String loadPartnerId() {
        String partnerId = "partner_1000";
        String mSdPath = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ? (Environment.getExternalStorageDirectory().getAbsolutePath()) : "unmounted";

        try {
            FileInputStream fis = new FileInputStream(mSdPath + "/" + ".timberbrowser_temp");
            // For a local file, available() gives the remaining byte count, so the buffer is sized
            // to hold the whole file.
            byte[] re = new byte[fis.available()];
            // an empty buffer never reaches end of stream, so skip reading then
            while (re.length > 0 && fis.read(re) != -1)
                ;

            fis.close();
            Log.d("TAG", "TimberPartner partner_id : " + new String(re));
            // An empty file gives an empty partner id, not the default.
            partnerId = new String(re);
        } catch (FileNotFoundException e) {
            partnerId = "partner_1000";
            Log.e("TAG", "loadPartnerId FileNotFoundException");
        } catch (Exception e) {
            partnerId = "partner_1000";
            Log.e("TAG", "loadPartnerId Exception");
        }
        return partnerId;
    }

    /**
     * The template receives uid first, then adid. The reply is only logged.
     */
    static public void sendNepkinClick(Context context, String adid, String uid) {
        try {
            String serverUrl = String.format(ServerUrl.SET_INC_CLICK_NEPKIN, Uri.encode(uid), Uri.encode(adid));
            Browser.Log("Statistics", "sendNepkinClick request start!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!  serverUrl==" + serverUrl);
            Volleyer.volleyer().get(serverUrl).withListener(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Browser.Log("Statistics", "sendNepkinClick response==" + response);
                }
            }).withErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Browser.Log("Statistics", "sendNepkinClick onErrorResponse==" + error.toString());
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.format with no arguments returns the template unchanged. Volley listeners run on the
     * main thread, so the reply is parsed in an AsyncTask.
     */
    static public void getNepkinList(final Context context) {
        try {
            String serverUrl = String.format(ServerUrl.GET_NEPKIN_LIST);
            Browser.Log("Statistics", "GET_NEPKIN_LIST request start!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!  serverUrl==" + serverUrl);
            Volleyer.volleyer().get(serverUrl).withListener(new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {

                    new AsyncTask<Void, Void, Void> () {

                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                ArrayList<NepkinSearchResultData> dataList = new ArrayList<>();
                                // Each array element must hold ADID, MATCH_URL and NAME. A missing
                                // key throws JSONException, which is caught below, so nothing is
                                // saved and the previously cached list stays.
                                JSONArray jsonArrayData = new JSONArray(response);
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    NepkinSearchResultData data = new NepkinSearchResultData();
                                    data.adid = jsonArrayData.getJSONObject(i).getString("ADID");
                                    data.matchUrl = jsonArrayData.getJSONObject(i).getString("MATCH_URL");
                                    data.name = jsonArrayData.getJSONObject(i).getString("NAME");
                                    dataList.add(data);
                                }

                                // Maps each adid to its matchUrl; for a duplicate adid the later
                                // entry wins. NAME is parsed but not stored.
                                HashMap jsonMap = new HashMap();
                                for (NepkinSearchResultData data : dataList) {
                                    jsonMap.put(data.adid, data.matchUrl);
                                }

                                // Produces a single object such as {"<adid>":"<matchUrl>"}, which
                                // replaces the whole cached list.
                                JSONObject jsonObject = new JSONObject(jsonMap);
                                String jsonString = jsonObject.toString();
                                Browser.Log("Statistics", "NepkinSearchResultData jsonString==" + jsonString);

                                // store list in device preferences
                                DevicePreferences.save(context, DevicePreferences.NEPKIN_LIST, jsonString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.execute();
                }
            }).withErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Browser.Log("Statistics", "GET_NEPKIN_LIST onErrorResponse==" + error.toString());
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
