// Small replacement of the Realm API (io.realm) written for this app: the types of the columns the app's models use.
package io.realm;

public enum RealmFieldType {
    /**
     * There are only these two here, while Realm also has BOOLEAN, DOUBLE, DATE and others.
     */
    INTEGER,
    STRING
}
