package com.elnoren.dao;

import android.net.Uri;

import app.dao.ShelfProvider;

/** The content URIs of the bookshelf and book records, all served by ShelfProvider. */
public final class ShelfUris {
    private static final String BASE = "content://" + ShelfProvider.authority();

    /** t_shelf rows alone; append an ssid to simpleShelfBookUri for one row. */
    public static final Uri simpleShelfBooksUri = Uri.parse(BASE + "/shelf/simple/books");
    public static final Uri simpleShelfBookUri = Uri.parse(BASE + "/shelf/simple/book");
    /** t_shelf joined with t_books. */
    public static final Uri shelfBooksUri = Uri.parse(BASE + "/shelf/books");
    public static final Uri shelfBookUri = Uri.parse(BASE + "/shelf/book");
    /** t_books rows; append an ssid, a path or an md5. */
    public static final Uri booksUri = Uri.parse(BASE + "/books");
    public static final Uri bookContentUri = Uri.parse(BASE + "/book");
    public static final Uri bookPathUri = Uri.parse(BASE + "/bookpath");
    public static final Uri bookMd5Uri = Uri.parse(BASE + "/bookmd5");

    private ShelfUris() {}
}
