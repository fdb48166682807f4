// Small replacement of the Realm API (io.realm.internal) written for this app: one row of a table, read and written by the proxies.
package io.realm.internal;

public class Row {
    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() { return table; }
    public long getIndex() { return index; }

    public String getString(long columnIndex) { return (String) table.get(columnIndex, index); }
    public long getLong(long columnIndex) { return (Long) table.get(columnIndex, index); }

    public void setString(long columnIndex, String value) { table.set(columnIndex, index, value); }
    public void setLong(long columnIndex, long value) { table.set(columnIndex, index, value); }
    public void setNull(long columnIndex) { table.set(columnIndex, index, null); }
}
