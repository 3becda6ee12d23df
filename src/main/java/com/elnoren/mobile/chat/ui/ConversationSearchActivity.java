package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.chat.adapter.ConversationFolderBaseFragment;
import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;

/**
 * Searches the message tab: conversations, contacts, chat history and notices for the keyword
 * typed, in the conversation list (given arguments, so it shows without its title bar).
 */
public class ConversationSearchActivity extends BaseSearchActivity {

    @Override
    public String getSearchHint() {
        return getString(R.string.pcenter_message_search);
    }

    @Override
    public BackHandler createSearchFragment() {
        return ConversationFolderBaseFragment.newInstance(new Bundle());
    }
}
