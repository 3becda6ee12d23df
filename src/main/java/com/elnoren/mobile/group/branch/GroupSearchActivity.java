/*
 * A search screen whose result list is a GroupListFragment. The fragment is built once in
 * createResultFragment with the current keyword, and later keywords are passed to it through
 * filterResults. Intent extras decide whether the search bar and toolbar title appear and whether
 * the list shows its footer trigger.
 */
package com.elnoren.mobile.group.branch;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import app.search.ui.SearchActivity;
import com.elnoren.mobile.R;

public class GroupSearchActivity extends SearchActivity {
    public int footerTrigger;
    public GroupListFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        searchType = 2;
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int showSearchView = bundle.getInt("showSearchView", 0);
            int showToolBar = bundle.getInt("showToolBar", 0);
            footerTrigger = bundle.getInt("showFooterTrigger", 0);
            // A value of 1 hides the search bar; 0, the default when the key is missing, shows it.
            if (showSearchView == 1) {
                searchBar.setVisibility(View.GONE);
            } else {
                searchBar.setVisibility(View.VISIBLE);
            }
            // A value of 1 sets the toolbar title; any other value clears it.
            if (showToolBar == 1) {
                toolbar.setTitle(getString(R.string.dynamic_my_topic));
            } else {
                toolbar.setTitle(null);
            }
        }
        actionText.setText(getString(R.string.comment_serarch));
        actionText.setTextColor(Color.parseColor("#999999"));
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        actionText.setVisibility(View.GONE);
    }

    @Override
    public Fragment createResultFragment() {
        // The fragment is built once and reused. It receives "from" 1, the footer flag read from
        // the intent, and the keyword current at that moment.
        if (listFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            bundle.putInt("showFooterTrigger", footerTrigger);
            bundle.putString("keyword", getKeyword());
            listFragment = GroupListFragment.newInstance(bundle);
        }
        return listFragment;
    }

    @Override
    public void filterResults(String keyword) {
        // Keyword changes are dropped until the fragment exists, and also while it is finishing.
        if (listFragment != null && !listFragment.isFinishing()) {
            listFragment.setKeyword(keyword);
        }
    }

}
