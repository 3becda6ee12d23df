/* Stand-in for the RongKe cloud meeting SDK (com.calvodor sdkbase / multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.sdkbase;

/** Told on the request's worker thread. */
public interface HttpCallback {
    void onThreadResponse(Result result);

    void onThreadProgress(Progress progress);
}
