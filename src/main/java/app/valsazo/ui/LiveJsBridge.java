/*
 * Relays calls made by page JavaScript to a LiveWebCallback. Each exposed method checks for a
 * listener and posts the matching callback onto the Handler given to bind, so the callback runs on
 * that handler's thread rather than on the WebView's bridge thread. Calls made before bind, or
 * while no listener is set, are dropped.
 */
package app.valsazo.ui;

import android.os.Handler;
import android.webkit.JavascriptInterface;

public class LiveJsBridge {
    public LiveWebCallback listener;
    public Handler handler;

    /**
     * Sets both fields together. Every bridge method uses the handler whenever a listener is
     * present, so a listener must not be set without a handler.
     */
    public void bind(LiveWebCallback listener, Handler handler) {
        this.handler = handler;
        this.listener = listener;
    }

    @JavascriptInterface
    public void showView(boolean isFullScreen) {
        if (listener != null) {
            handler.post(() -> listener.onShowView(isFullScreen));
        }
    }

    @JavascriptInterface
    public void pushStatusCb(boolean successed) {
        if (listener != null) {
            handler.post(() -> listener.onPushStatusCb(successed));
        }
    }

    @JavascriptInterface
    public void postMsg(String json) {
        if (listener != null) {
            handler.post(() -> listener.onPostMsg(json));
        }
    }

    @JavascriptInterface
    public void postNativeMsg(String json) {
        if (listener != null) {
            handler.post(() -> listener.onPostNativeMsg(json));
        }
    }

    @JavascriptInterface
    public void agreeMeeting(String json) {
        if (listener != null) {
            handler.post(() -> listener.onAgreeMeeting(json));
        }
    }

    @JavascriptInterface
    public void meetingEvent(int code) {
        if (listener != null) {
            handler.post(() -> listener.onMeetingEvent(code));
        }
    }

    @JavascriptInterface
    public void applyTimeout() {
        if (listener != null) {
            handler.post(() -> listener.onApplyTimeout());
        }
    }
}
