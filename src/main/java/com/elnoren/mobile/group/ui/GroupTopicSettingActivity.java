/*
 * Shows the topic folders of a group, either at the top level or inside the parent folder passed
 * in the intent, and lets the user create, rename, move, open and delete them. Requests run
 * through the support LoaderManager as DataLoaders: onCompleteInBackground parses each Result off
 * the main thread, and TopicLoaderCallbacks.onLoadFinished routes it by loader id. The list is a
 * single shared folders ArrayList that the adapter displays, so every change must be followed by
 * notifyDataSetChanged. Create and edit results return through onActivityResult. A
 * FolderCacheManager listener, registered while reading extras and removed in onDestroy, reloads
 * or trims the list when folders change elsewhere.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.loader.support.DataLoader;

import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;
import e.g.u.v0.groupdb.TopicFolderUnreadCache;
import app.group.event.ChatRefreshEvent;
import app.group.classid.FolderCacheManager;
import topic.body.TopicFolderAdapter;
import special.chapter.SubChapterDividerDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupTopicSettingActivity extends BaseActivity implements DataLoader.OnCompleteListener {
    /**
     * Request codes tell apart the create and edit results arriving in onActivityResult.
     */
    public static final int REQUEST_CREATE_FOLDER = 0xAAAA; // 43690
    public static final int REQUEST_EDIT_FOLDER = 0xAAAB;   // 43691

    /**
     * Loader ids are used both for the LoaderManager and to route results in
     * onCompleteInBackground and onLoadFinished.
     */
    public static final int LOADER_FOLDERS = 1;
    public static final int LOADER_DELETE_FOLDER = 2;

    /**
     * These match the type argument of deleteFolder: the adapter's delete action passes 0, and the
     * confirm dialog retries with 1.
     */
    public static final int DELETE_MODE_NORMAL = 0;
    public static final int DELETE_MODE_FORCE = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // readIntentExtras must run first, because it sets group and loaderManager. initViews must
        // precede initListener and loadFolders, because both use the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouptopic_settting);

        readIntentExtras();
        // readIntentExtras has already called finish here, so view setup and loading are skipped.
        if (group == null) return;
        initViews();
        initListener();
        loadFolders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in readIntentExtras, so the cache manager stops calling
        // into this finished activity.
        FolderCacheManager.getInstance().removeListener(folderChangeListener);
    }

    // ---------------- 基础字段 ----------------
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;

    public RecyclerView recyclerView;
    public SubChapterDividerDecoration itemDecoration;
    public TopicFolderAdapter folderAdapter;
    public List<TopicFolder> folders = new ArrayList<>();

    public View reloadView;

    public LoaderManager loaderManager;
    public View loadingView;
    public Group group;
    public int itemWidth;

    public TopicFolder parentFolder;

    public TextView emptyView;

    // ---------------- 初始化 ----------------
    private void readIntentExtras() {
        // Set before the extras checks, so loaderManager is non-null even when the activity
        // finishes early.
        loaderManager = getSupportLoaderManager();
        Bundle b = getIntent().getExtras();
        // With no extras the activity ends and group stays null.
        if (b == null) {
            finish();
            return;
        }
        group = b.getParcelable("group");
        // May be null. The rest of the class then uses id 0 for comparisons and "0" in the list
        // URL.
        parentFolder = b.getParcelable("folder");

        if (group == null) {
            // A null group ends the activity, and onCreate stops after this call returns.
            finish();
            return;
        }

        // Screen width minus 36dp, split into three with integer division. For example, 1080px
        // with 36dp = 108px gives (1080 - 108) / 3 = 324. The result is passed to the list URL.
        itemWidth = (DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 36.0F)) / 3;
        // Reached only with a non-null group, so the listener is registered only for a screen that
        // will load data.
        FolderCacheManager.getInstance().addListener(folderChangeListener);
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("文件夹");

        recyclerView = (RecyclerView) findViewById(R.id.rvTopicFolder);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        itemDecoration = new SubChapterDividerDecoration();
        itemDecoration.setDividerColor(getResources().getColor(R.color.gray_color));
        itemDecoration.setDividerHeight(1);

        // The adapter is given the same folders instance, so later clear/add/remove calls on
        // folders change what it shows.
        folderAdapter = new TopicFolderAdapter(this, folders);
        recyclerView.addItemDecoration(itemDecoration);
        folderAdapter.setFolderListener(folderActionListener);
        // The long-click handler ignores the pressed folder and opens batch editing for the
        // current parent folder and group.
        folderAdapter.setLongClickListener(folderEditListener);
        recyclerView.setAdapter(folderAdapter);

        // 右上角显示“新建文件夹”
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_create_folder, 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);

        loadingView = findViewById(R.id.viewLoading2);
        reloadView = findViewById(R.id.viewReload);

        emptyView = (TextView) findViewById(R.id.tvShowNoting);
    }

    private void initListener() {
        leftButton.setOnClickListener(new ButtonClickHandler());
        rightButton.setOnClickListener(new ButtonClickHandler());
        reloadView.setOnClickListener(new ButtonClickHandler());
    }

    /**
     * A single handler class routes clicks by view id. A separate instance is attached to each of
     * the three views.
     */
    public class ButtonClickHandler implements View.OnClickListener {
        public ButtonClickHandler() {
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btnLeft) {
                finish();
            } else if (viewId == R.id.btnRight) {
                openCreateFolder();
            } else if (viewId == R.id.viewReload) {
                loadFolders();
            }
        }
    }

    // ---------------- 监听器 ----------------
    public FolderCacheManager.FolderChangeListener folderChangeListener =
            new FolderCacheManager.FolderChangeListener() {
                @Override
                public void onFolderChanged(TopicFolder oldFolder, TopicFolder rootFolder, TopicFolder parent) {
                    // A null parentFolder compares as id 0, matching the "0" parent id used when
                    // loading.
                    int pid = parentFolder != null ? parentFolder.getId() : 0;

                    // When the changed folder is the one this screen shows, the first list entry
                    // whose id equals parent's is dropped.
                    if (oldFolder.getId() == pid) {
                        removeFolder(parent);
                        folderAdapter.notifyDataSetChanged();
                    }
                    // Both checks can match in one call, in which case the entry is removed and a
                    // full reload follows.
                    if (rootFolder.getId() == pid) {
                        loadFolders();
                    }
                }

                @Override
                public void onFolderRemoved(TopicFolder removedFolder) {
                    int pid = parentFolder != null ? parentFolder.getId() : 0;
                    // A removal of the folder this screen lists triggers a reload from the server.
                    if (removedFolder.getId() == pid) {
                        loadFolders();
                    }
                }
            };

    /**
     * Removes at most the first entry with the same id and skips null entries. parent must not be
     * null.
     */
    private void removeFolder(TopicFolder parent) {
        for (Iterator<TopicFolder> iterator = folders.iterator(); iterator.hasNext(); ) {
            TopicFolder r = iterator.next();
            if (r != null && r.getId() == parent.getId()) {
                iterator.remove();
                break;
            }
        }
    }

    public TopicFolderAdapter.TopicFolderActionListener folderActionListener =
            new TopicFolderAdapter.TopicFolderActionListener() {
                @Override
                public void onDeleteFolder(TopicFolder topicFolder) {
                    // The first attempt always uses mode 0. A -1 reply from the server leads to
                    // showDeleteConfirmDialog, which retries with mode 1.
                    deleteFolder(topicFolder, 0);
                }

                @Override
                public void onFolderClick(TopicFolder topicFolder) {
                    FolderCacheManager.openFolder(GroupTopicSettingActivity.this, topicFolder, group);
                }

                @Override
                public void onMoveFolder(TopicFolder topicFolder) {
                    FolderCacheManager.moveFolder(GroupTopicSettingActivity.this, group, parentFolder, topicFolder, null);
                }

                @Override
                public void onUpdateFolder(TopicFolder topicFolder) {
                    startEditFolder(topicFolder);
                }
            };

    public TopicFolderAdapter.TopicFolderLongClickListener folderEditListener =
            topicFolder -> {
                Bundle bd = new Bundle();
                bd.putParcelable("folder", parentFolder);
                bd.putParcelable("group", group);
                BatchEditTagFolderActivity.start(GroupTopicSettingActivity.this, bd);
            };

    // ---------------- 列表加载 ----------------
    public void loadFolders() {
        // Hides the reload view and shows the loading view until onLoadFinished hides it.
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // initLoader reuses an existing loader with the same id, so destroying it first makes the
        // new URL take effect.
        loaderManager.destroyLoader(LOADER_FOLDERS);

        Bundle bd = new Bundle();
        // Integer.parseInt throws NumberFormatException if the group id is not numeric. The parent
        // id is "0" without a parent folder.
        String url = ApiUrls2.getTopicListUrl(
                Integer.parseInt(group.getId()),
                AccountManager.getInstance().getAccount().getUid(),
                "", itemWidth,
                0, 1, 1,
                parentFolder == null ? "0" : (parentFolder.getId() + ""),
                "");

        bd.putString("apiUrl", url);
        // The response first passes through onCompleteInBackground for parsing, then reaches
        // onLoadFinished on the main thread.
        loaderManager.initLoader(LOADER_FOLDERS, bd, new TopicLoaderCallbacks());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == RESULT_OK && null != data) {
                TopicFolder folder = data.getParcelableExtra("topicFolder");
                if (folder != null) {
                    // A created folder is inserted at index 0, so it appears first without a
                    // reload.
                    folders.add(0, folder);
                    folderAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new ChatRefreshEvent());
                    updateEmptyView();
                }
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == RESULT_OK && null != data) {
                // Only folderType 1 is handled. Any other value, including the default 0 when the
                // extra is absent, leaves the list unchanged.
                int folderType = data.getIntExtra("folderType", 0);
                if (folderType == 1) {
                    TopicFolder folder = data.getParcelableExtra("topicFolder");
                    if (folder == null) return;

                    // Only the name of the matching entry is updated in place. The cache manager
                    // is then told about the parent, falling back to the root folder at top level.
                    for (TopicFolder r : folders) {
                        if (r.getId() == folder.getId()) {
                            r.setName(folder.getName());
                            TopicFolder parent = parentFolder == null
                                    ? FolderCacheManager.getInstance().getRootFolder()
                                    : parentFolder;
                            FolderCacheManager.getInstance().notifyFolderChanged(parent);
                            folderAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int loaderId, Result result) {
        // Runs off the main thread. List responses go to DataParser with TopicList, which
        // onFolderListResult later casts from getData.
        if (loaderId == LOADER_FOLDERS) {
            DataParser.parseObject(context, result, TopicList.class);
        } else if (loaderId == LOADER_DELETE_FOLDER) {
            // Delete responses only need a status and message, which parseResultStatus writes into
            // the Result.
            parseResultStatus(context, result);
        }
    }

    // ---------------- 文件夹操作 ----------------
    public void openCreateFolder() {
        // Creation passes rootFolderId, with 0 at top level, so the new folder is placed under the
        // folder this screen lists.
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("isCreate", true);
        b.putInt("from", 61217);
        b.putInt("rootFolderId", parentFolder == null ? 0 : parentFolder.getId());
        b.putParcelable("groupInfo", group);
        b.putBoolean("isResFolder", false);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Unlike creation, editing sends the folder itself and no rootFolderId.
     */
    private void startEditFolder(TopicFolder folder) {
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("isCreate", false);
        b.putInt("from", 61217);
        b.putParcelable("groupInfo", group);
        b.putBoolean("isResFolder", false);
        b.putParcelable("folder", folder);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * type selects the delete mode: 0 on the first attempt, 1 after the user confirms.
     */
    public void deleteFolder(TopicFolder folder, int type) {
        if (folder == null) return;
        // Any pending delete in the support manager is reset, so initLoader sends a new request.
        loaderManager.destroyLoader(LOADER_DELETE_FOLDER);
        String url = ApiUrls2.deleteTopicFolderUrl(group.getId(), group.getBbsid(),
                folder.getId() + "", folder.getFolder_uuid(), type);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        // The callbacks carry the folder so onFolderDeleteResult knows which entry to remove once
        // the loader has finished.
        getSupportLoaderManager().initLoader(LOADER_DELETE_FOLDER, args,
                new TopicLoaderCallbacks(folder));
    }

    // ---------------- 解析逻辑 ----------------
    private void parseResultStatus(Context ctx, Result result) {
        // Maps the server's result field onto Result status: 1 becomes 1 with msg, -1 becomes -1
        // with the error message, and anything else becomes 0. For example, a reply with result 2
        // gives status 0 and the error message.
        Context appContext = ctx.getApplicationContext();
        try {
            SimpleData simpleData = JsonParser.getInstance().fromJson(result.getRawData(), SimpleData.class);
            // An unparsable body that yields null leaves whatever status the loader already set.
            if (simpleData == null) return;
            if (simpleData.getResult() == 1) {
                result.setStatus(1);
                result.setMessage(simpleData.getMsg());
            } else if (simpleData.getResult() == -1) {
                result.setStatus(-1);
                result.setMessage(simpleData.getErrorMsg());
            } else {
                result.setStatus(0);
                result.setMessage(simpleData.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parsing exception is reported as status 0, which onFolderDeleteResult shows as a
            // toast.
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(appContext, e));
        }
    }

    // ---------------- Loader ----------------
    public class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * Set only by the delete constructor. It stays null for list loads, where it is not read.
         */
        public TopicFolder folder;

        public TopicLoaderCallbacks() {
        }

        public TopicLoaderCallbacks(TopicFolder folder) {
            this.folder = folder;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(GroupTopicSettingActivity.this, args);
            // Hands background completion to the activity, where onCompleteInBackground parses the
            // result before it is delivered.
            loader.setOnCompleteListener(GroupTopicSettingActivity.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            loadingView.setVisibility(View.GONE);
            // The finished loader is destroyed so the next request with the same id builds a fresh
            // loader.
            loaderManager.destroyLoader(loaderId);

            switch (loaderId) {
                case LOADER_FOLDERS:
                    onFolderListResult(loaderId, result);
                    break;
                case LOADER_DELETE_FOLDER:
                    onFolderDeleteResult(folder, result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    private void onFolderListResult(int loaderId, Result result) {
        // On status 1, a null folder_list keeps the current entries but still refreshes the empty
        // view. Any other status shows the message and offers the reload view.
        if (result.getStatus() == 1) {
            TopicList folderList = (TopicList) result.getData();
            List<TopicFolder> list = folderList.getFolder_list();
            if (list != null) {
                folders.clear();
                folders.addAll(list);
                folderAdapter.notifyDataSetChanged();
            }
            updateEmptyView();
        } else {
            ToastUtils2.show(GroupTopicSettingActivity.this, result.getMessage());
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    private void onFolderDeleteResult(TopicFolder folder, Result result) {
        // Status 1 removes the first entry with the deleted id, notifies the cache manager about
        // the parent, clears unread counts for that folder and shows the server message.
        if (result.getStatus() == 1) {
            for (Iterator<TopicFolder> iterator = folders.iterator(); iterator.hasNext(); ) {
                TopicFolder r = iterator.next();
                if (folder.getId() == r.getId()) {
                    TopicFolder parent = parentFolder == null
                            ? FolderCacheManager.getInstance().getRootFolder()
                            : parentFolder;
                    FolderCacheManager.getInstance().notifyFolderChanged(parent);
                    iterator.remove();
                    folderAdapter.notifyDataSetChanged();
                    break;
                }
            }
            // Unread counts for the folder id are cleared even if no matching entry was found in
            // the list.
            TopicFolderUnreadCache.getInstance(this, AccountManager.getInstance().getAccount().getUid())
                    .deleteByFolder("" + folder.getId());
            updateEmptyView();
            ToastUtils2.show(GroupTopicSettingActivity.this, result.getMessage());
        } else if (result.getStatus() == 0) {
            ToastUtils2.show(GroupTopicSettingActivity.this, result.getMessage());
        } else if (result.getStatus() == -1) {
            showDeleteConfirmDialog(folder, result.getMessage());
        }
    }

    private void showDeleteConfirmDialog(TopicFolder item, String msg) {
        // A confirm press retries the delete with mode 1, and cancel does nothing.
        if (item == null) return;
        CustomerDialog messageDialog = new CustomerDialog(this);
        messageDialog.setTitle(R.string.prompt);
        messageDialog.setMessageText(msg);
        messageDialog.setConfirmButton(R.string.ok,
                (dialog, which) -> deleteFolder(item, 1))
                .setCancelButton(R.string.cancel, null);
        messageDialog.show();
    }

    private void updateEmptyView() {
        // The hint is rebuilt on each empty check, so its link always calls openCreateFolder for
        // the current parent.
        if (folders.isEmpty()) {
            // 创建SpannableString
            SpannableString spannableString = new SpannableString("亲，请先创建文件夹");

            // 设置点击"创建文件夹"部分的ClickableSpan
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openCreateFolder();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0099ff"));
                    ds.setUnderlineText(false);
                }
            };

            // The text has 9 characters, so start 4 and end 9 make the last five, "创建文件夹",
            // clickable. Exclusive bounds keep text inserted at either edge out of the span.
            spannableString.setSpan(clickableSpan, 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyView.setText(spannableString);
            // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
            emptyView.setMovementMethod(LinkMovementMethod.getInstance());
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
