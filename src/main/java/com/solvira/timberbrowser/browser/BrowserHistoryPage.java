package com.solvira.timberbrowser.browser;

import android.support.v4.app.Fragment;

/**
 * The history page of ComboViewActivity.
 */
public class BrowserHistoryPage extends Fragment {

    /**
     * Projections of BrowserContract.Combined; callers read the columns by index.
     */
    public interface HistoryQuery {
        String[] PROJECTION = {"_id", "date", "title", "url", "favicon", "visits", "bookmark", "speed_dial"};
        String[] PROJECTION_START = {"_id", "date", "title", "url", "favicon", "visits", "bookmark", "thumbnail"};
    }
}
