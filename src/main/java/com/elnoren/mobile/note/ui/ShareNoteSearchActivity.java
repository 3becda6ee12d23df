/*
 * Runs the shared-note search screen: it sets search type 5 and the search flag before base setup,
 * and uses a ShareNoteListFragment for results.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.note.detail2.ShareNoteListFragment;
import app.search.ui.BaseSearchActivity;

public class ShareNoteSearchActivity extends BaseSearchActivity {
    @Override
    public void onCreate(Bundle bundle) {
        searchType = 5;
        setSearchFlag(true);
        super.onCreate(bundle);
    }

    @Override
    public BackHandler createSearchFragment() {
        return new ShareNoteListFragment();
    }
}
