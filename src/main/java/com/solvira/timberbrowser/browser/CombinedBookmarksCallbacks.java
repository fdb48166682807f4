/*
 * Lists the calls the bookmark and history pages make on their hosting activity, which they cast
 * to this interface.
 */
package com.solvira.timberbrowser.browser;

/**
 * What the bookmark and history pages ask of the picker that holds them.
 */
public interface CombinedBookmarksCallbacks {

    void openUrl(String url);

    void openInNewTab(String url);

    void openInNewTab(String... urls);

    void close();

    void openSnapshot(long id);
}
