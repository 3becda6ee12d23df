package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.search.ui.BaseSearchActivity;
import app.note.detail2.NoteBatchEditFragment;

/**
 * Searches the notes being edited in a batch: the batch editor's arguments go to the result list, the screen is its
 * filter (callback), so it searches the notes by the keyword.
 */
public class NoteBatchEditSearchActivity extends BaseSearchActivity implements ChoiceController {

    @Override
    public BackHandler createSearchFragment() {
        NoteBatchEditFragment fragment = new NoteBatchEditFragment();
        fragment.setArguments(getIntent().getExtras());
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
