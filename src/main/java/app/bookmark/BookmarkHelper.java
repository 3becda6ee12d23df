/*
 * Stores the bookmark list as one string in private SharedPreferences, with each address followed
 * by a newline. Every call reads the whole list, edits it and writes it all back.
 */
package app.bookmark;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's bookmarks of resource pages (by address), kept on the device in insertion order.
 */
public class BookmarkHelper {

    private static final String PREFS = "res_bookmarks";
    private static final String KEY = "urls";

    private final SharedPreferences prefs;

    public BookmarkHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public List<String> getBookmarks() {
        // With nothing saved, the default "" splits into one empty piece, which is skipped below,
        // giving an empty list; the trailing newline that save writes is skipped the same way.
        String stored = prefs.getString(KEY, "");
        List<String> list = new ArrayList<>();
        for (String url : stored.split("\n")) {
            if (!url.isEmpty()) {
                list.add(url);
            }
        }
        return list;
    }

    public boolean isBookmarked(String url) {
        return getBookmarks().contains(url);
    }

    /** Adds url once; false when it is empty or already there. */
    public boolean addBookmark(String url) {
        if (url == null || url.trim().isEmpty() || isBookmarked(url)) {
            return false;
        }
        // LinkedHashSet keeps the saved order and drops a duplicate.
        Set<String> set = new LinkedHashSet<>(getBookmarks());
        set.add(url.trim());
        save(set);
        return true;
    }

    public boolean removeBookmark(String url) {
        Set<String> set = new LinkedHashSet<>(getBookmarks());
        boolean removed = set.remove(url);
        if (removed) {
            save(set);
        }
        return removed;
    }

    private void save(Set<String> urls) {
        StringBuilder sb = new StringBuilder();
        for (String u : urls) {
            sb.append(u).append('\n');
        }
        // apply writes to disk in the background but updates the in-memory value at once, so the
        // next getBookmarks already sees it.
        prefs.edit().putString(KEY, sb.toString()).apply();
    }
}
