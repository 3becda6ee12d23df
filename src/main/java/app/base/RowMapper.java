package app.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

/**
 * Turns the cursor's current row into an object.
 */
public interface RowMapper<T> {

    T mapRow(Cursor cursor) throws SQLiteException;
}
