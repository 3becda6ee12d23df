package app.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates, checks and migrates the tables described by a BaseTable. Table names are the caller's
 * (a table may be created under several names, one per account); values are bound as parameters.
 */
public class DbUtils {

    /** The CREATE TABLE statement for the table under the given name. */
    private static String createTableSql(BaseTable table, String tableName) {
        String[] columns = table.getColumns();
        String[] types = table.getColumnTypes();
        String[] defaults = table.getColumnDefaults();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columnDefinition(columns[i], types, defaults, i));
        }
        String[] primaryKeys = table.getPrimaryKeys();
        if (primaryKeys != null && primaryKeys.length > 0) {
            sql.append(", PRIMARY KEY (").append(join(primaryKeys)).append(")");
        }
        String[] constraints = table.getExtraConstraints();
        if (constraints != null) {
            for (String constraint : constraints) {
                sql.append(", ").append(constraint);
            }
        }
        return sql.append(")").toString();
    }

    private static String columnDefinition(String column, String[] types, String[] defaults, int i) {
        String definition = column;
        if (types != null && i < types.length && types[i] != null) {
            definition += types[i];
        }
        if (defaults != null && i < defaults.length && defaults[i] != null && !defaults[i].trim().isEmpty()) {
            definition += defaults[i];
        }
        return definition;
    }

    /** Creates the table and its indexes unless they exist. */
    public static void createTable(SQLiteDatabase db, BaseTable table, String tableName) {
        db.execSQL(createTableSql(table, tableName));
        String[] indexes = table.getIndexes();
        if (indexes != null) {
            for (String column : indexes) {
                db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_" + column + " ON " + tableName + " (" + column + ")");
            }
        }
    }

    public static void registerTable(SQLiteDatabase db, BaseTable table, String tableName) {
        createTable(db, table, tableName);
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tableName});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The names of the columns the table has in the database, in their order. */
    public static String[] queryColumnNames(SQLiteDatabase db, String tableName) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return names.toArray(new String[0]);
    }

    /** Adds to an existing table the columns of the schema that it lacks; its rows are kept. */
    public static void addMissingColumns(SQLiteDatabase db, BaseTable table, String tableName) {
        List<String> existing = Arrays.asList(queryColumnNames(db, tableName));
        String[] columns = table.getColumns();
        for (int i = 0; i < columns.length; i++) {
            if (!existing.contains(columns[i])) {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
                        + columnDefinition(columns[i], table.getColumnTypes(), table.getColumnDefaults(), i));
            }
        }
    }

    /** Creates the table if it is missing, else brings its columns up to the schema. */
    public static void updateTable(SQLiteDatabase db, BaseTable table, String tableName) {
        if (tableExists(db, tableName)) {
            addMissingColumns(db, table, tableName);
        } else {
            createTable(db, table, tableName);
        }
    }

    public static void upgradeTable(SQLiteDatabase db, BaseTable table, String tableName) {
        updateTable(db, table, tableName);
    }

    /**
     * Copies the rows of one table into another, for the columns both have: the source's columns
     * as they are in the database, the target's as its schema names them.
     */
    public static void copyTableData(SQLiteDatabase db, String toTable, String fromTable, String[] fromColumns, String[] toColumns) {
        List<String> shared = new ArrayList<>();
        List<String> target = Arrays.asList(toColumns);
        for (String column : fromColumns) {
            if (target.contains(column)) {
                shared.add(column);
            }
        }
        if (shared.isEmpty()) {
            return;
        }
        String columns = join(shared.toArray(new String[0]));
        db.execSQL("INSERT INTO " + toTable + " (" + columns + ") SELECT " + columns + " FROM " + fromTable);
    }

    private static String join(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
