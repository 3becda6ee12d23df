/*
 * Routes a typed search to a result screen chosen by the inherited integer etContent, where 9
 * means newspaper, 10 audio and 8 OPDS. doSearch URL-encodes the text as UTF-8 and hands it to one
 * of the private start methods. Each of those builds an Intent and passes it, with a search URL,
 * to the base class's startResultActivity. getSearchHint picks its hint from the same codes unless
 * the launching Intent supplies a "hint" extra.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.audio.ui.AudioSearchResultActivity;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity;
import com.fanzhou.bookstore.document.OpdsLibraryInfo;
import com.fanzhou.bookstore.ui.SearchOpdsResultActivity;

import core.base.opds.util.OpdsHelper;
import core.base.ui.search.BaseContentSearchActivity;
import core.main.config.Urls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ContentSearchActivity extends BaseContentSearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The keyword and the isSearch flag travel inside a nested Bundle stored under the "bundle"
     * extra, not as top-level extras.
     */
    private void startNewspaperSearch(String text, String url) {
        Intent intent = new Intent(this, NPCommonListFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", text);
        bundle.putBoolean("isSearch", true);
        intent.putExtra("bundle", bundle);
        startResultActivity(intent, url);
    }

    private void startAudioSearch(String text) {
        Intent intent = new Intent(this, AudioSearchResultActivity.class);
        intent.putExtra("keyWord", text);
        startResultActivity(intent, Urls.AUDIO_SEARCH_URL);
    }

    /**
     * Needs a "lib" OpdsLibraryInfo extra on the launching Intent. When getSearchType is positive,
     * the OPDS result screen opens. Otherwise the library's search URL is used as a String.format
     * pattern with the keyword. The resulting path goes back to the caller as "searchPath" with
     * RESULT_OK, and this activity finishes.
     */
    private void startOpdsSearch(String text) {
        OpdsLibraryInfo info = getIntent().getParcelableExtra("lib");
        String url = info.getSearchUrl();
        if (OpdsHelper.getSearchType(info) > 0) {
            Intent intent = new Intent(this, SearchOpdsResultActivity.class);
            intent.putExtra("channel", etContent);
            intent.putExtra("lib", info);
            intent.putExtra("keyWord", text);
            startResultActivity(intent, url);
        } else {
            String path = String.format(url, text);
            Intent data = new Intent();
            data.putExtra("searchPath", path);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public String getSearchHint() {
        // An explicit hint extra overrides the type-based choice. Any etContent other than 9, 10
        // or 8 falls back to the book keyword hint.
        String hint = getIntent().getStringExtra("hint");
        if (hint != null) {
            return hint;
        }
        int resId = R.string.please_input_book_keyword;
        // 9: newspaper, 10: audio, 8: OPDS
        if (etContent == 9) {
            resId = R.string.please_input_rss_newspaper_name;
        } else if (etContent == 10) {
            resId = R.string.please_input_audio_keywords;
        } else if (etContent == 8) {
            resId = R.string.opds_search_hint;
        }
        return getString(resId);
    }

    @Override
    public void doSearch(String text) {
        super.doSearch(text);
        // With isSearchOut set, the search is closed through closeSearch(true) after the base
        // class has processed it, and no result screen is started from here.
        if (getIntent().getBooleanExtra("isSearchOut", false)) {
            closeSearch(true);
            return;
        }
        String content = null;
        // For example, "a b" becomes "a+b". If encoding throws, content stays null and that null
        // is what gets passed on.
        try {
            content = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Codes other than 9, 8 and 10 start nothing after encoding.
        if (etContent == 9) {
            startNewspaperSearch(content, Urls.NEWSPAPER_SEARCH_URL);
        } else if (etContent == 8) {
            startOpdsSearch(content);
        } else if (etContent == 10) {
            startAudioSearch(content);
        }
    }


}
