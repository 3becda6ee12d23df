/*
 * Stores EditorData drafts as rows of the draft table, keyed by id, through the database helper
 * inherited from BaseDao4. toContentValues turns a bean into column values, storing the image list
 * as JSON, and rowMapper reverses that when reading a cursor. save checks exist by id and then
 * calls update or insert, all while holding the store's lock. deleteAll, update and insert take
 * the same lock, so none of them can run between that check and its write. Insert stamps both time
 * columns with one millisecond value; update refreshes only the update time.
 */
package editor.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.editor.bean.EditorData;
import com.google.gson.reflect.TypeToken;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.cache2.BaseDao4;
import json.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EditorDataDraftStore extends BaseDao4 {

    public static EditorDataDraftStore instance;

    /**
     * Lazily builds the shared store from the application context rather than the caller's
     * context; the class-level lock stops two concurrent first calls from creating two stores.
     */
    public static synchronized EditorDataDraftStore getInstance(Context context) {
        if (instance == null) {
            instance = new EditorDataDraftStore(context.getApplicationContext());
        }
        return instance;
    }

    public EditorDataDraftStore(Context context) {
        super(context);
    }

    private String getTableName() {
        return EditorDataDraftSchema.DRAFT_TABLE_NAME;
    }

    /**
     * The id is always passed as a bound selection argument for this placeholder, never joined
     * into the SQL text.
     */
    private String getIdWhereClause() {
        return EditorDataDraftSchema.COLUMN_ID + " = ?";
    }

    /**
     * Copies the six content columns only; insert and update each add their own time columns
     * afterwards.
     */
    private ContentValues toContentValues(EditorData editorData) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EditorDataDraftSchema.COLUMN_ID, editorData.getId());
        contentValues.put(EditorDataDraftSchema.COLUMN_TITLE, editorData.getTitle());
        contentValues.put(EditorDataDraftSchema.COLUMN_CONTENT, editorData.getContent());
        contentValues.put(EditorDataDraftSchema.COLUMN_DESCRIBE, editorData.getDescribe());
        // The image list is kept as one JSON string, which rowMapper parses back into an
        // ArrayList<String>.
        contentValues.put(EditorDataDraftSchema.COLUMN_IMG_LIST, JsonParser.getInstance().toJson(editorData.getImgList()));
        contentValues.put(EditorDataDraftSchema.COLUMN_ATTACHMENT_LIST, editorData.getAttachmentListStr());
        return contentValues;
    }

    public static final RowMapper<EditorData> rowMapper = new AbstractRowMapper<EditorData>() {

        @Override
        public EditorData mapRow(Cursor cursor) throws SQLiteException {
            EditorData editorData = new EditorData();
            editorData.setId(getString(cursor, EditorDataDraftSchema.COLUMN_ID));
            editorData.setTitle(getString(cursor, EditorDataDraftSchema.COLUMN_TITLE));
            editorData.setContent(getString(cursor, EditorDataDraftSchema.COLUMN_CONTENT));
            editorData.setDescribe(getString(cursor, EditorDataDraftSchema.COLUMN_DESCRIBE));
            String imgListStr = getString(cursor, EditorDataDraftSchema.COLUMN_IMG_LIST);
            // The anonymous TypeToken subclass keeps the generic element type at runtime so the
            // parser is told to build a list of strings.
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> imgList = (ArrayList<String>) JsonParser.getInstance().fromJson(imgListStr, type);
            editorData.setImgList(imgList);
            editorData.setAttachmentListStr(getString(cursor, EditorDataDraftSchema.COLUMN_ATTACHMENT_LIST));
            return editorData;
        }
    };

    public boolean deleteAll() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null where clause removes every row; the deleted count is ignored, so this returns
            // true even when the table was already empty.
            db.delete(getTableName(), null, null);
            return true;
        }
    }

    public boolean deleteById(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(getTableName(), getIdWhereClause(), new String[]{
                id
        });
        // False when no row had this id.
        return count > 0;
    }

    public List<EditorData> getAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, null, null, null, null, null);
        // Selects all columns with no ordering, so rows come back in whatever order SQLite
        // returns, each mapped through rowMapper.
        return query(cursor, rowMapper);
    }

    public boolean exist(String id) {
        // A null or empty id counts as absent without a query, which sends save down the insert
        // path.
        if (TextUtils.isEmpty(id))
            return false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, getIdWhereClause(), new String[]{
                id
        }, null, null, null);
        return exist(cursor);
    }

    public boolean save(EditorData editorData) {
        synchronized (this) {
            if (editorData == null)
                return false;
            // Example: saving id "d1" when that row exists overwrites its content and keeps its
            // first create_time; otherwise a new row gets both times set.
            if (exist(editorData.getId())) {
                return update(editorData);
            } else {
                return insert(editorData);
            }
        }
    }

    public EditorData getById(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, getIdWhereClause(), new String[]{
                id
        }, null, null, null);
        return get(cursor, rowMapper);
    }

    public boolean update(EditorData editorData) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues updateValues = toContentValues(editorData);
            // Only update_time is refreshed here, so create_time keeps the value written at
            // insert.
            updateValues.put(EditorDataDraftSchema.COLUMN_UPDATE_TIME, System.currentTimeMillis());
            int count = db.update(getTableName(), updateValues, getIdWhereClause(), new String[]{
                    editorData.getId()
            });
            // False when no row matched, for example when the row was deleted by id after save's
            // existence check.
            return count > 0;
        }
    }

    public boolean insert(EditorData editorData) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues insertValues = toContentValues(editorData);
            // One clock read feeds both columns, so a new row starts with equal create and update
            // times.
            long currentTime = System.currentTimeMillis();
            insertValues.put(EditorDataDraftSchema.COLUMN_CREATE_TIME, currentTime);
            insertValues.put(EditorDataDraftSchema.COLUMN_UPDATE_TIME, currentTime);
            long id = db.insert(getTableName(), null, insertValues);
            // SQLiteDatabase.insert returns -1 on failure, so a positive row id means the row was
            // written.
            return id > 0;
        }
    }
}
