/*
 * Keeps the reader's downloaded fonts and book marks in one SQLite file, reached through a single
 * process-wide instance built on the application context. saveFont writes fonts and findFont reads
 * them back, reporting every font it finds as fully downloaded. Highlights, notes and bookmarks
 * each have add, delete and get methods. Adding replaces any row with the same uuid. Deleting
 * either flags the row or removes it, depending on the mark's operation, and the list queries skip
 * flagged rows. The book id of a highlight is read from BookIdStore when it is added, not taken
 * from the mark.
 */
package reader.model.font;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.reader.epub.BookFont;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import base.lib.reader.util.BookIdStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's local database: downloaded fonts (one row per font id with its file path) and the
 * marks of books (highlights/notes and bookmarks, by uuid). A deleted mark stays as a DELETE row
 * until its deletion is synced; a synced deletion (any other operation) removes the row.
 */
public class FontDatabase extends SQLiteOpenHelper {

    public static final String DB_NAME = "lib_reader_fonts.db";
    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade
     * instead of onCreate on devices that already hold version 1.
     */
    public static final int DB_VERSION = 1;
    public static final String TABLE_FONT = "font";
    public static final String TABLE_PAGE_MARK = "page_mark";
    public static final String TABLE_BOOKMARK = "bookmark";

    /**
     * Lazily created single instance shared by all callers; getInstance is synchronized so two
     * threads cannot build two helpers.
     */
    private static FontDatabase instance;

    public static synchronized FontDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is held so the singleton does not keep an activity alive;
            // addMark also uses it to read the current book id.
            instance = new FontDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Only used by addMark, to look up the id of the open book.
     */
    private final Context context;

