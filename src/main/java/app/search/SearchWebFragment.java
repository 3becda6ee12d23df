/*
 * Runs web searches: a suggestion list while the user types and a web viewer showing the search
 * page for the chosen keyword. Child fragments are found by tag, so instances restored after
 * recreation are reused, and are added only when missing. A chosen suggestion is first sent to the
 * external listener, then switchContent loads searchUrl with the URL-encoded keyword appended and
 * shows the web viewer.
 */
package app.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.utils.LogUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.R;

import app.lifecycle.WeakHandlerFragment;
import app.util2.CommonUtils2;

import java.net.URLEncoder;

public class SearchWebFragment extends WeakHandlerFragment {
    /**
     * The encoded keyword is appended directly to this string, so a replacement passed as
     * "search_url" must end where the query value begins.
     */
    public String searchUrl = "https://m.learning.example/search?topsearch=1&sw=";
    public SearchWordTipFragment suggestFragment;
    public SearchListener externalListener;
    public WebViewerParams viewerParams;
    public WebAppViewerFragment webFragment;
    public SearchListener searchListener = new SearchListener() {
        @Override
        public void onSearch(String keyword) {
            if (externalListener != null) {
                externalListener.onSearch(keyword);
            }
            switchContent(false, keyword);
        }
    };

    private void setupChildFragments() {
        // A new params object is created on each setup. A reused web fragment still receives it
        // later through reloadWithParams.
        viewerParams = new WebViewerParams();
        webFragment = (WebAppViewerFragment) getChildFragmentManager().findFragmentByTag("web");
        suggestFragment = (SearchWordTipFragment) getChildFragmentManager().findFragmentByTag("suggest");
        if (webFragment == null) {
            webFragment = WebAppViewerFragment.newInstance(viewerParams);
            getChildFragmentManager().beginTransaction().add(R.id.flContainer, webFragment, "web").commit();
        }
        if (suggestFragment == null) {
            suggestFragment = new SearchWordTipFragment();
            getChildFragmentManager().beginTransaction().add(R.id.flContainer, suggestFragment, "suggest").commit();
        }
        // The listener is set even on a reused suggestion fragment, because restored fragments do
        // not keep it.
        suggestFragment.setWordSelectListener(searchListener);
    }

    private void readSearchUrl() {
        if (getArguments() != null) {
            String url = getArguments().getString("search_url");
            // A missing, null or blank argument keeps the default URL.
            if (!CommonUtils2.isBlank(url)) {
                searchUrl = url;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        readSearchUrl();
        return inflater.inflate(R.layout.activity_common_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupChildFragments();
    }

    public void switchContent(boolean isTip, String keyword) {
        if (isTip) {
            // 不改变显示的fragment的生命周期
            suggestFragment.updateKeyword(keyword);
            // These commits are asynchronous, so the hide and show take effect after the current
            // call returns.
            getChildFragmentManager().beginTransaction().hide(webFragment).commit();
            getChildFragmentManager().beginTransaction().show(suggestFragment).commit();
        } else {
            try {
                // Example: "a b" becomes "a+b". Encoding runs first, so if it throws, including
                // for a null keyword, the error is only logged and the visible child does not
                // change.
                String encodeKeyword = URLEncoder.encode(keyword, "UTF-8");
                viewerParams.setUrl(searchUrl + encodeKeyword);
                webFragment.reloadWithParams(viewerParams);
                getChildFragmentManager().beginTransaction().hide(suggestFragment).commit();
                getChildFragmentManager().beginTransaction().show(webFragment).commit();
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }
        }
    }

    public void setListener(SearchListener listener) {
        this.externalListener = listener;
    }
}
