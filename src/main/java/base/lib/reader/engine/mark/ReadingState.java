package base.lib.reader.engine.mark;

/**
 * Whether the EPUB reader screen was closed by the user (set false when a book opens, true when
 * the reader is left with back).
 */
public class ReadingState {

    private static final ReadingState INSTANCE = new ReadingState();

    private volatile boolean closed = true;

    public static ReadingState getInstance() {
        return INSTANCE;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }
}
