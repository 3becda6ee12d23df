/*
 * Lists ended courses and classes in a plain list, reusing the knowledge search layout with its
 * keyword field hidden. The view model loads the list for the intent's mode, and the activity
 * observes its LiveData result. showCourses then rebuilds two lists that share positions: the
 * resources and their display names. A tap at position n opens resources.get(n) through
 * ResourceLauncher.
 */
package com.elnoren.mobile.resource.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.EndCourseListViewModel;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.List;

import app.course.list.ResourceLauncher;
import app.lifecycle.BaseActivity;

/**
 * The courses and classes that have ended ("filed"), opened from the course list. Extra "mode":
 * the list's mode, handed to the server query as the channel (the "my courses" mode keeps only the
 * courses one teaches).
 */
public class AlreadyEndClassActivity extends BaseActivity {

    /**
     * Kept index-aligned with names: entry n of names is the label shown for entry n here.
     */
    private final List<Resource> resources = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EndCourseListViewModel viewModel;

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
        ListView listView = findViewById(R.id.lv_knowledge_result);
        // The adapter wraps the names list itself, so edits to names appear after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new ResourceLauncher().launchWithLogin(AlreadyEndClassActivity.this, AlreadyEndClassActivity.this, resources.get(position));
            }
        });
        viewModel = ViewModelProviders.of(this).get(EndCourseListViewModel.class);
        viewModel.getEndCourses().observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                showCourses(result);
            }
        });
        // The mode falls back to 0 when the intent has no "mode" extra.
        viewModel.loadEndCourses(getIntent().getIntExtra("mode", 0), 1);
    }

    @SuppressWarnings("unchecked")
    private void showCourses(Result result) {
        // Both lists are cleared first, so a null, failed or non-list result shows an empty list
        // rather than stale rows. Only status 1 with List data fills them, and the cast assumes
        // every element is a Resource.
        resources.clear();
        names.clear();
        if (result != null && result.getStatus() == 1 && result.getData() instanceof List) {
            for (Resource resource : (List<Resource>) result.getData()) {
                resources.add(resource);
                names.add(nameOf(resource));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Prefers a Course's name, then the course name of a Clazz that has a course, and otherwise
     * the resource's data name. For example, a Clazz whose course is null falls back to
     * getDataName.
     */
    private static String nameOf(Resource resource) {
        Object contents = resource.getContents();
        if (contents instanceof Course) {
            return ((Course) contents).name;
        }
        if (contents instanceof Clazz && ((Clazz) contents).course != null) {
            return ((Clazz) contents).course.name;
        }
        return resource.getDataName();
    }
}
