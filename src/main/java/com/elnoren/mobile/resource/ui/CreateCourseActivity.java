/*
 * Lets a teacher create a course, edit one, clone one or restart one with new begin and end times,
 * all from one form whose visible rows depend on the mode extra read in onCreate. initViews wires
 * the views and pre-fills fields from the course extra. A new cover comes back from the camera or
 * a cropping album through onActivityResult and setCoverPath. The toolbar's right action runs one
 * submit method per mode; each builds a form map, sends it through RequestBuilder with its own
 * body parser, and observes the LiveData result, toggling the loading mask and the action's
 * enabled state. On a status of 1 the matching handle method updates local caches, refreshes the
 * course list and finishes; otherwise it shows the server message and re-enables the action.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.misavio.ui.EditCourseIntroduceActivity;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.home.HomeResource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.pickerview.TimePickerView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import json.ImageUtils;
import json.JsonParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.api.ApiUrls2;
import course.api.CourseApi;
import app.verify.VerifyBodyParser;
import app.peltemex.PelteMexPopup;
import app.course.list.MyCourseManager;
import app.course.list.RefreshManager;
import app.course.list.ResourceLauncher;
import app.resource.table.CourseResourceCache;
import app.main.mobile.course.cache.HomeResourceDao;
import app.media.VideoUploadHelper;
import app.welvatix.LiveDataBus;
import app.core.util.KeyboardUtils;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.lifecycle.BaseActivity;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import app.misavio.ServerUrls;
import lib.mobile.widget.wheel.FileCleaner;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own View.OnClickListener, so onClick routes taps on the cover, the two clear
 * buttons, the description row, the resource library row and the time rows by view id.
 */
