/*
 * A mutable record with public fields, shared by the bookmark and history lists. Only the url
 * constructor sets a field; the caller fills in everything else.
 */
package com.solvira.timberbrowser.browser;

import android.graphics.drawable.BitmapDrawable;

/**
 * One bookmark, folder or history row as the lists and dialogs hold it.
 */
public class BrowserBookmarksAdapterItem {
    public long id;
    public long parent;
    public long position;
    public String url;
    public String title;
    public byte[] favicon;
    public BitmapDrawable thumbnail;
    public boolean has_thumbnail;
    public boolean is_folder;
    public boolean checked;

    public BrowserBookmarksAdapterItem() {
    }

    public BrowserBookmarksAdapterItem(String url) {
        this.url = url;
    }
}
