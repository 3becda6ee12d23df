/*
 * A content provider over the t_recent table, reached through URIs under the app id plus ".dao"
 * authority. registerUris maps the whole list, a limited top list and one recent by ssid to match
 * codes. query, insert, delete and update each switch on that code and throw
 * IllegalArgumentException for any code they do not handle. Every query returns the same fixed
 * join of t_books, t_recent and t_shelf, ignoring the projection, selection and sort order passed
 * in.
 */
package app.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import app.common.data.base.BaseProvider;
import app.AppConfig2;

public class RecentProvider extends BaseProvider {

    public static final int MATCH_RECENTS     = 0x1;
    public static final int MATCH_RECENT      = 0x2;
    public static final int MATCH_RECENTS_TOP = 0x3;

    public static final Uri RECENTS_URI     = Uri.parse("content://" + authority() + "/recents");
    public static final Uri RECENTS_TOP_URI = Uri.parse("content://" + authority() + "/recents/top");

    public  RecentProvider(){

    }

    public static String authority() {
        return AppConfig2.appId + ".dao";
    }

    @Override
    public void registerUris() {
        uriMatcher().addURI(authority(), "recents", MATCH_RECENTS);
        uriMatcher().addURI(authority(), "recents/top/*", MATCH_RECENTS_TOP);//recents/top/max
        uriMatcher().addURI(authority(), "recents/*", MATCH_RECENT);
    }

    /**
     * A recent row appears only when its ssid exists in both t_books and t_shelf, because the join
     * requires t_recent.ssid to equal both ids. RecentBookDao's bookMapper looks these columns up
     * by name.
     */
    public static final String RECENTS_QUERY = "select "
            + "t_books.bookType,t_books.bookPath,t_books._id,t_books.title,t_books.author,t_books.pageNum,"
            + "t_recent.pageNo,t_recent.fromType,"
            + "t_recent.extInfo from t_books,t_recent,t_shelf"
            + " where t_recent.ssid=t_books._id"
            + " and t_recent.ssid=t_shelf._id";

    @Override
    public Cursor query(int match, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (match) {
            case MATCH_RECENTS :
                return database().rawQuery(RecentProvider.RECENTS_QUERY +
                        " order by t_recent.updateTime desc ", null);
            case MATCH_RECENTS_TOP:
                  return database().rawQuery(RecentProvider.RECENTS_QUERY + " " +  "order by " +
                    "t_recent.updateTime desc limit " + ContentUris.parseId(uri),null);
            case MATCH_RECENT:
                // The ssid from the last path segment is quoted with sqlEscapeString before being
                // added to the where clause.
                return database().rawQuery(RecentProvider.RECENTS_QUERY + " and t_recent.ssid=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()), null);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public Uri insert(int match, Uri uri, ContentValues values) {
        switch (match) {
            case MATCH_RECENTS:
                // insertOrThrow throws SQLException on failure instead of returning -1. The
                // returned URI is built from the ssid in values, not from the new row id.
                database().insertOrThrow("t_recent", "title", values);
                return Uri.withAppendedPath(RECENTS_URI, "/" + values.get("ssid"));
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        switch (match) {
            case MATCH_RECENTS:
                // With a null selection every recent row is deleted, which is how
                // RecentBookDao.clear empties the list.
                return database().delete("t_recent", selection, selectionArgs);
            case MATCH_RECENT:
                // The ssid from the path is ANDed with any caller selection. Its argument comes
                // first so it fills the leading ssid=? placeholder, and the caller's arguments
                // follow for their own placeholders.
                return database().delete("t_recent", DatabaseUtils.concatenateWhere("ssid=?", selection),
                        DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs));
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public int update(int match, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (match) {
            case MATCH_RECENTS:
                // Only whole-table updates with the caller's selection are served; a single-recent
                // URI falls through to the exception.
                return database().update("t_recent", values, selection, selectionArgs);
        }
        throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
    }
}
