package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;
import app.note.detail2.NoteBookResultFragment;

/**
 * Searches the cooperative notes: the list's arguments go to the result list.
 */
public class NoteCooperateSearchActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        NoteBookResultFragment fragment = new NoteBookResultFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
