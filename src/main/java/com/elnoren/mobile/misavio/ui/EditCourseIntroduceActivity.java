/*
 * Lets the user view or edit a course's introduction text and save it to the server. onCreate
 * reads the course and its authority from the intent, then initViews fills the field and, when
 * getCourseset() is 0, locks it; otherwise any edit reveals the toolbar confirm action. Tapping
 * confirm runs submitIntroduce, whose parser turns the raw body into a Result through
 * parseResponse and whose observer toggles the loading overlay before handleSaveResult decides the
 * outcome. On success the updated course goes back to the caller with RESULT_OK and the screen
 * finishes.
 */
package com.elnoren.mobile.misavio.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.fanzhou.loader.Result;

import app.api.ApiUrls2;
import app.misavio.ServerUrls;
import app.lifecycle.BaseActivity;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.search.ui.KeyboardUtil;
import app.verify.VerifyBodyParser;
import course.api.CourseApi;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCourseIntroduceActivity extends BaseActivity {

    public CToolbar toolbar;

    public EditText contentInput;
    public View loadingView;

    /**
     * Course supplied by the caller; its infocontent seeds the field and is overwritten with the
     * saved text before the course is returned.
     */
    public Course course;

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each change, whatever its content, re-runs refreshRightAction with enabled set, so
            // even an emptied field still shows an enabled confirm action.
            refreshRightAction(true);
        }
    };
    /**
     * A getCourseset() value of 0 puts the screen in read-only mode: keyboard hidden, field
     * disabled, confirm action hidden. A null authority counts as editable.
     */
    public CourseAuthority courseAuthority;
    /**
     * Becomes true the first time refreshRightAction runs in editable mode, and is reported back
     * only by returnResult.
     */
    public boolean changed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_course_introduce);

        course = getIntent().getParcelableExtra("course");
        courseAuthority = getIntent().getParcelableExtra("courseAuthority");

        // Read-only courses start with the keyboard hidden because the field will be disabled;
        // editable or authority-less ones open it straight away.
        if (courseAuthority != null && courseAuthority.getCourseset() == 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        super.onCreate(savedInstanceState);

        // initViews dereferences course, so the launching intent must carry a course extra.
        initViews();
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolBar);
        toolbar.getTitleView().setText(R.string.course_introduction);
        toolbar.setOnActionClickListener(actionListener);

        contentInput = (EditText) findViewById(R.id.et_content);
        // Attached after the toolbar lookup because the callback reaches toolbar.getRightAction(),
        // and before the prefill below, so loading existing text already fires it and sets
        // changed.
        contentInput.addTextChangedListener(textWatcher);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        if (!StringUtils3.isEmpty(course.infocontent)) {
            contentInput.setText(course.infocontent);
            // Puts the cursor after the last character so typing continues the existing text.
            contentInput.setSelection(contentInput.getText().length());
        }

        if (this.courseAuthority != null && this.courseAuthority.getCourseset() == 0) { // 无编辑的权限，输入框置为不可编辑
            this.contentInput.setEnabled(false);
        } else {
            this.contentInput.setEnabled(true);
        }
    }

    public CToolbar.ToolbarActionListener actionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (actionView == toolbar.getRightAction()) {
                KeyboardUtil.hideKeyboard(getWindow().getDecorView());
                submitIntroduce();
            }
        }
    };

    /**
     * In read-only mode only hides the confirm action; otherwise labels it with the OK string and
     * keeps it visible, blue and clickable when enabled, grey and disabled when not.
     */
    private void refreshRightAction(boolean enabled) {
        if (this.courseAuthority != null && this.courseAuthority.getCourseset() == 0) {
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            changed = true;

            toolbar.getRightAction().setText(R.string.oprate_ok);
            if (enabled) {
                toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
                toolbar.getRightAction().setVisibility(View.VISIBLE);
                toolbar.getRightAction().setEnabled(true);
            } else {
                toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
                toolbar.getRightAction().setVisibility(View.VISIBLE);
                toolbar.getRightAction().setEnabled(false);
            }
        }
    }

    private void submitIntroduce() {
        KeyboardUtil.hideKeyboard(getWindow().getDecorView());

        // Read at call time, so a resubmission started from the parser's callback sends whatever
        // the field holds at that moment.
        String content = contentInput.getText().toString();

        String url = ApiUrls2.updateCourseInfoUrl();
        Map<String, String> map = new HashMap<>();
        map.put("infoContent", content);
        map.put("courseId", course.id);
        // The lambda handed to VerifyBodyParser starts the whole submission over, rebuilding the
        // form map from scratch.
        new RequestBuilder()
                .parser(new VerifyBodyParser<Result>(this, () -> {
                    submitIntroduce();
                }) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        Result result = new Result();
                        result.setRawData(text);
                        parseResponse(result);
                        return result;
                    }
                })
                .client(ApiClients.Factory.DEFAULT, ServerUrls.API_BASE_URL)
                .create(CourseApi.class)
                .postFormByUrl(url, map)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> res) {
                        // Disabling confirm while the request is in flight stops a second tap from
                        // sending it again.
                        if (res.isLoading()) {
                            toolbar.getRightAction().setEnabled(false);
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (res.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            toolbar.getRightAction().setEnabled(true);
                            handleSaveResult(res.data);
                        } else if (res.isError()) {
                            toolbar.getRightAction().setEnabled(true);
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Maps the JSON body onto the Result: {"status":true} gives status 1;
     * {"status":false,"msg":"x"} gives status 0 with message "x", and a body without status gives
     * 0 with an empty message, since optBoolean defaults to false and optString to "". An empty
     * body returns early and leaves the Result as constructed.
     */
    private void parseResponse(Result result) {
        String response = result.getRawData();

        if (StringUtils3.isEmpty(response)) {
            return;
        }

        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(response);
            if (jsonObj.optBoolean("status")) {
                result.setStatus(1);
            } else {
                result.setMessage(jsonObj.optString("msg"));
                result.setStatus(0);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and reported as a failure with the parse error message.
            e.printStackTrace();
            result.setMessage(e.getMessage());
            result.setStatus(0);
        }
    }

    /**
     * Status 1 writes the saved text into course and returns it with RESULT_OK; any other status
     * shows the server or parse message as a toast and keeps the screen open for another try.
     */
    private void handleSaveResult(Result data) {
        if (data.getStatus() == 1) {
            course.infocontent = contentInput.getText().toString();

            Intent intent = new Intent();
            intent.putExtra("course", (Parcelable) course);
            setResult(RESULT_OK, intent);

            finish();
        } else {
            ToastUtils2.show(this, data.getMessage());
            toolbar.getRightAction().setEnabled(true);
        }
    }

    /**
     * Hands back the field's current text and the changed flag with RESULT_OK without contacting
     * the server.
     */
    private void returnResult() {
        course.infocontent = contentInput.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("changed", changed);
        setResult(RESULT_OK, intent);

        finish();
    }
}
