package app.cache2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.base.AppContext;
import app.base.RowMapper;
import app.base.db.BaseTable;
import app.base.db.DbUtils;
import app.contacts.dao.PersonGroupTable;
import app.contacts.dao.PersonInGroupTable;
import app.note.store.FileRelationTable;
import app.resource.table.ResControlTable;

/**
 * Base of the DAOs over the app's SQLite database: reads cursors through row mappers and closes them.
 * Each DAO creates its own tables in the shared database.
 */
public class BaseDao {

    public DbHelper dbHelper;
    /** The same helper, under the name that the resource tables' DAOs read it by. */
    public DbHelper DbHelper;

    public BaseDao() {
        this(AppContext.getContext());
    }

    public BaseDao(Context context) {
        dbHelper = DbHelper.getInstance(context);
        this.DbHelper = dbHelper;
    }

    public SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /** Every row of the cursor, mapped; the cursor is closed. */
    public <T> List<T> query(Cursor cursor, RowMapper<T> mapper) {
        List<T> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                T item = mapper.mapRow(cursor);
                if (item != null) {
                    list.add(item);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The first row of the cursor, mapped, or null; the cursor is closed. */
    public <T> T get(Cursor cursor, RowMapper<T> mapper) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Whether the cursor has a row; the cursor is closed. */
    public boolean exist(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** The first column of the first row as text, or null; the cursor is closed. */
    public String queryForString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The app's database that the DAOs share.
     */
    public static class DbHelper extends SQLiteOpenHelper {

        public static final String DATABASE_NAME = "app_data.db";
        public static final int DATABASE_VERSION = 1;

        private static DbHelper instance;

        private final Context context;

        public static synchronized DbHelper getInstance(Context context) {
            if (instance == null) {
                instance = new DbHelper(context.getApplicationContext());
            }
            return instance;
        }

        private DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // the tables that other DAOs read too, or that no DAO creates; the others are created by their DAOs
            BaseTable[] tables = {new ResControlTable(), new PersonGroupTable(), new PersonInGroupTable(),
                    new FileRelationTable()};
            for (BaseTable table : tables) {
                DbUtils.createTable(db, table, table.getTableName());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        public Context getContext() {
            return context;
        }

        public SQLiteDatabase getReadableDb() {
            return getReadableDatabase();
        }

        public SQLiteDatabase getWritableDb() {
            return getWritableDatabase();
        }
    }
}
