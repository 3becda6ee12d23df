/*
 * Drives the cloud-drive edit screen, which can create a folder, rename a file or folder, switch a
 * top-level personal folder between private and shared, and edit that folder's member list.
 * onCreate reads the intent extras, and initViews sets up the header, the title and the swipeable
 * member list. The save action then goes to save() for non-unit clouds or to saveFolder() for the
 * unit cloud. Every request is a Resource2 LiveData whose observer toggles loadingView, and
 * success handlers post a DalneTiaSelection on EventBus and return the item as "editItem" with
 * RESULT_OK. Renaming a shared folder can chain requests: rename, then permission change, then
 * share creation, then member update, all reading the shared fields persons, changedPersons,
 * permission and originalPermission.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateFolderResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateShareResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.SharePerson;
import com.elnoren.mobile.dalnetia.bean.SharePersonListResponse;
import com.elnoren.mobile.dalnetia.view.CloudCreateFolderHeader;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.lifecycle.BaseActivity;
import app.lifecycle.FragmentLauncher;
import app.cache.attention.SelectedAttentionCache;
import app.contacts.select.AddMemberFragment;
import app.cloud.upload.DalneTiaSelection;
import app.cloud.upload.DalneTiaUtils;
import app.file.picker.ContactPersonAdapter;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import app.base2.Codes;
import app.net.http2.StringUtils2;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云盘编辑页面，创建文件夹、修改名称，共享文件夹操作
 */
public class CloudEditActivity extends BaseActivity {
    /**
     * Read from the "mode" extra with MODE_CREATE as the default; every check compares against
     * MODE_CREATE only, so any other value takes the rename path.
     */
    public static final int MODE_CREATE = 0;
    public static final int MODE_RENAME = 1;

    /**
     * Only ever compared for equality. PERMISSION_SHARE is defined as PERMISSION_PRIVATE + 1, so
     * the two values always differ.
     */
    public static final int PERMISSION_PRIVATE = 0x9795; //私有
    public static final int PERMISSION_SHARE = PERMISSION_PRIVATE + 1; //共享

    /**
     * Decides the toolbar title, the header content and which request family onSaveClicked uses.
     */
    int mode;
    CToolbar toolbar;
    /**
     * 默认为个人云盘
     */
    int cloudType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    /**
     * folder is the parent folder from the "folder" extra and is null at the top level. editFile
     * is the item from "editItem" and must be present in rename mode, because initEditContent and
     * save dereference it there.
     */
    DalneTiaFile1 folder, editFile;
    /**
     * Backs the adapter, so a swipe-menu position indexes straight into this list. It holds
     * members loaded from the server (type 10) and members picked in this session (type 11).
     */
    List<ContactPersonInfo> persons = new ArrayList<>();
    /**
     * 编辑状态
     * 新添加的用户+update_role的用户+删除的用户
     */
    List<ContactPersonInfo> changedPersons = new ArrayList<>();
    /**
     * Header row holding the name field, the private/share radio group and the add-member action.
     * It is also the window-token source for hideKeyboard.
     */
    CloudCreateFolderHeader folderHeader;
    SwipeRecyclerView recyclerView;
    ContactPersonAdapter adapter;
    /**
     * Assigned in onCreate only after initViews returns, so hideKeyboard must not run during view
     * setup.
     */
    InputMethodManager inputMethodManager;
    /**
     * Value of the "fid" extra, passed only to the unit-cloud create and rename calls.
     */
    String extraString;
    /**
     * permission follows the radio selection. originalPermission is the snapshot taken in
     * initViews for rename mode, and save and handleRenameResponse detect a permission change by
     * comparing the two.
     */
    int permission = PERMISSION_PRIVATE;
    int originalPermission = permission;
    View loadingView;
    /**
     * One-based number of the next member page to request. It advances only when a full page comes
     * back.
     */
    private int pageIndex = 1;
    public static final int PAGE_SIZE = 20;
    /**
     * 记录所有成员的数量，超过1000个成员，就不能拉人了
     */
    private int personCount = 0;

