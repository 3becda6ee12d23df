package app.core.video.media.callback;

import java.io.File;

/**
 * Told whether a snapshot of the playing video was saved, and to which file.
 */
public interface SnapshotCallback {
    void onResult(boolean success, File file);
}
