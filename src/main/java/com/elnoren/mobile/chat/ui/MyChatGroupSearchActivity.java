package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import app.chat.adapter.GroupSelectFragment;
import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.search.ui.BaseSearchActivity;

/**
 * Searches the user's group chats: GroupSelectFragment with the caller's arguments (pick mode,
 * selection lists), filtered by the keyword typed. The fragment returns its result itself.
 */
public class MyChatGroupSearchActivity extends BaseSearchActivity implements ChoiceController {
    public GroupSelectFragment groupFragment;

    @Override
    public BackHandler createSearchFragment() {
        groupFragment = new GroupSelectFragment();
        groupFragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
        groupFragment.setCallback(this);
        return groupFragment;
    }

    @Override
    public void onBackPressed() {
        if (groupFragment == null || !groupFragment.onBackPressed()) {
            super.onBackPressed();
        }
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
