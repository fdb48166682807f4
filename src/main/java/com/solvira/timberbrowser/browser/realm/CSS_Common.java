/*
 * A Realm model of two string columns, a site-wide hiding pattern and its marker, each read and
 * written through a plain getter and setter; rows are told apart by val1 alone.
 */
package com.solvira.timberbrowser.browser.realm;

import io.realm.RealmObject;

/**
 * A pattern of ad elements hidden on every site. val1 is the pattern (primary key, required,
 * indexed). val2 marks the row; AdBlock uses the patterns marked "i".
 */
public class CSS_Common extends RealmObject {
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
