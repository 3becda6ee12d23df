/*
 * Group-member search screen: it turns on search mode and sets searchType to 4 before
 * super.onCreate, so both are set when the base setup runs, and supplies StickManager as the
 * search fragment.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import app.study.social.contacts.select.StickManager;
import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;

/**
 * 群组成员搜索
 */
public class SearchPersonGroupMemberActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        return new StickManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSearchMode(true);
        searchType = 4;
        super.onCreate(savedInstanceState);

    }
}
