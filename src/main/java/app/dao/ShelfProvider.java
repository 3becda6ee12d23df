/*
 * A content provider over the t_books and t_shelf tables, sharing the ".dao" authority built from
 * the app id. registerUris maps URIs to seven match codes. query, delete and update first ask
 * bookWhere whether the URI names one book row by ssid, md5 or book path, and only otherwise
 * branch on the other codes. A value from the path is either quoted into the SQL or, in one
 * delete, bound on its own, so the caller's selectionArgs only fill placeholders in the caller's
 * own selection. Shelf list queries default to descending orderBy.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.dao.SqliteShelfDao;

import app.common.data.base.BaseProvider;
import app.AppConfig2;

public class ShelfProvider extends BaseProvider {

    public static final int MATCH_SHELF_SIMPLE_BOOKS = 0x1;
    public static final int MATCH_SHELF_SIMPLE_BOOK  = 0x2;
    public static final int MATCH_SHELF_BOOKS        = 0x3;
    public static final int MATCH_SHELF_BOOK         = 0x4;
    /** t_books rows: all, one by ssid, by md5; a book path (several segments) is matched by prefix. */
    public static final int MATCH_BOOKS              = 0x5;
    public static final int MATCH_BOOK               = 0x6;
    public static final int MATCH_BOOK_MD5           = 0x7;
    /**
     * A path starting with this is read as a book path, and everything after it, slashes included,
     * becomes the bookPath value.
     */
    private static final String BOOK_PATH_PREFIX = "/bookpath/";

    public static Uri booksUri() {
        return Uri.parse("content://" + authority() + "/shelf/books");
    }

    public static String authority() {
        return AppConfig2.appId + ".dao";
    }

    public static Uri simpleBookUri() {
        return Uri.parse("content://" + authority() + "/shelf/simple/book/");
    }

    @Override
    public void registerUris() {
        uriMatcher().addURI(authority(), "shelf/simple/books", MATCH_SHELF_SIMPLE_BOOKS);
        uriMatcher().addURI(authority(), "shelf/simple/book/*", MATCH_SHELF_SIMPLE_BOOK);
        uriMatcher().addURI(authority(), "shelf/books", MATCH_SHELF_BOOKS);
        uriMatcher().addURI(authority(), "shelf/book/*", MATCH_SHELF_BOOK);
        uriMatcher().addURI(authority(), "books", MATCH_BOOKS);
        uriMatcher().addURI(authority(), "book/*", MATCH_BOOK);
        uriMatcher().addURI(authority(), "bookmd5/*", MATCH_BOOK_MD5);
    }

    /** The selection of one t_books match (with the caller's selection), or null for other codes. */
    private static String[] bookWhere(int match, Uri uri, String selection) {
        String where;
        String arg;
        // The checks run in order: the ssid and md5 codes win first, and then any code whose path
        // starts with /bookpath/ selects by path. For example, /bookpath/sdcard/a.epub gives
        // bookPath 'sdcard/a.epub'.
        if (match == MATCH_BOOK) {
            where = "_id=?";
            arg = uri.getLastPathSegment();
        } else if (match == MATCH_BOOK_MD5) {
            where = "md5=?";
            arg = uri.getLastPathSegment();
        } else if (uri.getPath() != null && uri.getPath().startsWith(BOOK_PATH_PREFIX)) {
            where = "bookPath=?";
            arg = uri.getPath().substring(BOOK_PATH_PREFIX.length());
        } else {
            // A null result means the URI names no single book, and the caller moves on to its own
            // match codes.
            return null;
        }
        where = DatabaseUtils.concatenateWhere(where.replace("?", DatabaseUtils.sqlEscapeString(arg)), selection);
        return new String[]{where};
    }

    //select t_books.xxx, .. from t_books,t_shelf where ...
    @Override
    public Cursor query(int match, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // MATCH_BOOKS is checked before bookWhere and passes every argument through to t_books
        // unchanged.
        if (match == MATCH_BOOKS) {
            return database().query("t_books", projection, selection, selectionArgs, null, null, sortOrder);
        }
        String[] bookWhere = bookWhere(match, uri, selection);
        if (bookWhere != null) {
            return database().query("t_books", projection, bookWhere[0], selectionArgs, null, null, sortOrder);
        }
        if (match == MATCH_SHELF_BOOKS) {
            // The join condition is always present. A caller selection is added in parentheses so
            // its own OR terms cannot widen the join.
            String selection2 = "t_shelf._id=t_books._id";
            if (selection != null) {
                selection2 += " and (" + selection + ")";
            }
            // The caller's projection is ignored here and in the single shelf book query; the
            // columns come from SqliteShelfDao.BOOK_INFO_COLS.
            return database().query("t_shelf,t_books", SqliteShelfDao.BOOK_INFO_COLS, selection2,
                    selectionArgs, null, null, sortOrder == null ? "orderBy desc" : sortOrder);
        } else if (match == MATCH_SHELF_BOOK) {
            // The ssid from the path is quoted and inlined, so selectionArgs serve only the
            // caller's selection.
            String selection2 = "t_shelf._id=t_books._id" + " and " + "t_shelf._id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
            if (selection != null) {
                selection2 += " and (" + selection + ")";
            }
            return database().query("t_shelf,t_books", SqliteShelfDao.BOOK_INFO_COLS, selection2,
                    selectionArgs, null, null, null);
        } else if (match == MATCH_SHELF_SIMPLE_BOOKS) {
            return database().query("t_shelf", projection, selection, selectionArgs, null, null,
                    sortOrder == null ? "orderBy desc" : sortOrder);
        } else if (match == MATCH_SHELF_SIMPLE_BOOK) {
            String selection2 = String.format("%s = %s", "_id", DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
            // An empty selection is skipped here as well as a null one, so an empty string does
            // not produce "and ()".
            if (!TextUtils.isEmpty(selection)) {
                selection2 += " and (" + selection + ")";
            }
            return database().query("t_shelf", projection, selection2, selectionArgs, null, null, null);
        } else {
            throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }


    @Override
    public Uri insert(int match, Uri uri, ContentValues values) {
        switch (match) {
            case MATCH_BOOKS:
                database().insertOrThrow("t_books", "_id", values);
                // The returned URI uses the _id from values, not the SQLite row id that
                // insertOrThrow returns.
                return Uri.withAppendedPath(Uri.parse("content://" + authority() + "/book"), values.getAsString("_id"));
            case MATCH_SHELF_SIMPLE_BOOKS:
                // insertOrThrow returns the new row id, which becomes the last segment of the
                // returned simple book URI.
                long id = database().insertOrThrow("t_shelf", "_id", values);
                return Uri.withAppendedPath(simpleBookUri(), "/" + id);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        // A single book URI deletes from t_books using its inlined key plus any caller selection.
        String[] bookWhere = bookWhere(match, uri, selection);
        if (bookWhere != null) {
            return database().delete("t_books", bookWhere[0], selectionArgs);
        }
        switch (match) {
            case MATCH_BOOKS:
                return database().delete("t_books", selection, selectionArgs);
            case MATCH_SHELF_SIMPLE_BOOKS:
                return database().delete("t_shelf", selection, selectionArgs);
            case MATCH_SHELF_SIMPLE_BOOK:
                // The caller's selection and arguments are ignored; only the row whose _id is the
                // last path segment is removed.
                return database().delete("t_shelf", "_id=?",
                        new String[]{uri.getLastPathSegment()});
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public int update(int match, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] bookWhere = bookWhere(match, uri, selection);
        if (bookWhere != null) {
            // The same inlined key rules as in delete decide which t_books row is updated.
            return database().update("t_books", values, bookWhere[0], selectionArgs);
        }
        switch (match) {
            case MATCH_BOOKS:
                return database().update("t_books", values, selection, selectionArgs);
            case MATCH_SHELF_SIMPLE_BOOKS:
                return database().update("t_shelf", values, selection, selectionArgs);
            case MATCH_SHELF_SIMPLE_BOOK:
                String selection2 = "_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                if (selection != null) {
                    // The caller's selection goes first and the inlined _id last, so selectionArgs
                    // still line up with the caller's placeholders.
                    selection2 = "(" + selection + ") and " + selection2;
                }
                return database().update("t_shelf", values, selection2, selectionArgs);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);

        }

    }
}
