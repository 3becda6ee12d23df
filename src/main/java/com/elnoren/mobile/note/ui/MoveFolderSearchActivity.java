package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;
import app.note.detail2.MoveNoteFolderFragment;

/**
 * Searches the folders a note or notebook can move to: the mover's arguments go to the result list.
 */
public class MoveFolderSearchActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        MoveNoteFolderFragment fragment = new MoveNoteFolderFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
