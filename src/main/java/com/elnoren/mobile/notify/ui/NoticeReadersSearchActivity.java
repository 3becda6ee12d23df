package com.elnoren.mobile.notify.ui;

import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;
import notice.folder.edit.NoticeReadersFragment;

/**
 * Searches the readers of a notice (the notice in TempDataCache "notice") for the words typed: NoticeReadersFragment as the search fragment.
 */
public class NoticeReadersSearchActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        NoticeReadersFragment fragment = new NoticeReadersFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
