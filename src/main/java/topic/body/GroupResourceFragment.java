/*
 * Shows a group's resources as a swipeable list. Members can open folders and, depending on the
 * group's permission flags, add, move, rename or delete items. Startup loads the group;
 * handleGroupLoaded then calls openFolder. openFolder either shows a folder's cached subResource
 * list or fetches it through loadSubFolder and comes back once the list arrives. Fetched children
 * are linked to their parent, so an in-memory tree rooted at getTopFolder builds up; back
 * navigation, moves and edits walk and patch it. Every request runs through the activity's
 * LoaderManager under a fixed id per kind and is routed by ResourceLoaderCallbacks.
 */
package topic.body;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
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
import com.elnoren.mobile.group.branch.ResourceAdapter;
import com.elnoren.mobile.group.ui.GroupResourceAdapter;
import com.elnoren.mobile.group.ui.ResourceFolderCreatorActivity;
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
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api.ApiUrls2;
import app.base.ResourceUtils;
import app.base.popup.PopupManager;
import app.base2.Codes;
import app.cloud.upload.DalneTiaUtils;
import app.course.list.ResourceHelper;
import app.course.list.ResourceLauncher;
import app.course.list.ResourceManager;
import app.forward.AttachmentFactory;
import app.forward.ForwardBuilder;
import app.iclass.sync.TempDataCache;
import app.lifecycle.FragmentLauncher;
import app.lifecycle.MessageBus;
import app.lifecycle.MessageReceiver;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.common.widget.PopupMenu;
import app.note.detail2.NoteListFragment;
import app.speech.ScreenUtils;
import app.base.BaseFragment;
import com.alibaba.android.arouter.launcher.ARouter;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import json.JsonParser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

/**
 * Loaders built in ResourceLoaderCallbacks report to this fragment as their OnCompleteListener.
 * Each Result is therefore parsed on the loader thread in onCompleteInBackground before
 * onLoadFinished handles it on the main thread.
 */
public class GroupResourceFragment extends BaseFragment implements View.OnClickListener, DataLoader.OnCompleteListener, AdapterView.OnItemClickListener {
    /**
     * These values are compared with sourceType. With FROM_SHARE the add menu and the clickable
     * empty tip are never offered, and the right toolbar action becomes a share button.
     */
    public static final int FROM_GROUP = 0;
    public static final int FROM_SHARE = 1; //是来自分享界面的

    /**
     * One fixed id per request kind. Each starter destroys the loader with its id before
     * initLoader, so at most one request of each kind is live. onCreateLoader and onLoadFinished
     * switch on these ids.
     */
    public static final int GROUP_LOADER_ID = 0x0000FF33;
    public static final int LIST_LOADER_ID = 0x0000FF31;
    public static final int SAVE_LOADER_ID = 0x0000FF30;
    public static final int DELETE_LOADER_ID = 0x0000FF32;
    /**
     * Request codes for startActivityForResult and FragmentLauncher, matched one by one in
     * onActivityResult.
     */
    public static final int REQUEST_COUNT_LOADING = 0x0000FF27;
    public static final int REQUEST_CREATE_FOLDER = 0x0000FF23;
    public static final int REQUEST_EDIT_FOLDER = 0x0000FF24;
    public static final int REQUEST_SELECT_RESOURCE = 0x0000FF25;
    public static final int REQUEST_MOVE_RESOURCE = 0x0000FF26;
    public static final int REQUEST_SELECT_NOTE = 0xEF20;
    public static final int REQUEST_SELECT_CLOUD = 0xEF22;

    /**
     * Read from the "aboutResourceCount" argument. When it equals 1, dataChanged is set and the
     * group is known, exitPage runs ResourceCountLoading before the activity closes.
     */
    public int aboutResourceCount;

    public Context context;
    public Group group;
    public String groupId;
    public String bbsId;
    public int sourceType;//0为从小组过来的，1为从分享界面过来的

    /**
     * Synthetic root built by createRootFolder with cfid -1. It is given to the move screen
     * through folderMoveListener, and its cached children are dropped after every move result.
     */
    public Resource rootFolder;
    /**
     * Folder currently on screen. openFolder only switches to a folder once that folder's children
     * are cached, and its subResource list is the cache that resources mirrors.
     */
    public Resource folder;
    /**
     * List the adapter displays. openFolder refills it from folder.getSubResource(), and the
     * create, edit and delete handlers patch it in place alongside the cache.
     */
    public ArrayList<Resource> resources = new ArrayList<>();

    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView leftAction2;
    public ActionView rightAction;
    public AppCompatTextView titleView;
    public ResourceAdapter adapter;
    public ListFooter footer;

    public SwipeRecyclerView listView;
    public View emptyTip;
    public TextView emptyMessage;
    public View tvTip;

    public View loadingView;
    public View reloadView;
    public TextView loadingText;

    /**
     * Set to true after every successful save, create, edit, move or delete, and read by exitPage
     * to decide whether counts must be refreshed before leaving.
     */
    public boolean dataChanged;
    /**
     * Filled by startMoveResource with exactly one item. The move screen reads it through
     * folderMoveListener, and the REQUEST_MOVE_RESOURCE result reads its element at index 0.
     */
    public List<Resource> movingResources = new ArrayList<>();
    public ResourceLauncher resourceOpener = new ResourceLauncher();
    public ForwardBuilder resourceConverter;
    /**
     * Main-thread handler used by updateEmptyView to run loadMoreIfNeeded 200 ms after the list
     * content changes.
     */
    public Handler handler = new Handler();

