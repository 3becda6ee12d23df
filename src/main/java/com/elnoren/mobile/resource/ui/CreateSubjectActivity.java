/*
 * Creates a subject from a name, optional teacher text and optional cover image, and posts it as a
 * multipart form through CreateSubjectViewModel. The type extra picks one of four paths in
 * submit(). One is a plain create. Two read a collection folder or course folder from a local
 * table on a background thread and build a nested JSON array from it. The last describes a note
 * folder with a single JSON item. Every path ends in submitMultipart, whose observer hands a
 * successful response to handleResponse to upload, cache, open the subject and close this screen.
 */
package com.elnoren.mobile.resource.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.SubjectActivity;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.viewmodel.CreateSubjectViewModel;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;

import app.lifecycle.BaseActivity;
import app.permission.request.PermissionRequester;
import app.base.popup.PopupManager;
import exception.message.ExceptionMessages;
import app.network.Resource2;
import app.media.VideoUploadHelper;
import app.misavio.settings.ApiUrls;
import app.course.list.ResourceLauncher;
import app.course.list.ResourceSyncManager;
import app.resource.table.SubjectResourceCache;
import app.resource.table.ResourceDao;
import json.JsonParser;
import json.ImageUtils;
import app.net.http2.ImageLoadUtil;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import app.net.http2.ToastUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建专题
 */
