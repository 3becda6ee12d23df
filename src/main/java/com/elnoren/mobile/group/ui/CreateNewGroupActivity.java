/*
 * Runs the screen that creates a new group from a name, an optional introduction, an optional
 * avatar taken by camera or picked from the album, and two switches. Submission goes through
 * CreateGroupViewModel by one of two paths, chosen by the oneKeyCircle intent flag. The one-key
 * path uploads the avatar first and then creates the group from a parameter map, after which the
 * topic list opens. The other path builds an add-circle URL from the switch flags, folder id and
 * introduction, and on success may bind the group to a department before its info screen opens.
 * Both paths share the submitting flag, the loading view and the right toolbar action to stop
 * repeated submissions.
 */
package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.fanzhou.to.TData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.viewmodel.CreateGroupViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Data1;
import com.fanzhou.loader.Result;
import android.widget.Switch;

import app.lifecycle.BaseActivity;
import app.contacts.dao.DepartmentDao;
import app.widget.ToastUtils2;
import app.base.popup.PopupManager;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.user.detail.AvatarPickerFragment;
import app.media.ImageUploadUtil;
import app.api.ApiUrls2;
import app.group.select.GroupNavigator;
import app.util2.ImageLoader2;
import app.common.storage.PathUtils;
import app.widget.SimpleAnimationListener;
import topic.body.ImageCropHelper;
import exception.message.ExceptionMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 创建小组
 */
