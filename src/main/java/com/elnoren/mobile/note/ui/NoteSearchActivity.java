/*
 * A search screen over notes: it supplies NoteListFragment as the search fragment and turns on
 * search type 5 with history.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.note.detail2.NoteListFragment;
import app.search.ui.BaseSearchActivity;

public class NoteSearchActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        return new NoteListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base class reads these values during setup.
        searchType = 5;
        setHistoryEnabled(true);
        super.onCreate(savedInstanceState);
    }
}
