/*
 * Search screen that shows results in a web fragment, built from a URL and a hint passed in the
 * launching intent. onCreate reads the extras before calling the superclass, then sets the input
 * hint and text colour and hides the action text. Text changes reach afterTextChanged, which
 * attaches the web fragment if needed and asks it to switch content. History clicks on the
 * inherited resultFragment go through filterResults to the same search, with the auto flag false.
 * When the web fragment calls keywordListener, the input is rewritten with the text watcher
 * detached, so the change does not start a new search.
 */
package com.elnoren.mobile.study.home.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.View;

import com.elnoren.mobile.R;

import app.util2.CommonUtils2;
import app.search.SearchListener;
import app.search.SearchWebFragment;
import app.search.ui.SearchActivity;
import app.search.ui.SearchResultFragment;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

/**
 * 资源搜索页面
 */
public class SearchSourceActivity extends SearchActivity {

    public SearchWebFragment resultFragment2;
    public String searchUrl;
    public String searchHint;


    /**
     * A null keyword becomes empty. The keyboard is hidden, and the input is rewritten with this
     * activity's watcher removed so setText does not reach afterTextChanged. The cursor goes to
     * the end, and the keyword is then passed to the inherited resultFragment.
     */
    public SearchListener keywordListener = new SearchListener() {
        @Override
        public void onSearch(String keyword) {
            ImageLoader2.hideSoftInput(SearchSourceActivity.this, keywordInput);
            keyword = keyword == null ? "" : keyword;
            keywordInput.removeTextChangedListener(SearchSourceActivity.this);
            keywordInput.setText(keyword);
            keywordInput.setSelection(keyword.length());
            keywordInput.addTextChangedListener(SearchSourceActivity.this);
            resultFragment.updateKeyword(keyword);
        }
    };

    /**
     * createResultFragment caches its instance, so both calls return the same fragment. The add
     * transaction runs only while that fragment is not yet added, and search is then called with
     * the auto flag true.
     */
    private void addHistory(String keyword){
        if (createResultFragment() == null) return;
        Fragment fragment = createResultFragment();
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
        showFragment(keyword);
        search(keyword,true);
    }

    private void initFragments() {
        resultFragment.setHistoryClickListener(new SearchResultFragment.HistoryClickListener() {
            @Override
            public void onHistoryClick(String filter) {
                filterResults(filter);
            }
        });
    }


    /**
     * Called before super.onCreate, so the extras are read before any superclass setup runs.
     */
    private void initViews() {
        setAutoSearch(false);
        searchType = 42;
        Intent intent = getIntent();
        searchUrl = intent.getStringExtra("home_search_url");
        searchHint = intent.getStringExtra("home_search_hint");
    }


    @Override
    public Fragment createResultFragment() {
        // The fragment is built once. Its arguments hold whatever searchUrl was at first creation,
        // and later changes to searchUrl are not passed on.
        if (resultFragment2 == null) {
            resultFragment2 = new SearchWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("search_url", searchUrl);
            resultFragment2.setArguments(bundle);
            resultFragment2.setListener(keywordListener);
        }
        return resultFragment2;
    }


    @Override
    public void afterTextChanged(Editable editable) {
        // Returns early whenever the inherited keyword field is non-null. The local declared below
        // shadows that field.
        if (keyword != null) return;

        String keyword = editable.toString();

        if (StringUtils3.isEmpty(keyword))
            clearView.setVisibility(View.GONE);
        else {
            clearView.setVisibility(View.VISIBLE);
        }
        // Also runs for empty text. search then returns on a blank keyword, but the fragment is
        // still added and showFragment still runs.
        addHistory(keyword);

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        initViews();
        super.onCreate(savedInstanceState);
        if (CommonUtils2.isBlank(searchHint)) {
            keywordInput.setHint(getString(R.string.string_home_search_information));
        } else {
            keywordInput.setHint(searchHint);
        }
        keywordInput.setTextColor(Color.parseColor("#333333"));
        actionText.setVisibility(View.GONE);
        resultFragment.setCustomResult(true);
        initFragments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void filterResults(String keyword) {
        search(keyword,false);
    }

    @Override
    public void onHistoryClick(String keyword) {
        // The watcher is detached while the superclass handles the click, so any text it puts in
        // the input does not trigger afterTextChanged.
        keywordInput.removeTextChangedListener(this);
        super.onHistoryClick(keyword);
        keywordInput.addTextChangedListener(this);
    }

    private void search(String keyword, boolean isAutoSearch) {
        // Blank keywords are ignored. resultFragment2 must already exist; addHistory ensures this
        // through createResultFragment.
        if (StringUtils3.isBlank(keyword))
            return;
        resultFragment2.switchContent(isAutoSearch, keyword);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchSourceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Unlike start, this passes the URL used for the result fragment's arguments and the hint
     * shown in the input.
     */
    public static void startWithSearch(Context context, String searchUrl, String searchHint) {
        Intent intent = new Intent(context, SearchSourceActivity.class);
        intent.putExtra("home_search_url", searchUrl);
        intent.putExtra("home_search_hint", searchHint);
        context.startActivity(intent);
    }

}
