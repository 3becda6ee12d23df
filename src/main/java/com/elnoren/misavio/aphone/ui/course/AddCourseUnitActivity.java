/*
 * Lets the user enter a name and submit it as a new unit under the chapter named in the launching
 * intent. The save button is enabled only while the trimmed name is non-empty, and both the text
 * watcher and the clear button lead back to that check. Submitting disables save, builds form
 * fields from the intent ids and the name, and starts a DataLoader through UnitLoaderCallbacks. If
 * the JSON reply's status is true the screen finishes with RESULT_OK; otherwise a toast is shown
 * and save is enabled again.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加课程单元
 */
public class AddCourseUnitActivity extends BaseActivity {
    /**
     * A fixed loader id, so submitUnit can destroy any earlier request under the same id before it
     * starts a new one.
     */
    public static final int LOADER_ID = 0xf0f9;
    public Button backButton;
    public Button saveButton;
    public TextView titleView;
    public EditText nameEdit;
    public ImageView clearButton;
    public View loadingView;

    /**
     * Read from the intent extras in onCreate; unitId and personId are optional and are sent only
     * when they are non-blank.
     */
    public String courseId;
    public String chapterId;
    public String unitId;
    public String personId;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                submitUnit();
            } else if (id == R.id.iv_clear) {
                nameEdit.setText("");
            }
        }
    };

    /**
     * Disables save when the text is empty after trimming (three spaces trim to length 0, for
     * example) and colors the button to match its enabled state.
     */
    private void updateSaveButton() {
        if (nameEdit.getText().toString().trim().length() == 0) {
            saveButton.setTextColor(0xFF999999);
            saveButton.setEnabled(false);
        } else {
            saveButton.setTextColor(0xFF0099FF);
            saveButton.setEnabled(true);
        }
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including the clear button's setText(""), so the save button
            // always follows the field's content.
            updateSaveButton();
        }
    };


    /**
     * Holds the form fields for one submission; submitUnit passes a new instance each time it
     * starts the loader.
     */
    public class UnitLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public HashMap<String, String> params;

        public UnitLoaderCallbacks(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        public Loader<Result> onCreateLoader(int loaderId, Bundle args) {
            // The fields reach DataLoader inside the bundle that initLoader passed in, under the
            // key fieldsMap, next to the apiUrl that submitUnit already put there.
            args.putSerializable("fieldsMap", params);
            return new DataLoader(AddCourseUnitActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Drops the loader once its result arrives, so the next submit starts from a fresh
            // loader.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            String resultMsg = result.getRawData();
            if (!StringUtils3.isEmpty(resultMsg)) {
                String msg = null;
                // status stays false if the reply is not valid JSON, and msg then becomes the
                // parse-error text; a valid reply with no msg gives an empty string from
                // optString.
                boolean status = false;
                try {
                    JSONObject jsonObject = new JSONObject(resultMsg);
                    status = jsonObject.optBoolean("status");
                    msg = jsonObject.optString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "数据解析出错";
                }
                // Success ends the screen with RESULT_OK and returns early, so save stays disabled
                // while the activity finishes.
                if (status) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    return;
                }
                ToastUtils2.showShortToast(AddCourseUnitActivity.this, msg);
            } else {
                // Empty raw data means there is no reply body, so the loader's own message is
                // shown, or a fixed failure text when that message is null.
                String msg = result.getMessage() != null ?
                        result.getMessage() : "操作失败";
                ToastUtils2.showToast(AddCourseUnitActivity.this, msg);
            }
            // Every outcome except success enables save again so the user can retry.
            saveButton.setEnabled(true);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_course_unit);

        // The launching intent must carry extras; any of the four keys may be missing and then
        // reads as null.
        Bundle extras = getIntent().getExtras();
        courseId = extras.getString("courseId");
        chapterId = extras.getString("chapterId");
        unitId = extras.getString("unitId");
        personId = extras.getString("personId");

        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.course_chapter_add_unit_title));

        saveButton = (Button) findViewById(R.id.btnRight);
        saveButton.setText(getString(R.string.course_teacher_new_class_ok));
        saveButton.setOnClickListener(clickListener);
        saveButton.setVisibility(View.VISIBLE);

        nameEdit = (EditText) findViewById(R.id.et_name);
        nameEdit.setHint(getString(R.string.course_chapter_add_unit_title_hint));
        nameEdit.addTextChangedListener(textWatcher);

        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(clickListener);

        // The loading indicator uses the library's resource ids, not this app's R.
        loadingView = findViewById(com.fanzhou.R.id.loading);

        // Sets the starting state, which is disabled while the field is still empty.
        updateSaveButton();
    }


    private void submitUnit() {
        // Disabled first so a second tap cannot start another request while this one is running.
        saveButton.setEnabled(false);
        try {
            // initLoader reuses a loader that already exists under the same id and ignores the new
            // bundle and callbacks, so any earlier loader is destroyed first.
            getSupportLoaderManager().destroyLoader(LOADER_ID);
            String chapterName = nameEdit.getText().toString().trim();
            String apiUrl = ApiUrls2.insertNewChapter();
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", apiUrl);
            HashMap<String, String> params = new HashMap<>();
            params.put("layer", "1");
            // The chapter id is sent as knowledgeId and the trimmed name as chapterName.
            params.put("knowledgeId", chapterId);
            params.put("chapterName", chapterName);
            params.put("courseId", courseId);
            params.put("ctype", "Course");
            params.put("isJson", "1");
            if (!StringUtils3.isBlank(unitId)) {
                params.put("unitid", unitId);
            }
            if (!StringUtils3.isBlank(personId)) {
                params.put("cpi", personId);
            }
            getSupportLoaderManager().initLoader(LOADER_ID, bundle,
                    new UnitLoaderCallbacks(params));
            loadingView.setVisibility(View.VISIBLE);
            ImageLoader2.hideSoftInput(this, nameEdit);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
