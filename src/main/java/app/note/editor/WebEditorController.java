/*
 * Drives a JavaScript editor in a WebView by loading javascript: URLs that call methods on the
 * page's HH object. Most methods fire and forget. The callback variants register a RequestTask and
 * wrap the script so the page sends its value back through the javaJs bridge to
 * JsResultReceiver.onResult, which matches the request id and runs the task on the handler's
 * thread. pendingCallbacks is shared between that bridge call and the callers, so both sides lock
 * it. String arguments pass through escapeJsString before going into single-quoted JS literals,
 * while the insert*Object methods place their JSON as is.
 */
package app.note.editor;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.cache.RequestTask;
import app.util2.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class WebEditorController {

    public WebView webView;
    /**
     * Preference key whose saved string restoreContent loads back into the editor.
     */
    public static final String CONTENT_KEY = "sp_html_editor_content";
    public static final String JS_BRIDGE_NAME = "javaJs";
    public List<RequestTask> pendingCallbacks = new ArrayList<>();
    public Handler handler = new Handler();

    public WebEditorController(WebView webView) {
        this.webView = webView;
        // Registers the receiver under JS_BRIDGE_NAME, the name the wrapped scripts call as
        // javaJs.
        webView.addJavascriptInterface(new JsResultReceiver(), JS_BRIDGE_NAME);
    }

    public void loadScript(String script) {
        webView.loadUrl("javascript:" + script);
    }

    // 最多保留10个待回调的请求
    public void loadScriptWithCallback(String script, RequestTask callback) {
        // A null callback just runs the script. Otherwise, once an eleventh callback is added the
        // oldest pending one is dropped, and a dropped task never runs even if its result arrives.
        if (callback == null) {
            loadScript(script);
        } else {
            synchronized (pendingCallbacks) {
                pendingCallbacks.add(callback);
                int len = pendingCallbacks.size();
                if (len > 10) {
                    pendingCallbacks.remove(0);
                }
            }

            // The script is placed as the second argument, so its value becomes result in
            // onResult. For HH.isDirty() with id "7" the URL is
            // javascript:javaJs.onResult('7',HH.isDirty()).
            webView.loadUrl("javascript:javaJs.onResult('" + callback.getRequestId() + "'," + script + ")");
        }
    }

    /**
     * Runs HH.getContent() without registering a callback, so no result is collected here.
     */
    public void requestContent() {
        loadScript("HH.getContent()");
    }

    public void requestAttachments() {
        loadScript("HH.getAttachments()");
    }

    public void requestIsDirty(RequestTask callback) {
        loadScriptWithCallback("HH.isDirty()", callback);
    }

    public void requestHasContents(RequestTask callback) {
        loadScriptWithCallback("HH.hasContents()", callback);
    }

    public void requestAttachmentsWithCallback(RequestTask callback) {
        loadScriptWithCallback("HH.getAttachments()", callback);
    }

    public void requestContentWithCallback(RequestTask callback) {
        loadScriptWithCallback("HH.getContent()", callback);
    }

    public void setPlaceholder(String hint) {
        loadScript(String.format("HH.setPlaceholder('%s')", escapeJsString(hint)));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void insertImage(String content) {
        String formatString = "[{\n" +
                "src: '%s',\n" +
                "floatStyle : 'left'\n" +
                "}]";
        // The escaped source goes into a one-element array of image descriptors with a left float.
        loadScript(String.format("HH.insertImage(%s)", String.format(formatString, escapeJsString(content))));
    }

    public void insertObject(String param) {
        loadScript(String.format("HH.insertObject('%s')", escapeJsString(param)));
    }

    public void setContent(String content) {
        loadScript(String.format("HH.setContent('%s')", escapeJsString(content)));
    }

    public void insertHtml(String html) {
        loadScript(String.format("HH.insertHtml('%s')", escapeJsString(html)));
    }

    /**
     * Calls a global getContent() rather than the HH method.
     */
    public void requestContentFallback() {
        loadScript("getContent()");
    }

    public void restoreContent() {
        // With no saved value, the default "" is sent to setContent.
        String contentJson = SharedPrefs.getString(webView.getContext(), CONTENT_KEY, "");
        setContent(contentJson);
    }

    public void executeScript(String script) {
        loadScript(script);
    }

    public void evaluateScript(String script) {
        loadScript(script);
    }

    public void insertCloudObject(String json) {
        evaluateFormatted("HH.insertObject('cloud',%s)", json);
    }

    /**
     * Fills the template's %s with value unescaped, so value must already be a valid JS expression
     * such as a JSON object. For example, insertNote("{id:1}") runs
     * HH.insertObject('note',{id:1}).
     */
    public void evaluateFormatted(String template, String value) {
        String script = String.format(template, value);
        evaluateScript(script);
    }

    public void insertBbsObject(String json) {
        evaluateFormatted("HH.insertObject('bbs',%s)", json);
    }

    public void insertQa(String json) {
        evaluateFormatted("HH.insertObject('qa',%s)", json);
    }

    public void insertChapter(String json) {
        evaluateFormatted("HH.insertObject('chapter',%s)", json);
    }

    public void insertNote(String json) {
        evaluateFormatted("HH.insertObject('note',%s)", json);
    }

    public void insertMySpace(String json) {
        evaluateFormatted("HH.insertObject('mySpace',%s)", json);
    }

    public void insertVideo(String json) {
        evaluateFormatted("HH.insertObject('video',%s)", json);
    }

    public void insertResourceLibrary(String json) {
        evaluateFormatted("HH.insertObject('resourceLibrary',%s)", json);
    }

    public void insertAudio(String json) {
        evaluateFormatted("HH.insertObject('audio',%s)", json);
    }

    public void insertMicroCourse(String json) {
        evaluateFormatted("HH.insertObject('microCourse',%s)", json);
    }

    public class JsResultReceiver {
        @JavascriptInterface
        public void onResult(String requestId, String result) {
            synchronized (pendingCallbacks) {
                for (int i = 0; i < pendingCallbacks.size(); i++) {
                    final RequestTask jsCallBack = pendingCallbacks.get(i);
                    // Only the first task with a matching id runs and is removed; an unknown or
                    // already-dropped id does nothing.
                    if (TextUtils.equals(requestId, jsCallBack.getRequestId())) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                jsCallBack.run(result);
                            }
                        }, 10);
                        pendingCallbacks.remove(i);
                        break;
                    }
                }
            }
        }
    }
}
