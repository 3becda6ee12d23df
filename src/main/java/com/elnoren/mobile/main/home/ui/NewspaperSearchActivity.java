/*
 * Newspaper search screen: a base search activity that hands the typed keyword to the newspaper
 * list screen and then closes itself.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity;

import app.net.http2.HttpHelper;
import app.search.ui.BaseSearchActivity;

/**
 * 报纸搜索
 */
public class NewspaperSearchActivity extends BaseSearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base creation already sees this search type.
        searchType = 8;
        super.onCreate(savedInstanceState);
        // keywordInput exists only after super.onCreate.
        keywordInput.setHint(R.string.journal_search);
    }

    @Override
    public void onSearch(String keyword) {
        Intent intent = new Intent(NewspaperSearchActivity.this, NPCommonListFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSearch", true);
        // The keyword is URL-encoded as UTF-8 and wrapped in a nested bundle stored under the key
        // bundle.
        bundle.putString("keyWord", HttpHelper.encodeUrlUtf8(keyword));
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        // finish removes the search screen, so going back from the results skips it.
        finish();
    }
}
