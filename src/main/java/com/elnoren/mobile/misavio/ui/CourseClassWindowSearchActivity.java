/*
 * Provides the class search screen on top of SearchActivity. The first createResultFragment call
 * builds a ClassSearchFragment from the intent's classInfos list, and later calls reuse it. Each
 * search key is then forwarded to that fragment. onCreate sets searchType to 31 and turns auto
 * search off before super.onCreate runs.
 */
package com.elnoren.mobile.misavio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.chat.course.viewer.ClassSearchFragment;
import app.util2.ImageLoader2;
import app.search.ui.SearchActivity;

import java.util.ArrayList;

public class CourseClassWindowSearchActivity extends SearchActivity {

    public ClassSearchFragment fragment = null;

    @Override
    public Fragment createResultFragment() {
        ArrayList clazzes = getIntent().getParcelableArrayListExtra("classInfos");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("classInfos", clazzes);
        if (fragment == null) {
            fragment = ClassSearchFragment.newInstance(bundle);
        }
        return fragment;
    }

    @Override
    public void filterResults(String key) {
        // Keys typed before the fragment exists or is attached are dropped rather than queued.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        fragment.updateSearch(key);
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard tied to actionText is hidden before the base class handles back.
        ImageLoader2.hideSoftInput(this, actionText);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        searchType = 31;
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
    }
}
