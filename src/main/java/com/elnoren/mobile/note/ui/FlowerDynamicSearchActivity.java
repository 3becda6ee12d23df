package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.note.detail2.ShareDynamicListFragment;
import app.search.ui.BaseSearchActivity;

/**
 * Searches the shared-note feed it was opened from: the feed's arguments go to the result list.
 */
public class FlowerDynamicSearchActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        ShareDynamicListFragment fragment = new ShareDynamicListFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Set before super.onCreate so the base setup sees this search type and flag.
        searchType = 21;
        setSearchFlag(true);
        super.onCreate(bundle);
    }
}
