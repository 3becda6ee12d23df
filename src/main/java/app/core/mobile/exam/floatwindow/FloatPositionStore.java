package app.core.mobile.exam.floatwindow;

/**
 * Where the user last dragged the exam's live float window, so that it opens there again while the
 * app runs.
 */
public final class FloatPositionStore {

    private static boolean saved;
    private static int x;
    private static int y;

    private FloatPositionStore() {
    }

    public static synchronized void saveX(int value) {
        x = value;
        saved = true;
    }

    public static synchronized void saveY(int value) {
        y = value;
        saved = true;
    }

    public static synchronized boolean hasSavedPosition() {
        return saved;
    }

    public static synchronized int getSavedX() {
        return x;
    }

    public static synchronized int getSavedY() {
        return y;
    }
}
