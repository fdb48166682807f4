/*
 * Maps the CSS_Site model onto the class_CSS_Site Realm table: each proxy wraps one stored row and
 * reaches its two string columns through indices that SiteColumnInfo looks up once. initTable
 * creates the table with val1 as a non-null, indexed primary key and val2 as nullable, while
 * validateTable rejects an existing table that differs from that shape and otherwise yields the
 * column info used to build proxies. Static helpers fill rows from JSON objects or streams, copy
 * or merge plain CSS_Site objects into a realm by val1, and produce detached copies. Equality and
 * hash codes depend on which row a proxy points at.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.solvira.timberbrowser.browser.realm.CSS_Site;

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

public class CSS_SiteRealmProxy extends CSS_Site
    implements RealmObjectProxy {

    /**
     * Looks up the column index of val1 and val2 by name once, keeping them as fields for the
     * accessors and passing the same pairs to setIndicesMap.
     */
    static final class SiteColumnInfo extends ColumnInfo {

        public final long val1Index;
        public final long val2Index;

        SiteColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.val1Index = getValidColumnIndex(path, table, "CSS_Site", "val1");
            indicesMap.put("val1", this.val1Index);
            this.val2Index = getValidColumnIndex(path, table, "CSS_Site", "val2");
            indicesMap.put("val2", this.val2Index);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * The resolved indices for this proxy's table, assigned once when the proxy is constructed.
     */
    private final SiteColumnInfo columnInfo;
    /**
     * Holds val1 and val2 in column order; unmodifiable, so the list returned by getFieldNames
     * cannot be altered by callers.
     */
    private static final List<String> fieldNames;
    static {
        List<String> names = new ArrayList<String>();
        names.add("val1");
        names.add("val2");
        fieldNames = Collections.unmodifiableList(names);
    }

    /**
     * Accepts only a SiteColumnInfo; passing another ColumnInfo subtype throws ClassCastException
     * at the cast.
     */
    CSS_SiteRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (SiteColumnInfo) columnInfo;
    }

    @Override
    public String getVal1() {
        realm.checkIfValid();
        return row.getString(columnInfo.val1Index);
    }

    /**
     * Because val1 is the non-nullable primary key column, a null value throws
     * IllegalArgumentException and the row stays unchanged.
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
     * val2 accepts null, which is stored by clearing the cell with setNull.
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
     * Only a missing table is built here, with val1 a non-nullable string carrying a search index
     * and the primary key and val2 a nullable string; a table that already exists is returned
     * without any column checks.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_CSS_Site")) {
            Table table = transaction.getTable("class_CSS_Site");
            table.addColumn(RealmFieldType.STRING, "val1", false);
            table.addColumn(RealmFieldType.STRING, "val2", true);
            table.addSearchIndex(table.getColumnIndex("val1"));
            table.setPrimaryKey("val1");
            return table;
        }
        return transaction.getTable("class_CSS_Site");
    }

    /**
     * Each check throws RealmMigrationNeededException on failure, in order: table exists, column
     * count is exactly 2, val1 is a non-nullable STRING that is the primary key and has a search
     * index, and val2 is a nullable STRING.
     */
    public static SiteColumnInfo validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_CSS_Site")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The CSS_Site class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CSS_Site");
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Collects name and type for both columns so the field checks below look columns up by
        // name, independent of their position.
        for (long columnIndex = 0; columnIndex < 2; columnIndex++) {
            columnTypes.put(table.getColumnName(columnIndex), table.getColumnType(columnIndex));
        }

        // Needed ahead of the field checks, which use its val1Index and val2Index to test
        // nullability.
        final SiteColumnInfo columnInfo = new SiteColumnInfo(transaction.getPath(), table);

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
        return "class_CSS_Site";
    }

    public static List<String> getFieldNames() {
        return fieldNames;
    }

    /**
     * When update is true and val1 is non-null, the row already keyed by that value is reused; in
     * every other case a row is created. Fields are written only for keys present in the JSON, so
     * fields left out keep their stored values.
     */
    public static CSS_Site createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        CSS_Site obj = null;
        if (update) {
            Table table = realm.getTable(CSS_Site.class);
            long pkColumnIndex = table.getPrimaryKey();
            // isNull in org.json is true for a missing key as well as a JSON null, so JSON lacking
            // val1 never attempts a lookup.
            if (!json.isNull("val1")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("val1"));
                // NO_MATCH means no stored row with this key, so a new object is made below.
                if (rowIndex != Table.NO_MATCH) {
                    obj = new CSS_SiteRealmProxy(realm.columnIndices.getColumnInfo(CSS_Site.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // When val1 is present, including as null, it becomes the new row's key. Otherwise
        // createObject makes a row of defaults.
        if (obj == null) {
            if (json.has("val1")) {
                if (json.isNull("val1")) {
                    obj = realm.createObject(CSS_Site.class, null);
                } else {
                    obj = realm.createObject(CSS_Site.class, json.getString("val1"));
                }
            } else {
                obj = realm.createObject(CSS_Site.class);
            }
        }
        // A matched row gets its own key written back; a JSON null for val1 reaches setVal1 and is
        // rejected with IllegalArgumentException.
        if (json.has("val1")) {
            if (json.isNull("val1")) {
                obj.setVal1(null);
            } else {
                obj.setVal1(json.getString("val1"));
            }
        }
        // A JSON null for val2 clears the column, while leaving the key out keeps the current
        // value.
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
     * The row is created before the stream is read, with no key given, and val1 is filled in from
     * the stream afterwards. Names other than val1 and val2 are skipped; null tokens are consumed
     * with skipValue so the reader stays aligned for the next name.
     */
    public static CSS_Site createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        CSS_Site obj = realm.createObject(CSS_Site.class);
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
     * Returns the object unchanged when its realm has the target realm's path. With update true a
     * null val1 throws IllegalArgumentException; a row found by val1 receives only val2, and when
     * none is found the object is copied as a new row.
     */
    public static CSS_Site copyOrUpdate(Realm realm, CSS_Site object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        CSS_Site realmObject = null;
        if (update) {
            Table table = realm.getTable(CSS_Site.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (object.getVal1() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getVal1());
            if (rowIndex != Table.NO_MATCH) {
                realmObject = new CSS_SiteRealmProxy(realm.columnIndices.getColumnInfo(CSS_Site.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // Without a matching key there is nothing to merge into, so the call falls through
                // to copy.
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
     * Creates the row keyed by the source's val1, records source to new proxy in the cache, and
     * only then writes both field values.
     */
    public static CSS_Site copy(Realm realm, CSS_Site newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        CSS_Site realmObject = realm.createObject(CSS_Site.class, newObject.getVal1());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setVal1(newObject.getVal1());
        realmObject.setVal2(newObject.getVal2());
        return realmObject;
    }

    /**
     * Returns null for a null object or when currentDepth exceeds maxDepth; otherwise a plain
     * CSS_Site carries the row's values. Example: an entry cached at minDepth 3 is returned as is
     * for depth 4, but for depth 2 it is refilled and its minDepth set to 2.
     */
    public static CSS_Site createDetachedCopy(CSS_Site realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        CSS_Site standaloneObject;
        if (cachedObject != null) {
            // A copy made at the same or a shallower depth can be reused as is
            if (currentDepth >= cachedObject.minDepth) {
                return (CSS_Site) cachedObject.object;
            }
            standaloneObject = (CSS_Site) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            standaloneObject = new CSS_Site();
            cache.put(realmObject, new CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        standaloneObject.setVal1(realmObject.getVal1());
        standaloneObject.setVal2(realmObject.getVal2());
        return standaloneObject;
    }

    /**
     * Writes only val2 to the stored row, since val1 is the key that located the row and stays as
     * it is.
     */
    static CSS_Site mergeVal2(Realm realm, CSS_Site realmObject, CSS_Site newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setVal2(newObject.getVal2());
        return realmObject;
    }

    /**
     * Returns a fixed message for an invalid object rather than reading its fields. Example with
     * val2 null: CSS_Site = [{val1:x},{val2:null}].
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("CSS_Site = [");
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
     * Combines realm path, table name and row index, starting from 17 and multiplying by 31 at
     * each step. The row index folds its upper and lower 32 bits by XOR: index 4294967301 (2^32 +
     * 5) gives 4294967300, which casts to 4.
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
     * Equality means the same row index in the same table of a realm with the same path; field
     * values are not compared, and any object of another class, including a plain CSS_Site, is
     * never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CSS_SiteRealmProxy aCSS_Site = (CSS_SiteRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCSS_Site.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCSS_Site.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aCSS_Site.row.getIndex()) return false;

        return true;
    }

}
