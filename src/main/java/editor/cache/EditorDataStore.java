/*
 * Persists EditorData beans as rows of the main editor data table, keyed by id, through the
 * database helper inherited from BaseDao4. Beans become column values in toContentValues, with the
 * image list turned into JSON, and rowMapper rebuilds beans from cursor rows. save decides between
 * update and insert by calling exist first and holds the store's lock the whole time, the same
 * lock used by deleteAll, update and insert. The time columns are written only by insert, which
 * sets both, and by update, which refreshes update_time alone.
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

public class EditorDataStore extends BaseDao4 {

    public static EditorDataStore instance;

    /**
     * Creates the shared store on first call from the application context; the class-level lock
     * makes concurrent first calls yield a single store.
     */
    public static synchronized EditorDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new EditorDataStore(context.getApplicationContext());
        }
        return instance;
    }

    public EditorDataStore(Context context) {
        super(context);
    }

    private String getTableName() {
        return EditorDataSchema.TABLE_NAME;
    }

    /**
     * Paired with a one-element argument array at each call, so the id value is bound by SQLite
     * instead of being written into the SQL.
     */
    private String getIdWhereClause() {
        return EditorDataSchema.COLUMN_ID + " = ?";
    }

    /**
     * Leaves out the create and update time columns so each write path can decide which of them to
     * set.
     */
    private ContentValues toContentValues(EditorData editorData) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EditorDataSchema.COLUMN_ID, editorData.getId());
        contentValues.put(EditorDataSchema.COLUMN_TITLE, editorData.getTitle());
        contentValues.put(EditorDataSchema.COLUMN_CONTENT, editorData.getContent());
        contentValues.put(EditorDataSchema.COLUMN_DESCRIBE, editorData.getDescribe());
        // The list is saved as JSON text; rowMapper expects that text to parse as a list of
        // strings.
        contentValues.put(EditorDataSchema.COLUMN_IMG_LIST, JsonParser.getInstance().toJson(editorData.getImgList()));
        contentValues.put(EditorDataSchema.COLUMN_ATTACHMENT_LIST, editorData.getAttachmentListStr());
        return contentValues;
    }

    public static final RowMapper<EditorData> rowMapper = new AbstractRowMapper<EditorData>() {

        @Override
        public EditorData mapRow(Cursor cursor) throws SQLiteException {
            EditorData editorData = new EditorData();
            editorData.setId(getString(cursor, EditorDataSchema.COLUMN_ID));
            editorData.setTitle(getString(cursor, EditorDataSchema.COLUMN_TITLE));
            editorData.setContent(getString(cursor, EditorDataSchema.COLUMN_CONTENT));
            editorData.setDescribe(getString(cursor, EditorDataSchema.COLUMN_DESCRIBE));
            String imgListStr = getString(cursor, EditorDataSchema.COLUMN_IMG_LIST);
            // The TypeToken subclass records the full ArrayList<String> type so the parser knows
            // the element type despite erasure.
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> imgList = (ArrayList<String>) JsonParser.getInstance().fromJson(imgListStr, type);
            editorData.setImgList(imgList);
            editorData.setAttachmentListStr(getString(cursor, EditorDataSchema.COLUMN_ATTACHMENT_LIST));
            return editorData;
        }
    };

    public boolean deleteAll() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Passing null as the where clause clears the whole table; the result is true whatever
            // the row count.
            db.delete(getTableName(), null, null);
            return true;
        }
    }

    public boolean deleteById(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(getTableName(), getIdWhereClause(), new String[]{
                id
        });
        // True only if at least one row with this id was removed.
        return count > 0;
    }

    public List<EditorData> getAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, null, null, null, null, null);
        // No selection, order or limit, so every row is read in unspecified order and mapped with
        // rowMapper.
        return query(cursor, rowMapper);
    }

    public boolean exist(String id) {
        // Null or empty ids are reported as missing without touching the database.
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
            // Example: id "n7" already stored leads to an update that keeps its create_time; an
            // unknown or empty id leads to an insert with both times set.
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
            // Refreshes update_time only; create_time stays as the insert wrote it.
            updateValues.put(EditorDataSchema.COLUMN_UPDATE_TIME, System.currentTimeMillis());
            int count = db.update(getTableName(), updateValues, getIdWhereClause(), new String[]{
                    editorData.getId()
            });
            // A zero count, such as for an id with no row, gives false.
            return count > 0;
        }
    }

    public boolean insert(EditorData editorData) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues insertValues = toContentValues(editorData);
            // A single timestamp is used for both columns so a new row starts with equal create
            // and update times.
            long currentTime = System.currentTimeMillis();
            insertValues.put(EditorDataSchema.COLUMN_CREATE_TIME, currentTime);
            insertValues.put(EditorDataSchema.COLUMN_UPDATE_TIME, currentTime);
            long id = db.insert(getTableName(), null, insertValues);
            // SQLiteDatabase.insert gives -1 when the row cannot be written, so only a positive
            // row id counts as success.
            return id > 0;
        }
    }
}
