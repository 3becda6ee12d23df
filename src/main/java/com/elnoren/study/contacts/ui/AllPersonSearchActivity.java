/*
 * Person-search screen built on the base search activity. It supplies the results fragment, a hint
 * chosen by the launch source, and a keyword with the spaces removed.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.study.contacts.R;

import app.contacts.select.SearchPersonFragment;
import app.choice.BackHandler;
import app.base2.Codes;
import app.search.ui.BaseSearchActivity;

/**
 * 查找人 通用
 */
public class AllPersonSearchActivity extends BaseSearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate so they are already in place when the base setup
        // runs.
        setNeedBaseView(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getSearchHint() {
        int from = getIntent().getIntExtra(Codes.EXTRA_FROM, 0);
        // If the extra is absent, from is 0, and the general hint is shown unless CODE_31 is also
        // 0.
        if (from == Codes.CODE_31) {
            return getString(R.string.elnoren_finding);
        }
        return getString(R.string.elnoren_finding_hint);
    }

    @Override
    public BackHandler createSearchFragment() {
        return new SearchPersonFragment();
    }

    @Override
    public void onSearch(String text) {
        if (searchHandler != null) {
            // Every space is stripped, so "a b" searches as "ab". If searchHandler is null, the
            // query is ignored.
            searchHandler.setKeyword(text.replaceAll(" ", ""));
        }
    }

}
