/*
 * Creates a teaching class for a course, or renames an existing one when a "clazzid" extra is
 * present. submit trims the typed name, calls either createTeachingClass or setClassSettings, and
 * on a response with status 1 posts a matching EventBus event, sets RESULT_OK and finishes. On
 * failure the screen stays open and shows the server's message or a generic one.
 */
package com.elnoren.mobile.misavio.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.loader.Result;

import app.chat.course.event.CreateClazzEvent;
import app.chat.course.viewer.ClazzNameEvent;
import app.lifecycle.BaseActivity;
import app.misavio.ServerUrls;
import app.net.http2.StringUtils3;
import app.network.ApiClients;
import app.network.Resource2;
import app.widget.ToastUtils2;
import course.api.CourseApi;

import org.greenrobot.eventbus.EventBus;

/**
 * 新建教学班，或给已有的班级改名(extras 带 "clazzid" 和 "clazzname" 时)。成功后发出事件并关闭。
 */
public class CreateClassActivity extends BaseActivity {

    private String courseId;
    private String clazzId;
    private String clazzName;
    private EditText nameEdit;
    private Button confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);
        // Falling back to an empty Bundle keeps the getString calls below from failing when the
        // intent has no extras; each value is then null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        courseId = extras.getString("courseid");
        clazzId = extras.getString("clazzid");
        clazzName = extras.getString("clazzname");
        ((TextView) findViewById(R.id.tvTitle)).setText(extras.getString("title", getString(R.string.create_class_title)));
        nameEdit = findViewById(R.id.et_class_name);
        // In rename mode the field starts with the current name.
        if (clazzName != null) {
            nameEdit.setText(clazzName);
        }
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String name = nameEdit.getText().toString().trim();
        if (StringUtils3.isEmpty(name)) {
            ToastUtils2.showToast(this, getString(R.string.create_class_name_empty));
            return;
        }
        // Disabling the button blocks a second request while one is pending; it is enabled again
        // as soon as a final result arrives, success or not.
        confirmButton.setEnabled(false);
        CourseApi api = ApiClients.createRequest(ServerUrls.mooc1ApiUrl).create(CourseApi.class);
        // Rename mode depends only on clazzId being non-null; courseId is sent in both cases and
        // is null if its extra was missing.
        final boolean rename = clazzId != null;
        LiveData<Resource2<Result>> source = rename ? api.setClassSettings(courseId, clazzId, name, "true")
                : api.createTeachingClass(courseId, name, "false");
        source.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                confirmButton.setEnabled(true);
                Result result = resource.data;
                if (resource.isSuccess() && result != null && result.getStatus() == 1) {
                    if (rename) {
                        // The rename event carries the class id, the name the screen opened with
                        // and the new trimmed name.
                        EventBus.getDefault().post(new ClazzNameEvent(clazzId, clazzName, name));
                    } else {
                        // A new class is announced with the server's data when present, otherwise
                        // with the typed name.
                        EventBus.getDefault().post(new CreateClazzEvent(result.getData() != null ? result.getData() : name));
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtils2.showToast(CreateClassActivity.this, result != null && result.getMessage() != null
                            ? result.getMessage() : getString(R.string.create_class_failed));
                }
            }
        });
    }
}
