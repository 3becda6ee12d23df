/*
 * Hosts TeacherCourseFragment in fra_main and passes it the intent extras, or an empty bundle, as
 * arguments. The fragment is added only when savedInstanceState is null, because a recreated
 * activity gets it back from the fragment manager.
 */
package com.elnoren.mobile.misavio.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.chat.course.viewer.TeacherCourseFragment;
import app.lifecycle.BaseActivity;

/**
 * 教师的课程页：课程由 extra "course" 给出，页面内容是 TeacherCourseFragment
 */
public class TeacherCourseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        if (savedInstanceState == null) {
            TeacherCourseFragment fragment = new TeacherCourseFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        }
    }
}
