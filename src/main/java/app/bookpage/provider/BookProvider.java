package app.bookpage.provider;

import android.net.Uri;

import app.dao.ShelfProvider;

/**
 * Where the reader's book records are: the t_books table that ShelfProvider serves.
 */
public class BookProvider {

    /** All book records; insert a book here. */
    public static Uri getBooksUri() {
        return Uri.parse("content://" + ShelfProvider.authority() + "/books");
    }

    /** One book record, by its ssid appended to this Uri. */
    public static Uri getBookUri() {
        return Uri.parse("content://" + ShelfProvider.authority() + "/book");
    }
}
