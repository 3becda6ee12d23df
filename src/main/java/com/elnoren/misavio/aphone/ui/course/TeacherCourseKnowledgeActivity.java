package com.elnoren.misavio.aphone.ui.course;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.clazz.manage.CourseChapterListFragment;
import app.lifecycle.BaseActivity;

/**
 * A teacher's chapter list of a course. Extras "course", "authority" (CourseAuthority) and "role"
 * are passed to {@link CourseChapterListFragment}.
 */
public class TeacherCourseKnowledgeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            CourseChapterListFragment fragment = new CourseChapterListFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        }
    }
}
