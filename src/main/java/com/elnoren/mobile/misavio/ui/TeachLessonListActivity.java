/*
 * Hosts LessonListFragment2 in the fra_main container. The fragment is created only on first
 * launch, since after recreation the fragment manager brings it back.
 */
package com.elnoren.mobile.misavio.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.chat.course.viewer.LessonListFragment2;
import app.lifecycle.BaseActivity;

/**
 * The teaching classes (lessons taught) of a course. Extra "args": a bundle with "course".
 */
public class TeachLessonListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        if (savedInstanceState == null) {
            // The "args" bundle is preferred. Without it, all extras are passed on, or an empty
            // bundle when there are none.
            Bundle args = getIntent().getBundleExtra("args");
            if (args == null) {
                args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fra_main, LessonListFragment2.newInstance(args)).commit();
        }
    }
}
