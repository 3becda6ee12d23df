package app.wifi;

import com.elnoren.document.Book;

import java.io.File;

/**
 * The name a sent book is announced under: the name of its file, which the receiver saves it as.
 */
public class BookTokenUtil {

    public static String getToken(Book book) {
        return new File(book.bookPath).getName();
    }
}
