/*
 * Builds its view as a bare WebView with JavaScript and DOM storage on and loads the URL passed
 * under the "vrUrl" argument. The fragment forwards its resume and pause to the WebView and
 * destroys it with the view, so the page stops running while the fragment is hidden.
 */
package lib.app.main.vr;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A unit's VR home page (a panorama web page, "vrUrl") shown inside the home tab.
 */
public class VrFragment extends Fragment {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The WebView is the whole view; no layout is inflated, and it is made from the inflater's
        // context.
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps pages opened from links inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        String url = getArguments() != null ? getArguments().getString("vrUrl") : null;
        // Without arguments or a URL the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Nulling the field after destroy makes onResume and onPause skip the WebView until a
            // new view is created.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
