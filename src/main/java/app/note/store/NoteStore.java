/*
 * Stores notes in the local SQLite table note2 and turns its rows into Note objects through three
 * row mappers. Rows are written back from ContentValues that one builder produces. Most list and
 * search queries keep only rows whose user_id is the current account's uid, and many also leave
 * out edit_status 2 and 5. Writes go through the shared instance and lock on it. Inserts and full
 * updates made outside a transaction also add a snapshot to note_his, which is trimmed by age
 * before each addition. Rich editor data goes to EditorDataStore. Sync batches write notes and
 * their images inside one database transaction. Calls that read getCurrentAccount().getUid()
 * dereference the account directly, so they need a current account.
 */
package app.note.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;

import app.api.ErrorReporter;
import app.attachment.AttachmentParser;
import app.cache2.BaseDao4;
import app.cache2.NoteImageDao;
import app.group.dynamic.request.UrlEmojiCodec;
import app.base.AbstractRowMapper;
import app.base.RowMapper;
import editor.cache.EditorDataStore;
import json.JsonParser;
import app.common.storage.PathUtils;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Uses the inherited query, get and exist helpers, each of which is handed a cursor; query and get
 * also take one of the row mappers below.
 */
public class NoteStore extends BaseDao4 {

    /**
     * Created lazily by getInstance. The field is public and not final, so other code can read it
     * or assign it directly.
     */
    public static NoteStore instance;

