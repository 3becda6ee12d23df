/*
 * WebHook whose methods do nothing: links resolve to null, no URL or request is intercepted, and
 * script injection and link opening are empty. The interface's default open methods therefore do
 * nothing either.
 */
package app.zendalin;

import android.content.Context;

import com.elnoren.webkit.Page;
import com.elnoren.webkit.WebLink;

import app.zendalin.hook.WebHook;

/**
 * 空 hook 实现。
 */
public class NoOpWebHook implements WebHook {

    @Override
    public String resolveLink(Context context, WebLink link) {
        return null;
    }

    @Override
    public void injectScript(Context context, Page page, String scriptCode) {

    }

    @Override
    public boolean shouldInterceptUrl(String url, String pageUrl) {
        return false;
    }

    @Override
    public boolean shouldInterceptRequest(String url, String pageUrl, String mimeType) {
        return false;
    }

    @Override
    public void openLink(Context context, WebLink link) {
    }
}