public class CreateCourseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the camera and album pickers; onActivityResult tells the returned results
     * apart by these values, so each must stay distinct from the other request codes below.
     */
    public static final int REQUEST_CAMERA = 0x7701;
    public static final int REQUEST_ALBUM = 0x7702;
    /**
     * Values of the mode extra. The mode decides which rows initViews shows, the label of the save
     * action and which submit method the toolbar runs. Any value other than create, clone or
     * restart is handled as edit.
     */
    public static final int MODE_CREATE = 0x7801;
    public static final int MODE_EDIT = 0x7802;
    public static final int MODE_CLONE = 0x7803;
    public static final int MODE_RESTART = 0x7804;

    /**
     * Request codes for the course introduction editor and the web resource library, both read
     * back in onActivityResult.
     */
    public static final int REQUEST_EDIT_INTRO = 0x7805;
    public static final int REQUEST_WEB_APP = 0x7806;

    /**
     * Key under which handleCreateResult posts the newly created course resource on LiveDataBus,
     * so observers of this key receive it.
     */
    public static final String CREATE_COURSE_SUCCESS_ACTION = "create_course_success";


    public CToolbar toolbar;
    public EditText courseNameInput;
    public View coverView;
    public ImageView coverImage;
    public EditText teacherInput;
    public View teacherLayout;
    public TextView uploadPicText;
    public ImageView deleteCoverButton, deleteTeacherButton;
    /**
     * Catalog the new course is created in; it is 0 when the extra is missing, and only values
     * above 0 are sent as catalogId.
     */
    public long folderId;
    public int mode;
    /**
     * Course being edited, cloned or restarted. It must be present in those modes because
     * initViews reads its name and image at once; handleEditResult updates it in place and returns
     * it to the caller.
     */
    public Course course;
    /**
     * Optional class extra; it is only echoed back in the result intent after a successful edit.
     */
    public Clazz clazz;
    /**
     * Main-thread handler used to finish the activity 500 ms after a successful submit.
     */
    public Handler handler = new Handler();
    public View loadingMask;
    public TextView loadingText;
    /**
     * Local file path of a newly picked cover, or null until setCoverPath accepts one. Submit
     * methods compress and upload the cover only when this is set, so an edit without a new
     * picture sends noChange instead.
     */
    public String coverPath;
    public View descriptionLayout;
    public EditText descriptionInput;
    public View resourceLibLayout;
    /**
     * Supplies the clone endpoint URL; only submitCloneCourse reads it, so it must be present in
     * clone mode.
     */
    public CourseCloneJson cloneJson;
    public View restartLayout;
    public TextView startTimeToggleText;
    public View startTimeLayout;
    public View endTimeLayout;
    public TextView chooseStartTimeText;
    public TextView chooseEndTimeText;

    /**
     * Crop ratio handed to the album picker, so a picked cover comes back 5 units wide by 3 high.
     */
    public static int ASPECT_X = 5, ASPECT_Y = 3;

    /**
     * Shows the iv_delete button, which clears the course name, only while the name has text, then
     * recolours the save action to match.
     */
    public TextWatcher courseNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty name hides the clear button; any text shows it.
            if (StringUtils3.isEmpty(s.toString())) {
                deleteCoverButton.setVisibility(View.GONE);
            } else {
                deleteCoverButton.setVisibility(View.VISIBLE);
            }
            updateSaveButton();
        }
    };

    /**
     * Shows the teacher clear button only while the teacher field has text, and recolours the save
     * action after each change.
     */
    public TextWatcher teacherWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils3.isEmpty(s.toString())) {
                deleteTeacherButton.setVisibility(View.GONE);
            } else {
                deleteTeacherButton.setVisibility(View.VISIBLE);
            }
            updateSaveButton();
        }
    };

    /**
     * The left action closes the screen without saving. The right action hides the keyboard and
     * runs the submit method for the current mode; MODE_EDIT, and any mode value not matched
     * first, goes to submitEditCourse.
     */
    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == CreateCourseActivity.this.toolbar.getLeftAction()) {
                finish();
            } else if (v == CreateCourseActivity.this.toolbar.getRightAction()) {
                hideKeyboard();
                if (mode == MODE_CREATE) {
                    submitCreateCourse();
                } else if (mode == MODE_CLONE) {
                    submitCloneCourse();
                } else if (mode == MODE_RESTART) {
                    submitRestartCourse();
                } else {
                    submitEditCourse();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course);
        // Missing extras leave folderId at 0 and mode at MODE_CREATE; course, clazz and cloneData
        // stay null when absent.
        folderId = getIntent().getLongExtra("folderId", 0);
        mode = getIntent().getIntExtra("mode", MODE_CREATE);
        course = getIntent().getParcelableExtra("course");
        clazz = getIntent().getParcelableExtra("clazz");
        cloneJson = getIntent().getParcelableExtra("cloneData");
        // Views are set up after the extras are read, because initViews branches on mode and reads
        // course.
        initViews();
    }


    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.viewTitleBar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        courseNameInput = (EditText) findViewById(R.id.et_course_name);
        teacherInput = (EditText) findViewById(R.id.et_teacher);
        // Both watchers are attached before the fields are pre-filled below, so setting the text
        // in clone, restart or edit mode already updates the clear buttons.
        teacherInput.addTextChangedListener(teacherWatcher);
        courseNameInput.addTextChangedListener(courseNameWatcher);

        coverView = findViewById(R.id.cover);
        coverView.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.iv_cover);

        loadingMask = findViewById(R.id.loading_transparent);
        // The loading mask starts hidden and is shown only while a submit request reports loading.
        loadingMask.setVisibility(View.GONE);

        loadingText = (TextView) findViewById(R.id.tvLoading);
        teacherLayout = findViewById(R.id.ll_teacher);
        uploadPicText = (TextView) findViewById(R.id.tv_upload_pic);
        deleteCoverButton = (ImageView) findViewById(R.id.iv_delete);
        deleteTeacherButton = (ImageView) findViewById(R.id.iv_delete_teacher);
        deleteTeacherButton.setOnClickListener(this);
        // Both clear buttons start hidden; the text watchers show them once their field has text.
        deleteTeacherButton.setVisibility(View.GONE);

        deleteCoverButton.setVisibility(View.GONE);
        deleteCoverButton.setOnClickListener(this);

        descriptionLayout = findViewById(R.id.rl_description);
        descriptionInput = (EditText) findViewById(R.id.tv_description);
        // this::onClick and this reach the same onClick method.
        descriptionLayout.setOnClickListener(this::onClick);

        resourceLibLayout = findViewById(R.id.rl_resource_lib);
        resourceLibLayout.setOnClickListener(this);

        restartLayout = findViewById(R.id.ll_restart);
        startTimeToggleText = (TextView) findViewById(R.id.tv_start);
        startTimeToggleText.setOnClickListener(this::onClick);

        startTimeLayout = findViewById(R.id.rl_start_time);
        endTimeLayout = findViewById(R.id.rl_end_time);

        chooseStartTimeText = (TextView) findViewById(R.id.tv_choose_start_time);
        chooseStartTimeText.setOnClickListener(this::onClick);

        chooseEndTimeText = (TextView) findViewById(R.id.tv_choose_end_time);
        chooseEndTimeText.setOnClickListener(this::onClick);


        // Create mode starts with empty fields, hides the teacher, description and restart rows,
        // and shows the resource library row instead.
        if (mode == MODE_CREATE) {
            toolbar.getTitleView().setText(getString(R.string.create_course));
            teacherLayout.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
            descriptionInput.setVisibility(View.GONE);
            resourceLibLayout.setVisibility(View.VISIBLE);
            startTimeToggleText.setVisibility(View.GONE);
            restartLayout.setVisibility(View.GONE);
        } else if (mode == MODE_CLONE) {
            toolbar.getTitleView().setText(R.string.create_course);
            courseNameInput.setText(course.name);
            // Puts the cursor after the pre-filled name so typing continues at the end.
            courseNameInput.setSelection(courseNameInput.getText().length());
            teacherLayout.setVisibility(View.GONE);
            // Loads the existing cover through ImageUrls.resize with 120, with the cover
            // placeholder drawable as fallback.
            ImageLoader2.load(this, ImageUrls.resize(course.imageurl, 120), coverImage, R.drawable.ic_course_cover_select);
            descriptionLayout.setVisibility(View.GONE);
            descriptionInput.setVisibility(View.GONE);
            resourceLibLayout.setVisibility(View.GONE);
            startTimeToggleText.setVisibility(View.GONE);
            restartLayout.setVisibility(View.GONE);
        } else if (mode == MODE_RESTART) {
            toolbar.getTitleView().setText(R.string.course_restart);
            courseNameInput.setText(course.name);
            courseNameInput.setSelection(courseNameInput.getText().length());
            teacherLayout.setVisibility(View.GONE);
            ImageLoader2.load(this, ImageUrls.resize(course.imageurl, 120), coverImage, R.drawable.ic_course_cover_select);
            descriptionLayout.setVisibility(View.GONE);
            descriptionInput.setVisibility(View.GONE);
            resourceLibLayout.setVisibility(View.GONE);
            startTimeToggleText.setVisibility(View.VISIBLE);
            restartLayout.setVisibility(View.VISIBLE);
        } else {
            resourceLibLayout.setVisibility(View.GONE);
            startTimeToggleText.setVisibility(View.GONE);
            restartLayout.setVisibility(View.GONE);
            toolbar.getTitleView().setText(R.string.misavio_course_info);
            teacherLayout.setVisibility(View.VISIBLE);
            courseNameInput.setText(course.name);
            courseNameInput.setSelection(courseNameInput.getText().length());
            teacherInput.setText(course.teacherfactor);
            teacherInput.setSelection(teacherInput.getText().length());
            uploadPicText.setText(getResources().getString(R.string.edit_course_cover));
            ImageLoader2.load(this, ImageUrls.resize(course.imageurl, 120), coverImage, R.drawable.ic_course_cover_select);
            // Shows the description rows and fills them from course.schools when it has text.
            updateDescriptionVisibility(true);
        }
        // Sets the save label and colour once for the pre-filled name; the watchers keep it
        // current afterwards.
        updateSaveButton();
    }

    /**
     * Sends the current course to the introduction editor; the edited course comes back under
     * REQUEST_EDIT_INTRO and replaces the field.
     */
    private void openIntroEditor() {
        Intent intent = new Intent(this, EditCourseIntroduceActivity.class);
        intent.putExtra("course", (Parcelable) course);
        startActivityForResult(intent, REQUEST_EDIT_INTRO);
    }

    /**
     * Opens the teaching index page in the web viewer. When it returns RESULT_OK, onActivityResult
     * forwards its data as this activity's result and closes this screen as well.
     */
    private void openResourceLibrary() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.getTeachingMobileIndexUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_APP);
    }

    /**
     * Starts the camera screen with the built configuration; the result arrives in
     * onActivityResult under REQUEST_CAMERA as a JCameraResult in the data extra.
     */
    private void openCamera() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.captureType(1);
        builder.cameraId(257);
        JCameraActivity.start2(this, builder.build(), REQUEST_CAMERA);
    }

    /**
     * Asks the album for a single image, cropped to ASPECT_X by ASPECT_Y; the cropped file path
     * comes back in the cutImagePath extra.
     */
    private void openAlbum() {
        Intent kJIntent = new Intent();
        kJIntent.setClass(this, AlbumActivity.class);
        kJIntent.putExtra("imgMaxSize", 1);
        kJIntent.putExtra("albumChooseModle", 0);
        kJIntent.putExtra("crop", true);
        kJIntent.putExtra("setOutputSixe", false);
        kJIntent.putExtra("aspectX", ASPECT_X);
        kJIntent.putExtra("aspectY", ASPECT_Y);
        startActivityForResult(kJIntent, REQUEST_ALBUM);
    }

    /**
     * Sets the right action's label by mode and colours it blue when the name has text, grey
     * otherwise. It stays visible and enabled either way, so an empty name is caught by the toast
     * in each submit method instead.
     */
    private void updateSaveButton() {
        if (mode == MODE_EDIT) {
            toolbar.getRightAction().setText(R.string.course_edit_save);
        } else {
            toolbar.getRightAction().setText(R.string.oprate_ok);
        }
        if (courseNameInput.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes picker and sub-screen results by request code; a cancelled result or a null intent
     * leaves every field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                // Only an optMode of 1 with at least one image Uri is used, and the first Uri
                // becomes the cover.
                if (result != null && result.getOptMode() == 1) {
                    List<Uri> uris = result.getImageUris();
                    if (uris != null && !uris.isEmpty()) {
                        Uri uri = uris.get(0);
                        setCoverPath(uri.toString());
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                setCoverPath(data.getStringExtra("cutImagePath"));
            }
        } else if (requestCode == REQUEST_EDIT_INTRO) {
            if (resultCode == RESULT_OK && data != null) {
                // Replaces the course with the edited copy from the intro editor, then refreshes
                // the description text from its schools field.
                course = data.getParcelableExtra("course");
                updateDescriptionVisibility(true);
            }
        } else if (requestCode == REQUEST_WEB_APP) {
            if (resultCode == RESULT_OK) {
                // Passes the web viewer's result data straight through to whoever started this
                // activity.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Turns a picker result into a plain file path, stores it in coverPath and shows it as the
     * cover preview. An empty or null path is ignored and the previous cover is kept.
     */
    private void setCoverPath(String path) {
        if (StringUtils3.isEmpty(path)) {
            return;
        }
        // A content URI is resolved through the MediaStore DATA column. If the cursor is null or
        // has no rows, the path stays the original content URI.
        if (path.startsWith("content://")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(Uri.parse(path), proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                }
                cursor.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        coverPath = path;
        ImageLoader2.load(this, path, coverImage, R.drawable.ic_course_cover_select);
    }

    /**
     * Creates a course from the name, optional cover and optional catalog. The fields are sent
     * through CourseApi.createCourse and a status of 1 is handled by handleCreateResult.
     */
    private void submitCreateCourse() {
        try {
            loadingText.setText("正在创建课程");
            KeyboardUtils.hideSoftInput(getCurrentFocus());
            final String courseName = courseNameInput.getText().toString();
            final String teacherName = teacherInput.getText().toString();
            Map<String, String> data = new HashMap<>();
            // The name check runs after the loading text and keyboard calls, so an empty name only
            // shows a toast and sends nothing.
            if (StringUtils3.isEmpty(courseName)) {
                ToastUtils2.showText(this, getString(R.string.course_name_empty));
                return;
            }

            String imagePath = "";
            if (!StringUtils3.isEmpty(coverPath)) {
                // The cover is compressed first; an empty result from compression leaves
                // coverLandUrl out of the form.
                imagePath = ImageUtils.compress(this, coverPath);
            }

            if (folderId > 0) {
                data.put("catalogId", folderId + "");
            }

            if (!StringUtils3.isEmpty(imagePath)) {
                // The compressed file is sent inline as Base64 text rather than as a multipart
                // upload.
                data.put("coverLandUrl", VideoUploadHelper.encodeFileToBase64(imagePath) + "");
            }

            if (!StringUtils3.isEmpty(courseName)) {
                data.put("name", courseName);
            }

            // teacher is added only when AccountManager reports a non-empty user id; its value is
            // the teacher input, which is hidden in this mode.
            if (!StringUtils3.isEmpty(AccountManager.getInstance().getUserId())) {
                data.put("teacher", teacherName);
            }
            // Fixed flags sent with every create request.
            data.put("isInterface", "true");
            data.put("opertaion", "createCourse");

            new RequestBuilder()
                    .setBodyParser(new VerifyBodyParser<Result>(this, () -> submitCreateCourse()) {
                        @Override
                        public Result parseText(String bodyText) throws IOException {
                            // With mode MODE_CREATE the body goes through parseCloneResult, which
                            // reads the result key and turns data into a Resource on success.
                            if (mode == MODE_CREATE) {
                                return parseCloneResult(bodyText);
                            }
                            return parseClazzResult(bodyText);
                        }
                    })
                    .setClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                    .create(CourseApi.class)
                    .createCourse(data)
                    .observe(this, new Observer<Resource2<Result>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result> state) {
                            // While loading, the action is disabled so a second tap cannot send a
                            // duplicate request.
                            if (state.isLoading()) {
                                toolbar.getRightAction().setEnabled(false);
                                loadingMask.setVisibility(View.VISIBLE);
                            } else if (state.isSuccess()) {
                                // The action stays disabled on success; handleCreateResult
                                // re-enables it only when the status is not 1.
                                toolbar.getRightAction().setEnabled(false);
                                loadingMask.setVisibility(View.GONE);
                                handleCreateResult(state.data);
                            } else if (state.isError()) {
                                // A transport error re-enables the action so the user can retry;
                                // no message is shown here.
                                toolbar.getRightAction().setEnabled(true);
                                loadingMask.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.getRightAction().setEnabled(true);
        }
    }

    /**
     * Saves name, teacher, description and optionally a new cover for the existing course through
     * CourseApi.editCourse, then handleEditResult returns the updated course.
     */
    private void submitEditCourse() {
        loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        final String courseName = courseNameInput.getText().toString();
        final String teacherName = teacherInput.getText().toString();
        final String description = descriptionInput.getText().toString();
        if (StringUtils3.isEmpty(courseName)) {
            ToastUtils2.showText(this, getString(R.string.create_course_tips_noname));
            return;
        }
        // Unlike create, edit requires a teacher name before anything is sent.
        if (StringUtils3.isEmpty(teacherName)) {
            ToastUtils2.showText(this, getString(R.string.create_course_tips_no_teacher));
            return;
        }
        String imagePath = "";
        if (!StringUtils3.isEmpty(coverPath)) {
            imagePath = ImageUtils.compress(this, coverPath);
        }
        try {
            toolbar.getRightAction().setEnabled(false);
            Map<String, String> data = new HashMap<>();
            if (!StringUtils3.isEmpty(imagePath)) {
                data.put("coverLandUrl", VideoUploadHelper.encodeFileToBase64(imagePath));
            } else {
                // noChange is sent when no new cover was picked.
                data.put("coverLandUrl", "noChange");
            }

            if (!StringUtils3.isEmpty(courseName)) {
                data.put("name", courseName);
            }
            if (!StringUtils3.isEmpty(description)) {
                // The description is sent under schools, the same field handleEditResult and
                // updateDescriptionVisibility read back.
                data.put("schools", description);
            }

            data.put("teachers", teacherName);
            // course.id identifies the course being edited; course must be non-null here, which
            // holds in edit mode because initViews already read it.
            data.put("courseId", course.id);

            new RequestBuilder()
                    .setBodyParser(new VerifyBodyParser<Result>(this, () -> submitEditCourse()) {
                        @Override
                        public Result parseText(String bodyText) throws IOException {
                            // parseCreateResult maps result 1 to status 1 with a Resource as data,
                            // and any other value to status 0 with errorMsg as the message.
                            return parseCreateResult(bodyText);
                        }
                    })
                    .setClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                    .create(CourseApi.class)
                    .editCourse(data)
                    .observe(this, new Observer<Resource2<Result>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result> state) {
                            if (state.isLoading()) {
                                loadingMask.setVisibility(View.VISIBLE);
                            } else if (state.isSuccess()) {
                                loadingMask.setVisibility(View.GONE);
                                handleEditResult(state.data);
                            } else if (state.isError()) {
                                loadingMask.setVisibility(View.GONE);
                                toolbar.getRightAction().setEnabled(true);
                            }
                        }
                    });
        } catch (Exception e) {
            toolbar.getRightAction().setEnabled(true);
            e.printStackTrace();
        }
    }

    /**
     * Clones a course by posting the new name and optional cover to the URL from cloneJson; on
     * success handleQrResult opens the QR code screen for the copy.
     */
    private void submitCloneCourse() {
        loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        final String courseName = courseNameInput.getText().toString();
        if (StringUtils3.isEmpty(courseName)) {
            ToastUtils2.showText(this, getString(R.string.course_name_empty));
            return;
        }
        String imagePath = "";
        if (!StringUtils3.isEmpty(coverPath)) {
            imagePath = ImageUtils.compress(this, coverPath);
        }
        try {
            toolbar.getRightAction().setEnabled(false);
            Map<String, String> data = new HashMap<>();
            if (!StringUtils3.isEmpty(imagePath)) {
                // In the clone request the cover goes under imageData and the name under
                // courseName.
                data.put("imageData", VideoUploadHelper.encodeFileToBase64(imagePath));
            }
            if (!StringUtils3.isEmpty(courseName)) {
                data.put("courseName", courseName);
            }

            new RequestBuilder()
                    .setBodyParser(new VerifyBodyParser<Result>(this, () -> submitCloneCourse()) {
                        @Override
                        public Result parseText(String bodyText) throws IOException {
                            // parseEditResult reads status and msg and, on status 1, parses data
                            // into a Resource.
                            return parseEditResult(bodyText);
                        }
                    })
                    .setClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                    .create(CourseApi.class)
                    .postFormByUrl(cloneJson.getCloneCourseUrl(), data)
                    .observe(this, new Observer<Resource2<Result>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result> state) {
                            if (state.isLoading()) {
                                loadingMask.setVisibility(View.VISIBLE);
                            } else if (state.isSuccess()) {
                                loadingMask.setVisibility(View.GONE);
                                handleQrResult(state.data);
                            } else if (state.isError()) {
                                loadingMask.setVisibility(View.GONE);
                                toolbar.getRightAction().setEnabled(true);
                            }
                        }
                    });
        } catch (Exception e) {
            toolbar.getRightAction().setEnabled(true);
            e.printStackTrace();
        }
    }

    /**
     * Restarts the current course with a new name, optional cover and the begin and end times
     * picked in the restart rows, then handleCourseResult refreshes the course list and finishes.
     */
    private void submitRestartCourse() {
        loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        final String courseName = courseNameInput.getText().toString();
        if (StringUtils3.isEmpty(courseName)) {
            ToastUtils2.showText(this, getString(R.string.course_name_empty));
            return;
        }
        String imagePath = "";
        if (!StringUtils3.isEmpty(coverPath)) {
            imagePath = ImageUtils.compress(this, coverPath);
        }
        try {
            toolbar.getRightAction().setEnabled(false);
            Map<String, String> data = new HashMap<>();
            if (!StringUtils3.isEmpty(imagePath)) {
                // In the restart request the cover goes under destImgUrl.
                data.put("destImgUrl", VideoUploadHelper.encodeFileToBase64(imagePath));
            }

            if (!StringUtils3.isEmpty(courseName)) {
                data.put("courseName", courseName);
            }

            if (!StringUtils3.isEmpty(course.id)) {
                data.put("courseId", course.id);
            }

            // Times are sent as epoch milliseconds, and only once picked; a value of 0 means the
            // user did not choose one, so the key is left out.
            if (beginTime > 0) {
                data.put("beginTime", "" + beginTime);
            }

            if (endTime > 0) {
                data.put("endTime", "" + endTime);
            }

            new RequestBuilder()
                    .setBodyParser(new VerifyBodyParser<Result>(this, () -> submitRestartCourse()) {
                        @Override
                        public Result parseText(String bodyText) throws IOException {
                            return parseRestartResult(bodyText);
                        }
                    })
                    .setClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                    .create(CourseApi.class)
                    .restartCourse(data)
                    .observe(this, new Observer<Resource2<Result>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result> state) {
                            if (state.isLoading()) {
                                loadingMask.setVisibility(View.VISIBLE);
                            } else if (state.isSuccess()) {
                                loadingMask.setVisibility(View.GONE);
                                handleCourseResult(state.data);
                            } else if (state.isError()) {
                                toolbar.getRightAction().setEnabled(true);
                                loadingMask.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            toolbar.getRightAction().setEnabled(true);
            e.printStackTrace();
        }
    }

    /**
     * Builds a Result holding the raw body plus the status and msg keys. A body that is not JSON
     * only prints the exception, so the Result carries just the raw body.
     */
    private Result parseRestartResult(String bodyText) {
        Result result = new Result();
        result.setRawData(bodyText);
        if (!StringUtils3.isEmpty(bodyText)) {
            try {
                JSONObject jsResult = new JSONObject(bodyText);
                int status = jsResult.optInt("status");
                String msg = jsResult.optString("msg");
                result.setStatus(status);
                result.setMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Taps reported by CommonUtils.isFastClick are dropped, which keeps a double tap from opening
     * two pickers or editors.
     */
    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.cover) {
            hideKeyboard();
            showCoverPicker();
        } else if (id == R.id.iv_cover) {
            hideKeyboard();
            showCoverPicker();
        } else if (id == R.id.iv_delete) {
            // iv_delete clears the course name field, and the name watcher then hides the button
            // again.
            courseNameInput.setText("");
        } else if (id == R.id.iv_delete_teacher) {
            teacherInput.setText("");
        } else if (id == R.id.rl_description) {
            openIntroEditor();
        } else if (id == R.id.rl_resource_lib) {
            openResourceLibrary();
        } else if (id == R.id.tv_start) {
            toggleStartTime();
        } else if (id == R.id.tv_choose_start_time) {
            // pickType 0 fills the start time and 1 fills the end time.
            showTimePicker(0);
        } else if (id == R.id.tv_choose_end_time) {
            showTimePicker(1);
        }
    }

    /**
     * Shows or hides the start and end rows together, judged by the start row's current
     * visibility, and flips the arrow icon to match.
     */
    private void toggleStartTime() {

        if (startTimeLayout.getVisibility() == View.VISIBLE) {
            startTimeToggleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            startTimeLayout.setVisibility(View.GONE);
            endTimeLayout.setVisibility(View.GONE);
        } else {
            startTimeToggleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            startTimeLayout.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Epoch milliseconds of the picked start and end times; 0 means none was picked, and
     * submitRestartCourse then leaves that key out.
     */
    public long beginTime = 0;
    public long endTime = 0;
    /**
     * Short format for times in the current year and full format otherwise; both use the default
     * locale and time zone.
     */
    public SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd HH:mm");
    public SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    /**
     * Opens a year-to-minute picker preset to now, with the current time passed as the range
     * start. The chosen time is shown in the matching text view and stored in beginTime or
     * endTime.
     */
    private void showTimePicker(int pickType) {
        hideKeyboard();

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date());

        Calendar startTime = Calendar.getInstance();
        startTime.setTime(new Date());

        TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {//选中事件回调
                // The current year is read before selectedDate is overwritten with the pick, so a
                // pick in the same year is shown as MM-dd HH:mm and one in a later year as
                // yyyy-MM-dd HH:mm.
                int year = selectedDate.get(Calendar.YEAR);
                selectedDate.setTimeInMillis(date.getTime());
                String time;
                if (year == selectedDate.get(Calendar.YEAR)) {
                    time = monthDayFormat.format(date);
                } else {
                    time = yearFormat.format(date);
                }
                // Each call makes a new picker, so pickType fixes which field this selection
                // writes.
                if (pickType == 0) {
                    beginTime = date.getTime();
                    chooseStartTimeText.setText(time);
                } else {
                    endTime = date.getTime();
                    chooseEndTimeText.setText(time);
                }
            }
        }).setCancelable(true).setRange(startTime, null).setDate(selectedDate).setCyclic(false).setCenterLabel(false)
                .setGravity(Gravity.CENTER)
                .setTitle(getResources().getString(R.string.pcenter_groupsetting_browseMode_time))
                .setTitleColor(getResources().getColor(R.color.color_333333))
                .setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setCancelColor(getResources().getColor(R.color.elnoren_blue)).setWheelListener(new FileCleaner.FlowerCallback() {
                    @Override
                    public void onSelected(int position) {

                    }

                    @Override
                    public void onScrolled(int position) {

                    }

                    @Override
                    public void onScrollStopped(int position) {

                    }
                }).build();
        // The picker is built fresh and shown each time; nothing keeps a reference to it.
        timePickerView.show();
    }

    /**
     * Shows the camera and album options anchored at the toolbar and opens the picker whose title
     * matches the tapped option; cancelling does nothing.
     */
    private void showCoverPicker() {
        PelteMexPopup popup = new PelteMexPopup();
        popup.showOptions(this, buildCameraPickOptions());
        popup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String title) {
                // Options are matched by their displayed text, so these strings must stay the same
                // resources used in buildCameraPickOptions.
                if (StringUtils3.isEqual(title, getResources().getString(R.string.choose_camera))) {
                    openCamera();
                } else if (StringUtils3.isEqual(title, getResources().getString(R.string.choose_pick))) {
                    openAlbum();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        popup.show(toolbar);
    }

    /**
     * Handles the restart response: on status 1 it refreshes the course list and finishes after
     * 500 ms; otherwise it re-enables the action and shows the server message.
     */
    private void handleCourseResult(Result result) {
        if (result.getStatus() == 1) {
            MyCourseManager.getInstance().fetchMyCourses(this, this);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            toolbar.getRightAction().setEnabled(true);
            ToastUtils2.showText(this, result.getMessage());
        }
    }

    /**
     * Handles the edit response. On status 1 it copies the typed name and teacher into course,
     * takes the new cover URL and description from the returned Course, updates the cached
     * resource and returns course, plus clazz when present, as the result. Otherwise it shows the
     * message and re-enables the action.
     */
    private void handleEditResult(Result result) {
        if (result.getStatus() == 1) {
            course.teacherfactor = teacherInput.getText().toString();
            course.name = courseNameInput.getText().toString();
            if (result.getData() != null) {
                Resource data = (Resource) result.getData();
                if (data != null) {
                    if (data.getContents() instanceof Course) {
                        Course newCourse = (Course) data.getContents();
                        // An empty image URL in the response keeps the cover the course already
                        // had, while schools is always taken from the response.
                        if (!StringUtils3.isEmpty(newCourse.imageurl)) {
                            course.imageurl = newCourse.imageurl;
                        }
                        course.schools = newCourse.schools;
                    }
                    // The returned resource is tagged with the current account's uid before it
                    // replaces the cached copy.
                    data.setOwner(AccountManager.getInstance().getAccount().getUid());
                    if (data != null) {
                        CourseResourceCache cache = new CourseResourceCache(this);
                        cache.updateResource(data);
                    }
                }
                // The course list is refreshed only when the response carried data.
                MyCourseManager.getInstance().fetchMyCourses(this, this);
            }

            Intent intent = new Intent();
            intent.putExtra("course", (Parcelable) course);
            if (clazz != null) {
                intent.putExtra("clazz", (Parcelable) clazz);
            }
            // RESULT_OK with the updated course lets the caller redraw its own view without
            // fetching again.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showText(this, result.getMessage());
            toolbar.getRightAction().setEnabled(true);
        }
    }

    /**
     * Handles the clone response: on status 1 it caches the new resource, refreshes the course
     * list, opens CourseQrCodeActivity with it and finishes after 500 ms; otherwise it re-enables
     * the action and shows the message.
     */
    private void handleQrResult(Result result) {
        if (result.getStatus() == 1) {
            Resource resource = (Resource) result.getData();
            saveHomeResource(resource);
            MyCourseManager.getInstance().fetchMyCourses(this, this);
            Intent intent = new Intent(this, CourseQrCodeActivity.class);
            intent.putExtra("resource", resource);
            startActivity(intent);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            toolbar.getRightAction().setEnabled(true);
            ToastUtils2.showText(this, result.getMessage());
        }
    }

    /**
     * Handles the create response. On status 1 it caches the new course, refreshes the list, hands
     * it to ResourceLauncher.launchWithLogin and posts it on LiveDataBus, then finishes after 500
     * ms. Otherwise it re-enables the action and shows the message.
     */
    private void handleCreateResult(Result result) {
        if (result.getStatus() == 1) {
            // Only create mode reaches this method, so the block always runs on a status of 1.
            if (mode == MODE_CREATE) {
                Resource resource = (Resource) result.getData();
                saveHomeResource(resource);
                MyCourseManager.getInstance().fetchMyCourses(this, this);
                new ResourceLauncher().launchWithLogin(this, this, resource);
                // postValue delivers the resource to observers of CREATE_COURSE_SUCCESS_ACTION.
                LiveDataBus.get(CREATE_COURSE_SUCCESS_ACTION, Resource.class).postValue(resource);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            toolbar.getRightAction().setEnabled(true);
            ToastUtils2.showText(this, result.getMessage());
        }
    }

    private String buildCloneJson(Clazz clazz, Course course) {
        if (StringUtils3.isBlank(course.id)) {
            return "";
        }
        JSONObject json = new JSONObject();
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                json.put("id", clazz.id);
                json.put("bbsid", clazz.bbsid);
                json.put("name", clazz.name);
                JSONArray datas = new JSONArray();
                JSONObject courseJson = new JSONObject();
                courseJson.put("id", CreateCourseActivity.this.course.id);
                courseJson.put("name", CreateCourseActivity.this.course.name);
                courseJson.put("imageurl", CreateCourseActivity.this.course.imageurl);
                courseJson.put("isMirror", CreateCourseActivity.this.course.isMirror);
                datas.put(courseJson);

                JSONObject dataJson = new JSONObject();
                dataJson.put("data", datas);

                json.put("course", dataJson);
            }
        });

        return json.toString();
    }

    /**
     * Stores a resource in the home cache under the current account's uid with its catalog id,
     * key, full JSON and the current time, then asks RefreshManager to refresh. It expects a
     * non-null resource, since it reads its fields at once.
     */
    private void saveHomeResource(Resource resource) {
        HomeResourceDao cache = new HomeResourceDao(this);
        HomeResource homeResource = new HomeResource();
        homeResource.setUserId(AccountManager.getInstance().getAccount().getUid());
        homeResource.setUpdateTime(System.currentTimeMillis());
        homeResource.setCataid(resource.getCataid());
        homeResource.setKey(resource.getKey());
        homeResource.setResourceJson(JsonParser.getInstance().toJson(resource));
        cache.save(homeResource);
        RefreshManager.getInstance().notifyRefresh();
    }

    /**
     * Sets the description rows by the flag, then fills the input from course.schools when that
     * has non-blank text, or shows the grey introduction hint otherwise. Either branch then makes
     * the input itself visible.
     */
    private void updateDescriptionVisibility(boolean visible) {
        if (visible) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionInput.setVisibility(View.VISIBLE);
        } else {
            descriptionLayout.setVisibility(View.GONE);
            descriptionInput.setVisibility(View.GONE);
        }
        if (course != null && !StringUtils3.isBlank(course.schools)) {
            descriptionInput.setText(course.schools);
            descriptionInput.setVisibility(View.VISIBLE);
            descriptionInput.setTextColor(getResources().getColor(R.color.color_333333));
            // Puts the cursor after the filled text, or at 0 when the text is blank.
            descriptionInput.setSelection(CommonUtils2.isNotBlank(descriptionInput.getText())
                    ? descriptionInput.getText().length()
                    : 0);
        } else {
            descriptionInput.setHintTextColor(getResources().getColor(R.color.color_cccccc));
            descriptionInput.setHint(getResources().getString(R.string.course_introduce));
            descriptionInput.setVisibility(View.VISIBLE);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when nothing has focus, and then nothing is hidden.
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Titles for the cover popup, camera first and album second; showCoverPicker matches the
     * tapped title against these same strings.
     */
    private List<String> buildCameraPickOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.choose_camera));
        options.add(getResources().getString(R.string.choose_pick));
        return options;
    }

    /**
     * Parses a status and msg body; on status 1 the data key, read as text, is turned into a
     * Resource for handleQrResult. Malformed JSON leaves only the raw body and prints the
     * exception.
     */
    private Result parseEditResult(String bodyText) {
        Result result = new Result();
        result.setRawData(bodyText);
        if (!StringUtils3.isEmpty(bodyText)) {
            try {
                JSONObject jsResult = new JSONObject(bodyText);
                int status = jsResult.optInt("status");
                String msg = jsResult.optString("msg");
                result.setStatus(status);
                result.setMessage(msg);
                String dataText = jsResult.optString("data");
                if (status == 1) {
                    // optString turns a nested JSON object into its JSON text, so data may be an
                    // object or a string holding JSON.
                    Resource resource = JsonParser.getInstance().fromJson(dataText, Resource.class);
                    result.setData(resource);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the content key of the given JSON, parses it again as an object and copies clazzId,
     * clazzName and bbsid. For content {"clazzId":"7","clazzName":"A","bbsid":"b"} the Clazz gets
     * id 7, name A and bbsid b; a failed parse returns an empty Clazz.
     */
    private Clazz parseClazz(String content) {
        Clazz clazz = new Clazz();
        try {
            JSONObject jsResult = new JSONObject(content);
            String dataText = jsResult.optString("content");
            JSONObject jsData = new JSONObject(dataText);
            clazz.id = jsData.optString("clazzId");
            clazz.name = jsData.optString("clazzName");
            clazz.bbsid = jsData.optString("bbsid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Reads the same nested content object as parseClazz, but takes its id, imageurl and name keys
     * into a new Course; a failed parse returns an empty Course.
     */
    private Course parseCourse(String content) {
        Course course = new Course();
        try {
            JSONObject jsResult = new JSONObject(content);
            String dataText = jsResult.optString("content");
            JSONObject jsData = new JSONObject(dataText);
            course.id = jsData.optString("id");
            course.imageurl = jsData.optString("imageurl");
            course.name = jsData.optString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * Reads the result key as the status. On 1 it builds a Clazz and its Course from the same data
     * text; any other value uses errorMsg as the message.
     */
    private Result parseClazzResult(String bodyText) {
        Result result = new Result();
        result.setRawData(bodyText);
        if (!StringUtils3.isEmpty(bodyText)) {
            try {
                JSONObject jsResult = new JSONObject(bodyText);
                int status = jsResult.optInt("result");
                String msg = jsResult.optString("msg");
                String dataText = jsResult.optString("data");
                if (status == 1) {
                    result.setStatus(status);
                    result.setMessage(msg);
                    Clazz clazz = parseClazz(dataText);
                    Course course = parseCourse(dataText);
                    clazz.course = course;
                    result.setData(clazz);
                } else {
                    dataText = jsResult.optString("errorMsg");
                    result.setStatus(status);
                    result.setMessage(dataText);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the result key and normalises it to status 1 or 0, with errorMsg as the message on
     * failure. The Resource is parsed from data before the status is checked but kept only on
     * success.
     */
    private Result parseCreateResult(String bodyText) {
        Result result = new Result();
        result.setRawData(bodyText);
        if (!StringUtils3.isEmpty(bodyText)) {
            try {
                JSONObject jsResult = new JSONObject(bodyText);
                int status = jsResult.optInt("result");
                String dataText = jsResult.optString("data");
                Resource resource = JsonParser.getInstance().fromJson(dataText, Resource.class);
                if (status == 1) {
                    result.setStatus(1);
                    result.setData(resource);
                } else {
                    result.setStatus(0);
                    String msg = jsResult.optString("errorMsg");
                    result.setMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the result key as the status. On 1 it keeps msg and parses data into a Resource; any
     * other value uses errorMsg as the message and sets no data. Malformed JSON leaves only the
     * raw body and prints the exception.
     */
    private Result parseCloneResult(String bodyText) {
        Result result = new Result();
        result.setRawData(bodyText);
        if (!StringUtils3.isEmpty(bodyText)) {
            try {
                JSONObject jsResult = new JSONObject(bodyText);
                int status = jsResult.optInt("result");
                String msg = jsResult.optString("msg");
                String dataText = jsResult.optString("data");
                if (status == 1) {
                    result.setStatus(status);
                    result.setMessage(msg);
                    Resource resource = JsonParser.getInstance().fromJson(dataText, Resource.class);
                    result.setData(resource);
                } else {
                    dataText = jsResult.optString("errorMsg");
                    result.setStatus(status);
                    result.setMessage(dataText);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
