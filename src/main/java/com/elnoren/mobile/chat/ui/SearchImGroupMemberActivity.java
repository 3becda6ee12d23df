package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import app.chat.adapter.GroupMemberFragment2;
import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;

/**
 * Searches the members of a group chat (extra "imGroupId"; from a course also EXTRA_FROM2 and "clazzData"): the
 * member list of GroupMemberFragment2 filtered by the keyword typed.
 */
public class SearchImGroupMemberActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        return GroupMemberFragment2.newInstance(getIntent().getExtras());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSearchBarVisible(true);
        super.onCreate(savedInstanceState);
    }
}
