/*
 * Keeps the user's favourite articles in a private SharedPreferences file: each entry's key is the
 * news id and its value is the whole item as JSON. One lazily created instance is shared. Each
 * call reaches the preferences through the app context. Saves and removals are written with apply,
 * so they finish in the background.
 */
package app.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.fanzhou.document.RssFavoriteInfo;

import app.base.AppContext;
import json.gson.GsonProvider;

/**
 * The user's favourite web articles, kept on the device by their news id.
 */
public class AccountManager2 {

    private static final String PREFS = "web_favorites";

    private static AccountManager2 instance;

    public static synchronized AccountManager2 getInstance() {
        if (instance == null) {
            instance = new AccountManager2();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isFavorite(String newsId) {
        // A null id counts as not a favourite. Only the key's presence is checked; the stored JSON
        // is never read here.
        return newsId != null && prefs().contains(newsId);
    }

    public void addFavorite(RssFavoriteInfo info) {
        if (info != null && info.getNewsId() != null) {
            prefs().edit().putString(info.getNewsId(), GsonProvider.toJson(info)).apply();
        }
    }

    public void removeFavorite(RssFavoriteInfo info) {
        if (info != null && info.getNewsId() != null) {
            prefs().edit().remove(info.getNewsId()).apply();
        }
    }
}
