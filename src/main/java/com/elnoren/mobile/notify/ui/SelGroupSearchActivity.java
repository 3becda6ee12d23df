package com.elnoren.mobile.notify.ui;

import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;
import notice.folder.edit.SelGroupsFragment;

/**
 * Searches the receiver groups for the words typed: SelGroupsFragment (with the picker's extras:
 * selected groups and persons, choice mode) as the search fragment.
 */
public class SelGroupSearchActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        SelGroupsFragment fragment = new SelGroupsFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
