package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.course.list.ResourceSearchFragment;
import app.search.ui.SearchActivity;

/**
 * A search bar over the course search fragment, which gets the caller's "args" bundle with "mode" added to it; each
 * keyword typed goes to the fragment.
 */
public class MyCourseSearchActivity extends SearchActivity {
    public ResourceSearchFragment fragment;

    @Override
    public Fragment createResultFragment() {
        if (fragment == null) {
            Bundle bundle = getIntent().getBundleExtra("args");
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("mode", getIntent().getIntExtra("mode", 0));
            fragment = ResourceSearchFragment.newInstance(bundle);
        }
        return fragment;
    }

    @Override
    public void filterResults(String keyword) {
        if (fragment != null && fragment.isAdded()) {
            fragment.setKeyword(keyword);
        }
    }
}
