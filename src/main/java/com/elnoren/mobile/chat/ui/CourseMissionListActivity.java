/*
 * Puts MissionListFragment into a container view built in code and passes the launch intent's
 * extras along as its arguments.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import app.chat.adapter.MissionListFragment;
import app.lifecycle.BaseActivity;

/**
 * The missions (tasks) of the user's course chats, in MissionListFragment.
 */
public class CourseMissionListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fl_chat_container);
        setContentView(container);
        // This is skipped on recreation, since the fragment manager brings back the fragment it
        // already holds.
        if (savedInstanceState == null) {
            Fragment fragment = MissionListFragment.newInstance(new Bundle());
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            // If newInstance already gave the fragment arguments, the extras are added into them;
            // otherwise the extras, or an empty Bundle, are set.
            if (fragment.getArguments() != null) {
                fragment.getArguments().putAll(args);
            } else {
                fragment.setArguments(args);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_chat_container, fragment).commit();
        }
    }
}
