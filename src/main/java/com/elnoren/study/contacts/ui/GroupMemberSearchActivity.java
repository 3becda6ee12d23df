/*
 * Search screen for group members; it hosts a GroupMemberFragment as its search fragment and sets
 * auto-search and search type 4 before super.onCreate runs.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.contacts.select.GroupMemberFragment;
import app.search.ui.BaseSearchActivity;

public class GroupMemberSearchActivity extends BaseSearchActivity {
    @Override
    public BackHandler createSearchFragment() {
        return new GroupMemberFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAutoSearch(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
