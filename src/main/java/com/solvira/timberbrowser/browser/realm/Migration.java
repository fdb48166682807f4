/*
 * Realm calls migrate with the stored and the wanted schema versions; the empty body leaves every
 * table and row unchanged.
 */
package com.solvira.timberbrowser.browser.realm;

import io.realm.Realm;
import io.realm.RealmMigration;

/**
 * Migration of hosts.realm. Version 1 is the only schema so far, so there is nothing to change:
 * the version number is just raised.
 */
public class Migration implements RealmMigration {
    @Override
    public void migrate(Realm realm, long oldVersion, long newVersion) {
    }
}
