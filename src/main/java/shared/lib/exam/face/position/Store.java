package shared.lib.exam.face.position;

/**
 * Where the user last dragged the exam's face collection window, so that it opens there again while
 * the app runs.
 */
public final class Store {

    private static boolean saved;
    private static int x;
    private static int y;

    private Store() {
    }

    public static synchronized void setX(int value) {
        x = value;
        saved = true;
    }

    public static synchronized void setY(int value) {
        y = value;
        saved = true;
    }

    public static synchronized boolean hasSaved() {
        return saved;
    }

    public static synchronized int getX() {
        return x;
    }

    public static synchronized int getY() {
        return y;
    }
}
