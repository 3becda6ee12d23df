package app.dalnetia.download;

import java.io.File;

/**
 * Follows one FileDownloader transfer: started, bytes so far of total, finished file, or error.
 */
public interface Callback {

    void onStart();

    void onProgress(long currentOffset, long totalLength);

    void onComplete(File file);

    void onError(String message);
}
