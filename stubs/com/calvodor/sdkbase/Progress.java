/* Stand-in for the RongKe cloud meeting SDK (com.calvodor sdkbase / multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.sdkbase;

/** Progress of a request: bytes done of the total. */
public class Progress {
    public long current;
    public long total;

    public Progress(long current, long total) {
        this.current = current;
        this.total = total;
    }
}