public class CreateSubjectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for the "type" intent extra, read once in onCreate with TYPE_NEW_COMPOSITION as the
     * default; submit() sends TYPE_FROM_NOTE and any value not listed here down the note-folder
     * path.
     */
    public final static int TYPE_NEW_COMPOSITION = 0x7800;
    public final static int TYPE_FROM_COLLECTION = 0x7801;
    public final static int TYPE_FROM_NOTE = 0x7802;
    public final static int TYPE_FROM_COURSE = 0x7803;

    /**
     * Passed to the camera crop config as maxPx in startCamera; the album path does not receive
     * it.
     */
    public final static int MAX_COVER_PIXELS = 1024;
    /**
     * Keys used inside the jsontext items. Every item has name and link, or name and second-level
     * for a folder group; flag and noteFolderId appear only in the note-folder item, and
     * description only for web resources that carry a source config.
     */
    public final static String KEY_NAME = "name";
    public final static String KEY_LINK = "link";
    public final static String KEY_FLAG = "flag";
    public final static String KEY_NOTE_FOLDER_ID = "noteFolderId";
    public final static String KEY_DESCRIPTION = "description";


    /**
     * Its left action closes the screen and its right action submits, through toolbarListener set
     * in initViews.
     */
    public CToolbar toolbar;

    public EditText courseNameEdit;
    public EditText teacherEdit;
    public View coverView;
    public ImageView coverImage;
    public ImageView deleteNameImage;
    public ImageView deleteTeacherImage;
    /**
     * Filesystem path of the chosen cover, written only by setCoverImage and null until a cover is
     * picked; each create method scales this path and base64-encodes the result before sending.
     */
    public String coverPath;
    public File coverFile;
    public View loadingView;
    public TextView loadingText;
    //TYPE_NEW_COMPOSITION表示新建，TYPE_FROM_COLLECTION表示收藏夹，TYPE_FROM_NOTE表示笔记夹，TYPE_FROM_COURSE表示自建
    public int type;
    /**
     * Folder id kept as a string; onCreate replaces an empty value with "-1". The collection and
     * course paths, handleResponse and cacheResource call Long.parseLong on it, so it must hold a
     * number there.
     */
    public String folderId;

    public File tempFile;

    //AspectX配合AspectY设置裁剪框的宽高比
    public static int aspectX = 5;
    //AspectY配合AspectX设置裁剪框的宽高比
    public static int aspectY = 3;

    //页面传入的标题
    public String title;
    /**
     * Request codes matched in onActivityResult; REQUEST_CAMERA is given to the camera screen and
     * REQUEST_ALBUM to the album screen.
     */
    public final static int REQUEST_CAMERA = 0x7701;
    public final static int REQUEST_ALBUM = 0x7702;
    public final static int REQUEST_CUT = 0x7704;
    public PermissionRequester helper;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; background threads use it to return to the main thread before touching views or
     * observing LiveData.
     */
    public Handler handler = new Handler();

    /**
     * The right action is made clickable only while the name field has text (see
     * updateRightAction), so this submit path is reached only with a non-empty name.
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                finish();
            } else if (view == toolbar.getRightAction()) {
                submit();
            }
        }
    };

    /**
     * Obtained through ViewModelProviders in onCreate so it is scoped to this activity; each
     * submit asks it for a fresh LiveData.
     */
    public CreateSubjectViewModel viewModel;


    /**
     * Hides the keyboard before closing, both for the back action and for the delayed close after
     * a successful create.
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    /**
     * getCurrentFocus() can return null, for example if no view has focus, and then nothing is
     * hidden; finish() and submit() both call it.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Shows the clear icon for the teacher field only while it has text; it also calls
     * updateRightAction, whose result depends only on the name field.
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
                deleteTeacherImage.setVisibility(View.GONE);
            } else {
                deleteTeacherImage.setVisibility(View.VISIBLE);
            }
            updateRightAction();
        }
    };

    /**
     * Fires after every edit of the name field, including the setText("") issued by the clear
     * icon. Clearing the field therefore hides the icon and disables the submit action in one
     * step.
     */
    public TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (StringUtils3.isEmpty(editable.toString())) {
                deleteNameImage.setVisibility(View.GONE);
            } else {
                deleteNameImage.setVisibility(View.VISIBLE);
            }
            updateRightAction();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_subject);
        helper = new PermissionRequester(this);
        viewModel = ViewModelProviders.of(this).get(CreateSubjectViewModel.class);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", TYPE_NEW_COMPOSITION);
            folderId = intent.getStringExtra("folderId");
            title = intent.getStringExtra("title");
        }
        // With no folderId extra, cfid is sent as "-1" and later parses to -1 rather than failing
        // on null.
        if (StringUtils3.isEmpty(folderId)) {
            folderId = "-1";
        }
        initViews();
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.viewTitleBar);
        // Only a new composition uses the string resource title; every other type shows the fixed
        // one-key subject title.
        if (type == TYPE_NEW_COMPOSITION) {
            toolbar.setTitle(getString(R.string.new_composition));
        } else {
            toolbar.setTitle("一键专题");
        }
        toolbar.setOnActionClickListener(toolbarListener);
        courseNameEdit = (EditText)findViewById(R.id.et_course_name);
        teacherEdit = (EditText)findViewById(R.id.et_teacher);
        teacherEdit.addTextChangedListener(teacherWatcher);
        courseNameEdit.addTextChangedListener(nameWatcher);

        coverView = findViewById(R.id.cover);
        coverView.setOnClickListener(this);

        coverImage = (ImageView)findViewById(R.id.iv_cover);
        loadingView = findViewById(R.id.loading_transparent);
        loadingText = (TextView)loadingView .findViewById(R.id.tvLoading);
        // The loading overlay starts hidden and is shown only when the create LiveData reports
        // loading.
        loadingView.setVisibility(View.GONE);

        deleteNameImage = (ImageView)findViewById(R.id.iv_delete);
        deleteTeacherImage = (ImageView)findViewById(R.id.iv_delete_teacher);
        deleteTeacherImage.setOnClickListener(this);
        deleteNameImage.setOnClickListener(this);
        deleteNameImage.setVisibility(View.GONE);
        deleteTeacherImage.setVisibility(View.GONE);

        // Runs last, after the watchers are attached; with an empty name field it leaves the right
        // action grey and unclickable.
        updateRightAction();
    }

    /**
     * Opens a full-screen, focusable popup over the cover view and registers it with PopupManager.
     * Tapping the container backdrop or Cancel only dismisses it. The photo and album buttons
     * dismiss it first and then start the matching screen, and the preview row is hidden.
     */
    private void showCoverPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pw_course_choose_image, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        View contentView2 = contentView.findViewById(R.id.viewContainer);
        contentView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(coverView, Gravity.CENTER, 0, 0);
        PopupManager.getInstance().add(popupWindow);
        TextView tvTakePhoto = (TextView)contentView.findViewById(R.id.btnTakePhoto);
        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                startCamera();
            }
        });
        TextView tvSelectImage = (TextView)contentView.findViewById(R.id.btnSelectImage);
        tvSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                openAlbum();
            }
        });
        LinearLayout mLLPreview = (LinearLayout)contentView.findViewById(R.id.llPreview);
        mLLPreview.setVisibility(View.GONE);
        TextView tvCancel = (TextView)contentView.findViewById(R.id.btnCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Extras are passed with their keys spelled as shown. They ask for one image with cropping at
     * aspectX:aspectY, and the cropped path comes back as cutImagePath under REQUEST_ALBUM.
     */
    private void openAlbum() {
        //相册界面
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("imgMaxSize", 1);
        intent.putExtra("albumChooseModle", 0);
        //需要进入裁剪
        intent.putExtra("crop", true);
        intent.putExtra("setOutputSixe", false);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Resets the action text on every call, then enables it in blue only when the name has at
     * least one character; for example, typing "A" enables it and deleting it greys it out again.
     */
    private void updateRightAction() {
        toolbar.getRightAction().setActionText(R.string.oprate_ok);
        if (courseNameEdit.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setClickable(true);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setClickable(false);
        }
    }

    /**
     * Hides the keyboard, then branches on type. The collection and course branches return at once
     * and finish their work on a background thread. The other two build and send the form on the
     * calling thread.
     */
    private void submit() {
        hideKeyboard();
        if (type == TYPE_NEW_COMPOSITION) {
            createCompositionSubject();
        } else if (type == TYPE_FROM_COLLECTION) {
            loadCollectionItems();
        } else if (type == TYPE_FROM_COURSE) {
            loadCourseItems();
        } else {
            buildNoteFolderJson();
        }
    }

    private void createNoteSubject(String jsontext) {
        //笔记专题
        //1、上传名字（name）
        //2、上传封面（coverLandUrl）
        //3、上传发现介绍（teachers）
        //4、上传jsontext
        //5、上传type=HB、specialType=HB
        //6、isInterface=true
        //7、title
        //8、opertaion=instantSubject_note
        String name = courseNameEdit.getText().toString();
        // The name is checked before any work so no request is built without one; the teacher
        // field is optional and is sent only when non-empty.
        String teacher = teacherEdit.getText().toString();
        if (StringUtils3.isEmpty(name)) {
            ToastUtil.showTip(this, "请输入专题名称");
            return;
        }
        // The local variable shadows the field: the field is the picked path and the local is the
        // scaled copy. When the scaled result is empty, for example with no cover chosen, the
        // coverLandUrl part is omitted.
        String coverPath = ImageUtils.scaleAndSaveLarge(this, this.coverPath);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        try {
            if (!StringUtils3.isEmpty(coverPath)) {
                // The cover goes as a base64 text form field, not as a file part.
                builder.addFormDataPart("coverLandUrl",
                        VideoUploadHelper.encodeFileToBase64(coverPath));
            }
            if (!StringUtils3.isEmpty(teacher)) {
                builder.addFormDataPart("teachers", teacher);
            }
            builder.addFormDataPart("jsontext", jsontext);
            builder.addFormDataPart("name", name);
            builder.addFormDataPart("type", "HB");
            builder.addFormDataPart("specialType", "HB");
            builder.addFormDataPart("isInterface", "true");
            // This field name matches the "title" field sent by the other create methods.
            builder.addFormDataPart("title", title);
            builder.addFormDataPart("opertaion", "instantSubject_note");
            submitMultipart(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the one-item array for a note folder. For example, folderId "42" gives
     * [{"flag":"1","noteFolderId":"42"}]. A blank folderId gives "[]". If JSON building throws,
     * jsontext stays null.
     */
    private void buildNoteFolderJson() {
        String jsontext = null;
        if (StringUtils3.isBlank(folderId)) {
            jsontext = "[]";
        } else {
            try {
                JSONArray secondArray = new JSONArray();
                JSONObject secondItem = new JSONObject();
                secondItem.put(KEY_FLAG, "1");
                secondItem.put(KEY_NOTE_FOLDER_ID, folderId);
                secondArray.put(secondItem);
                jsontext = secondArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        createNoteSubject(jsontext);
    }

    /**
     * Runs the table reads on a new thread. It first adds every note-type resource directly in the
     * folder. It then adds one group object per course-type resource that converts to a
     * FolderInfo, holding its name and a second-level array of that folder's note items. For
     * example, note A plus folder F holding notes B and C gives [A, {"name":"F","second-level":[B,
     * C]}]. Only one level of nesting is read.
     */
    private void loadCollectionItems() {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With the default folderId this lists folder -1 for the current account's uid.
                List<Resource> resources = ResourceDao.getInstance(context).listByFolder(AccountManager.getInstance().getCurrentAccount().getUid(),
                        Long.parseLong(folderId));
                List<Resource> noteList = filterNoteResources(resources);
                List<Resource> courseList = filterCourseResources(resources);
                final JSONArray firstArray = new JSONArray();
                for (Resource resource : noteList) {
                    JSONObject item = resourceToJson(resource);
                    if (item != null) {
                        firstArray.put(item);
                    }
                }
                for (Resource courseRes : courseList) {
                    // Only course resources that convert to FolderInfo are expanded; their own
                    // cfid selects the children to list.
                    Object val = ResourceClassBridge.toResourceInfo(courseRes);
                    if (val instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) val;
                        List<Resource> subList = ResourceDao.getInstance(context).listByFolder(AccountManager.getInstance().getCurrentAccount().getUid(),
                                folderInfo.getCfid());
                        List<Resource> noteResources = filterNoteResources(subList);
                        JSONArray secondArray = new JSONArray();
                        for (Resource item : noteResources) {
                            JSONObject itemJson = resourceToJson(item);
                            if (itemJson != null) {
                                secondArray.put(itemJson);
                            }
                        }
                        JSONObject folderItem = null;
                        try {
                            // A folder with no convertible note items adds no group at all, so
                            // empty folders never appear in jsontext.
                            if (secondArray.length() > 0) {
                                folderItem = new JSONObject();
                                folderItem.put(KEY_NAME, folderInfo.getFolderName());
                                folderItem.put("second-level", secondArray);
                            }
                            if (folderItem != null) {
                                firstArray.put(folderItem);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // Returns to the main thread because saveCollectionSubject reads the EditTexts
                    // and observes LiveData, which must happen there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveCollectionSubject(firstArray.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the same nested array as loadCollectionItems, but reads from SubjectResourceCache by
     * cfid and ends in createSelfBuiltSubject.
     */
    private void loadCourseItems() {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Resource> resources = SubjectResourceCache.getInstance(context).listByCfid(AccountManager.getInstance().getCurrentAccount().getUid(),
                        Long.parseLong(folderId));
                List<Resource> noteList = filterNoteResources(resources);
                List<Resource> courseList = filterCourseResources(resources);
                final JSONArray firstArray = new JSONArray();
                for (Resource resource : noteList) {
                    JSONObject item = resourceToJson(resource);
                    if (item != null) {
                        firstArray.put(item);
                    }
                }
                for (Resource courseRes : courseList) {
                    Object val = ResourceClassBridge.toResourceInfo(courseRes);
                    if (val instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) val;
                        List<Resource> subList = SubjectResourceCache.getInstance(context).listByCfid(AccountManager.getInstance().getCurrentAccount().getUid(),
                                folderInfo.getCfid());
                        List<Resource> noteResources = filterNoteResources(subList);
                        JSONArray secondArray = new JSONArray();
                        for (Resource item : noteResources) {
                            JSONObject itemJson = resourceToJson(item);
                            if (itemJson != null) {
                                secondArray.put(itemJson);
                            }
                        }
                        JSONObject folderItem = null;
                        try {
                            if (secondArray.length() > 0) {
                                folderItem = new JSONObject();
                                folderItem.put(KEY_NAME, folderInfo.getFolderName());
                                folderItem.put("second-level", secondArray);
                            }
                            if (folderItem != null) {
                                firstArray.put(folderItem);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            createSelfBuiltSubject(firstArray.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Keeps, in their original order, the resources whose cataid equals one of the seven listed
     * ids; an empty input gives an empty list.
     */
    private List<Resource> filterNoteResources(List<Resource> resources) {
        List<Resource> tobeCached = new ArrayList<>();
        for (Resource resource : resources
                ) {
            if (StringUtils3.isEqual(resource.getCataid(), "100000001")
                    || StringUtils3.isEqual(resource.getCataid(), "100000005")
                    || StringUtils3.isEqual(resource.getCataid(), "100000006")
                    || StringUtils3.isEqual(resource.getCataid(), "100000008")
                    || StringUtils3.isEqual(resource.getCataid(), "100000015")
                    || StringUtils3.isEqual(resource.getCataid(), "100000020")
                    || StringUtils3.isEqual(resource.getCataid(), "100000021")
                    ) {
                tobeCached.add(resource);
            }
        }
        return tobeCached;
    }

    /**
     * Keeps only resources with the single listed cataid; the two collection loaders treat these
     * as folders to expand.
     */
    private List<Resource> filterCourseResources(List<Resource> queryResources) {
        List<Resource> list = new ArrayList<>();
        for (Resource courseRes: queryResources) {
            if (StringUtils3.isEqual(courseRes.getCataid(), "100000017")) {
                list.add(courseRes);
            }
        }
        return list;
    }

    /**
     * Converts through ResourceClassBridge and chooses fields by the runtime class of the result.
     * It returns null for classes it does not handle, so callers skip those. If a put throws, the
     * partly filled object is still returned.
     */
    private JSONObject resourceToJson(Resource resource) {
        JSONObject json = new JSONObject();
        try {
            Object resourceInfo = ResourceClassBridge.toResourceInfo(resource);
            if (resourceInfo instanceof AppInfo) {
                AppInfo app = (AppInfo)resourceInfo;
                json.put(KEY_NAME, app.getName());
                json.put(KEY_LINK, app.getUrl());
            } else if (resourceInfo instanceof RssChannelInfo) {
                RssChannelInfo channelInfo = (RssChannelInfo) resourceInfo;
                json.put(KEY_NAME, channelInfo.getChannel());
                if (resource.getCataid().equals("100000005")) {
                    json.put(KEY_LINK, String.format("http://learn.study.example/webapp/scribe/index?skey=%s&stype=np", channelInfo.getUuid()));
                } else if (resource.getCataid().equals("100000008")) {
                    json.put(KEY_LINK, String.format("http://learn.study.example/webapp/scribe/index?skey=%s&stype=rss", channelInfo.getUuid()));
                }
            } else if (resourceInfo instanceof ResWeb) {
                ResWeb resWeb = (ResWeb) resourceInfo;
                json.put(KEY_NAME, resWeb.getResTitle());
                json.put(KEY_LINK, resWeb.getResUrl());
                if (resWeb.getSourceConfig() != null) {
                    // The source config is stored as a JSON string produced by JsonParser, not as
                    // a nested object.
                    json.put(KEY_DESCRIPTION, JsonParser.getInstance().toJson(resWeb.getSourceConfig()));
                }
            } else if (resourceInfo instanceof ResTopic) {
                ResTopic resTopic = (ResTopic) resourceInfo;
                json.put(KEY_NAME, resTopic.getTitle());
                json.put(KEY_LINK, resTopic.getShareUrl());
            } else if (resourceInfo instanceof ResNote) {
                ResNote resNote = (ResNote) resourceInfo;
                json.put(KEY_NAME, resNote.getTitle());
                json.put(KEY_LINK, resNote.getShareUrl());
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns "[]" for null or empty input, otherwise an array of name/link objects taken from
     * each note's title and url; if building throws, it returns null.
     */
    private String noteInfosToJson(List<NoteInfo> noteInfos) {
        if (noteInfos == null || noteInfos.isEmpty()) {
            return "[]";
        }
        JSONArray array = new JSONArray();
        String json = null;
        try {
            for (NoteInfo item : noteInfos) {
                JSONObject value = new JSONObject();
                value.put(KEY_NAME, item.getTitle());
                value.put(KEY_LINK, item.getUrl());
                array.put(value);
            }
            json = array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Sends the collection form on the main thread after loadCollectionItems. It checks the name
     * and handles the cover and teacher as the other create methods do, and also sends the folder
     * id as cfid.
     */
    private void saveCollectionSubject(String jsonText) {
        /**参数
         * 1.opertaion=instantSubject_collection
         2.上传jsontext
         3.上传type=HB 和 specialType=HB
         4.isInterface=true
         5.上传主题名
         *
         * */

        String name = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        if (StringUtils3.isEmpty(name)) {
            ToastUtil.showTip(this, "请输入专题名称");
            return;
        }
        String coverPath = ImageUtils.scaleAndSaveLarge(this, this.coverPath);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        try {
            if (!StringUtils3.isEmpty(coverPath)) {
                builder.addFormDataPart("coverLandUrl",
                        VideoUploadHelper.encodeFileToBase64(coverPath));
            }
            if (!StringUtils3.isEmpty(teacher)) {
                builder.addFormDataPart("teachers", teacher);
            }
            builder.addFormDataPart("jsontext", jsonText);
            builder.addFormDataPart("name", name);
            builder.addFormDataPart("type", "HB");
            builder.addFormDataPart("specialType", "HB");
            builder.addFormDataPart("isInterface", "true");
            builder.addFormDataPart("title", title);
            builder.addFormDataPart("cfid", folderId);
            builder.addFormDataPart("opertaion", "instantSubject_collection");
            submitMultipart(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain create. It sends type and specialType ZT with the folder id as cfid, which may be
     * "-1", and sends neither jsontext nor title.
     */
    private void createCompositionSubject() {
        String name = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        if (StringUtils3.isEmpty(name)) {
            ToastUtil.showTip(this, "请输入专题名称");
            return;
        }
        String coverPath = ImageUtils.scaleAndSaveLarge(this, this.coverPath);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        try {
            if (!StringUtils3.isEmpty(coverPath)) {
                builder.addFormDataPart("coverLandUrl",
                        VideoUploadHelper.encodeFileToBase64(coverPath));
            }
            if (!StringUtils3.isEmpty(teacher)) {
                builder.addFormDataPart("teachers", teacher);
            }
            builder.addFormDataPart("cfid", folderId);
            builder.addFormDataPart("name", name);
            builder.addFormDataPart("type", "ZT");
            builder.addFormDataPart("specialType", "ZT");
            builder.addFormDataPart("isInterface", "true");
            builder.addFormDataPart("opertaion", "createSubject");

            submitMultipart(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the course-folder array from loadCourseItems. It uses type HB like the note and
     * collection paths and adds the folder id as cfid.
     */
    private void createSelfBuiltSubject(String jsontext) {
        //自建专题
        //1、上传名字（name）
        //2、上传封面（coverLandUrl）
        //3、上传发现介绍（teachers）
        //4、上传jsontext
        //5、上传type=HB、specialType=HB
        //6、isInterface=true
        //7、title
        //8、opertaion=instantSubject_selfbuilt
        String name = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        if (StringUtils3.isEmpty(name)) {
            ToastUtil.showTip(this, "请输入专题名称");
            return;
        }
        String coverPath = ImageUtils.scaleAndSaveLarge(this, this.coverPath);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        try {
            if (!StringUtils3.isEmpty(coverPath)) {
                builder.addFormDataPart("coverLandUrl",
                        VideoUploadHelper.encodeFileToBase64(coverPath));
            }
            if (!StringUtils3.isEmpty(teacher)) {
                builder.addFormDataPart("teachers", teacher);
            }
            builder.addFormDataPart("jsontext", jsontext);
            builder.addFormDataPart("name", name);
            builder.addFormDataPart("type", "HB");
            builder.addFormDataPart("specialType", "HB");
            builder.addFormDataPart("isInterface", "true");
            builder.addFormDataPart("title", title);
            builder.addFormDataPart("cfid", folderId);
            builder.addFormDataPart("opertaion", "instantSubject_selfbuilt");
            submitMultipart(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The crop uses the same 5:3 aspect as the album path and is capped at MAX_COVER_PIXELS; the
     * result arrives under REQUEST_CAMERA.
     */
    private void startCamera() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        cutImageConfig.aspectX = aspectX;
        cutImageConfig.aspectY = aspectY;
        cutImageConfig.maxPx = MAX_COVER_PIXELS;
        builder.cutImageConfig(cutImageConfig);
        builder.captureType(1);
        builder.cameraId(257);
        JCameraActivity.start2(this, builder.build(), REQUEST_CAMERA);
    }

    /**
     * Each call creates a new LiveData and observer bound to this activity's lifecycle. Loading
     * shows the overlay with its text. Success passes the data to handleResponse, which hides the
     * overlay. Error hides the overlay and shows the mapped message.
     */
    private void submitMultipart(MultipartBody body) {
        viewModel.createSubject(body).observe(this, new Observer<Resource2<SubjectResponse<Resource>>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectResponse<Resource>> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingText.setText("正在创建专题中...");
                } else if (resource.isSuccess()) {
                    handleResponse(resource.data);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtil.showText(CreateSubjectActivity.this, ExceptionMessages.getErrorMessage(resource.error));
                }
            }
        });
    }

    /**
     * For the camera, only a non-null result with getOptMode() == 1 and at least one URI is used,
     * and only the first URI. For the album, a cancel or missing data is ignored, and a missing
     * cutImagePath is dropped by setCoverImage's empty check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (data == null) {
                return;
            }
            JCameraResult result = (JCameraResult) data.getParcelableExtra("data");
            if (result != null && result.getOptMode() == 1) {
                List<Uri> imageUris = result.getImageUris();
                if (imageUris == null || imageUris.isEmpty()) {
                    return;
                }
                String path = imageUris.get(0).toString();
                setCoverImage(path);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_CANCELED|| data == null)
                return;
            String cutImagePath = data.getStringExtra("cutImagePath");
            setCoverImage(cutImagePath);
        }
    }

    private void setCoverImage(String path) {
        String displayPath = path;
        if (StringUtils3.isEmpty(path)) {
            return;
        }
        if (path.startsWith("content://")) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Uri imageUri = Uri.parse(path);
            Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int coiumnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    cursor.moveToFirst();
                    displayPath = cursor.getString(coiumnIndex);
                }
                cursor.close();
            }
        } else if (path.startsWith("file://")) {
            displayPath = path.substring(7);
        } else {
            displayPath = path;

        }
        coverPath = displayPath;
        ImageLoadUtil.load(this, displayPath, coverImage, R.drawable.ic_course_cover_select);
    }

    /**
     * Both cover ids open the picker after hiding the keyboard. The two clear icons empty their
     * field, which triggers the matching watcher.
     */
    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.cover) {
            hideKeyboard();
            showCoverPopup();
        } else if (resId == R.id.iv_cover) {
            hideKeyboard();
            showCoverPopup();
        } else if (resId == R.id.iv_delete) {
            courseNameEdit.setText("");
        } else if (resId == R.id.iv_delete_teacher) {
            teacherEdit.setText("");
        }
    }

    /**
     * Reads the created resource's content JSON. An aid containing "mooc" has "mooc_" removed, so
     * "mooc_123" opens as id "123". The title comes from appname. optString yields "" for missing
     * keys, and a parse failure is printed without opening anything.
     */
    private void openSubject(String jsonText) {
        try {
            JSONObject object = new JSONObject(jsonText);
            String topicId = object.optString("aid");
            if (topicId.contains("mooc")) {
                topicId = topicId.replaceAll("mooc_", "");
            }
            String title = object.optString("appname");
            Intent intent = new Intent(CreateSubjectActivity.this, SubjectActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("id", topicId);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A result of 1 means success. Collection and note subjects use cfid -1, and the others use
     * the parsed folderId, the same rule cacheResource applies. The steps run in order: upload
     * info, cache, open the subject, launch silently, toast, then close after 600 ms through the
     * handler. Any other result shows the error and keeps the screen open for another try.
     */
    private void handleResponse(SubjectResponse<Resource> response) {
        loadingView.setVisibility(View.GONE);
        if (response.getResult() == 1) {
            Resource resource = response.getData();
            long cfid = (type == TYPE_FROM_COLLECTION || type == TYPE_FROM_NOTE) ? -1 : Long.parseLong(folderId);
            uploadResourceInfo(resource, response.getRawData(), cfid);
            cacheResource(resource);
            openSubject(resource.getContent());
            ResourceLauncher.openSilently(getApplicationContext(), resource);
            if (type == TYPE_FROM_COLLECTION || type == TYPE_FROM_NOTE) {
                ToastUtil.showText(this, getString(R.string.note_create_subject_tip));
            } else {
                ToastUtil.showText(this, response.getMsg());
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 600);
        } else {
            ToastUtil.showText(this, response.getErrorMsg());
        }
    }

    /**
     * Works on a background thread. It inserts the resource only if the current account has no
     * entry with the same cataid and key. Before inserting it sets the owner, the next order value
     * and the cfid. The sync is posted to the main thread and runs only after an insert.
     */
    private void cacheResource(final Resource resource) {
        final CreateSubjectActivity activity = this;
        new Thread() {
            @Override
            public void run() {
                SubjectResourceCache dao = SubjectResourceCache.getInstance(activity);
                if (!dao.exists(AccountManager.getInstance().getCurrentAccount().getUid(),
                        resource.getCataid(), resource.getKey())) {
                    resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
                    int order = dao.getNextOrder();
                    resource.setOrder(order);
                    long cfid = (type == TYPE_FROM_COLLECTION || type == TYPE_FROM_NOTE) ? -1 : Long.parseLong(folderId);
                    resource.setCfid(cfid);
                    dao.insertResource(resource);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //同步资源
                            ResourceSyncManager.getInstance().sync(activity, false);
                        }
                    });
                }
            }
        }.start();
    }


    /**
     * Sends the raw response text as the UTF-8 resinfo part to a URL built from uid, puid, cfid
     * and the _source_ value of the resource content. optInt gives 0 when _source_ is missing. It
     * runs on its own thread, and the reply's result field is read but not acted on.
     */
    private void uploadResourceInfo(final Resource resource, final String resInfo, final long cfid) {
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        final String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        AccountManager.getInstance().getCurrentAccount().getFid();
        ResourceDao.getInstance(CreateSubjectActivity.this);
        new Thread() {
            @Override
            public void run() {
                try {
                    int source = new JSONObject(resource.getContent()).optInt("_source_");
                    String url = ApiUrls.buildSelfSubjectUrl(uid, puid, cfid + "",
                            source + "");
                    MultipartEntity entity = new MultipartEntity();
                    StringBody resFinoBody = new StringBody(resInfo , Charset.forName
                            ("UTF-8"));
                    entity.addPart("resinfo", resFinoBody);
                    String result = HttpHelper.postMultipartText(url, entity);
                    if (!StringUtils3.isEmpty(result)) {
                        new JSONObject(result).optInt("result");
                    }
                } catch (Exception e) {
                    // upload failures are ignored
                }
            }
        }.start();
    }
}
