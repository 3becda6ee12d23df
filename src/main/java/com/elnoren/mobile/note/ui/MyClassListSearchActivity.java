package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;
import app.note.detail2.MicroCourseListFragment;

/**
 * Searches the micro courses to pick from: the list's arguments go to the result list.
 */
public class MyClassListSearchActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        MicroCourseListFragment fragment = new MicroCourseListFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
