/*
 * SQLite access to the home resource table through BaseDao's dbHelper. The constructor has DbUtils
 * create the table, MAPPER turns each row into a HomeResource and toValues turns a HomeResource
 * into a row, field for field. Reads are per user, newest update first. save and replaceAll run in
 * a transaction, so if a step throws, the user's earlier rows stay as they were.
 */
package app.main.mobile.course.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.resource.home.HomeResource;

import java.util.List;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.base.db.DbUtils;
import app.cache2.BaseDao;
import app.resource.table.TbHomeResourceTable;

/**
 * The resources a user put on the home page, one row per user, catalogue id and key, with the
 * resource as JSON.
 */
public class HomeResourceDao extends BaseDao {

    private static final String WHERE_USER = TbHomeResourceTable.COLUMN_USER_ID + " = ?";
    /**
     * User, catalogue id and key together identify a row; save and deleteByKey match on all three.
     */
    private static final String WHERE_KEY = WHERE_USER + " AND " + TbHomeResourceTable.COLUMN_CATA_ID
            + " = ? AND " + TbHomeResourceTable.COLUMN_RESOURCE_KEY + " = ?";

    /**
     * Fills one HomeResource from the cursor's current row, reading each column by its name, so a
     * read gives back every field toValues wrote.
     */
    private static final RowMapper<HomeResource> MAPPER = new AbstractRowMapper<HomeResource>() {
        @Override
        public HomeResource mapRow(Cursor c) throws SQLiteException {
            HomeResource resource = new HomeResource();
            resource.setUserId(getString(c, TbHomeResourceTable.COLUMN_USER_ID));
            resource.setCataid(getString(c, TbHomeResourceTable.COLUMN_CATA_ID));
            resource.setKey(getString(c, TbHomeResourceTable.COLUMN_RESOURCE_KEY));
            resource.setResourceJson(getString(c, TbHomeResourceTable.COLUMN_RESOURCE_JSON));
            resource.setUpdateTime(getLong(c, TbHomeResourceTable.COLUMN_UPDATE_TIME));
            return resource;
        }
    };

    public HomeResourceDao(Context context) {
        super(context);
        // Runs on each construction, before any query, so the table exists by the first read or
        // write.
        DbUtils.createTable(dbHelper.getWritableDb(), new TbHomeResourceTable(), TbHomeResourceTable.TABLE_NAME);
    }

    public List<HomeResource> listByUser(String userId) {
        // Null columns select all of them; sorting by update time descending puts the latest
        // first, so rows with times 100 and 200 come back as 200, then 100.
        Cursor cursor = dbHelper.getReadableDb().query(TbHomeResourceTable.TABLE_NAME, null, WHERE_USER,
                new String[]{userId}, null, null, TbHomeResourceTable.COLUMN_UPDATE_TIME + " DESC");
        return query(cursor, MAPPER);
    }

    /** Adds the resource, or replaces the row of the same user, catalogue id and key. */
    public void save(HomeResource resource) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        // Delete and insert share one transaction: if the insert throws, endTransaction runs
        // without setTransactionSuccessful and the delete is rolled back, so the old row stays.
        db.beginTransaction();
        try {
            delete(db, resource.getUserId(), resource.getCataid(), resource.getKey());
            db.insert(TbHomeResourceTable.TABLE_NAME, null, toValues(resource));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteByKey(String userId, String cataid, String key) {
        delete(dbHelper.getWritableDb(), userId, cataid, key);
    }

    /** The user's rows become exactly the given resources. */
    public void replaceAll(String userId, List<HomeResource> resources) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        try {
            // Removes every row of the user first; an empty list leaves the user with no rows.
            db.delete(TbHomeResourceTable.TABLE_NAME, WHERE_USER, new String[]{userId});
            for (HomeResource resource : resources) {
                // Each resource is written with its own user id, not the userId argument, so the
                // list's entries should belong to that user.
                db.insert(TbHomeResourceTable.TABLE_NAME, null, toValues(resource));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void delete(SQLiteDatabase db, String userId, String cataid, String key) {
        // With bound arguments; when no row matches, nothing is deleted.
        db.delete(TbHomeResourceTable.TABLE_NAME, WHERE_KEY, new String[]{userId, cataid, key});
    }

    private static ContentValues toValues(HomeResource resource) {
        ContentValues values = new ContentValues();
        values.put(TbHomeResourceTable.COLUMN_USER_ID, resource.getUserId());
        values.put(TbHomeResourceTable.COLUMN_CATA_ID, resource.getCataid());
        values.put(TbHomeResourceTable.COLUMN_RESOURCE_KEY, resource.getKey());
        values.put(TbHomeResourceTable.COLUMN_RESOURCE_JSON, resource.getResourceJson());
        values.put(TbHomeResourceTable.COLUMN_UPDATE_TIME, resource.getUpdateTime());
        return values;
    }
}
