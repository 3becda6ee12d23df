package app.base.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The schema of one SQLite table: its column names with their parallel SQL types (and optional
 * default clauses), from which DbUtils creates the table or adds the columns an older copy lacks.
 */
public abstract class BaseTable {

    public abstract String getTableName();

    public abstract String[] getColumns();

    /** SQL type clause of each column, in the order of getColumns (" text", " integer" ...). */
    public abstract String[] getColumnTypes();

    /** Default clause of each column (" DEFAULT 0", or blank for none); null for no defaults. */
    public String[] getColumnDefaults() {
        return null;
    }

    /** Columns of the table's primary key; null when it has none. */
    public String[] getPrimaryKeys() {
        return null;
    }

    /** Columns that get an index each; null for none. */
    public String[] getIndexes() {
        return null;
    }

    /** Table constraints appended to the column list (e.g. "UNIQUE(a, b)"); null for none. */
    public String[] getExtraConstraints() {
        return null;
    }

    /**
     * Brings the table up from an older database version; returns true when the table handled the
     * upgrade itself.
     */
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }
}
