/*
 * Hosts the browser. onCreate links a Controller and a PhoneUi to each other before starting the
 * controller, then loads any link that the launch intent carries. Later intents either rebuild the
 * activity or open their link in a new tab. Back presses pass through the UI, the controller and
 * an exit handler in turn, and onStart reports use to the statistics server.
 */
package com.solvira.timberbrowser.browser;

import android.content.Intent;
import android.os.Bundle;

import com.solvira.timberbrowser.BaseActivity;
import com.solvira.timberbrowser.browser.adblock.AdBlock;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.solvira.timberbrowser.util.BackPressCloseHandler;

/**
 * The browser's main screen. Started with the action "--restart--", it rebuilds its screen; a
 * link given to it opens in a tab.
 */
public class BrowserActivity extends BaseActivity {

    public static final String ACTION_RESTART = "--restart--";

    Controller mController;
    PhoneUi mUi;
    private BackPressCloseHandler mBackPressCloseHandler;
    private StatisticsUtil statisticsUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The menu's and the start page's fragments hold this screen's BaseUi: a rebuilt screen
        // makes new ones, not restored ones.
        super.onCreate(null);
        AdBlock.initialize(getApplicationContext());
        mController = new Controller(this);
        mUi = new PhoneUi(this, mController);
        // The order matters: PhoneUi takes the controller in its constructor, and the controller
        // receives the UI only afterwards, both before start.
        mController.setUi(mUi);
        mBackPressCloseHandler = new BackPressCloseHandler(this);
        mController.start();
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            // The launch link replaces the current tab's page instead of opening another tab,
            // unlike a link that arrives in onNewIntent.
            mController.getCurrentTab().loadUrl(getIntent().getDataString(), null);
        }
        StatisticsUtil.getNepkinList(getApplicationContext());
    }

    /** Minutes of use are counted from the browser's start and again from its return from background. */
    @Override
    public void onStart() {
        super.onStart();
        // statisticsUtil is null only on this instance's first start, so a stop and start without
        // Browser.wasInBackground set sends nothing.
        if (statisticsUtil == null || Browser.wasInBackground) {
            StatisticsUtil.sendAppExeState(this, true);
            if (statisticsUtil == null) {
                statisticsUtil = new StatisticsUtil(this);
            }
            statisticsUtil.start();
            Browser.wasInBackground = false;
        }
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
        // Because setIntent ran first, the recreated onCreate reads this restart intent, whose
        // action is not VIEW, so no link is loaded again.
        if (ACTION_RESTART.equals(intent.getAction())) {
            recreate();
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            mController.openTab(intent.getDataString(), false, true, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mController.onActivityResult(requestCode, resultCode, data);
    }

    /** Back closes the menu, then goes back in the tab, then leaves on a second press. */
    @Override
    public void onBackPressed() {
        if (!mUi.onBackKey() && !mController.goBack()) {
            mBackPressCloseHandler.onBackPressed();
            // isFinishing is true only when the handler finished the activity; only then may
            // history be cleared on exit.
            if (isFinishing()) {
                mUi.onExit();
            }
        }
    }
}
