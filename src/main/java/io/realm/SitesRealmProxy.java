/*
 * Backs a managed Sites object with a row of the class_Sites table, every accessor reading or
 * writing that row through column indices held in SitesColumnInfo. initTable creates the table
 * with its four columns and the site_url primary key, and validateTable checks an existing file
 * against that layout and returns the column info that proxies are built with. copyOrUpdate either
 * returns an object already managed by this Realm, overwrites the row whose site_url matches
 * (update), or creates a new row (copy). Each path records the source object against its managed
 * proxy in the caller's cache; the realm and row fields must be set before any accessor runs.
 */
package io.realm;

import com.solvira.timberbrowser.browser.realm.Sites;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * Managed proxy for Sites, laid out like the other proxies. site_url is a non-nullable string
 * primary key, site_name and flag are nullable strings and type is an int.
 */
public class SitesRealmProxy extends Sites
        implements RealmObjectProxy {

    /**
     * Looks each column up by name once, so the accessors work with plain indices; the same
     * indices are handed to setIndicesMap under the field names.
     */
    static final class SitesColumnInfo extends ColumnInfo {
        public final long site_urlIndex;
        public final long site_nameIndex;
        public final long flagIndex;
        public final long typeIndex;

        SitesColumnInfo(String path, Table table) {
            // Sized for exactly the four fields of Sites.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(4);
            this.site_urlIndex = getValidColumnIndex(path, table, "Sites", "site_url");
            indicesMap.put("site_url", this.site_urlIndex);
            this.site_nameIndex = getValidColumnIndex(path, table, "Sites", "site_name");
            indicesMap.put("site_name", this.site_nameIndex);
            this.flagIndex = getValidColumnIndex(path, table, "Sites", "flag");
            indicesMap.put("flag", this.flagIndex);
            this.typeIndex = getValidColumnIndex(path, table, "Sites", "type");
            indicesMap.put("type", this.typeIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * The constructor casts its argument, so it must be a SitesColumnInfo or construction fails
     * with a ClassCastException.
     */
    private final SitesColumnInfo columnInfo;

    SitesRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (SitesColumnInfo) columnInfo;
    }

    @Override
    public String getSite_url() {
        // Every accessor checks the Realm first, so a closed or foreign-thread Realm fails here
        // before the row is touched.
        realm.checkIfValid();
        return row.getString(columnInfo.site_urlIndex);
    }

    @Override
    public void setSite_url(String value) {
        realm.checkIfValid();
        // site_url is the non-nullable primary key, so null is refused before anything is written.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field site_url to null.");
        }
        row.setString(columnInfo.site_urlIndex, value);
    }

    @Override
    public String getSite_name() {
        realm.checkIfValid();
        return row.getString(columnInfo.site_nameIndex);
    }

    @Override
    public void setSite_name(String value) {
        realm.checkIfValid();
        // site_name is nullable, so null clears the cell instead of storing a string.
        if (value == null) {
            row.setNull(columnInfo.site_nameIndex);
            return;
        }
        row.setString(columnInfo.site_nameIndex, value);
    }

    @Override
    public String getFlag() {
        realm.checkIfValid();
        return row.getString(columnInfo.flagIndex);
    }

    @Override
    public void setFlag(String value) {
        realm.checkIfValid();
        // flag is nullable like site_name, so null becomes a null cell.
        if (value == null) {
            row.setNull(columnInfo.flagIndex);
            return;
        }
        row.setString(columnInfo.flagIndex, value);
    }

    @Override
    public int getType() {
        realm.checkIfValid();
        // The column stores a long; the cast keeps only the low 32 bits, which is exact for
        // anything setType wrote.
        return (int) row.getLong(columnInfo.typeIndex);
    }

    @Override
    public void setType(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.typeIndex, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Columns are created only when the table is absent, in the order site_url, site_name,
        // flag, type; an existing table is returned as it is, without checks.
        if (!transaction.hasTable("class_Sites")) {
            Table table = transaction.getTable("class_Sites");
            table.addColumn(RealmFieldType.STRING, "site_url", false);
            table.addColumn(RealmFieldType.STRING, "site_name", true);
            table.addColumn(RealmFieldType.STRING, "flag", true);
            table.addColumn(RealmFieldType.INTEGER, "type", false);
            // The search index is added before the primary key is set, matching what validateTable
            // later requires of site_url.
            table.addSearchIndex(table.getColumnIndex("site_url"));
            table.setPrimaryKey("site_url");
            return table;
        }
        return transaction.getTable("class_Sites");
    }

    public static SitesColumnInfo validateTable(ImplicitTransaction transaction) {
        // Every mismatch throws RealmMigrationNeededException with the file's path, so an outdated
        // file is never used with this layout.
        if (!transaction.hasTable("class_Sites")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Sites class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Sites");
        // Exactly four columns are required; an extra column fails here just as a missing one
        // does.
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Maps name to type for columns 0 to 3, so later checks find a field by name wherever it
        // sits.
        for (long i = 0; i < 4; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the type checks, because those checks use its indices for nullability, key
        // and index tests.
        final SitesColumnInfo columnInfo = new SitesColumnInfo(transaction.getPath(), table);

        if (columnTypes.get("site_url") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'site_url' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.site_urlIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'site_url' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'site_url' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The table's primary key is a column index, so it must equal the index found for
        // site_url.
        if (table.getPrimaryKey() != columnInfo.site_urlIndex) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'site_url' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(columnInfo.site_urlIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'site_url' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // site_name and flag must each be a nullable STRING; either a wrong type or a non-nullable
        // column fails.
        if (columnTypes.get("site_name") != RealmFieldType.STRING || !table.isColumnNullable(columnInfo.site_nameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'site_name' must be a nullable String in existing Realm file.");
        }
        if (columnTypes.get("flag") != RealmFieldType.STRING || !table.isColumnNullable(columnInfo.flagIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'flag' must be a nullable String in existing Realm file.");
        }
        if (columnTypes.get("type") != RealmFieldType.INTEGER || table.isColumnNullable(columnInfo.typeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'type' must be a non-nullable int in existing Realm file.");
        }
        return columnInfo;
    }

    public static Sites copyOrUpdate(Realm realm, Sites object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object already managed by a Realm at the same path is returned as it is, without
        // copying and without a cache entry.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        Sites realmObject = null;
        boolean canUpdate = update;
        // With update requested, the row is looked up by site_url; a null key is refused before
        // the search.
        if (canUpdate) {
            Table table = realm.getTable(Sites.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (object.getSite_url() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            // No match turns canUpdate off, so the object is inserted by copy instead, for example
            // a new site_url with update true.
            long rowIndex = table.findFirstString(pkColumnIndex, object.getSite_url());
            if (rowIndex != Table.NO_MATCH) {
                realmObject = new SitesRealmProxy(realm.columnIndices.getColumnInfo(Sites.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The cache maps the unmanaged source to the managed proxy wrapping the found row.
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

    public static Sites copy(Realm realm, Sites newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The row is created with its primary key value, then every field, site_url included, is
        // copied from the source.
        Sites realmObject = realm.createObject(Sites.class, newObject.getSite_url());
        // The source is cached before its fields are written.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setSite_url(newObject.getSite_url());
        realmObject.setSite_name(newObject.getSite_name());
        realmObject.setFlag(newObject.getFlag());
        realmObject.setType(newObject.getType());
        return realmObject;
    }

    /**
     * Writes into the managed object it is given and returns that same object.
     */
    static Sites update(Realm realm, Sites realmObject, Sites newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // site_url is the key that found this row, so only the other fields are written.
        realmObject.setSite_name(newObject.getSite_name());
        realmObject.setFlag(newObject.getFlag());
        realmObject.setType(newObject.getType());
        return realmObject;
    }
}
