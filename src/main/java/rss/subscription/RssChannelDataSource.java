/*
 * Stores a user's favourite articles in rss_favorite, one row per user and article id, holding a
 * trimmed JSON of the article and its body. add and remove change the set, isCollected and
 * getCount query it, and getItems pages it by the time each article was favourited. Each
 * getInstance call builds a new object bound to one uid over the shared DatabaseHelper.
 */
package rss.subscription;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's favourite articles, newest first, with their bodies so they read offline.
 */
public class RssChannelDataSource {
    private final DatabaseHelper helper;
    private final String uid;
    private final Gson gson = new Gson();

    private RssChannelDataSource(Context context, String uid) {
        this.helper = DatabaseHelper.getInstance(context);
        // A null uid becomes the empty string so it can be bound as a query argument.
        this.uid = uid == null ? "" : uid;
    }

    public static RssChannelDataSource getInstance(Context context, String uid) {
        return new RssChannelDataSource(context, uid);
    }

    public boolean isCollected(String id) {
        Cursor cursor = helper.getReadableDb().query("rss_favorite", new String[]{"id"}, "uid = ? AND id = ?",
                new String[]{uid, id}, null, null, null);
        try {
            // An article is a favourite exactly when a row for it exists.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public boolean add(RssNewsDetailInfo info) {
        if (info == null || info.getId() == null) {
            return false;
        }
        // Only list fields go into the JSON, so getItems returns the same type as the channel
        // list; the body is stored in its own column.
        RssChannelItemInfo item = new RssChannelItemInfo();
        item.setId(info.getId());
        item.setTitle(info.getTitle());
        item.setAuthor(info.getAuthor());
        item.setPubDate(info.getPubDate());
        item.setSource(info.getSource());
        item.setSourceUrl(info.getSourceUrl());
        item.setLink(info.getLink());
        item.setIphCover(info.getIphCover());
        item.setChnlUuid(info.getChnlUuid());
        item.setResourceType(info.getResourceType());
        item.setVersion(info.getVersion());
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("id", info.getId());
        values.put("json", gson.toJson(item));
        values.put("article", info.getArticle());
        // Favouriting an article again replaces its row with a new time, which moves it to the top
        // of getItems.
        values.put("time", System.currentTimeMillis());
        return helper.getWritableDb().insertWithOnConflict("rss_favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public boolean remove(String id) {
        // Returns true only when a row was actually removed.
        return helper.getWritableDb().delete("rss_favorite", "uid = ? AND id = ?", new String[]{uid, id}) > 0;
    }

    /** The body stored with a favourite, or null. */
    public String getArticle(String id) {
        Cursor cursor = helper.getReadableDb().query("rss_favorite", new String[]{"article"}, "uid = ? AND id = ?",
                new String[]{uid, id}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public int getCount() {
        Cursor cursor = helper.getReadableDb().rawQuery("SELECT COUNT(*) FROM rss_favorite WHERE uid = ?", new String[]{uid});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** A page (from 1) of the favourites, newest first. */
    public List<RssChannelItemInfo> getItems(int page, int pageSize) {
        List<RssChannelItemInfo> items = new ArrayList<>();
        Cursor cursor = helper.getReadableDb().query("rss_favorite", new String[]{"json"}, "uid = ?", new String[]{uid},
                null, null, "time DESC", ((page - 1) * pageSize) + "," + pageSize);
        try {
            while (cursor.moveToNext()) {
                items.add(gson.fromJson(cursor.getString(0), RssChannelItemInfo.class));
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
