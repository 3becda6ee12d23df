/*
 * Handles the card's copy request. It takes content from JSON, or the raw text otherwise, puts it
 * on the clipboard as plain text and shows a short toast.
 */
package app.webapp.jsbridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONObject;

import app.widget.ToastUtils2;

/**
 * "Copy" of a web card's menu: the card posts CLIENT_COPY_CARD with the text ("content") to copy,
 * which goes to the clipboard.
 */
public class CopyMenuItem extends BaseJsBridge {

    /**
     * The fragment is kept so its context can be fetched at call time. The activity given to the
     * base class is captured only once, at construction.
     */
    private final Fragment fragment;

    public CopyMenuItem(Fragment fragment, WebView webView) {
        super(fragment.getActivity(), webView);
        this.fragment = fragment;
        // Setting jsMethod makes matchesProtocol answer only to CLIENT_COPY_CARD.
        jsMethod = "CLIENT_COPY_CARD";
    }

    @Override
    public void handleClientCall(String data) {
        Context context = fragment.getContext();
        // A fragment that is no longer attached has a null context, and in that case nothing is
        // copied.
        if (TextUtils.isEmpty(data) || context == null) {
            return;
        }
        String text = data;
        try {
            // Text that is not JSON throws and is copied unchanged. JSON without a content key
            // copies the whole JSON text.
            text = new JSONObject(data).optString("content", data);
        } catch (Exception e) {
            // plain text was posted
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // "card" is the clip label. The toast appears only when the clipboard service is
            // available.
            clipboard.setPrimaryClip(ClipData.newPlainText("card", text));
            ToastUtils2.showText(context, "已复制");
        }
    }
}
