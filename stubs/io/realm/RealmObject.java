// Small replacement of the Realm API (io.realm) written for this app: the base of the models; a managed object is a generated proxy bound to a row.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {
    /** Both null for an object made with new; set on the proxies the Realm hands out. */
    protected Realm realm;
    protected Row row;

    /** True for a managed object whose Realm is still open. */
    public boolean isValid() {
        return row != null && !realm.isClosed();
    }
}
