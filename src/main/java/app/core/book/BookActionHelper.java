package app.core.book;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.common.data.base.BaseProvider;

/**
 * Book actions of the reader screens that touch the book database: the "recently read" record
 * of a book (where reading stands, and where the book came from).
 */
public class BookActionHelper {

    private final Context context;

    public BookActionHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Records that a book was read up to a page: one row per book in t_recent, replaced on each
     * call. fromType says where the book was opened from; extInfo and title are kept with it.
     */
    public boolean saveReadRecord(String ssid, int fromType, int pageNo, int pageType, String extInfo, String title) {
        if (ssid == null) {
            return false;
        }
        SQLiteDatabase db = BaseProvider.dbHelper(context).getWritableDatabase();
        String now = String.valueOf(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("fromType", fromType);
        values.put("pageNo", pageNo);
        values.put("pageType", pageType);
        values.put("extInfo", extInfo);
        values.put("title", title);
        values.put("updateTime", now);
        int updated = db.update("t_recent", values, "ssid=?", new String[]{ssid});
        if (updated > 0) {
            return true;
        }
        values.put("insertTime", now);
        return db.insert("t_recent", "title", values) != -1;
    }
}
