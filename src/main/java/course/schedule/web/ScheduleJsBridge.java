/*
 * Connects a WebView to Java in both directions: scripts go into the page through runScript and
 * evaluateForResult, and the page calls back through the object registered as window.javaJs. Every
 * WebView call and every callback delivery is posted to one Handler, the main looper by default or
 * the one passed in, because JavaScript-interface methods arrive on a background thread. A caller
 * constructs the bridge with its WebView, sets a ScheduleJsCallback, and then receives each
 * getLessonData call from the page on that Handler's thread.
 */
package course.schedule.web;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * 与web页面进行js通信的交互
 */
public class ScheduleJsBridge {

    public static final String JS_INTERFACE_NAME = "javaJs";

    public WebView webView;
    public Handler handler = new Handler(Looper.getMainLooper());
    public ScheduleJsCallback callback;

    @SuppressLint("JavascriptInterface")
    public ScheduleJsBridge(WebView webView, Handler handler) {
        this.webView = webView;
        if (handler != null)
            this.handler = handler;
        if (webView != null)
            webView.addJavascriptInterface(new LessonDataInterface(), JS_INTERFACE_NAME);
    }

    public void setCallback(ScheduleJsCallback callback) {
        this.callback = callback;
    }

    public void runScript(String format, Object... args) {
        // Formats only when arguments are given, so a script holding a literal % runs unchanged
        // without args; e.g. ("show(%s)", "{}") becomes show({}).
        runScript(args != null && args.length > 0 ? String.format(format, args) : format);
    }

    public LiveData<String> evaluateForResult(String format, Object... args) {
        return evaluateForResult(args != null && args.length > 0 ? String.format(format, args) : format);
    }

    public void runScript(final String script) {
        if (webView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The null callback discards any value the script returns.
                    webView.evaluateJavascript("javascript:" + script, null);
                }
            });
        }
    }

    /**
     * web的code执行完成后会返回结果
     */
    public LiveData<String> evaluateForResult(final String script) {
        // Stays without a value if the WebView is null; otherwise it receives the script's result
        // string once evaluation completes.
        final MutableLiveData<String> result = new MutableLiveData<>();
        if (webView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            result.postValue(value);
                        }
                    });
                }
            });
        }
        return result;
    }

    public interface ScheduleJsCallback {
        void onLessonData(String courseLessonImgUrl, String callbackName);
    }

    public class LessonDataInterface {

        @JavascriptInterface
        public void getLessonData(final String courseLessonImgUrl, final String callbackName) {
            // Read when the page calls, so calls arriving before setCallback are dropped.
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLessonData(courseLessonImgUrl, callbackName);
                    }
                });
            }
        }
    }

}
