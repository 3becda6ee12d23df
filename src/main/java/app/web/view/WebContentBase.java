/*
 * Abstract surface of a web screen: loading and reload indicators, a title view, the WebView, a
 * pull-to-refresh switch and scroll gesture state, plus one optional ScrollEventListener for
 * subclasses to notify.
 */
package app.web.view;

import android.view.View;
import android.webkit.WebView;

public abstract class WebContentBase {
    /**
     * May be null; WebContentView checks it before each call.
     */
    public ScrollEventListener listener;

    public void setListener(ScrollEventListener listener) {
        this.listener = listener;
    }

    public abstract float getScrollDistance();

    public abstract float getDownY();

    public abstract void showReloadMessage(String message);

    public abstract void hideReloadView();

    public abstract void hideLoading();


    public abstract View getTitleView();

    public abstract WebView getWebView();

    public abstract void showLoading(String msg, boolean cancelable);

    public abstract void setRefreshEnabled(boolean enable);

    public abstract boolean isScrolling();


    public interface ScrollEventListener {

        void onScrollToolbar(float scrollDistance);

        void onWebViewScroll(WebView webView);


    }
}