public class CreateNewGroupActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Request codes used when launching the camera and the album, and matched in onActivityResult.
     * REQ_FINISH_ACTIVITY closes this screen when the screen it launched returns RESULT_OK.
     */
    public static final int REQ_CAMERA_CROP = 0xFF31;
    public static final int REQ_ALBUM_CROP = 0xFF32;
    public static final int REQ_OTHER = 0xFF34;
    public static final int REQ_FINISH_ACTIVITY = 0xFF44;


    /**
     * Passed as maxPx in the camera crop config, which caps the cropped avatar size.
     */
    public static final int MAX_AVATAR_PX = 1024;
    public static final int AVATAR_SIZE = 180;

    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView rightAction;

    public TextView titleView;
    public AppCompatTextView titleText;
    public GroupAvatar avatarView;
    public EditText nameEdit;
    public EditText introEdit;

    public LinearLayout avatarContainer;
    public View loadingView;
    public TextView loadingText;
    public Switch groupCheckSwitch, marketVisibleSwitch;
    public ImageButton introClearButton;
    public ImageButton nameClearButton;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public DepartmentDao departmentDao;
    public CreateGroupViewModel viewModel;

    public PopupWindow popupWindow;
    public View popupView;
    public View menuButtons;

    public String localAvatarPath;
    public File tempFile;
    public File cropFile;
    /**
     * Generated once in createGroup and then reused, so a one-key submission that fails and is
     * retried sends the same bbsid.
     */
    public String bbsId;
    /**
     * Checked by both create paths, so a second tap while a request is running does nothing.
     */
    public boolean submitting = false;  //正在提交
    public boolean oneKeyCircle;    //是否是一键小组
    /**
     * Both limits are enforced by NameLengthWatcher, which truncates longer text rather than
     * rejecting it.
     */
    public static final int MAX_NAME_LENGTH = 16;
    public static final int MAX_INTRO_LENGTH = 200;
    public String groupChatId;
    public String deptId;
    /**
     * Never empty after onCreate, because a missing or empty extra becomes "0" before addCircleUrl
     * receives it.
     */
    public String folderId;
    public Context context;
    /**
     * A value of 1 makes a successful ordinary create bind the new group to deptId before the
     * group info screen opens.
     */
    public int shouldBindGroup = 0;
    public View rootView;

    public Animation slideInAnim;
    public Animation slideOutAnim;
    /**
     * Set true when the slide-out animation starts and false when it ends, so a dismiss request
     * during the animation is ignored.
     */
    public boolean animating = false;
    /**
     * Created while the activity is built on the main thread, so the delayed keyboard runnables
     * run on the UI thread.
     */
    public Handler handler=new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this activity, so the view model and its LiveData survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(CreateGroupViewModel.class);
        departmentDao = DepartmentDao.getInstance(this);
        context = this;
        // Kept as a field because togglePopup anchors the popup to it with showAtLocation.
        rootView = getLayoutInflater().inflate(R.layout.activity_creat_new_group, null);
        setContentView(rootView);
        Intent intent = getIntent();
        if (intent != null) {
            // The intent is read before initViews because initToolbar picks the title from
            // oneKeyCircle.
            oneKeyCircle = intent.getBooleanExtra("oneKeyCircle", false);//是否是一键小组
            groupChatId = intent.getStringExtra("groupChatId");//群组对话id
            deptId = intent.getStringExtra("deptId");//部门id
            shouldBindGroup = intent.getIntExtra("shouldBindGroup", 0);
            folderId = intent.getStringExtra("folderid");//文件夹id
            if (StringUtils3.isNullOrEmpty(folderId)) {
                folderId = "0";
            }

        }
        initViews();
        initPopupMenu();
    }


    @Override
    public void onResume() {
        super.onResume();
        // When the avatar menu is still open, the keyboard is hidden so it does not cover the
        // menu. Otherwise focus returns to the name field after 300 ms. On first start, both this
        // runnable and the one from initViews are posted.
        if (popupWindow != null && popupWindow.isShowing()) {

            hideKeyboard();
        } else {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboardFor(nameEdit);
                }
            },300);

        }
    }

    private void initViews() {
        initToolbar();
        loadingText = findViewById(R.id.tvLoading);
        // Shows the default group head until setLocalAvatar replaces it with a chosen picture.
        avatarView = (GroupAvatar) findViewById(R.id.iv_group);
        avatarView.setImageResource(R.drawable.default_group_head);
        nameEdit = (EditText) findViewById(R.id.group_name);
        // Each field gets its own watcher instance, and its type constant decides which limit and
        // which clear button it controls.
        nameEdit.addTextChangedListener(
                new NameLengthWatcher(NameLengthWatcher.TYPE_NAME));
        nameEdit.setOnEditorActionListener(this);

        avatarContainer = (LinearLayout) findViewById(R.id.group_ivater);
        avatarContainer.setOnClickListener(this);
        avatarContainer.setVisibility(View.VISIBLE);

        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);

        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);

        marketVisibleSwitch = findViewById(R.id.cbMarketVisible);
        // Defaults are market-visible on (isshow 1) and member check off (isauth 0) unless the
        // user changes them.
        marketVisibleSwitch.setChecked(true);
        groupCheckSwitch = findViewById(R.id.cbGroupCheck);
        groupCheckSwitch.setChecked(false);

        nameClearButton = findViewById(R.id.ibtn_clear);
        nameClearButton.setOnClickListener(this);

        introEdit = (EditText) findViewById(R.id.groupIntroduct);
        introEdit.addTextChangedListener(
                new NameLengthWatcher(NameLengthWatcher.TYPE_INTRO));
        introClearButton = findViewById(R.id.introductBtn_clear);
        introClearButton.setOnClickListener(this);


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboardFor(nameEdit);
            }
        },300);

    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        titleView = toolbar.getTitleView();
        if (oneKeyCircle) {
            titleView.setText("一键小组");
        } else {
            titleView.setText(R.string.create_group);
        }
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction.setText(getString(R.string.creategroup_store));
        // Starts grey. NameLengthWatcher turns it blue once either field has text, and back to
        // grey when both are empty.
        rightAction.setTextColor(getResources().getColor(R.color.color_cccccc));

    }

    private void initPopupMenu() {
        popupWindow = new PopupWindow(this);
        popupView = getLayoutInflater().inflate(R.layout.choosemenuview, null);
        menuButtons = popupView.findViewById(R.id.menuBtns);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside touchable lets taps outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);

        Button btn1 = (Button) popupView.findViewById(R.id.choose_camera);
        Button btn2 = (Button) popupView.findViewById(R.id.choose_pick);
        Button btn3 = (Button) popupView.findViewById(R.id.choose_canncel);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        // menuButtons consumes its own clicks, so taps on the menu panel do not reach rlMain. Only
        // taps on the surrounding area act as cancel.
        menuButtons.setOnClickListener(this);
        popupView.findViewById(R.id.rlMain).setOnClickListener(this);
    }

    /**
     * Opening happens only if the popup is not already showing; it registers with PopupManager and
     * slides the buttons in. Closing plays the slide-out animation and dismisses only after the
     * animation ends, and it is skipped while a slide-out is already running. The listener is
     * replaced on each close.
     */
    private void togglePopup(boolean show) {
        if (show && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().addPopup(popupWindow);
            menuButtons.startAnimation(slideInAnim);
        } else if (!show && popupWindow.isShowing()) {
            if(animating)return;
            slideOutAnim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Dismissal is posted to the next UI message rather than run inside the
                    // animation callback.
                    menuButtons.post(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    });
                    animating=false;
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    animating=true;
                }
            });
            menuButtons.startAnimation(slideOutAnim);
        }
    }

    private void openCamera() {
        // Without a crop directory the camera is not opened and a no-SD-card toast is shown
        // instead.
        if (ImageCropHelper.getCropImageDir() == null) {
            ToastUtils2.showToast(this, R.string.msg_no_sdcard);
            return;
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        JCameraConfig.CutImageConfig config = new JCameraConfig.CutImageConfig();
        // Asks for a 1:1 crop whose size is capped at MAX_AVATAR_PX (1024).
        config.aspectX = 1;
        config.aspectY = 1;
        config.maxPx = MAX_AVATAR_PX;
        builder.cutImageConfig(config);
        builder.captureType(1);
        builder.cameraId(257);
        JCameraActivity.start2(this, builder.build(), REQ_CAMERA_CROP);
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        // Limits the album to one image with cropping on. The cropped file comes back in the
        // "cutImagePath" extra.
        intent.putExtra("imgMaxSize", 1);
        intent.putExtra("albumChooseModle", 0);
        intent.putExtra("crop", true);
        startActivityForResult(intent, REQ_ALBUM_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for every request code, including
        // REQ_FINISH_ACTIVITY.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQ_CAMERA_CROP:
                if (data == null) return;
                JCameraResult result = data.getParcelableExtra("data");
                if (result == null || result.getOptMode() != 1)
                    return;
                List<Uri> resultUris = result.getImageUris();
                if (resultUris != null && !resultUris.isEmpty()) {
                    setLocalAvatar(resultUris.get(0).toString());
                }
                break;
            case REQ_ALBUM_CROP:
                if (data != null) {
                    String path = data.getStringExtra("cutImagePath");
                    if (StringUtils3.isEmpty(path))
                        return;
                    setLocalAvatar(path);
                }
                break;
            case REQ_FINISH_ACTIVITY:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The camera and album are started before the popup is told to close, so the slide-out
        // plays while the next screen opens.
        if (id == R.id.group_ivater) {
            hideKeyboard();
            togglePopup(true);
        } else if (id == R.id.choose_camera) {
            openCamera();
            togglePopup(false);
        } else if (id == R.id.choose_pick) {
            openAlbum();
            togglePopup(false);
        } else if (id == R.id.choose_canncel || id == R.id.rlMain) {
            togglePopup(false);
        } else if (id == R.id.ibtn_clear) {
            nameEdit.setText("");
        } else if (id == R.id.introductBtn_clear) {
            introEdit.setText("");
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Submits on the IME Next action or on the Enter key-up event, using the same empty-name
        // check as the toolbar's right action. Returning true for every action consumes it, so the
        // keyboard's default move to the next field does not happen.
        if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String name = nameEdit.getText().toString().trim();
            if (StringUtils2.isEmpty(name)) {
                ToastUtils2.showToast(this, R.string.fobid_groupname_empty);
            } else {
                submitGroupName(name);
            }
        }
        return true;
    }

    public void showKeyboardFor(View v) {
        v.requestFocus();
        // SHOW_FORCED keeps the keyboard up even though focus was requested in code rather than by
        // touch.
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no view in the window holding focus there is no keyboard to hide.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * One-key path. The busy state is set before any network work. Without an avatar, the group is
     * created at once with no URL. Otherwise the single picture is uploaded first. An upload
     * failure, or a success with no URLs, clears the busy state so the user can try again. Success
     * passes the first URL on to createGroup.
     */
    private void uploadAvatarAndCreate(final String groupName) {
        if (submitting) return;
        loadingView.setVisibility(View.VISIBLE);
        submitting = true;
        rightAction.setClickable(false);
        if (localAvatarPath == null) {
            createGroup(groupName, null);
        } else {
            List<AlbumItem> items = new ArrayList<>();
            AlbumItem item = new AlbumItem();
            item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
            item.setMediaPath(localAvatarPath);
            items.add(item);
            ImageUploadUtil.uploadAlbumImages(this, items, new ImageUploadUtil.ListUploadCallback() {
                @Override
                public void onSuccess(List<String> urls) {
                    if (urls == null || urls.isEmpty()) {
                        loadingView.setVisibility(View.GONE);
                        submitting = false;
                        rightAction.setClickable(true);
                    } else {
                        createGroup(groupName, urls.get(0));
                    }
                }

                @Override
                public void onFailure(String msg) {
                    loadingView.setVisibility(View.GONE);
                    submitting = false;
                    rightAction.setClickable(true);
                }
            });
        }
    }

    /**
     * Builds the one-key request from the account puid, a lazily created bbsid, the name, the
     * trimmed introduction, the optional files_url and groupChatId. groupChatId is put into the
     * map even when the intent carried none.
     */
    private void createGroup(String name, String url) {
        Map<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        if (bbsId == null) {
            bbsId = UUID.randomUUID().toString();
        }
        params.put("bbsid", bbsId);
        params.put("name", name);
        params.put("introduce", introEdit.getText().toString().trim());
        if (url != null) {
            params.put("files_url", url);
        }
        params.put("groupChatId", groupChatId);
        // The observer is tied to this activity's lifecycle. Loading emissions are ignored. Once
        // the request settles, the busy state is cleared whatever the outcome.
        viewModel.createGroupByMap(params).observe(this, resource -> {
            if(!(resource.isLoading())){
                if (resource.isSuccess()) {
                    final TData<Group> result = resource.data;
                    // A result code of 1 counts as created. The topic list for the new group
                    // opens, and this screen finishes with RESULT_OK.
                    if (result != null && result.getResult() == 1) {
                        Group group = result.getData();
                        GroupNavigator.openTopicListByIds(this, group.getId(), group.getBbsid(), group.getName());
                        setResult(RESULT_OK);
                         finish();
                    }
                } else if (resource.isError()) {
                    ToastUtils2.showToast(this, ExceptionMessages.getErrorMessage(resource.error));
                }
                loadingView.setVisibility(View.GONE);
                submitting = false;
                rightAction.setClickable(true);
            }
        });
    }

    /**
     * Ordinary path. roleid and userIds are sent empty, and the department argument is deptId or
     * an empty string. For example, with the member check switch on and market visibility off,
     * submitGroupName passes isauth 1 and isshow 0 into the add-circle URL. The local avatar path
     * goes to the view model as it is, so there is no separate upload step here.
     */
    private void createGroupWithParams(String groupName, int isauth, int isshow) {
        if (submitting) return;

        String roleid = "";
        String userIds = "";
        StringBuilder sb = new StringBuilder();
        if (deptId != null) {
            sb.append(deptId);
        }
        String introduce = introEdit.getText().toString().trim();
        String url = ApiUrls2.addCircleUrl(AccountManager.getInstance().getAccount().getUid(), groupName, isauth, isshow, folderId, introduce);
        viewModel.createGroup(url, roleid, userIds, sb.toString(), localAvatarPath).observe(this, resource -> {
            // The busy state is set only when the LiveData reports loading, not when this method
            // is called. The early return keeps the reset at the bottom from undoing it.
            if (resource.isLoading()) {
                loadingText.setText(R.string.creating_group);
                loadingView.setVisibility(View.VISIBLE);
                submitting = true;
                rightAction.setClickable(false);
                return;
            } else if (resource.isSuccess()) {
                handleCreateResult(resource.data);

            } else if (resource.isError()) {
                ToastUtils2.showToast(this, ExceptionMessages.getErrorMessage(resource.error));
            }
            // Runs after success or error and re-enables submission.
            rightAction.setClickable(true);
            submitting = false;
        });
    }

    /**
     * The server message is shown whether or not the create succeeded. On status 1, the cached
     * group list is refreshed and RESULT_OK is set with the createGropuSuccess extra. The returned
     * group is then filled in locally as created by the current user, with one member and
     * status_join 0, before the next screen is opened.
     */
    private void handleCreateResult(Result<Group> result) {
        if (result != null) {
            ToastUtils2.showToast(this, result.getMessage(), true);
            if (result.getStatus() == 1) {

                GroupManager.getInstance(context).load(this, GroupManager.LoadMode.REFRESH);
                final Group group = result.getData();
                Intent data = new Intent();
                data.putExtra("createGropuSuccess", true);
                setResult(RESULT_OK, data);
                group.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                group.setMem_count(1);
                group.setStatus_join(0);
                group.setCreateRealName(AccountManager.getInstance().getAccount().getName());
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("groupInfo", group);
                String groupAvatarPath = null;
                // The cache path is taken from the logo's small image. It stays null when the
                // server returned no logo, and in that case nothing is copied.
                if (group.getLogo_img() != null) {
                    groupAvatarPath = PathUtils.getLocalPath(group.getLogo_img().getLitimg());
                }
                //把本地头像复制到小组头像的缓存路径
                if (groupAvatarPath != null && localAvatarPath != null) {
                    File avatarFile = new File(localAvatarPath);
                    File newFile = new File(groupAvatarPath);
                    AvatarPickerFragment.copyFile(avatarFile, newFile);
                }
                // When shouldBindGroup is 1, the group info screen opens only after department
                // binding succeeds. Otherwise it opens at once.
                if (shouldBindGroup == 1) {
                    bindGroupToDept(group);
                } else {
                    openGroupInfo(group);
                }

            }
        }
    }

    //将群组跟部门绑定
    private void bindGroupToDept(Group group) {

        // Sends deptId together with the new group's id. The loading view is shown while the
        // request runs and hidden once it settles. On success the response goes to onDeptBuilt,
        // and on error the error message is shown.
        viewModel.getDepartmentInfo(deptId, group.getId()).observe(this, resource -> {
            if (resource.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
                if (resource.isSuccess()) {
                    onDeptBuilt(resource.data, group);
                } else if (resource.isError()) {
                    ToastUtils2.showToast(this, ExceptionMessages.getErrorMessage(resource.error));
                }
            }
        });
    }

    private void openGroupInfo(Group group) {
        // This screen finishes before the info screen is started. The extras are nested in a
        // Bundle under "data", with newGroup_flag set to 1.
        finish();
        Intent intent = new Intent(context, NewGroupInfoActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("groupInfo", group);
        mBundle.putString("deptId", deptId);
        mBundle.putInt("newGroup_flag", 1);
        intent.putExtra("data", mBundle);
        startActivity(intent);
        // Replaces the default transition with the hold and alpha_out animations.
        overridePendingTransition(R.anim.hold, R.anim.alpha_out);
    }

    private void setLocalAvatar(String path) {
        if (path.startsWith("content://")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(Uri.parse(path), proj, null, null, null);
            // The path is cleared before reading the cursor, so a null cursor or a query with no
            // rows ends in the failure branch.
            path = null;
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

        if (path == null || path.trim().equals("")) {
            ToastUtils2.showMessage(this, "上传小组图标失败");
            return;
        }
        localAvatarPath = path;
        // The preview is loaded from a file URI built from the resolved path.
        avatarView.setImage(Uri.fromFile(new File(localAvatarPath)).toString());
    }

    private void submitGroupName(String name) {
        // CommonUtils.isFastClick drops taps that arrive too close together, before either create
        // path is reached.
        if (CommonUtils.isFastClick())
            return;
        boolean marketVisible = marketVisibleSwitch.isChecked();
        boolean groupCheck = groupCheckSwitch.isChecked();
        hideKeyboard();
        if (oneKeyCircle) {
            uploadAvatarAndCreate(name);
        } else {
            // Ordinary groups take isauth from the member check switch and isshow from the
            // market visibility switch.
            createGroupWithParams(name, groupCheck ? 1 : 0, marketVisible ? 1 : 0);
        }
    }

    /**
     * The left action hides the keyboard and goes back. The right action checks the trimmed name
     * just as onEditorAction does, and either shows the empty-name toast or submits.
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == leftAction) {
                hideKeyboard();
                onBackPressed();
            } else if (view == rightAction) {
                String name = nameEdit.getText().toString().trim();
                if (StringUtils2.isEmpty(name)) {
                    ToastUtils2.showToast(CreateNewGroupActivity.this, R.string.fobid_groupname_empty);
                } else {
                    submitGroupName(name);
                }
            }
        }
    };

    /**
     * Inner class, so it can reach the activity's fields and views. It keeps only the clear button
     * of the field being edited visible, tints the right action, and truncates text that is too
     * long.
     */
    public class NameLengthWatcher implements TextWatcher {
        public static final int TYPE_NAME = 1;
        public static final int TYPE_INTRO = 2;
        public int limitType;

        public NameLengthWatcher(int type) {
            limitType = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean isClear = false;
            int len = s.length();
            if (len > 0) {
                rightAction.setTextColor(getResources().getColor(R.color.normal_blue));
                if (limitType == TYPE_INTRO) {
                    //总览介绍
                    introClearButton.setVisibility(View.VISIBLE);
                    if (nameClearButton.isShown()) {
                        nameClearButton.setVisibility(View.GONE);
                    }
                    // Truncating calls setText, which runs this watcher again with length equal to
                    // the limit, so it does not loop. For example, pasting 20 characters into the
                    // name leaves 16, moves the cursor to the end and shows a toast quoting 16.
                    if (len > MAX_INTRO_LENGTH) {
                        introEdit.setText(s.subSequence(0, MAX_INTRO_LENGTH));
                        introEdit.setSelection(MAX_INTRO_LENGTH);
                        ToastUtils2.showMessage(context,
                                String.format(getString(R.string.group_interduce_message), MAX_INTRO_LENGTH));
                    }
                } else {
                    //群组名称
                    nameClearButton.setVisibility(View.VISIBLE);
                    if (introClearButton.isShown()) {
                        introClearButton.setVisibility(View.GONE);
                    }
                    if (len > MAX_NAME_LENGTH) {
                        nameEdit.setText(s.subSequence(0, MAX_NAME_LENGTH));
                        nameEdit.setSelection(MAX_NAME_LENGTH);
                        ToastUtils2.showMessage(context,
                                String.format(getString(R.string.group_interduce_message), MAX_NAME_LENGTH));
                    }
                }
            } else {
                // When a field becomes empty, its clear button is hidden. The right action turns
                // grey only if the other field is empty after trimming too. For example, clearing
                // the introduction while the name is "ab" leaves the action blue.
                if (limitType == TYPE_INTRO) {
                    //总览介绍
                    introClearButton.setVisibility(View.GONE);
                    if (StringUtils3.isNullOrEmpty(nameEdit.getText().toString().trim())) {
                        isClear = true;
                    }
                } else {
                    nameClearButton.setVisibility(View.GONE);
                    if (StringUtils3.isNullOrEmpty(introEdit.getText().toString().trim())) {
                        isClear = true;
                    }
                }
                if (isClear) {
                    rightAction.setTextColor(getResources().getColor(R.color.color_cccccc));
                }
            }
        }
    }

    /**
     * Result 1 marks the department screens for reload, saves the returned department locally when
     * one is present, and opens the group info screen. Any other result shows the server error. A
     * null response does nothing, and this screen stays open.
     */
    private void onDeptBuilt(Data1<ContactsDepartmentInfo> data, Group group) {
        if (data != null) {
            if (data.getResult() == 1) {
                //告诉创建部门页面和直属部门页面重载数据
                BuildNewDeptActivity.needReload = true;
                BuildPersonActivity.needReload = true;
                if (data.getData() != null) {
                    departmentDao.updateDepartment(data.getData());
                }
                openGroupInfo(group);
            } else {
                ToastUtils2.showToast(this, data.getErrorMsg(), true);
            }
        }
    }
}
