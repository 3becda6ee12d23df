package app.webapp.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import app.chat.mediapick.JsNotificationHandler;

/**
 * A handler of one notification (jsMethod) that a web card posts through its jsbridge: the card's
 * postNotification(jsMethod, data) reaches handleClientCall(data), and triggerJs answers the card
 * with jsBridge.trigger(jsMethod, result).
 */
public abstract class BaseJsBridge implements JsNotificationHandler {

    public Activity activity;
    public WebView webView;
    public String jsMethod;

    public BaseJsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public abstract void handleClientCall(String data);

    @Override
    public boolean matchesProtocol(String protocolName) {
        return jsMethod != null && jsMethod.equals(protocolName);
    }

    @Override
    public void execute(String data) {
        handleClientCall(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void destory() {
        activity = null;
        webView = null;
    }

    /** Answers the card: result is JSON text. */
    public void triggerJs(String result) {
        if (webView != null) {
            webView.loadUrl("javascript:jsBridge.trigger('" + jsMethod + "', " + result + ")");
        }
    }
}
