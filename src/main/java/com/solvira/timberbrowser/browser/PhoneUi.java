package com.solvira.timberbrowser.browser;

import android.app.Activity;
import android.widget.TextView;

import com.solvira.timberbrowser.R;

/**
 * The browser screen on a phone, with the tab count in the title bar.
 */
public class PhoneUi extends BaseUi {

    private final TextView mTabCountView;

    public PhoneUi(Activity activity, Controller controller) {
        super(activity, controller);
        mTabCountView = (TextView) activity.findViewById(R.id.tv_tab_count);
        onTabCountChanged();
    }

    @Override
    public void setTabCount(int count) {
        mTabCountView.setText(String.valueOf(count));
    }
}