    /**
     * Reads every column the other two mappers read and also reads user_id. It is the only mapper
     * that sets the user id, and listByEditStatus is its only caller here.
     */
    public static final RowMapper<Note> fullNoteMapper = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor cursor) throws SQLiteException {
            Note note = new Note();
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
            // The sort column holds text, because buildNoteContentValues stores String.valueOf of
            // a double. A null or unparsable value leaves sort at 0, because every exception is
            // swallowed.
            double sort = 0;
            try {
                String sort_str = getString(cursor, "sort");
                sort = Double.parseDouble(sort_str);
            } catch (Exception e) {
            }
            note.setSort(sort);
            note.setEditorId(getString(cursor, "editor_data_id"));
            String attachments = getString(cursor, "attachment");
            // The literal text "null" is treated like an empty column, so such a row gets a null
            // attachment string. A real value was encoded with encodeSupplementary on write and is
            // decoded here. If decoding fails, the raw text is kept.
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
            String temAttachment = getString(cursor, "temp_attachment");
            // Unlike attachment, temp_attachment is not decoded, and an empty string is kept as it
            // is. Only the literal "null" becomes null.
            if (!"null".equals(temAttachment)) {
                note.setTempAttachment_str(temAttachment);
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
            note.setUserId(getString(cursor, "user_id"));
            note.setCategory(getInt(cursor, "category"));
            return note;
        }
    };
    /**
     * Maps the same columns as fullNoteMapper except user_id. Most list and search methods here
     * use it.
     */
    public static final RowMapper<Note> basicNoteMapper = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor cursor) throws SQLiteException {
            Note note = new Note();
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
                String sort_str = getString(cursor, "sort");
                sort = Double.parseDouble(sort_str);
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
            String temAttachment = getString(cursor, "temp_attachment");
            if (!"null".equals(temAttachment)) {
                note.setTempAttachment_str(temAttachment);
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
            note.setCategory(getInt(cursor, "category"));
            return note;
        }
    };
    /**
     * Maps like basicNoteMapper and adds parsed forms: the attachment list and the single temp
     * attachment, both built by AttachmentParser. getNote and listPendingUpload use it.
     */
    public static final RowMapper<Note> parsedNoteMapper = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor cursor) throws SQLiteException {
            Note note = new Note();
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
                String sort_str = getString(cursor, "sort");
                sort = Double.parseDouble(sort_str);
            } catch (Exception e) {
            }
            note.setSort(sort);
            note.setEditorId(getString(cursor, "editor_data_id"));
            String attachments = getString(cursor, "attachment");
            // Here an empty or "null" column skips setAttachments altogether, where the other
            // mappers set null explicitly.
            if (!TextUtils.isEmpty(attachments) && !"null".equals(attachments)) {
                try {
                    attachments = UrlEmojiCodec.decodeSupplementary(attachments);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                note.setAttachments(attachments);
            }
            // Parses the decoded text. If decoding threw, the still-encoded string is parsed
            // instead.
            if (!TextUtils.isEmpty(attachments) && !"null".equals(attachments)) {
                note.setAttachment(AttachmentParser.parseAttachmentList(attachments));
            }
            String temAttachment = getString(cursor, "temp_attachment");
            if (!"null".equals(temAttachment)) {
                note.setTempAttachment_str(temAttachment);
            } else {
                note.setTempAttachment_str(null);
            }
            // An empty temp_attachment string is stored on the note but not parsed.
            if (!TextUtils.isEmpty(temAttachment) && !"null".equals(temAttachment)) {
                note.setTempAttachment(AttachmentParser.parseAttachment(temAttachment));
            }
            note.setRelationId(getString(cursor, "relation_id"));
            note.setTag(getString(cursor, "tag"));
            note.setIsRtf(getInt(cursor, "is_rtf"));
            note.setAction(getInt(cursor, "action"));
            note.setIsNormalSave(getInt(cursor, "is_normal_save"));
            note.setResourcesType(getInt(cursor, "resourcesType"));
            note.setResourcesId(getString(cursor, "resourcesId"));
            note.setExtension(getString(cursor, "extension"));
            note.setCategory(getInt(cursor, "category"));
            return note;
        }
    };

    /**
     * Holds the application context when the instance comes from getInstance. EditorDataStore is
     * reached through it.
     */
    public Context context;
    /**
     * Supplies the readable and writable databases for every query here. saveImage also uses it to
     * find and save image rows.
     */
    public NoteImageDao dbHelper;

    public NoteStore(Context context) {
        super(context);
        this.context = context;
        dbHelper = NoteImageDao.getInstance(context);
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. Only the application
     * context is kept, so the singleton does not hold on to a caller's Activity.
     */
    public static synchronized NoteStore getInstance(Context context) {
        if (null == instance) {
            instance = new NoteStore(context.getApplicationContext());
        }
        return instance;
    }

    public void release() {
    }

    /**
     * Many statements below name "note2" as a literal instead of calling this, so renaming the
     * table means changing both.
     */
    private String noteTableName() {
        return "note2";
    }

    /**
     * Used for single-row reads and writes, with the note's cid as the only bound argument.
     */
    private String idWhereClause() {
        return "local_id = ?";
    }

    /**
     * <b>简单判断笔记是否存在的方法</b>
     * 
     * @param cid
     *            笔记id
     * @return 返回值只有true或false, true表明存在, false不存在
     */
    public boolean exist(String cid) {
        // A null or empty id returns false without querying.
        if (TextUtils.isEmpty(cid)) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only rowid is selected, so the cleanup below can delete individual duplicate rows by
        // rowid.
        Cursor cursor = db.query(noteTableName(), new String[]{"rowid"},
                idWhereClause(), new String[]{cid}, null, null, null);
        try {
            int cursorCount = cursor.getCount();
            // Zero rows means the note is absent. Exactly one row falls through to return true.
            if (cursorCount == 0) {
                return false;
            } else if (cursorCount > 1) {
                // 信息错乱删除多余的信息
                SQLiteDatabase wdb = dbHelper.getWritableDatabase();
                // Deletes every matching row except the last one the cursor returns, leaving one
                // row with this local_id. With three matches, the rows at positions 0 and 1 are
                // deleted and position 2 is kept. The query has no ORDER BY, so SQLite's return
                // order decides which row survives.
                int i = 0;
                while (cursor.moveToNext()) {
                    if (i < cursorCount - 1) {
                        String id = "" + cursor.getLong(0);
                        wdb.delete("note2", "rowid=?", new String[]{id});
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one during the cleanup, reports the note as absent even
            // though rows may exist.
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Reached for a single row and after duplicate cleanup.
        return true;
    }

    /**
     * Removes the rich editor data first and then the note row. The result reflects only the row
     * delete, because the editor delete's outcome is ignored.
     */
    public boolean deleteNote(Note note) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (!TextUtils.isEmpty(note.getEditorId())) {//删除富文本
                EditorDataStore.getInstance(context).deleteById(note.getEditorId());
            }
            boolean ret = true;
            // There is no user_id filter, so the row with this local_id is deleted whatever
            // account owns it.
            long result = db.delete(noteTableName(), idWhereClause(),
                    new String[]{note.getCid()});
            if (result <= 0) {
                ret = false;
            }
            return ret;
        }
    }

    /**
     * Returns the current account's notes except those with edit_status 2 or 5, most recently
     * updated first.
     */
    public List<Note> listActiveNotes() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return query(
                db.query(noteTableName(), null, "user_id =? and edit_status != ? and edit_status != ?",
                        new String[]{AccountManager.getInstance().getCurrentAccount().getUid(), "2", "5"}, null,
                        null, "update_time desc"), basicNoteMapper);
    }

    /**
     * Leaves out only edit_status 5, so notes in status 2 are counted here even though
     * listActiveNotes omits them.
     */
    public int countNotes() {
        int result = 0;
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String query = "select count(1) from note2 where user_id =? and edit_status != ?";
        cursor = db.rawQuery(query, new String[]{AccountManager.getInstance().getCurrentAccount().getUid(), "5"});
        if (cursor != null && cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * The keyword is wrapped in % for a substring LIKE, so % or _ inside the keyword still act as
     * wildcards. With a null notebook there is no book filter and every book is searched.
     * searchNotesInBook instead restricts that case to notes without a book.
     */
    public List<Note> findNotesInBook(String keyword, NoteBook notebook) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String keywords = "%" + keyword + "%";
        String selection = "(title like ? or content like ? ) and edit_status != ? and edit_status != ? and user_id =?";
        if (notebook != null) {
            // The notebook id is inlined as an escaped SQL literal, so the bind array keeps its
            // five entries. String.valueOf turns a null cid into the text "null", which is then
            // matched literally.
            selection += " and notebook_local_id = "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(notebook.getCid()));
        }
        Cursor cursor = db.query(noteTableName(), null, selection,
                new String[]{keywords, keywords, "2", "5", AccountManager.getInstance().getCurrentAccount().getUid()}, null,
                null, "update_time desc");
        return query(cursor, basicNoteMapper);
    }

    /**
     * There is no user_id filter, so rows of every account with this status are returned.
     * fullNoteMapper fills user_id, so callers can tell the accounts apart.
     */
    public List<Note> listByEditStatus(final int editStatus) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return query(db.query(noteTableName(), null, "edit_status = ?",
                new String[]{"" + editStatus}, null, null, "update_time desc"), fullNoteMapper);
    }

    /**
     * Returns every edit status, including 2 and 5, but only for the current account.
     */
    public List<Note> listAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return query(db.query(noteTableName(), null, "user_id =?",
                new String[]{AccountManager.getInstance().getCurrentAccount().getUid()}, null, null, "update_time desc"),
                basicNoteMapper);
    }

    /**
     * Selects the current account's rows whose edit_status is neither 0 nor 5, plus rows in status
     * 0 with picture_uploaded = 0. For example, status 1 is included, status 0 with
     * picture_uploaded 1 is excluded, and status 5 is always excluded.
     */
    public List<Note> listPendingUpload() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Note> list = query(db.query(noteTableName(), null,
                "((edit_status != ? and edit_status != ?) or (edit_status = ? and picture_uploaded = ?)) and user_id =?",
                new String[]{"0", "5", "0", "0", AccountManager.getInstance().getCurrentAccount().getUid()}, null,
                null, "update_time desc"), parsedNoteMapper);
        // Re-sorts by Note's compareTo. Collections.sort is stable, so notes that compare equal
        // keep the update_time desc order from the query.
        Collections.sort(list);
        return list;
    }

    /**
     * A notebook id of NULL and one of '' both count as uncategorized.
     */
    public List<Note> listUncategorized() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Note> list = query(db.query(noteTableName(), null,
                "(notebook_local_id is null or notebook_local_id='' )and edit_status != ? and edit_status != ? and user_id =?",
                new String[]{"2", "5", AccountManager.getInstance().getCurrentAccount().getUid()}, null,
                null, "update_time desc"), basicNoteMapper);
        Collections.sort(list);
        return list;
    }

    /**
     * Overwrites a row with the given data and forces edit_status to 0. version_code is written,
     * and content, title and attachment are always replaced, since buildNoteValues passes
     * dirty=true. The history snapshot is written before the update, so it is recorded even when
     * the update matches no row.
     */
    private boolean updateExisting(Note note) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            boolean result = false;
            note.setEditStatus(0);
            ContentValues values = buildNoteValues(note, true);
            if (note.getEditorData() != null) {
                // Editor data is saved before the row is written, and the result of that save is
                // ignored.
                EditorDataStore.getInstance(context).save(note.getEditorData());
            }
            saveNoteHistory(db, note, null);
            long r = db.update("note2", values, idWhereClause(), new String[]{note.getCid()});
            if (r > 0) {
                result = true;
            }
            return result;
        }
    }

    /**
     * The insert counterpart of updateExisting. It fills in create_time when it is 0 or negative,
     * then stores the note with edit_status 0 and its own version.
     */
    private boolean insertNote(Note note) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (note.getCreateTime() <= 0) {
                note.setCreateTime(System.currentTimeMillis());
            }
            boolean result = false;
            note.setEditStatus(0);
            ContentValues values = buildNoteValues(note, true);
            if (note.getEditorData() != null) {
                EditorDataStore.getInstance(context).save(note.getEditorData());
            }
            saveNoteHistory(db, note, null);
            // db.insert returns -1 on failure and rowids start at 1, so r > 0 means a row was
            // added.
            long r = db.insert("note2", null, values);
            if (r > 0) {
                result = true;
            }
            return result;
        }
    }

    public boolean updateNote(Note note, boolean dirty, String threadInfo) {
        synchronized (this) {
            // getNote matches only the current account's rows and also loads editor data. A note
            // stored under another account therefore yields false here.
            Note local = getNote(note.getCid());
            if (local == null) {
                return false;
            }
            // Relies on Note.equals; when the given note equals the stored copy, nothing is
            // written, not even history.
            if (note.equals(local)) {
                return true;
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // action is set to 1 up front. Only the status-0, not-dirty branch below resets it to
            // 0.
            note.setAction(1);

            // Status changes only when the incoming status is 0: a dirty save moves it to 1 with
            // action 1, and a clean save moves it to 4 with action 0. Any other status is stored
            // unchanged. For example, status 0 with dirty=false is stored as 4 with action 0, and
            // status 3 with dirty=true stays 3 with action 1.
            if (note.getEditStatus() == 0) {
                if (dirty) {
                    note.setEditStatus(1);//本地有修改
                    note.setAction(1);
                } else {
                    note.setEditStatus(4);
                    note.setAction(0);
                }
            }

            // update_time is refreshed on dirty saves, or when the note has no positive time yet.
            // A clean save otherwise keeps the time it was given.
            if (dirty || note.getUpdateTime() <= 0) {
                note.setUpdateTime(System.currentTimeMillis());
            }
            // Only ids, version, status, book and times are copied, then serialized to JSON and
            // reported through ErrorReporter wrapped in a Throwable. The report therefore carries
            // no title or content.
            Note ln = new Note();
            ln.setCid(note.getCid());
            ln.setVersion(note.getVersion());
            ln.setEditStatus(note.getEditStatus());
            ln.setNotebookCid(note.getNotebookCid());
            ln.setCreateTime(note.getCreateTime());
            ln.setUpdateTime(note.getUpdateTime());
            ErrorReporter.getInstance().report(new Throwable("updateNote:note:" + JsonParser.getInstance().toJson(ln)));
            // initVersionCode is false, so a local edit never changes version_code. With
            // dirty=false the content, title and attachment columns are also left as stored.
            ContentValues values = buildNoteContentValues(note, false, dirty);
            boolean success = false;
            // Editor data is saved only on dirty saves. A failed editor save skips the row update
            // and returns false, but the history row below is still written.
            if (note.getEditorData() != null && dirty) {
                success = EditorDataStore.getInstance(context).save(note.getEditorData());
            } else {
                success = true;
            }
            saveNoteHistory(db, note, threadInfo);
            if (success) {
                if (success && db.update("note2", values, idWhereClause(),
                        new String[]{note.getCid()}) > 0) {
                    success = true;
                } else {
                    success = false;
                }
            }
            return success;
        }
    }

    /**
     * 保存同步得到的笔记：已存在则更新，否则新增。
     */
    public boolean saveNoteDirect(Note note) {
        // Guest accounts never store synced notes; the method returns false before any lock or
        // query.
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }

        // The existence check and the write happen under one lock, so no other synchronized write
        // on this instance can insert the same id in between.
        synchronized (this) {
            // exist ignores user_id, so a row with this id owned by another account is overwritten
            // instead of a new row being inserted.
            if (exist(note.getCid())) {
                return updateExisting(note);
            }
            return insertNote(note);
        }
    }

    /**
     * Builds the column values shared by note2 and note_his. With dirty false, content, title and
     * attachment are left out, so an update keeps their stored values. With initVersionCode false,
     * version_code is left out. user_id always comes from the current account, never from the
     * note.
     */
    private ContentValues buildNoteContentValues(Note note, boolean initVersionCode, boolean dirty) {
        ContentValues values = new ContentValues();
        values.put("notebook_local_id", note.getNotebookCid());
        if (dirty) {
            values.put("content", note.getContent());

            values.put("title", note.getTitle());
            String attachments = note.getAttachments();
            // The attachment text is encoded before storage, the reverse of the decoding in the
            // mappers. If encoding fails, the unencoded text is stored. A null or empty value is
            // written unchanged.
            if (!TextUtils.isEmpty(attachments)) {
                try {
                    attachments = UrlEmojiCodec.encodeSupplementary(attachments);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            values.put("attachment", attachments);
        }

        values.put("local_id", note.getCid());
        values.put("edit_status", note.getEditStatus());
        values.put("stick", note.getTop());
        values.put("type", note.getType());
        values.put("user_id", AccountManager.getInstance().getCurrentAccount().getUid());
        values.put("create_time", note.getCreateTime());
        values.put("update_time", note.getUpdateTime());
        // sort is stored as text: a sort of 1.5 is written as "1.5" and parsed back by the
        // mappers.
        values.put("sort", String.valueOf(note.getSort()));
        values.put("temp_attachment", note.getTempAttachment_str());
        values.put("relation_id", note.getRelationId());
        values.put("tag", note.getTag());
        values.put("is_rtf", note.getIsRtf());
        values.put("action", note.getAction());
        values.put("editor_data_id", note.getEditorId());
        if (initVersionCode) {
            values.put("version_code", note.getVersion());
        }
        values.put("is_normal_save", note.getIsNormalSave());
        values.put("resourcesType", note.getResourcesType());
        values.put("resourcesId", note.getResourcesId());
        values.put("extension", note.getExtension());
        values.put("category", note.getCategory());
        return values;
    }

    /**
     * Always includes content, title and attachment.
     */
    private ContentValues buildNoteValues(Note note, boolean initVersionCode) {
        return buildNoteContentValues(note, initVersionCode, true);
    }

    /**
     * Uses the same filter as findNotesInBook with a null notebook, covering the current account's
     * notes in every book.
     */
    public List<Note> searchNotes(String key) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        key = "%" + key + "%";
        return query(
                db.query(noteTableName(), null,
                        "(title like ? or content like ? ) and edit_status != ? and edit_status != ? and user_id =?",
                        new String[]{key, key, "2", "5",
                                AccountManager.getInstance().getCurrentAccount().getUid()}, null, null,
                        "update_time desc"), basicNoteMapper);
    }

    /**
     * With a null notebook only notes without a book (NULL or '') match; findNotesInBook searches
     * all books in that case.
     */
    public List<Note> searchNotesInBook(String key, NoteBook notebook) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        key = "%" + key + "%";
        String selection = "(title like ? or content like ? ) and edit_status != ? and edit_status != ? and user_id =?";

        if (notebook != null) {
            selection += " and notebook_local_id = "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(notebook.getCid()));
        } else {
            selection += " and (notebook_local_id is null or notebook_local_id = '')";
        }
        Cursor cursor = db.query(noteTableName(), null, selection,
                new String[]{key, key, "2", "5",
                        AccountManager.getInstance().getCurrentAccount().getUid()}, null,
                null, "update_time desc");

        return query(cursor, basicNoteMapper);
    }

    /**
     * A null or empty id falls back to listUncategorized. The query for a real book id has no
     * user_id filter, unlike that fallback.
     */
    public List<Note> listByNotebook(String bookid) {
        if (TextUtils.isEmpty(bookid)) {
            return listUncategorized();
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(noteTableName(), null,
                "notebook_local_id =?  and edit_status != ? and edit_status != ?",
                new String[]{bookid, "2", "5"}, null,
                null, "update_time desc");

        List<Note> list = query(cursor, basicNoteMapper);
        Collections.sort(list);
        return list;
    }

    /**
     * Assigns rows with an empty user_id to the current account, and does nothing when the current
     * uid is empty. Rows whose user_id is NULL do not match user_id = '' and are left alone.
     */
    public void migrateUserId() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update note2 set user_id=? where user_id= ?", new String[]{uid, ""});
    }

    /**
     * Builds an IN list of escaped literals. An empty id list gives "local_id in ()", which SQLite
     * accepts and which matches nothing. Results come back in update_time desc order, not in the
     * order of ids.
     */
    public List<Note> listByIds(List<String> ids) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(ids.get(i))));
            if (i < ids.size() - 1) {
                builder.append(",");
            }
        }
        return query(db.query(noteTableName(), null,
                "local_id in (" + builder.toString() + ") and user_id =?",
                new String[]{AccountManager.getInstance().getCurrentAccount().getUid()}, null, null,
                "update_time desc"), basicNoteMapper);
    }

    /**
     * Looks up one note of the current account, matching a null uid as ''. It uses
     * parsedNoteMapper and then attaches the editor data when editor_data_id is set. The result
     * may be null, which updateNote treats as not stored.
     */
    public Note getNote(String cid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (uid == null) {
            uid = "";
        }
        Note note = get(
                db.query(noteTableName(), null, idWhereClause() + "and user_id =?",
                        new String[]{cid, uid},
                        null, null, null), parsedNoteMapper);
        if (note != null && !TextUtils.isEmpty(note.getEditorId())) {
            note.setEditorData(EditorDataStore.getInstance(context).getById(note.getEditorId()));
        }
        return note;
    }

    /**
     * Writes only edit_status; other columns, history and editor data are untouched. The report
     * copy has action set to 0, but only the report; the stored action is not changed.
     */
    public boolean updateEditStatus(Note note) {
        synchronized (this) {
            boolean ret = false;
            Note ln = new Note();
            ln.setCid(note.getCid());
            ln.setVersion(note.getVersion());
            ln.setEditStatus(note.getEditStatus());
            ln.setNotebookCid(note.getNotebookCid());
            ln.setCreateTime(note.getCreateTime());
            ln.setUpdateTime(note.getUpdateTime());
            ln.setAction(0);
            ErrorReporter.getInstance().report(new Throwable("updateEditStatus:note:" + JsonParser.getInstance().toJson(ln)));
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.update("note2", editStatusValues(note), idWhereClause(),
                    new String[]{note.getCid()}) > 0) {
                ret = true;
            }
            return ret;
        }
    }

    private ContentValues editStatusValues(Note note) {
        ContentValues values = new ContentValues();
        values.put("edit_status", note.getEditStatus());
        return values;
    }

    /**
     * Works like insertNote but on the caller's database and without a history row. The caller
     * holds the lock and the open transaction.
     */
    private boolean insertInTransaction(Note note, SQLiteDatabase db) {
        boolean result = false;
        if (db == null) {
            return false;
        }
        if (note.getCreateTime() <= 0) {
            note.setCreateTime(System.currentTimeMillis());
        }
        note.setEditStatus(0);
        ContentValues values = buildNoteValues(note, true);
        if (note.getEditorData() != null) {
            EditorDataStore.getInstance(context).save(note.getEditorData());
        }
        long r = db.insert("note2", null, values);
        if (r > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Works like updateExisting but on the caller's database and without a history row.
     */
    private boolean updateInTransaction(Note note, SQLiteDatabase db) {
        boolean result = false;
        if (db == null) {
            return false;
        }
        note.setEditStatus(0);
        ContentValues values = buildNoteValues(note, true);
        if (note.getEditorData() != null) {
            EditorDataStore.getInstance(context).save(note.getEditorData());
        }
        long r = db.update("note2", values, idWhereClause(), new String[]{note.getCid()});
        if (r > 0) {
            result = true;
        }
        return result;
    }

    /**
     * An alias for updateNote without thread info. It never inserts, so a note that is not stored
     * returns false.
     */
    public boolean saveNote(Note note, boolean dirty) {
        return updateNote(note, dirty, null);
    }

    /**
     * Status 5 deletes the row and its editor data. Status 3 with attachment text longer than
     * 65535 characters is deleted too. Anything else is set to status 2 through updateEditStatus.
     * For example, a status-3 note with a 70000-character attachment string is deleted, while one
     * with 100 characters becomes status 2.
     */
    public boolean saveOrDelete(Note note) {
        if (note.getEditStatus() == 5) {
            return deleteNote(note);
        }
        // 附件过长时直接删除
        if (note.getEditStatus() == 3 &&
                !TextUtils.isEmpty(note.getAttachments()) && note.getAttachments().length() > 65535) {
            return deleteNote(note);
        }
        note.setEditStatus(2);
        return updateEditStatus(note);
    }

    /**
     * Makes the same decision as saveOrDelete, but on the stored copy loaded for the current
     * account. It returns false when there is no such copy.
     */
    public boolean saveOrDeleteById(String cid) {
        Note note = getNote(cid);
        if (note == null) {
            return false;
        }
        if (note.getEditStatus() == 5) {
            return deleteNote(note);
        }
        if (note.getEditStatus() == 3 && !TextUtils.isEmpty(note.getAttachments()) && note.getAttachments().length() > 65535) {
            return deleteNote(note);
        }
        note.setEditStatus(2);
        return updateEditStatus(note);
    }

    /**
     * <b>移动一组 Note 到一个 notebook</b>
     * <p>
     *
     * @param notes      被移动的note 列表
     * @param notebookId 目标Notebook cid
     * @return
     */
    public boolean moveNotesToBook(List<Note> notes, String notebookId) {
        synchronized (this) {
            // A null or empty list counts as success with no write.
            if (notes == null || notes.isEmpty()) {
                return true;
            }
            boolean ret = false;
            boolean hasClean = false;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            StringBuilder builder = new StringBuilder();
            builder.append("local_id").append(" in (");
            for (int i = 0; i < notes.size(); i++) {
                Note note = notes.get(i);
                // Notes with status 0 are gathered into one bulk update that also sets status 4
                // and action 0. Notes with any other status get only their book changed, one at a
                // time, and keep their status.
                if (note.getEditStatus() == 0) {
                    hasClean = true;
                    builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(note.getCid())));
                    // A comma follows every gathered id except one at the last list position. When
                    // the last note is not status 0, the list ends in a comma that is removed
                    // below. For example, notes A(0) and B(1) give "local_id in ('A'," and then
                    // "local_id in ('A')".
                    if (i != notes.size() - 1) {
                        builder.append(",");
                    }
                } else {
                    moveNoteToBook(note, notebookId);
                }
            }

            // "notebook_id in (A,B,)"-->"notebook_id in (A,B)"
            if ((builder.lastIndexOf(",") == builder.length() - 1)) {
                builder.deleteCharAt(builder.length() - 1);
            }
            builder.append(")");

            ContentValues values = new ContentValues();
            values.put("notebook_local_id", notebookId);
            values.put("edit_status", 4);
            values.put("action", 0);
            // If no note has edit status 0, the other notes were already moved one by one above,
            // so there is no bulk update to run.
            if (!hasClean) {
                return true;
            }
            // whereArgs is null because every id is inlined as an escaped literal. There is no
            // user_id filter. The method returns true when at least one row changed, and the
            // per-note moves above do not affect the result.
            long r = db.update("note2", values, builder.toString(), null);
            if (r > 0) {
                ret = true;
            }
            return ret;
        }
    }

    /**
     * Changes only notebook_local_id of the one row matched by the escaped cid. edit_status and
     * action stay as they were. A null note returns false, and moveNotesToBook ignores the result.
     */
    private boolean moveNoteToBook(Note note, String notebookId) {
        boolean ret = false;
        if (note == null) {
            return ret;
        }
        // The lock is reentrant, so calling this from moveNotesToBook, which already holds it,
        // does not block.
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String uuid = note.getCid();
            StringBuilder builder = new StringBuilder();
            builder.append("local_id in (");
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(uuid)));
            builder.append(")");

            ContentValues values = new ContentValues();
            values.put("notebook_local_id", notebookId);
            long r = db.update("note2", values, builder.toString(), null);
            if (r > 0) {
                ret = true;
            }
        }
        return ret;
    }

    public boolean saveNotesInTransaction(List<Note> notes) {
        // Guests are rejected before locking. Every note and its images are written in one
        // transaction.
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
            boolean success = true;
            for (Note note : notes) {
                boolean saved;
                if (existsInDatabase(note.getCid(), db)) {//笔记存在，则更新
                    // Once success is false, the && short-circuits, so no later note is written
                    // and saved stays false. For example, with notes A, B and C where B's update
                    // fails: A and its images are written, B's images are skipped, C is only
                    // checked for existence, and the method returns false.
                    saved = success && updateInTransaction(note, db);
                } else {
                    saved = success && insertInTransaction(note, db);
                }
                // 一旦失败，后续笔记不再保存
                success = saved && saveNoteImages(note, db);
            }
            // The transaction is committed even when success is false, so rows written before a
            // failure are kept. Only an exception thrown in the loop rolls everything back,
            // because endTransaction then runs without this call.
            db.setTransactionSuccessful();
            return success;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Queries through the given database, so inside the open transaction it sees rows already
     * written there, then passes the cursor to the inherited exist overload.
     */
    public boolean existsInDatabase(String cid, SQLiteDatabase db) {
        if (TextUtils.isEmpty(cid)) {
            return false;
        }
        return exist(db.query(noteTableName(), null, idWhereClause(),
                new String[]{cid}, null, null, null));
    }

    /**
     * Same as upsertNoteInBook with no thread info for the history row.
     */
    public boolean upsertNote(Note note) {
        return upsertNoteInBook(note, (String) null);
    }

    /**
     * Used when a note is created locally. It assigns a random UUID when the cid is empty, fills
     * create_time if unset, always sets update_time to now and marks action 1. edit_status is
     * stored as the caller left it, and version_code is not written because initVersionCode is
     * false.
     */
    private boolean insertNewNote(Note note, String threadInfo) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (TextUtils.isEmpty(note.getCid())) {
                note.setCid(UUID.randomUUID().toString());
            }
            if (note.getCreateTime() <= 0) {
                note.setCreateTime(System.currentTimeMillis());
            }
            note.setUpdateTime(System.currentTimeMillis());

            note.setAction(1);
            ContentValues values = buildNoteValues(note, false);
            // History is written before the editor data and the row. A failed editor save returns
            // false without inserting the row, but the history row remains.
            saveNoteHistory(db, note, threadInfo);
            boolean result = false;
            if (note.getEditorData() != null) {
                result = EditorDataStore.getInstance(context).save(note.getEditorData());
            } else {
                result = true;
            }
            if (result) {
                if (result && db.insert("note2", null, values) > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
            return result;
        }
    }

    /**
     * <b>保存笔记：已存在则更新，否则新增</b>
     * <p>
     *
     * @param note Note
     * @param threadInfo 写入历史记录的线程信息
     * @return boolean 是否成功
     */
    public boolean upsertNoteInBook(Note note, String threadInfo) {
        // exist ignores user_id, so an id stored under another account takes the updateNote path.
        // updateNote finds only the current account's notes and returns false in that case.
        synchronized (this) {
            if (exist(note.getCid())) {
                return updateNote(note, true, threadInfo);
            }
            return insertNewNote(note, threadInfo);
        }
    }

    /**
     * Trims old history, then inserts a full snapshot of the note into note_his with version_code
     * and thread_info added. update_time is set to the time of writing, and trimHistory ages
     * entries by this column. Every caller here ignores the result.
     */
    private boolean saveNoteHistory(SQLiteDatabase db, Note note, String threadInfo) {
        trimHistory(db);
        ContentValues values = buildNoteValues(note, false);
        // buildNoteValues was called with initVersionCode false, so the version is added here.
        values.put("version_code", note.getVersion());
        values.put("update_time", System.currentTimeMillis());
        values.put("thread_info", threadInfo);
        long r = db.insert("note_his", null, values);
        return r > 0;
    }

    public boolean saveNoteImages(Note note, SQLiteDatabase db) {
        // A null database counts as failure and a null note as success.
        if (db == null) {
            return false;
        }
        if (note == null) {
            return true;
        }

        List<NoteImage> imgs = note.getImgs();
        boolean success = true;
        if (imgs != null) {
            // Images are saved in order, and the loop stops at the first failure. A failure on the
            // last image also ends with false.
            for (NoteImage img : imgs) {
                if (success) {
                    success = saveImage(img, db);
                } else {
                    return false;
                }
            }
        }
        return success;
    }

    private boolean saveImage(NoteImage img, SQLiteDatabase db) {
        boolean success = true;
        // Images without a code are skipped and count as success. An image already stored under
        // its code is rewritten only when its URL changed, and it keeps the old local path. A new
        // image gets a local path that PathUtils derives from its URL.
        if (img != null && !TextUtils.isEmpty(img.getCode())) {
            TopicImage exist = dbHelper.findByIdInDb(img.getCode(), db);
            if (exist != null) {
                if (!img.getImgUrl().equals(exist.getImgUrl())) {
                    img.setLocalPath(exist.getLocalPath());
                    success = (dbHelper.saveInDb(img, db));
                }
            } else {
                img.setLocalPath(PathUtils.toLocalPath(img.getImgUrl()));
                success = dbHelper.saveInDb(img, db);
            }
        }
        return success;
    }

    private void trimHistory(SQLiteDatabase db) {
        // Reads the oldest history time. An empty table yields NULL, which getLong reads as 0, so
        // the method returns at the check below.
        Cursor cursor = db.rawQuery("select min(update_time) from note_his", null);
        long oldestRecord = 0;
        if (cursor.moveToNext()) {
            oldestRecord = cursor.getLong(0);
        }
        cursor.close();
        if (oldestRecord <= 0) {
            return;
        }
        // 最早记录超过12天时，删除10天前的历史记录
        if (oldestRecord < System.currentTimeMillis() - 1036800000L) {
            db.delete("note_his", "update_time"
                    + "<" + (System.currentTimeMillis() - 864000000L), null);
        }
    }
}
