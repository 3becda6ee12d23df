/*
 * Runs a search screen scoped to another user. Before the base activity is created, it reads that
 * user's two ids from the "args" bundle and sets searchType. It creates a single ChatLauncher
 * result fragment, carrying the ids and the trimmed keyword, and routes later filter requests to
 * that fragment while it is not finishing.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.resource.list.ChatLauncher;
import app.search.ui.SearchActivity;
import app.web.toolbar.StatusBarHelper;

public class MyAndOtherSubjectSearchActivity extends SearchActivity{

    public ChatLauncher searchFragment;
    public String hisPuid;
    public String hisUid;


    @Override
    public Fragment createResultFragment() {
        // The fragment is built lazily once and then reused; later keyword changes reach it
        // through filterResults rather than by rebuilding its arguments.
        if (searchFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("from",1);
            bundle.putString("hisPuid",hisPuid);
            bundle.putString("hisUid",hisUid);
            // The keyword is trimmed, so leading or trailing spaces typed by the user are not
            // passed in the arguments.
            bundle.putString("searchkw",keywordInput.getText().toString().trim());
            searchFragment = ChatLauncher.newInstance(bundle);
        }
        return searchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // searchType and the two ids are set before super.onCreate, so they are already in place
        // if the base class uses them while it creates the screen.
        searchType = 20;
        Bundle bundle = getIntent().getBundleExtra("args");
        // Without an "args" bundle, both ids stay null and are passed into the fragment arguments
        // as null.
        if(bundle != null) {
            hisPuid = bundle.getString("hisPuid");
            hisUid = bundle.getString("hisUid");
        }
        super.onCreate(savedInstanceState);
        StatusBarHelper.from(this).setDarkMode(false);
    }

    @Override
    public void filterResults(String content) {
        // Skips the search when the fragment does not exist yet or reports it is finishing.
        if(searchFragment != null && !searchFragment.isFinishing()){
            searchFragment.search(content);
        }
    }

}
