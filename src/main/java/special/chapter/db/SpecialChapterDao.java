/*
 * Stores and looks up per-special download records in a SQLite table reached through the BaseDao
 * helper; each row holds user id, special id, download URL, chapter count and status. getInstance
 * builds one instance lazily, and the constructor registers the table before any query runs.
 * create builds a record stamped with the current account's puid, insert writes it through
 * toContentValues, queryBySpecialId reads matches through ROW_MAPPER, and delete removes them, all
 * keyed by the same special-id where clause.
 */
package special.chapter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.downloadspecial.bean.SpecialForChapterItem;
import com.elnoren.study.account.AccountManager;

import app.net.http2.StringUtils3;
import app.base.AbstractRowMapper;
import app.base.db.DbUtils;
import app.base.RowMapper;
import app.cache2.BaseDao;
import special.chapter.model.SpecialChapterTable;

import java.util.List;

public class SpecialChapterDao extends BaseDao {

    public static SpecialChapterDao instance;

    /**
     * Double-checked locking: the outer check avoids locking once built, and the inner check stops
     * two threads that both saw null from each building an instance. The application context is
     * kept so that no shorter-lived context is held.
     */
    public static SpecialChapterDao getInstance(Context context) {
        if (instance == null) {
            synchronized (SpecialChapterDao.class) {
                if (instance == null) {
                    instance = new SpecialChapterDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Reads the same five columns that toContentValues writes. A column added to one must be added
     * to the other, or that field round-trips as its default.
     */
    public static final RowMapper<SpecialForChapterItem> ROW_MAPPER = new AbstractRowMapper<SpecialForChapterItem>() {
        @Override
        public SpecialForChapterItem mapRow(Cursor cursor) throws SQLiteException {
            SpecialForChapterItem item = new SpecialForChapterItem();
            item.setPuid(getString(cursor, SpecialChapterTable.COLUMN_USER_ID));
            item.setSpecialId(getString(cursor, SpecialChapterTable.COLUMN_SPECIAL_ID));
            item.setDownloadUrl(getString(cursor, SpecialChapterTable.COLUMN_DOWNLOAD_URL));
            item.setChapterCount(getInt(cursor, SpecialChapterTable.COLUMN_CHAPTER_COUNT));
            item.setStatus(getInt(cursor, SpecialChapterTable.COLUMN_STATUS));
            return item;
        }
    };

    public SpecialChapterDao(Context context) {
        super(context);
        // Registering here, on the writable database, makes the table available before the first
        // insert or query through this DAO.
        DbUtils.registerTable(dbHelper.getWritableDatabase(), new SpecialChapterTable(), SpecialChapterTable.TABLE_NAME);
    }

    public List<SpecialForChapterItem> queryBySpecialId(String specialId) {
        // The special id is bound to the "?" in getWhereClause rather than concatenated, so any
        // value is matched literally. An id matching no row yields an empty result from query.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM " + SpecialChapterTable.TABLE_NAME + " WHERE " + getWhereClause(), new String[]{specialId});
        return query(cursor, ROW_MAPPER);
    }

    public long insert(SpecialForChapterItem item) {
        return dbHelper.getWritableDatabase().insert(SpecialChapterTable.TABLE_NAME, null, toContentValues(item));
    }

    /**
     * Returns -1 for a null or empty id, which lets callers tell a rejected id from a valid id
     * that matched 0 rows.
     */
    public int delete(String specialId) {
        if (StringUtils3.isEmpty(specialId)) {
            return -1;
        }
        return dbHelper.getWritableDatabase().delete(SpecialChapterTable.TABLE_NAME, getWhereClause(), new String[]{specialId});
    }

    private String getWhereClause() {
        return SpecialChapterTable.COLUMN_SPECIAL_ID + " = ? ";
    }

    /**
     * Chapter count is not set here, so an item built by create is inserted with whatever default
     * SpecialForChapterItem holds for it.
     */
    public static SpecialForChapterItem create(String specialId, String downloadUrl, int status) {
        SpecialForChapterItem item = new SpecialForChapterItem();
        item.setStatus(status);
        item.setDownloadUrl(downloadUrl);
        item.setSpecialId(specialId);
        item.setPuid(AccountManager.getInstance().getAccount().getPuid());
        return item;
    }

    private ContentValues toContentValues(SpecialForChapterItem item) {
        ContentValues values = new ContentValues();
        values.put(SpecialChapterTable.COLUMN_USER_ID, item.getPuid());
        values.put(SpecialChapterTable.COLUMN_SPECIAL_ID, item.getSpecialId());
        values.put(SpecialChapterTable.COLUMN_DOWNLOAD_URL, item.getDownloadUrl());
        values.put(SpecialChapterTable.COLUMN_CHAPTER_COUNT, item.getChapterCount());
        values.put(SpecialChapterTable.COLUMN_STATUS, item.getStatus());
        return values;
    }

}
