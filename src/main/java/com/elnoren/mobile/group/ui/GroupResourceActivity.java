/*
 * Shows a group's resources one folder at a time in a swipe list and lets members add, delete,
 * rename, move and sort them, with each action gated by the group's permission flags. Every resume
 * reloads the group through a loader, and a successful load then opens the current folder. Opening
 * a folder either shows its cached children or loads them from the server, and that result
 * re-enters openFolder to display them. Folders form an in-memory tree through parent and
 * subResource links. Clearing a node's children to null forces a reload the next time it is
 * opened. All loaders share one callback class whose loader id picks both the background parsing
 * in onCompleteInBackground and the main-thread handling in onLoadFinished.
 */
package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ResourceCountLoading;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.SwipeListView;

import com.alibaba.android.arouter.launcher.ARouter;
import app.base.popup.PopupManager;
import app.lifecycle.BaseActivity;
import app.lifecycle.FragmentLauncher;
import app.net.http2.DisplayUtils;
import app.api.ApiUrls2;
import app.cloud.upload.DalneTiaUtils;
import app.base2.Codes;
import app.note.detail2.NoteListFragment;
import app.iclass.sync.TempDataCache;
import app.forward.AttachmentFactory;
import app.forward.ForwardBuilder;
import topic.body.ResourceEditorRouter;
import topic.body.ResourcePickerPopup;
import app.course.list.ResourceLauncher;
import app.course.list.ResourceManager;
import app.course.list.ResourceUtils;
import json.JsonParser;
import app.speech.ScreenUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.common.widget.PopupMenu;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

/**
 * Also acts as the DataLoader completion listener, so parsing for every loader id is routed
 * through onCompleteInBackground on the loader's thread.
 */
