/*
 * Opens the shared search screen with the title bar hidden, search type 39 and a
 * ChatHistoryFileFragment as the result list. Both settings are applied before super.onCreate
 * runs.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import app.chat.adapter.ChatHistoryFileFragment;
import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;

public class ChatHistoryFileSearchActivity extends BaseSearchActivity {
    @Override
    public BackHandler createSearchFragment() {
        return new ChatHistoryFileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitleBarVisible(false);
        searchType = 39;
        super.onCreate(savedInstanceState);
    }
}
