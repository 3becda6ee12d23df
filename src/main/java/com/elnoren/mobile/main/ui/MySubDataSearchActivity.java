package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.resource.list.SubscriptSearchFragment;
import app.search.ui.SearchActivity;

/**
 * Searches the user's collection (SubscriptSearchFragment) for each keyword typed into the search bar; a chosen folder
 * id in the extras limits the search to that folder.
 */
public class MySubDataSearchActivity extends SearchActivity {

    public SubscriptSearchFragment fragment;

    @Override
    public Fragment createResultFragment() {
        if (fragment == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            fragment = (SubscriptSearchFragment) SubscriptSearchFragment.newInstance(extras);
        }
        return fragment;
    }

    @Override
    public void filterResults(String keyword) {
        if (fragment != null && fragment.isAdded()) {
            fragment.setKeyword(keyword);
            fragment.searchResources();
        }
    }
}
