/*
 * Receives upload events: a start signal, progress as current out of total, and a final Result.
 */
package app.cloud.upload;

import com.fanzhou.loader.Result;

public interface UploadListener {
    void onStart();

    void onProgress(int current, int total);

    void onResult(Result result);
}