public class GroupResourceActivity extends BaseActivity implements View.OnClickListener,
        DataLoader.OnCompleteListener, AdapterView.OnItemClickListener {

    /**
     * Values of the "from" extra: the default mode gets the swipe edit menu and the folder menu,
     * while the shared mode only gets a share action.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SHARED = 1;

    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them.
     */
    public static final int REQUEST_CHOOSE_NOTE = 61216;
    public static final int REQUEST_CHOOSE_RESOURCE = 61218;
    public static final int REQUEST_CREATE_FOLDER = 65315;
    public static final int REQUEST_EDIT_FOLDER = 65316;
    public static final int REQUEST_SORT_RESOURCES = 65317;
    /**
     * 移动资源
     */
    public static final int REQUEST_MOVE_RESOURCE = 65318;
    public static final int REQUEST_RESOURCE_COUNT = 65319;

    /**
     * Loader ids must differ from each other, because one ResourceLoaderCallbacks class switches
     * on the id both to build the loader and to route its result.
     */
    public static final int LOADER_ADD_RESOURCE = 65328;
    public static final int LOADER_LOAD_FOLDER = 65329;
    public static final int LOADER_DELETE_RESOURCE = 65330;
    public static final int LOADER_LOAD_GROUP = 65331;

    /**
     * The list has a footer row added with no data, so getItemAtPosition returns null for it.
     */
    private SwipeListView listView;
    private ListFooter footer;
    GroupResourceAdapter adapter;

    /**
     * Backing list of the adapter, holding the currently displayed children. It is a separate list
     * from folder.getSubResource(), so every change must be applied to both.
     */
    private ArrayList<Resource> resources = new ArrayList<Resource>();
    /**
     * Holds the single resource being moved. It is filled by beginMoveResource, handed to the move
     * screen through moveTargetListener, and read back with get(0) when REQUEST_MOVE_RESOURCE
     * returns.
     */
    private List<Resource> selectedResources = new ArrayList<>();

    private View tipView;
    private View loadingView;
    private View emptyTipView;
    private View reloadView;

    private TextView loadingText;
    private CToolbar toolbar;//标题栏
    private ActionView leftAction;//左
    private ActionView rightAction;//右
    private ActionView closeAction;//关闭

    /**
     * Replaced by the server copy in handleGroupResult. From then on its GroupAuth is never null,
     * which the permission checks rely on.
     */
    private Group group;
    private String groupId;
    private String bbsId;
    /**
     * Folder node currently shown. Its parent chain leads up to the node that findRootResource
     * returns, and it changes whenever openFolder shows cached children.
     */
    private Resource folder;
    /**
     * Synthetic root with cfid -1 and the folder cataid. It is handed to the move screen as its
     * selected resource and has its children cleared after a move.
     */
    private Resource rootResource;
    /**
     * Taken from the "aboutResourceCount" extra. Only the value 1 makes finishWithResult go
     * through the resource count page.
     */
    private int resourceCount;
    private int from;

    /**
     * Set by every successful add, delete, create, edit, sort or move. Together with resourceCount
     * it decides whether leaving goes through the count page.
     */
    boolean dataChanged;

    private TextView emptyMessage;
    private AppCompatTextView titleView;

    /**
     * Converts cloud files and notes into Resource objects before they are sent to the
     * add-resources request.
     */
    private ForwardBuilder resourceFactory;
    private ResourceLauncher itemOpener = new ResourceLauncher();

    /**
     * Reads group, ids, starting folder, count and mode from the extras. If only the group is
     * given, groupId and bbsId fall back to the group's own values. Data is not loaded here;
     * onResume starts the group load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collected_resource);

        Bundle bundle = getIntent().getExtras();
        // Built before the extras are read. createRootResource needs string resources, which are
        // available once onCreate has started.
        rootResource = createRootResource();

        if (bundle != null) {
            group = bundle.getParcelable("group");
            groupId = bundle.getString("groupId");
            bbsId = bundle.getString("bbsId");
            folder = bundle.getParcelable("folder");
            resourceCount = bundle.getInt("aboutResourceCount");
            from = bundle.getInt("from");
        }

        if (group != null) {
            if (StringUtils3.isEmpty(groupId)) {
                groupId = group.getId();
            }
            if (StringUtils3.isEmpty(bbsId)) {
                bbsId = group.getBbsid();
            }
        }

        // initViews runs after the extras are read because the title and menu setup dereference
        // folder and read from. A launching intent without a "folder" extra would fail here.
        resourceFactory = ForwardBuilder.getInstance();
        initViews();
    }

    /**
     * Binds the toolbar actions and sets the first title. A folder whose cfid is -1 (the root, as
     * built by createRootResource) shows the group resources label instead of its folder name.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        titleView = toolbar.getTitleView();

        String folderName = ((FolderInfo) folder.getContents()).getFolderName();
        if (StringUtils3.isEmpty(folderName)) {
            folderName = "";
        }
        if (ResourceUtils.getFolderInfo(folder).getCfid() == -1) {
            titleView.setText(getResources().getString(R.string.group_res));
        } else {
            titleView.setText(folderName);
        }

        // Added after the first setText, but initViews calls updateTitle right after this method,
        // so the first title also passes through the watcher.
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Long titles shrink to fit. For example, a 9-character folder name gets size 14,
                // while a 5-character one gets size 18.
                if (titleView.getText().length() >= 8) {
                    titleView.setTextSize(14);
                } else {
                    titleView.setTextSize(18);
                }
            }
        });

        // The second left action is reused as a close button with a gray close icon. updateTitle
        // shows it only inside subfolders.
        leftAction = toolbar.getLeftAction();
        closeAction = toolbar.getLeftAction2();
        closeAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_colose_gray_24dp, 0, 0, 0);
        rightAction = toolbar.getRightAction();
    }

    /**
     * Order matters: initToolbar must run before updateTitle, which uses titleView and
     * closeAction.
     */
    private void initViews() {
        initToolbar();
        updateTitle();

        listView = (SwipeListView) findViewById(R.id.listView);
        listView.setPullRefreshEnable(false);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);

        footer = new ListFooter(this);
        footer.setLoadEnable(false);
        listView.addFooterView(footer);
        adapter = new GroupResourceAdapter(this, resources);
        // Only the default mode gets the swipe menu (move, rename, delete). The operation listener
        // is attached in every mode.
        if (from == MODE_DEFAULT) {
            adapter.setMenuListener(resourceActionListener);
        }
        adapter.setOperationListener(resourceMenuListener);
        listView.setAdapter(adapter);

        // Footer loading is turned on only when the list holds more items than are on screen. For
        // example, 12 resources with 8 visible give 12 - 8 = 4 > 0, so it is enabled. An empty
        // list leaves the footer as it is.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (resources != null && !resources.isEmpty()) {
                    if (resources.size() - visibleItemCount > 0) {
                        footer.setLoadEnable(true);
                        footer.refreshState();
                    } else {
                        footer.setLoadEnable(false);
                    }
                }
            }
        });
        listView.setOnItemClickListener(this);

        // The empty tip holds the clickable "add resource" link built by setupAddResourceTip.
        // updateEmptyState decides whether it or the plain tip view is shown.
        emptyTipView = findViewById(R.id.empty_tip);
        emptyMessage = (TextView) emptyTipView.findViewById(R.id.tv_empty_message);
        setupAddResourceTip();
        emptyTipView.setVisibility(View.GONE);

        tipView = findViewById(R.id.tvTip);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        loadingText = findViewById(R.id.tvLoading);

        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
    }

    /**
     * The left action goes back one folder level, or leaves at the root. The close action always
     * leaves through finishWithResult, whatever the current depth.
     */
    private CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == leftAction) {
                onBackPressed();
            } else if (actionView == closeAction) {
                finishWithResult();
            }
        }
    };

    /**
     * Answers the adapter's per-row questions from the group's GroupAuth flags. A flag counts as
     * granted only when it equals 1.
     */
    private GroupResourceAdapter.MenuListener resourceActionListener = new GroupResourceAdapter.MenuListener() {

        @Override
        public boolean canMove(Resource resource) {
            // Moving is allowed for every row type whenever the group allows adding data.
            return group.getGroupAuth().getAddData() == 1;
        }

        @Override
        public boolean canRename(Resource resource) {
            // Only folder rows, marked by the folder cataid, can be renamed, and only with the
            // folder-modify permission.
            return StringUtils3.isEqual("100000017", resource.getCataid()) && //文件夹
                    group.getGroupAuth().getModifyDataFolder() == 1;
        }

        @Override
        public void onRename(Resource resource) {
            listView.closeOpenedItems();
            openEditFolder(resource);
        }

        @Override
        public boolean canDelete(Resource resource) {
            // Folders and plain resources are checked against separate delete permissions.
            boolean isFolder = StringUtils3.isEqual("100000017", resource.getCataid());
            if (isFolder) {
                return group.getGroupAuth().getDelDataFolder() == 1;
            } else {
                return group.getGroupAuth().getDelData() == 1;
            }
        }

        @Override
        public void onDelete(Resource resource) {
            confirmDeleteResource(resource);
        }

        @Override
        public void onMove(Resource resource) {
            listView.closeOpenedItems();
            beginMoveResource(resource);
        }
    };

    private GroupResourceAdapter.OperationListener resourceMenuListener = new ResourceOperationListener(this);

    /**
     * 加载群组信息
     */
    private void loadGroupInfo() {
        // Destroying the loader before initLoader makes the loader manager build a new loader with
        // this bundle. Without it, initLoader would reuse an existing loader with this id and
        // ignore the new URL.
        Bundle bundle = new Bundle();
        String url = ApiUrls2.getCircle(groupId, bbsId,
                AccountManager.getInstance().getAccount().getPuid(), 256);
        bundle.putString("apiUrl", url);
        getSupportLoaderManager().destroyLoader(LOADER_LOAD_GROUP);
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().initLoader(LOADER_LOAD_GROUP, bundle,
                new ResourceLoaderCallbacks());
    }

    /**
     * Hides both tips first, then shows exactly one tip if the list is empty. Users who may add
     * folders (outside shared mode) see the clickable add tip; everyone else sees the plain tip.
     */
    private void updateEmptyState() {
        emptyTipView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);

        // The null case is treated like a non-empty list and enables footer loading.
        if (resources == null || !resources.isEmpty()) {
            footer.setLoadEnable(true);
            footer.refreshState();
        } else {
            if (group.getGroupAuth().getAddDataFolder() == 1 && from != MODE_SHARED) {
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.VISIBLE);
            }
            footer.setLoadEnable(false);
        }
    }

    /**
     * Sets the same title as initToolbar, then shows the close action only when the folder has a
     * parent. At the top level, back already exits, so close would be redundant.
     */
    private void updateTitle() {
        String folderName = ((FolderInfo) folder.getContents()).getFolderName();
        if (StringUtils3.isEmpty(folderName)) {
            folderName = "";
        }

        if (ResourceUtils.getFolderInfo(folder).getCfid() == -1) {
            titleView.setText(getResources().getString(R.string.group_res));
        } else {
            titleView.setText(folderName);
        }

        if (folder.getParent() == null) {
            closeAction.setVisibility(View.GONE);
        } else {
            closeAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves through ResourceCountLoading only when the count extra was 1, something changed, and
     * a group is known. That page's result is passed on in onActivityResult.
     */
    private void finishWithResult() {
        if (resourceCount == 1 && dataChanged && group != null) {
            openResourceCountPage();
        } else {
            finish();
        }
    }

    /**
     * Opened for result so that onActivityResult can pass its returned data on as this activity's
     * result and then finish.
     */
    private void openResourceCountPage() {
        Intent intent = new Intent(this, ResourceCountLoading.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_RESOURCE_COUNT);
    }

    /**
     * Clears the pressed-link highlight color so tapping the clickable span does not flash a
     * background.
     */
    private void disableLinkHighlight(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(
                    getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Turns the tag inside the tip text into a blue, underline-free link that opens the add menu.
     * If the tag is not found, the tip is shown as plain text with no link.
     */
    private void setupAddResourceTip() {
        final String tip = getString(R.string.topiclist_add_resource);
        final String tag = getString(R.string.topiclist_add_resource_tag);
        int index = tip.indexOf(tag);
        if (index < 0) {
            emptyMessage.setText(tip);
            return;
        }

        // Both spans cover [index, index + tag.length()). For example, a tag of 4 characters at
        // index 10 colors and links characters 10 to 13.
        SpannableString span = new SpannableString(tip);
        span.setSpan(new ForegroundColorSpan(0xff0099ff), index, index + tag.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showAddSourceMenu();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff0099ff);
                ds.setUnderlineText(false);
            }
        }, index, index + tag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets a ClickableSpan receive taps. Without it, the link text
        // is colored but does nothing.
        emptyMessage.setMovementMethod(LinkMovementMethod.getInstance());
        emptyMessage.setText(span);
        disableLinkHighlight(emptyMessage);
    }

    /**
     * Picks one of three right-action states: a menu icon when adding data is allowed outside
     * shared mode, a share icon in shared mode when the list is not empty, and hidden otherwise.
     * It runs on every folder open and after each group load.
     */
    private void updateRightAction() {
        if (group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddData() == 1
                && from != MODE_SHARED) {
            rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            rightAction.setVisibility(View.VISIBLE);
            rightAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFolderMenu(v);
                }
            });
        } else {
            // In shared mode the share button depends on the list's current content. Calling this
            // before a folder load completes sees the previous list.
            if (from == MODE_SHARED) {
                if (resources != null && !resources.isEmpty()) {
                    rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
                    rightAction.setVisibility(View.VISIBLE);
                    rightAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onShareClick();
                        }
                    });
                } else {
                    rightAction.setVisibility(View.GONE);
                }
            } else {
                rightAction.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Groups with isCheck set to 1 show a confirmation first. Any other group forwards at once.
     */
    private void onShareClick() {
        if (isGroupChecked(group)) {
            showShareDialog();
        } else {
            forwardToGroup();
        }
    }

    private void showShareDialog() {
        String msg = "分享后可能会被非本小组人员查看和分享，确定分享吗？";
        CustomerDialog alert = new CustomerDialog(this);
        alert.setMessage(msg);
        alert.setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardToGroup();
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        alert.show();
    }

    /**
     * Forwards the currently shown folder, together with the group, through the attachment
     * forwarding flow.
     */
    private void forwardToGroup() {
        SourceData source = new SourceData();
        source.setSourceType(48);
        source.setResource(folder);
        source.setGroup(group);
        AttachmentFactory.forward(this, source);
    }

    /**
     * Builds the menu labels from permissions: new folder needs add-folder, while edit and add
     * resource both need add-data. With neither permission no menu is shown.
     */
    private void showFolderMenu(final View anchorView) {
        List<String> labelList = new ArrayList<>();
        if (group.getGroupAuth().getAddDataFolder() == 1) {
            labelList.add(getString(R.string.menu_group_list_new_folder));
        }
        if (group.getGroupAuth().getAddData() == 1) {
            labelList.add(getString(R.string.menu_group_list_edit));
            labelList.add(getString(R.string.menu_group_add_resource));
        }

        if (labelList.isEmpty()) return;

        final PopupMenu menu = new PopupMenu();
        menu.setItems(this, labelList);
        menu.showAtAnchor(rightAction, Gravity.END | Gravity.BOTTOM,
                ScreenUtils.dpToPx(this, 8.0F),
                DisplayUtils.dpToPx(this, 1.0F));
        // Items are told apart by comparing label text with the same string resources used to
        // build the list, so these labels must stay distinct.
        menu.setItemListener(new PopupMenu.ActionSheetItemListener() {
            @Override
            public void onItemClick(String label) {
                menu.dismiss();
                if (StringUtils3.isEqual(label, getString(R.string.menu_group_list_new_folder))) {
                    openCreateFolder();
                } else if (StringUtils3.isEqual(label, getString(R.string.menu_group_add_resource))) {
                    showAddSourceMenu();
                } else if (StringUtils3.isEqual(label, getString(R.string.menu_group_list_edit))) {
                    //编辑文件夹
                    ResourceEditorRouter.getInstance().setMoveListener(moveSourceListener);
                    // The move listener is registered on the shared router before the editor
                    // starts, so the editor can reach this folder and report moves back through
                    // onResourceMoved.
                    Intent intent = ResourceEditorRouter.getInstance().createEditIntent(GroupResourceActivity.this, group);
                    startActivityForResult(intent, REQUEST_SORT_RESOURCES);
                }
            }
        });
    }

    /**
     * Shows the source picker anchored on the title. Each choice starts a different selection
     * flow, and each flow ends in addResources.
     */
    private void showAddSourceMenu() {
        ResourcePickerPopup popup = new ResourcePickerPopup(this, titleView);
        popup.setListener(new ResourcePickerPopup.ResourcePickerListener() {
            @Override
            public void onCloudSelected() {
                pickDalneTiaFiles();
            }

            @Override
            public void onNoteSelected() {
                openNoteChooser();
            }

            @Override
            public void onResourceSelected() {
                openResourceSelector();
            }

            @Override
            public void onFileSelected() {
                openWebPage();
            }
        });
        popup.show();
    }

    /**
     * Bottom popup offering note, library and cloud entries, with the note and cloud rows hidden.
     * The popup is registered with PopupManager.
     */
    private void showAddResourcePopup(View anchorView) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.resource_collection_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvNote = (TextView) contentView.findViewById(R.id.tvNote);
        TextView tvBookRoom = (TextView) contentView.findViewById(R.id.tvBookRoom);
        TextView tvPcCloud = (TextView) contentView.findViewById(R.id.tvPcCloud);
        tvPcCloud.setVisibility(View.GONE);
        tvNote.setVisibility(View.GONE);
        tvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNoteChooser();
                popupWindow.dismiss();
            }
        });
        tvBookRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResourceSelector();
                popupWindow.dismiss();
            }
        });
        tvPcCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDalneTiaFiles();
                popupWindow.dismiss();
            }
        });
        // A background drawable plus outside-touchable and focusable settings let a tap outside or
        // the back key close the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().addPopup(popupWindow);
    }

    /**
     * Creates a folder under the current folder. The result arrives as REQUEST_CREATE_FOLDER with
     * a "resourceFolder" extra.
     */
    private void openCreateFolder() {
        Intent intent = new Intent(GroupResourceActivity.this, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.CREATE);
        intent.putExtra("group", group);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Builds the synthetic root: folder cataid, cfid -1 on both the resource and its folder info,
     * and the root folder name serialized as JSON content.
     */
    private Resource createRootResource() {
        Resource root = new Resource();
        root.setCfid(-1);
        root.setCataid("100000017");

        FolderInfo info = new FolderInfo();
        info.setFolderName(getString(R.string.comment_root_folder));
        info.setCfid(-1);
        root.setContent(JsonParser.getInstance().toJson(info));

        return root;
    }

    /**
     * Requests one folder's children by its cfid. The target resource travels inside the
     * callbacks, so handleFolderResult knows which node to fill.
     */
    private void loadFolder(Resource resource) {
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // Destroyed first so that initLoader starts a fresh request with the new folder's URL
        // instead of reusing a loader that is still running.
        getSupportLoaderManager().destroyLoader(LOADER_LOAD_FOLDER);

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl",
                ApiUrls2.getFolderResourcesUrl(1,
                        group.getId(),
                        ResourceUtils.getFolderInfo(resource).getCfid()));
        getSupportLoaderManager().initLoader(LOADER_LOAD_FOLDER, bundle, new ResourceLoaderCallbacks(resource));
    }

    /**
     * Opens the cloud file chooser through the router service with a limit of 20 picks and the
     * listed subscribe types. The chosen items come back through LiveData rather than an activity
     * result.
     */
    private void pickDalneTiaFiles() {
        ArrayList< String > formats = new ArrayList<>();
        formats.add("100000001");
        formats.add("100000006");
        formats.add("100000017");
        formats.add("100000019");
        formats.add("100000018");
        formats.add("100000020");
        formats.add("100000021");
        formats.add("100000015");
        formats.add("100000005");
        CloudSelectRules rule = new CloudSelectRules();
        rule.setMaxCount(20);
        rule.setTitleClickAble(0);
        rule.setSupportExp(new ArrayList< String >());
        rule.setFolderEnable(1);
        rule.setChooseResource(1);
        rule.setSubscribeSupportExp(formats);

        // The service is looked up through ARouter by interface, so this class depends only on
        // IDalneTiaService.
        IDalneTiaService service = ARouter.getInstance().navigation(IDalneTiaService.class);
        LiveData<List<Object>> liveData = service.selectFiles(this, rule);
        // Observed with this activity as lifecycle owner, so updates stop once the activity is
        // destroyed. A null list is ignored.
        liveData.observe(this, new android.arch.lifecycle.Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objectList) {
                if (objectList == null) return;

                List<Resource> list = new ArrayList<>();
                Resource resource;
                // Cloud files are converted with the current account, Resource objects pass
                // through unchanged, and any other object type is dropped.
                for (Object object : objectList) {
                    if (object instanceof DalneTiaFile1) {
                        resource = resourceFactory.dalneTiaToResource((DalneTiaFile1) object, AccountManager.getInstance().getAccount());
                        list.add(resource);
                    } else if (object instanceof Resource) {
                        list.add((Resource) object);
                    }
                }

                if (!list.isEmpty()) {
                    addResources(list);
                }
            }
        });
    }

    /**
     * Starts the note list in choice mode. The chosen notes are read from TempDataCache under
     * KEY_SELECTED_LIST when REQUEST_CHOOSE_NOTE returns.
     */
    private void openNoteChooser() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_32);
        FragmentLauncher.startFragmentForResult(this, NoteListFragment.class, bundle, REQUEST_CHOOSE_NOTE);
    }


    private static final String KEY_SELECTED_LIST = "listSelected";

    /**
     * Starts the selector with the same supported types as the cloud picker, without a request
     * code. The selection comes back through selectedListener instead of onActivityResult.
     */
    private void openResourceSelector() {
        ArrayList<String> supports = new ArrayList<>();
        supports.add("100000001");
        supports.add("100000006");
        supports.add("100000017");
        supports.add("100000019");
        supports.add("100000018");
        supports.add("100000020");
        supports.add("100000021");
        supports.add("100000015");
        supports.add("100000005");
        Intent intent = ResourceSelectorFragment.createIntentWithSupports(this,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                supports, Integer.MAX_VALUE, 20);

        // The listener is set on the shared ResourceManager before starting, so it is in place
        // when the selector reports its picks. onDestroy clears it.
        ResourceManager.getInstance().setSelectListener(selectedListener);
        startActivity(intent);
    }

    /**
     * Opens the resource web page in the web viewer. Nothing returned from there is handled here.
     */
    private void openWebPage() {
        final String url = ApiUrls2.getResourceWebUrl();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Works in two passes. With no cached children it starts loadFolder, and the loaded result
     * comes back here through handleFolderResult with children set. With cached children it makes
     * the node current, copies the children into the adapter list and refreshes the title and
     * empty state.
     */
    void openFolder(Resource resource) {
        // A null child list means the folder is not loaded yet, while an empty list counts as
        // loaded. Clearing to null is how other code forces a reload.
        if (resource.getSubResource() == null) {
            loadFolder(resource);
        } else {
            folder = resource;
            updateTitle();
            resources.clear();
            resources.addAll(resource.getSubResource());
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
        // Runs in both branches, so during a load it reflects the previous list's state. The
        // second pass through this method updates it again.
        updateRightAction();
    }

    /**
     * On status 1, links each child to its parent before caching the list, because back navigation
     * and findRootResource walk those links. Other statuses only show the server message, and the
     * current view stays as it was.
     */
    private void handleFolderResult(Resource resource, Result result) {
        if (result.getStatus() == 1) {
            List<Resource> subResources = (List<Resource>) result.getData();
            for (Resource child : subResources) {
                child.setParent(resource);
            }
            resource.setSubResource(subResources);
            openFolder(resource);
        } else {
            ToastUtils2.showText(this, result.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
        // The footer row returns null here and is skipped.
        final Resource resource = (Resource) parent.getItemAtPosition(position);
        // Folder rows descend into the tree. Every other row is handed to the launcher, which
        // opens it after a login check.
        if (resource == null) return;
        if (StringUtils3.isEqual("100000017", resource.getCataid())) {
            openFolder(resource);
        } else {
            itemOpener.launchWithLogin(this, this, resource);
        }
    }

    /**
     * Receives picks from the resource selector. The list is copied before being cleared, because
     * clearing the passed list first would leave nothing to add.
     */
    private ResourceManager.ResourceCallback selectedListener = new ResourceManager.ResourceCallback() {
        @Override
        public void onResourcesSelected(List<Resource> list) {
            if (list != null && !list.isEmpty()) {
                List<Resource> copy = new ArrayList<>();
                copy.addAll(list);
                list.clear();
                addResources(copy);
            }
        }
    };

    /**
     * Handles a message whose "value" string holds a serialized cloud file list. When at least one
     * file parses, it is consumed and true is returned; otherwise the base class handles it.
     */
    @Override
    public boolean onReceiveMessage(int index, Bundle data) {
        if (data != null) {
            String values = data.getString("value");
            ArrayList<DalneTiaFile1> fileList = DalneTiaUtils.parseDalneTiaFileList(values, AccountManager.getInstance().getAccount());
            if (fileList != null && !fileList.isEmpty()) {
                List<Resource> list = new ArrayList<>();
                Resource resource;
                for (DalneTiaFile1 file : fileList) {
                    if (file != null) {
                        resource = resourceFactory.dalneTiaToResource(file, AccountManager.getInstance().getAccount());
                        list.add(resource);
                    }
                }

                if (!list.isEmpty()) {
                    addResources(list);
                }
                // Returns true even if every parsed entry was null and nothing was added.
                return true;
            }
        }
        return super.onReceiveMessage(index, data);
    }

    /**
     * Posts the given resources to the add endpoint, into the current folder. An empty list
     * returns early, and any exception while building the request is only printed.
     */
    private void addResources(List<Resource> resources) {
        if (resources != null && resources.isEmpty()) return;

        try {
            // Form fields for the request: owner type 1 with the group id as owner, the creator
            // puid only when one exists, the current folder's cfid, atTop 0, and the resource list
            // as JSON.
            HashMap<String, String> fields = new HashMap<>();
            fields.put("ownertype", String.valueOf(1));
            fields.put("ownerId", group.getId());
            if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid()))
                fields.put("creatorId", AccountManager.getInstance().getAccount().getPuid());
            fields.put("cfid", String.valueOf(((FolderInfo) folder.getContents()).getCfid()));
            fields.put("atTop", String.valueOf(0));
            String data = JsonParser.getInstance().toJson(resources);
            fields.put("data", data);

            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls2.getAddResourcesUrl());
            // The field map goes into the callbacks, and onCreateLoader copies it into the loader
            // args as "fieldsMap".
            getSupportLoaderManager().destroyLoader(LOADER_ADD_RESOURCE);
            loadingView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
            getSupportLoaderManager().initLoader(LOADER_ADD_RESOURCE, bundle,
                    new ResourceLoaderCallbacks(fields));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the folder delete URL for folder rows and the resource delete URL for the rest. The
     * resource travels in the callbacks so handleDeleteResult knows which row to remove.
     */
    private void deleteResource(Resource resource) {
        Bundle bundle = new Bundle();
        boolean deleteFolder = StringUtils3.isEqual("100000017", resource.getCataid());
        String url;
        if (deleteFolder) {
            url = ApiUrls2.getDeleteFolderUrl(1,
                    group.getId(),
                    resource.getId(),
                    1);
        } else {
            url = ApiUrls2.getDeleteResourceUrl(1,
                    group.getId(),
                    resource.getId(), 0);
        }
        bundle.putString("apiUrl", url);

        getSupportLoaderManager().destroyLoader(LOADER_DELETE_RESOURCE);
        loadingView.setVisibility(View.VISIBLE);
        // Swaps the loading text to a delete hint. handleDeleteResult sets the standard loading
        // text back.
        loadingText.setText(app.base.ResourceUtils.getString(this, R.string.resource_datamanager_delete_hint));
        getSupportLoaderManager().initLoader(LOADER_DELETE_RESOURCE, bundle,
                new ResourceLoaderCallbacks(resource));
    }

    /**
     * On success, marks the data as changed and clears the folder's cache so that openFolder
     * reloads it from the server and shows the new items. On failure, only the message is shown.
     */
    private void handleAddResult(Result result) {
        if (result.getStatus() == 1) {
            //刷新当前资源列表
            dataChanged = true;
            ToastUtils2.showText(this, result.getMessage());
            folder.setSubResource(null);
            openFolder(folder);
        } else {
            ToastUtils2.showText(this, result.getMessage());
        }
    }

    /**
     * Restores the loading text first, then on success removes the first row whose id matches the
     * deleted resource. The row is removed from the adapter list and, separately, from the
     * folder's cached children, because the two are different lists.
     */
    private void handleDeleteResult(Result result, Resource resource) {
        loadingText.setText(app.base.ResourceUtils.getString(this, R.string.loading_data_please_wait));
        if (result.getStatus() == 1) {
            dataChanged = true;
            ToastUtils2.showText(this, app.base.ResourceUtils.getString(this, R.string.resource_delete_success));
            Iterator< Resource > iterator = resources.iterator();
            while (iterator.hasNext()) {
                final Resource r = iterator.next();
                if (StringUtils3.isEqual(r.getId(), resource.getId())) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();

            // Runs after the adapter update and assumes the current folder has cached children.
            for (int i = 0; i < folder.getSubResource().size(); i++) {
                if (StringUtils3.isEqual(folder.getSubResource().get(i).getId(), resource.getId())) {
                    folder.getSubResource().remove(i);
                    break;
                }
            }
        } else {
            ToastUtils2.showText(this, result.getMessage());
        }
    }

    /**
     * Same creator screen as openCreateFolder, in edit mode with the chosen folder. The result
     * arrives as REQUEST_EDIT_FOLDER.
     */
    private void openEditFolder(Resource resource) {
        Intent intent = new Intent(this, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.EDIT);
        intent.putExtra("group", group);
        intent.putExtra("folder", resource);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * Non-cancelable confirm dialog. Both buttons close the open swipe row, and only the delete
     * button sends the request.
     */
    private void confirmDeleteResource(final Resource resource) {
        String msg = getString(R.string.common_delete_remind);
        CustomerDialog alert = new CustomerDialog(this);
        alert.setMessage(msg);
        alert.setCancelable(false);

        alert.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listView.closeOpenedItems();
                deleteResource(resource);
            }
        });

        alert.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listView.closeOpenedItems();
            }
        });
        alert.show();
    }

    /**
     * One callbacks object per request. It carries the context that the result handler needs: the
     * target resource for folder loads and deletes, or the form fields for adds.
     */
    public class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks< Result > {

        /**
         * Null for group loads and adds.
         */
        Resource resource;
        HashMap<String, String> params;

        public ResourceLoaderCallbacks() {
        }

        public ResourceLoaderCallbacks(Resource resource) {
            this.resource = resource;
        }

        public ResourceLoaderCallbacks(HashMap<String, String> params) {
            this.params = params;
        }

        /**
         * Each known id gets a DataLoader that reports to the activity for background parsing. An
         * unknown id returns null.
         */
        @Override
        public Loader< Result > onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            switch (id) {
                case LOADER_LOAD_GROUP:
                case LOADER_LOAD_FOLDER:
                case LOADER_DELETE_RESOURCE:
                    loader = new DataLoader(GroupResourceActivity.this, args);
                    loader.setOnCompleteListener(GroupResourceActivity.this);
                    break;

                // The add request is the only one that needs the field map put into its arguments.
                case LOADER_ADD_RESOURCE:
                    args.putSerializable("fieldsMap", params);
                    loader = new DataLoader(GroupResourceActivity.this, args);
                    loader.setOnCompleteListener(GroupResourceActivity.this);
                    break;
            }
            return loader;
        }

        /**
         * Hides the loading view and dispatches by loader id to the matching handler.
         */
        @Override
        public void onLoadFinished(Loader< Result > loader, Result data) {
            // Destroyed first so the loader manager does not deliver this finished result again,
            // and so the next initLoader with this id starts a new request.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_ADD_RESOURCE:
                    handleAddResult(data);
                    break;

                case LOADER_LOAD_FOLDER:
                    handleFolderResult(resource, data);
                    break;

                case LOADER_LOAD_GROUP:
                    handleGroupResult(data);
                    break;

                case LOADER_DELETE_RESOURCE:
                    handleDeleteResult(data, resource);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader< Result > loader) {
        }
    }

    /**
     * On status 1, replaces the group with the server copy, enables long-press sorting when adding
     * data is allowed, then refreshes the right action and opens the current folder. On failure,
     * shows a reload view that retries the group load.
     */
    private void handleGroupResult(Result result) {
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            // A default GroupAuth is put in place so the later flag checks never see a null.
            if (group.getGroupAuth() == null) {
                group.setGroupAuth(new GroupAuth());
            }

            // The long-press listener is only registered when allowed, and it is never removed
            // when a later load lacks the permission.
            if (group != null && group.getGroupAuth().getAddData() == 1) {
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView< ? > parent, View view, int position, long id) {
                        ResourceEditorRouter.getInstance().setMoveListener(moveSourceListener);
                        Intent intent = ResourceEditorRouter.getInstance().createEditIntent(GroupResourceActivity.this, group);
                        startActivityForResult(intent, REQUEST_SORT_RESOURCES);
                        return true;
                    }
                });
            }

            // The current folder is opened after every group load, which happens on each resume.
            // Cached children are shown without a new request.
            updateRightAction();
            openFolder(folder);
        } else {
            // The reload view retries the whole group load, which then reopens the folder.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGroupInfo();
                }
            });

            ToastUtils2.showText(this, result.getMessage());
        }
    }

    /**
     * Handles each screen started for result. Most branches mark the data as changed and patch
     * both the adapter list and the cached tree, so the view matches without reloading.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the count page's result on when it is OK and has data. Either way this activity
        // then finishes.
        if (requestCode == REQUEST_RESOURCE_COUNT) {
            if (resultCode == RESULT_OK && data != null) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_CHOOSE_NOTE) {
            if (resultCode == RESULT_OK) {
                List<Resource> selected = new ArrayList<>();
                // The note chooser leaves its picks in TempDataCache under this key rather than in
                // the result intent.
                ArrayList< Object > listSelected = (ArrayList< Object >) TempDataCache.getInstance().get(KEY_SELECTED_LIST);
                if (listSelected != null && !listSelected.isEmpty()) {
                    for (Object temp : listSelected) {
                        if (temp instanceof Note || temp instanceof NoteInfo) {
                            // NoteInfo extends Note, so the cast holds for both kinds of item.
                            NoteInfo noteInfo = NoteInfo.convertFromNote((Note) temp);
                            // Each converted note is stamped with the current account's id, name
                            // and picture before it becomes a resource.
                            noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                            noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                            noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                            Resource resource = resourceFactory.noteToResource(noteInfo, this);
                            selected.add(resource);
                        }
                    }
                }
                if (!selected.isEmpty()) {
                    addResources(selected);
                }
            }

            // Cleared for every result code, so a cancelled choice does not leave picks that a
            // later return would read.
            TempDataCache.getInstance().remove(KEY_SELECTED_LIST);
        } else if (requestCode == REQUEST_CHOOSE_RESOURCE) {
            //接收书库多选列表回调
            if (resultCode == RESULT_OK && data != null) {
                // The picks are read from the "selectedCloudList" parcelable list inside the
                // "data" bundle.
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<DalneTiaFile1> fileList = bundle.getParcelableArrayList("selectedCloudList");
                    if (fileList != null && !fileList.isEmpty()) {
                        List<Resource> list = new ArrayList<>();
                        Resource resource;
                        for (DalneTiaFile1 file : fileList) {
                            if (file != null) {
                                resource = resourceFactory.dalneTiaToResource(file, AccountManager.getInstance().getAccount());
                                list.add(resource);
                            }
                        }

                        if (!list.isEmpty()) {
                            addResources(list);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            // A new folder is only added when the current folder's children are cached. It is
            // appended to both the cached children and the adapter list, with its parent set.
            if (resultCode == RESULT_OK && data != null) {
                Resource resourceFolder = data.getParcelableExtra("resourceFolder");
                if (resourceFolder != null && folder.getSubResource() != null) {
                    dataChanged = true;
                    resourceFolder.setParent(folder);
                    folder.getSubResource().add(resourceFolder);
                    resources.add(resourceFolder);
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            // The edited folder replaces the entry with the same cataid and id.
            if (resultCode == RESULT_OK && data != null) {
                Resource resourceFolder = data.getParcelableExtra("resourceFolder");
                if (resourceFolder != null) {
                    dataChanged = true;
                    // The replacement takes over the old entry's parent and children, so
                    // navigation and the cached subtree survive the edit.
                    for (int i = 0; i < resources.size(); i++) {
                        Resource r = resources.get(i);
                        if (StringUtils3.isEqual(r.getCataid(), resourceFolder.getCataid())
                                && StringUtils3.isEqual(r.getId(), resourceFolder.getId())) {
                            Resource tmp = resources.remove(i);
                            resourceFolder.setParent(tmp.getParent());
                            resourceFolder.setSubResource(tmp.getSubResource());
                            resources.add(i, resourceFolder);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    // The same replacement is made in the cached children, which are a separate
                    // list from the adapter's.
                    for (int i = 0; i < folder.getSubResource().size(); i++) {
                        Resource r = folder.getSubResource().get(i);
                        if (StringUtils3.isEqual(r.getCataid(), resourceFolder.getCataid())
                                && StringUtils3.isEqual(r.getId(), resourceFolder.getId())) {
                            folder.getSubResource().remove(i);
                            folder.getSubResource().add(i, resourceFolder);
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_SORT_RESOURCES) {
            // After sorting, the current folder is shown again from its cache. A non-negative
            // "topicIndex" from the editor is stored on the group.
            if (resultCode == RESULT_OK) {
                dataChanged = true;

                //重置目录
                openFolder(folder);

                if (data != null) {
                    int index = data.getIntExtra("topicIndex", -1);
                    if (index >= 0) {
                        group.setTopicIndex(index);
                    }
                }
            }
        } else if (requestCode == REQUEST_MOVE_RESOURCE) {
            // Removes the moved item from the current folder's cache, looks up the target folder
            // by id, clears that folder's cached children so it reloads when opened, then clears
            // the root's children and redraws the current folder from its cache.
            if (resultCode == RESULT_OK && data != null) {
                dataChanged = true;

                String targetId = data.getStringExtra("folderId");
                long targetCfid = data.getLongExtra("folderCfid", -1);

                // The item being moved is the one stored by beginMoveResource.
                Resource originalResource = selectedResources.get(0);

                //delete
                Iterator< Resource > iterator = folder.getSubResource().iterator();
                // The item is matched on cataid and id, and only the first match is removed.
                while (iterator.hasNext()) {
                    Resource r = iterator.next();
                    if (StringUtils3.isEqual(r.getCataid(), originalResource.getCataid())
                            && StringUtils3.isEqual(r.getId(), originalResource.getId())) {
                        iterator.remove();
                        break;
                    }
                }

                //reset the target folder so that it is loaded again
                Queue< Resource > queue = new ArrayDeque<>();
                // Breadth-first search from the top of the tree over folder children only. For
                // example, with root → A, B and A → C, a target of C polls root, A and B, then
                // matches C and clears its cached children. selectedResources is only emptied when
                // the target had cached children.
                queue.add(findRootResource());
                while (queue.size() != 0) {
                    Resource res = queue.poll();
                    if (StringUtils3.isEqual(res.getId(), targetId)) {
                        if (res.getSubResource() != null) {
                            res.setSubResource(null);
                            selectedResources.clear();
                        }
                        break;
                    }

                    List< Resource > tmp = res.getSubResource();
                    if (tmp != null && !tmp.isEmpty()) {
                        for (Resource r : tmp) {
                            if (StringUtils3.isEqual(r.getCataid(), "100000017")) {
                                queue.add(r);
                            }
                        }
                    }
                }
                queue.clear();

                // Clearing the root's children makes the root reload when it is opened next.
                rootResource.setSubResource(null);
                openFolder(folder);
            }
        }
    }

    /**
     * Runs on the loader's background thread before onLoadFinished. It parses each response by
     * loader id: a status for adds and deletes, a Resource list for folders, and a Group object
     * for the group.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        switch (id) {
            case LOADER_ADD_RESOURCE:
                DataParser.parseResultStatus(context, result);
                break;

            case LOADER_LOAD_FOLDER:
                DataParser.parseList3(context, result, Resource.class);

                // 无权添加文件夹时，移除超出账号版权等级的应用资源
                if (!canAddFolder(group) && result.getStatus() == 1) {
                    List< Resource > resources = (List< Resource >) result.getData();
                    Iterator< Resource > iterator = resources.iterator();
                    while (iterator.hasNext()) {
                        Resource resource = iterator.next();
                        if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
                            AppInfo appInfo = (AppInfo) resource.getContents();
                            if (AccountManager.getInstance().getAccount().getCopyRight() < appInfo.getLevel()) {
                                iterator.remove();
                            }
                            // Kept entries of that type have their contents set to null after the
                            // check.
                            resource.setContents(null);
                        }
                    }
                }
                break;

            case LOADER_LOAD_GROUP:
                DataParser.parseObject(context, result, Group.class);
                break;

            case LOADER_DELETE_RESOURCE:
                DataParser.parseResultStatus(context, result);
                break;
        }
    }

    /**
     * Reloading the group on every resume also refreshes the permissions and the current folder
     * after any child screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadGroupInfo();
    }

    /**
     * The shared ResourceManager and ResourceEditorRouter keep these listeners, which reach back
     * into this activity, so they are unset before it goes away.
     */
    @Override
    public void onDestroy() {
        ResourceManager.getInstance().setSelectListener(null);
        selectedListener = null;

        ResourceEditorRouter.getInstance().setMoveListener(null);
        moveSourceListener = null;

        ResourceEditorRouter.getInstance().setSelectionListener(null);
        moveTargetListener = null;

        super.onDestroy();
    }


    /**
     * Inside a subfolder, back cancels pending add and folder loads and shows the parent from its
     * cache. At the top level it leaves through finishWithResult.
     */
    @Override
    public void onBackPressed() {
        Resource parent = folder.getParent();
        if (parent == null) {
            finishWithResult();
        } else {
            // A folder load left running would, once finished, open the folder that was just left.
            getSupportLoaderManager().destroyLoader(LOADER_ADD_RESOURCE);
            getSupportLoaderManager().destroyLoader(LOADER_LOAD_FOLDER);
            loadingView.setVisibility(View.GONE);

            openFolder(parent);
        }
    }

    /**
     * Follows parent links from the current folder to the top node, which is the starting folder
     * or an ancestor linked above it.
     */
    private Resource findRootResource() {
        Resource root = folder;
        while (root.getParent() != null) {
            root = root.getParent();
        }

        return root;
    }

    /**
     * Given to the editor screen: it exposes the current folder as the source and turns each
     * reported move into a tree update. Note the swapped argument order in the call to
     * moveResource.
     */
    private ResourceEditorRouter.ResourceMoveListener moveSourceListener = new ResourceEditorRouter.ResourceMoveListener() {
        @Override
        public Resource getSourceResource() {
            return folder;
        }

        @Override
        public void onResourceMoved(Resource source, Resource target) {
            moveResource(target, source);
        }
    };

    /**
     * Given to the move screen: it exposes the item being moved, offers the synthetic root as the
     * starting selection, and applies swaps to the tree.
     */
    private ResourceEditorRouter.ResourceSelectionListener moveTargetListener = new ResourceEditorRouter.ResourceSelectionListener() {

        @Override
        public List< Resource > getSelectedResources() {
            return selectedResources;
        }

        @Override
        public Resource getSelectedResource() {
            return rootResource;
        }

        @Override
        public void onResourcesSwapped(Resource target, Resource source) {
            moveResource(target, source);
        }
    };

    /**
     * Records the single item to move and registers the selection listener before starting the
     * move screen, which reads the item through that listener.
     */
    private void beginMoveResource(Resource resource) {
        selectedResources.clear();
        selectedResources.add(resource);
        ResourceEditorRouter.getInstance().setSelectionListener(moveTargetListener);
        startActivityForResult(ResourceEditorRouter.getInstance().createMoveIntent(this, group),
                REQUEST_MOVE_RESOURCE);
    }

    /**
     * Attaches a moved item to its target folder in the cached tree and redraws the current
     * folder. A target equal to the top node gets it appended directly; otherwise a breadth-first
     * search over loaded folders finds the target by id.
     */
    private void moveResource(Resource target, Resource resourceSource) {
        Resource source = findRootResource();
        // Here "source" is the top of the tree and resourceSource is the item being moved.
        if (StringUtils3.isEqual(source.getId(), target.getId())) {
            //move to root
            resourceSource.setParent(source);
            source.getSubResource().add(resourceSource);
            openFolder(folder);
        } else {
            //嵌套查目标文件夹
            Queue< Resource > queue = new ArrayDeque<>();
            queue.add(source);
            while (queue.size() != 0) {
                Resource res = queue.poll();
                List< Resource > tmp = res.getSubResource();
                // Folders whose children were never loaded are not searched, so a target below
                // them is not found and the tree is left unchanged.
                if (tmp == null) continue;

                for (Resource r : tmp) {
                    if (StringUtils3.isEqual(r.getCataid(), "100000017")) {
                        if (StringUtils3.isEqual(r.getId(), target.getId())) {
                            resourceSource.setParent(r);
                            // A target with no cached list gets a new one containing just the
                            // moved item.
                            if (r.getSubResource() == null) {
                                r.setSubResource(new ArrayList<Resource>());
                            }
                            r.getSubResource().add(resourceSource);

                            openFolder(folder);
                            break;
                        } else {
                            queue.add(r);
                        }
                    }
                }
            }
        }
    }

    /**
     * True only for a non-null group whose isCheck equals 1. In that case sharing asks for
     * confirmation first.
     */
    private boolean isGroupChecked(Group group) {
        return group != null && group.getIsCheck() == 1;
    }

    /**
     * Null-safe check of the add-folder permission, used during background parsing of folder
     * loads.
     */
    private boolean canAddFolder(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddDataFolder() == 1;
    }
}
