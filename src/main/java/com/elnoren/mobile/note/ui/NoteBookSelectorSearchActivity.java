package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;
import app.note.detail2.NoteBookSelectorFragment;

/**
 * Searches the notebooks to pick from: the picker's arguments go to the result list.
 */
public class NoteBookSelectorSearchActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        NoteBookSelectorFragment fragment = new NoteBookSelectorFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
