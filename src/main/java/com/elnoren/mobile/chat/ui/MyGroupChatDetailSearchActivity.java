package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import app.chat.adapter.GroupMemberSelectFragment;
import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.search.ui.BaseSearchActivity;

/**
 * Searches the members of a group chat while picking (extra "imGroupName" and the caller's pick
 * state): GroupMemberSelectFragment filtered by the keyword typed. The fragment returns its
 * result itself.
 */
public class MyGroupChatDetailSearchActivity extends BaseSearchActivity implements ChoiceController {
    public GroupMemberSelectFragment memberFragment;

    @Override
    public BackHandler createSearchFragment() {
        memberFragment = new GroupMemberSelectFragment();
        memberFragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
        memberFragment.setCallback(this);
        return memberFragment;
    }

    @Override
    public void onBackPressed() {
        if (memberFragment == null || !memberFragment.onBackPressed()) {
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
