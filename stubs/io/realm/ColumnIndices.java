// Small replacement of the Realm API (io.realm) written for this app: the ColumnInfo of each model of an open Realm (the field Realm.columnIndices); getColumnInfo(Class) is the look-up the generated proxies call.
package io.realm;

import io.realm.internal.ColumnInfo;

import java.util.HashMap;
import java.util.Map;

final class ColumnIndices {
    private final Map<Class<?>, ColumnInfo> infos = new HashMap<Class<?>, ColumnInfo>();

    void put(Class<?> clazz, ColumnInfo info) {
        infos.put(clazz, info);
    }

    ColumnInfo getColumnInfo(Class<?> clazz) {
        ColumnInfo info = infos.get(clazz);
        if (info == null) throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm.");
        return info;
    }
}
