/*
 * Searches groups: each submitted query adds a GroupListFragment2 with the keyword and the
 * caller's "isPublic" flag as arguments, on top of the search screen.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import topic.body.GroupListFragment2;
import app.search.ui.BaseSearchActivity;

public class SearchGroupActivity extends BaseSearchActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {
    public int publicFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        searchType = 2;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0 when the caller gives no "isPublic" extra, and is passed on unchanged to
        // every result fragment.
        publicFlag = intent.getIntExtra("isPublic", 0);
    }

    @Override
    public void onSearch(String query) {
        Fragment fragment = new GroupListFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("kw", query);
        bundle.putInt("isPublic", publicFlag);
        fragment.setArguments(bundle);
        // Each search adds a new fragment to the back stack, so Back removes the latest results
        // one at a time.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_search, fragment)
                .addToBackStack(SearchGroupActivity.class.getName()).commit();
    }
}
