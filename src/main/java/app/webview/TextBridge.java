/*
 * Exposes extractText to page JavaScript once the bridge is registered on a WebView, and forwards
 * each string to the listener given at construction.
 */
package app.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class TextBridge {


    public Context appContext;
    public TextListener listener;

    public TextBridge(Context context, TextListener l) {
        this.appContext = context.getApplicationContext();
        listener = l;
    }

    @JavascriptInterface
    public void extractText(String text) {
        // A null listener turns the call into a no-op; WebView makes such calls off the main
        // thread.
        if (listener != null)
            listener.onTextExtracted(text);
    }

    public interface TextListener{
        void onTextExtracted(String text);
    }

}
