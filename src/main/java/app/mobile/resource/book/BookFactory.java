package app.mobile.resource.book;

/**
 * Names of special-topic books: a topic book keeps its topic's id in its subject, and its files
 * are stored under that id.
 */
public class BookFactory {

    /** The topic id held in a book's subject; "" when there is none. */
    public static String getSpecialId(String subject) {
        return subject == null ? "" : subject.trim();
    }
}
