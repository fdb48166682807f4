/*
 * When the stored preference change_brightness_mode equals 1, resumeBrightness forces manual mode
 * and sets both the window and the system brightness to 30 of 255. restoreBrightness puts back the
 * mode and level stored under original_brightness_mode and original_brightness. Neither method
 * writes those originals, so they must be saved before resume runs. Exceptions are caught in
 * resumeBrightness only.
 */
package com.solvira.timberbrowser.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

import com.solvira.timberbrowser.menu.preferences.DevicePreferences;

public class BrightnessUtil {

    public static void resumeBrightness(Activity activity){
        int changeBrightnessMode = DevicePreferences.restore_int(activity,"change_brightness_mode");
        if(changeBrightnessMode == 1){
            try {
                int brightness = android.provider.Settings.System.getInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
                int brightnessMode = android.provider.Settings.System.getInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
                if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    // Manual mode keeps automatic adjustment from replacing the fixed level
                    // written below.
                    Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
                WindowManager.LayoutParams p = activity.getWindow().getAttributes(); // 레이아웃 객체 만든다.
                p.screenBrightness = 30 / 255f; // 밝기 값을 지정한다. The window takes 0..1, the system 0..255.
                activity.getWindow().setAttributes(p); // 변경 윈도우에 등록한다.
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 30);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public static void restoreBrightness(Activity activity){
        int changeBrightnessMode = DevicePreferences.restore_int(activity,"change_brightness_mode");
        if(changeBrightnessMode == 1) {
            int originalMode = DevicePreferences.restore_int(activity, "original_brightness_mode");
            // Only an automatic original mode is written back. Otherwise the mode stays manual as
            // resume left it.
            if (originalMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }
            int originalBrightness = DevicePreferences.restore_int(activity, "original_brightness");

            WindowManager.LayoutParams p = activity.getWindow().getAttributes(); // 레이아웃 객체 만든다.
            // Converts the saved 0..255 level to the window's 0..1 range: 255 gives 1.0 and 51
            // gives 0.2.
            p.screenBrightness = originalBrightness / 255f; // 밝기 값을 지정한다.
            activity.getWindow().setAttributes(p); // 변경 윈도우에 등록한다.

            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, originalBrightness);

        }
    }
}
