/*
 * A search screen over the rubbish list: it supplies RubbishListFragment as the search fragment
 * and turns on search type 5 with history.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.core.mobile.note.ui.RubbishListFragment;
import app.search.ui.BaseSearchActivity;

public class NoteRubbishSearchActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        return new RubbishListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base activity sees them during its own setup.
        searchType = 5;
        setHistoryEnabled(true);
        super.onCreate(savedInstanceState);
    }
}
