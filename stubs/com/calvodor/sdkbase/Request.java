/* Stand-in for the RongKe cloud meeting SDK (com.calvodor sdkbase / multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.sdkbase;

import java.util.HashMap;

/** A form POST to the meeting API: https://host + path with params; answered through mHttpCallback. */
public class Request {
    public final int type;
    public final String host;
    public final String path;
    public HashMap<String, String> params = new HashMap<>();
    public HttpCallback mHttpCallback;
    volatile boolean cancelled;

    public Request(int type, String host, String path) {
        this.type = type;
        this.host = host;
        this.path = path;
    }

    public void cancelRequest() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
