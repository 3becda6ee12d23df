package com.elnoren.mobile.downloadspecial.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import app.lifecycle.BaseActivity;
import e.g.u.m0.select.SelectSubChapterFragment;

/**
 * Picks chapters of a special (extras "specialId", "title", "item", "selector_id", "maxCount",
 * "from"): shows a {@link SelectSubChapterFragment} with the intent's extras as its arguments.
 */
public class SelectSubChapterActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            SelectSubChapterFragment fragment = SelectSubChapterFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
