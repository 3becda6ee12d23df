/*
 * Receives percentage updates from ProgressRequestBody, capped at 100.
 */
package app.user.profile;

public interface ProgressListener {
    //传递进度信息
    void onProgress(int progress);
}
