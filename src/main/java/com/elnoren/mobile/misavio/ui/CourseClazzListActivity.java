/*
 * Lists the names of a course's classes in a plain ListView, reusing the knowledge search layout
 * with its keyword box hidden and its cancel text closing the screen. onCreate reads courseId and
 * calls loadClazzes, which asks CourseClazzListModel for the course and observes the result. Each
 * successful result with data replaces the names and refreshes the adapter; loading, failed or
 * empty results leave the list as it is. startForResult writes a role extra, but this screen does
 * not read it.
 */
package com.elnoren.mobile.misavio.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.viewmodel.CourseClazzListModel;

import java.util.ArrayList;
import java.util.List;

import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.verify.VerifyCallback;

/**
 * The classes of a course (course management, "classes"), loaded with the course through
 * {@link CourseClazzListModel}. Extras "courseId" and "role" (the teacher's role in the course).
 */
public class CourseClazzListActivity extends BaseActivity {

    /**
     * The ArrayAdapter is built over this same list, so clearing it, refilling it and calling
     * notifyDataSetChanged updates the rows without making a new adapter.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private CourseClazzListModel model;
    private String courseId;

    /**
     * The screen never calls setResult, so the caller receives RESULT_CANCELED when it closes.
     */
    public static void startForResult(Activity activity, String courseId, int role, int requestCode) {
        Intent intent = new Intent(activity, CourseClazzListActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("role", role);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_search);
        // The keyword box is hidden because this screen reuses the search layout without
        // searching.
        findViewById(R.id.et_knowledge_keyword).setVisibility(View.GONE);
        TextView back = findViewById(R.id.tv_knowledge_cancel);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        courseId = getIntent().getStringExtra("courseId");
        ListView listView = findViewById(R.id.lv_knowledge_result);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        model = ViewModelProviders.of(this).get(CourseClazzListModel.class);
        loadClazzes();
    }

    private void loadClazzes() {
        // The VerifyCallback reruns the whole load after verification succeeds; the observer is
        // tied to this activity, so it stops when the activity is destroyed.
        model.loadCourse(courseId, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadClazzes();
            }
        }).observe(this, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> result) {
                // Loading, failed and data-less results return early, so the previous names stay
                // on screen.
                if (result == null || result.isLoading() || !result.isSuccess() || result.data == null) {
                    return;
                }
                names.clear();
                // The names appear in the order of the course's clazzList.
                for (Clazz clazz : result.data.clazzList) {
                    names.add(clazz.name);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
