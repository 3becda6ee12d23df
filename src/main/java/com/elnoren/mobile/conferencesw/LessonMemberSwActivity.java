/*
 * Shows a LessonMemberFragment in the fl_container view, passing it the launching intent's extras
 * as arguments. Back presses go to that fragment first, and the activity does its default back
 * handling only when there is no fragment or the fragment's handleBackPressed returns true.
 */
package com.elnoren.mobile.conferencesw;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import app.gl.capture.LessonMemberFragment;
import app.lifecycle.BaseActivity;

public class LessonMemberSwActivity extends BaseActivity {

    public LessonMemberFragment memberFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_member_sw);

        showMemberFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showMemberFragment() {
        if (memberFragment == null) {
            // Reuses a fragment already attached to the container, as after the activity is
            // recreated, so that a second one is not stacked on top.
            memberFragment = (LessonMemberFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        if (memberFragment == null) {
            memberFragment = new LessonMemberFragment();
            memberFragment.setArguments(getIntent().getExtras());
            // commitAllowingStateLoss lets the transaction run even after state was saved, at the
            // cost that the change may be lost on restore.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, memberFragment)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .show(memberFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        if (memberFragment == null || memberFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
