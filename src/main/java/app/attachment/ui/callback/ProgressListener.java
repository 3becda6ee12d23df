/*
 * Receives playback progress as (progress, max) and a completion notification.
 */
package app.attachment.ui.callback;

public interface ProgressListener {

    void onProgressUpdate(int progress, int max);

    void onCompleted();
}
