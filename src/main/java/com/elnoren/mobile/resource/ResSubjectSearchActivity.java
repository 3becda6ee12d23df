/*
 * Resource search screen built on SearchActivity: it hands out one result fragment, seeded with
 * the trimmed input keyword, and forwards later keywords to that fragment.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.web.toolbar.StatusBarHelper;
import app.resource.list.ChatLauncher;
import app.search.ui.SearchActivity;

public class ResSubjectSearchActivity extends SearchActivity {
    public ChatLauncher searchFragment;

    @Override
    public Fragment createResultFragment() {
        // Created once and reused afterwards, so the input keyword only seeds the first instance.
        if (searchFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("keyword", keywordInput.getText().toString().trim());
            searchFragment = ChatLauncher.newInstance(bundle);
        }
        return searchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the base creation code
        // runs.
        searchType = 26;
        super.onCreate(savedInstanceState);
        StatusBarHelper.with(this).setEnabled(false);
    }

    @Override
    public void filterResults(String keyword) {
        // Skipped until the fragment exists, and while it is finishing.
        if (searchFragment != null && !searchFragment.isFinishing()) {
            searchFragment.search(keyword);
        }
    }
}
