package com.solvira.timberbrowser.browser;

import android.content.Intent;
import android.os.Bundle;

import com.solvira.timberbrowser.BaseActivity;
import com.solvira.timberbrowser.util.BackPressCloseHandler;

/**
 * The browser's main screen. Started with the action "--restart--", it rebuilds its screen.
 */
public class BrowserActivity extends BaseActivity {

    public static final String ACTION_RESTART = "--restart--";

    Controller mController;
    PhoneUi mUi;
    private BackPressCloseHandler mBackPressCloseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The menu's pages hold this screen's BaseUi: a rebuilt screen makes new ones, not restored ones.
        super.onCreate(null);
        mController = new Controller(this);
        mUi = new PhoneUi(this, mController);
        mController.setUi(mUi);
        mBackPressCloseHandler = new BackPressCloseHandler(this);
        mController.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        mUi.updateGestureButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (ACTION_RESTART.equals(intent.getAction())) {
            recreate();
        }
    }

    /** Back closes the menu, then goes back in the tab, then leaves on a second press. */
    @Override
    public void onBackPressed() {
        if (!mUi.onBackKey() && !mController.goBack()) {
            mBackPressCloseHandler.onBackPressed();
        }
    }
}
