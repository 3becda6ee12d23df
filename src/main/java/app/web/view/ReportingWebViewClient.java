/*
 * Raises a debug analytics event when a WebView's render process is gone. On Android 8.0 and later
 * it also detaches and destroys that WebView and returns true so the app carries on. report is
 * static so other code can raise the same event.
 */
package app.web.view;

import android.os.Build;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.study.account.AccountManager;
import com.umeng.analytics.MobclickAgent;

import app.AppConfig2;
import app.lifecycle.AppManager;
import app.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe  供webview使用的webviewclient,会在系统自动销毁了webview的时候上报这个事件
 */
public class ReportingWebViewClient extends WebViewClient {
    /**
     * Does nothing unless AppConfig2.debugReportEnabled is set. Otherwise it sends an "onDebug"
     * event whose only key is the account's puid. Any Throwable, for example when no account is
     * loaded, is printed and swallowed.
     */
    public static void report() {
        if (AppConfig2.debugReportEnabled) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("puid", AccountManager.getInstance().getAccount().getPuid());
                MobclickAgent.onEventObject(AppManager.getInstance().getApp(), "onDebug", map);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        ReportingWebViewClient.report();
        //将Build.VERSION.SDK_INT 作为返回依据
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        try {
            super.onRenderProcessGone(view, detail);
            if (view != null) {
                Logger.info("onRenderProcessGone: " + view.getContext().toString());
                // The view is removed from its parent before destroy, because a WebView must leave
                // the view hierarchy before it is destroyed.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                view.destroy();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // true is returned even if cleanup threw, which tells the system the loss was handled.
        return true;
    }
}
