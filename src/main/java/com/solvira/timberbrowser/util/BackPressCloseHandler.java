package com.solvira.timberbrowser.util;

import android.app.Activity;
import android.widget.Toast;

import com.solvira.timberbrowser.R;

/**
 * Exits only when the back button is pressed twice within 2000 ms.
 */
public class BackPressCloseHandler {

    private long lastBackPressTime = 0;
    private Activity activity;
    private Toast exitToast;

    public BackPressCloseHandler(Activity context) {
        this.activity= context;
    }

    /**
     * Because lastBackPressTime starts at 0, the first press always shows the toast. So exitToast
     * is already set before the finishing branch can run.
     */
    public void onBackPressed() {
        // 현재시간을 msec 으로 구한다.
        long currentTime = System.currentTimeMillis();
        // 현재시간에서 2초전의 시간을 뺀후 2초안에 백버튼을 눌렀는지 체크한다.
        // 2초지난 시점에서 백버튼을 누르면 2초전 누른 시간에서 현재시간을 빼면 2000ms 이상이 나와서 아래 로직을 수행하지 않는다.
        if(currentTime > lastBackPressTime + 2000){
            lastBackPressTime = currentTime;
            showExitToast();
        }
        // 2초안에 백버튼을 다시 눌렀을때는 아래 로직을 수행한다.
        else if(currentTime <= lastBackPressTime + 2000){
            activity.finish();
            exitToast.cancel();
        }
    }

    private void showExitToast() {
        exitToast = Toast.makeText(activity, activity.getString(R.string.msg_back_press), Toast.LENGTH_SHORT);
        exitToast.show();
    }
}
