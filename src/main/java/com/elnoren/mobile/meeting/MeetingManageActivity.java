/*
 * Shows one MeetingUserFragment in the activity's fl_container and gives that fragment the first
 * chance to handle the back key.
 */
package com.elnoren.mobile.meeting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.meeting.ui.MeetingUserFragment;

public class MeetingManageActivity extends BaseActivity {

    public MeetingUserFragment userFragment;

    @Override
    public void onBackPressed() {
        // A true result means the fragment consumed the back press, so the activity stays open.
        if (userFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up here; adding another would put a duplicate in the container.
        if (savedInstanceState != null) {
            userFragment = (MeetingUserFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fl_container);
        }
        // This is null on a first launch or when nothing was restored.
        if (userFragment == null) {
            userFragment = new MeetingUserFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, userFragment)
                    .commit();
        }
    }
}
