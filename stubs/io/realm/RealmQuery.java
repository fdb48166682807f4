// Small replacement of the Realm API (io.realm) written for this app: a query over one model's table; conditions are checked when findAll or max runs.
package io.realm;

import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Long> columns = new ArrayList<Long>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        columns.add(column(fieldName, RealmFieldType.STRING));
        values.add(value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        columns.add(column(fieldName, RealmFieldType.INTEGER));
        values.add((long) value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, clazz, rows());
    }

    /** The largest value of an integer field among the matching rows; null when none match. */
    public Number max(String fieldName) {
        // Only integer fields are accepted in this stub; other field types throw
        // IllegalArgumentException, unlike Realm's max, which also takes float and double fields.
        long column = column(fieldName, RealmFieldType.INTEGER);
        Table table = realm.getTable(clazz);
        Long max = null;
        for (long row : rows()) {
            Long value = (Long) table.get(column, row);
            if (value != null && (max == null || value > max)) max = value;
        }
        return max;
    }

    private long column(String fieldName, RealmFieldType type) {
        realm.checkIfValid();
        Long column = realm.columnIndices.getColumnInfo(clazz).getIndicesMap().get(fieldName);
        if (column == null || realm.getTable(clazz).getColumnType(column) != type) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + clazz.getSimpleName() + " is not of type " + type);
        }
        return column;
    }

    private List<Long> rows() {
        realm.checkIfValid();
        Table table = realm.getTable(clazz);
        List<Long> found = new ArrayList<Long>();
        for (long row = 0; row < table.size(); row++) {
            boolean matches = true;
            for (int i = 0; i < columns.size() && matches; i++) {
                Object value = values.get(i);
                Object cell = table.get(columns.get(i), row);
                matches = value == null ? cell == null : value.equals(cell);
            }
            if (matches) found.add(row);
        }
        return found;
    }
}
