/*
 * A Realm model of two string columns with plain accessors: the host name, unique per row, and a
 * marker string that decides whether the host is blocked.
 */
package com.solvira.timberbrowser.browser.realm;

import io.realm.RealmObject;

/**
 * An ad host. val1 is the host name (primary key, required, indexed). val2 marks the row; AdBlock
 * blocks the hosts marked "i". A host may carry AdBlock.ONLY_TIMBER.
 */
public class Hosts extends RealmObject {
    private String val1;
    private String val2;

    public String getVal1() {
        return val1;
    }

    public void setVal1(String val1) {
        this.val1 = val1;
    }

    public String getVal2() {
        return val2;
    }

    public void setVal2(String val2) {
        this.val2 = val2;
    }
}
