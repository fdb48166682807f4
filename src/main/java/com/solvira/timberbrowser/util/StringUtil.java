package com.solvira.timberbrowser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.solvira.timberbrowser.browser.Browser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class StringUtil {
    
    /**
     * 비트맵을 바이트으로
     * 
     * @param bitmap 바이트코드X 상태의 비트맵
     * @return        바이트코드
     */
    public static byte[] BitmapToByteArray(Bitmap bitmap) {
        byte[] bb = null;

        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bb = bos.toByteArray();
        }

        return bb;
    }
    
    /**
     * 바이트 코드를 비트맵으로
     * 
     * @param bb    바이트 코드
     * @return        바이트 코드로 만든 비트맵
     */
    public static Bitmap byteArrayToBitmap(byte[] bb) {        
        Bitmap bitmap = null;

        if (bb != null) {
            bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
        }
        
        return bitmap;
    }
    
    /**
     * 주어진 파일을 읽어 비트맵을 생성한다.
     * 
     * @param imageSize     버퍼 사이즈. 원본 이미지의 폭 또는 높이가 설정된 imageSize 보다 큰 경우 2번의 배수로 축소된다.(per 1/2 )
     * @param is             이미지 파일(InputStream)
     * @return                파일에서 읽어온 비트맵
     */
    public static Bitmap decodeFile(int imageSize, InputStream is) {
        // The stream is read twice, for the bounds and for the image: it is kept from the start.
        is = new BufferedInputStream(is);
        is.mark(Integer.MAX_VALUE);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);

        // 비트맵 RATIO
        int scale = 1;

        // 폭 또는 높이가 imageSize 보다 큰 경우.    
        if (options.outHeight > imageSize || options.outWidth > imageSize) {
            // scale = 2^round(log2(largest side / imageSize)). With 2000 px and 512 the ratio is
            // 0.256, which gives 2 and a scale of 4. With 700 px the result rounds to 0 and the
            // scale is 1.
            scale = (int) Math.pow(2, (int) Math.round(Math.log(imageSize / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
        }

        // 이미지 읽어오기        
        try {
            is.reset();
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options resultOptions = new BitmapFactory.Options();
        resultOptions.inSampleSize = scale;
        Bitmap resultBitmapImage = BitmapFactory.decodeStream(is, null, resultOptions);

        return resultBitmapImage;
    }

    /**
     * Spannable 문자열 생성
     * 
     * @return spannable   Spannable 하기 위한 문자열
     */
    public static SpannableString setSpannableString(String str) {
        SpannableString spannable = null;

        if (str != null) {
            spannable = new SpannableString(str);
            spannable.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        }

        return spannable;
    }

    /**
     * 오늘 날짜를 반환한다. 
     * 
     * @return 오늘 날짜 문자열
     */
    public static String getCurrentDate() {

        Date date = new Date();
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String todayDate = simpleFormat.format(date);

        return todayDate;
    }

    /**
     * 문자열을 날짜형식으로 반환한다.
     * 
     * @return Date
     */
    public static Date stringToDate(String date) {
        Date result = null;

        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            result = simpleFormat.parse(date);
        } catch (ParseException e) {           
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Byte 를 Bundle 로 변환
     * 
     * @param byte[]
     * @return Bundle
     */
    public static Bundle byteToBundle(byte[] data) {

        Bundle bundle = null;
        if (data != null) {
            Parcel p = Parcel.obtain();
            p.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end, so it must be rewound before
            // reading.
            p.setDataPosition(0);
            bundle = p.readBundle();
        }

        return bundle;
    }

    /**
     * Bundle 데이터를 byte[] 로 변환
     * 
     * @param bundle
     * @return byte[]
     */
    public static byte[] bundleToByteArray(Bundle bundle) {
        byte[] bb = null;
        if (bundle != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                Parcel p = Parcel.obtain();

                bundle.writeToParcel(p, 0);

                bos.write(p.marshall());

                bb = bos.toByteArray();

                bos.close();
            } catch (IOException e) {
                Browser.Log("TAG", "bundleToByteArray IOException : " + e.toString());
            }
        }
        return bb;
    }

    /**
     * 쿼리를 위한 ''를 처리.
     * 
     * @param String
     * @return String
     */
    public static String escapeString(String str) {
        if (str != null) {
            if (str.contains("'")) {
                str = str.replaceAll("'", "''");
            }
        }
        return str;
    }

    /**
     * 파일 경로에서 파일명만 추출
     * 
     * @param String
     * @return String
     */
    public static String getFileName(String filePath) {        
        String returnString = null;

        if (filePath != null) {
            StringTokenizer st = new StringTokenizer(filePath, "/");
            String[] strList = new String[st.countTokens()];
            for (int i = 0; i < strList.length; i++) {
                strList[i] = st.nextToken();
            }
            returnString = strList[strList.length - 1];
        }

        return returnString;
    }

    /**
     * Device ID 를 가져온다.
     * 
     * @param String
     * @param Context
     * @return String
     */
    public static String getCurrentDeviceId(String ver, Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getDeviceId();
    }

}
