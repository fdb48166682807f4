/*
 * A Realm model of two columns, an int key and the lists' version string, each read and written
 * through a plain getter and setter.
 */
package com.solvira.timberbrowser.browser.realm;

import io.realm.RealmObject;

/**
 * The version of the stored ad-block lists. idx is the primary key (indexed).
 */
public class AdBlockVersion extends RealmObject {
    private int idx;
    private String version;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
