/*
 * Lets the user rename and delete the units of a course and returns them after saving. The course,
 * current unit and unit list come in as extras. Each unit is wrapped as a TYPE_UNIT item, and the
 * same item list object is handed to the view model and the adapter. Renames only change unit
 * objects in memory, deletes go to the view model at once, and the save button calls saveUnits. A
 * successful save returns the units of viewModel.getCourseItems(), in that order, under "list".
 */
package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.course.viewmodel.EditUnitViewModel;
import com.elnoren.mobile.study.model.Data;

import app.clazz.manage.adapter.UnitEditAdapter;
import app.lifecycle.BaseActivity;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑单元：改名、删除；保存后把新的单元顺序通过 extra "list" 返回
 */
public class EditUnitActivity extends BaseActivity {

    private EditUnitViewModel viewModel;
    private UnitEditAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_unit);
        viewModel = ViewModelProviders.of(this).get(EditUnitViewModel.class);
        viewModel.setCourse((Course) getIntent().getParcelableExtra("course"));
        viewModel.setCurrentUnit((CourseUnit) getIntent().getParcelableExtra("unit"));
        List<CourseUnit> units = getIntent().getParcelableArrayListExtra("list");
        // A missing extra yields an empty list, so the screen opens with no units instead of
        // failing.
        if (units == null) {
            units = new ArrayList<>();
        }
        viewModel.setUnits(units);
        List<UnitCourseItem> items = new ArrayList<>();
        for (CourseUnit unit : units) {
            items.add(new UnitCourseItem(UnitCourseItem.TYPE_UNIT, unit, null));
        }
        viewModel.setCourseItems(items);

        RecyclerView list = findViewById(R.id.rv_units);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UnitEditAdapter(this, items);
        adapter.setListener(new UnitEditAdapter.UnitEditListener() {
            @Override
            public void onUnitSelected(CourseUnit unit) {
                // Selecting a unit in the adapter starts its deletion through the view model; the
                // outcome arrives in getDeleteResult.
                viewModel.deleteUnit(EditUnitActivity.this, unit);
            }

            @Override
            public void onUnitRenamed(String name, CourseUnit unit) {
                // Only the in-memory unit changes here; no request is made.
                unit.setUnitName(name);
            }
        });
        list.setAdapter(adapter);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.saveUnits(EditUnitActivity.this);
            }
        });
        viewModel.getDeleteResult().observe(this, new Observer<Data>() {
            @Override
            public void onChanged(@Nullable Data data) {
                // Any result other than 1 counts as failure; the list is refreshed either way.
                if (data == null || data.getResult() != 1) {
                    ToastUtils2.showToast(EditUnitActivity.this, getString(R.string.unit_save_failed));
                }
                adapter.notifyDataSetChanged();
            }
        });
        viewModel.getSaveResult().observe(this, new Observer<Data>() {
            @Override
            public void onChanged(@Nullable Data data) {
                if (data == null || data.getResult() != 1) {
                    ToastUtils2.showToast(EditUnitActivity.this, getString(R.string.unit_save_failed));
                    return;
                }
                ArrayList<CourseUnit> sorted = new ArrayList<>();
                // The returned list is built from the view model's items, not from the incoming
                // extra.
                for (UnitCourseItem item : viewModel.getCourseItems()) {
                    sorted.add(item.getUnit());
                }
                Intent result = new Intent();
                result.putParcelableArrayListExtra("list", sorted);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.edit);
    }
}
