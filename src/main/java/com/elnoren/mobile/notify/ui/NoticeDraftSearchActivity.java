package com.elnoren.mobile.notify.ui;

import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;
import notice.folder.edit.NoticeDraftFragment;

/**
 * Searches the notice drafts for the words typed: NoticeDraftFragment as the search fragment, the intent's extras as its arguments.
 */
public class NoticeDraftSearchActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        NoticeDraftFragment fragment = new NoticeDraftFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
