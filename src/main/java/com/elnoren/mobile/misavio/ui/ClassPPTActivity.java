/*
 * Shows a course's courseware list by placing a CoursePptListFragment, built from the launching
 * intent's extras, in the fra_main container; it is added only on first creation, so after
 * recreation the restored fragment is kept.
 */
package com.elnoren.mobile.misavio.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.chat.course.viewer.CoursePptListFragment;
import app.lifecycle.BaseActivity;

/**
 * 课程(或班级)的课件列表：extra "course"，可选 "clazz" 和 "folder"，页面内容是 CoursePptListFragment
 */
public class ClassPPTActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fra_main, CoursePptListFragment.newInstance(args)).commit();
        }
    }
}
