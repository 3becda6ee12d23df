package com.elnoren.misavio.aphone.ui.course;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;

import app.attachment.select.TeacherResourceFragment;
import app.lifecycle.BaseActivity;

/**
 * A teacher's resource library of a course (its root folder). Extra "courseArgs", or the plain
 * extras "courseId", "courseName" and "mappingCourse".
 */
public class TeacherCourseDataActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fra_main, TeacherResourceFragment.newInstance(argsOf(getIntent()))).commit();
        }
    }

    /** The library's arguments: the given CourseArgs, or ones built from the plain extras. */
    static CourseArgs argsOf(Intent intent) {
        CourseArgs args = intent.getParcelableExtra("courseArgs");
        if (args == null) {
            args = new CourseArgs();
            args.setCourseId(intent.getStringExtra("courseId"));
            args.setCourseName(intent.getStringExtra("courseName"));
            args.setMappingCourse(intent.getIntExtra("mappingCourse", 0));
        }
        if (args.getRootId() == null) {
            args.setRootId("0");
        }
        args.setTeacher(true);
        args.setShowToolBar(true);
        args.setShowSearchBar(true);
        if (args.getTitle() == null) {
            args.setTitle(args.getCourseName());
        }
        return args;
    }
}
