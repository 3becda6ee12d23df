/*
 * Caches notice folders in the local SQLite table list_noticefolder, with every read and write
 * scoped to the puid of the account current at call time. One shared instance comes from
 * getInstance, and building it creates the table before any query runs. save checks whether the
 * folderId already exists under that puid, then updates the row or inserts a new one. toValues
 * turns a Folders into a row and MAPPER turns a row back into a Folders, so their column names
 * must stay in step.
 */
package notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.base.db.DbUtils;
import app.cache2.BaseDao;

import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;

import java.util.List;

/**
 * 通知文件夹本地化。
 */
public class FolderDao extends BaseDao {
    public static FolderDao instance;

    /**
     * Synchronized lazy creation gives callers one shared instance, and it keeps the application
     * context rather than the caller's context.
     */
    public static synchronized FolderDao getInstance(Context context) {
        if(instance == null){
            instance = new FolderDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The table is created here, so every query in this class can assume it exists.
     */
    public FolderDao(Context context) {
        super(context);
        DbUtils.createTable(dbHelper.getWritableDb(), new NoticeFolderTable(), NoticeFolderTable.TABLE_NAME);
    }


    /**
     * The text is wrapped in % signs for a substring match: "work" becomes "%work%" and matches
     * "Homework". Any % or _ inside str also acts as a wildcard, and a null str turns into the
     * literal "%null%".
     */
    public List<Folders> searchByName(String str){
        Cursor cursor = dbHelper.getReadableDb()
                .query("list_noticefolder", null, "folderName like ?  and puid =?",
                        new String[]{"%" + str + "%",AccountManager.getInstance().getCurrentAccount().getPuid()}, null, null, null);
        return query(cursor, MAPPER);
    }

    public int count(){
        //统计本地数据库个数。
        SQLiteDatabase db = dbHelper.getReadableDb();
        // count(1) yields a single row, so the count is read from column 0. If the cursor is null
        // or has no row, the method returns 0.
        Cursor cursor = db.rawQuery("select count(1) from list_noticefolder where puid =?",new String[]{AccountManager.getInstance().getCurrentAccount().getPuid()});
        int count = 0;
        if(cursor != null && cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        if(cursor != null){
            cursor.close();
        }
        return count;
    }

    public List<Folders> getAll() {
        // Folders come back with the highest folderOrder first.
        Cursor cursor = dbHelper.getReadableDb().query("list_noticefolder", null, "puid =?", new String[]{AccountManager.getInstance().getCurrentAccount().getPuid()}, null, null, "folderOrder desc");
        return query(cursor, MAPPER);
    }


    public boolean delete(String folderId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String whereClause = "folderId =? and puid =?";
        // This returns true however many rows are removed, including none.
        db.delete("list_noticefolder", whereClause, new String[]{folderId,AccountManager.getInstance().getCurrentAccount().getPuid()});
        return true;
    }

    public Folders getById(String folderId) {
        Cursor cursor = dbHelper.getReadableDb().query("list_noticefolder", null, "folderId =? and puid =?", new String[]{folderId,AccountManager.getInstance().getCurrentAccount().getPuid()}, null, null, null);
        return get(cursor, MAPPER);
    }

    /**
     * The puid comes from the current account, not from info, so a saved row belongs to whichever
     * account is active when save runs.
     */
    private ContentValues toValues(Folders info) {
        ContentValues values = new ContentValues();
        values.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        values.put("folderId", info.getId());
        values.put("createrPuid", info.getCreaterPuid());
        values.put("folderTop", info.getTop());
        values.put("folderName", info.getFolderName());
        values.put("noticeCount", info.getNoticeCount());
        values.put("folderOrder", info.getOrder());
        values.put("folderUuid", info.getUuid());
        values.put("unreadCount", info.getNoReadCount());
        values.put("folderPid", info.getPid());
        values.put("sendFolder", info.getSendFolder());
        return values;
    }

    /**
     * A null folder saves nothing and returns false. Otherwise the existence check on info.getId()
     * decides between update and insert.
     */
    public boolean save(Folders info) {
        if (info == null) {
            return false;
        }
        if (isIdExists(info.getId())) {
            return update(info);
        } else {
            return insert(info);
        }
    }

    public boolean update(Folders info) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = toValues(info);
        // The local named folderId holds the current puid and is bound to the puid placeholder.
        // The id is turned into a string because selection arguments are strings.
        String folderId = AccountManager.getInstance().getCurrentAccount().getPuid();
        String whereClause = "folderId =? and puid =?";
        int rowAffected = db.update("list_noticefolder", values, whereClause, new String[]{info.getId() + "", folderId});
        return rowAffected > 0;
    }

    public boolean insert(Folders info) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = toValues(info);
        return db.insert("list_noticefolder", null, values) > 0;
    }

    public boolean deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete("list_noticefolder","puid =?", new String[]{AccountManager.getInstance().getCurrentAccount().getPuid()});
        return true;
    }

    /**
     * This returns false only for a null or empty list. The result of each save is ignored, so
     * true does not mean every row was written.
     */
    public boolean saveAll(List<Folders> infos) {
        if (infos == null || infos.isEmpty()) {
            return false;
        }
        for (Folders info : infos) {
            save(info);
        }
        return true;
    }

    public boolean isIdExists(int id) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Cursor cursor = db.query("list_noticefolder", null, "folderId =? and puid =?", new String[]{id+"",puid}, null, null, null);
        return exist(cursor);
    }

    /**
     * The puid column is not read back, since every query here already filters by it.
     */
    public static final RowMapper<Folders> MAPPER = new AbstractRowMapper<Folders>() {
        @Override
        public Folders mapRow(Cursor cursor) throws SQLiteException {
            Folders info = new Folders();
            info.setId(getInt(cursor, "folderId"));
            info.setCreaterPuid(getInt(cursor, "createrPuid"));
            info.setTop(getInt(cursor, "folderTop"));
            info.setFolderName(getString(cursor, "folderName"));
            info.setNoticeCount(getInt(cursor, "noticeCount"));
            info.setOrder((getInt(cursor, "folderOrder")));
            info.setUuid(getString(cursor, "folderUuid"));
            info.setNoReadCount(getInt(cursor, "unreadCount"));
            info.setPid(getInt(cursor,"folderPid"));
            info.setSendFolder(getInt(cursor, "sendFolder"));
            return info;
        }
    };
}
