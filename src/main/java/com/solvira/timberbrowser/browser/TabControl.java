/*
 * Keeps one ordered list of tabs and a pointer to the current one, and answers position questions
 * against the whole list or against the tabs of one kind. Each per-kind call rebuilds its filtered
 * list from mTabs in a full pass, so it reflects the latest adds and removes. Thumbnail updates
 * are forwarded to at most one listener.
 */
package com.solvira.timberbrowser.browser;

import java.util.ArrayList;
import java.util.List;

/**
 * The open tabs, in the order they were opened, and which one is current. Normal and secret
 * (incognito) tabs also have positions of their own among tabs of their kind.
 */
public class TabControl {

    public interface OnThumbnailUpdatedListener {
        void onThumbnailUpdated(Tab tab);
    }

    private final ArrayList<Tab> mTabs = new ArrayList<Tab>();
    private Tab mCurrentTab;
    private OnThumbnailUpdatedListener mOnThumbnailUpdatedListener;

    public void setOnThumbnailUpdatedListener(OnThumbnailUpdatedListener listener) {
        mOnThumbnailUpdatedListener = listener;
    }

    void onThumbnailUpdated(Tab tab) {
        if (mOnThumbnailUpdatedListener != null) {
            mOnThumbnailUpdatedListener.onThumbnailUpdated(tab);
        }
    }

    List<Tab> getTabs() {
        return mTabs;
    }

    void addTab(Tab tab) {
        mTabs.add(tab);
    }

    void removeTab(Tab tab) {
        mTabs.remove(tab);
        // Clears the current tab when it is the one removed, so getCurrentTab returns null until
        // another is set.
        if (tab == mCurrentTab) {
            mCurrentTab = null;
        }
    }

    void setCurrentTab(Tab tab) {
        mCurrentTab = tab;
    }

    public Tab getCurrentTab() {
        return mCurrentTab;
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public int getTabPosition(Tab tab) {
        return mTabs.indexOf(tab);
    }

    /**
     * With tabs added as normal A, secret B, normal C, the normal list is [A, C], so C has normal
     * position 1 but overall position 2.
     */
    private List<Tab> tabsOfKind(boolean incognito) {
        ArrayList<Tab> tabs = new ArrayList<Tab>();
        for (Tab tab : mTabs) {
            if (tab.isIncognitoTab() == incognito) {
                tabs.add(tab);
            }
        }
        return tabs;
    }

    public int getNormalTabCount() {
        return tabsOfKind(false).size();
    }

    public int getSecretTabCount() {
        return tabsOfKind(true).size();
    }

    public Tab getNormalTab(int position) {
        // A position outside the kind's list makes ArrayList.get throw IndexOutOfBoundsException.
        return tabsOfKind(false).get(position);
    }

    public Tab getSecretTab(int position) {
        return tabsOfKind(true).get(position);
    }

    /** -1 when the tab is not a normal tab. */
    public int getNormalTabPosition(Tab tab) {
        return tabsOfKind(false).indexOf(tab);
    }

    /** -1 when the tab is not a secret tab. */
    public int getSecretTabPosition(Tab tab) {
        return tabsOfKind(true).indexOf(tab);
    }
}
