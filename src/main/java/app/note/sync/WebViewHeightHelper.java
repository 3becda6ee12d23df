/*
 * Pins the WebView's parent container to its current height while the panel shows a custom view,
 * and restores wrap-content height two seconds after that view is hidden. setPanel wires these two
 * steps to the panel's listener, and bindWebView must run first because both dereference
 * containerView.
 */
package app.note.sync;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.util2.ImageLoader2;
import app.web.view.FileChooserClient;
import app.webview.ViewActionListener;

/**
 * description: 网页高度恢复和收缩的辅助类
 */
public class WebViewHeightHelper {
    public Handler handler = new Handler(Looper.getMainLooper());
    public View contentView;
    public View containerView;
    public FileChooserClient panel;

    public boolean collapsed;

    public void bindWebView(@NonNull View container, @NonNull WebView webView) {
        contentView = container;
        containerView = (View) webView.getParent();
    }

    public void restoreHeight() {
        collapsed = false;
        // The delay is 2000 ms on the main looper, and the reset is skipped if the content view's
        // context is no longer valid by then.
        handler.postDelayed(() -> {
            if (ImageLoader2.isContextInvalid(contentView.getContext())) {
                return;
            }
            containerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            containerView.requestLayout();
        }, 2000);
    }

    /**
     * Returns false after dismissing the custom view while collapsed, and true otherwise.
     */
    public boolean handleBackPress() {
        if (collapsed) {
            panel.dismissCustomView();
            return false;
        }
        return true;
    }

    public void collapse() {
        // Copying the measured height into the layout params freezes the container at its current
        // size.
        containerView.getLayoutParams().height = containerView.getHeight();
        collapsed = true;
    }

    public void setPanel(FileChooserClient panel) {
        this.panel = panel;
        if (panel != null) {
            panel.setVideoListener(new ViewActionListener() {
                @Override
                public void onActionView(View view) {
                    collapse();
                }

                @Override
                public void onAction() {
                    restoreHeight();
                }
            });
        }
    }
}
