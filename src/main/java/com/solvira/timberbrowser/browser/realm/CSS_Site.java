/*
 * A Realm model pairing a site with the selector text hidden there, both string columns read and
 * written through plain getters and setters, one row per site.
 */
package com.solvira.timberbrowser.browser.realm;

import io.realm.RealmObject;

/**
 * The ad elements hidden on one site. val1 is the site (primary key, required, indexed) and val2
 * its CSS selectors.
 */
public class CSS_Site extends RealmObject {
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
