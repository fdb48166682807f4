/*
 * Static helpers for an Android browser: network checks, phone-number and e-mail-style ID checks,
 * number and duration formatting, error toasts, cached asset fonts and theme switching.
 * PictureSaveToBitmapFile and saveGift share one capture path. Each enables a view's drawing
 * cache, passes the bitmap through BitmapSizeChange, writes it as PNG under external storage and
 * returns whether the write finished. The two static fields, the typeface cache and the stored
 * theme id, live for the whole process and are shared by every caller.
 */
package com.solvira.timberbrowser.menu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.solvira.timberbrowser.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    // 비트폰트 담기 위한 캐쉬
    private static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
    public final static String SANDOLM = "fonts/HANDotum.ttf";
    public final static String SANDOLB = "fonts/HANDotumB.ttf";
    /**
     * Same asset path as SANDOLM, so both names resolve to one cached Typeface.
     */
    public final static String SANDOLL = "fonts/HANDotum.ttf";

    /**
     * Zero means no theme has been stored yet; onActivityCreateSetTheme reads and sets it.
     */
    private static int themeId = 0;

    /**
     * True when either the Wi-Fi or the mobile check passes.
     */
    public static boolean IsNetworkAvailable(Context context) {
        return IsWifiAvailable(context) || Is3GAvailable(context);
    }

    public static boolean IsWifiAvailable(Context context) {
        boolean isWifi = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            try {
                // A null NetworkInfo, as on a device without Wi-Fi, throws inside the try and
                // leaves the result false.
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (wifi.isAvailable() && wifi.isConnected()) {
                    isWifi = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isWifi;
    }

    public static boolean Is3GAvailable(Context context) {
        boolean is3G = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            try {
                // As in the Wi-Fi check, a missing mobile network throws here and the method
                // returns false.
                NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if (mobile.isAvailable() && mobile.isConnected()) {
                    is3G = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return is3G;
    }

    /**
     * Returns "error" when the pattern fails. A match is split only when it is 10 or 11 characters
     * long, so "01012345678" becomes "010-1234-5678" and "0212345678" becomes "021-234-5678". A
     * match of any other length, such as one that already has dashes, returns "".
     */
    public static String checkPhone(String phone2) {
        String p = "\\(?\\d{3}\\)?\\-?\\d{3,4}\\-?\\d{4}";
        String phString = "";
        String phone[] = { "", "", "" };
        Pattern phonePattern = Pattern.compile(p);

        if (phonePattern.matcher(phone2).matches()) {
            if (phone2.length() == 11) {
                phone[0] = phone2.substring(0, 3);
                phone[1] = phone2.substring(3, 7);
                phone[2] = phone2.substring(7, phone2.length());
                phString = phone[0] + "-" + phone[1] + "-" + phone[2];
            } else if (phone2.length() == 10) {
                phone[0] = phone2.substring(0, 3);
                phone[1] = phone2.substring(3, 6);
                phone[2] = phone2.substring(6, phone2.length());
                phString = phone[0] + "-" + phone[1] + "-" + phone[2];
            }
        } else {
            phString = "error";
        }
        return phString;
    }

    public static String checkPhone2(String phone2) {
        String phString = "0";

        try {
            String phone[] = { "", "", "" };
            // A null input, or fewer than three dash-separated parts, throws here and is
            // swallowed, so the result stays "0". "010-1234-5678" gives "01012345678", and parts
            // after the third are dropped.
            phone = phone2.split("-");

            phString = phone[0] + phone[1] + phone[2];

        } catch (Exception e) {

        }
        return phString;
    }

    public static String getCurrentTime() {
        // For any 13-digit millisecond value the substring keeps every digit, so the timestamp is
        // unchanged.
        long timeStamp = Long.valueOf(Long.toString(System.currentTimeMillis()).substring(0, 13));
        // "hh" is the 12-hour clock hour and the pattern has no AM/PM field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
        return sdf.format(new java.sql.Timestamp(timeStamp));
    }

    public static String getFilename() {
        long timeStamp = Long.valueOf(Long.toString(System.currentTimeMillis()).substring(0, 13));
        // The 24-hour hour and underscores inside parentheses keep the name free of colons, e.g.
        // "TimberBrowserScreenShot" + "yyyy-MM-dd(HH_mm_ss)" + ".png".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd(HH_mm_ss)", Locale.US);
        String date = sdf.format(new java.sql.Timestamp(timeStamp));
        return "TimberBrowserScreenShot" + date + ".png";
    }

    public static void showError(Context context, String code) {
        // Only RESP_000 is matched with contains, so any code holding that text lands here. The
        // other codes must be equal, and unknown codes fall to the generic error string. A null
        // code throws on contains.
        if (code.contains("RESP_000")) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_000), Toast.LENGTH_LONG).show();
        } else if ("RESP_001".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_001), Toast.LENGTH_LONG).show();
        } else if ("RESP_002".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_002), Toast.LENGTH_LONG).show();
        } else if ("RESP_003".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_003), Toast.LENGTH_LONG).show();
        } else if ("RESP_004".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_004), Toast.LENGTH_LONG).show();
        } else if ("RESP_005".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_005), Toast.LENGTH_LONG).show();
        } else if ("RESP_006".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_006), Toast.LENGTH_LONG).show();
        } else if ("RESP_007".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_007), Toast.LENGTH_LONG).show();
        } else if ("RESP_008".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_008), Toast.LENGTH_LONG).show();
        } else if ("RESP_009".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_009), Toast.LENGTH_LONG).show();
        } else if ("RESP_010".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_010), Toast.LENGTH_LONG).show();
        } else if ("RESP_011".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_011), Toast.LENGTH_LONG).show();
        } else if ("RESP_012".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_012), Toast.LENGTH_LONG).show();
        } else if ("RESP_013".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_013), Toast.LENGTH_LONG).show();
        } else if ("RESP_014".equals(code)) {
            Toast.makeText(context, context.getResources().getString(R.string.resp_014), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    public static Bitmap BitmapSizeChange(Bitmap bitmap, int scaleWidth, int scaleHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scale factors are target over current size: 800x600 to 400x300 gives 0.5 on each axis.
        // The final true turns on bilinear filtering.
        matrix.postScale(((float) scaleWidth) / width, ((float) scaleHeight) / height);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static boolean PictureSaveToBitmapFile(WebView webView, String fileName, Context context) {
        boolean ok = false;
        // A null view, a null name or an empty name returns false without touching the view.
        if (webView == null || fileName == null || fileName.length() < 1) {
        } else {
            FileOutputStream fout = null;
            webView.setDrawingCacheEnabled(true);
            Bitmap bitmap = webView.getDrawingCache();
            // the scaled copy is only checked; the full-size cache is what gets saved
            Bitmap scaled = Utils.BitmapSizeChange(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2));
            if (scaled != null) {
                // Saves into a TimberBrowser folder under the shared public Pictures directory,
                // creating it when missing.
                File pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+ "/TimberBrowser/");
                if (!pictureDir.isDirectory()) {
                    pictureDir.mkdirs();
                }
                File capturefile = new File(pictureDir, fileName);
                try {
                    fout = new FileOutputStream(capturefile);
                } catch (FileNotFoundException e) {
                    return ok;
                }
                try {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    fout.flush();
                    fout.close();
                    ok = true;
                    // Asks the media scanner to index the new file; the completion listener does
                    // nothing.
                    MediaScannerConnection.scanFile(context, new String[] { capturefile.getAbsolutePath() },
                                    null, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                }catch (IOException e) {
                    e.printStackTrace();
                    return ok;
                }catch (Exception e) {
                    e.printStackTrace();
                    return ok;
                }
                webView.setDrawingCacheEnabled(false);
                ok = true;
            }

        }

        return ok;
    }

    public static Typeface getTypeface(Context context, String uri) {
        // "DEFAULT" returns the system font and bypasses the cache.
        if ("DEFAULT".equals(uri)) {
            return Typeface.DEFAULT;
        } else if (typefaceCache.get(uri) != null) {
            return typefaceCache.get(uri);
        } else {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), uri);
                typefaceCache.put(uri, typeface);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Null when the asset cannot be loaded. Failures are not cached, so the next call
            // tries again.
            return typeface;
        }
    }

    public static String getComma(String price) {
        double total;
        String formatPrice = "0";
        // Null or empty input formats as "0". Otherwise "1234567.6" becomes "1,234,568": no
        // decimals are kept, and the grouping sign follows the default locale. Non-numeric text
        // throws NumberFormatException.
        if (price == null || price.equals("")) {
            total = Double.parseDouble("0");
            formatPrice = new DecimalFormat("#,##0").format(total);
        } else {
            total = Double.parseDouble(price);
            formatPrice = new DecimalFormat("#,##0").format(total);
        }

        return formatPrice;
    }

    public static int checkUsableId(String id) {

        int valueConfirmed = 0;

        Matcher m = null;
        Pattern p = Pattern.compile("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$");

        m = p.matcher(id); // ID 에 정규식 적용

        if ("".equals(id)) {
            valueConfirmed = 1;
        } // 입력값이 없을 시 1
        else if (!m.matches()) {

            valueConfirmed = 2;
        } // 형식에 맞지 않을 시 2
        else if (!id.contains("@") || !id.contains(".")) {
            valueConfirmed = 3;
        } // "@" 또는 "." 이 없을 시 3
        return valueConfirmed;

    }

    public static String getUsingTime(Context context, String minutes) {

        // Splits a minute count into hours and the remainder: "135" gives 2 hours and 15 minutes.
        // Non-numeric text throws NumberFormatException.
        int time = Integer.parseInt(minutes);
        int hours = time / 60;
        int minutesInt = time - (hours * 60);

        return hours + context.getResources().getString(R.string.hour)+" "+minutesInt+context.getResources().getString(R.string.minutes);
    }

    public static String getUsingTime2(Context context, String minutes) {
        int time = Integer.parseInt(minutes);
        int hours = time / 60;
        int minutesInt = time - (hours * 60);

        String ho = "" + hours;
        String minu = "" + minutesInt;
        String result;

        // Both parts are padded to two digits, so "65" becomes "01:05". Hours of 100 or more keep
        // every digit.
        if (hours < 10) {
            ho = "0" + hours;
        }
        if (minutesInt < 10) {
            minu = "0" + minutesInt;
        }
        result = context.getResources().getString(R.string.usetime) + " " + ho + ":" + minu;

        return result;
    }

    public static String changeSecToMin(Context context, int totalSec) {

        // 125 seconds gives 2 minutes and 5 seconds.
        int minutes = totalSec / 60;
        int seconds = totalSec % 60;

        return minutes + context.getResources().getString(R.string.min)+" "+seconds+context.getResources().getString(R.string.sec);

    }

    public static boolean saveGift(View v, String fileName) {
        boolean ok = false;
        if (v == null || fileName == null || fileName.length() < 1) {
        } else {
            File capturefile;
            FileOutputStream fout = null;
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = v.getDrawingCache();
            // Scaling to the bitmap's own size yields a 1:1 result, which is then saved as PNG.
            bitmap = Utils.BitmapSizeChange(bitmap, bitmap.getWidth(), bitmap.getHeight());
            if (bitmap != null) {
                // The folder is GiftCon under the Pictures folder at the root of external storage,
                // created when missing.
                File pictureDir = new File(Environment.getExternalStorageDirectory() + "/Pictures/GiftCon/");
                if (!pictureDir.isDirectory()) {
                    pictureDir.mkdirs();
                }

                capturefile = new File(Environment.getExternalStorageDirectory() + "/Pictures/GiftCon/"+fileName);
                try {
                    fout = new FileOutputStream(capturefile);
                } catch (FileNotFoundException e) {
                    return ok;
                }
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                try {
                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    return ok;
                }
                v.setDrawingCacheEnabled(false);

                // Reached only when opening, flushing and closing the stream all succeeded.
                ok = true;
            }

        }

        return ok;
    }

    public static void onActivityCreateSetTheme(Activity activity, int themeId) {
        // Utils.themeId is the static field, while the bare themeId is the parameter. After the
        // first call, setTheme applies the id passed in now, not the stored one.
        if (Utils.themeId != 0){
            activity.setTheme(themeId);
        }else {
            // On the first call the id is stored and the activity is finished and relaunched as a
            // fresh instance of its own class. That new instance's call then takes the setTheme
            // branch.
            Utils.themeId = themeId;
            activity.finish();
            activity.startActivity(new Intent(activity, activity.getClass()));
        }
    }
}
