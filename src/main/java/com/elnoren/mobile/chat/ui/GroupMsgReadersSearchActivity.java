package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import app.chat.adapter.GroupMsgListFragment;
import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;

/**
 * 群消息已读、未读人员搜索
 */
public class GroupMsgReadersSearchActivity extends BaseSearchActivity {
    @Override
    public BackHandler createSearchFragment() {
        return new GroupMsgListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // searchType must be set before super.onCreate, which presumably builds the search from
        // it.
        setSearchBarVisible(true);
        boolean isReadReceipts = getIntent().getBooleanExtra("read", false);
        if (isReadReceipts) {
            // 32 searches users who read the message and 33 users who did not; the "read" extra
            // picks between them and defaults to unread.
            searchType = 32;
        } else {
            searchType = 33;
        }
        super.onCreate(savedInstanceState);
    }
}
