package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.search.ui.SearchActivity;

/**
 * Searches the collection while picking resources: a search bar over a ResourceSelectorFragment opened with the
 * selector's settings and "from" set to search, taken from the intent's extras; each keyword typed goes to it.
 */
public class ResourceSelectSearcherActivity extends SearchActivity {

    public ResourceSelectorFragment fragment;

    @Override
    public Fragment createResultFragment() {
        if (fragment == null) {
            fragment = new ResourceSelectorFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        }
        return fragment;
    }

    @Override
    public void filterResults(String keyword) {
        if (fragment != null && fragment.isAdded()) {
            fragment.onKeywordChanged(keyword);
        }
    }
}
