package com.elnoren.mobile.misavio.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.viewmodel.ClassTaskViewModel;

import app.chat.course.viewer.ClassTaskListFragment;
import app.lifecycle.BaseActivity;

/**
 * The activities (tasks) of one class, for a teacher. Extras: "course", "clazz",
 * "courseAuthority" and optional "from". The list is {@link ClassTaskListFragment}; the
 * authority is shared with it through the activity's {@link ClassTaskViewModel}.
 */
public class ClassTaskActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        Course course = getIntent().getParcelableExtra("course");
        Clazz clazz = getIntent().getParcelableExtra("clazz");
        CourseAuthority authority = getIntent().getParcelableExtra("courseAuthority");
        ClassTaskViewModel viewModel = ViewModelProviders.of(this).get(ClassTaskViewModel.class);
        viewModel.setAuthority(authority);
        if (clazz != null && course != null && clazz.course == null) {
            clazz.course = course;
        }
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            ClassTaskListFragment fragment = ClassTaskListFragment.newInstance(args);
            fragment.setCourse(course);
            fragment.setClazz(clazz);
            getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        }
    }
}
