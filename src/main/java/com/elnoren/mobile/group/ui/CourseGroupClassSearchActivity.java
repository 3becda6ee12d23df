/*
 * Search screen that builds a ClassSearchFragment from the intent's "classInfos" list and forwards
 * each search string to it once the fragment is attached.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import topic.body.ClassSearchFragment;
import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;
import app.search.ui.KeyboardUtil;

import java.util.ArrayList;

public class CourseGroupClassSearchActivity extends BaseSearchActivity {

    public ClassSearchFragment classSearchFragment;

    @Override
    public BackHandler createSearchFragment() {
        ArrayList classInfo = getIntent().getParcelableArrayListExtra("classInfos");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("classInfos", classInfo);
        // The fragment is built only once; later calls return it and ignore the newly built
        // bundle.
        if (classSearchFragment == null) {
            classSearchFragment = ClassSearchFragment.newInstance(bundle);
        }
        return classSearchFragment;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard for the search input before the default back handling runs.
        KeyboardUtil.hideKeyboard(this, keywordInput);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so any use during the base class's setup sees search type 31
        // and auto-search off.
        searchType = 31;
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSearch(String filtText) {
        // Text is forwarded only while the fragment exists and is added.
        if (classSearchFragment != null && classSearchFragment.isAdded()) {
            classSearchFragment.search(filtText);
        }
    }
}
