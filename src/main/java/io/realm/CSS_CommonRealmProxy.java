/*
 * Backs the CSS_Common model with a Realm table row. The proxy's getters and setters read and
 * write the class_CSS_Common table through column indices resolved once in CommonColumnInfo.
 * initTable builds that table with a non-null, indexed primary key val1 and a nullable val2, and
 * validateTable checks an existing file against the same shape and returns the column info that
 * proxies are built with. The static JSON, copy and detached-copy helpers move values between
 * plain CSS_Common objects, JSON and stored rows, matching existing rows by val1 when updating.
 * Proxy equality and hashing follow the stored row, not the field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.solvira.timberbrowser.browser.realm.CSS_Common;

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

public class CSS_CommonRealmProxy extends CSS_Common
    implements RealmObjectProxy {

    /**
     * Resolves each field's column index by name once per table, so the accessors index the row
     * directly; the same name-to-index pairs are also registered through setIndicesMap.
     */
    static final class CommonColumnInfo extends ColumnInfo {

        public final long val1Index;
        public final long val2Index;

        CommonColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.val1Index = getValidColumnIndex(path, table, "CSS_Common", "val1");
            indicesMap.put("val1", this.val1Index);
            this.val2Index = getValidColumnIndex(path, table, "CSS_Common", "val2");
            indicesMap.put("val2", this.val2Index);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column indices for the table this proxy's row belongs to, fixed once in the constructor.
     */
    private final CommonColumnInfo columnInfo;
    /**
     * Field names in column order, val1 then val2, wrapped unmodifiable so callers of
     * getFieldNames cannot change the shared list.
     */
    private static final List<String> fieldNames;
    static {
        List<String> names = new ArrayList<String>();
        names.add("val1");
        names.add("val2");
        fieldNames = Collections.unmodifiableList(names);
    }

    /**
     * The cast requires a CommonColumnInfo; any other ColumnInfo subtype fails here with
     * ClassCastException.
     */
    CSS_CommonRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (CommonColumnInfo) columnInfo;
    }

    @Override
    public String getVal1() {
        realm.checkIfValid();
        return row.getString(columnInfo.val1Index);
    }

    /**
     * val1 is the primary key column, created non-nullable in initTable, so null is rejected with
     * IllegalArgumentException before the row is touched.
     */
    @Override
    public void setVal1(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field val1 to null.");
        }
        row.setString(columnInfo.val1Index, value);
    }

    @Override
    public String getVal2() {
        realm.checkIfValid();
        return row.getString(columnInfo.val2Index);
    }

    /**
     * val2 is a nullable column, so null clears the cell with setNull instead of storing a string.
     */
    @Override
    public void setVal2(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.val2Index);
            return;
        }
        row.setString(columnInfo.val2Index, value);
    }

    /**
     * Creates the table only when it is absent: val1 as a non-nullable string with a search index
     * and primary key, val2 as a nullable string. An existing table is returned as it is, without
     * checking its columns.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_CSS_Common")) {
            Table table = transaction.getTable("class_CSS_Common");
            table.addColumn(RealmFieldType.STRING, "val1", false);
            table.addColumn(RealmFieldType.STRING, "val2", true);
            table.addSearchIndex(table.getColumnIndex("val1"));
            table.setPrimaryKey("val1");
            return table;
        }
        return transaction.getTable("class_CSS_Common");
    }

    /**
     * Throws RealmMigrationNeededException on the first mismatch, checking in this order: table
     * present, exactly 2 columns, then for val1 type STRING, not nullable, primary key and search
     * index, then for val2 type STRING and nullable.
     */
    public static CommonColumnInfo validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_CSS_Common")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The CSS_Common class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CSS_Common");
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Maps column name to type for the 2 columns the count check just guaranteed, so the name
        // lookups below do not depend on column order.
        for (long columnIndex = 0; columnIndex < 2; columnIndex++) {
            columnTypes.put(table.getColumnName(columnIndex), table.getColumnType(columnIndex));
        }

        // Built before the per-field checks because the nullability checks below read its
        // val1Index and val2Index.
        final CommonColumnInfo columnInfo = new CommonColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("val1")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'val1' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("val1") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'val1' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.val1Index)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'val1' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'val1' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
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
        if (!table.isColumnNullable(columnInfo.val2Index)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'val2' is required. Either set @Required to field 'val2' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_CSS_Common";
    }

    public static List<String> getFieldNames() {
        return fieldNames;
    }

    /**
     * With update true and a non-null val1, the row whose key equals val1 is reused; otherwise a
     * new row is created. Only keys present in the JSON are written, so an update leaves absent
     * fields as stored.
     */
    public static CSS_Common createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        CSS_Common obj = null;
        if (update) {
            Table table = realm.getTable(CSS_Common.class);
            long pkColumnIndex = table.getPrimaryKey();
            // org.json's isNull is also true when the key is absent, so JSON without val1 skips
            // the lookup and goes on to create a row.
            if (!json.isNull("val1")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("val1"));
                // NO_MATCH means no row has this key, so obj stays null and a new object is created
                // below.
                if (rowIndex != Table.NO_MATCH) {
                    obj = new CSS_CommonRealmProxy(realm.columnIndices.getColumnInfo(CSS_Common.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // A val1 present in the JSON, even an explicit null, becomes the new row's key. Without val1,
        // createObject is used.
        if (obj == null) {
            if (json.has("val1")) {
                if (json.isNull("val1")) {
                    obj = realm.createObject(CSS_Common.class, null);
                } else {
                    obj = realm.createObject(CSS_Common.class, json.getString("val1"));
                }
            } else {
                obj = realm.createObject(CSS_Common.class);
            }
        }
        // On a matched row this rewrites the same key; an explicit JSON null is passed to setVal1,
        // which rejects it with IllegalArgumentException.
        if (json.has("val1")) {
            if (json.isNull("val1")) {
                obj.setVal1(null);
            } else {
                obj.setVal1(json.getString("val1"));
            }
        }
        // A JSON null for val2 clears the column; a missing val2 key leaves whatever the row
        // already holds.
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
     * Creates the row before reading any input, so no key is given at creation and val1 is set
     * later from the stream. Unknown names are skipped, and for a null token skipValue consumes it
     * so the reader moves on to the next name.
     */
    public static CSS_Common createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        CSS_Common obj = realm.createObject(CSS_Common.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("val1")) {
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
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object whose realm has the same path as the target is already stored there and is
     * returned unchanged. Otherwise, with update true, val1 must be non-null and is looked up: a
     * match gets only val2 merged into it, and a miss falls back to copy as a new row.
     */
    public static CSS_Common copyOrUpdate(Realm realm, CSS_Common object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        CSS_Common realmObject = null;
        if (update) {
            Table table = realm.getTable(CSS_Common.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (object.getVal1() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getVal1());
            if (rowIndex != Table.NO_MATCH) {
                realmObject = new CSS_CommonRealmProxy(realm.columnIndices.getColumnInfo(CSS_Common.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No stored row has this key, so the object is inserted as a new row rather than
                // merged.
                update = false;
            }
        }

        if (update) {
            return mergeVal2(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * The new row is keyed by val1 at creation, then both fields are written from the source. The
     * cache maps the source to its stored proxy before the fields are set.
     */
    public static CSS_Common copy(Realm realm, CSS_Common newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        CSS_Common realmObject = realm.createObject(CSS_Common.class, newObject.getVal1());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setVal1(newObject.getVal1());
        realmObject.setVal2(newObject.getVal2());
        return realmObject;
    }

    /**
     * Builds a plain CSS_Common holding this row's values; null input or currentDepth above
     * maxDepth gives null. Example: cached at minDepth 2 and asked again at depth 3, the cached
     * copy is returned; asked at depth 1, the same copy is refilled and minDepth drops to 1.
     */
    public static CSS_Common createDetachedCopy(CSS_Common realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        CSS_Common standaloneObject;
        if (cachedObject != null) {
            // A copy made at the same or a shallower depth can be reused as is
            if (currentDepth >= cachedObject.minDepth) {
                return (CSS_Common) cachedObject.object;
            }
            standaloneObject = (CSS_Common) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            standaloneObject = new CSS_Common();
            cache.put(realmObject, new CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        standaloneObject.setVal1(realmObject.getVal1());
        standaloneObject.setVal2(realmObject.getVal2());
        return standaloneObject;
    }

    /**
     * Copies only val2 onto the stored row; val1 is left alone because it is the key the row was
     * found by.
     */
    static CSS_Common mergeVal2(Realm realm, CSS_Common realmObject, CSS_Common newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setVal2(newObject.getVal2());
        return realmObject;
    }

    /**
     * An invalid object is reported as such instead of having its fields read. Example output with
     * val2 null: CSS_Common = [{val1:a},{val2:null}].
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("CSS_Common = [");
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

    /**
     * Hashes the row's identity: realm path, table name and row index, folded in steps of 31
     * starting from 17. The index's high and low 32 bits are XORed, so index 4294967299 (2^32 + 3)
     * becomes 4294967298 and casts to 2.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long currentRowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (currentRowIndex ^ (currentRowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index of the same table in realms with
     * the same path, whatever their field values; an object of any other class, a plain CSS_Common
     * included, is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CSS_CommonRealmProxy aCSS_Common = (CSS_CommonRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCSS_Common.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCSS_Common.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aCSS_Common.row.getIndex()) return false;

        return true;
    }

}
