/*
 * Caches one channel's article list in the rss_item table, keyed by channel and article id, with
 * each article stored as Gson JSON. replaceAll and append write the list with running positions,
 * and getItems pages it back in that order. saveArticle and markRead fill the body and reader
 * columns of a row, adding a row at the end when the article is not cached yet. Each getInstance
 * call builds a new object bound to one channel, and all of them share the DatabaseHelper
 * singleton.
 */
package rss.subscription;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssSiteInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cached articles of one channel, in the order the channel lists them, with their bodies once
 * loaded and the users who have read each of them.
 */
public class ReadRecordManager {
    private final DatabaseHelper helper;
    private final String channel;
    private final Gson gson = new Gson();

    private ReadRecordManager(Context context, String channel) {
        this.helper = DatabaseHelper.getInstance(context);
        // A null channel is stored as the empty string so it can be bound as a query argument.
        this.channel = channel == null ? "" : channel;
    }

    public static ReadRecordManager getInstance(Context context, String channelUuid) {
        return new ReadRecordManager(context, channelUuid);
    }

    public int getCount() {
        // Counts only this channel's rows; append and the insert paths use the count as the next
        // free position.
        Cursor cursor = helper.getReadableDb().rawQuery("SELECT COUNT(*) FROM rss_item WHERE channel = ?", new String[]{channel});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Replaces the cached list with these articles (the first page of the channel); read states stay. */
    public void replaceAll(List<RssChannelItemInfo> items) {
        SQLiteDatabase db = helper.getWritableDb();
        // The delete and the re-save run in one transaction, so readers never see the channel
        // half-replaced and a failure rolls both back.
        db.beginTransaction();
        try {
            List<String> args = new ArrayList<>();
            args.add(channel);
            StringBuilder placeholders = new StringBuilder();
            for (RssChannelItemInfo item : items) {
                // One placeholder is added per item; for example, ids a and b give "?,?" with args
                // [channel, a, b].
                placeholders.append(placeholders.length() == 0 ? "?" : ",?");
                args.add(item.getId());
            }
            // With no items the NOT IN list would be empty, so the whole channel is cleared
            // instead.
            String where = items.isEmpty() ? "channel = ?" : "channel = ? AND id NOT IN (" + placeholders + ")";
            // Rows missing from the new list are removed together with their bodies and readers;
            // rows that stay go through saveAll, which updates them in place.
            db.delete("rss_item", where, args.toArray(new String[0]));
            saveAll(db, items, 0);
            // Without this mark, endTransaction rolls back every change, as it also does when
            // saveAll throws.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Adds articles after the cached ones (a further page of the channel). */
    public void append(List<RssChannelItemInfo> items) {
        SQLiteDatabase db = helper.getWritableDb();
        // New items start after the current count; for example, 20 cached and 10 new give
        // positions 20 to 29. An item that is already cached keeps its row and is moved to its new
        // position.
        saveAll(db, items, getCount());
    }

    /**
     * Update first and insert only on no match. A CONFLICT_REPLACE would drop and recreate the
     * row, clearing the article and readUsers columns that this list write does not carry.
     */
    private void saveAll(SQLiteDatabase db, List<RssChannelItemInfo> items, int start) {
        for (int i = 0; i < items.size(); i++) {
            RssChannelItemInfo item = items.get(i);
            ContentValues values = new ContentValues();
            values.put("position", start + i);
            values.put("json", gson.toJson(item));
            if (db.update("rss_item", values, "channel = ? AND id = ?", new String[]{channel, item.getId()}) == 0) {
                values.put("channel", channel);
                values.put("id", item.getId());
                db.insert("rss_item", null, values);
            }
        }
    }

    /** A page (from 1) of the cached articles. */
    public List<RssChannelItemInfo> getItems(int page, int pageSize) {
        List<RssChannelItemInfo> items = new ArrayList<>();
        Cursor cursor = helper.getReadableDb().query("rss_item", new String[]{"json"}, "channel = ?", new String[]{channel},
                null, null, "position", ((page - 1) * pageSize) + "," + pageSize);
        try {
            while (cursor.moveToNext()) {
                items.add(gson.fromJson(cursor.getString(0), RssChannelItemInfo.class));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** The article body loaded before, or null. */
    public String getArticle(String id) {
        return getString("article", id);
    }

    public void saveArticle(RssChannelItemInfo item, String article) {
        ContentValues values = new ContentValues();
        values.put("article", article);
        // Only the article column is set on a cached row; an uncached article is appended at the
        // end with its JSON.
        if (helper.getWritableDb().update("rss_item", values, "channel = ? AND id = ?", new String[]{channel, item.getId()}) == 0) {
            values.put("channel", channel);
            values.put("id", item.getId());
            values.put("position", getCount());
            values.put("json", gson.toJson(item));
            helper.getWritableDb().insert("rss_item", null, values);
        }
    }

    private String getString(String column, String id) {
        Cursor cursor = helper.getReadableDb().query("rss_item", new String[]{column}, "channel = ? AND id = ?",
                new String[]{channel, id}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Who read the article; null when it isn't cached. */
    public RssSiteInfo getSiteInfo(String itemId) {
        Cursor cursor = helper.getReadableDb().query("rss_item", new String[]{"readUsers"}, "channel = ? AND id = ?",
                new String[]{channel, itemId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            RssSiteInfo info = new RssSiteInfo();
            info.setAlreadyReadedUsers(cursor.getString(0));
            return info;
        } finally {
            cursor.close();
        }
    }

    /** Who read the article; nobody when it isn't cached. */
    public RssSiteInfo getRecord(String itemId) {
        RssSiteInfo info = getSiteInfo(itemId);
        return info == null ? new RssSiteInfo() : info;
    }

    /** Adds the user to the readers of the article. */
    public void markRead(String itemId, String uid) {
        String users = getRecord(itemId).getAlreadyReadedUsers();
        // readUsers is a comma-separated list: with "u1,u2", uid u2 returns here, while uid u3
        // writes "u1,u2,u3".
        if (!users.isEmpty() && Arrays.asList(users.split(",")).contains(uid)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("readUsers", users.isEmpty() ? uid : users + "," + uid);
        // When no row is cached, one is appended whose JSON holds only the id, so the read state
        // is kept before the article is listed.
        if (helper.getWritableDb().update("rss_item", values, "channel = ? AND id = ?", new String[]{channel, itemId}) == 0) {
            RssChannelItemInfo item = new RssChannelItemInfo();
            item.setId(itemId);
            values.put("channel", channel);
            values.put("id", itemId);
            values.put("position", getCount());
            values.put("json", gson.toJson(item));
            helper.getWritableDb().insert("rss_item", null, values);
        }
    }
}
