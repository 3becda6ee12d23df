package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.chat.adapter.ConversationFolderBaseFragment;
import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.search.ui.BaseSearchActivity;

/**
 * Searches the message tab: conversations, contacts, chat history and notices for the keyword
 * typed, in the conversation list (given arguments, so it shows without its title bar). The list
 * runs as a search of this screen (its ChoiceController), which starts the history and notice search.
 */
public class ConversationSearchActivity extends BaseSearchActivity implements ChoiceController {

    @Override
    public String getSearchHint() {
        return getString(R.string.pcenter_message_search);
    }

    @Override
    public BackHandler createSearchFragment() {
        ConversationFolderBaseFragment fragment = ConversationFolderBaseFragment.newInstance(new Bundle());
        fragment.setCallback(this);
        return fragment;
    }

    @Override
    public void refresh() {
        onSearch(getSearchKey());
    }

    @Override
    public void applyStyle(int classType) {
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onSelectCountChanged(int count) {
    }

    @Override
    public void finishSearch() {
        finish();
    }
}
