package screencast.control;

import com.elnoren.study.screencast.controllerpanel.MediaExtField;

/**
 * Results of a media URL lookup; time and index echo the request's time and list index.
 */
public interface MediaUrlCallback {
    void onMediaFailed(long time, int index, Exception exc, String errorMsg);

    /**
     * The player fires this before the network request starts, so it does not mean a URL is known.
     */
    void onMediaReady(long time, int index);

    void onMediaReadyWithExt(long time, int index, MediaExtField mediaExtField);
}
