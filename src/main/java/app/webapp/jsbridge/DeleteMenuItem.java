package app.webapp.jsbridge;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * "Delete" of a web card's menu: the card posts CLIENT_DELETE_CARD and is taken off the feed
 * it is shown in (the card's view is hidden); the card answers itself with the result.
 */
public class DeleteMenuItem extends BaseJsBridge {

    private final Fragment fragment;

    public DeleteMenuItem(Fragment fragment, WebView webView) {
        super(fragment.getActivity(), webView);
        this.fragment = fragment;
        jsMethod = "CLIENT_DELETE_CARD";
    }

    @Override
    public void handleClientCall(String data) {
        if (webView == null || !fragment.isAdded()) {
            return;
        }
        View card = webView;
        if (webView.getParent() instanceof ViewGroup) {
            card = (View) webView.getParent();
        }
        ViewGroup.LayoutParams params = card.getLayoutParams();
        if (params != null) {
            params.height = 0;
            card.setLayoutParams(params);
        }
        card.setVisibility(View.GONE);
        triggerJs("{\"result\":1}");
    }
}
