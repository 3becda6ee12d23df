package app.base;

import android.database.Cursor;

/**
 * A row mapper with typed reads by column name; a column the cursor lacks reads as null or 0.
 */
public abstract class AbstractRowMapper<T> implements RowMapper<T> {

    public String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0L : cursor.getLong(index);
    }
}
