package base.lib.reader.util;

import android.content.Context;

/**
 * Id of the book open in the EPUB reader; the reader's local stores file marks under it.
 */
public final class BookIdStore {

    public static final String PREFS = "lib_reader_book";
    public static final String KEY_BOOK_ID = "current_book_id";

    private BookIdStore() {
    }

    public static void setCurrentBookId(Context context, String bookId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_BOOK_ID, bookId).apply();
    }

    public static String getCurrentBookId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BOOK_ID, null);
    }
}
