/*
 * Adapts the generic search screen to dialing codes. createResultFragment builds one
 * NationalCodeSearchFragment on first call and gives it this activity's extras, including the
 * "nationalCodes" list. Later calls reuse that fragment, and filterResults passes each keyword to
 * its search method.
 */
package com.elnoren.mobile.study.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.login.account.NationalCodeSearchFragment;
import app.search.ui.SearchActivity;

public class NationalCodeSearchActivity extends SearchActivity {

    public NationalCodeSearchFragment searchFragment;

    @Override
    public Fragment createResultFragment() {
        if (searchFragment == null) {
            Bundle bundle = getIntent().getExtras();
            searchFragment = new NationalCodeSearchFragment();
            searchFragment.setArguments(bundle);
        }
        return searchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        searchType = 41;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void filterResults(String keyword) {
        // Keywords that arrive before the fragment exists are ignored.
        if (searchFragment != null) {
            searchFragment.search(keyword);
        }
    }

}
