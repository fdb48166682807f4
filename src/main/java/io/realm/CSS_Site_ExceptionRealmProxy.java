/*
 * Maps Hosts objects onto a two-column Realm table named class_CSS_Site_Exception's sibling
 * layout: here the table is class_CSS_Site_Exception, where val1 is a required, indexed string
 * primary key and val2 is a nullable string. initTable builds that table and validateTable checks
 * an existing one. validateTable returns the column indices that each proxy uses to read and write
 * its row through the inherited realm and row fields. The static create, copy and update methods
 * turn JSON or plain objects into managed rows, looking rows up by val1 when updating, and
 * createDetachedCopy turns a managed row back into a plain object. Equality and hashing rest on
 * realm path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.solvira.timberbrowser.browser.realm.CSS_Site_Exception;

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

public class CSS_Site_ExceptionRealmProxy extends CSS_Site_Exception
        implements RealmObjectProxy {

    /**
     * Holds the positions of the val1 and val2 columns, looked up by name in the given table. The
     * proxy accessors then use stored indices instead of a name lookup on each access. The same
     * indices go into the name-to-index map passed to setIndicesMap.
     */
    static final class CSS_Site_ExceptionColumnInfo extends ColumnInfo {
        public final long val1Index;
        public final long val2Index;

        CSS_Site_ExceptionColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.val1Index = getValidColumnIndex(path, table, "CSS_Site_Exception", "val1");
            indicesMap.put("val1", this.val1Index);
            this.val2Index = getValidColumnIndex(path, table, "CSS_Site_Exception", "val2");
            indicesMap.put("val2", this.val2Index);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column indices for the table this proxy's row lives in; every getter and setter takes its
     * index from here.
     */
    private final CSS_Site_ExceptionColumnInfo columnInfo;

    /**
     * Field names in table column order, made unmodifiable so callers of getFieldNames cannot
     * change the shared list.
     */
    private static final List<String> fieldNames;
    static {
        List<String> names = new ArrayList<String>();
        names.add("val1");
        names.add("val2");
        fieldNames = Collections.unmodifiableList(names);
    }

    /**
     * The cast means the argument must be a CSS_Site_ExceptionColumnInfo; any other ColumnInfo
     * subtype fails here with ClassCastException. The realm and row fields are not set here;
     * callers set them afterwards, as createOrUpdateUsingJsonObject and copyOrUpdate do.
     */
    CSS_Site_ExceptionRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (CSS_Site_ExceptionColumnInfo) columnInfo;
    }

    @Override
    public String getVal1() {
        // checkIfValid runs before every row access, so a closed or invalid realm is caught before
        // the row is touched.
        realm.checkIfValid();
        return row.getString(columnInfo.val1Index);
    }

    @Override
    public void setVal1(String val1) {
        realm.checkIfValid();
        // val1 is the primary key and initTable creates its column as non-nullable, so null is
        // rejected here rather than written.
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
        // The val2 column is nullable, so null is stored as a real null cell through setNull
        // rather than as a string.
        if (val2 == null) {
            row.setNull(columnInfo.val2Index);
        } else {
            row.setString(columnInfo.val2Index, val2);
        }
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Only a missing table gets columns added; an existing table is returned as it is, without
        // any check of its layout, which is left to validateTable.
        if (!transaction.hasTable("class_CSS_Site_Exception")) {
            Table table = transaction.getTable("class_CSS_Site_Exception");
            table.addColumn(RealmFieldType.STRING, "val1", false);
            table.addColumn(RealmFieldType.STRING, "val2", true);
            // The search index is added before setPrimaryKey, and validateTable later requires
            // both on val1.
            table.addSearchIndex(table.getColumnIndex("val1"));
            table.setPrimaryKey("val1");
            return table;
        }
        return transaction.getTable("class_CSS_Site_Exception");
    }

    public static CSS_Site_ExceptionColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CSS_Site_Exception")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The CSS_Site_Exception class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CSS_Site_Exception");
        // Checks run from coarse to fine: table present, exactly two columns, then each field's
        // name, type and nullability, plus key and index for val1. The first mismatch throws, so
        // each message names only one problem.
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Records name to type for columns 0 and 1; the count check above ensures these are the
        // only columns.
        for (long i = 0; i < 2; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability checks need its indices.
        final CSS_Site_ExceptionColumnInfo columnInfo = new CSS_Site_ExceptionColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("val1")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'val1' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("val1") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'val1' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.val1Index)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'val1' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'val1' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Compares column positions: the primary key column must be exactly the column named val1.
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
        // This is the reverse of the val1 test: here a non-nullable column is the error, which
        // matches setVal2 storing nulls through setNull.
        if (!table.isColumnNullable(columnInfo.val2Index)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'val2' is required. Either set @Required to field 'val2' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_CSS_Site_Exception";
    }

    public static List<String> getFieldNames() {
        return fieldNames;
    }

    /**
     * With update true and a non-null val1, an existing row with that key is wrapped in a new
     * proxy; otherwise a row is created with the key. Then every field present in the JSON is
     * written. Example: {"val1":"a","val2":null} with a row keyed a already present reuses that
     * row, writes a into val1 again and clears val2 to null.
     */
    public static CSS_Site_Exception createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        CSS_Site_Exception obj = null;
        if (update) {
            Table table = realm.getTable(CSS_Site_Exception.class);
            long pkColumnIndex = table.getPrimaryKey();
            // org.json's isNull is true both for an explicit null and for an absent key, so a
            // missing val1 skips the lookup and falls through to creation.
            if (!json.isNull("val1")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("val1"));
                if (rowIndex != Table.NO_MATCH) {
                    obj = new CSS_Site_ExceptionRealmProxy(realm.columnIndices.getColumnInfo(CSS_Site_Exception.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // Reached when update is false or no row matched; the key is passed to createObject so the
        // row is created already keyed.
        if (obj == null) {
            if (json.has("val1")) {
                if (json.isNull("val1")) {
                    obj = realm.createObject(CSS_Site_Exception.class, null);
                } else {
                    obj = realm.createObject(CSS_Site_Exception.class, json.getString("val1"));
                }
            } else {
                // When the JSON has no val1, the object is created without any key value.
                obj = realm.createObject(CSS_Site_Exception.class);
            }
        }
        // A field is written only when its key is present; an absent key leaves that field as the
        // row already has it.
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
     * Unlike the JSONObject path, this always creates a new object first, before any key is read,
     * and then fills fields in stream order. Names other than val1 and val2 are skipped, so extra
     * JSON properties are ignored.
     */
    public static CSS_Site_Exception createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        CSS_Site_Exception obj = realm.createObject(CSS_Site_Exception.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("val1")) {
                // A JSON null must be consumed with skipValue before calling the setter; otherwise
                // the reader stays on that token and the next nextName call fails.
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
     * Returns the object itself when it already belongs to a realm at the same path. Otherwise,
     * with update, it looks for a row with the same val1. A match is cached and updated in place,
     * while a miss is copied as a new row. Without update, it always copies.
     */
    public static CSS_Site_Exception copyOrUpdate(Realm realm, CSS_Site_Exception object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        CSS_Site_Exception realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(CSS_Site_Exception.class);
            long pkColumnIndex = table.getPrimaryKey();
            // The lookup needs the key, so an update with a null val1 fails here before any table
            // search.
            if (object.getVal1() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getVal1());
            // findFirstString returns NO_MATCH when no row holds the key. In that case the object is
            // copied as a new row instead of updated.
            if (rowIndex != Table.NO_MATCH) {
                realmObject = new CSS_Site_ExceptionRealmProxy(realm.columnIndices.getColumnInfo(CSS_Site_Exception.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The pairing is cached before update runs, so the cache maps the plain object to
                // its managed row.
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
     * Creates a row keyed by val1 and caches it before the field copies, then writes val1 once
     * more and copies val2.
     */
    public static CSS_Site_Exception copy(Realm realm, CSS_Site_Exception newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        CSS_Site_Exception realmObject = realm.createObject(CSS_Site_Exception.class, newObject.getVal1());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setVal1(newObject.getVal1());
        realmObject.setVal2(newObject.getVal2());
        return realmObject;
    }

    public static CSS_Site_Exception createDetachedCopy(CSS_Site_Exception realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        // Depth limit example: with maxDepth 0 the top object is copied at depth 0, while a call
        // with currentDepth 1 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        CSS_Site_Exception unmanagedObject;
        if (cachedObject != null) {
            // Reuse the cached object, refilling it when it is now reached at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (CSS_Site_Exception)cachedObject.object;
            }
            unmanagedObject = (CSS_Site_Exception)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new CSS_Site_Exception();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, unmanagedObject));
        }
        unmanagedObject.setVal1(realmObject.getVal1());
        unmanagedObject.setVal2(realmObject.getVal2());
        return unmanagedObject;
    }

    /**
     * Only val2 is copied: the row was found by val1, so its key already equals the new object's
     * val1.
     */
    static CSS_Site_Exception update(Realm realm, CSS_Site_Exception realmObject, CSS_Site_Exception newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setVal2(newObject.getVal2());
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object prints a fixed text without reading its row. A valid one prints, for
        // example, CSS_Site_Exception = [{val1:a},{val2:null}], with a null val2 shown as the word
        // null.
        if (!isValid()) return "Invalid object";
        StringBuilder stringBuilder = new StringBuilder("CSS_Site_Exception = [");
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
     * Combines realm path, table name and row index with the multipliers 17 and 31. These are the
     * same three values equals compares, so equal proxies always hash equally. The long index is
     * folded by XOR of its high and low 32 bits; for row 5 the term is 5.
     */
    @Override
    public int hashCode() {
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
        // Only the same proxy class can be equal, so a plain CSS_Site_Exception never equals a
        // proxy.
        if (o == null || getClass() != o.getClass()) return false;

        CSS_Site_ExceptionRealmProxy aCSS_Site_Exception = (CSS_Site_ExceptionRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCSS_Site_Exception.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCSS_Site_Exception.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal when they refer to the same row index in the same table of the
        // same realm file, whatever their field values.
        if (row.getIndex() != aCSS_Site_Exception.row.getIndex()) return false;

        return true;
    }

}
