/*
 * A Realm model of one entry of the site list: its URL as the unique key, a display name, the
 * black or white flag and an int group, each read and written through a plain getter and setter.
 */
package com.solvira.timberbrowser.browser.realm;

import io.realm.RealmObject;

/**
 * A site of the ad-block site list. site_url is the primary key (required, indexed); flag is
 * "black" for a blocked site or "white" for one left alone; type is its group in the list.
 */
public class Sites extends RealmObject {
    private String site_url;
    private String site_name;
    private String flag;
    /**
     * An int column, so a row saved without a type reads back as 0.
     */
    private int type;

    public String getSite_url() {
        return site_url;
    }

    public void setSite_url(String site_url) {
        this.site_url = site_url;
    }

    public String getSite_name() {
        return site_name;
    }

    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
