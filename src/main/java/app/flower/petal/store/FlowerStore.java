/*
 * Stores petal standard rows in a single SQLite table through an SQLiteOpenHelper shared across
 * the app. It is built once on the application context, so holding it never keeps an activity
 * alive. Rows are written one at a time with insert and removed per type with clearType. getItems
 * rebuilds the items for one type, and hasData tells whether every requested type has at least one
 * row.
 */
package app.flower.petal.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.resource.flower.PetalStandardValueItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The petal standards kept on the device (SQLite), by flower type: 1 a user's flower, 2 a sub
 * flower.
 */
public class FlowerStore extends SQLiteOpenHelper {

    public static final String DB_NAME = "flower_standard.db";
    public static final String TABLE = "petal_standard";

    private static FlowerStore instance;

    public static synchronized FlowerStore getInstance(Context context) {
        if (instance == null) {
            instance = new FlowerStore(context.getApplicationContext());
        }
        return instance;
    }

    public static FlowerStore from(Context context) {
        return getInstance(context);
    }

    private FlowerStore(Context context) {
        // Schema version 1. Raising this number runs onUpgrade, which discards every stored
        // standard.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (type INTEGER, petals INTEGER, svalue REAL, evalue REAL,"
                + " percentage REAL, stage INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped and recreated rather than migrated, so all rows must be downloaded
        // again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void insert(PetalStandardValueItem item) {
        ContentValues values = new ContentValues();
        values.put("type", item.getType());
        values.put("petals", item.getPetals());
        values.put("svalue", item.getSvalue());
        values.put("evalue", item.getEvalue());
        values.put("percentage", item.getPercentage());
        values.put("stage", item.getStage());
        // The table has no key, so inserting the same item twice stores two rows. clearType is the
        // only way here to remove a type's rows before writing them again.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void clearType(String type) {
        // The type is bound as text. SQLite applies the INTEGER column's affinity to it, so "1"
        // matches rows of type 1.
        getWritableDatabase().delete(TABLE, "type = ?", new String[]{type});
    }

    public List<PetalStandardValueItem> getItems(int type) {
        List<PetalStandardValueItem> items = new ArrayList<>();
        // A null column list reads all columns. No order is given, so rows come back in SQLite's
        // own order.
        Cursor cursor = getReadableDatabase().query(TABLE, null, "type = ?",
                new String[]{String.valueOf(type)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                PetalStandardValueItem item = new PetalStandardValueItem();
                item.setType(cursor.getInt(cursor.getColumnIndex("type")));
                item.setPetals(cursor.getInt(cursor.getColumnIndex("petals")));
                item.setSvalue(cursor.getFloat(cursor.getColumnIndex("svalue")));
                item.setEvalue(cursor.getFloat(cursor.getColumnIndex("evalue")));
                item.setPercentage(cursor.getFloat(cursor.getColumnIndex("percentage")));
                item.setStage(cursor.getInt(cursor.getColumnIndex("stage")));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** Whether standards of every given type are stored. */
    public boolean hasData(int... types) {
        for (int type : types) {
            // The limit "1" reads at most one row per type. For example, hasData(1, 2) with only
            // type-1 rows returns false at type 2. With no types given, the loop never runs and
            // the method returns true.
            Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"type"}, "type = ?",
                    new String[]{String.valueOf(type)}, null, null, null, "1");
            try {
                if (!cursor.moveToFirst()) {
                    return false;
                }
            } finally {
                cursor.close();
            }
        }
        return true;
    }
}
