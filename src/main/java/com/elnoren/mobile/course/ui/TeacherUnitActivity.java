/*
 * Hosts TeacherUnitFragment in the fra_main container and hands it all of the intent's extras, or
 * an empty bundle when there are none.
 */
package com.elnoren.mobile.course.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.clazz.manage.TeacherUnitFragment;
import app.lifecycle.BaseActivity;

/**
 * 教师按单元管理课程的页面：课程由 extra "course" 给出，页面内容是 TeacherUnitFragment
 */
public class TeacherUnitActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        // Only on a first creation; after a recreation the fragment manager restores the fragment
        // already added, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            TeacherUnitFragment fragment = new TeacherUnitFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        }
    }
}
