/*
 * Receives the outcome of resolving a playable URL for one list entry, identified by the loader's
 * time and index.
 */
package screencast.control;

import com.elnoren.study.screencast.controllerpanel.MediaExtField;

public interface MediaUrlCallback {
    void onMediaFailed(long j, int i, Exception exc, String str);

    void onMediaReady(long j, int i);

    void onMediaReadyWithExt(long j, int i, MediaExtField mediaExtField);
}
