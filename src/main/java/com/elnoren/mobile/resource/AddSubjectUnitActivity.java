/*
 * Lets the user type a name and submit it as a new layer-1 entry under the course and chapter ids
 * passed in the intent extras. onCreate wires up the toolbar, the text field and the clear icon.
 * Every edit re-checks the toolbar's right action through updateSubmitButton and shows or hides
 * the clear icon. Pressing the right action disables it, posts a multipart form through the view
 * model and observes the returned LiveData. A successful body goes to handleSubmitResponse, which
 * finishes with RESULT_OK when the JSON "status" is true; a failure shows a toast and re-enables
 * the action so the user can retry.
 */
package com.elnoren.mobile.resource;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.viewmodel.AddSubjectUnitViewModel;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.network.Resource2;
import app.lifecycle.BaseActivity;
import app.util2.CommonUtils2;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class AddSubjectUnitActivity extends BaseActivity {
    public EditText nameInput;
    public ImageView clearButton;
    public View loadingView;
    public CToolbar toolbar;

    public String courseId;
    public String chapterId;
    public AddSubjectUnitViewModel viewModel;

    /**
     * The right action is enabled, in blue, only when the trimmed name is non-empty, so input like
     * "   " leaves it grey and disabled. It runs once from onCreate and again after every edit.
     */
    private void updateSubmitButton() {
        String name = nameInput.getText().toString().trim();
        int color;
        boolean enabled;
        if (name.length() == 0) {
            color = 0xff999999;
            enabled = false;
        } else {
            color = 0xff0099ff;
            enabled = true;
        }
        toolbar.getRightAction().setTextColor(color);
        toolbar.getRightAction().setEnabled(enabled);
    }

    private void submitChapter() {
        // The action is disabled before sending so a second tap cannot post twice. Each failure
        // branch below turns it back on, and success closes the screen instead.
        toolbar.getRightAction().setEnabled(false);
        try {
            String name = nameInput.getText().toString().trim();
            // The chapter id from the extras is sent as "knowledgeId" next to the course id.
            // Layer, ctype and isJson are fixed values, and the name is the trimmed input.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("layer", "1");
            builder.addFormDataPart("knowledgeId", chapterId);
            builder.addFormDataPart("chapterName", name);
            builder.addFormDataPart("courseId", courseId);
            builder.addFormDataPart("ctype", "Course");
            builder.addFormDataPart("isJson", "1");

            // Each submission observes a new LiveData bound to this activity's lifecycle. The
            // loading state shows the overlay, and on success handleSubmitResponse is left to hide
            // it.
            viewModel.uploadSubjectUnit(builder.build()).observe(this, new Observer<Resource2<String>>() {
                @Override
                public void onChanged(@Nullable Resource2<String> resource) {
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (resource.isSuccess()) {
                        handleSubmitResponse(resource.data);
                    } else if (resource.isError()) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showToast(AddSubjectUnitActivity.this, "操作失败");
                        toolbar.getRightAction().setEnabled(true);
                    }
                }
            });

            ImageLoader2.enterMarkType(AddSubjectUnitActivity.this, nameInput);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank body counts as failure: it shows the generic toast and re-enables submit without
     * trying to parse anything.
     */
    private void handleSubmitResponse(String raw) {
        loadingView.setVisibility(View.GONE);
        if (CommonUtils2.isBlank(raw)) {
            ToastUtils2.showToast(AddSubjectUnitActivity.this, "操作失败");
            toolbar.getRightAction().setEnabled(true);
            return;
        }

        // The defaults make unparseable JSON fall into the failure branch with the parse-error
        // text. For example, {"status":true} gives code 1 and RESULT_OK, while
        // {"status":false,"msg":"x"} shows "x". A parsed object with no "msg" shows an empty
        // message.
        int code = 0;
        String msg = "数据解析出错";
        try {
            JSONObject jobj = new JSONObject(raw);
            code = jobj.optBoolean("status") ? 1 : 0;
            msg = jobj.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils2.showMessage(AddSubjectUnitActivity.this, msg);
            toolbar.getRightAction().setEnabled(true);
        }
    }

    /**
     * Which toolbar action was pressed is decided by identity against the toolbar's left and right
     * actions: left behaves like back, right submits.
     */
    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                submitChapter();
            }
        }
    };

    public View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_clear) {
                // Clearing the text fires nameTextWatcher, which disables submit and hides this
                // icon again.
                nameInput.setText("");
            }
        }
    };

    public TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitButton();
            // Visibility here uses the untrimmed text, so a field holding only spaces shows the
            // clear icon while submit stays disabled.
            if (StringUtils3.isEmpty(editable.toString())) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subject_unit);

        viewModel = ViewModelProviders.of(this).get(AddSubjectUnitViewModel.class);

        // Both ids are read once here and reused by every submission from this screen.
        Bundle bundle = getIntent().getExtras();
        courseId = bundle.getString("courseId");
        chapterId = bundle.getString("chapterId");
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.course_chapter_add_unit_title));
        toolbar.getRightAction().setActionText(getString(R.string.course_teacher_new_class_ok));
        toolbar.setOnActionClickListener(toolbarActionListener);

        nameInput = (EditText) findViewById(R.id.et_name);
        nameInput.setHint(getString(R.string.course_chapter_add_unit_title_hint));
        nameInput.addTextChangedListener(nameTextWatcher);

        clearButton = (ImageView) findViewById(R.id.iv_clear);
        // Hidden at start because the field begins empty and the watcher only runs on a change.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(clearClickListener);

        loadingView = findViewById(R.id.loading);

        // Called once so the toolbar action starts grey and disabled before any typing.
        updateSubmitButton();
    }
}
