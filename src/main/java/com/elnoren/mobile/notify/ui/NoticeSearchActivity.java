/*
 * Search screen for notices: it uses a NoticeListFragment for the results and sets the notice
 * search hint.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import notice.folder.edit.NoticeListFragment;
import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;

public class NoticeSearchActivity extends BaseSearchActivity {

    @Override
    public String getSearchHint() {
        return getString(R.string.notice_search_bar_text);
    }

    @Override
    public BackHandler createSearchFragment() {
        return new NoticeListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both values are set before super.onCreate, so they are already in place when the base
        // class's onCreate runs.
        setSearchEnabled(true);
        searchType = 9;
        super.onCreate(savedInstanceState);
    }
}
