package com.elnoren.mobile.misavio.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;

import app.attachment.select.CourseResourceFragment;
import app.lifecycle.BaseActivity;

/**
 * A student's view of a course's resources for a class. Extras: "courseId", "clazzId",
 * "rootId" (folder, empty for the root), "searchKey", "pageIndex" and optional "personId".
 */
public class StudentResourceActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        if (savedInstanceState == null) {
            Intent i = getIntent();
            CourseResourceFragment fragment = CourseResourceFragment.newInstance(i.getStringExtra("courseId"),
                    i.getStringExtra("clazzId"), nonNull(i.getStringExtra("rootId")), nonNull(i.getStringExtra("searchKey")),
                    i.getIntExtra("pageIndex", 1), i.getStringExtra("personId"));
            getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
