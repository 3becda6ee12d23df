/*
 * Holds a book-store book's fields and builds one from a JSON object string, reading each field
 * from a primary key or an alternative key.
 */
package com.fanzhou.bookstore.document;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A book of the book store (OPDS catalog) as its detail answer or a shared link carries it.
 */
public class BookInfo implements Serializable {

    public String uid;
    public String title;
    public String author;
    public String publisher;
    public String summary;
    public String cover;
    public String downloadUrl;

    /** The book of a JSON object; null when json is not one. */
    public static BookInfo getObjectByJson(String json) {
        // A field uses its alternative key only when the primary key is absent, and stays null
        // when neither key is present; for example {"uid":"u1","description":"d"} gives uid u1,
        // summary d and a null title.
        try {
            JSONObject o = new JSONObject(json);
            BookInfo info = new BookInfo();
            info.uid = o.has("bookuid") ? o.optString("bookuid") : o.optString("uid", null);
            info.title = o.optString("title", null);
            info.author = o.optString("author", null);
            info.publisher = o.optString("publisher", null);
            info.summary = o.has("summary") ? o.optString("summary") : o.optString("description", null);
            info.cover = o.has("cover") ? o.optString("cover") : o.optString("coverUrl", null);
            info.downloadUrl = o.optString("downloadUrl", null);
            return info;
        } catch (JSONException e) {
            // Text that is not a JSON object, such as an array, ends here and yields null rather
            // than a half-filled book.
            return null;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getSummary() {
        return summary;
    }

    public String getCover() {
        return cover;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
