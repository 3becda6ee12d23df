package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import app.chat.adapter.GroupMsgUnreadFragment2;
import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;

public class GroupMsgUnReadersRemindSearchActivity extends BaseSearchActivity {
    @Override
    public BackHandler createSearchFragment() {
        return new GroupMsgUnreadFragment2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSearchBarVisible(true);
        // This screen always searches unread users, using the same code as the unread readers
        // search, and sets it before super.onCreate reads it.
        searchType = 33;
        super.onCreate(savedInstanceState);
    }
}
