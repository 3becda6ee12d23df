/*
 * Collects a unit name, asks the view model to create the unit for the course passed in the
 * "course" extra, and returns the created unit. The confirm button only starts the request. The
 * result arrives through getUnitLiveData, whose observer either shows a failure toast and keeps
 * the screen open, or sets RESULT_OK with the unit and finishes.
 */
package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.viewmodel.AddUnitViewModel;

import app.lifecycle.BaseActivity;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

/**
 * 新建单元：输入名称后在服务器上创建，新单元通过 extra "unit" 返回
 */
public class AddUnitActivity extends BaseActivity {

    private AddUnitViewModel viewModel;
    private EditText nameEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the class-creation layout; the title and hint are replaced below.
        setContentView(R.layout.activity_create_class);
        // ViewModelProviders keeps the view model across configuration changes, so a pending
        // result still reaches the recreated screen through its new observer.
        viewModel = ViewModelProviders.of(this).get(AddUnitViewModel.class);
        viewModel.setCourse((Course) getIntent().getParcelableExtra("course"));
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.teacher_course_new_unit);
        nameEdit = findViewById(R.id.et_class_name);
        nameEdit.setHint(R.string.unit_name_hint);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name made only of spaces counts as empty and sends no request.
                String name = nameEdit.getText().toString().trim();
                if (StringUtils3.isEmpty(name)) {
                    ToastUtils2.showToast(AddUnitActivity.this, getString(R.string.unit_name_empty));
                    return;
                }
                viewModel.loadUnit(AddUnitActivity.this, name);
            }
        });
        viewModel.getUnitLiveData().observe(this, new Observer<CourseUnit>() {
            @Override
            public void onChanged(@Nullable CourseUnit unit) {
                // A null unit means the request failed; the user can edit the name and confirm
                // again.
                if (unit == null) {
                    ToastUtils2.showToast(AddUnitActivity.this, getString(R.string.unit_create_failed));
                    return;
                }
                Intent data = new Intent();
                data.putExtra("unit", unit);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
