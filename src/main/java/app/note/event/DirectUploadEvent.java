/*
 * Event with one flag set by the constructor; isImmediate, isForce and shouldUpload all return
 * that same value.
 */
package app.note.event;

/**
 * 请求录音等上传：immediate 立即上传当前内容（否则只在需要时上传）。
 */
public class DirectUploadEvent {
    private boolean immediate;

    public boolean isImmediate() {
        return immediate;
    }

    public DirectUploadEvent(boolean immediate) {
        this.immediate = immediate;
    }

    public boolean isForce() {
        return immediate;
    }

    public boolean shouldUpload() {
        return immediate;
    }
}
