package lib.common.reader.model.state;

/**
 * Whether the reader is being left by its back button (set before the reader screen finishes).
 */
public class ReaderExitState {

    private static final ReaderExitState INSTANCE = new ReaderExitState();

    private volatile boolean exiting;

    public static ReaderExitState getInstance() {
        return INSTANCE;
    }

    public boolean isExiting() {
        return exiting;
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }
}
