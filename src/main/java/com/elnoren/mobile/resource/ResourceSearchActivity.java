/*
 * Search screen for resources that reuses SearchActivity. It creates one ResourceListFragment,
 * with "from" set to 1, as the result pane and passes each query to its searchResources.
 * searchType is set to 14 before super.onCreate runs, and actionText is hidden afterwards.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import app.course.list.ResourceListFragment;
import app.search.ui.SearchActivity;

public class ResourceSearchActivity extends SearchActivity {

    public ResourceListFragment searchFragment;

    @Override
    public Fragment createResultFragment() {
        if (searchFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            searchFragment = ResourceListFragment.newInstance(bundle);
        }
        return searchFragment;
    }

    @Override
    public void filterResults(String content) {
        if (searchFragment != null) {
            searchFragment.searchResources(content);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.searchType = 14;
        super.onCreate(savedInstanceState);
        actionText.setVisibility(View.GONE);
    }

}
