package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;
import app.note.detail2.NoteBatchEditFragment;

/**
 * Searches the notes being edited in a batch: the batch editor's arguments go to the result list.
 */
public class NoteBatchEditSearchActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        NoteBatchEditFragment fragment = new NoteBatchEditFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
