/*
 * A search screen over shared common logs: it supplies ShareCommonLogFragment as the search
 * fragment and turns on search type 40 with history.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.core.mobile.note.ui.ShareCommonLogFragment;
import app.search.ui.BaseSearchActivity;

public class ShareCommonLogSearchActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        return new ShareCommonLogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base activity uses these values when it builds the
        // search.
        searchType = 40;
        setHistoryEnabled(true);
        super.onCreate(savedInstanceState);
    }
}
