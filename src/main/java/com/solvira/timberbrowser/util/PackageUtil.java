/*
 * Two device queries: whether one fixed package is installed, and a UUID built from the telephony
 * device id, the SIM serial and the Android ID. The same three values always give the same UUID
 * string.
 */
package com.solvira.timberbrowser.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class PackageUtil {

    public static boolean isInstalledKakaoTalk(Context context) {

        PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException means the package is absent, so the method returns false.
            pm.getApplicationInfo("com.kakao.talk", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static String GetDevicesUUID(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Concatenating with "" turns a null result into the text "null", so hashCode below never
        // sees null.
        String tmDevice = "" + telephonyManager.getDeviceId();
        String tmSerial = "" + telephonyManager.getSimSerialNumber();
        String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // The high 64 bits hold the Android ID hash. The low 64 bits hold the device-id hash
        // shifted up 32 bits, ORed with the SIM-serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }
}
