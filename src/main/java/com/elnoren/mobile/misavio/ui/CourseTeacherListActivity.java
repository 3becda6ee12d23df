/*
 * Shows the names of a course's teaching team in a plain list. onCreate reuses the
 * knowledge-search layout with its keyword field hidden, binds an ArrayAdapter to the names field
 * and then calls loadTeachers, which observes the view model's manage items and rebuilds names on
 * each change. The course comes from the "course" extra that start puts in, and nothing loads when
 * it is missing.
 */
package com.elnoren.mobile.misavio.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.CourseManageItem;
import com.elnoren.mobile.misavio.viewmodel.CourseTeacherListModel;

import java.util.ArrayList;
import java.util.List;

import app.lifecycle.BaseActivity;
import app.verify.VerifyCallback;

/**
 * The teaching team of a course (course management, "team"): the teachers and assistants the
 * course's manage items name, loaded through {@link CourseTeacherListModel}.
 */
public class CourseTeacherListActivity extends BaseActivity {

    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private CourseTeacherListModel model;
    private Course course;

    /**
     * The course is cast to Parcelable so putExtra picks the Parcelable overload; onCreate reads
     * it back with getParcelableExtra under the same key.
     */
    public static void start(Context context, Course course) {
        Intent intent = new Intent(context, CourseTeacherListActivity.class);
        intent.putExtra("course", (Parcelable) course);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_search);
        findViewById(R.id.et_knowledge_keyword).setVisibility(View.GONE);
        TextView back = findViewById(R.id.tv_knowledge_cancel);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        course = getIntent().getParcelableExtra("course");
        ListView listView = findViewById(R.id.lv_knowledge_result);
        // The adapter wraps the names field itself, so clearing and refilling names and then
        // calling notifyDataSetChanged updates the list without a new adapter.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        model = ViewModelProviders.of(this).get(CourseTeacherListModel.class);
        loadTeachers();
    }

    private void loadTeachers() {
        if (course == null) {
            return;
        }
        // When the callback reports verification, loadTeachers runs again from the start and
        // observes the result of a fresh loadManageItems call.
        model.loadManageItems(course.id, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadTeachers();
            }
        }).observe(this, new Observer<List<CourseManageItem>>() {
            @Override
            public void onChanged(@Nullable List<CourseManageItem> items) {
                // Each change replaces the whole list; a null list leaves it empty, and items
                // without a course teacher are skipped, so three items with one lacking a teacher
                // show two names.
                names.clear();
                if (items != null) {
                    for (CourseManageItem item : items) {
                        if (item.getCourseTeacher() != null) {
                            names.add(item.getCourseTeacher().getPersonName());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
