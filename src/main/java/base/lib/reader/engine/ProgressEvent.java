package base.lib.reader.engine;

/**
 * A pagination event of the EPUB engine: its type (0 started, 3 finished, 4 stopped, 5 progress
 * with the percent as message) and the pagination progress in percent.
 */
public class ProgressEvent {

    public static final int TYPE_START = 0;
    public static final int TYPE_COMPLETE = 3;
    public static final int TYPE_PROGRESS = 5;

    private final int type;
    private final String message;
    private float progress;

    public ProgressEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }

    /** No pagination has run yet. */
    public static ProgressEvent empty() {
        return new ProgressEvent(-1, null);
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /** True once the pagination has finished. */
    public boolean isComplete() {
        return type == TYPE_COMPLETE || progress >= 100f;
    }

    @Override
    public String toString() {
        return "ProgressEvent{type=" + type + ", message=" + message + ", progress=" + progress + "}";
    }
}
