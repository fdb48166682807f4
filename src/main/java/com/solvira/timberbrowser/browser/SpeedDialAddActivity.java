/*
 * Shows the screen for adding speed-dial entries: a button that opens AddSpeedDialog, and a
 * ViewPager of three tabs with a SlidingTabLayout as the tab strip. Each tab is an
 * SDAddFavoriteFragment given its tab index. TabPagerAdapter's titles array fixes both the number
 * of tabs and their labels.
 */
package com.solvira.timberbrowser.browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solvira.timberbrowser.BaseActivity;
import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.fragments.SDAddFavoriteFragment;
import com.solvira.timberbrowser.browser.views.SlidingTabLayout;
import com.solvira.timberbrowser.dialog.AddSpeedDialog;

public class SpeedDialAddActivity extends BaseActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private TextView addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_speeddial_add);

        initViews();
    }

    /**
     * Called after setContentView, because every findViewById here needs the inflated layout.
     */
    private void initViews() {

        addButton = (TextView) findViewById(R.id.tv_add_sd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a new dialog on each click and shows it through the support fragment
                // manager under the tag "AddSpeedDialog".
                AddSpeedDialog addSpeedDial = new AddSpeedDialog(SpeedDialAddActivity.this);
                addSpeedDial.show(getSupportFragmentManager(), "AddSpeedDialog");
            }
        });

        viewPager = (ViewPager) findViewById(R.id.tab_view);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setSpeedDial(true);
        tabLayout.setViewPager(viewPager);
    }


    class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Resolved when initViews constructs the adapter, so the activity's resources are
         * available. The order gives indices 0, 1 and 2, which equal SpeedDialDBHelper's
         * TYPE_FAVORITE, TYPE_BOOKMARK and TYPE_HISTORY.
         */
        private String[] titles = new String[]{ getString(R.string.sd_popular_sites), getString(R.string.bookmark), getString(R.string.bookmark_history) };

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment each time the pager asks; the state adapter may drop
            // off-screen fragments and call this again later.
            return new SDAddFavoriteFragment(SpeedDialAddActivity.this, position);
        }

        @Override
        public int getCount() {
            // Three tabs; adding a tab needs a title added here.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
