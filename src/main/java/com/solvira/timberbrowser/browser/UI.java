/*
 * Names the views the combined bookmarks, history and snapshots screen can start on.
 */
package com.solvira.timberbrowser.browser;

/**
 * The browser's user interface.
 */
public interface UI {

    enum ComboViews {
        Bookmarks,
        History,
        Snapshots,
    }
}
