/*
 * Contract for the hook a caller registers with WebHookManager: resolving links, injecting
 * scripts, deciding URL and request interception, and opening links.
 */
package app.zendalin.hook;

import android.content.Context;

import com.elnoren.webkit.Page;
import com.elnoren.webkit.WebLink;

/**
 * WebView Hook 接口，通过 WebHookManager 注入。
 */
public interface WebHook {

    String resolveLink(Context context, WebLink link);

    void injectScript(Context context, Page page, String scriptCode);

    boolean shouldInterceptUrl(String url, String pageUrl);

    boolean shouldInterceptRequest(String url, String pageUrl, String mimeType);

    /** Opens the link in the app's web viewer. */
    void openLink(Context context, WebLink link);

    /**
     * openUrl, open and init all just call openLink, so an implementation that overrides only
     * openLink handles all four.
     */
    default void openUrl(Context context, WebLink link) {
        openLink(context, link);
    }

    default void open(Context context, WebLink link) {
        openLink(context, link);
    }

    default void init(Context context, WebLink link) {
        openLink(context, link);
    }

}