    public CToolbar.ToolbarActionListener toolbarClickListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // leftAction goes up one folder through onBackPressed, while leftAction2 leaves the
            // page through exitPage at any depth.
            if (view == leftAction) {  //左上角的返回
                onBackPressed();
            } else if (view == leftAction2) {
                exitPage();
            }
        }
    };

    /**
     * Permission rules for per-item actions, each allowed only when the flag equals 1. Items with
     * cataid "100000017", which this code opens and renames as folders, use the folder delete
     * flag. Other items use the general delete flag. Moving needs addData, and renaming is limited
     * to those folder items with modifyDataFolder.
     */
    public GroupResourceAdapter.MenuListener resourceActionListener = new GroupResourceAdapter.MenuListener() {
        @Override
        public void onMove(Resource resource) {
            startMoveResource(resource);
        }

        @Override
        public void onRename(Resource resource) {
            openEditFolder(resource);
        }

        @Override
        public void onDelete(Resource resource) {
            confirmDelete(resource);
        }

        @Override
        public boolean canDelete(Resource resource) {
            if (StringUtils3.isEqual("100000017", resource.getCataid())) {
                return group.getGroupAuth().getDelDataFolder() == 1;
            } else {
                return group.getGroupAuth().getDelData() == 1;
            }
        }

        @Override
        public boolean canMove(Resource resource) {
            return group.getGroupAuth().getAddData() == 1;
        }

        @Override
        public boolean canRename(Resource resource) {
            return StringUtils3.isEqual("100000017", resource.getCataid()) &&
                    group.getGroupAuth().getModifyDataFolder() == 1;
        }
    };

    /**
     * Row taps, subscribe and option actions go to ResourceItemActionListener, which reads this
     * fragment's context, group and launcher through the static accessors near the end of the
     * class.
     */
    public ResourceAdapter.OnResourceActionListener adapterListener = new ResourceItemActionListener(this);

    /**
     * The pressed position is ignored. Any long press opens the folder picker, but only after the
     * group is known and its addData flag is 1.
     */
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            // 打开选择文件夹界面
            if (group != null && group.getGroupAuth().getAddData() == 1) {
                openFolderPicker();
            }
        }
    };

    /**
     * Registered with ResourceManager by openResourceSelector. The incoming list is copied first
     * because it is cleared immediately afterwards. Without the copy, addResources would receive
     * an empty list.
     */
    public ResourceManager.ResourceCallback selectionListener = new ResourceManager.ResourceCallback() {
        @Override
        public void onResourcesSelected(List<Resource> list) {
            if (list != null && !list.isEmpty()) {
                List<Resource> res = new ArrayList<>();
                res.addAll(list);
                list.clear();
                addResources(res);
            }
        }
    };

    /**
     * Registered with ResourceEditorRouter by openFolderPicker. It gives the edit screen the
     * current folder and applies each reported move to the in-memory tree through
     * moveResourceInto.
     */
    public ResourceEditorRouter.ResourceMoveListener folderPickerListener = new ResourceEditorRouter.ResourceMoveListener() {
        @Override
        public Resource getSourceResource() {
            return folder;
        }

        @Override
        public void onResourceMoved(Resource sourceFolder, Resource targetFolder) {
            // 移动到指定文件夹
            moveResourceInto(sourceFolder, targetFolder);
        }
    };

    /**
     * Registered by startMoveResource. It gives the move screen the single item in movingResources
     * plus the synthetic root, and applies swaps to the tree through moveResourceInto.
     */
    public ResourceEditorRouter.ResourceSelectionListener folderMoveListener = new ResourceEditorRouter.ResourceSelectionListener() {
        @Override
        public List<Resource> getSelectedResources() {
            return movingResources;
        }

        @Override
        public Resource getSelectedResource() {
            return rootFolder;
        }

        @Override
        public void onResourcesSwapped(Resource sourceFolder, Resource targetFolder) {
            moveResourceInto(sourceFolder, targetFolder);
        }
    };

    /**
     * Registered with the host's MessageBus in onActivityCreated and removed in onDestroyView. For
     * message id 14720 with a bundle, the "value" string is parsed into files for the current
     * account. Non-null entries are converted to resources and added in one batch.
     */
    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int messageId, Bundle bundle) {
            if (messageId == 14720 && bundle != null) {
                String selectedFiles = bundle.getString("value");
                ArrayList<DalneTiaFile1> dalneTiaFiles = DalneTiaUtils.parseDalneTiaFileList(selectedFiles, AccountManager.getInstance().getCurrentAccount());
                if (dalneTiaFiles != null && !dalneTiaFiles.isEmpty()) {
                    List<Resource> res = new ArrayList<>();
                    for (int i = 0; i < dalneTiaFiles.size(); i++) {
                        DalneTiaFile1 file = dalneTiaFiles.get(i);
                        if (file != null) {
                            res.add(resourceConverter.dalneTiaToResource(file, AccountManager.getInstance().getCurrentAccount()));
                        }
                    }
                    if (!res.isEmpty()) {
                        addResources(res);
                    }
                }
            }
        }
    };

    /**
     * onCreateView reads the arguments set here: "group", "groupId", "bbsId", "folder",
     * "aboutResourceCount" and "from".
     */
    public static GroupResourceFragment newInstance(Bundle args) {
        GroupResourceFragment fragment = new GroupResourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_collected_resource_new, container, false);
        Bundle extras = getArguments();
        // The root is built before the arguments are read, so it exists even when the arguments
        // are missing.
        rootFolder = createRootFolder();
        if (extras != null) {
            group = extras.getParcelable("group");
            groupId = extras.getString("groupId");
            bbsId = extras.getString("bbsId");
            folder = extras.getParcelable("folder");
            aboutResourceCount = extras.getInt("aboutResourceCount");
            sourceType = extras.getInt("from");
        }
        // groupId and bbsId fall back to the group's own values only when the arguments left them
        // empty. For example, a passed group with id "g1" and no "groupId" argument gives groupId
        // "g1".
        if (group != null) {
            if (StringUtils3.isEmpty(groupId)) {
                groupId = group.getId();
            }
            if (StringUtils3.isEmpty(bbsId)) {
                bbsId = group.getBbsid();
            }
        }
        // Must be set before any picker result arrives, because every conversion of files or notes
        // into resources goes through it.
        resourceConverter = ForwardBuilder.getInstance();
        // initView must run before loadGroup, because loadGroup toggles loadingView and
        // reloadView, which initView looks up.
        initView(rootView);
        loadGroup();
        return rootView;
    }

    @Override
    public void onClick(View v) {


    }

    /**
     * Always returns true, so the host never handles back itself. At the top folder the page
     * exits. Otherwise any pending save or list request is destroyed so its result cannot reopen
     * the child folder, and the parent is reopened from its cache.
     */
    @Override
    public boolean onBackPressed() {
        Resource parent = folder.getParent();
        if (parent == null) {//最顶级了
            exitPage();
        } else {//不在资料夹最顶层
            getActivity().getSupportLoaderManager().destroyLoader(SAVE_LOADER_ID);
            getActivity().getSupportLoaderManager().destroyLoader(LIST_LOADER_ID);
            loadingView.setVisibility(View.GONE);
            openFolder(parent);
        }
        return true;
    }

    private void initToolbar(View v) {
        // The toolbar is hidden, but its listener and views are still wired, because updateTitle
        // and updateRightAction use titleView, leftAction2 and rightAction.
        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(toolbarClickListener);
        titleView = toolbar.getTitleView();

        // folder.getContents() is cast to FolderInfo, so the folder passed in must carry folder
        // content.
        String folderName = ((FolderInfo) folder.getContents()).getFolderName();

        if (StringUtils3.isEmpty(folderName)) {
            folderName = "";
        }
        // A cfid of -1 marks the synthetic root from createRootFolder, which shows the group_res
        // string instead of a folder name.
        if (ResourceHelper.getFolderInfo(folder).getCfid() == -1) {
            titleView.setText(getResources().getString(R.string.group_res));
        } else {
            titleView.setText(folderName);
        }

        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Titles of 8 or more characters use 14sp and shorter ones 18sp. A 10-character folder
            // name gets 14sp, while a 5-character one gets 18sp.
            @Override
            public void afterTextChanged(Editable s) {

                if (titleView.getText().length() >= 8) {
                    titleView.setTextSize(14);
                } else {
                    titleView.setTextSize(18);
                }
            }
        });


        leftAction = toolbar.getLeftAction();
        leftAction2 = toolbar.getLeftAction2();
        leftAction2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_colose_gray_24dp, 0, 0, 0);
        rightAction = toolbar.getRightAction();
    }

    /**
     * The entries depend on the permission flags: addDataFolder adds the new-folder entry, and
     * addData adds the edit and add-resource entries. With neither flag, no menu appears.
     */
    private void showAddMenu(View anchor) {
        List<String> items = new ArrayList<>();
        if (group.getGroupAuth().getAddDataFolder() == 1) {
            items.add(getString(R.string.menu_group_list_new_folder));
        }
        if (group.getGroupAuth().getAddData() == 1) {
            items.add(getString(R.string.menu_group_list_edit));
            items.add(getString(R.string.menu_group_add_resource));
        }
        if (items.isEmpty()) {
            //没有任何可添加的项目
            return;
        }
        PopupMenu menu = new PopupMenu();
        menu.setItems(context, items);
        // Anchored to rightAction rather than the anchor argument, offset 8dp horizontally and 1dp
        // vertically from its bottom end.
        menu.show(rightAction, Gravity.END | Gravity.BOTTOM, DisplayUtils.dpToPx(context, 8), ScreenUtils.dip2px(context, 1));
        menu.setItemListener(new PopupMenu.ActionSheetItemListener() {

            @Override
            public void onItemSelected(String item) {
                menu.dismiss();
                // The choice is matched by comparing the label text against the same string
                // resources used to build the menu, so labels and these checks must stay in step.
                if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_new_folder))) {
                    openCreateFolder();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_add_resource))) {
                    showAddResourceMenu();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_edit))) {
                    openFolderPicker();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered only when the host activity implements MessageBus. Otherwise
        // no messages arrive.
        if (getActivity() instanceof MessageBus) {
            ((MessageBus) getActivity()).addMessageReceiver(messageReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MessageBus && messageReceiver != null) {
            ((MessageBus) getActivity()).removeMessageReceiver(messageReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Clears this fragment's callbacks from the ResourceManager and ResourceEditorRouter
     * singletons and nulls the fields, so the singletons stop holding listeners that point back
     * into this fragment.
     */
    @Override
    public void onDestroy() {
        ResourceManager.getInstance().setCallback(null);
        selectionListener = null;
        ResourceEditorRouter.getInstance().setMoveListener(null);
        folderPickerListener = null;
        ResourceEditorRouter.getInstance().setSelectionListener(null);
        folderMoveListener = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View v) {
        initToolbar(v);
        // updateTitle reads folder's FolderInfo, so the "folder" argument must be present by now.
        updateTitle();

        listView = (SwipeRecyclerView) v.findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter wraps the same resources list object. After every mutation of resources,
        // notifyDataSetChanged refreshes the rows.
        adapter = new ResourceAdapter(context, resources);
        footer = new ListFooter(getActivity());
        footer.contentView.setBackgroundColor(getResources().getColor(R.color.white));
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        // Loading stays disabled here; only loadMoreIfNeeded switches the footer on.
        footer.setLoadEnable(false);
        adapter.addFooterView(footer);
        adapter.setListener(adapterListener);
        // Decided once, using the group from the arguments, because the server copy loaded by
        // handleGroupLoaded arrives later and does not revisit this setting.
        if (canAddFolder(group)) {
            listView.setSwipeMenuCreator(swipeMenuCreator);
        }
        listView.setOnItemMenuClickListener(swipeMenuClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setAdapter(adapter);

        emptyTip = v.findViewById(R.id.empty_tip);
        emptyMessage = (TextView) emptyTip.findViewById(R.id.tv_empty_message);
        setupEmptyTipText();
        emptyTip.setVisibility(View.GONE);

        tvTip = v.findViewById(com.fanzhou.R.id.tvTip);

        loadingView = v.findViewById(com.fanzhou.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) v.findViewById(R.id.tvLoading);
        reloadView = v.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
    }

    /**
     * Popup anchored to titleView with four choices. Library resources go to openResourceSelector,
     * files to openWebHelp, cloud to selectFromDalneTia and notes to selectFromNotes.
     */
    public void showAddResourceMenu() {
        ResourcePickerPopup pickerPopup = new ResourcePickerPopup(context, titleView);
        pickerPopup.setListener(new ResourcePickerPopup.ResourcePickerListener() {
            @Override
            public void onResourceSelected() {
                openResourceSelector();
            }

            @Override
            public void onFileSelected() {
                openWebHelp();
            }

            @Override
            public void onCloudSelected() {
                selectFromDalneTia();
            }

            @Override
            public void onNoteSelected() {
                selectFromNotes();
            }
        });
        pickerPopup.show();
    }



    /**
     * A transparent highlight keeps the clickable span from showing a colored block when tapped.
     */
    private void setHighlightNoColor(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Both tips are hidden first. An empty list then shows the clickable emptyTip when
     * addDataFolder is 1 and the page did not come from share, and the plain tvTip otherwise. A
     * non-empty list shows neither tip.
     */
    private void updateEmptyView() {
        emptyTip.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
        if ((resources != null && resources.isEmpty())) {
            if (group.getGroupAuth().getAddDataFolder() == 1 && sourceType != FROM_SHARE) {
                emptyTip.setVisibility(View.VISIBLE);
            } else {
                tvTip.setVisibility(View.VISIBLE);
            }
        }

        // The footer is disabled and the load-more check is deferred 200 ms through handler.
        footer.setLoadEnable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreIfNeeded();
            }
        }, 200);
    }

    /**
     * Colors and makes clickable only the tag's first occurrence inside the text. If the tag
     * starts at index 5 and has 4 characters, the span covers characters 5 to 8. When the tag is
     * absent, the text is shown without spans.
     */
    private void setupEmptyTipText() {
        String text = getString(R.string.topiclist_add_resource);
        String tag = getString(R.string.topiclist_add_resource_tag);
        int position = text.indexOf(tag);
        if (position < 0) {
            emptyMessage.setText(text);
        } else {
            SpannableString spannableString = new SpannableString(text);
            ForegroundColorSpan colorSpan =
                    new ForegroundColorSpan(0xFF0099FF);
            spannableString.setSpan(colorSpan, position, position + tag.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showAddResourceMenu();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xFF0099FF);
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickSpan, position, position + tag.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // LinkMovementMethod is what delivers taps to the ClickableSpan; without it, the
            // add-resource link would not respond.
            emptyMessage.setMovementMethod(LinkMovementMethod.getInstance());
            emptyMessage.setText(spannableString);
            setHighlightNoColor(emptyMessage);
        }
    }

    /**
     * Cloud selection allows up to 20 items with folders enabled. It restricts subscribed items to
     * the listed cataids while leaving supportExp empty.
     */
    private void selectFromDalneTia() {
        ArrayList<String> subscribeSupportExp = new ArrayList<>();
        subscribeSupportExp.add("100000001");
        subscribeSupportExp.add("100000006");
        subscribeSupportExp.add("100000017");
        subscribeSupportExp.add("100000019");
        subscribeSupportExp.add("100000018");
        subscribeSupportExp.add("100000020");
        subscribeSupportExp.add("100000021");
        subscribeSupportExp.add("100000015");
        subscribeSupportExp.add("100000005");
        CloudSelectRules cloudSelectRules = new CloudSelectRules();
        cloudSelectRules.setMaxCount(20);
        cloudSelectRules.setTitleClickAble(0);
        cloudSelectRules.setSupportExp(new ArrayList<String>());
        cloudSelectRules.setFolderEnable(1);
        cloudSelectRules.setChooseResource(1);
        cloudSelectRules.setSubscribeSupportExp(subscribeSupportExp);

        // The result arrives through an observed stream bound to this fragment's lifecycle.
        // DalneTiaFile1 entries are converted, Resource entries are used as they are, and other
        // types are dropped. Only a non-empty result is saved.
        ARouter.getInstance().navigation(IDalneTiaService.class)
                .selectFiles(this, cloudSelectRules)
                .observe(this, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> list) {
                        if (list != null) {
                            List<Resource> res = new ArrayList<>();
                            for (Object o : list) {
                                if(o instanceof DalneTiaFile1){
                                    res.add(resourceConverter.dalneTiaToResource((DalneTiaFile1) o, AccountManager.getInstance().getCurrentAccount()));
                                }else if(o instanceof Resource){
                                    res.add((Resource) o);
                                }

                            }
                            if (!res.isEmpty()) {
                                addResources(res);
                            }
                        }
                    }
                });
    }

    /**
     * Opens the note list in choice mode. The chosen notes come back through TempDataCache under
     * "listSelected", which onActivityResult reads for REQUEST_SELECT_NOTE.
     */
    private void selectFromNotes() {
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putInt(Codes.EXTRA_FROM, Codes.CODE_24);
        FragmentLauncher.startFragmentForResult(this, NoteListFragment.class, args, REQUEST_SELECT_NOTE);
    }

    /**
     * Opens ApiUrls2.defaultPageUrl() in WebAppViewerActivity without expecting a result.
     */
    private void openWebHelp() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.defaultPageUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Uses the same cataid list as selectFromDalneTia. The picks return through selectionListener,
     * registered just before the activity starts, not through onActivityResult.
     */
    private void openResourceSelector() {
        ArrayList<String> subscribeSupportExp = new ArrayList<>();
        subscribeSupportExp.add("100000001");
        subscribeSupportExp.add("100000006");
        subscribeSupportExp.add("100000017");
        subscribeSupportExp.add("100000019");
        subscribeSupportExp.add("100000018");
        subscribeSupportExp.add("100000020");
        subscribeSupportExp.add("100000021");
        subscribeSupportExp.add("100000015");
        subscribeSupportExp.add("100000005");
        Intent intent = ResourceSelectorFragment.createIntentWithSupports(context,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                subscribeSupportExp, Integer.MAX_VALUE, 20);
        ResourceManager.getInstance().setCallback(selectionListener);
        startActivity(intent);
    }

    /**
     * Both the Resource and its JSON-serialized FolderInfo carry cfid -1. getFolderInfo, recsUrl
     * and the title check all rely on this to recognize the root.
     */
    private Resource createRootFolder() {
        Resource root = new Resource();
        root.setCfid(-1);
        root.setCataid("100000017");
        FolderInfo rootFolder = new FolderInfo();
        rootFolder.setFolderName(getString(R.string.comment_root_folder));
        rootFolder.setCfid(-1);
        root.setContent(JsonParser.getInstance().toJson(rootFolder));
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity finishes whatever the count screen returns. It forwards the returned
        // data as its own OK result only when the result is OK and carries data.
        if (requestCode == REQUEST_COUNT_LOADING) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else {
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_SELECT_NOTE) {
            if (resultCode == Activity.RESULT_OK) {
                List<Resource> res = new ArrayList<>();
                // The notes list is removed from TempDataCache after this branch for every result
                // code, so a later selection cannot reuse stale notes.
                ArrayList<Note> notes = (ArrayList<Note>)TempDataCache.getInstance().get("listSelected");
                if (notes != null && !notes.isEmpty()) {
                    for (Parcelable o : notes) {
                        // Each note is converted to NoteInfo and stamped with the current
                        // account's id, name and picture as creator before conversion to a
                        // resource.
                        if (o instanceof Note || o instanceof NoteInfo) {
                            NoteInfo noteInfo = NoteInfo.convertFromNote((Note)o);
                            noteInfo.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
                            noteInfo.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
                            noteInfo.setCreaterPic(AccountManager.getInstance().getCurrentAccount().getPic());
                            res.add(resourceConverter.noteToResource(noteInfo, context));
                        }
                    }
                }
                if (!res.isEmpty()) {
                    addResources(res);
                }
            }
            TempDataCache.getInstance().remove("listSelected");
        } else if (requestCode == REQUEST_SELECT_CLOUD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<DalneTiaFile1> cloudList = bundle.getParcelableArrayList("selectedCloudList");
                    if (cloudList != null && !cloudList.isEmpty()) {
                        List<Resource> res = new ArrayList<>();
                        for (DalneTiaFile1 file : cloudList) {
                            if (file != null) {
                                res.add(resourceConverter.dalneTiaToResource(file, AccountManager.getInstance().getCurrentAccount()));
                            }
                        }
                        if (!res.isEmpty()) {
                            addResources(res);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            // The new folder is linked to the current folder and appended to both its cache and
            // the displayed list. This happens only when the current folder's children are already
            // cached.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Resource folder = data.getParcelableExtra("resourceFolder");
                if (folder != null && this.folder.getSubResource() != null) {
                    dataChanged = true;
                    folder.setParent(this.folder);
                    this.folder.getSubResource().add(folder);
                    resources.add(folder);
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            // The entry with the same cataid and id is swapped for the returned folder in the
            // displayed list and then in the cache. The swap keeps the old parent and children, so
            // a renamed folder keeps its loaded subtree.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Resource folder = data.getParcelableExtra("resourceFolder");
                if (folder != null) {
                    dataChanged = true;
                    for (int i = 0; i < resources.size(); i++) {
                        Resource res = resources.get(i);
                        if (StringUtils3.isEqual(res.getCataid(), folder.getCataid()) && StringUtils3.isEqual(res.getId(), folder.getId())) {
                            res = resources.remove(i);
                            folder.setParent(res.getParent());
                            folder.setSubResource(res.getSubResource());
                            resources.add(i, folder);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    for (int i = 0; i < this.folder.getSubResource().size(); i++) {
                        Resource res = this.folder.getSubResource().get(i);
                        if (StringUtils3.isEqual(res.getCataid(), folder.getCataid()) && StringUtils3.isEqual(res.getId(), folder.getId())) {
                            this.folder.getSubResource().remove(i);
                            this.folder.getSubResource().add(i, folder);
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_RESOURCE) {
            // Redisplays the current folder from its cache, which folderPickerListener may already
            // have patched. A returned topicIndex of 0 or more is stored on the group.
            if (resultCode == Activity.RESULT_OK) {
                dataChanged = true;
                openFolder(folder);
                if (data != null) {
                    int index = data.getIntExtra("topicIndex", -1);
                    if (index >= 0) {
                        group.setTopicIndex(index);
                    }
                }
            }
        } else if (requestCode == REQUEST_MOVE_RESOURCE) {
            // First removes the moved item, matched by cataid and id, from the current folder's
            // cache. Then a breadth-first search from the top folder through folder children looks
            // for the target id. When the target is found with a cache, that cache is dropped so
            // the next visit refetches it, and movingResources is emptied.
            if (resultCode == Activity.RESULT_OK && data != null) {
                dataChanged = true;
                String moveToFolderId = data.getStringExtra("folderId");
                long moveToFolderCfid = data.getLongExtra("folderCfid", -1);
                Resource moveResource = movingResources.get(0);
                Iterator<Resource> iterator = folder.getSubResource().iterator();
                while (iterator.hasNext()) {
                    Resource res = iterator.next();
                    if (StringUtils3.isEqual(res.getCataid(), moveResource.getCataid()) &&
                            StringUtils3.isEqual(res.getId(), moveResource.getId())) {
                        iterator.remove();
                        break;
                    }
                }
                Queue<Resource> queue = new ArrayDeque<>();
                queue.add(getTopFolder());
                while (queue.size() != 0) {
                    Resource res = queue.poll();
                    if (!StringUtils3.isEqual(res.getId(), moveToFolderId)) {
                        List<Resource> subResource = res.getSubResource();
                        if (subResource != null && !subResource.isEmpty()) {
                            for (Resource sub : subResource) {
                                if (StringUtils3.isEqual(sub.getCataid(), "100000017")) {
                                    queue.add(sub);
                                }
                            }
                        }
                    } else {
                        if (res.getSubResource() != null) {
                            res.setSubResource(null);
                            movingResources.clear();

                        }
                        break;
                    }
                }
                queue.clear();
                // The root's cached children are cleared so the move screen starts fresh.
                // openFolder then shows the current folder without the moved item.
                rootFolder.setSubResource(null);
                openFolder(folder);
            }
        }
    }

    /**
     * Follows parent links from the current folder up to the node without a parent, which is the
     * top of the loaded tree.
     */
    private Resource getTopFolder() {
        Resource parent = folder;
        while (parent.getParent() != null) {
            parent = parent.getParent();
        }
        return parent;
    }

    /**
     * When counts may be stale (aboutResourceCount 1 and dataChanged), ResourceCountLoading runs
     * first and its result finishes the activity in onActivityResult. Otherwise the activity
     * finishes immediately.
     */
    private void exitPage() {
        if (aboutResourceCount == 1 && dataChanged && group != null) {
            startCountLoading();
        } else {
            getActivity().finish();
        }
    }

    private void startCountLoading() {
        Intent intent = new Intent(context, ResourceCountLoading.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_COUNT_LOADING);
    }

    /**
     * Forwards the whole current folder, with the group, through AttachmentFactory using source
     * type 48.
     */
    private void forwardResource() {
        SourceData data = new SourceData();
        data.setSourceType(48);

        // 分享本文件夹下的所有资料
        data.setResource(folder);
        data.setGroup(group);
        AttachmentFactory.forward(this, data);
    }

    /**
     * Runs on the loader thread before onLoadFinished and parses each response into the Result in
     * place.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        switch (id) {
            case GROUP_LOADER_ID:
                DataParser.parseObject(context, result, Group.class);
                break;
            case SAVE_LOADER_ID:
                DataParser.parseResultStatus(context, result);
                break;
            case LIST_LOADER_ID:
                DataParser.parseList3(context, result, Resource.class);
                if (!canAddFolder(group) && result.getStatus() == 1) {
                    List<Resource> data = (List<Resource>) result.getData();
                    Iterator<Resource> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        Resource res = iterator.next();
                        if (StringUtils3.isEqual(res.getCataid(), "100000001")) {
                            AppInfo appInfo = (AppInfo) res.getContents();
                            if (AccountManager.getInstance().getCurrentAccount().getCopyRight() < appInfo.getLevel()) {
                                iterator.remove();
                                res.setContents(null);
                            }
                        }
                    }
                }
                break;
            case DELETE_LOADER_ID:
                DataParser.parseResultStatus(context, result);
                break;
        }
    }

    private boolean isGroupChecked(Group group) {
        return group != null && group.getIsCheck() == 1;
    }

    /**
     * Null-tolerant check of the addDataFolder flag, used before the group or its GroupAuth may
     * exist.
     */
    private boolean canAddFolder(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddDataFolder() == 1;
    }

    /**
     * The old loader is destroyed before initLoader because LoaderManager reuses an existing
     * loader with the same id and would not issue a new request.
     */
    private void loadGroup() {
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls2.getCircle(groupId, bbsId, AccountManager.getInstance().getCurrentAccount().getPuid(), 256));
        getActivity().getSupportLoaderManager().destroyLoader(GROUP_LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getActivity().getSupportLoaderManager().initLoader(GROUP_LOADER_ID, args, new ResourceLoaderCallbacks());
    }

    /**
     * The server copy replaces the group from the arguments. A missing GroupAuth is replaced by an
     * empty one so the permission checks elsewhere can call getGroupAuth() without a null check.
     * On failure, the reload view retries loadGroup.
     */
    private void handleGroupLoaded(Result result) {
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            if (group.getGroupAuth() == null) {
                group.setGroupAuth(new GroupAuth());
            }
            updateRightAction();
            openFolder(folder);
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGroup();
                }
            });
            ToastUtils2.show(context, result.getMessage());
        }
    }

    /**
     * Three cases: managers outside share mode get the add menu. Share mode gets a share button,
     * but only when the shown list has items. Everyone else gets no right action.
     */
    private void updateRightAction() {
        if (group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddData() == 1 && sourceType != FROM_SHARE) {
            rightAction.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.home_menu_left, 0, 0, 0);
            rightAction.setVisibility(View.VISIBLE);
            rightAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddMenu(v);
                }
            });
        } else if(sourceType == FROM_SHARE){
            if(resources == null || resources.isEmpty()){
                rightAction.setVisibility(View.GONE);
            }else{
                rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
                rightAction.setVisibility(View.VISIBLE);
                rightAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShareClicked();

                    }
                });
            }

        }else{
            rightAction.setVisibility(View.GONE);
        }
    }

    /**
     * Groups whose isCheck equals 1 ask for confirmation before forwarding; others forward
     * directly.
     */
    private void onShareClicked(){
        if(isGroupChecked(group)){
            showShareConfirm();
        }else{
            forwardResource();
        }
    }

    /**
     * Resets the loading text that deleteResource changed. On success, the first item with the
     * same id is removed from the displayed list, then from the current folder's cache, and the
     * empty tip is refreshed.
     */
    private void handleDeleteResult(Result result, Resource resource) {
        loadingText.setText(ResourceUtils.getResString(context, R.string.loading_data_please_wait));
        if (result.getStatus() == 1) {
            dataChanged = true;
            ToastUtils2.show(context, ResourceUtils.getResString(context, R.string.resource_delete_success));
            for (Iterator<Resource> iterator = resources.iterator(); iterator.hasNext(); ) {
                Resource res = iterator.next();
                if (StringUtils3.isEqual(res.getId(), resource.getId())) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateEmptyView();
            for (int i = 0; i < folder.getSubResource().size(); i++) {
                Resource res = folder.getSubResource().get(i);
                if (StringUtils3.isEqual(res.getId(), resource.getId())) {
                    folder.getSubResource().remove(i);
                    break;
                }
            }
        } else {
            ToastUtils2.show(context, result.getMessage());
        }
    }

    /**
     * Each fetched child is linked to the requested folder, and the list becomes that folder's
     * cache. Reopening then takes openFolder's cached branch and shows it. On failure, the screen
     * stays on the previous folder.
     */
    private void handleSubFolderLoaded(Resource resource, Result result) {
        if (result.getStatus() == 1) {
            List<Resource> data = (List<Resource>) result.getData();
            for (Resource sub : data) {
                sub.setParent(resource);
            }
            resource.setSubResource(data);
            openFolder(resource);
        } else {
            ToastUtils2.show(context, result.getMessage());
        }
    }

    private void updateTitle() {

        String folderName = ((FolderInfo) folder.getContents()).getFolderName();

        if (StringUtils3.isEmpty(folderName)) {
            folderName = "";
        }
        // Same title rule as initToolbar, reapplied each time openFolder switches folders.
        if (ResourceHelper.getFolderInfo(folder).getCfid() == -1) {
            titleView.setText(getResources().getString(R.string.group_res));
        } else {
            titleView.setText(folderName);
        }
        // leftAction2 is hidden at every depth, so only back navigation leaves subfolders.
        if (folder.getParent() == null) { //还原到根目录
            leftAction2.setVisibility(View.GONE);
        } else {
            leftAction2.setVisibility(View.GONE);
        }

    }

    /**
     * A target matching the top folder's id gets the item appended directly. Otherwise a
     * breadth-first search over folder children (cataid "100000017") finds the target, gives it a
     * list if it had none, appends the item, links its parent and redisplays the current folder.
     */
    private void moveResourceInto(Resource source, Resource target) {
        Resource top = getTopFolder();
        if (StringUtils3.isEqual(top.getId(), target.getId())) {
            source.setParent(top);
            top.getSubResource().add(source);
            openFolder(folder);
            return;
        }
        Queue<Resource> queue = new ArrayDeque<>();
        queue.add(top);
        while (queue.size() != 0) {
            Resource polled = queue.poll();
            List<Resource> resources = polled.getSubResource();
            if (resources == null) {
                continue;
            }
            for (Resource res : resources) {
                if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                    if (StringUtils3.isEqual(res.getId(), target.getId())) {
                        source.setParent(res);
                        if (res.getSubResource() == null) {
                            res.setSubResource(new ArrayList<Resource>());
                        }
                        res.getSubResource().add(source);
                        openFolder(folder);
                        break;
                    }
                    queue.add(res);
                }
            }
        }
    }

    /**
     * 请求服务器完成之后的回调
     */
    private void handleOperationResult(Result result) {
        // After a successful save, the current folder's cache is dropped, so openFolder fetches it
        // again and shows the added items. The server message is shown in both outcomes.
        if (result.getStatus() == 1) {
            dataChanged = true;
            ToastUtils2.show(context, result.getMessage());
            folder.setSubResource(null);
            openFolder(folder);
        } else {
            ToastUtils2.show(context, result.getMessage());
        }
    }

    /**
     * 打开选择文件夹界面
     */
    public void openFolderPicker() {
        // Registers folderPickerListener before launching, so moves made on the edit screen update
        // this fragment's tree. The screen closes with REQUEST_SELECT_RESOURCE.
        ResourceEditorRouter.getInstance().setMoveListener(folderPickerListener);
        Intent intent = ResourceEditorRouter.getInstance().createEditIntent(context, group);
        startActivityForResult(intent, REQUEST_SELECT_RESOURCE);
    }

    /**
     * 打开新建文件夹页面
     */
    public void openCreateFolder() {
        // The current folder is passed as the parent of the folder to create; the result is
        // handled under REQUEST_CREATE_FOLDER.
        Intent intent = new Intent(context, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.CREATE);
        intent.putExtra("group", group);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * 打开编辑文件夹页面
     */
    private void openEditFolder(Resource res) {
        Intent intent = new Intent(context, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.EDIT);
        intent.putExtra("group", group);
        intent.putExtra("folder", res);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * 移动所选资料
     */
    private void startMoveResource(Resource selection) {
        // Exactly one item is moved at a time; any earlier selection is discarded first.
        movingResources.clear();
        movingResources.add(selection);
        ResourceEditorRouter.getInstance().setSelectionListener(folderMoveListener);
        startActivityForResult(ResourceEditorRouter.getInstance().createMoveIntent(context, group), REQUEST_MOVE_RESOURCE);
    }

    /** Reloads the folder shown (the group page's refresh). */
    public void loadResources() {
        loadSubFolder(folder);
    }

    /**
     * 加载该资料夹下面的子资料
     */
    private void loadSubFolder(Resource resource) {
        // The request is keyed by the group id and the target folder's cfid. The callbacks keep
        // the target resource, so the result attaches to it even if another folder is current when
        // it arrives.
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getActivity().getSupportLoaderManager().destroyLoader(LIST_LOADER_ID);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls2.recsUrl(1, group.getId(), ResourceHelper.getFolderInfo(resource).getCfid()));
        getActivity().getSupportLoaderManager().initLoader(LIST_LOADER_ID, args, new ResourceLoaderCallbacks(resource));
    }

    /**
     * 确认删除资料
     */
    private void confirmDelete(final Resource resource) {
        // The dialog cannot be dismissed by back or outside taps; deletion runs only from the
        // confirm button.
        String msg = getString(R.string.common_delete_remind);
        final CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessageText(msg);
        dialog.setCancelable(false);
        dialog.setConfirmButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteResource(resource);
            }
        });
        dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 删除资料
     */
    private void deleteResource(Resource resource) {
        Bundle args = new Bundle();
        // Folders (cataid "100000017") use the folder delete URL, and every other item uses the
        // record delete URL.
        args.putString("apiUrl", StringUtils3.isEqual("100000017", resource.getCataid()) ? ApiUrls2.getDeleteNoticeUrlFolder(1, group.getId(), resource.getId(), 1) : ApiUrls2.deleteRecsUrl(1, group.getId(), resource.getId(), 0));
        getActivity().getSupportLoaderManager().destroyLoader(DELETE_LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(ResourceUtils.getResString(context, R.string.resource_datamanager_delete_hint));
        getActivity().getSupportLoaderManager().initLoader(DELETE_LOADER_ID, args, new ResourceLoaderCallbacks(resource));
    }

    /**
     * 页面滑至顶部
     */
    public void scrollToTop() {
        // Nothing happens when the first row is already visible. When the last visible row is past
        // 10, the list first jumps to row 10 so the smooth scroll covers at most about ten rows.
        // From rows 40–50 it jumps, then animates up to row 0.
        LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        int firstItem = layoutManager.findFirstVisibleItemPosition();

        if (firstItem == 0) {

            return;
        }

        if (lastItem > 10) {
            listView.scrollToPosition(10);
        }
        listView.smoothScrollToPosition(0);

    }

    /**
     * 打开某个资料夹
     */
    private void openFolder(Resource resource) {
        // A folder without cached children is fetched first and reopened when the fetch arrives. A
        // cached folder is shown at once.
        if (resource.getSubResource() == null) {
            loadSubFolder(resource);
        } else {
            folder = resource;
            updateTitle();
            resources.clear();
            resources.addAll(resource.getSubResource());
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
        // Runs in both branches, because the share button depends on whether the displayed list is
        // empty.
        updateRightAction();
    }

    public OnItemMenuClickListener swipeMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Button positions follow swipeMenuCreator's order: folders have move, rename, delete;
            // other items have move, delete.
            Object item = adapter.getItem(position);
            menuBridge.closeMenu();
            if (item instanceof Resource) {
                Resource resource = (Resource)item;
                if (StringUtils3.isEqual("100000017", resource.getCataid())) {
                    if (menuBridge.getPosition() == 0) {
                        startMoveResource(resource);
                    } else if (menuBridge.getPosition() == 1) {
                        openEditFolder(resource);
                    } else if (menuBridge.getPosition() == 2) {
                        confirmDelete(resource);
                    }
                } else {
                    if (menuBridge.getPosition() == 0) {
                        startMoveResource(resource);
                    } else if (menuBridge.getPosition() == 1) {
                        confirmDelete(resource);
                    }
                }
            }
        }
    };

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            Object item = adapter.getItem(position);
            if (item instanceof Resource) {
                Resource resource = (Resource)item;
                // Every row gets move and delete; only folders (cataid "100000017") get rename
                // between them, which shifts delete to position 2.
                rightMenu.addMenuItem(createSwipeButton(getString(R.string.move_resource), ContextCompat.getColor(context, R.color.public_swipe_menu_blue)));
                if (StringUtils3.isEqual("100000017", resource.getCataid())) {
                    rightMenu.addMenuItem(createSwipeButton(getString(com.fanzhou.R.string.common_rename), ContextCompat.getColor(context, R.color.color_commen_stick)));
                }
                rightMenu.addMenuItem(createSwipeButton(getString(R.string.grouplist_Delete), ContextCompat.getColor(context, R.color.public_swipe_menu_red)));
            }
        }
    };

    private SwipeMenuItem createSwipeButton(String title, int bgColor) {
        measurePaint.setTextSize(DisplayUtils.spToPx(context, 16));
        // Button width is the title's width at 16sp plus 24dp of padding. A title 48px wide on a
        // density-2 screen gives 48 + 48 = 96px. Text color -1 is the ARGB int for opaque white.
        int width = (int) measurePaint.measureText(title) + DisplayUtils.dpToPx(context, 24);
        return new SwipeMenuItem(context)
                .setBackgroundColor(bgColor)
                .setText(title)
                .setHeight(-1)
                .setTextSize(16)
                .setWidth(width)
                .setTextColor(-1);
    }

    /**
     * Scratch Paint reused by every createSwipeButton call for text measurement.
     */
    public Paint measurePaint = new Paint();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Resource resource = (Resource) parent.getItemAtPosition(position);
        // Folder rows open in place through openFolder; everything else launches through
        // ResourceLauncher, which handles login.
        if (StringUtils3.isEqual("100000017", resource.getCataid())) {
            openFolder(resource);
        } else {
            resourceOpener.launchWithLogin(context, this, resource);
        }
    }

    private void addResources(List<Resource> resources) {
        if (resources != null && resources.isEmpty())
            return;

        try {
            // Form fields for the save request: owner type 1, the group id as owner, the account
            // puid as creator when present, the current folder's cfid, atTop 0, and the
            // JSON-serialized list as "data".
            HashMap<String, String> map = new HashMap<>();
            map.put("ownertype", String.valueOf(1));
            map.put("ownerId", group.getId());
            if(!StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getPuid())){
                map.put("creatorId", AccountManager.getInstance().getCurrentAccount().getPuid());
            }
            map.put("cfid", String.valueOf(((FolderInfo) folder.getContents()).getCfid()));
            map.put("atTop", String.valueOf(0));
            String data = JsonParser.getInstance().toJson(resources);
            map.put("data", data);

            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls2.insertRecsUrl());

            getActivity().getSupportLoaderManager().destroyLoader(SAVE_LOADER_ID);
            loadingView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
            // The fields travel in the callbacks object and are put into the loader args as
            // "fieldsMap" in onCreateLoader. If building them throws, the trace is printed and no
            // request starts.
            getActivity().getSupportLoaderManager().initLoader(SAVE_LOADER_ID, args, new ResourceLoaderCallbacks(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each constructor stores the state one request kind needs. The no-argument form serves the
     * group load, the map serves the save, and the resource serves list and delete results.
     */
    public class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public Resource folder;
        public HashMap<String, String> params;

        public ResourceLoaderCallbacks() {
        }

        public ResourceLoaderCallbacks(HashMap<String, String> params) {
            this.params = params;
        }

        public ResourceLoaderCallbacks(Resource resource) {
            folder = resource;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            switch (id) {
                case LIST_LOADER_ID:
                    loader = new DataLoader(context, args);
                    loader.setOnCompleteListener(GroupResourceFragment.this);
                    break;
                case SAVE_LOADER_ID:
                    // Only the save request carries form fields; the other kinds send the URL
                    // alone.
                    args.putSerializable("fieldsMap", params);
                    loader = new DataLoader(context, args);
                    loader.setOnCompleteListener(GroupResourceFragment.this);
                    break;
                case GROUP_LOADER_ID:
                    loader = new DataLoader(context, args);
                    loader.setOnCompleteListener(GroupResourceFragment.this);
                    break;
                case DELETE_LOADER_ID:
                    loader = new DataLoader(context, args);
                    loader.setOnCompleteListener(GroupResourceFragment.this);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The finished loader is destroyed so that a later request with the same id builds a
            // new loader instead of receiving this result again.
            getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case SAVE_LOADER_ID:
                    handleOperationResult(data);
                    break;
                case LIST_LOADER_ID:
                    // folder here is the callbacks' own field, the folder the request was made
                    // for, not the fragment's current folder.
                    handleSubFolderLoaded(folder, data);
                    break;
                case DELETE_LOADER_ID:
                    handleDeleteResult(data, folder);
                    break;
                case GROUP_LOADER_ID:
                    handleGroupLoaded(data);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    // 供同包中的资料操作回调访问
    public static ResourceAdapter getAdapter(GroupResourceFragment fragment) {
        return fragment.adapter;
    }

    /**
     * Returns the value it stores, so callers can set and test in one expression.
     */
    public static boolean setDataChanged(GroupResourceFragment fragment, boolean changed) {
        fragment.dataChanged = changed;
        return changed;
    }

    public static Context getHostContext(GroupResourceFragment fragment) {
        return fragment.context;
    }

    public static Group getGroup(GroupResourceFragment fragment) {
        return fragment.group;
    }

    public static ResourceLauncher getResourceOpener(GroupResourceFragment fragment) {
        return fragment.resourceOpener;
    }

    /**
     * Bottom popup with note, library and cloud entries. The note and cloud entries are hidden, so
     * only the library entry is visible. The popup is registered with PopupManager.
     */
    private void showPopupMenu(View view) {
        final View popView = LayoutInflater.from(context).inflate(R.layout.resource_collection_popwindow_view, null);
        final PopupWindow popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvNote = popView.findViewById(R.id.tvNote);
        TextView tvBookRoom = popView.findViewById(R.id.tvBookRoom);
        TextView tvPcCloud = popView.findViewById(R.id.tvPcCloud);
            tvPcCloud.setVisibility(View.GONE);
            tvNote.setVisibility(View.GONE);
        tvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFromNotes();
                popup.dismiss();
            }
        });
        tvBookRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResourceSelector();
                popup.dismiss();
            }
        });
        tvPcCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFromDalneTia();
                popup.dismiss();
            }
        });

        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(popup);
    }

    /**
     * Runs only while the footer's status is 2. When the adapter holds more items, excluding
     * footers, than the span of visible rows, the footer is enabled and starts loading; otherwise
     * it is disabled. With 30 items and rows 0 to 9 visible, 30 > 9, so loading starts.
     */
    private void loadMoreIfNeeded(){
        if(footer.getStatus() != 2){
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager)listView.getLayoutManager();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        if(listView.getAdapter().getItemCount() - adapter.getFooterViews().size()>lastItem-firstItem){
            footer.setLoadEnable(true);
            footer.startLoad();
        }else{
            footer.setLoadEnable(false);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Forwarding runs only after confirmation; cancel just closes the dialog.
     */
    private void showShareConfirm(){
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessageText("分享后可能会被非本小组人员查看和分享，确定分享吗？");
        dialog.setConfirmButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardResource();

            }
        }).setCancelButton(R.string.comment_cancle, null);
        dialog.show();
    }

}
