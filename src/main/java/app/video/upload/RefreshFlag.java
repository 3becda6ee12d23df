/*
 * A lazily created shared object holding a dirty flag, which is true from construction and set
 * again by markDirty.
 */
package app.video.upload;

public class RefreshFlag {

    public static RefreshFlag instance;

    public boolean dirty;

    public RefreshFlag() {
        dirty = true;
    }

    public static RefreshFlag getInstance() {
        if (instance == null) {
            instance = new RefreshFlag();
        }
        return instance;
    }

    public void markDirty() {
        dirty = true;
    }

    public void flush() {
    }
}
