// Small replacement of the Realm API (io.realm.internal) written for this app: a table of typed columns with a primary key, search indexes and rows, held in memory and serialized into the Realm file.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Table implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final long NO_MATCH = -1;
    public static final long NO_PRIMARY_KEY = -2;

    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<RealmFieldType> columnTypes = new ArrayList<RealmFieldType>();
    private final List<Boolean> columnNullable = new ArrayList<Boolean>();
    private final Set<Long> searchIndexes = new HashSet<Long>();
    private long primaryKey = NO_PRIMARY_KEY;
    /** Cells are String, Long or null. */
    private final List<Object[]> rows = new ArrayList<Object[]>();
    /** The file the table belongs to, which tells whether this thread may write. */
    transient ImplicitTransaction transaction;

    Table(ImplicitTransaction transaction, String name) {
        this.transaction = transaction;
        this.name = name;
    }

    public String getName() { return name; }
    public long getColumnCount() { return columnNames.size(); }
    public String getColumnName(long columnIndex) { return columnNames.get((int) columnIndex); }
    public RealmFieldType getColumnType(long columnIndex) { return columnTypes.get((int) columnIndex); }
    public boolean isColumnNullable(long columnIndex) { return columnNullable.get((int) columnIndex); }
    public long getColumnIndex(String columnName) { return columnNames.indexOf(columnName); }
    public boolean hasSearchIndex(long columnIndex) { return searchIndexes.contains(columnIndex); }
    public long getPrimaryKey() { return primaryKey; }
    public long size() { return rows.size(); }

    /** Existing rows get the column's default: null, or "" / 0 when the column is not nullable. */
    public long addColumn(RealmFieldType type, String columnName, boolean isNullable) {
        checkWritable();
        if (getColumnIndex(columnName) != NO_MATCH) throw new IllegalArgumentException("Column '" + columnName + "' already exists in " + name);
        columnNames.add(columnName);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        int column = columnNames.size() - 1;
        for (int i = 0; i < rows.size(); i++) {
            Object[] cells = new Object[column + 1];
            System.arraycopy(rows.get(i), 0, cells, 0, column);
            cells[column] = defaultValue(column);
            rows.set(i, cells);
        }
        return column;
    }

    public void addSearchIndex(long columnIndex) {
        checkWritable();
        // This only records the index, and findFirst and queries still scan every row, while Realm
        // builds an index to look values up.
        searchIndexes.add(columnIndex);
    }

    public void setPrimaryKey(String columnName) {
        checkWritable();
        long column = getColumnIndex(columnName);
        if (column == NO_MATCH) throw new IllegalArgumentException("Column '" + columnName + "' does not exist in " + name);
        primaryKey = column;
    }

    /** A new row of defaults; in a table with a primary key the default key ("" or 0) must be free. */
    public long addEmptyRow() {
        return addRow(primaryKey == NO_PRIMARY_KEY ? null : defaultValue((int) primaryKey));
    }

    /** A new row holding this primary key, refused when another row holds it already. */
    public long addEmptyRowWithPrimaryKey(Object primaryKeyValue) {
        if (primaryKey == NO_PRIMARY_KEY) throw new IllegalStateException(name + " has no primary key.");
        if (primaryKeyValue == null) throw new IllegalArgumentException("Primary key value must not be null.");
        return addRow(primaryKeyValue instanceof Number ? (Object) ((Number) primaryKeyValue).longValue() : primaryKeyValue);
    }

    private long addRow(Object primaryKeyValue) {
        checkWritable();
        Object[] cells = new Object[columnNames.size()];
        for (int column = 0; column < cells.length; column++) cells[column] = defaultValue(column);
        if (primaryKey != NO_PRIMARY_KEY) {
            checkValue(primaryKey, NO_MATCH, primaryKeyValue);
            cells[(int) primaryKey] = primaryKeyValue;
        }
        rows.add(cells);
        return rows.size() - 1;
    }

    public long findFirstString(long columnIndex, String value) { return findFirst(columnIndex, value); }
    public long findFirstLong(long columnIndex, long value) { return findFirst(columnIndex, value); }

    private long findFirst(long columnIndex, Object value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i)[(int) columnIndex])) return i;
        }
        return NO_MATCH;
    }

    public Row getUncheckedRow(long index) {
        return new Row(this, index);
    }

    public Object get(long columnIndex, long rowIndex) {
        return rows.get((int) rowIndex)[(int) columnIndex];
    }

    void set(long columnIndex, long rowIndex, Object value) {
        checkWritable();
        checkValue(columnIndex, rowIndex, value);
        rows.get((int) rowIndex)[(int) columnIndex] = value;
    }

    /** The value must fit the column's type and nullability, and a primary key must be unique. */
    private void checkValue(long columnIndex, long rowIndex, Object value) {
        int column = (int) columnIndex;
        RealmFieldType type = value instanceof String ? RealmFieldType.STRING : RealmFieldType.INTEGER;
        if (value == null ? !columnNullable.get(column) : type != columnTypes.get(column)) {
            throw new IllegalArgumentException("Wrong value " + value + " for column '" + columnNames.get(column) + "' of " + name);
        }
        if (columnIndex == primaryKey) {
            long found = findFirst(columnIndex, value);
            if (found != NO_MATCH && found != rowIndex) throw new IllegalArgumentException("Primary key value already exists: " + value);
        }
    }

    private Object defaultValue(int column) {
        if (columnNullable.get(column)) return null;
        return columnTypes.get(column) == RealmFieldType.STRING ? (Object) "" : (Object) 0L;
    }

    private void checkWritable() {
        if (!transaction.isInWriteTransaction()) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }
}
