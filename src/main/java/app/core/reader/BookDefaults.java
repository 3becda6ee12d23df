package app.core.reader;

/** The page size the legacy reader lays books out for when no screen size is given. */
public class BookDefaults {

    public static final int WIDTH = 720;
    public static final int HEIGHT = 1280;

    private BookDefaults() {
    }
}