    private FontDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // objectId is the primary key, so saving a font with a known id overwrites its row (see
        // saveFont).
        db.execSQL("CREATE TABLE " + TABLE_FONT + " (objectId TEXT PRIMARY KEY, name TEXT, url TEXT,"
                + " suffix TEXT, size INTEGER, fileSize INTEGER, image_2x TEXT, image_3x TEXT, fontPath TEXT)");
        // A highlight or note covers a range from (fileId, contentId, offset) to (fileId2,
        // contentId2, offset2) and is keyed by uuid; operation holds the ordinal of
        // PageMark.OPERATION.
        db.execSQL("CREATE TABLE " + TABLE_PAGE_MARK + " (uuid TEXT PRIMARY KEY, bookId TEXT, puid TEXT,"
                + " fileId INTEGER, contentId INTEGER, offset INTEGER, fileId2 INTEGER, contentId2 INTEGER,"
                + " offset2 INTEGER, content TEXT, chapterTitle TEXT, noteCid TEXT, operation INTEGER,"
                + " createTime INTEGER, modifyTime INTEGER)");
        // Bookmarks are keyed by uuid; operation holds the ordinal of BookMarks.OPERATION, and
        // version is stored as given.
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + " (uuid TEXT PRIMARY KEY, bookId TEXT, userId TEXT,"
                + " fileId INTEGER, contentId INTEGER, offset INTEGER, content TEXT, operation INTEGER,"
                + " version INTEGER, createTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores (or replaces) a downloaded font. */
    public void saveFont(BookFont font) {
        ContentValues values = new ContentValues();
        values.put("objectId", font.getObjectId());
        values.put("name", font.getName());
        values.put("url", font.getUrl());
        values.put("suffix", font.getSuffix());
        values.put("size", font.getSize());
        values.put("fileSize", font.getFileSize());
        values.put("image_2x", font.getImage_2x());
        values.put("image_3x", font.getImage_3x());
        values.put("fontPath", font.getFontPath());
        // CONFLICT_REPLACE deletes any row with the same objectId and inserts this one, so every
        // column is rewritten from the font, including a null fontPath.
        getWritableDatabase().insertWithOnConflict(TABLE_FONT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored font of the given id, or null. */
    public BookFont findFont(String objectId) {
        // A null id returns early instead of being bound as a query argument.
        if (objectId == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(TABLE_FONT, null, "objectId = ?",
                new String[]{objectId}, null, null, null);
        try {
            // No row for the id yields null; the finally block still closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            BookFont font = new BookFont();
            font.setObjectId(cursor.getString(cursor.getColumnIndex("objectId")));
            font.setName(cursor.getString(cursor.getColumnIndex("name")));
            font.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            font.setSuffix(cursor.getString(cursor.getColumnIndex("suffix")));
            font.setSize(cursor.getLong(cursor.getColumnIndex("size")));
            font.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
            font.setImage_2x(cursor.getString(cursor.getColumnIndex("image_2x")));
            font.setImage_3x(cursor.getString(cursor.getColumnIndex("image_3x")));
            font.setFontPath(cursor.getString(cursor.getColumnIndex("fontPath")));
            // Download state is not stored in the table; every font read back here is reported as
            // Complete.
            font.setDownLoadState(BookFont.DownLoadState.Complete.ordinal());
            return font;
        } finally {
            cursor.close();
        }
    }

    /** Stores a highlight or note mark of the open book. */
    public void addMark(PageMark mark) {
        ContentValues values = new ContentValues();
        values.put("uuid", mark.getUuid());
        // The book id is read from BookIdStore at call time, so a mark must be added while its
        // book is the current one.
        values.put("bookId", BookIdStore.getCurrentBookId(context));
        values.put("puid", mark.getPuid());
        values.put("fileId", mark.getFileId());
        values.put("contentId", mark.getContentId());
        values.put("offset", mark.getOffset());
        values.put("fileId2", mark.getFileId2());
        values.put("contentId2", mark.getContentId2());
        values.put("offset2", mark.getOffset2());
        values.put("content", mark.getContent());
        values.put("chapterTitle", mark.getChapterTitle());
        values.put("noteCid", mark.getNoteCid());
        values.put("operation", mark.getOperation());
        values.put("createTime", mark.getCreateTime());
        values.put("modifyTime", mark.getModifyTime());
        // Replacing by uuid means a mark is edited by adding it again with the same uuid;
        // createTime then comes from the mark, not from the old row.
        getWritableDatabase().insertWithOnConflict(TABLE_PAGE_MARK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** A DELETE mark is kept as such until synced; otherwise the row is removed. */
    public void deleteMark(PageMark mark) {
        // Only the DELETE operation keeps the row, flagged so getMarks no longer returns it. For
        // example, a mark whose operation is DELETE has its operation and modifyTime updated,
        // while a mark with any other operation has its row removed.
        if (mark.getOperation() == PageMark.OPERATION.DELETE.ordinal()) {
            ContentValues values = new ContentValues();
            values.put("operation", mark.getOperation());
            values.put("modifyTime", mark.getModifyTime());
            // Only operation and modifyTime change; the range and content stay. If no row has this
            // uuid, nothing changes.
            getWritableDatabase().update(TABLE_PAGE_MARK, values, "uuid = ?", new String[]{String.valueOf(mark.getUuid())});
        } else {
            // Removal matches the uuid alone, whatever the bookId.
            getWritableDatabase().delete(TABLE_PAGE_MARK, "uuid = ?", new String[]{String.valueOf(mark.getUuid())});
        }
    }

    /** Stores a bookmark. */
    public void addMarks(BookMarks marks) {
        ContentValues values = new ContentValues();
        values.put("uuid", marks.getUuid());
        values.put("bookId", marks.getBookId());
        values.put("userId", marks.getUserId());
        values.put("fileId", marks.getFileId());
        values.put("contentId", marks.getContentId());
        values.put("offset", marks.getOffset());
        values.put("content", marks.getContent());
        values.put("operation", marks.getOperation());
        values.put("version", marks.getVersion());
        values.put("createTime", marks.getCreateTime());
        // Same replace-by-uuid behaviour as addMark, but the bookId comes from the bookmark itself
        // rather than from BookIdStore.
        getWritableDatabase().insertWithOnConflict(TABLE_BOOKMARK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** A DELETE bookmark is kept as such until synced; otherwise the row is removed. */
    public void deleteMarks(BookMarks marks) {
        // Same rule as deleteMark, except that modifyTime is not written, because the bookmark
        // table has no such column.
        if (marks.getOperation() == BookMarks.OPERATION.DELETE.ordinal()) {
            ContentValues values = new ContentValues();
            values.put("operation", marks.getOperation());
            getWritableDatabase().update(TABLE_BOOKMARK, values, "uuid = ?", new String[]{String.valueOf(marks.getUuid())});
        } else {
            getWritableDatabase().delete(TABLE_BOOKMARK, "uuid = ?", new String[]{String.valueOf(marks.getUuid())});
        }
    }

    /** Highlights and notes of a book that are not deleted; of one spine file when fileId is given. */
    public List<PageMark> getMarks(String bookId, Integer fileId) {
        List<PageMark> marks = new ArrayList<>();
        // Rows flagged DELETE are left out. With fileId null the filter is "bookId = ? AND
        // operation != ?" with two arguments. With fileId 3 it gains " AND fileId = ?" and a third
        // argument "3", so the placeholders and the args array must grow together.
        String where = "bookId = ? AND operation != ?" + (fileId == null ? "" : " AND fileId = ?");
        String[] args = fileId == null
                ? new String[]{String.valueOf(bookId), String.valueOf(PageMark.OPERATION.DELETE.ordinal())}
                : new String[]{String.valueOf(bookId), String.valueOf(PageMark.OPERATION.DELETE.ordinal()), String.valueOf(fileId)};
        // Ordered by createTime ascending, so the oldest mark comes first.
        Cursor cursor = getReadableDatabase().query(TABLE_PAGE_MARK, null, where, args, null, null, "createTime");
        try {
            // moveToNext on a fresh cursor steps to the first row, so an empty result gives an
            // empty list, never null.
            while (cursor.moveToNext()) {
                PageMark mark = new PageMark();
                mark.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                mark.setPuid(cursor.getString(cursor.getColumnIndex("puid")));
                mark.setFileId(cursor.getInt(cursor.getColumnIndex("fileId")));
                mark.setContentId(cursor.getInt(cursor.getColumnIndex("contentId")));
                mark.setOffset(cursor.getInt(cursor.getColumnIndex("offset")));
                mark.setFileId2(cursor.getInt(cursor.getColumnIndex("fileId2")));
                mark.setContentId2(cursor.getInt(cursor.getColumnIndex("contentId2")));
                mark.setOffset2(cursor.getInt(cursor.getColumnIndex("offset2")));
                mark.setContent(cursor.getString(cursor.getColumnIndex("content")));
                mark.setChapterTitle(cursor.getString(cursor.getColumnIndex("chapterTitle")));
                mark.setNoteCid(cursor.getString(cursor.getColumnIndex("noteCid")));
                mark.setOperation(cursor.getInt(cursor.getColumnIndex("operation")));
                mark.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                mark.setModifyTime(cursor.getLong(cursor.getColumnIndex("modifyTime")));
                marks.add(mark);
            }
        } finally {
            cursor.close();
        }
        return marks;
    }

    /** Bookmarks of a book that are not deleted, oldest first. */
    public List<BookMarks> getBookMarks(String bookId) {
        List<BookMarks> list = new ArrayList<>();
        // Same filter as getMarks without the file restriction. bookId goes through
        // String.valueOf, so a null id is bound as the text "null" rather than SQL NULL.
        Cursor cursor = getReadableDatabase().query(TABLE_BOOKMARK, null, "bookId = ? AND operation != ?",
                new String[]{String.valueOf(bookId), String.valueOf(BookMarks.OPERATION.DELETE.ordinal())},
                null, null, "createTime");
        try {
            while (cursor.moveToNext()) {
                BookMarks marks = new BookMarks();
                marks.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                marks.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
                marks.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                marks.setFileId(cursor.getInt(cursor.getColumnIndex("fileId")));
                marks.setContentId(cursor.getInt(cursor.getColumnIndex("contentId")));
                marks.setOffset(cursor.getInt(cursor.getColumnIndex("offset")));
                marks.setContent(cursor.getString(cursor.getColumnIndex("content")));
                marks.setOperation(cursor.getInt(cursor.getColumnIndex("operation")));
                marks.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                marks.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                list.add(marks);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