    /**
     * Doubles as the list footer and as the load-more view; see initLoadMore.
     */
    private LoadMoreFooter loadMoreFooter;
    /**
     * Fired by the recycler's auto-load and by the footer. initViews also calls it once by hand to
     * fetch the first page of a shared folder. It shows the footer spinner before the request
     * starts.
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.showLoading();
            loadSharePersons();
        }
    };
    /**
     * Request code for AddMemberFragment. onActivityResult matches it together with RESULT_OK
     * before reading the picker's selection.
     */
    public static final int REQUEST_SELECT_PERSON = 0x9797;
    /**
     * The left action hides the keyboard and goes back. The right action saves and logs the
     * "createFolder" analytics event for every save, including renames.
     */
    protected CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                hideKeyboard();
                onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                onSaveClicked();
                MobclickAgent.onEvent(CloudEditActivity.this, "createFolder");
            }
        }
    };
    /**
     * Handles taps on the two swipe-menu items. Fast repeated taps are dropped so a member is not
     * toggled or removed twice. Menu index 0 toggles the manager role and index 1 deletes,
     * matching the order swipeMenuCreator adds them.
     */
    private OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, final int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            final ContactPersonInfo person = persons.get(adapterPosition);
            int menuPosition = menuBridge.getPosition();
            if (menuPosition == 0) {
                // Flips the role: 1 becomes 0, and any other value becomes 1.
                person.setManager(person.getManager() == 1 ? 0 : 1);
                // cata is the change kind that buildChangedPersonJson sends: 10 is update, 11 is
                // add and 12 is delete. A server member becomes an update. A member picked in this
                // session keeps cata 11, so the role change is sent as part of the add.
                if (person.getType() == 10) {
                    person.setCata(10);
                } else if (person.getType() == 11) {
                    person.setCata(11);
                }
                updateChangedPerson(person);
            } else if (menuPosition == 1) {
                // Only server-side members need a delete entry. A member picked in this session is
                // just dropped from the visible list.
                if (person.getType() == 10) {
                    person.setCata(12);
                    updateChangedPerson(person);
                }
                persons.remove(person);
                // Kept in step with the visible list, because updateSharePersons refuses to send
                // when the count is over 1000.
                personCount--;
            }
            menuBridge.closeMenu();
            // A full refresh is used because rows may have been removed and menu labels depend on
            // the manager flag.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Builds the right-hand swipe menu for each row, and the current user's own row gets no menu.
     * Otherwise there are exactly two items: a set-manager or cancel-manager label at index 0,
     * chosen by the current role, and delete at index 1.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            ContactPersonInfo person = persons.get(position);
            if (Objects.equals(person.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                /*当前用户自己不显示侧滑菜单*/
                return;
            }


            if (person.getManager() == 1) {
                rightMenu.addMenuItem(buildPopupItem(getString(R.string.cancel_manager), getResources().getColor(R.color.blue_3f9cfa)));
            } else {
                rightMenu.addMenuItem(buildPopupItem(getString(R.string.set_manager), getResources().getColor(R.color.blue_3f9cfa)));
            }
            rightMenu.addMenuItem(buildPopupItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
        }
    };
    /**
     * Reused by buildPopupItem only to measure label widths.
     */
    private Paint textPaint = new Paint();
    /**
     * Reacts to the header. The radio callbacks only move the permission field and the checked
     * button, and adding members is allowed only while sharing is selected.
     */
    CloudCreateFolderHeader.HeaderListener headerListener = new CloudCreateFolderHeader.HeaderListener() {
        @Override
        public void onShareChecked() {
            folderHeader.setPublicChecked(R.id.rb_share);
            permission = PERMISSION_SHARE;
        }

        @Override
        public void onPrivateChecked() {
            folderHeader.setPublicChecked(R.id.rb_private);
            permission = PERMISSION_PRIVATE;
        }

        @Override
        public void onClearClicked() {
            // Clearing the text also runs onTextChanged on the header side, which recolors the
            // save button.
            folderHeader.setEditContent("");
        }

        @Override
        public void onAddPersonClicked() {
            if (permission == PERMISSION_SHARE) {
                launchPersonPicker();
            }
        }

        @Override
        public void onTextChanged() {
            updateSaveButton();
        }
    };

    /**
     * Reads the extras mode, editItem, folder, fid and yunPanType; yunPanType defaults to the
     * personal cloud. All are optional, so a missing intent leaves create mode for the personal
     * cloud at the top level.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_create_folder);

        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("mode", MODE_CREATE);
            editFile = intent.getParcelableExtra("editItem");
            folder = intent.getParcelableExtra("folder");
            extraString = intent.getStringExtra("fid");
            cloudType = intent.getIntExtra("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }

        initViews();
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Sets up the toolbar, the spinner, the header and the swipe list, then picks what the header
     * shows for the mode and cloud type. The adapter is created over the same persons list that
     * the menus and handlers change, so notifyDataSetChanged is enough to show edits.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.top);
        toolbar.setOnActionClickListener(toolbarListener);

        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);

        folderHeader = new CloudCreateFolderHeader(this);
        folderHeader.setOnOptionListener(headerListener);

        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_person);

        initLoadMore();
        recyclerView.addHeaderView(folderHeader);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        //监听侧滑菜单
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        adapter = new ContactPersonAdapter(this, persons, 1);
        recyclerView.setAdapter(adapter);

        // In create mode the private/share choice appears only at the top level of a non-unit
        // cloud, preset to private. In a subfolder or the unit cloud it stays hidden and
        // permission keeps PERMISSION_PRIVATE, so save() always takes createFolder there.
        if (mode == MODE_CREATE) {
            toolbar.getTitleView().setText(getResources().getString(R.string.create_folder));
            /*如果是个人云盘才显示此选项*/
            if (folder == null) {
                if (isNotUnitCloud()) {
                    folderHeader.setPublicVisibility(View.VISIBLE);
                    folderHeader.setPublicChecked(R.id.rb_private);
                } else {
                    folderHeader.setPublicVisibility(View.GONE);
                }

            } else {
                // 在子文件夹中不展示权限切换
                folderHeader.setPublicVisibility(View.GONE);
            }
        } else {
            /*组织选中后，所有的操作都不显示*/
            /*在rename(重命名)模式下有权限显示共享按钮*/
            if (isNotUnitCloud()) {
                // Renaming a top-level shared folder loads the first member page right away,
                // preselects share and records share as the original, so an unchanged selection is
                // not seen as a permission change.
                if (folder == null && DalneTiaUtils.isSharedFolder(editFile)
                        && !editFile.isIsfile()) {
                    if (loadMoreListener != null)
                        loadMoreListener.onLoadMore();
                    folderHeader.setPublicVisibility(View.VISIBLE);
                    folderHeader.setPublicChecked(R.id.rb_share);
                    originalPermission = PERMISSION_SHARE;
                    permission = originalPermission;
                } else if (folder == null && editFile != null && StringUtils3.isEquals(AccountManager.getInstance().getAccount().getPuid(), editFile.getPuid())
                        && !editFile.isIsfile()) {
                    // Renaming the current user's own unshared top-level folder offers the switch
                    // preset to private.
                    folderHeader.setPublicVisibility(View.VISIBLE);
                    folderHeader.setPublicChecked(R.id.rb_private);
                    originalPermission = PERMISSION_PRIVATE;
                    permission = originalPermission;
                } else {
                    // Hidden for files, subfolders and folders owned by others. Both permission
                    // fields stay private, so no permission step can fire.
                    folderHeader.setPublicVisibility(View.GONE);
                }
            } else {
                //组织云盘一直是隐私文件夹
                folderHeader.setPublicVisibility(View.GONE);
            }
            toolbar.getTitleView().setText(getResources().getString(R.string.topic_rename_folder));
        }

        // Runs before updateSaveButton so the button color reflects a prefilled rename value.
        initEditContent();
        updateSaveButton();
    }

    /**
     * The personal cloud and any other non-unit type go through save(); only the unit cloud uses
     * saveFolder().
     */
    private boolean isNotUnitCloud() {
        return cloudType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }

    /**
     * 加载共享成员列表
     */
    private void loadSharePersons() {
        // index copies pageIndex when the request is built, while pageIndex itself changes only in
        // handleSharePersonList. The share id falls back to an empty string when editFile has no
        // read-write share info.
        int index = pageIndex;
        String shareId = "";
        if (editFile != null && editFile.getShareInfo() != null
                && editFile.getShareInfo().getRw() != null) {
            shareId = editFile.getShareInfo().getRw().getShareid();
        }
        // The converter reads the whole body as a string and parses it into
        // SharePersonListResponse; the same pattern repeats for every request in this class.
        ApiClients.builder().interceptors(new TokenInterceptor()).converter(new ResponseConverter<SharePersonListResponse>() {
            @Override
            public SharePersonListResponse convert(ResponseBody body) throws IOException {
                String jsonStr = body.string();
                return JsonParser.getInstance().fromJson(jsonStr, SharePersonListResponse.class);
            }
        }).baseUrl("https://dalnetia.example/").create(DalneTiaApi.class).listShareUsers(AccountManager.getInstance().getAccount().getPuid(), shareId, index, PAGE_SIZE, 1).observe(this, new Observer<Resource2<SharePersonListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SharePersonListResponse> resource) {
                if (resource.isLoading()) {
                    // Only the first page shows the full-screen spinner; later pages rely on the
                    // footer spinner started by the load-more listener.
                    if (pageIndex == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }

                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    // A success without data does nothing, so the footer is not finished in that
                    // case.
                    if (resource.data != null) {
                        handleSharePersonList(resource.data);
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * The button always stays visible and only its color shows whether a name was entered.
     * onSaveClicked does the real empty check.
     */
    private void updateSaveButton() {
        toolbar.getRightAction().setText(R.string.save);
        if (folderHeader.getEditContent().length() > 0) {
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.color_999999));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Create mode only sets a hint. Rename mode prefills the current name, and for files it shows
     * the name without its extension through getEditName.
     */
    private void initEditContent() {
        if (mode == MODE_CREATE) {
            String rename_cloud_folder = getResources().getString(R.string.rename_cloud_folder);
            folderHeader.setEditHint(rename_cloud_folder);
        } else {
            if (editFile.isIsfile()) {
                folderHeader.setEditContent(getEditName(editFile));
                String rename_cloud_folder = getResources().getString(R.string.rename_cloud_file);
                folderHeader.setEditHint(rename_cloud_folder);
            } else {
                String name = editFile.getName();
                folderHeader.setEditContent(name);
                String rename_cloud_folder = getResources().getString(R.string.rename_cloud_folder);
                folderHeader.setEditHint(rename_cloud_folder);
            }
        }
    }

    /**
     * Cuts the name at its last dot unless DalneTiaUtils says to keep it whole. For example
     * "report.pdf" becomes "report", "a.b.txt" becomes "a.b", and "README" stays unchanged. The
     * save paths add the cut suffix back.
     */
    private String getEditName(DalneTiaFile1 file) {
        if (DalneTiaUtils.keepsWholeName(file)) {
            return file.getName();
        } else {
            String name = file.getName();
            int p = name.lastIndexOf(".");
            if (p != -1) {
                name = name.substring(0, p);
            }
            return name;
        }
    }

    /**
     * 点击保存按钮
     */
    private void onSaveClicked() {
        // An empty name stops here with a warning. Otherwise the cloud type chooses the request
        // family.
        String inputTitle = folderHeader.getEditContent();
        if (StringUtils2.isEmpty(inputTitle)) {
            ToastUtils2.showWarning(this, "");
            return;
        }

        if (isNotUnitCloud()) {
            save(inputTitle);
        } else {
            saveFolder(inputTitle);
        }
    }

    /****************************************组织云盘业务*****************************************************************************/
    private void saveFolder(String folderName) {
        // Unit-cloud save. Create sends the parent resid, or "0" at the top level, together with
        // the fid extra. Rename sends the item resid and, for files, the name with the old suffix
        // added back.
        hideKeyboard();
        loadingView.setVisibility(View.VISIBLE);
        if (mode == MODE_CREATE) {
            DalneTiaApi dalneTiaApi = ApiClients.builder().interceptors(new TokenInterceptor()).converter(new ResponseConverter<CloudCreateFolderResponse>() {
                @Override
                public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                    String jsonStr = body.string();
                    return JsonParser.getInstance().fromJson(jsonStr, CloudCreateFolderResponse.class);
                }
            }).baseUrl("https://dalnetia.example/").create(DalneTiaApi.class);
            dalneTiaApi.createSarepanFolder(AccountManager.getInstance().getAccount().getPuid(), folderName, folder != null ? folder.getResid() : "0", extraString)
                    .observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);

                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                handleCreateFolderResponse(resource.data);
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            String oldName = editFile.getName();
            String fileName = folderName;
            // Rebuilds the full file name. With old name "plan.docx" and input "budget", p is 4,
            // the suffix is ".docx" and the request sends "budget.docx". With an old name of
            // "notes", which has no dot, "budget" is sent as is.
            if (editFile.isIsfile() && !DalneTiaUtils.keepsWholeName(editFile)) {
                //没有后缀名的，不在发起重命名请求的时候追加后缀名，
                int p = oldName.lastIndexOf(".");
                String suffix = null;
                if (p != -1) {
                    suffix = oldName.substring(p, oldName.length());
                    fileName = folderName + suffix;
                }
            }
            // Copied into a final local so the observer can pass to handleSaveResponse the exact
            // name that was sent.
            final String finalFileName = fileName;
            DalneTiaApi dalneTiaApi = ApiClients.builder().interceptors(new TokenInterceptor()).converter(new ResponseConverter<CloudCreateFolderResponse>() {
                @Override
                public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                    String jsonStr = body.string();
                    return JsonParser.getInstance().fromJson(jsonStr, CloudCreateFolderResponse.class);
                }
            }).baseUrl("https://dalnetia.example/").create(DalneTiaApi.class);
            dalneTiaApi.renameSarepanFile(AccountManager.getInstance().getAccount().getPuid(), finalFileName, editFile != null ? editFile.getResid() : "0", extraString)
                    .observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);

                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                handleSaveResponse(resource.data, finalFileName);
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });

        }
    }

    /**
     * Personal-cloud save. Create picks a plain or shared folder by the radio choice. Rename runs
     * the first matching step in this order: no change, name, permission, members, file. A step
     * that is taken returns, and the later folder steps are chained from its response handler.
     */
    private void save(String inputTitle) {
        hideKeyboard();
        try {
            if (mode == MODE_CREATE) {
                if (permission == PERMISSION_PRIVATE) {
                    createFolder(inputTitle);
                } else {
                    createShareFolder(inputTitle);
                }
            } else {
                String oldName = editFile.getName();
                // 名称、权限、成员均未变化时直接关闭
                if (editFile != null && !editFile.isIsfile()
                        && Objects.equals(oldName, inputTitle)
                        && originalPermission == permission
                        && changedPersons.isEmpty()) {
                    // Nothing changed, so the screen closes without setResult and the caller gets
                    // Android's default RESULT_CANCELED.
                    finish();
                    return;
                }

                // 文件夹名称变化时先重命名
                if (editFile != null && !editFile.isIsfile()
                        && !Objects.equals(oldName, inputTitle)) {
                    // Only the rename is sent here. handleRenameResponse then goes on to a pending
                    // permission change or member change, so neither is lost.
                    saveFile(inputTitle);
                    return;
                }

                // 仅权限变化
                if (editFile != null && !editFile.isIsfile() &&
                        originalPermission != permission) {
                    // Switching to shared goes through createShare and handleShareResponse, which
                    // still sends any member edits afterwards.
                    changeSharePermission();
                    return;
                }

                if (editFile != null && !editFile.isIsfile()
                        && !changedPersons.isEmpty()) {
                    updateSharePersons();
                    return;
                }
                // For files only the name matters. The suffix is rebuilt the same way as in
                // saveFolder before the rename is sent.
                if (editFile.isIsfile()) {
                    String fileName = inputTitle;
                    if (!DalneTiaUtils.keepsWholeName(editFile)) {
                        //没有后缀名的，不在发起重命名请求的时候追加后缀名，
                        int p = oldName.lastIndexOf(".");
                        String suffix = null;
                        if (p != -1) {
                            suffix = oldName.substring(p, oldName.length());
                            fileName = inputTitle + suffix;
                        }
                    }
                    saveFile(fileName);
                }
            }
        } catch (Exception e) {
            // Any failure from the request builders ends here as a printed stack trace, with no
            // toast and no change to the spinner.
            e.printStackTrace();
        }
    }

    private void createFolder(String inputTitle) throws UnsupportedEncodingException {
        // Inside a read-write shared folder the new folder is created with the parent's share id
        // so that it joins that share. Otherwise a plain create uses the parent resid, or "0" at
        // the top level. Both paths finish in handleCreateFolderResponse.
        if (DalneTiaUtils.isShareRwFolder(folder)) {
            ApiClients.builder().interceptors(new TokenInterceptor()).converter(new ResponseConverter<CloudCreateFolderResponse>() {
                @Override
                public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                    String jsonStr = body.string();
                    return JsonParser.getInstance().fromJson(jsonStr, CloudCreateFolderResponse.class);
                }
            }).baseUrl("https://dalnetia.example/").create(DalneTiaApi.class)
                    .createShareFolderNew(AccountManager.getInstance().getAccount().getPuid(), inputTitle, folder != null ? folder.getResid() : "0", folder.getShareInfo().getRw().getShareid()).observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> resource) {
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);

                    } else if (resource.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleCreateFolderResponse(resource.data);
                    } else if (resource.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            ApiClients.builder().interceptors(new TokenInterceptor()).converter(new ResponseConverter<CloudCreateFolderResponse>() {
                @Override
                public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                    String jsonStr = body.string();
                    return JsonParser.getInstance().fromJson(jsonStr, CloudCreateFolderResponse.class);
                }
            }).baseUrl("https://dalnetia.example/").create(DalneTiaApi.class).
                    createFolder(AccountManager.getInstance().getAccount().getPuid(), inputTitle, folder != null ? folder.getResid() : "0").observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> resource) {
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (resource.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleCreateFolderResponse(resource.data);
                    } else if (resource.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    private void createShareFolder(String inputTitle) throws UnsupportedEncodingException {
        // Creates a new top-level shared folder with a permanent read-write share in one request,
        // sending every listed member as userId and roleVal. With no members the list is sent as
        // an empty string.
        ApiClients.builder().interceptors(new TokenInterceptor()).converter(new ResponseConverter<CloudCreateFolderResponse>() {
            @Override
            public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                String jsonStr = body.string();
                return JsonParser.getInstance().fromJson(jsonStr, CloudCreateFolderResponse.class);
            }
        }).baseUrl("https://dalnetia.example/").create(DalneTiaApi.class)
                .createShareFolder(AccountManager.getInstance().getAccount().getPuid(), inputTitle,
                        folder != null ? folder.getResid() : "0",
                        "SHARE_FOLDER_RW", "VT_FOREVER", buildPersonJson()).observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleCreateFolderResponse(resource.data);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Merges the picker's selection, read from SelectedAttentionCache, into the list. Members
     * already shown are dropped by puid, and each new one is marked type 11 and cata 11 and
     * recorded as an add. For example, with A and B shown and B and C picked, B is removed, only C
     * is appended and personCount grows by 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_PERSON && resultCode == RESULT_OK) {
            List<ContactPersonInfo> choices = new ArrayList<>();
            if (choices.isEmpty()) {
                List<ContactPersonInfo> selected = SelectedAttentionCache.loadCache(true);
                Iterator<ContactPersonInfo> iter = selected.iterator();
                picked:
                while (iter.hasNext()) {
                    ContactPersonInfo choice = iter.next();
                    // 已在列表中的成员不重复添加
                    for (ContactPersonInfo one : persons) {
                        if (Objects.equals(choice.getPuid(), one.getPuid())) {
                            // Removing through the iterator keeps the selection list in step, so
                            // only genuinely new people reach the later addAll.
                            iter.remove();
                            // Skips straight to the next picked person so a duplicate is neither
                            // retyped nor recorded as a change.
                            continue picked;
                        }
                    }
                    choice.setType(11);
                    choice.setCata(11);
                    updateChangedPerson(choice);
                }
                choices.clear();
                choices.addAll(selected);

                persons.addAll(choices);
                personCount = personCount + choices.size();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /****************分享*******************************************************/
    private void createShare(DalneTiaFile1 file) {
        // Turns an existing folder into a permanent read-write share. handleShareResponse is
        // reached only when the response reports success, so a failed result just hides the
        // spinner.
        ApiClients.builder().interceptors(new TokenInterceptor()).converter(new ResponseConverter<CloudCreateShareResponse>() {
            @Override
            public CloudCreateShareResponse convert(ResponseBody body) throws IOException {
                String jsonStr = body.string();
                return JsonParser.getInstance().fromJson(jsonStr, CloudCreateShareResponse.class);
            }
        }).baseUrl("https://dalnetia.example/").create(DalneTiaApi.class)
                .createShareRecord(AccountManager.getInstance().getAccount().getPuid(), file.getResid(), "SHARE_FOLDER_RW", "VT_FOREVER").observe(this, new Observer<Resource2<CloudCreateShareResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudCreateShareResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);

                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (resource.data != null) {
                        if (resource.data.getResult()) {
                            handleShareResponse(file, resource.data);
                        }
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Maps server members to list rows: type 10 marks them as existing members, and the server
     * role fills the manager flag. The local list shadows the persons field, so the field is
     * untouched here.
     */
    private List<ContactPersonInfo> toContactPersons(List<SharePerson> sharePersons) {
        List<ContactPersonInfo> persons = new ArrayList<>();
        for (SharePerson sharePerson : sharePersons) {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setName(sharePerson.getUserInfo().getRealname());
            person.setPic(sharePerson.getUserInfo().getPhoto());
            person.setPuid(sharePerson.getUserInfo().getPuid());

            person.setType(10);
            person.setManager(sharePerson.getRole());
            persons.add(person);
        }

        return persons;
    }

    /**
     * 用户改变了编辑状态
     * 更新该用户的编辑状态
     */
    private void updateChangedPerson(ContactPersonInfo updatePerson) {
        // Keeps at most one pending change per puid, with the newest state replacing the old
        // entry. For example, toggling a member's role twice leaves one entry holding the original
        // role, and it is still sent as an update.
        Iterator<ContactPersonInfo> iterator = changedPersons.iterator();
        while (iterator.hasNext()) {
            ContactPersonInfo one = iterator.next();
            if (Objects.equals(updatePerson.getPuid(), one.getPuid())) {
                iterator.remove();
                break;
            }
        }

        // The entry is re-added at the end even when it replaced an older one, so the last person
        // edited is always last in the list.
        changedPersons.add(updatePerson);
    }

    /**
     * After a share is created, its info is stored on editFile first, because updateSharePersons
     * reads the share id from it. Member edits are then sent if there are any; otherwise the
     * screen closes with the item.
     */
    private void handleShareResponse(DalneTiaFile1 file, CloudCreateShareResponse cloudCreateShareResponse) {
        if (cloudCreateShareResponse.getResult()) {
            if (cloudCreateShareResponse.getData() != null) {
                if (!editFile.isIsfile() && !changedPersons.isEmpty()) {
                    editFile.setShareInfo(cloudCreateShareResponse.getData());
                    updateSharePersons();
                    return;
                }

                finishWithResult();

                return;
            }
            ToastUtils2.showToast(this, "");
        } else {
            ToastUtils2.showToast(this, "");
        }
    }

    /**
     * On success the created folder, marked empty, is returned as "editItem", and a selection
     * event is posted carrying editFile, which create mode may leave null. On failure the server
     * message is shown and the screen stays open.
     */
    private void handleCreateFolderResponse(CloudCreateFolderResponse response) {
        if (response.getResult()) {
            DalneTiaSelection s = new DalneTiaSelection();
            s.setFile(editFile);
            EventBus.getDefault().post(s);
            Intent intent = new Intent();
            DalneTiaFile1 file = response.getData();
            file.setIsempty(true);
            intent.putExtra("editItem", file);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showMessage(this, response.getMsg());
        }
    }

    /**
     * Cancels the item's top-level share id, not the read-write one, and closes only when the
     * response reports success.
     */
    private void cancelShare(DalneTiaFile1 file) {
        ApiClients.builder().interceptors(new TokenInterceptor()).converter(new ResponseConverter<CloudBaseResponse>() {
            @Override
            public CloudBaseResponse convert(ResponseBody body) throws IOException {
                String jsonStr = body.string();
                return JsonParser.getInstance().fromJson(jsonStr, CloudBaseResponse.class);
            }
        }).baseUrl("https://dalnetia.example/").create(DalneTiaApi.class)
                .cancelShare(AccountManager.getInstance().getAccount().getPuid(), file.getShareInfo().getShareid()).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (resource.data != null) {
                        if (resource.data.getResult()) {
                            finishWithCancelShare(file);
                        }
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Marks the item empty and clears its share info locally so the caller sees it as private
     * without reloading it.
     */
    private void finishWithCancelShare(DalneTiaFile1 file) {
        file.setIsempty(true);
        file.setShareInfo(null);
        DalneTiaSelection s = new DalneTiaSelection();
        s.setFile(editFile);
        EventBus.getDefault().post(s);
        Intent intent = new Intent();
        intent.putExtra("editItem", file);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shared exit for rename, share and member flows. It returns editFile, which the handlers have
     * already updated, marked empty.
     */
    private void finishWithResult() {
        DalneTiaSelection s = new DalneTiaSelection();
        editFile.setIsempty(true);
        s.setFile(editFile);
        EventBus.getDefault().post(s);
        Intent intent = new Intent();
        intent.putExtra("editItem", editFile);
        setResult(RESULT_OK, intent);
        finish();
    }

    //******************************************内部方法*************************************************************************
    /**
     * 保存成员的编辑状态
     */
    private String buildChangedPersonJson() {
        // Serializes only the pending changes. For example, a picked member C with role 0 becomes
        // {"type":"add","userId":C,"roleVal":0}, and a removed server member gets "delete". A cata
        // outside 10 to 12 gives an entry without a type key, and a JSONException returns whatever
        // was built before it.
        JSONArray jsonArray = new JSONArray();
        try {
            for (ContactPersonInfo person : changedPersons) {
                JSONObject jsonObject = new JSONObject();
                if (person.getCata() == 10) {
                    jsonObject.put("type", "update");
                } else if (person.getCata() == 11) {
                    jsonObject.put("type", "add");
                } else if (person.getCata() == 12) {
                    jsonObject.put("type", "delete");
                }
                jsonObject.put("userId", person.getPuid());
                jsonObject.put("roleVal", person.getManager());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * 保存所有成员的编辑状态
     */
    private String buildPersonJson() {
        // Serializes every listed member without a change type, for creating a shared folder. An
        // empty list gives an empty string rather than "[]".
        JSONArray jsonArray = new JSONArray();
        try {
            for (ContactPersonInfo person : persons) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", person.getPuid());
                jsonObject.put("roleVal", person.getManager());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray.length() > 0) {
            return jsonArray.toString();
        }
        return "";
    }


    /**
     * Uses the header's window token, which exists only once the header is attached to the list.
     */
    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(folderHeader.getWindowToken(), 0);
    }

    /**
     * The same listener is registered on both the recycler and the footer. Auto-load is switched
     * on before prepareAutoLoad, as the inline note requires.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.prepareAutoLoad(); //setAutoLoadMore(true)时调用
    }

    /**
     * Fits each menu item to its label: the text width measured at 16sp plus 24dp of padding. For
     * example, a label measuring 96px on a screen where 24dp is 72px gives a 168px-wide item that
     * spans the row height.
     */
    private SwipeMenuItem buildPopupItem(String title, int color) {
        textPaint.setTextSize(DisplayUtils.sp2px(this, 16.0F));
        int mTitleWidth = (int) textPaint.measureText(title) + DisplayUtils.dp2px(this, 24.0F);
        return new SwipeMenuItem(this).setBackgroundColor(color).setText(title)
                .setTextColor(Color.WHITE).setTextSize(16).setWidth(mTitleWidth).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Reuses this screen's extras and adds flags for a people-only, multi-select picker with
     * search and a department list. The result comes back through REQUEST_SELECT_PERSON, and the
     * selection itself is read from SelectedAttentionCache.
     */
    private void launchPersonPicker() {
        Bundle bundle = getIntent().getExtras();
        bundle.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
        bundle.putString("from", "addGroupMember");
        bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_7);
        bundle.putInt("newTeamDept", 2);
        bundle.putInt("fromNote", 6);
        bundle.putBoolean("showDeptList", true);
        bundle.putString("pageTitle", "");
        bundle.putBoolean("showSearchHeader", true);
        bundle.putBoolean("choiceModel", true);
        bundle.putBoolean("onlyChoicePerson", true);
        FragmentLauncher.startFragmentForResult(this, AddMemberFragment.class, bundle, REQUEST_SELECT_PERSON, false);
    }

    /**
     * Chooses the request from the current radio choice, since the callers only call this after
     * seeing that permission differs from originalPermission.
     */
    private void changeSharePermission() {
        if (permission == PERMISSION_SHARE) {
            createShare(editFile);
        } else {
            cancelShare(editFile);
        }
    }

    /**
     * Refuses to send once the tracked count is over 1000: a count of 1000 is still sent and 1001
     * is not. It sends only the change list with the current name and share id, and editFile must
     * already carry share info.
     */
    private void updateSharePersons() {
        if (personCount > 1000) {
            ToastUtils2.showToast(this, "");
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("puid", AccountManager.getInstance().getAccount().getPuid());
        map.put("resid", editFile.getResid());
        map.put("shareid", editFile.getShareInfo().getShareid());
        map.put("name", editFile.getName());
        map.put("puidRoleArray", buildChangedPersonJson());
        ApiClients.builder().interceptors(new TokenInterceptor()).baseUrl("https://dalnetia.example/").create(DalneTiaApi.class).editShareFolderInfo(map).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (resource.data != null) {
                        handleUpdateSharePerson(resource.data);
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * A success closes the screen with the updated item; a failure leaves the pending changes in
     * place so another save can resend them.
     */
    private void handleUpdateSharePerson(CloudBaseResponse cloudBaseResponse) {
        if (cloudBaseResponse.getResult()) {
            finishWithResult();
        } else {
            ToastUtils2.showToast(this, "");
        }
    }

    /**
     * Takes the server's total as the member count and replaces the list only on page 1. A page
     * shorter than PAGE_SIZE stops further loading, and a full page advances pageIndex. With 45
     * members the pages hold 20, 20 and 5, and loading stops after the third; with exactly 40, a
     * third request returns 0 and then stops.
     */
    private void handleSharePersonList(SharePersonListResponse sharePersonListResponse) {
        if (sharePersonListResponse.getResult()) {
            List<SharePerson> data = sharePersonListResponse.getData();
            personCount = sharePersonListResponse.getTotalCount();

            if (pageIndex == 1) {
                persons.clear();
            }
            List<ContactPersonInfo> personInfos = toContactPersons(data);
            if (data.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.finishLoad(false, false);
            } else {
                pageIndex++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.finishLoad(false, true);
            }
            persons.addAll(personInfos);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils2.showMessage(this, sharePersonListResponse.getMsg());
        }

    }

    /**
     * Stores the name the server returned, then continues the save chain. Because && binds tighter
     * than ||, a permission change is acted on when the folder is shared or owned by the current
     * user. Otherwise pending member changes are sent, and if neither applies the screen closes.
     */
    private void handleRenameResponse(CloudCreateFolderResponse response) {
        if (response.getResult()) {
            DalneTiaFile1 file = response.getData();
            editFile.setName(file.getName());
            /*权限变化时切换共享状态*/
            if (DalneTiaUtils.isSharedFolder(editFile) && originalPermission != permission
                    || editFile != null && StringUtils3.isEquals(AccountManager.getInstance().getAccount().getPuid(), editFile.getPuid())
                    && originalPermission != permission) {
                changeSharePermission();
            } else if (!editFile.isIsfile() && !changedPersons.isEmpty()) {
                updateSharePersons();
            } else {
                finishWithResult();
            }
        } else {
            ToastUtils2.showMessage(this, response.getMsg());
        }
    }

    /**
     * Unit-cloud rename result. The name that was sent, with its suffix, is written to editFile
     * rather than a name read from the response.
     */
    private void handleSaveResponse(CloudCreateFolderResponse response, String fileName) {
        if (response.getResult()) {
            editFile.setIsempty(true);
            editFile.setName(fileName);
            DalneTiaSelection s = new DalneTiaSelection();
            s.setFile(editFile);
            EventBus.getDefault().post(s);
            Intent intent = new Intent();
            intent.putExtra("editItem", editFile);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showMessage(this, response.getMsg());
        }
    }

    /**
     * Uses the shared-folder rename when either the parent or the item itself is a read-write
     * shared folder; otherwise it uses a plain rename by resid.
     */
    private void saveFile(String fileName) throws Exception {
        if (DalneTiaUtils.isShareRwFolder(folder) || DalneTiaUtils.isShareRwFolder(editFile)) {
            renameSharedFile(fileName);
        } else {
            renameFile(fileName);
        }
    }

    /**
     * Renames by the item's own resid. Its response goes to handleRenameResponse, which may start
     * a permission or member step.
     */
    private void renameFile(String fileName) throws Exception {
        ApiClients.builder().interceptors(new TokenInterceptor()).converter(new ResponseConverter<CloudCreateFolderResponse>() {
            @Override
            public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                String jsonStr = body.string();
                return JsonParser.getInstance().fromJson(jsonStr, CloudCreateFolderResponse.class);
            }
        }).baseUrl("https://dalnetia.example/").create(DalneTiaApi.class).renameFile(AccountManager.getInstance().getAccount().getPuid(), fileName, editFile.getResid()).
                observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleRenameResponse(resource.data);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });


    }

    /**
     * A file in a shared folder is renamed with its own resid and the parent's read-write share
     * id, so folder must carry share info here.
     */
    private void renameSharedFile(String fileName) throws Exception {
        if (editFile.isIsfile()) {
            ApiClients.builder().interceptors(new TokenInterceptor()).converter(new ResponseConverter<CloudCreateFolderResponse>() {
                @Override
                public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                    String jsonStr = body.string();
                    return JsonParser.getInstance().fromJson(jsonStr, CloudCreateFolderResponse.class);
                }
            }).baseUrl("https://dalnetia.example/").create(DalneTiaApi.class).renameShareFile(AccountManager.getInstance().getAccount().getPuid(), fileName, editFile.getResid(), folder.getShareInfo().getRw().getShareid()).
                    observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                handleRenameResponse(resource.data);
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });

        } else {
            String resId;
            String shareId;
            // A top-level shared folder (folder null) is named through its own read-write share
            // entry, both resid and share id. A subfolder uses its own resid with the parent's
            // share id.
            if (folder == null) {
                resId = editFile.getShareInfo().getRw().getResid();
                shareId = editFile.getShareInfo().getRw().getShareid();
            } else {
                resId = editFile.getResid();
                shareId = folder.getShareInfo().getRw().getShareid();
            }
            ApiClients.builder().interceptors(new TokenInterceptor()).converter(new ResponseConverter<CloudCreateFolderResponse>() {
                @Override
                public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                    String jsonStr = body.string();
                    return JsonParser.getInstance().fromJson(jsonStr, CloudCreateFolderResponse.class);
                }
            }).baseUrl("https://dalnetia.example/").create(DalneTiaApi.class).renameShareFile(AccountManager.getInstance().getAccount().getPuid(), fileName, resId, shareId).
                    observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                handleRenameResponse(resource.data);
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });

        }
    }
}
