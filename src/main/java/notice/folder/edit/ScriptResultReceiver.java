/*
 * Receives the result of a WebView script evaluation and, ignoring the returned value, posts a
 * ScriptResultTask to the fragment's handler. The task carries the clearWeb and showContent
 * choices fixed when this receiver was built.
 */
package notice.folder.edit;

import android.webkit.ValueCallback;

public class ScriptResultReceiver implements ValueCallback<String> {

    public final NoticeDetailFragment fragment;
    public final boolean clearWeb;
    public final boolean showContent;

    public ScriptResultReceiver(NoticeDetailFragment fragment, boolean clearWeb, boolean showContent) {
        this.fragment = fragment;
        this.clearWeb = clearWeb;
        this.showContent = showContent;
    }

    @Override
    public void onReceiveValue(String s) {
        fragment.getWeakHandler().post(new ScriptResultTask(this));
    }
}
