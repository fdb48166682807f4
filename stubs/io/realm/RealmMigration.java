// Small replacement of the Realm API (io.realm) written for this app: the step run when a Realm file's schema version is older than the configuration's.
package io.realm;

public interface RealmMigration {
    /** Runs inside a write transaction, before the tables are checked against the models. */
    void migrate(Realm realm, long oldVersion, long newVersion);
}
