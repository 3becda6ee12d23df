/*
 * Hosts a single TopicSubListFragment, built from the launching intent's extras and placed in
 * flContainer, and routes the back key to that fragment.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;

/**
 * 专题列表
 */
public class TopicListInFolderActivity extends BaseActivity {

    public TopicSubListFragment listFragment;

    @Override
    public void onBackPressed() {
        // Back is handed to the fragment whenever the reference is set; the activity finishes
        // itself only while no fragment has been created yet.
        if (listFragment != null) {
            listFragment.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        Bundle bundle = getIntent().getExtras();
        listFragment = TopicSubListFragment.newInstance(bundle);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.flContainer, listFragment)
                .commit();
    }
}
