/*
 * Declares what screens ask of the controller: the tab list and current tab, opening tabs by kind
 * or under a parent, switching, closing and reusing tabs, blocking events, and opening the
 * bookmarks or history picker at a chosen view.
 */
package com.solvira.timberbrowser.browser;

import java.util.List;

/**
 * What the browser's screens ask of the controller.
 */
public interface UiController {

    TabControl getTabControl();

    List<Tab> getTabs();

    Tab getCurrentTab();

    void setBlockEvents(boolean block);

    Tab openTab(String url, boolean incognito, boolean setActive, boolean useCurrent);

    Tab openTab(String url, Tab parent, boolean setActive, boolean useCurrent);

    void setActiveTab(Tab tab);

    void closeCurrentTab();

    void closeTab(Tab tab);

    void closeOtherTabs(boolean incognito);

    void reuseTab(Tab tab, IntentHandler.UrlData urlData);

    void bookmarksOrHistoryPicker(UI.ComboViews startView);
}
