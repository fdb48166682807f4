/*
 * Binds the AdBlockVersion model to a row of the Realm table "class_AdBlockVersion", which has a
 * non-null, indexed integer primary key idx and a nullable string version. Static helpers build
 * the table on first use, check an existing file's schema and resolve column indices, then create,
 * copy or update managed objects from JSON or from plain objects. Each proxy's getters and setters
 * read and write its inherited row through the cached column indices. The inherited realm and row
 * fields must be set on a proxy before any accessor, toString, hashCode or equals runs.
 * createDetachedCopy turns a managed object back into a plain AdBlockVersion.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.solvira.timberbrowser.browser.realm.AdBlockVersion;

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

public class AdBlockVersionRealmProxy extends com.solvira.timberbrowser.browser.realm.AdBlockVersion
    implements RealmObjectProxy {

    /**
     * Holds the two column indices for this table, looked up by field name, so accessors never
     * depend on the column order in the file; the map passed to setIndicesMap is keyed by the same
     * names.
     */
    static final class AdBlockVersionColumnInfo extends ColumnInfo {

        public final long idxColumn;
        public final long versionColumn;

        AdBlockVersionColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.idxColumn = getValidColumnIndex(path, table, "AdBlockVersion", "idx");
            indicesMap.put("idx", this.idxColumn);
            this.versionColumn = getValidColumnIndex(path, table, "AdBlockVersion", "version");
            indicesMap.put("version", this.versionColumn);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Fixed at construction; accessors use it for every row read and write.
     */
    private final AdBlockVersionColumnInfo columnInfo;

    /**
     * Built once in schema order (idx, version) and wrapped as unmodifiable, so callers of
     * getFieldNames cannot alter it.
     */
    private static final List<String> fieldNames;
    static {
        List<String> names = new ArrayList<String>();
        names.add("idx");
        names.add("version");
        fieldNames = Collections.unmodifiableList(names);
    }

    /**
     * The cast needs an AdBlockVersionColumnInfo, or it throws ClassCastException. Only indices
     * are stored here; callers then set realm and row, as createOrUpdateUsingJsonObject and
     * copyOrUpdate do.
     */
    AdBlockVersionRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (AdBlockVersionColumnInfo) columnInfo;
    }



    @Override
    public int getIdx() {
        // Each accessor checks the Realm first, so using a proxy whose Realm is no longer valid
        // fails here rather than touching the row.
        realm.checkIfValid();
        // The column holds a 64-bit integer and is narrowed to int, keeping only the low 32 bits
        // of the stored value.
        return (int) row.getLong(columnInfo.idxColumn);
    }

    @Override
    public void setIdx(int value) {
        realm.checkIfValid();
        // The int is widened to long for storage, so every int value round-trips unchanged through
        // getIdx.
        row.setLong(columnInfo.idxColumn, value);
    }

    @Override
    public String getVersion() {
        realm.checkIfValid();
        return row.getString(columnInfo.versionColumn);
    }

    @Override
    public void setVersion(String value) {
        realm.checkIfValid();
        // The version column is created nullable in initTable, so null is stored as a real null
        // rather than an empty string.
        if (null == value) {
            row.setNull(columnInfo.versionColumn);
            return;
        }
        row.setString(columnInfo.versionColumn, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // The table is built only when absent: idx is added non-nullable and version nullable,
        // then idx gets a search index before it is made the primary key.
        if (!transaction.hasTable("class_AdBlockVersion")) {
            Table table = transaction.getTable("class_AdBlockVersion");
            table.addColumn(RealmFieldType.INTEGER, "idx", false);
            table.addColumn(RealmFieldType.STRING, "version", true);
            table.addSearchIndex(table.getColumnIndex("idx"));
            table.setPrimaryKey("idx");
            return table;
        }
        // An existing table is returned as found; its layout is checked separately by
        // validateTable.
        return transaction.getTable("class_AdBlockVersion");
    }

    public static AdBlockVersionColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_AdBlockVersion")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The AdBlockVersion class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_AdBlockVersion");
        // Exactly two columns are accepted; a file with an extra or a dropped column fails here
        // before any name check.
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Records each column's name and type so the checks below can find fields by name whatever
        // their position.
        for (long i = 0; i < 2; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Column indices are resolved before the per-field checks below use idxColumn and
        // versionColumn for the nullability tests.
        final AdBlockVersionColumnInfo columnInfo = new AdBlockVersionColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("idx")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'idx' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("idx") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'idx' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.idxColumn)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'idx' does support null values in the existing Realm file. Use corresponding boxed type for field 'idx' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The primary key must be the idx column itself; a key on version or no key at all fails.
        if (table.getPrimaryKey() != table.getColumnIndex("idx")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'idx' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("idx"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'idx' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("version")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'version' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("version") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'version' in existing Realm file.");
        }
        // Version must allow null to match the nullable column that initTable creates; a
        // non-nullable version column fails here.
        if (!table.isColumnNullable(columnInfo.versionColumn)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'version' is required. Either set @Required to field 'version' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_AdBlockVersion";
    }

    public static List<String> getFieldNames() {
        return fieldNames;
    }

    /**
     * Example: with update true, {"idx":3,"version":"1.2"} and an existing row with idx 3, that
     * row is reused and its version becomes "1.2". With no such row, or with update false, a new
     * object with key 3 is created instead.
     */
    public static com.solvira.timberbrowser.browser.realm.AdBlockVersion createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        com.solvira.timberbrowser.browser.realm.AdBlockVersion obj = null;
        if (update) {
            Table table = realm.getTable(com.solvira.timberbrowser.browser.realm.AdBlockVersion.class);
            long pkColumnIndex = table.getPrimaryKey();
            // NO_MATCH means no matching row
            long rowIndex = Table.NO_MATCH;
            // JSONObject.isNull is also true when the key is absent, so a missing idx leaves
            // rowIndex at NO_MATCH and no existing row is matched.
            if (!json.isNull("idx")) {
                // findFirstLong searches the primary-key column; a miss leaves rowIndex at
                // NO_MATCH and the object is created below.
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("idx"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // A fresh proxy is wired to the found row by hand; realm and row must both be set
                // before the setters below use it.
                obj = new io.realm.AdBlockVersionRealmProxy(realm.columnIndices.getColumnInfo(com.solvira.timberbrowser.browser.realm.AdBlockVersion.class));
                obj.realm = realm;
                obj.row = table.getUncheckedRow(rowIndex);
            }
        }
        if (obj == null) {
            // The key goes into createObject, so a new row starts with the JSON's idx; with no idx
            // key, the object is created without a key value.
            if (json.has("idx")) {
                if (json.isNull("idx")) {
                    obj = realm.createObject(com.solvira.timberbrowser.browser.realm.AdBlockVersion.class, null);
                } else {
                    obj = realm.createObject(com.solvira.timberbrowser.browser.realm.AdBlockVersion.class, json.getInt("idx"));
                }
            } else {
                obj = realm.createObject(com.solvira.timberbrowser.browser.realm.AdBlockVersion.class);
            }
        }
        // An idx that is present but null throws here; a present idx is written again, which
        // leaves a found row's key at the same value.
        if (json.has("idx")) {
            if (json.isNull("idx")) {
                throw new IllegalArgumentException("Trying to set non-nullable field idx to null.");
            } else {
                obj.setIdx(json.getInt("idx"));
            }
        }
        // An absent version key leaves the column as it was, while an explicit null clears it.
        if (json.has("version")) {
            if (json.isNull("version")) {
                obj.setVersion(null);
            } else {
                obj.setVersion(json.getString("version"));
            }
        }
        return obj;
    }

    public static com.solvira.timberbrowser.browser.realm.AdBlockVersion createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The object is created first and then filled in field order as the stream is read; there
        // is no primary-key lookup, so this never updates an existing row.
        com.solvira.timberbrowser.browser.realm.AdBlockVersion obj = realm.createObject(com.solvira.timberbrowser.browser.realm.AdBlockVersion.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("idx")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing, so the reader is positioned past
                    // the value.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field idx to null.");
                } else {
                    obj.setIdx(reader.nextInt());
                }
            } else if (name.equals("version")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setVersion(null);
                } else {
                    obj.setVersion(reader.nextString());
                }
            } else {
                // Unknown names have their values skipped, so extra JSON fields are ignored rather
                // than rejected.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static com.solvira.timberbrowser.browser.realm.AdBlockVersion copyOrUpdate(Realm realm, com.solvira.timberbrowser.browser.realm.AdBlockVersion object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object already managed by a Realm at the same path is returned as is, with no copy
        // made and the cache left unchanged.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        com.solvira.timberbrowser.browser.realm.AdBlockVersion realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(com.solvira.timberbrowser.browser.realm.AdBlockVersion.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Looks up the source object's idx; a miss sets canUpdate to false so the object is
            // copied as a new row instead.
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getIdx());
            if (rowIndex != Table.NO_MATCH) {
                realmObject = new io.realm.AdBlockVersionRealmProxy(realm.columnIndices.getColumnInfo(com.solvira.timberbrowser.browser.realm.AdBlockVersion.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The cache maps the source object to its managed proxy so callers can see which
                // object each input became.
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

    public static com.solvira.timberbrowser.browser.realm.AdBlockVersion copy(Realm realm, com.solvira.timberbrowser.browser.realm.AdBlockVersion newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The row is created with its primary key, then both fields are set from the source
        // object.
        com.solvira.timberbrowser.browser.realm.AdBlockVersion realmObject = realm.createObject(com.solvira.timberbrowser.browser.realm.AdBlockVersion.class, newObject.getIdx());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setIdx(newObject.getIdx());
        realmObject.setVersion(newObject.getVersion());
        return realmObject;
    }

    public static com.solvira.timberbrowser.browser.realm.AdBlockVersion createDetachedCopy(com.solvira.timberbrowser.browser.realm.AdBlockVersion realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        // Depth past maxDepth gives null; for example currentDepth 1 with maxDepth 0 returns null,
        // as does a null realmObject.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        com.solvira.timberbrowser.browser.realm.AdBlockVersion unmanagedObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.solvira.timberbrowser.browser.realm.AdBlockVersion)cachedObject.object;
            } else {
                unmanagedObject = (com.solvira.timberbrowser.browser.realm.AdBlockVersion)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // A new plain object is cached with the current depth before its fields are filled.
            unmanagedObject = new com.solvira.timberbrowser.browser.realm.AdBlockVersion();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, unmanagedObject));
        }
        unmanagedObject.setIdx(realmObject.getIdx());
        unmanagedObject.setVersion(realmObject.getVersion());
        return unmanagedObject;
    }

    /**
     * Only version is copied; idx was the key used to find realmObject, so the two already match.
     */
    static com.solvira.timberbrowser.browser.realm.AdBlockVersion update(Realm realm, com.solvira.timberbrowser.browser.realm.AdBlockVersion realmObject, com.solvira.timberbrowser.browser.realm.AdBlockVersion newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setVersion(newObject.getVersion());
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object is not read, so toString never touches a row that checkIfValid would
        // reject.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("AdBlockVersion = [");
        stringBuilder.append("{idx:");
        stringBuilder.append(getIdx());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{version:");
        stringBuilder.append(getVersion() != null ? getVersion() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the Realm path, table name and row index rather than field values, so two proxies on
     * the same row share a hash whatever they hold. The long row index is folded into 32 bits by
     * XORing its high and low halves.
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

    /**
     * Agrees with hashCode: proxies are equal only on the same Realm path, table and row index, so
     * two rows with identical idx and version are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdBlockVersionRealmProxy aAdBlockVersion = (AdBlockVersionRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aAdBlockVersion.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aAdBlockVersion.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same path and table, so the row index alone decides.
        if (row.getIndex() != aAdBlockVersion.row.getIndex()) return false;

        return true;
    }

}
