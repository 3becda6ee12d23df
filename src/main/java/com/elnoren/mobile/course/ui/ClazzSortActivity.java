/*
 * Shows the classes of the course from the "courseid" extra in a list that the user reorders by
 * dragging, then submits the new order. loadCourse fills the view model. Each change of its class
 * LiveData rebuilds the adapter and drag helper from viewModel.getClazzes(). The save button
 * submits the order and finishes with RESULT_OK on success; a failure only shows a toast.
 */
package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.data.DataModel;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.ClazzSortViewModel;

import app.clazz.manage.adapter.ClazzSortAdapter;
import app.clazz.manage.adapter.SortTouchCallback;
import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.widget.ToastUtils2;

import java.util.List;

/**
 * 拖动给课程的班级排序，保存后返回 RESULT_OK
 */
public class ClazzSortActivity extends BaseActivity {

    private ClazzSortViewModel viewModel;
    private String courseId;
    private ItemTouchHelper touchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the unit-editing layout, whose rv_units list holds the classes.
        setContentView(R.layout.activity_edit_unit);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.clazz_sort_title);
        courseId = getIntent().getStringExtra("courseid");
        viewModel = ViewModelProviders.of(this).get(ClazzSortViewModel.class);
        final RecyclerView list = findViewById(R.id.rv_units);
        list.setLayoutManager(new LinearLayoutManager(this));
        viewModel.getClazzLiveData().observe(this, new Observer<List<Clazz>>() {
            @Override
            public void onChanged(@Nullable List<Clazz> clazzes) {
                // The delivered list is not used; the adapter reads the view model's list
                // directly.
                ClazzSortAdapter adapter = new ClazzSortAdapter(ClazzSortActivity.this, viewModel.getClazzes(), 0);
                touchHelper = new ItemTouchHelper(new SortTouchCallback(adapter));
                touchHelper.attachToRecyclerView(list);
                adapter.setListener(new ClazzSortAdapter.SortListener() {
                    @Override
                    public void onStartDrag(ClazzSortAdapter.ClazzSortHolder holder) {
                        // touchHelper is read when a drag starts, so it is the helper created with
                        // the newest adapter.
                        touchHelper.startDrag(holder);
                    }

                    @Override
                    public void onOrderChanged() {
                    }
                });
                list.setAdapter(adapter);
            }
        });
        // The observer is registered first, but LiveData delivers its latest value once the
        // activity starts, so this order is not required.
        viewModel.loadCourse(courseId, this);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap observes a new LiveData from submitClazzOrder, tied to this activity's
                // lifecycle.
                viewModel.submitClazzOrder(courseId).observe(ClazzSortActivity.this, new Observer<Resource2<DataModel>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel> resource) {
                        // Null and loading states are skipped, so only a final result closes the
                        // screen or shows the failure toast.
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        if (resource.isSuccess()) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ToastUtils2.showToast(ClazzSortActivity.this, getString(R.string.unit_save_failed));
                        }
                    }
                });
            }
        });
    }
}
