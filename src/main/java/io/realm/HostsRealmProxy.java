/*
 * Binds Hosts objects to a Realm table named class_Hosts with two string columns: val1, a non-null
 * indexed primary key, and val2, which may be null. The table is built by initTable and checked by
 * validateTable. validateTable yields the column indices that each proxy instance uses to reach
 * its row through the inherited realm and row fields. JSON input and unmanaged objects become
 * managed rows through the static create, copyOrUpdate, copy and update methods, which use val1 to
 * find an existing row. createDetachedCopy turns a managed row back into a plain Hosts. Proxies
 * compare and hash by realm path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.solvira.timberbrowser.browser.realm.Hosts;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HostsRealmProxy extends Hosts
        implements RealmObjectProxy {

    /**
     * Looks up the val1 and val2 column positions by name once per table and keeps them as fields
     * and in the map given to setIndicesMap. Accessors can then address cells by number.
     */
    static final class HostsColumnInfo extends ColumnInfo {
        public final long val1Index;
        public final long val2Index;

        HostsColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.val1Index = getValidColumnIndex(path, table, "Hosts", "val1");
            indicesMap.put("val1", this.val1Index);
            this.val2Index = getValidColumnIndex(path, table, "Hosts", "val2");
            indicesMap.put("val2", this.val2Index);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Index holder shared by all accessors of this proxy; its values must belong to the table the
     * row comes from.
     */
    private final HostsColumnInfo columnInfo;

    /**
     * Column names in column order, exposed read-only through getFieldNames.
     */
    private static final List<String> fieldNames;
    static {
        List<String> names = new ArrayList<String>();
        names.add("val1");
        names.add("val2");
        fieldNames = Collections.unmodifiableList(names);
    }

    /**
     * The argument has to be a HostsColumnInfo or the cast throws ClassCastException. realm and
     * row stay unset until the creating code assigns them.
     */
    HostsRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (HostsColumnInfo) columnInfo;
    }

    @Override
    public String getVal1() {
        // Validity is checked on each access so that a row in a closed or invalid realm is never
        // read.
        realm.checkIfValid();
        return row.getString(columnInfo.val1Index);
    }

    @Override
    public void setVal1(String val1) {
        realm.checkIfValid();
        // The primary key column is non-nullable, so a null key is refused before reaching the
        // row.
        if (val1 == null) {
            throw new java.lang.IllegalArgumentException("Trying to set non-nullable field val1 to null.");
        } else {
            row.setString(columnInfo.val1Index, val1);
        }
    }

    @Override
    public String getVal2() {
        realm.checkIfValid();
        return row.getString(columnInfo.val2Index);
    }

    @Override
    public void setVal2(String val2) {
        realm.checkIfValid();
        // Null is allowed for val2 and is written as a null cell, since initTable makes this
        // column nullable.
        if (val2 == null) {
            row.setNull(columnInfo.val2Index);
        } else {
            row.setString(columnInfo.val2Index, val2);
        }
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // New columns are added only when class_Hosts does not exist yet; a table that already
        // exists is handed back without inspection.
        if (!transaction.hasTable("class_Hosts")) {
            Table table = transaction.getTable("class_Hosts");
            table.addColumn(RealmFieldType.STRING, "val1", false);
            table.addColumn(RealmFieldType.STRING, "val2", true);
            // val1 gets both a search index and the primary key; validateTable rejects a table
            // lacking either one.
            table.addSearchIndex(table.getColumnIndex("val1"));
            table.setPrimaryKey("val1");
            return table;
        }
        return transaction.getTable("class_Hosts");
    }

    public static HostsColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Hosts")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Hosts class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Hosts");
        // The count must be exactly 2; a table with an extra or missing column fails here, before
        // any field is examined.
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Maps each column's name to its type, so the checks below can test by name regardless of
        // column order.
        for (long i = 0; i < 2; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Created ahead of the field checks because isColumnNullable needs its indices.
        final HostsColumnInfo columnInfo = new HostsColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("val1")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'val1' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("val1") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'val1' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.val1Index)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'val1' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'val1' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Passes only when the table's key column is the very column named val1.
        if (table.getPrimaryKey() != table.getColumnIndex("val1")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'val1' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("val1"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'val1' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("val2")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'val2' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("val2") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'val2' in existing Realm file.");
        }
        // val2 must be nullable; a non-null column here would clash with setVal2 writing nulls.
        if (!table.isColumnNullable(columnInfo.val2Index)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'val2' is required. Either set @Required to field 'val2' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_Hosts";
    }

    public static List<String> getFieldNames() {
        return fieldNames;
    }

    /**
     * Update mode tries to reuse a row whose val1 matches the JSON's val1; on a miss, or without
     * update, a new keyed row is created. After that, every field present in the JSON is assigned.
     * Example: {"val1":"h"} with update and no row h creates row h and leaves val2 as the new row
     * holds it.
     */
    public static Hosts createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Hosts obj = null;
        if (update) {
            Table table = realm.getTable(Hosts.class);
            long pkColumnIndex = table.getPrimaryKey();
            // isNull from org.json also returns true when the key is missing, so in both cases no
            // lookup is done.
            if (!json.isNull("val1")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("val1"));
                if (rowIndex != Table.NO_MATCH) {
                    obj = new HostsRealmProxy(realm.columnIndices.getColumnInfo(Hosts.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // Null here means no reusable row was found, so a fresh one is made, keyed by val1 when
        // the JSON supplies it.
        if (obj == null) {
            if (json.has("val1")) {
                if (json.isNull("val1")) {
                    obj = realm.createObject(Hosts.class, null);
                } else {
                    obj = realm.createObject(Hosts.class, json.getString("val1"));
                }
            } else {
                obj = realm.createObject(Hosts.class);
            }
        }
        // A field key absent from the JSON leaves that column untouched; only keys present in the
        // JSON are written.
        if (json.has("val1")) {
            if (json.isNull("val1")) {
                obj.setVal1(null);
            } else {
                obj.setVal1(json.getString("val1"));
            }
        }
        if (json.has("val2")) {
            if (json.isNull("val2")) {
                obj.setVal2(null);
            } else {
                obj.setVal2(json.getString("val2"));
            }
        }
        return obj;
    }

    /**
     * A new object is always created up front without a key, and values are applied in the order
     * the stream yields them. Unrecognized names are skipped, so extra properties are ignored.
     */
    public static Hosts createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Hosts obj = realm.createObject(Hosts.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("val1")) {
                // skipValue consumes the null token first; without it the reader would still sit
                // on the value when nextName is called.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setVal1(null);
                } else {
                    obj.setVal1(reader.nextString());
                }
            } else if (name.equals("val2")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setVal2(null);
                } else {
                    obj.setVal2(reader.nextString());
                }
            } else {
                // Skipping consumes the whole value of an unknown name, nested or not, keeping the
                // reader aligned on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a realm at the same path comes back unchanged. In update mode a
     * row with the same key is looked up: if found, it is cached and updated; if not, the object
     * is copied. Without update it is always copied.
     */
    public static Hosts copyOrUpdate(Realm realm, Hosts object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        Hosts realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Hosts.class);
            long pkColumnIndex = table.getPrimaryKey();
            // A null key cannot be looked up, so update mode fails fast with
            // IllegalArgumentException.
            if (object.getVal1() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getVal1());
            // A NO_MATCH from findFirstString means no row has this key. The object then goes through
            // copy as a new row.
            if (rowIndex != Table.NO_MATCH) {
                realmObject = new HostsRealmProxy(realm.columnIndices.getColumnInfo(Hosts.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The plain object is cached against its managed row before update is called.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * The row is created with the key, registered in the cache, and then both fields are written,
     * val1 again included.
     */
    public static Hosts copy(Realm realm, Hosts newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        Hosts realmObject = realm.createObject(Hosts.class, newObject.getVal1());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setVal1(newObject.getVal1());
        realmObject.setVal2(newObject.getVal2());
        return realmObject;
    }

    public static Hosts createDetachedCopy(Hosts realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        // Example: with maxDepth 2, calls at depths 0, 1 and 2 produce copies, and a call at depth
        // 3 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        Hosts unmanagedObject;
        if (cachedObject != null) {
            // Reuse the cached object, refilling it when it is now reached at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (Hosts)cachedObject.object;
            }
            unmanagedObject = (Hosts)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new Hosts();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, unmanagedObject));
        }
        unmanagedObject.setVal1(realmObject.getVal1());
        unmanagedObject.setVal2(realmObject.getVal2());
        return unmanagedObject;
    }

    /**
     * Key columns are left alone; the matched row already carries the same val1, so only val2
     * needs writing.
     */
    static Hosts update(Realm realm, Hosts realmObject, Hosts newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setVal2(newObject.getVal2());
        return realmObject;
    }

    @Override
    public String toString() {
        // Returns a fixed text for an invalid object instead of touching the row. A valid row
        // prints, for example, Hosts = [{val1:h},{val2:x}].
        if (!isValid()) return "Invalid object";
        StringBuilder stringBuilder = new StringBuilder("Hosts = [");
        stringBuilder.append("{val1:");
        stringBuilder.append(getVal1());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{val2:");
        stringBuilder.append(getVal2() != null ? getVal2() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Hash inputs are the same path, table name and row index that equals compares, which
        // keeps the two consistent. The long index is folded to an int by XOR of its upper and
        // lower halves; for index 7 the term is 7.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact proxy class, so a proxy and a plain Hosts are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        HostsRealmProxy aHosts = (HostsRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aHosts.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aHosts.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Equality depends only on which row is referenced, not on the stored strings.
        if (row.getIndex() != aHosts.row.getIndex()) return false;

        return true;
    }

}
