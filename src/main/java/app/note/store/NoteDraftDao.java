/*
 * Stores note drafts for the signed-in account in the note_draft SQLite table, maps rows back into
 * Note objects through two row mappers, and keeps rich editor data in EditorDataDraftStore under
 * the note's editor id. Most reads filter by the current uid from AccountManager and order by
 * update_time descending; the two list-based counters map every matching row and return the list
 * size. Writes go through saveDraft/saveDraftWithThread or upsertDraft, which call exist() to
 * choose between update and insert, and exist() also removes duplicate rows sharing a local_id.
 * The saveDraft path also copies each saved note into note_his, pruning old history first. Write
 * methods lock on this instance, so nested calls such as saveDraftWithThread into
 * updateDraftWithThread re-enter the same monitor.
 */
package app.note.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.attachment.AttachmentParser;
import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.cache2.BaseDao4;
import app.group.dynamic.request.UrlEmojiCodec;

import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;

import editor.cache.EditorDataDraftStore;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class NoteDraftDao extends BaseDao4 {

    /**
     * Holds the application context when the object comes from getInstance; it is only used to
     * reach EditorDataDraftStore.
     */
    public Context context;

    /**
     * Lazily created shared instance, set once by getInstance and never cleared here.
     */
    public static NoteDraftDao instance;

    public NoteDraftDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Synchronized so two threads racing on the first call cannot each build an instance; the
     * application context is stored so no shorter-lived context is kept alive.
     */
    public static synchronized NoteDraftDao getInstance(Context cxt) {
        if (instance == null) {
            instance = new NoteDraftDao(cxt.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns every row of the current account whose note_delete is not "1", newest update first,
     * mapped with noteMapper, so editor data and parsed attachment objects are not loaded. A row
     * whose note_delete is NULL also fails the != test, because a comparison with NULL is not true
     * in SQL.
     */
    public List<Note> listActive() {
        String selection = "note_delete != ? and user_id =?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] args = new String[]{"1", AccountManager.getInstance().getAccount().getUid()};
        String orderBy = "update_time desc";
        Cursor cursor = db.query("note_draft", null, selection, args,
                null, null, orderBy);
        return query(cursor, noteMapper);
    }

    /**
     * Lists rows with edit_status 5 and is_normal_save 1 that are not marked deleted, for the
     * current account, newest first.
     */
    public List<Note> listNormalSaved() {
        String selection = "edit_status = ? and user_id =? and is_normal_save =? and note_delete !=?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] args = new String[]{"5", AccountManager.getInstance().getAccount().getUid(), "1", "1"};
        String orderBy = "update_time desc";
        Cursor cursor = db.query("note_draft", null, selection, args,
                null, null, orderBy);
        return query(cursor, noteMapper);
    }

    /**
     * Counts by loading and mapping the same rows as listActive; the ORDER BY has no effect on the
     * result.
     */
    public int countActive() {
        String selection = "note_delete != ? and user_id =?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] args = new String[]{"1", AccountManager.getInstance().getAccount().getUid()};
        String orderBy = "update_time desc";
        Cursor cursor = db.query("note_draft", null, selection, args,
                null, null, orderBy);
        List<Note> result = query(cursor, noteMapper);
        return result.size();
    }

    /**
     * The status is bound as text, so 3 becomes "3"; deleted rows are excluded and results come
     * newest first.
     */
    public List<Note> listByEditStatus(int editStatus) {
        String selection = "note_delete != ? and edit_status = ? and user_id =?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] args = new String[]{"1", editStatus + "", AccountManager.getInstance().getAccount().getUid()};
        String orderBy = "update_time desc";
        Cursor cursor = db.query("note_draft", null, selection, args,
                null, null, orderBy);
        return query(cursor, noteMapper);
    }

    /**
     * Returns the size of the list listByEditStatus would return for the same status.
     */
    public int countByEditStatus(int status) {
        String selection = "note_delete != ? and edit_status = ? and user_id =?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] args = new String[]{"1", status + "", AccountManager.getInstance().getAccount().getUid()};
        String orderBy = "update_time desc";
        Cursor cursor = db.query("note_draft", null, selection, args,
                null, null, orderBy);
        List<Note> result = query(cursor, noteMapper);
        return result.size();
    }

    /**
     * Counts with SQL instead of mapping rows: every row of the current account whose edit_status
     * is not 5, including rows marked deleted. With no result row the count stays 0.
     */
    public int countDrafts() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select count(1) " + "from note_draft " + "where user_id =? and edit_status != ?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getUid(), "5"};
        Cursor cursor = db.rawQuery(sql, args);
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Matches the keyword anywhere in title or content by wrapping it in % on both sides, so
     * "plan" becomes "%plan%"; a null keyword is concatenated as the text "null". Only rows with
     * edit_status 5 are searched, and note_delete is not checked.
     */
    public List<Note> searchDrafts(String keyword) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = "(title like ? or content like ? )"
                + " and edit_status = ? and user_id =?";
        String[] args = new String[]{"%" + keyword + "%", "%" + keyword + "%", "5",
                AccountManager.getInstance().getAccount().getUid()};
        String orderBy = "update_time desc";
        Cursor cursor = db.query("note_draft", null, selection, args,
                null, null, orderBy);
        return query(cursor, noteMapper);
    }

    /**
     * Looks up one non-deleted row by local_id for the current account using fullNoteMapper, then
     * loads its editor data when the row names an editor id.
     */
    public Note findActiveDraft(String localId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String uid = AccountManager.getInstance().getAccount().getUid();
        // Keeps the bind argument non-null, since Android's query binding rejects null selection
        // arguments.
        if (uid == null) uid = "";
        String selection = getLocalIdWhereClause() + "and user_id =? and note_delete !=?";
        String[] args = new String[]{localId, uid, "1"};
        Cursor cursor = db.query("note_draft", null, selection, args, null, null, null);
        Note note = get(cursor, fullNoteMapper);
        if (note != null && !TextUtils.isEmpty(note.getEditorId())) {
            note.setEditorData(EditorDataDraftStore.getInstance(context).getById(note.getEditorId()));
        }
        return note;
    }

    /**
     * Loads the row first so deleteDraft also knows the editor id and removes the stored editor
     * data; returns false when no row of the current account has this id.
     */
    public boolean removeDraftById(String id) {
        Note value = getDraft(id);
        if (value == null) {
            return false;
        } else {
            return deleteDraft(value);
        }
    }

    /**
     * Same lookup as findActiveDraft but without the note_delete filter, so soft-deleted rows are
     * returned too; the update paths use it to confirm the row exists.
     */
    public Note getDraft(String uuid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (uid == null) uid = "";
        String selection = getLocalIdWhereClause() + "and user_id =?";
        String[] args = new String[]{uuid, uid};
        Cursor cursor = db.query("note_draft", null, selection, args, null, null, null);
        Note note = get(cursor, fullNoteMapper);
        if (note != null && !TextUtils.isEmpty(note.getEditorId())) {
            note.setEditorData(EditorDataDraftStore.getInstance(context).getById(note.getEditorId()));
        }
        return note;
    }

    /**
     * Neither this query nor listDrafts filters on note_delete, so rows marked deleted are
     * included.
     */
    public List<Note> listByStatusAndRelation(int editStatus, String relationId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = "edit_status = ? and user_id =? and relation_id =?";
        String[] args = new String[]{editStatus + "", AccountManager.getInstance().getAccount().getUid(), relationId};
        String orderBy = "update_time desc";
        Cursor cursor = db.query("note_draft", null, selection, args,
                null, null, orderBy);
        return query(cursor, noteMapper);
    }

    /**
     * Returns every row of the current account regardless of status or delete flag, newest first.
     */
    public List<Note> listDrafts() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = "user_id =?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getUid()};
        String orderBy = "update_time desc";
        Cursor cursor = db.query("note_draft", null, selection, args,
                null, null, orderBy);
        return query(cursor, noteMapper);
    }

    /**
     * Selects rows with no notebook id (NULL or empty), excluding edit_status 2 and 5, for the
     * current account.
     */
    public List<Note> listUnfiled() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = "(notebook_local_id is null or notebook_local_id='' )"
                + "and edit_status != ? and edit_status != ? and user_id =?";
        String[] args = new String[]{"2", "5", AccountManager.getInstance().getAccount().getUid()};
        String orderBy = "update_time desc";
        Cursor cursor = db.query("note_draft", null, selection, args,
                null, null, orderBy);
        List<Note> notes = query(cursor, noteMapper);
        // Re-sorts with Note's natural ordering, which replaces the update_time order the query
        // produced.
        Collections.sort(notes);
        return notes;
    }

    /**
     * Finds saved rows (edit_status 5) whose is_sync is not 1; a NULL is_sync does not match the
     * != test.
     */
    public List<Note> listUnsynced() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = "is_sync != ? and edit_status = ? and user_id =?";
        String[] args = new String[]{"1", "5", AccountManager.getInstance().getAccount().getUid()};
        String orderBy = "update_time desc";
        Cursor cursor = db.query("note_draft", null, selection, args,
                null, null, orderBy);
        return query(cursor, noteMapper);
    }

    /**
     * Inserts a new row using toDraftValues, which takes user_id from the note and leaves out
     * note_delete, note_uuid and is_sync. No history row is written on this path.
     */
    private boolean insertNewDraft(Note note) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values;
            boolean success;

            boolean insert;
            // A random UUID gives the draft a local_id when the caller supplied none; the note
            // object is changed in place.
            if (TextUtils.isEmpty(note.getCid())) {
                note.setCid(UUID.randomUUID().toString());
            }

            // An existing positive create time is kept; only zero or negative values are replaced
            // with now.
            if (note.getCreateTime() <= 0L) {
                note.setCreateTime(System.currentTimeMillis());
            }

            note.setUpdateTime(System.currentTimeMillis());
            // Status 5 is kept; any other status, e.g. 0 or 1, is stored as 3.
            if (note.getEditStatus() != 5) {
                note.setEditStatus(3);
            }
            note.setAction(1);

            values = this.toDraftValues(note, false);
            success = true;
            // Editor data is saved before the row; if the store reports failure no row is inserted
            // and the method returns false.
            if (note.getEditorData() != null) {
                success = EditorDataDraftStore.getInstance(this.context).save(note.getEditorData());
            }

            if (success) {
                // SQLiteDatabase.insert returns the new row id or -1, so a positive value means
                // the row was written.
                insert = db.insert("note_draft", null, values) > 0;
            } else {
                insert = false;
            }

            return insert;
        }
    }

    /**
     * Builds a value set holding only is_sync, so updateSyncStatus touches no other column.
     */
    private ContentValues syncStatusValues(int is_sync) {
        ContentValues values = new ContentValues();
        values.put("is_sync", is_sync);
        return values;
    }


    /**
     * Removes the stored editor data first, then deletes every row with this local_id for any
     * account; returns true when at least one row went.
     */
    public boolean deleteDraft(Note note) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (!TextUtils.isEmpty(note.getEditorId())) {
                EditorDataDraftStore.getInstance(context).deleteById(note.getEditorId());
            }
            String whereClause = getLocalIdWhereClause();
            String[] whereArgs = new String[]{note.getCid()};
            int affected = db.delete("note_draft", whereClause, whereArgs);
            return affected > 0;
        }
    }

    /**
     * Deletes every row whose edit_status is not 5, with no user_id condition, so drafts of all
     * accounts are removed.
     */
    public boolean deleteUnsaved() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String whereClause = "edit_status != ?";
            String[] whereArgs = new String[]{"5"};
            int rows = db.delete("note_draft", whereClause, whereArgs);
            return rows > 0;
        }
    }

    /**
     * The flag is passed on as isInsert, with no thread info for the history row.
     */
    public boolean updateDraft(Note note, boolean permanent) {
        return updateDraftWithThread(note, permanent, null);
    }

    /**
     * Updates an existing row of the current account and returns false when getDraft finds none.
     * With isInsert true the update time is refreshed and content, title and attachment are
     * written; with false an existing positive update time is kept and those three columns are
     * left as stored.
     */
    public boolean updateDraftWithThread(Note note, boolean isInsert, String thread_info) {
        synchronized (this) {
            Note old = getDraft(note.getCid());
            if (old == null) {
                return false;
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values;
            boolean success;
            boolean success2;

            // Example: with isInsert false and an update time of 0 the note gets the current time;
            // with 1700 it keeps 1700.
            if (isInsert) {
                note.setUpdateTime(System.currentTimeMillis());
            } else {
                if (note.getUpdateTime() <= 0L) {
                    note.setUpdateTime(System.currentTimeMillis());
                }
            }

            values = buildUpdateValues(note, false, isInsert);

            // Editor data is only saved when content is being written; otherwise the update
            // proceeds as if the save succeeded.
            if (note.getEditorData() != null && isInsert) {
                success = EditorDataDraftStore.getInstance(context).save(note.getEditorData());
            } else {
                success = true;
            }

            // The history row is written before the update, so note_his gains an entry even when
            // the editor save or the update fails.
            saveHistory(db, note, thread_info);
            if (success) {
                // Success means at least one row matched the local_id; no user_id condition is
                // applied here.
                success = db.update("note_draft", values,
                        this.getLocalIdWhereClause(), new String[]{note.getCid()}) > 0;
            }

            success2 = success;
            return success2;
        }
    }

    /**
     * Changes only is_sync on rows with this local_id, for any account; returns false when nothing
     * matched.
     */
    public boolean updateSyncStatus(int is_sync, String local_id) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = syncStatusValues(is_sync);

            String whereClause = getLocalIdWhereClause();
            String[] whereArgs = new String[]{local_id};

            int rows = db.update("note_draft", values, whereClause, whereArgs);
            return rows > 0;
        }
    }


    /**
     * Gives the note a random note_uuid if it has none, then saves it; a null note returns false
     * without touching the database.
     */
    public boolean saveDraft(Note note) {
        if (note == null) return false;
        if (TextUtils.isEmpty(note.getNote_uuid())) {
            note.setNote_uuid(UUID.randomUUID().toString());
        }
        return saveDraftWithThread(note, null);
    }

    /**
     * exist() decides the path: an existing local_id is updated with content and a fresh update
     * time, otherwise a new row is inserted; both paths write a history row with the given thread
     * info.
     */
    public boolean saveDraftWithThread(Note note, String thread_info) {
        synchronized (this) {
            boolean success = false;
            if (exist(note.getCid())) {
                success = updateDraftWithThread(note, true, thread_info);
            } else {
                success = insertDraftWithThread(note, thread_info);
            }
            return success;
        }
    }

    /**
     * Unlike insertNewDraft, keeps the caller's edit status, takes user_id from the current
     * account through toValues, writes note_delete, note_uuid and is_sync, and records history
     * before inserting.
     */
    private boolean insertDraftWithThread(Note note, String thread_info) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values;
            boolean success;
            boolean insert;
            // A missing local_id is filled with a random UUID before the values are built, so the
            // row and the history copy carry the same id.
            if (TextUtils.isEmpty(note.getCid())) {
                note.setCid(UUID.randomUUID().toString());
            }
            if (note.getCreateTime() <= 0L) {
                note.setCreateTime(System.currentTimeMillis());
            }
            note.setUpdateTime(System.currentTimeMillis());
            note.setAction(1);
            values = this.toValues(note, false);
            saveHistory(db, note, thread_info);
            success = true;
            if (note.getEditorData() != null) {
                success = EditorDataDraftStore.getInstance(this.context).save(note.getEditorData());
            }

            if (success) {
                insert = db.insert("note_draft", null, values) > 0;
            } else {
                insert = false;
            }
            return insert;
        }
    }


    /**
     * Chooses updateIfChanged with content treated as modified when the local_id exists, otherwise
     * insertNewDraft; neither path writes history.
     */
    public boolean upsertDraft(Note note) {
        synchronized (this) {
            if (exist(note.getCid())) {
                return updateIfChanged(note, true);
            } else {
                return insertNewDraft(note);
            }
        }
    }


    /**
     * Compares the note with the stored row, loaded through fullNoteMapper with editor data, and
     * returns true without writing when Note.equals reports them equal. Otherwise it writes like
     * updateDraftWithThread but may also change the edit status and action.
     */
    public boolean updateIfChanged(Note note, boolean fileIsModified) {
        synchronized (this) {
            Note old = getDraft(note.getCid());
            if (old == null) {
                return false;
            }
            if (note.equals(old)) {
                return true;
            } else {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values;
                boolean success;
                boolean success2;

                note.setAction(1);
                // Only status 0 is changed: modified content gives status 1 with action 1,
                // unmodified gives status 4 with action 0; other statuses keep action 1.
                if (note.getEditStatus() == 0) {
                    if (fileIsModified) {
                        note.setEditStatus(1);
                        note.setAction(1);
                    } else {
                        note.setEditStatus(4);
                        note.setAction(0);
                    }
                }

                if (fileIsModified) {
                    note.setUpdateTime(System.currentTimeMillis());
                } else {
                    if (note.getUpdateTime() <= 0L) {
                        note.setUpdateTime(System.currentTimeMillis());
                    }
                }

                // fileIsModified also decides whether content, title and attachment are written
                // and whether editor data is saved.
                values = buildUpdateValues(note, false, fileIsModified);

                if (note.getEditorData() != null && fileIsModified) {
                    success = EditorDataDraftStore.getInstance(context).save(note.getEditorData());
                } else {
                    success = true;
                }

                if (success) {
                    success = db.update("note_draft", values,
                            this.getLocalIdWhereClause(), new String[]{note.getCid()}) > 0;
                }

                success2 = success;
                return success2;
            }
        }

    }

    /**
     * Builds update values; updateContent controls the content, title and attachment columns and
     * updateVersionCode controls version_code, while user_id always comes from the current account
     * rather than the note.
     */
    private ContentValues buildUpdateValues(Note note, boolean updateVersionCode, boolean updateContent) {
        ContentValues values = new ContentValues();
        values.put("notebook_local_id", note.getNotebookCid());
        if (updateContent) {
            values.put("content", note.getContent());
            values.put("title", note.getTitle());
            String attachment = note.getAttachments();
            // Non-empty attachments are passed through UrlEmojiCodec.encodeSupplementary; if
            // encoding throws, the unencoded text is stored. Null or empty values are stored
            // unchanged.
            if (!TextUtils.isEmpty(attachment)) {
                try {
                    attachment = UrlEmojiCodec.encodeSupplementary(attachment);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            values.put("attachment", attachment);
        }

        values.put("local_id", note.getCid());
        values.put("edit_status", note.getEditStatus());
        values.put("stick", note.getTop());
        values.put("type", note.getType());
        values.put("user_id", AccountManager.getInstance().getAccount().getUid());
        values.put("create_time", note.getCreateTime());
        values.put("update_time", note.getUpdateTime());
        // The double sort value is stored as text, e.g. 1.5 becomes "1.5", and the mappers parse
        // it back with Double.parseDouble.
        values.put("sort", String.valueOf(note.getSort()));
        values.put("temp_attachment", note.getTempAttachment_str());
        values.put("relation_id", note.getRelationId());
        values.put("tag", note.getTag());
        values.put("is_rtf", note.getIsRtf());
        values.put("action", note.getAction());
        values.put("editor_data_id", note.getEditorId());
        if (updateVersionCode) {
            values.put("version_code", note.getVersion());
        }
        values.put("is_normal_save", note.getIsNormalSave());
        values.put("resourcesType", note.getResourcesType());
        values.put("resourcesId", note.getResourcesId());
        values.put("extension", note.getExtension());
        values.put("note_delete", note.getDelete());
        values.put("note_uuid", note.getNote_uuid());
        values.put("is_sync", note.getIsSync());
        return values;
    }

    /**
     * Builds the column values for a new draft row.
     *
     * @param note note to store
     * @return column values keyed by column name
     */
    private ContentValues toDraftValues(Note note, boolean updateVersionCode) {
        // Compared with buildUpdateValues this always writes content, title and attachment, takes
        // user_id from the note, and leaves note_delete, note_uuid and is_sync out of the values.
        ContentValues values = new ContentValues();

        values.put("notebook_local_id", note.getNotebookCid());
        values.put("content", note.getContent());
        values.put("title", note.getTitle());
        String attachment = note.getAttachments();
        if (!TextUtils.isEmpty(attachment)) {
            try {
                attachment = UrlEmojiCodec.encodeSupplementary(attachment);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        values.put("attachment", attachment);
        values.put("local_id", note.getCid());
        values.put("edit_status", note.getEditStatus());
        values.put("stick", note.getTop());
        values.put("type", note.getType());
        values.put("user_id", note.getUserId());
        values.put("create_time", note.getCreateTime());
        values.put("update_time", note.getUpdateTime());
        values.put("sort", String.valueOf(note.getSort()));
        values.put("temp_attachment", note.getTempAttachment_str());
        values.put("relation_id", note.getRelationId());
        values.put("tag", note.getTag());
        values.put("is_rtf", note.getIsRtf());
        values.put("action", note.getAction());
        values.put("editor_data_id", note.getEditorId());
        if (updateVersionCode) {
            values.put("version_code", note.getVersion());
        }
        values.put("is_normal_save", note.getIsNormalSave());
        values.put("resourcesType", note.getResourcesType());
        values.put("resourcesId", note.getResourcesId());
        values.put("extension", note.getExtension());
        return values;
    }

    /**
     * Full value set with content columns, used for inserts and history rows.
     */
    private ContentValues toValues(Note note, boolean updateVersionCode) {
        return buildUpdateValues(note, updateVersionCode, true);
    }

    private String getTableName() {
        return "note_draft";
    }

    private String getUserWhereClause() {
        return "user_id = ?";
    }

    private String getLocalIdWhereClause() {
        return "local_id = ?";
    }


    /**
     * Deletes every row of the current account, saved or not, without removing their editor data
     * from EditorDataDraftStore.
     */
    public boolean clearDrafts() {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            int affected = database.delete(
                    "note_draft", getUserWhereClause(),
                    new String[]{AccountManager.getInstance().getAccount().getUid()});
            return affected > 0;
        }
    }


    /**
     * Mapper for single-note lookups; beyond noteMapper it parses attachments and the temporary
     * attachment into objects and reads is_sync.
     */
    public static final RowMapper<Note> fullNoteMapper = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor cursor) throws SQLiteException {
            Note note = new Note();
            note.setNote_uuid(getString(cursor, "note_uuid"));
            note.setContent(getString(cursor, "content"));
            note.setTitle(getString(cursor, "title"));
            note.setCreateTime(getLong(cursor, "create_time"));
            note.setUpdateTime(getLong(cursor, "update_time"));
            note.setCid(getString(cursor, "local_id"));
            note.setNotebookCid(getString(cursor, "notebook_local_id"));
            note.setVersion(getInt(cursor, "version_code"));
            note.setEditStatus(getInt(cursor, "edit_status"));
            note.setTop(getInt(cursor, "stick"));
            note.setType(getInt(cursor, "type"));
            // A NULL or non-numeric sort string throws inside parseDouble and leaves the value at
            // 0.
            double sort = 0;
            try {
                sort = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
            }
            note.setSort(sort);
            note.setEditorId(getString(cursor, "editor_data_id"));

            String attachments = getString(cursor, "attachment");
            // The literal text "null" is treated like an empty value; anything else is decoded and
            // then stored on the note.
            if (!TextUtils.isEmpty(attachments) && !"null".equals(attachments)) {
                try {
                    attachments = UrlEmojiCodec.decodeSupplementary(attachments);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                note.setAttachments(attachments);
            }
            // The parsed list is only set when the text is non-empty and not "null"; otherwise the
            // note's attachment list is left as Note creates it.
            if (!TextUtils.isEmpty(attachments) && !"null".equals(attachments)) {
                note.setAttachment(AttachmentParser.parseAttachmentList(attachments));
            }
            //临时附件
            String tem = getString(cursor, "temp_attachment");
            // The text "null" becomes a real null, while an empty string is kept as it is.
            if (!"null".equals(tem)) {
                note.setTempAttachment_str(tem);
            } else {
                note.setTempAttachment_str(null);
            }
            // Only non-empty text other than "null" is parsed into a temporary attachment object.
            if (!TextUtils.isEmpty(tem) && !"null".equals(tem)) {
                note.setTempAttachment(AttachmentParser.parseAttachment(tem));
            }

            note.setRelationId(getString(cursor, "relation_id"));
            note.setTag(getString(cursor, "tag"));
            note.setIsRtf(getInt(cursor, "is_rtf"));
            note.setAction(getInt(cursor, "action"));
            note.setIsNormalSave(getInt(cursor, "is_normal_save"));
            note.setResourcesType(getInt(cursor, "resourcesType"));
            note.setResourcesId(getString(cursor, "resourcesId"));
            note.setExtension(getString(cursor, "extension"));
            note.setDelete(getInt(cursor, "note_delete"));
            note.setIsSync(getInt(cursor, "is_sync"));
            return note;
        }
    };


    /**
     * Lighter mapper for list queries: attachments stay as decoded text (null when absent or
     * "null"), no attachment objects are parsed, and is_sync is not read.
     */
    public static final RowMapper<Note> noteMapper = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor cursor) throws SQLiteException {
            Note note = new Note();
            note.setNote_uuid(getString(cursor, "note_uuid"));
            note.setContent(getString(cursor, "content"));
            note.setTitle(getString(cursor, "title"));
            note.setCreateTime(getLong(cursor, "create_time"));
            note.setUpdateTime(getLong(cursor, "update_time"));
            note.setCid(getString(cursor, "local_id"));
            note.setNotebookCid(getString(cursor, "notebook_local_id"));
            note.setVersion(getInt(cursor, "version_code"));
            note.setEditStatus(getInt(cursor, "edit_status"));
            note.setTop(getInt(cursor, "stick"));
            note.setType(getInt(cursor, "type"));
            double sort = 0;
            try {
                sort = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
            }
            note.setSort(sort);
            note.setEditorId(getString(cursor, "editor_data_id"));

            String attachments = getString(cursor, "attachment");
            if (!"null".equals(attachments) && !TextUtils.isEmpty(attachments)) {
                try {
                    attachments = UrlEmojiCodec.decodeSupplementary(attachments);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                note.setAttachments(attachments);
            } else {
                note.setAttachments(null);
            }

            //临时附件
            String tem = getString(cursor, "temp_attachment");
            if (!"null".equals(tem)) {
                note.setTempAttachment_str(tem);
            } else {
                note.setTempAttachment_str(null);
            }

            note.setRelationId(getString(cursor, "relation_id"));
            note.setTag(getString(cursor, "tag"));
            note.setIsRtf(getInt(cursor, "is_rtf"));
            note.setAction(getInt(cursor, "action"));
            note.setIsNormalSave(getInt(cursor, "is_normal_save"));
            note.setResourcesType(getInt(cursor, "resourcesType"));
            note.setResourcesId(getString(cursor, "resourcesId"));
            note.setExtension(getString(cursor, "extension"));
            note.setDelete(getInt(cursor, "note_delete"));
            return note;
        }
    };

    /**
     * Prunes old history first, then inserts the full note values plus version_code, the current
     * time as update_time and the caller's thread info into note_his.
     */
    private boolean saveHistory(SQLiteDatabase db, Note note, String thread_info) {
        purgeOldHistory(db);
        ContentValues values = toValues(note, false);
        values.put("version_code", note.getVersion());
        values.put("update_time", System.currentTimeMillis());
        values.put("thread_info", thread_info);
        return db.insert("note_his", null, values) > 0L;
    }

    /**
     * Reads the oldest history time; an empty table yields no usable value, so the check below
     * returns early.
     */
    private void purgeOldHistory(SQLiteDatabase db) {
        String query = "select min(update_time) from note_his";
        Cursor cursor = db.rawQuery(query, null);
        long min = 0L;
        if (cursor.moveToNext()) {
            min = cursor.getLong(0);
        }
        cursor.close();
        if (min <= 0) {
            return;
        }
        // 12 days in milliseconds is 1,036,800,000, which fits in an int, so this product does not
        // overflow before widening.
        long maxInterval = 12 * 24 * 60 * 60 * 1000;
        long current = System.currentTimeMillis();
        // once history spans more than twelve days, keep only the last ten
        if (min < current - maxInterval) {
            long tenDaysAgo = current - 10 * 24 * 60 * 60 * 1000L;
            // The cutoff is concatenated as a numeric literal, so the delete needs no bind
            // arguments.
            db.delete("note_his", "update_time" + "<" + tenDaysAgo, null);
        }
    }

    /**
     * Soft delete: sets the delete flag and status 5, then saves through saveDraft so the row
     * stays and gains a history entry, while queries filtering note_delete skip it.
     */
    public boolean markDeleted(Note note) {
        if (note == null) return false;
        note.setDelete(1);
        note.setEditStatus(5);
        return saveDraft(note);
    }

    /**
     * Checks by local_id across all accounts, selecting only rowid; an empty id returns false
     * without a query.
     */
    public boolean exist(String localId) {
        if (TextUtils.isEmpty(localId)) return false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), new String[]{"rowid"},
                getLocalIdWhereClause(), new String[]{localId}, null, null, null);
        try {
            int count = cursor.getCount();
            if (count == 0) {
                return false;
            }
            // remove duplicate rows, keeping only the last one
            if (count > 1) {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                int index = 0;
                while (cursor.moveToNext()) {
                    if (index < count - 1) {
                        database.delete("note_draft", "rowid=?", new String[]{"" + cursor.getLong(0)});
                    }
                    index++;
                }

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the same local_id query on the caller's database and passes the cursor to the inherited
     * exist(Cursor) overload; it does not remove duplicates.
     */
    public boolean existsInDatabase(String localId, SQLiteDatabase db) {
        if (TextUtils.isEmpty(localId)) return false;
        Cursor cursor = db.query(getTableName(), null,
                getLocalIdWhereClause(), new String[]{localId}, null, null, null);
        return exist(cursor);
    }
}
