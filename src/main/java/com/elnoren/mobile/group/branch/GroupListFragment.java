/*
 * Shows the user's groups and folders with a feed of recent group items, or, when the "from"
 * argument is 1, pages through a keyword search over groups. In folder mode the fragment registers
 * itself and a LoadStateCallback with the GroupManager singleton in onAttach. LoadStateCallback
 * turns load progress into spinners, error views and a rebuild of the shown folder through
 * showFolder. Feed pages come from GroupListViewModel and are kept in dynamicDataCache,
 * updateTimes and indexIds, all keyed by GroupNavigator.parseGroupId of a folder. dynamicDataList
 * is the adapter's copy of the current folder's cache. Group actions such as pinning, joining,
 * quitting and deleting are LiveData requests; most of them ask GroupManager for a REFRESH on
 * success and show the server message.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.viewmodel.GroupListViewModel;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.resource.home.NewHomeSearchActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Data2;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SwipeListView;

import app.account.login.AccountAdapter;
import app.account.login.AccountListener;
import app.account.login.VoidCallback;
import app.api.ApiUrls2;
import app.base.popup.PopupManager;
import app.base2.Codes;
import app.core.AppConfig;
import app.clazz.manage.CourseListFragment;
import app.flower.petal.FlowerManager;
import app.flower.petal.PetalRatioCalculator;
import app.forward.AttachmentFactory;
import app.group.JoinGroupDialog;
import app.group.select.GroupEditorLauncher;
import app.group.select.GroupLoaderBase;
import app.group.select.GroupNavigator;
import app.group.select.TopicManager;
import app.core.mobile.search.SearchHistory;
import search.dao.SearchHistoryDao;
import app.iclass.sync.TempDataCache;
import app.live.player.LiveStatusFetcher;
import app.speech.ScreenUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.net.util.HttpHelper;
import app.qr.QrUtils;
import app.base.BaseFragment;
import app.search.ui.FragmentIntents;
import app.settings.mode.PersonCenterFragment;
import app.common.widget.PopupMenu;
import app.net.http2.DisplayUtils;
import app.util2.ImageUrls;
import exception.message.ExceptionMessages;
import json.JsonParser;
import topic.body.ForwardHistoryManager;
import topic.body.GroupCategoryFragment;
import topic.body.TopicFlowerFragment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

/**
 * 群组列表页
 * 有两种使用场景，由参数 from 确定
 */
public class GroupListFragment extends BaseFragment implements
        GroupManager.DataListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener,
        GroupListAdapter.ItemCallback,
        AdapterView.OnItemLongClickListener,
        GroupManager.GroupChangeListener {
    /**
     * Key for the toolbar style argument; onAttach reads the same literal and updateToolbarState
     * compares the value with ToolbarStyle ordinals.
     */
    public static final String TOOLBAR_STYLE_KEY = "toolbarStyle";

    /**
     * Page size for both feed and search requests. Search pages are numbered loadedFolders.size()
     * / PAGE_SIZE + 1, so with 40 results already received the next request asks for page 3.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Type code passed to loadGroupPage for keyword searches; saveSearchHistory stores its entries
     * under the same value 2.
     */
    public static final int SEARCH_TYPE = 2;

    /**
     * Request codes for screens started from this fragment; onActivityResult uses them to decide
     * whether to rename a folder, reload groups or open the group of a created topic.
     */
    public static final int REQ_EDIT_FOLDER = 36912;
    public static final int REQ_MOVE_FOLDER = 36913;
    public static final int REQ_FOLDER_OPTIONS = 36914;
    public static final int REQ_CREATE_FOLDER = 36915;
    public static final int REQ_CREATE_TOPIC = 32833;

    /**
     * Same value that onItemClick treats as a folder row when read from Group.getIsFolder.
     */
    public static final int TYPE_FOLDER = 1;

    public TextView emptyListTip;
    public LabelHeader marketHeader;
    /**
     * Folder passed in the arguments. canGoBackToParent stops at this folder, so back navigation
     * never rises above the folder the screen was opened on.
     */
    public Group folderArg;
    /**
     * Folder whose contents are on screen. Every per-folder map below is keyed by
     * GroupNavigator.parseGroupId of a folder, and the root folder parses to 0.
     */
    public Group currentFolder;
    /**
     * Result count reported by the last search page; once loadedFolders holds at least this many,
     * the footer switches to its no-more-data state.
     */
    public int totalCount; //总数
    /**
     * Set while a search is queued on the handler, so loadFolderContent ignores repeat calls;
     * SearchTask clears it on the main thread, also when the fragment is no longer added.
     */
    public boolean pendingLoad;
    /**
     * Set by showFolder when the row list is empty and cleared again on login.
     */
    public boolean emptyFlag; //有无数据标识
    public int toolbarStyle;
    /**
     * True while the feed is reloaded from its first page. loadTopicList then ignores the stored
     * cursors, and handleDynamicPage drops the folder's cache before storing the new page.
     */
    public boolean refreshing;
    public LiveStatusFetcher dynamicDataHelper;
    public PetalRatioCalculator shareHelper;
    public UserFlowerData flowerData;
    public FlowerManager scanHelper;
    public GroupLoaderBase groupLoader;
    public SearchBar searchBar;
    public GroupListViewModel viewModel;
    /**
     * Value of the "from" argument; 1 selects search mode through isFromSource, which hides the
     * toolbar and pages groups by keyword instead of showing folder contents.
     */
    public int fromWhere;
    public int showFooterTrigger;
    /**
     * When 1, the add menu at the root uses the folder menu array instead of the root one.
     */
    public int showGroupPlaza;
    public FragmentActivity activity;
    public View container;
    public CToolbar toolbar;
    public ActionView leftAction;
    public AppCompatTextView titleView;
    public boolean userLoading;
    public ActionView rightAction;
    public ActionView rightAction2;
    public View searchBarParent;
    public FooterLoadTrigger footerLoadTrigger;
    public ListFooter listFooter;
    public SwipeListView listView;
    public GroupListAdapter adapter;
    /**
     * Width sent with every feed request: half the screen width after 36dp is taken off. On a
     * 1080px screen at density 3 this is (1080 - 108) / 2 = 486.
     */
    public int itemWidth;
    public View loadingView;
    public View footLoadingView;
    /**
     * Group chosen as the target of the new-topic flow; it is set from forward history, the
     * server's default group or the first shown row.
     */
    public Group pendingFolder;
    public View reloadView;
    public TextView noDataTip;
    /**
     * Created on the constructing thread's looper; SearchTask and openNewTopicFlow post through it
     * so that list and UI work leaves their worker threads.
     */
    public Handler handler = new Handler();
    /**
     * Rows given to the adapter. In folder mode showFolder replaces them with the folder's child
     * list; in search mode handleGroupPage appends new results.
     */
    public List<Group> groups = new ArrayList<>();
    /**
     * Feed items loaded so far for each folder id. handleDynamicPage appends to these lists in
     * place, and togglePraise, handleFollowResult and removeCircleItems edit them.
     */
    public Map<Long, List<DynamicDataInfo>> dynamicDataCache = new HashMap<>();
    /**
     * Feed rows the adapter shows for the current folder; loadDynamicForGroup rebuilds them from
     * dynamicDataCache, with a placeholder header row in front.
     */
    public List<DynamicDataInfo> dynamicDataList = new ArrayList<>();
    /**
     * First visible list position per folder id, saved when a subfolder is entered and removed
     * when the user backs out of a folder.
     */
    public Map<Long, Integer> scrollPositions = new HashMap<>();
    public String keyword = "";//搜索内容部分
    /**
     * Every search result received, duplicates included; its size sets the next page number, and
     * resetListAndLoad empties it to restart paging.
     */
    public List<Group> loadedFolders = new ArrayList<>();
    public boolean loadingFlag = false;
    public FolderChangeListener folderChangeListener = new FolderChangeListener();
    /**
     * Paging cursor per folder id taken from the last feed page. A stored value of -1 makes
     * isFolderSelected false, which stops further feed requests for that folder.
     */
    public Map<Long, Long> updateTimes = new HashMap<>();
    /**
     * Second paging cursor per folder id, sent together with updateTimes on the next feed request.
     */
    public Map<Long, Integer> indexIds = new HashMap<>();
    /**
     * Failed flower-data loads so far; onError in loadFlowerData retries only while this is below
     * 2.
     */
    public int retryCount = 0;

    /**
     * A click on the toolbar body scrolls to the top. The add menu opens only after checkLogin
     * calls back, and the back action is handed to the activity.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View host) {
            if (host == GroupListFragment.this.toolbar) {
                scrollToTop();
            } else if (host == leftAction) { // 返回
                getActivity().onBackPressed();
            } else if (host == rightAction) {
                AccountManager.getInstance().checkLogin(GroupListFragment.this, new VoidCallback() {
                    @Override
                    public void onFinished() {
                        showAddMenu(host);
                    }
                });
            } else if (host == rightAction2) {
                openNewTopicFlow();
            }
        }
    };

    /**
     * Keeps the screen in step with the account. Logout drops every per-folder cache, the saved
     * scroll positions, the flower data and GroupManager's data; login starts a fresh LOAD of
     * groups.
     */
    public AccountListener accountListener = new AccountAdapter() {
        @Override
        public void onLogout() {
            if (!isFinishing()) {
                clearCaches();
                scrollPositions.clear();
                flowerData = null;
                GroupManager.getInstance(activity).clear();
                updateToolbarState();
            }
        }

        @Override
        public void onLogin() {
            // Reset before the isAdded check, so the next empty list is recorded again even when
            // the fragment is detached.
            emptyFlag = false;
            if (isAdded()) {
                GroupManager.getInstance(activity).loadGroups(activity, GroupManager.LoadMode.LOAD);
                updateToolbarState();
            }
        }

        @Override
        public void onUpdate() {
        }
    };

    public List<Group> joinedGroups = new ArrayList<>();

    /**
     * updateToolbarState compares toolbarStyle with these ordinals, so NORMAL is 0 and HIDE is 1;
     * reordering the constants changes what the argument values mean.
     */
    public enum ToolbarStyle {
        NORMAL,
        HIDE,
    }

    /**
     * The arguments read in onAttach are "folder", "from", "showGroupPlaza", "showFooterTrigger",
     * "keyword" and "toolbarStyle".
     */
    public static GroupListFragment newInstance(Bundle args) {
        GroupListFragment fragment = new GroupListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public Group getCurrentFolder() {
        return currentFolder;
    }

    /**
     * Guests get nothing. For other users, a picture from one image host is turned into a 120px
     * square URL by ImageUrls, and any other non-blank URL gets a 256x256 size query appended.
     */
    public void loadUserAvatar() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        String toUrl = null;
        String userHead = AccountManager.getInstance().getAccount().getPic();
        if (userHead != null && !userHead.trim().equals("")) {
            if (userHead.contains("photo.example")) {
                toUrl = ImageUrls.toSquareUrl(userHead, 120);
            } else {
                toUrl = userHead + "w=256&h=256";
            }
        }
    }

    @Override
    public boolean canGoBack() {
        return canGoBackToParent();
    }

    /**
     * True only in a folder that has a parent and is not the argument folder itself; without an
     * argument folder, any folder with a parent can go back. Opened on folder 7, back works in its
     * child 9 but not in 7.
     */
    private boolean canGoBackToParent() {
        if (currentFolder == null || currentFolder.getParent() == null) {
            return false;
        }
        if (folderArg == null) {
            return true;
        }
        return !StringUtils3.isEqual(folderArg.getId(), currentFolder.getId());
    }

    private void backToParentFolder() {
        openFolder(currentFolder.getParent(), true, true);
    }

    /**
     * The root is identified by a parsed id of 0, not by a missing parent, so currentFolder must
     * be non-null here.
     */
    private boolean isRootFolder() {
        return GroupNavigator.parseGroupId(currentFolder) == 0L;
    }

    private boolean isFromSource() {
        return fromWhere == 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edited folder comes back in a "result" bundle. Only its new name is copied, through
        // the renameFolder callback, which reports false when it is handed no folder.
        if (requestCode == REQ_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle result = data.getBundleExtra("result");
                String option = result.getString("option");
                final Group folder = (Group) result.getParcelable("folder");
                GroupManager.getInstance(activity).renameFolder(activity, folder, new GroupManager.RenameCallback() {
                    @Override
                    public boolean apply(Group currentFolder, Group renamedFolder) {
                        if (currentFolder != null) {
                            currentFolder.setName(renamedFolder.getName());
                            return true;
                        }
                        return false;
                    }
                });
            }
        } else if (requestCode == REQ_MOVE_FOLDER) {
            // A move or any newly created folder triggers a REFRESH; RESULT_OK must come with an
            // intent that carries a result bundle here.
            if (resultCode == Activity.RESULT_OK) {
                Bundle result = data.getBundleExtra("result");
                ArrayList<Group> newFolderList = result.getParcelableArrayList("newFolderList");
                boolean moved = result.getBoolean("moved");
                if (moved || !newFolderList.isEmpty()) {
                    GroupManager.getInstance(activity).loadGroups(activity, GroupManager.LoadMode.REFRESH);
                }
            }
        } else if (requestCode == REQ_FOLDER_OPTIONS) {
            // The options screen reports through a "changed" flag; only a true flag reloads the
            // groups.
            if (resultCode == Activity.RESULT_OK && data.getBundleExtra("result").getBoolean("changed")) {
                GroupManager.getInstance(activity).loadGroups(activity, GroupManager.LoadMode.REFRESH);
            }
        } else if (requestCode == REQ_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                GroupManager.getInstance(activity).loadGroups(activity, GroupManager.LoadMode.REFRESH);
            }
        } else if (requestCode == REQ_CREATE_TOPIC && resultCode == Activity.RESULT_OK && data != null) {
            Group group = (Group) data.getParcelableExtra("group");
            if (group != null) {
                openGroupDetail(group);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is kept for later GroupManager and intent calls; it must be a FragmentActivity,
        // or the cast throws.
        this.activity = (FragmentActivity) activity;
        groupLoader = new LoadStateCallback(getActivity());
        // The argument folder is replaced by GroupManager's object with the same id when one
        // exists. If none exists, currentFolder stays null here and onCreateView falls back to the
        // root folder.
        folderArg = (Group) getArguments().getParcelable("folder");
        if (folderArg != null) {
            Group group = GroupManager.getInstance(activity).findGroup(folderArg.getId());
            if (group != null) {
                currentFolder = group;
            }
        }
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        itemWidth = (screenWidth - ScreenUtils.dpToPx(getActivity(), 36.0F)) / 2;
        fromWhere = getArguments().getInt("from");
        showGroupPlaza = getArguments().getInt("showGroupPlaza", 0);
        showFooterTrigger = getArguments().getInt("showFooterTrigger");
        keyword = getArguments().getString("keyword");
        toolbarStyle = getArguments().getInt("toolbarStyle");
        // In search mode the fragment registers only as a data listener, so GroupManager's loader
        // and change events do not rebuild the search results.
        if (!isFromSource()) {
            GroupManager.getInstance(activity).addLoader(groupLoader);
            GroupManager.getInstance(activity).addChangeListener(this);
        }
        GroupManager.getInstance(activity).addDataListener(this);
        // The fetcher reports updates to folderChangeListener, which redraws the rows; it is
        // paused and resumed with the fragment and released in onDestroy.
        dynamicDataHelper = new LiveStatusFetcher(this.activity, folderChangeListener);
        shareHelper = PetalRatioCalculator.getInstance();
        scanHelper = FlowerManager.getInstance();
    }

    @Override
    public void onGroupsChanged(boolean fastLoad) {
        refreshAdapterAndLoad();
    }

    /**
     * Marks the next feed request as a first-page reload, redraws the current rows and requests
     * the current folder's feed.
     */
    private void refreshAdapterAndLoad() {
        refreshing = true;
        adapter.notifyDataSetChanged();
        loadTopicList(currentFolder);
    }

    @Override
    public boolean onBackPressed() {
        // Inside a subfolder, back opens the parent in place and consumes the event; at the top
        // folder the host handles it.
        if (canGoBack()) {
            backToParentFolder();
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh asks for a SYNC; LoadStateCallback.loadGroups ends the pull animation.
        GroupManager.getInstance(activity).loadGroups(activity, GroupManager.LoadMode.SYNC);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guests skip both the group sync and resuming the live status fetcher.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        syncGroups();
        dynamicDataHelper.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        dynamicDataHelper.pause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ViewModel scoped to this fragment; every request below observes its LiveData with the
        // fragment as lifecycle owner.
        viewModel = ViewModelProviders.of(this).get(GroupListViewModel.class);
        // Removed again in onDestroyView.
        AccountManager.getInstance().addAccountListener(this, accountListener);
        View rootView = inflater.inflate(R.layout.fragment_group_list, container, false);
        if (currentFolder == null) {
            currentFolder = GroupManager.getInstance(activity).getRootFolder();
        }
        initView(rootView);
        // Content is filled only once login is confirmed: search mode starts a keyword search,
        // other modes show currentFolder without forcing a feed reload.
        AccountManager.getInstance().checkLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                if (isFromSource()) {
                    loadFolderContent();
                } else {
                    showFolder(currentFolder, false);
                }
            }
        });
        return rootView;
    }

    private void initToolbar(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0,
                0, 0);
        leftAction = toolbar.getLeftAction();
        titleView = toolbar.getTitleView();
        // Titles of 8 or more characters drop from text size 18 to 14 and may wrap to two lines.
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (titleView.getText().length() >= 8) {
                    titleView.setTextSize(14);
                } else {
                    titleView.setTextSize(18);
                }
            }
        });
        titleView.setMaxLines(2);
    }

    private void initView(View rootView) {
        container = rootView.findViewById(R.id.container);
        initToolbar(rootView);
        listView = (SwipeListView) rootView.findViewById(R.id.lv_group);

        listView.setSwipeEnabled(false);
        // The search bar header and the market header exist only outside search mode; showFolder
        // relies on both being non-null in that mode.
        if (!isFromSource()) {
            searchBarParent = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal_parent_nobottomsize, null);
            searchBar = searchBarParent.findViewById(R.id.searchBar);
            searchBarParent.setOnClickListener(this);
            listView.addHeaderView(searchBarParent);

            // Not added to the list here; showFolder shows it at the root folder and hides it
            // elsewhere.
            marketHeader = new LabelHeader(activity);
            marketHeader.init();
            marketHeader.setLabel(getString(R.string.menu_group_list_group_market));
            marketHeader.setLabelTextColor(0xFF0066CC);
            marketHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupMarketWeb();
                }
            });
        }
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOnItemClickListener(this);
        // The adapter is built over groups and dynamicDataList; changes to either list are
        // followed by notifyDataSetChanged so the rows redraw.
        adapter = new GroupListAdapter(activity, groups, null, dynamicDataList, fromWhere);
        adapter.setFetcher(dynamicDataHelper);
        adapter.setItemCallback(this);
        adapter.setDynamicCallback(new GroupAdapterCallback());
        // Long-press options exist only outside search mode; search mode instead gets a footer
        // trigger that restarts paging when tapped.
        if (!isFromSource()) {
            listView.setOnItemLongClickListener(this);
        } else {
            footerLoadTrigger = new FooterLoadTrigger(activity);
            footerLoadTrigger.reset();
            footerLoadTrigger.setOnClickListener(this);
            listView.addFooterView(footerLoadTrigger);
        }
        listFooter = new ListFooter(getActivity());
        // The footer's load-more action fetches the next search page in search mode and the next
        // feed page otherwise.
        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (fromWhere == 1) {
                    loadSearchResults();
                } else {
                    loadTopicList(currentFolder);
                }
            }
        });
        // Disabled until showFolder or a search result decides whether more pages exist.
        listFooter.setLoadEnable(false);
        listView.addFooterView(listFooter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch scroll brings the audio player's switch window forward.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerController.getInstance().activateWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                // When scrolling stops with the last row visible, the footer is asked to load the
                // next page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    listFooter.loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the footer reports status 2, it stays enabled in its no-more-data state
                // only if the list is longer than the screen; a list that fits on screen has it
                // disabled.
                if (listFooter.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        listFooter.setLoadEnable(true);
                        listFooter.noMoreData();
                    } else {
                        listFooter.setLoadEnable(false);
                    }
                }
            }
        });
        listView.setAdapter(adapter);


        loadingView = rootView.findViewById(R.id.loading);
        footLoadingView = rootView.findViewById(R.id.foo_loading);
        reloadView = rootView.findViewById(R.id.reload);
        noDataTip = (TextView) rootView.findViewById(R.id.tv_no_data_tip);
        emptyListTip = (TextView) rootView.findViewById(R.id.tv_empty_list_tip);
        emptyListTip.setVisibility(View.GONE);
        updateToolbarState();
    }

    /**
     * Does nothing before the fragment is added, while it is finishing, or without a folder.
     * Search mode and the HIDE style hide the toolbar. The root shows the fixed title and the
     * new-topic button; a subfolder shows its own name and hides that button.
     */
    private void updateToolbarState() {
        if (isAdded() && !isFinishing()) {
            if (currentFolder == null) {
                return;
            }
            if (isFromSource()) {
                toolbar.setVisibility(View.GONE);
                return;
            }
            if (toolbarStyle == ToolbarStyle.HIDE.ordinal()) {
                toolbar.setVisibility(View.GONE);
                return;
            }
            if (isRootFolder()) {
                leftAction.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.string.my_group));
                titleView.setTextColor(Color.parseColor("#FF333333"));
                rightAction2.setVisibility(View.VISIBLE);
                rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
            } else {
                leftAction.setVisibility(View.VISIBLE);
                titleView.setText(currentFolder.getName());
                titleView.setTextColor(Color.parseColor("#FF333333"));
                rightAction2.setVisibility(View.GONE);
                rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
        if (v.equals(searchBarParent)) {
            openHomeSearch();
        } else if (v.equals(footerLoadTrigger)) {
            resetListAndLoad();
        }
    }

    /**
     * Empties loadedFolders and totalCount, so the next search request is page 1 again (0 / 20 +
     * 1). groups is kept, so handleGroupPage filters out rows that are already shown.
     */
    private void resetListAndLoad() {
        footerLoadTrigger.reset();
        listFooter.setLoadEnable(true);
        loadedFolders.clear();
        totalCount = 0;
        listFooter.setLoadEnable(true);
        listFooter.loadMore();
    }

    private void openHomeSearch() {
        startActivity(new Intent(getActivity(), NewHomeSearchActivity.class));
    }

    /**
     * Opens the group live page in the web viewer with client tools enabled; the market, mobile
     * library and office pages below use the same pattern.
     */
    private void openGroupLive() {
        String url = ApiUrls2.getGroupLiveUrl();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(getString(R.string.group_live));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity,
                WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    private void openGroupMarketWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.menu_group_list_group_market));
        String mUrl = "http://group.example/app/circle/market";
        params.setUrl(mUrl);
        params.setUseClientTool(1);
        Intent intent = new Intent(activity,
                WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Started with request code 889.
     */
    private void openInvitationCode() {
        Intent intent = new Intent(activity, InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        startActivityForResult(intent, 889);
    }

    private void openMobileLibrary() {
        String url = ApiUrls2.getMobileLibraryUrl(AccountManager.getInstance().getAccount().getDxfid());
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(getString(R.string.group_mobile_library));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity,
                WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * Opens the course list fragment through FragmentIntents, with mode 26928 and its toolbar
     * shown.
     */
    private void openScanPage() {
        Intent intent = new Intent(activity, CourseListFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 1);
        bundle.putInt("mode", 26928);
        intent.putExtras(bundle);
        FragmentIntents.startFragment(getActivity(), intent);
    }

    private void openFriendsPage() {
        Intent intent = new Intent(activity, PersonCenterFragment.class);
        FragmentIntents.startFragment(getContext(), intent);
    }

    private void openCircleFromPage() {
        // Login is checked before the office URL is built, so guests reach the login flow first.
        AccountManager.getInstance().checkLogin(GroupListFragment.this, new VoidCallback() {
            @Override
            public void onFinished() {
                String url = ApiUrls2.getGroupOfficeUrl();
                WebViewerParams params = new WebViewerParams();
                params.setUrl(url);
                params.setTitle(getString(R.string.group_office));
                params.setUseClientTool(1);
                Intent intent = new Intent(activity,
                        WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                activity.startActivity(intent);
            }
        });
    }

    private void openHomePage() {
        Intent intent = new Intent(activity, HomeFragment.class);
        FragmentIntents.startFragment(getContext(), intent);
    }

    /**
     * Returns true after sending a guest to login, so a caller can stop; returns false for
     * signed-in users.
     */
    private boolean checkAccountLogin() {
        if (AccountManager.getInstance().isGuest()) {  // 未登录跳转到登录页面
            AccountManager.getInstance().toLogin();
            return true;
        }
        return false;
    }

    /**
     * The keyword is trimmed and must not be null. When the fragment is added, a search starts at
     * once; loadFolderContent drops calls made while a search is queued.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword.trim();
        if (isAdded()) {
            loadFolderContent();
        }
    }

    @Override
    public void onDestroyView() {
        AccountManager.getInstance().removeAccountListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        GroupManager.getInstance(getActivity()).removeLoader(groupLoader);
        GroupManager.getInstance(getActivity()).removeDataListener(this);
        GroupManager.getInstance(getActivity()).removeChangeListener(this);
        dynamicDataHelper.release();
        super.onDestroy();
    }

    /**
     * Builds the add menu from string arrays: the root uses the group list menu unless
     * showGroupPlaza is 1, and subfolders use the folder menu. Selections are matched by their
     * text, so each handled string must appear exactly in the chosen array.
     */
    private void showAddMenu(View anchor) {
        if (currentFolder == null) {
            return;
        }
        List<String> items = new ArrayList<>();
        if (isRootFolder()) {
            if (showGroupPlaza == 1) {
                items.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_groupfolder_list)));
            } else {
                items.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_group_list)));
            }
        } else {
            items.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_groupfolder_list)));
        }
        // When AppConfig turns group creation off, the new-group entry is removed by its text.
        if (!AppConfig.groupCreateEnabled) {
            items.remove(getString(R.string.menu_group_list_new_group));
        }
        final PopupMenu menu = new PopupMenu();
        menu.setItems(activity, items);
        // Anchored to the right toolbar action, offset by 8dp and 1dp.
        menu.showAtLocation(rightAction, Gravity.END | Gravity.BOTTOM,
                ScreenUtils.dpToPx(activity, 8.0F), DisplayUtils.dpToPx(activity, 1.0F));
        menu.setItemListener(new PopupMenu.ActionSheetItemListener() {

            @Override
            public void onItemSelected(String item) {
                menu.dismiss();
                if (StringUtils3.isEqual(item,
                        getString(R.string.menu_group_list_new_folder))) {
                    Intent intent = null;
                    // At the root the editor gets no parent folder; in a subfolder the new folder
                    // goes under currentFolder. The answer comes back as REQ_CREATE_FOLDER and
                    // triggers a REFRESH.
                    if (isRootFolder()) {
                        intent = GroupFolderEditorActivity.createIntent(activity, null);
                    } else {
                        intent = GroupFolderEditorActivity.createIntent(activity, currentFolder);
                    }
                    startActivityForResult(intent, REQ_CREATE_FOLDER);
                } else if (StringUtils3.isEqual(item,
                        getString(R.string.menu_group_list_new_group))) {
                    openCreateGroup();
                } else if (StringUtils3.isEqual(item,
                        getString(R.string.menu_group_list_edit))) {
                    // Mode 0 opens the options editor for currentFolder.
                    openFolderOptions(0);
                } else if (StringUtils3.isEqual(item,
                        getString(R.string.menu_group_list_group_market))) {
                    openGroupMarketWeb();
                } else if (StringUtils3.isEqual(item,
                        getString(R.string.menu_group_list_scan))) {
                    // Starts a QR scan with request code 991 and scanning enabled.
                    QrUtils.startScanWithOptions(getActivity(), 991, new ScanOptions.Builder().setEnabled(true).build());
                } else if (StringUtils3.isEqual(item,
                        getString(R.string.menu_group_list_invalid_code))) {
                    openInvitationCode();
                }
            }
        });
    }

    private void openCreateGroup() {
        Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
        // "0" is sent as the folder id when no folder is shown.
        intent.putExtra("folderid", currentFolder == null ? "0" : currentFolder.getId());
        startActivity(intent);
    }

    private void openGroupCateList() {
        // Builds a category with the group list title and public flag 0, passed as the
        // serializable "cate" to the category fragment hosted in ContainerFragmentActivity.
        GroupCate groupCate = new GroupCate();
        groupCate.setCateName(getString(R.string.grouplist_title));
        groupCate.setIspublic(0);
        Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
        intent.putExtra("class", GroupCategoryFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("cate", groupCate);
        bundle.putBoolean("isShowTopBar", true);
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

    /**
     * Clears the feed cache and both cursors together, so no cursor outlives its cached items.
     */
    private void clearCaches() {
        dynamicDataCache.clear();
        updateTimes.clear();
        indexIds.clear();
    }

    private void loadFirstPage() {
        // Flower data is fetched only when FlowerManager has none for this activity.
        if (!scanHelper.hasFlowerData(activity)) {
            loadFlowerData();
        } else {
            onFlowerLoaded(false);
        }
    }

    private void loadFlowerData() {
        FlowerManager.getInstance().loadStandardValue(activity, new FlowerManager.StandardValueListener() {
            @Override
            public void onSuccess(int count) {
                // Callbacks that arrive after the fragment is removed are ignored.
                if (!isAdded()) {
                    return;
                }
                onFlowerLoaded(true);
            }

            @Override
            public void onError() {
                if (!isAdded()) {
                    return;
                }
                // 最多重试两次
                if (retryCount < 2) {
                    loadFlowerData();
                    retryCount++;
                }
            }
        });
    }

    private void onFlowerLoaded(boolean loaded) {}

    private void setFlowerData(UserFlowerData data) {
        // A null result keeps the previous flower data.
        if (data == null) {
            return;
        }
        flowerData = data;
    }

    void loadFolderContent() {
        // Search entry point. It needs footerLoadTrigger, which initView creates only in search
        // mode. An empty keyword clears the rows at once. The SearchTask started next posts back
        // to the main thread, and only a non-empty keyword there resets paging and requests page
        // 1.
        if (pendingLoad) {
            return;
        }
        pendingLoad = true;
        listFooter.setLoadEnable(false);
        footerLoadTrigger.reset();
        String keyword = this.keyword;
        if (StringUtils3.isEmpty(keyword)) {
            groups.clear();
            adapter.notifyDataSetChanged();
            pendingLoad = false;
        }
        // The application context goes to SearchTask, whose constructor does not keep it.
        Context appContext = getActivity().getApplicationContext();
        new Thread(new SearchTask(this, appContext, keyword)).start();
    }

    private void loadSearchResults() {
        // The page number comes from the results so far: with 25 received it is 25 / 20 + 1 = 2.
        // Each call adds a new observer owned by this fragment, and an error only completes the
        // footer.
        viewModel.loadGroupPage(keyword, SEARCH_TYPE,
                loadedFolders.size() / PAGE_SIZE + 1, PAGE_SIZE).observe(this, state -> {
            if (state.isSuccess()) {
                handleGroupPage((Data2) state.data);
            } else if (state.isError()) {
                listFooter.loadComplete();
            }
        });
    }

    private void syncGroups() {
        // With an empty root, GroupManager.needSync chooses between SYNC and LOAD; once groups are
        // cached, a SYNC is always requested.
        if (currentFolder == null) {
            return;
        }
        if (GroupManager.getInstance(getActivity()).getRootFolder().getList().isEmpty()) {
            if (GroupManager.needSync()) {
                GroupManager.getInstance(getActivity()).loadGroups(getActivity(), GroupManager.LoadMode.SYNC);
            } else {
                GroupManager.getInstance(getActivity()).loadGroups(getActivity(), GroupManager.LoadMode.LOAD);
            }
        } else {
            GroupManager.getInstance(getActivity()).loadGroups(getActivity(), GroupManager.LoadMode.SYNC);
        }
    }

    private void scrollToTop() {
        // At the top nothing happens. From far down, the list first jumps to row 10 so that the
        // smooth scroll covers at most ten rows; the 20ms delay lets the jump take effect before
        // scrolling starts.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (firstVisiblePosition == 0) {
            return;
        }
        if (lastVisiblePosition > 10) {
            listView.setSelection(10);
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        }, 20L);
    }

    private void updateLoadMoreState() {
        // Empty rows disable the footer. Otherwise the footer offers a load action while the
        // folder's cursor is not -1, and shows no more data once it is.
        if (groups.isEmpty()) {
            listFooter.setLoadEnable(false);
        } else if (isFolderSelected(currentFolder)) {
            listFooter.setLoadEnable(true);
            listFooter.loadComplete();
        } else {
            listFooter.setLoadEnable(true);
            listFooter.noMoreData();
        }
    }

    private void saveSearchHistory() {
        // Saves the keyword as type 2: an existing entry has its count raised by one and its time
        // refreshed, and a new entry starts at count 1.
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        SearchHistoryDao dao = SearchHistoryDao.getInstance(activity);
        SearchHistory history = dao.find(2, keyword);
        if (history != null) {
            history.setCount(history.getCount() + 1);
            history.setTime(System.currentTimeMillis());
            dao.update(history);
        } else {
            SearchHistory newHistory = new SearchHistory();
            newHistory.setCount(1);
            newHistory.setTime(System.currentTimeMillis());
            newHistory.setKeyword(keyword);
            newHistory.setType(2);
            dao.insert(newHistory);
        }
    }

    private void openNewTopicFlow() {
        // Picks where a new topic goes, off the main thread. It tries the first group from the 10
        // most recent forward history entries, then the server's default group, then the first
        // shown row, and otherwise shows a toast.
        AccountManager.getInstance().checkLogin(GroupListFragment.this, new VoidCallback() {
            @Override
            public void onFinished() {
                // userLoading stops the new-topic flow from starting twice. It is cleared when the
                // flow ends.
                if (userLoading) {
                    return;
                }
                userLoading = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    ForwardHistoryManager mgr = new ForwardHistoryManager();
                    // Reads the first page of forward history, 10 entries.
                    final List<ForwardHistory> forwardHistories = mgr.loadHistoryPage(activity, 1, 10);
                    final List<Group> folders = new ArrayList<>();
                    if (forwardHistories != null && !forwardHistories.isEmpty()) {
                        for (ForwardHistory forwardHistory : forwardHistories) {
                            Group group = forwardHistory.getGroup();
                            if (group == null) {
                                // Entries without a Group object are rebuilt from their stored
                                // JSON; entries that still yield null are skipped.
                                group = JsonParser.getInstance().fromJson(forwardHistory.getJson(), Group.class);
                            }
                            if (group != null) {
                                folders.add(group);
                            }
                        }
                        // The target is taken from folders.get(0) when at least one history entry
                        // parsed.
                        if (!folders.isEmpty()) {
                            pendingFolder = folders.get(0);
                            openCreateTopic(pendingFolder);
                        }
                        userLoading = false;
                    } else {
                        // Reached only when the history is empty; a failed request or parse is
                        // logged and leaves pendingFolder as it was.
                        String url = ApiUrls2.getDefaultGroupUrl(activity);
                        try {
                            String json = HttpHelper.getString(url);
                            JSONObject jsonObject = new JSONObject(json);
                            // The "data" object is parsed only when "result" is 1.
                            if (jsonObject.optInt("result") == 1) {
                                pendingFolder = JsonParser.getInstance().fromJson(jsonObject.optJSONObject("data").toString(), Group.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pendingFolder != null) {
                            openCreateTopic(pendingFolder);
                            userLoading = false;
                        } else {
                            // The shared list is read and the toast shown on the main thread
                            // because this code runs on a worker thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Falls back to the first row that the list currently shows.
                                    final List<Group> groups = GroupListFragment.this.groups;
                                    if (!groups.isEmpty()) {
                                        pendingFolder = groups.get(0);
                                        openCreateTopic(pendingFolder);
                                    } else {
                                        ToastUtils2.showToast(activity, "请先加入一个小组之后再来发话题吧！");
                                    }
                                    userLoading = false;
                                }
                            });
                        }
                    }
                    }
                }).start();
            }
        });
    }

    private void openFolderOptions(int mode) {
        // Copies currentFolder's ids into a GroupId for the folder editor; the editor's answer
        // returns as REQ_FOLDER_OPTIONS.
        GroupId group = new GroupId();
        group.setId(currentFolder.getId());
        group.setBbsId(currentFolder.getBbsid());
        group.setIsFolder(currentFolder.getIsFolder());
        group.setFolderId(currentFolder.getFolderId());
        GroupEditorLauncher.startEditFolder(getActivity(), group, mode, REQ_FOLDER_OPTIONS);
    }

    private void moveGroup(Group group) {
        // Sends a one-item list to the move screen; its answer arrives as REQ_MOVE_FOLDER.
        GroupId id = new GroupId();
        id.setId(group.getId());
        id.setBbsId(group.getBbsid());
        id.setIsFolder(group.getIsFolder());
        id.setFolderId(group.getFolderId());
        ArrayList<GroupId> list = new ArrayList<>();
        list.add(id);
        GroupEditorLauncher.startMove(getActivity(), list, REQ_MOVE_FOLDER);
    }

    /**
     * Called when backing out, so the folder being left opens at the top the next time.
     */
    private void removeSavedScrollPosition() {
        if (scrollPositions == null || currentFolder == null) {
            return;
        }
        scrollPositions.remove(GroupNavigator.parseGroupId(currentFolder));
    }

    /**
     * Records the first visible row under the folder being left.
     */
    private void saveScrollPosition() {
        if (scrollPositions == null || currentFolder == null || listView == null) {
            return;
        }
        int i = listView.getFirstVisiblePosition();
        scrollPositions.put(GroupNavigator.parseGroupId(currentFolder), i);
    }

    /**
     * Returns 0, the top, when nothing was saved.
     */
    private int getSavedScrollPosition() {
        if (scrollPositions == null || currentFolder == null) {
            return 0;
        }
        Integer value = scrollPositions.get(GroupNavigator.parseGroupId(currentFolder));
        return value == null ? 0 : value;
    }

    /**
     * A null folder is ignored. Going back forgets the saved position of the folder being left,
     * and going forward saves it; showFolder then restores whatever is saved for the destination.
     */
    private void openFolder(final Group folder, final boolean isBack, boolean reload) {
        if (folder == null) {
            return;
        }
        if (isBack) {
            removeSavedScrollPosition();
        } else {
            saveScrollPosition();
        }
        showFolder(folder, reload);
    }

    /**
     * The folder is looked up again by id, so GroupManager's current object is shown; if it is
     * gone, the root opens as a back step.
     */
    private void reloadCurrentFolder(boolean reload) {
        if (currentFolder == null) {
            return;
        }
        Group group = GroupManager.getInstance(activity).findGroup(currentFolder.getId());
        if (group != null) {
            saveScrollPosition();
            showFolder(group, reload);
            return;
        }
        openFolder(GroupManager.getInstance(activity).getRootFolder(), true, true);
    }

    private void showFolder(Group folder, boolean reload) {
        // Header setup runs before the null check and uses currentFolder when folder is null, so
        // even a null folder updates the search bar and market header.
        if (!isFromSource()) {
            searchBar.setVisibility(View.VISIBLE);
            if (GroupNavigator.parseGroupId(folder != null ? folder : currentFolder) == 0L) {
                marketHeader.show();
            } else {
                marketHeader.hide();
            }
        }
        // Guest state is read once. Guests keep the existing rows and count as cached, so no feed
        // load starts.
        boolean loggedIn = !AccountManager.getInstance().isGuest();
        if (folder == null) {
            return;
        }
        // Position before the switch; the list is re-pointed only when the saved position for the
        // new folder differs.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        listView.closeOpenedItems();
        currentFolder = folder;
        updateToolbarState();
        boolean cached;
        if (loggedIn) {
            // A folder without a child list gets an empty one, so later reads of getList find a
            // list.
            if (folder.getList() == null) {
                folder.setList(new ArrayList<>());
            }
            groups.clear();
            groups.addAll(folder.getList());
            if (!groups.isEmpty()) {
                // False means no cache existed, and loadDynamicForGroup has already asked the
                // footer for the first page.
                cached = loadDynamicForGroup(folder);
            } else {
                // An empty subfolder shows the empty tip and hides the search bar; an empty root
                // shows neither.
                if (!isRootFolder()) {
                    emptyListTip.setVisibility(View.VISIBLE);
                    if (!isFromSource()) {
                        searchBar.setVisibility(View.GONE);
                    }
                }
                dynamicDataList.clear();
                cached = true;
            }
        } else {
            cached = true;
        }
        adapter.notifyDataSetChanged();
        int savedPosition = getSavedScrollPosition();
        // Setting the adapter again before setSelection moves the list to the saved row, for
        // example back from a subfolder to row 12 of the parent.
        if (savedPosition != firstVisiblePosition) {
            listView.setAdapter(adapter);
            listView.setSelection(savedPosition);
        }
        if (!groups.isEmpty()) {
            emptyListTip.setVisibility(View.GONE);
            // Load-more state and the optional reload run only with cached feed data; without a
            // cache, the footer's first-page load is already under way.
            if (cached) {
                updateLoadMoreState();
                if (reload) {
                    refreshAdapterAndLoad();
                }
            }
        } else {
            if (!emptyFlag) {
                emptyFlag = true;
            }
            // With no rows there is nothing to page.
            listFooter.setLoadEnable(false);
        }
    }

    /**
     * Rebuilds dynamicDataList from the folder's cache and returns true when a cache exists, even
     * an empty one. A missing cache instead enables the footer, triggers a load and returns false.
     */
    private boolean loadDynamicForGroup(Group folder) {
        dynamicDataList.clear();
        List<DynamicDataInfo> cache = dynamicDataCache.get(GroupNavigator.parseGroupId(folder));
        if (cache != null) {
            dynamicDataList.addAll(cache);
            if (!dynamicDataList.isEmpty()) {
                // 列表头部的占位项
                DynamicDataInfo header = new DynamicDataInfo();
                // Placeholder header of type -65411, which onItemClick ignores; it is added only
                // when the cache has items.
                header.setType(-65411);
                dynamicDataList.add(0, header);
            }
            // Each cached item's attachment is handed to the live status fetcher, so every cached
            // item must carry a topic.
            watchAttachments(cache);
            return true;
        }
        listFooter.setLoadEnable(true);
        listFooter.loadMore();
        return false;
    }

    private void refreshFolderContent(Group folder) {
        // Redraws the current folder from its cache. When the cache is missing, a load has been
        // triggered and the footer state is left to that load.
        boolean loadMore = loadDynamicForGroup(folder);
        adapter.notifyDataSetChanged();
        if (loadMore) {
            updateLoadMoreState();
        }
    }

    /**
     * A folder has more feed pages unless its stored cursor is -1; a folder with no entry counts
     * as 0 and so still pages. After a page returns index_updateTime -1, the next call returns
     * false.
     */
    private boolean isFolderSelected(Group folder) {
        return (updateTimes.containsKey(Long.valueOf(GroupNavigator.parseGroupId(folder)))
                ? updateTimes.get(Long.valueOf(GroupNavigator.parseGroupId(folder))).longValue() : 0L) != -1L;
    }

    private void loadTopicList(final Group folder) {
        // With no more pages and no reload under way, only the footer state is updated.
        if (!isFolderSelected(folder) && !refreshing) {
            updateLoadMoreState();
            return;
        }
        int indexId = 0;
        long updateTime;
        // A normal page continues from the stored cursors. A reload sends updateTime 0 and indexId
        // 0, which both go out as empty strings.
        if (!refreshing) {
            if (updateTimes.containsKey(GroupNavigator.parseGroupId(folder))) {
                updateTime = updateTimes.get(GroupNavigator.parseGroupId(folder)).longValue();
            } else {
                updateTime = 0L;
            }
            if (indexIds.containsKey(GroupNavigator.parseGroupId(folder))) {
                indexId = indexIds.get(GroupNavigator.parseGroupId(folder)).intValue();
            }
        } else {
            updateTime = 0L;
        }
        long groupId = GroupNavigator.parseGroupId(folder);
        String url;
        // The root request passes null in the folder-id slot, and a subfolder passes its own id.
        if (groupId == 0L) {
            url = ApiUrls2.getDynamicListUrl(activity, 4,
                    null, null, 0, PAGE_SIZE, null, null, null, itemWidth,
                    updateTime == 0L ? "" : "" + updateTime,
                    indexId != 0 ? "" + indexId : "");
        } else {
            url = ApiUrls2.getDynamicListUrl(activity, 4,
                    null, null, 0, PAGE_SIZE, null, null,
                    "" + folder.getId(), itemWidth,
                    updateTime == 0L ? "" : "" + updateTime,
                    indexId != 0 ? "" + indexId : "");
        }
        //获取动态信息列表
        viewModel.loadDynamicData(url).observe(this, (state) -> {
            // Success and error both clear refreshing; a page is applied only on success.
            if (state.isSuccess()) {
                handleDynamicPage((Data2) state.data, folder);
                refreshing = false;
            } else if (state.isError()) {
                refreshing = false;
            }
        });
    }

    private void handleDynamicPage(Data2<DynamicDataInfo> data, Group folder) {
        // Pages with a result other than 1 are dropped, and only refreshing is cleared.
        if (data != null && data.getResult() == 1) {
            // On a reload, the folder's cache and cursors are discarded first, so the page below
            // starts a new cache.
            if (refreshing) {
                dynamicDataCache.remove(Long.valueOf(GroupNavigator.parseGroupId(folder)));
                updateTimes.remove(Long.valueOf(GroupNavigator.parseGroupId(folder)));
                indexIds.remove(Long.valueOf(GroupNavigator.parseGroupId(folder)));
            }
            ListData<DynamicDataInfo> listData = data.getData();
            List<DynamicDataInfo> list;
            if (listData.getList() == null) {
                list = new ArrayList<>();
            } else {
                list = listData.getList();
            }
            // For a folder that is already cached, items of type 1 whose topic id is cached are
            // removed before appending. With cached topics 10 and 11 and a new page of 11 and 12,
            // only 12 is added.
            if (dynamicDataCache.containsKey(GroupNavigator.parseGroupId(folder))) {
                List<DynamicDataInfo> cacheList = dynamicDataCache.get(GroupNavigator.parseGroupId(folder));
                // 去掉已缓存的话题
                Iterator<DynamicDataInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    DynamicDataInfo item = iterator.next();
                    for (DynamicDataInfo cached : cacheList) {
                        if (item.getType() == 1 && item.getTopic().getId() == cached.getTopic().getId()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                // The cursors advance even when no new item remains.
                updateTimes.put(GroupNavigator.parseGroupId(folder), listData.getIndex_updateTime());
                indexIds.put(GroupNavigator.parseGroupId(folder), listData.getIndex_Id());
                // A page made only of duplicates requests the next page at once; the chain ends
                // when the cursor reaches -1 and isFolderSelected turns false.
                if (list.isEmpty()) {
                    loadTopicList(folder);
                } else {
                    cacheList.addAll(list);
                }
            } else {
                List<DynamicDataInfo> cacheList = new ArrayList<>();
                cacheList.addAll(list);
                dynamicDataCache.put(GroupNavigator.parseGroupId(folder), cacheList);
                updateTimes.put(GroupNavigator.parseGroupId(folder), listData.getIndex_updateTime());
                indexIds.put(GroupNavigator.parseGroupId(folder), listData.getIndex_Id());
            }
            // The page is stored under the folder it was requested for, but the screen is redrawn
            // for currentFolder, which may have changed in the meantime.
            refreshFolderContent(currentFolder);
        }
        refreshing = false;
    }

    private void handleGroupPage(Data2<Group> data) {
        // The footer is completed first, whatever the result.
        listFooter.loadComplete();
        if (data != null && data.getResult() == 1) {
            ListData<Group> listData = data.getData();
            totalCount = listData.getAllCount();
            List<Group> newGroups = new ArrayList<>();
            List<Group> list;
            if (listData.getList() == null) {
                list = new ArrayList<>();
            } else {
                list = listData.getList();
            }
            newGroups.addAll(list);
            loadedFolders.addAll(list);
            // Paging stops once the received results reach the total: with a total of 45, pages of
            // 20, 20 and 5 make 45 and the footer shows no more data.
            if (loadedFolders.size() >= totalCount) {
                listFooter.noMoreData();
            }
            // Results whose id is already shown are dropped; loadedFolders still counts them, so
            // paging moves past duplicates.
            for (Group group : groups) {
                Iterator<Group> iterator = newGroups.iterator();
                while (iterator.hasNext()) {
                    if (StringUtils3.isEqual(iterator.next().getId(), group.getId())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            for (Group group : newGroups) {
                // Search results are marked with isFolder -65409, so onItemClick routes them to
                // openSearchedGroup.
                group.setIsFolder(-65409);
            }
            groups.addAll(newGroups);
            adapter.notifyDataSetChanged();
            if (groups.isEmpty()) {
                noDataTip.setText("没有找到检索内容，换个关键词试试吧");
                noDataTip.setVisibility(View.VISIBLE);
            } else {
                noDataTip.setVisibility(View.GONE);
            }
        } else if (groups.isEmpty()) {
            noDataTip.setText("没有找到检索内容，换个关键词试试吧");
            noDataTip.setVisibility(View.VISIBLE);
            listFooter.setLoadEnable(false);
        } else {
            noDataTip.setVisibility(View.GONE);
            listFooter.noMoreData();
        }
    }

    private void watchAttachments(List<DynamicDataInfo> list) {
        for (DynamicDataInfo item : list) {
            Topic topic = item.getTopic();
            dynamicDataHelper.addAttachments(topic.getAttachment());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Group) {
            Group group = (Group) item;
            if (group.getIsFolder() == -65408) {
                return;
            }
            if (group.getIsFolder() == 0) {
                openGroupDetail(group);
            } else if (group.getIsFolder() == 1) {
                openFolder(group, false, true);
            } else if (group.getIsFolder() == -65409) {
                openSearchedGroup(group);
            } else if (group.getIsFolder() == -65410) {
                // Tapping the -65410 row when it is the only row shows the whole folder again;
                // otherwise the list shrinks to that row alone.
                if (groups.size() == 1) {
                    reloadCurrentFolder(false);
                } else {
                    groups.clear();
                    groups.add(group);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (item instanceof DynamicDataInfo) {
            DynamicDataInfo info = (DynamicDataInfo) item;
            // The placeholder header added by loadDynamicForGroup is skipped.
            if (info.getType() == -65411) {
                return;
            }
            openTopic(info);
        }
        // In search mode every tap records the keyword in search history.
        if (isFromSource()) {
            saveSearchHistory();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Group) {
            Group group = (Group) item;
            if (group.getTop() == 1 && (group.getIsFolder() == 0 || group.getIsFolder() == 1)) {
                openFolderOptions(group.getTop());
                return true;
            }
        }
        return false;
    }

    private void openGroupDetail(Group group) {
        GroupNavigator.openTopicListForGroup(getActivity(), group);
    }

    private void openSearchedGroup(Group group) {
        // A group the user has not joined and that needs review goes through the join dialog; the
        // rest open directly.
        if (group.getStatus_join() != 1 && group.getIsCheck() == 1) {
            forwardGroupApply(group);
            return;
        }
        openGroupDetail(group);
    }

    private void openCreateTopic(Group group) {
        // The new topic's group comes back under REQ_CREATE_TOPIC and is opened.
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("from", 61221);
        Intent intent = new Intent(activity, CreateTopicActivityNew.class);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQ_CREATE_TOPIC);
    }

    private void toggleTop(final Group group) {
        // Flips the pinned flag: 0 asks for 1, and any other value asks for 0. While the request
        // runs, the loading view covers the list and the back action is disabled.
        int answer = group.getTop() == 0 ? 1 : 0;
        viewModel.changeTopStatus(group.getId(), answer).observe(this, state -> {
            if (state.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
                leftAction.setEnabled(false);
            } else {
                loadingView.setVisibility(View.GONE);
                leftAction.setEnabled(true);
                if (state.isSuccess()) {
                    handleTopResult(state.data, group);
                } else if (state.isError()) {
                    ToastUtils2.show(activity, ExceptionMessages.getErrorMessage(state.error));
                }
            }
        });
    }

    private void handleTopResult(Result result, Group f) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(activity).loadGroups(activity, GroupManager.LoadMode.REFRESH);
            // Only search mode changes the item in place. Otherwise the REFRESH above rebuilds the
            // list through refreshGroupsWithTitle.
            if (isFromSource()) {
                f.setTop(f.getTop() == 0 ? 1 : 0);
            }
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.showToast(activity, result.getMessage());
    }

    /**
     * Calls topGroup with the group's id and bbsid; the loading view and the disabled back action
     * last as long as the request.
     */
    private void checkGroupEntry(final Group group) {
        viewModel.topGroup(group.getId(), group.getBbsid()).observe(this, state -> {
            if (state.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
                leftAction.setEnabled(false);
            } else {
                loadingView.setVisibility(View.GONE);
                leftAction.setEnabled(true);
                if (state.isSuccess()) {
                    handleCheckEntryResult(state.data, group);
                } else if (state.isError()) {
                    ToastUtils2.show(activity, ExceptionMessages.getErrorMessage(state.error));
                }
            }
        });
    }

    /**
     * On success GroupManager reloads, and in search mode the row is set to pinned in place; the
     * server message is shown either way.
     */
    private void handleCheckEntryResult(Result result, Group f) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(activity).loadGroups(activity, GroupManager.LoadMode.REFRESH);
            if (isFromSource()) {
                f.setTop(1);
            }
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.showToast(activity, result.getMessage());
    }

    private void modifyGroup(final Group group) {
        // Same request pattern as toggleTop, calling untopGroup; success sets the row to unpinned
        // in search mode.
        viewModel.untopGroup(group.getId(), group.getBbsid()).observe(this, state -> {
            if (state.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
                leftAction.setEnabled(false);
            } else {
                loadingView.setVisibility(View.GONE);
                leftAction.setEnabled(true);
                if (state.isSuccess()) {
                    handleModifyResult(state.data, group);
                } else if (state.isError()) {
                    ToastUtils2.show(activity, ExceptionMessages.getErrorMessage(state.error));
                }
            }
        });
    }

    private void handleModifyResult(Result result, Group f) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(activity).loadGroups(activity, GroupManager.LoadMode.REFRESH);
            if (isFromSource()) {
                f.setTop(0);
            }
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.showToast(activity, result.getMessage());
    }

    private void deleteGroup(final Group group) {
        // Same request pattern; on success handleDeleteResult removes the group from GroupManager
        // without asking for a reload.
        viewModel.deleteGroup(group.getId()).observe(this, state -> {
            if (state.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
                leftAction.setEnabled(false);
            } else {
                loadingView.setVisibility(View.GONE);
                leftAction.setEnabled(true);
                if (state.isSuccess()) {
                    handleDeleteResult(state.data, group);
                } else if (state.isError()) {
                    ToastUtils2.show(activity, ExceptionMessages.getErrorMessage(state.error));
                }
            }
        });
    }

    private void handleDeleteResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(activity).removeGroup(activity, group);
        }
        ToastUtils2.showToast(activity, result.getMessage());
    }

    private void quitGroup(final Group group) {
        // The group must carry a GroupAuth; its dismiss flag of 1 is sent with the quit request.
        GroupAuth groupAuth = group.getGroupAuth();
        viewModel.quitGroup(group.getId(), groupAuth.getDismiss() == 1, group.getBbsid()).observe(this, state -> {
            if (state.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
                leftAction.setEnabled(false);
            } else {
                loadingView.setVisibility(View.GONE);
                leftAction.setEnabled(true);
                if (state.isSuccess()) {
                    handleQuitResult(state.data, group);
                } else if (state.isError()) {
                    ToastUtils2.show(activity, ExceptionMessages.getErrorMessage(state.error));
                }
            }
        });
    }

    private void handleQuitResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            // In search mode the row stays as an unjoined, unpinned search result, unless the
            // dismiss flag is 1, which removes it from the rows; it also leaves joinedGroups.
            // Outside search mode GroupManager removes the group.
            if (isFromSource()) {
                GroupManager.getInstance(activity).loadGroups(activity, GroupManager.LoadMode.REFRESH);
                group.setIsFolder(-65409);
                group.setStatus_join(0);
                group.setTop(0);
                if (group.getGroupAuth().getDismiss() == 1) {
                    for (Group item : groups) {
                        if (StringUtils3.isEqual(item.getId(), group.getId())) {
                            // The removal inside the loop is followed directly by break, so
                            // iteration does not go on over the changed list.
                            groups.remove(item);
                            break;
                        }
                    }
                }
                for (Group item : joinedGroups) {
                    if (StringUtils3.isEqual(item.getId(), group.getId())) {
                        joinedGroups.remove(item);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                GroupManager.getInstance(activity).removeGroup(activity, group);
            }
        }
        ToastUtils2.showToast(activity, result.getMessage());
    }

    private void confirmDeleteFolder(final Group folder) {
        // 检查文件夹下是否还有群
        Queue<Group> queue = new ArrayDeque<>();
        // Walks the folder tree breadth first. Subfolders are queued, and the first non-folder
        // child sets hasGroup and ends the scan of that list. For folder A holding folder B that
        // holds one group, A and B are visited and hasGroup becomes true.
        queue.add(folder);
        boolean hasGroup = false;
        while (queue.size() != 0) {
            for (Group child : queue.poll().getList()) {
                if (child.getIsFolder() == 1) {
                    queue.add(child);
                    continue;
                }
                hasGroup = true;
                break;
            }
        }
        // A folder tree that holds any group can only be dismissed; only a tree of empty folders
        // offers delete.
        if (hasGroup) {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessage(getResources().getString(R.string.grouplist_root_move_text));
            dialog.setNegativeButton(getResources().getString(R.string.grouplist_root_move_text_finish),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                    listView.closeOpenedItems();
                }
            });
            dialog.show();
        } else {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessage(getString(R.string.common_delete_remind));
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                    listView.closeOpenedItems();
                }
            });
            dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    listView.closeOpenedItems();
                    deleteGroup(folder);
                }
            });
            dialog.show();
        }
    }

    private void forwardGroupApply(final Group group) {
        // The join dialog receives the group as a parcelable. On success the group's check flag is
        // set to 0 and the row redrawn; empty server messages are replaced by fixed texts.
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        JoinGroupDialog dialog = JoinGroupDialog.newInstance(args);
        dialog.setListener(new JoinGroupDialog.JoinListener() {
            @Override
            public void onJoinSuccess(Group group, String message) {
                group.setCheck(0);
                adapter.notifyDataSetChanged();
                if (StringUtils3.isEmpty(message)) {
                    message = "您的申请已发送成功";
                }
                ToastUtils2.showToastLong(activity, message);
            }

            @Override
            public void onJoinError(String message) {
                if (StringUtils3.isEmpty(message)) {
                    message = "请求发送失败";
                }
                ToastUtils2.showToastLong(activity, message);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onResponse(TData<String> data) {

            }

            @Override
            public void onRequestStart() {

            }
        });
        dialog.show(getFragmentManager(), "tag");
    }

    private void confirmQuitGroup(final Group group) {
        group.getGroupAuth().getDismiss();
        // Confirming calls quitGroup; cancel only dismisses the dialog.
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageRes(R.string.sure_quit_group);
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.course_screen_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                quitGroup(group);
            }
        });
        dialog.show();
    }

    private void joinGroupFlow(final Group group) {
        // Groups that need review go through the join dialog; others join by bbsid when it is
        // non-empty and by id otherwise.
        if (group.getIsCheck() == 1) {
            forwardGroupApply(group);
            return;
        }
        String bbsId = group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "";
        if (TextUtils.isEmpty(bbsId)) {
            viewModel.joinGroup(group.getId()).observe(this, state -> {
                if (state.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (state.isSuccess()) {
                        handleJoinResult(state.data, group);
                    } else if (state.isError()) {
                        ToastUtils2.show(activity, ExceptionMessages.getErrorMessage(state.error));
                    }
                }
            });
        } else {
            viewModel.joinGroupByBbsid(bbsId).observe(this, state -> {
                if (state.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (state.isSuccess()) {
                        handleJoinResult(state.data, group);
                    } else if (state.isError()) {
                        ToastUtils2.show(activity, ExceptionMessages.getErrorMessage(state.error));
                    }
                }
            });
        }
    }

    private void handleJoinResult(Result result, Group group) {
        // On success GroupManager reloads. In search mode the row becomes a joined group of type
        // 0, so a tap opens its detail; it gets a GroupAuth with quit set to 1 if it had none, and
        // is added to joinedGroups.
        if (result.getStatus() == 1) {
            GroupManager.getInstance(activity).loadGroups(activity, GroupManager.LoadMode.REFRESH);
            if (isFromSource()) {
                group.setIsFolder(0);
                group.setStatus_join(1);
                if (group.getGroupAuth() == null) {
                    group.setGroupAuth(new GroupAuth());
                }
                group.getGroupAuth().setQuit(1);
                joinedGroups.add(group);
                adapter.notifyDataSetChanged();
            }
        }
        ToastUtils2.showToast(activity, result.getMessage());
    }

    private void openTopic(DynamicDataInfo topic) {
        // Builds the topic args through TopicManager and separately starts TopicBodyActivity with
        // a bundle; the topic object travels through TempDataCache under "topic". Recommended
        // items (isRecom 1) carry CODE_22, others CODE_23.
        Topic4Newest topic4Newest = topic.getTopic();
        Group group1 = new Group();
        group1.setId("" + topic4Newest.getCircleId());
        group1.setName(topic4Newest.getCircleName());
        TopicArgsBean bean = new TopicArgsBean(group1, topic4Newest, 5);
        if (topic.getIsRecom() == 1) {
            bean.setExtraFrom(Codes.CODE_22);
        } else {
            bean.setExtraFrom(Codes.CODE_23);
        }
        TopicManager.getInstance().createTopicIntent(getActivity(), bean);
        Bundle bundle = new Bundle();
        TempDataCache.getInstance().put("topic", topic.getTopic());
        bundle.putLong("topicId", topic.getTopic().getId());
        bundle.putString("groupId", "" + topic.getTopic().getCircleId());
        bundle.putString("groupName", topic.getTopic().getCircleName());
        bundle.putInt("from", 5);
        if (topic.getIsRecom() == 1) {
            bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_22);
        } else {
            bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_23);
        }
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }

    private void openTopicReply(DynamicDataInfo topic) {
        // Same as openTopic, but with from 2 and reply mode set in both the args bean and the
        // bundle.
        Topic4Newest topic4Newest = topic.getTopic();
        Group group1 = new Group();
        group1.setId("" + topic4Newest.getCircleId());
        group1.setName(topic4Newest.getCircleName());
        TopicArgsBean bean = new TopicArgsBean(group1, topic4Newest, 2);
        bean.setReplyMode(true);
        if (topic.getIsRecom() == 1) {
            bean.setExtraFrom(Codes.CODE_22);
        } else {
            bean.setExtraFrom(Codes.CODE_23);
        }
        TopicManager.getInstance().createTopicIntent(getActivity(), bean);
        Bundle bundle = new Bundle();
        TempDataCache.getInstance().put("topic", topic.getTopic());
        bundle.putLong("topicId", topic.getTopic().getId());
        bundle.putString("groupId", "" + topic.getTopic().getCircleId());
        bundle.putString("groupName", topic.getTopic().getCircleName());
        bundle.putInt("from", 2);
        bundle.putBoolean("replyMode", true);
        if (topic.getIsRecom() == 1) {
            bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_22);
        } else {
            bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_23);
        }
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }

    private void openTopicFlower(DynamicDataInfo dynamicDataInfo) {
        // Items without a topic are ignored; the ids go out as strings.
        if (dynamicDataInfo.getTopic() == null) {
            return;
        }
        Intent intent = new Intent(activity, TopicFlowerFragment.class);
        intent.putExtra("topicId", "" + dynamicDataInfo.getTopic().getId());
        intent.putExtra("uuid", "" + dynamicDataInfo.getTopic().getUuid());
        intent.putExtra("readCount", dynamicDataInfo.getTopic().getReadPersonCount());
        FragmentIntents.startFragment(getContext(), intent);
    }

    private void openUserInfo(DynamicDataInfo dynamicDataInfo) {
        Topic topic = dynamicDataInfo.getTopic();
        if (topic != null) {
            Intent intent = new Intent(activity, UserInfoActivity.class);
            intent.putExtra("uid", "" + topic.getCreaterId());
            activity.startActivity(intent);
        }
    }

    private void openCircle(DynamicDataInfo item) {
        // Uses the item's circle id and bbsid; when both are empty, the topic's circle id is used
        // instead.
        Group4Newest circle = item.getCircle();
        String id = null;
        String bbsId;
        String circleName;
        if (circle != null) {
            id = circle.getId();
            bbsId = circle.getBbsid();
            circleName = circle.getName();
        } else {
            circleName = null;
            bbsId = null;
        }
        if (StringUtils3.isEmpty(id) && StringUtils3.isEmpty(bbsId)) { //当前圈子的id为空时，从话题获取
            id = "" + item.getTopic().getCircleId();
            if (StringUtils3.isEmpty(id)) {
                return;
            }
        }
        GroupNavigator.openTopicListByIds(getActivity(), id, bbsId, circleName);
    }

    private void praiseTopic(final DynamicDataInfo dataInfo) {
        Topic topic = dataInfo.getTopic();
        // Sends a praise request when the topic is not praised and an unpraise request otherwise.
        viewModel.praiseTopic(topic.getUuid(), topic.getIsPraise() == 0).observe(this, state -> {
            if (state.isSuccess()) {
                handlePraiseResult(state.data, dataInfo);
            } else if (state.isError()) {
                ToastUtils2.show(activity, ExceptionMessages.getErrorMessage(state.error));
            }
        });
    }

    private void handlePraiseResult(Result result, DynamicDataInfo data) {
        // Local counts are not changed here; togglePraise changes them when onTopicPraised or
        // onTopicUnpraised is called for the topic id.
        if (result.getStatus() == 1) {
            Topic topic = data.getTopic();
            if (topic.getIsPraise() == 0) {
                GroupManager.getInstance(getActivity()).notifyTopicPraised(topic.getId());
            } else {
                GroupManager.getInstance(getActivity()).notifyTopicUnpraised(topic.getId());
            }
            ToastUtils2.showToast(activity, result.getMessage());
        } else {
            ToastUtils2.showToast(activity, result.getMessage());
        }
    }

    private void togglePraise(long topicId) {
        // Flips the praise state of every cached copy of the topic, across all folders. A topic
        // with count 4 that is not praised becomes praised with 5; a praised one with 5 becomes
        // unpraised with 4.
        for (Map.Entry<Long, List<DynamicDataInfo>> entry : dynamicDataCache.entrySet()) {
            List<DynamicDataInfo> dynamicDataList = entry.getValue();
            if (dynamicDataList != null) {
                for (DynamicDataInfo item : dynamicDataList) {
                    Topic topic = item.getTopic();
                    if (topic.getId() == topicId) {
                        if (topic.getIsPraise() == 0) {
                            topic.setIsPraise(1);
                            topic.setPraise_count(topic.getPraise_count() + 1);
                        } else {
                            topic.setPraise_count(topic.getPraise_count() - 1);
                            topic.setIsPraise(0);
                        }
                    }
                }
            }
        }
        refreshFolderContent(currentFolder);
    }

    private void removeCircleItems(String circleId) {
        // Removes every cached feed item of that circle from every folder, then redraws the
        // current folder.
        for (Map.Entry<Long, List<DynamicDataInfo>> entry : dynamicDataCache.entrySet()) {
            List<DynamicDataInfo> list = entry.getValue();
            if (list != null) {
                Iterator<DynamicDataInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    DynamicDataInfo next = iterator.next();
                    if (next.getCircle() != null && StringUtils3.isEqual(next.getCircle().getId(), circleId)) {
                        iterator.remove();
                    }
                }
            }
        }
        refreshFolderContent(currentFolder);
    }

    private void shareDynamicTopic(final DynamicDataInfo dataInfo) {
        if (dataInfo == null) return;
        // Only type 1 items are shared. The circle's id, logo, name and review flag are copied
        // into a Group attached to the topic, and circles that need review ask for confirmation
        // first.
        if (dataInfo.getType() == 1) {
            Topic4Newest topic = dataInfo.getTopic();
            Group4Newest group4 = dataInfo.getCircle();
            Group group = new Group();
            group.setId(group4.getId());
            group.setLogo(group4.getLogo());
            group.setName(group4.getName());
            group.setIsCheck(group4.getIsCheck());
            topic.setGroup(group);
            if (group4.getIsCheck() == 1) {
                shareTopicDialog(topic);
            } else {
                shareTopic((Topic) topic);
            }
        }
    }

    private void shareTopicDialog(final Topic4Newest topic) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getString(R.string.forward_topic_share_message));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                shareTopic(topic);
            }
        });
        dialog.show();
    }

    private void shareTopic(Topic topic) {
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(topic);
        AttachmentFactory.forward(activity, data);
    }

    private void showDynamicPopupForItem(final DynamicDataInfo dynamicDataInfo, View anchorView) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dynamic_popwindow_view, null);
        // Full-screen popup; a tap on the backdrop (rlpop), on Cancel or outside the window closes
        // it.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvAddAttention = view.findViewById(R.id.tvAddAttention);
        tvAddAttention.setVisibility(View.GONE);
        TextView tvShield = view.findViewById(R.id.tvShield);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        View rlpop = view.findViewById(R.id.rlpop);
        View llShield = view.findViewById(R.id.llShield);
        tvShield.setText(R.string.something_xuexitong_group_Block);
        dynamicDataInfo.getTopic();
        Group4Newest circle = dynamicDataInfo.getCircle();
        if (circle != null) {
            // Attention 0 and 1 show the follow or the unfollow text, and both call followCircle,
            // which flips the state; any other value hides the entry.
            if (circle.getAttention() == 0) {
                tvAddAttention.setText(getString(R.string.Timeline_group_Focus));
                tvAddAttention.setOnClickListener(null);
                tvAddAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followCircle(dynamicDataInfo);
                        popupWindow.dismiss();
                    }
                });
            } else if (circle.getAttention() == 1) {
                tvAddAttention.setText(getString(R.string.Timeline_group_notFocus));
                tvAddAttention.setOnClickListener(null);
                tvAddAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followCircle(dynamicDataInfo);
                        popupWindow.dismiss();
                    }
                });
            } else {
                tvAddAttention.setVisibility(View.GONE);
            }
        }
        llShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmShieldCircle(dynamicDataInfo);
                popupWindow.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        rlpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);              //设置外部可触摸
        popupWindow.setBackgroundDrawable(new BitmapDrawable());  //点外部关闭必须设置
        popupWindow.setFocusable(true);                     //设置焦点可用
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // The window is also registered with PopupManager.
        PopupManager.getInstance().addPopup(popupWindow);
    }

    private void followCircle(final DynamicDataInfo dynamicDataInfo) {
        if (dynamicDataInfo.getCircle() == null || dynamicDataInfo.getCircle().getId() == null) {
            return;
        }
        // Requests the opposite of the circle's attention: 1 asks for 0, and any other value asks
        // for 1.
        int attention = dynamicDataInfo.getCircle().getAttention() == 1 ? 0 : 1;
        viewModel.followCircle(dynamicDataInfo.getCircle().getId(), attention).observe(this, state -> {
            if (state.isSuccess()) {
                handleFollowResult(state.data, dynamicDataInfo);
            } else if (state.isError()) {
                ToastUtils2.show(activity, ExceptionMessages.getErrorMessage(state.error));
            }
        });
    }

    private void handleFollowResult(Result result, final DynamicDataInfo dynamicDataInfo) {
        if (result.getStatus() == 1) {
            // Flips attention on each item in the current folder's cache that shares the circle
            // id, since several feed items can come from one circle.
            List<DynamicDataInfo> list = dynamicDataCache.get(GroupNavigator.parseGroupId(currentFolder));
            if (!list.isEmpty()) {
                for (DynamicDataInfo item : list) {
                    Group4Newest circle = item.getCircle();
                    if (StringUtils3.isEqual(circle.getId(), dynamicDataInfo.getCircle().getId())) {
                        if (circle.getAttention() == 0) {
                            circle.setAttention(1);
                        } else {
                            circle.setAttention(0);
                        }
                    }
                }
            }
            ToastUtils2.showToast(activity, result.getMessage());
            refreshFolderContent(currentFolder);
        } else {
            ToastUtils2.showToast(activity, result.getMessage());
        }
    }

    private void confirmShieldCircle(final DynamicDataInfo dynamicDataInfo) {
        // Confirming calls blockCircle; cancel has no listener.
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getString(R.string.Timeline_Donotshow));
        dialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        dialog.setPositiveButton(getString(R.string.Timeline_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                blockCircle(dynamicDataInfo);
            }
        });
        dialog.show();
    }

    private void blockCircle(final DynamicDataInfo dynamicDataInfo) {
        // A circle id is required. The request sends the topic's circle id with value 0, and
        // success removes every cached item carrying the circle's own id.
        if (dynamicDataInfo.getCircle() == null || dynamicDataInfo.getCircle().getId() == null) {
            return;
        }
        viewModel.shieldCircle(String.valueOf(dynamicDataInfo.getTopic().getCircleId()), 0).observe(this, state -> {
            if (state.isSuccess()) {
                handleShieldResult(state.data, dynamicDataInfo);
            } else if (state.isError()) {
                ToastUtils2.show(activity, ExceptionMessages.getErrorMessage(state.error));
            }
        });
    }

    private void handleShieldResult(Result result, DynamicDataInfo dynamicDataInfo) {
        if (result.getStatus() == 1) {
            removeCircleItems(dynamicDataInfo.getCircle().getId());
        }
    }

    @Override
    public void onGroupChanged(Group group) {
        checkGroupEntry(group);
    }

    @Override
    public void onToggleTop(Group group) {
        toggleTop(group);
    }

    @Override
    public void onGroupModified(Group group) {
        modifyGroup(group);
    }

    @Override
    public void onDeleteFolder(Group group) {
        confirmDeleteFolder(group);
    }

    /**
     * Search mode only redraws the rows; folder mode reloads the current folder and passes on
     * whether a feed reload is wanted.
     */
    @Override
    public void onListRefreshed(boolean refreshed) {
        if (isFromSource()) {
            adapter.notifyDataSetChanged();
        } else {
            reloadCurrentFolder(refreshed);
        }
    }

    @Override
    public void onFolderOpened(Group folder) {
        GroupNavigator.openGroupList(getActivity(), folder);
    }

    @Override
    public void onJoinGroup(Group group) {
        joinGroupFlow(group);
    }

    @Override
    public void onGroupKeywordChanged(String circleId) {
        removeCircleItems(circleId);
    }

    @Override
    public void onEditFolder(Group group) {
        listView.closeOpenedItems();
        Intent intent = new Intent(activity, GroupFolderEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("option", "edit");
        bundle.putParcelable("folder", group);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQ_EDIT_FOLDER);
    }

    @Override
    public void onMoveGroup(Group group) {
        listView.closeOpenedItems();
        moveGroup(group);
    }

    @Override
    public void onQuitGroup(Group group) {
        confirmQuitGroup(group);
    }

    @Override
    public void onTopicPraised(long topicId) {
        togglePraise(topicId);
    }

    @Override
    public void onTopicUnpraised(long topicId) {
        togglePraise(topicId);
    }

    /**
     * Receives update notices from the live status fetcher and redraws the current folder from its
     * cache.
     */
    public class FolderChangeListener implements LiveStatusFetcher.UpdateObserver {
        @Override
        public void onUpdate() {
            refreshFolderContent(currentFolder);
        }
    }

    /**
     * Routes feed row actions from the adapter. getGroupCount counts currentFolder's children
     * through GroupManager, isRefreshing exposes the refreshing flag, and onRetry starts a
     * first-page feed reload.
     */
    public class GroupAdapterCallback implements GroupListAdapter.DynamicCallback {
        @Override
        public void onPopupRequested(DynamicDataInfo item, View anchor) {
            showDynamicPopupForItem(item, anchor);
        }

        @Override
        public void onPraiseRequested(DynamicDataInfo item) {
            praiseTopic(item);
        }

        @Override
        public void onShareRequested(DynamicDataInfo item) {
            shareDynamicTopic(item);
        }

        @Override
        public void onCircleRequested(DynamicDataInfo item) {
            openCircle(item);
        }

        @Override
        public void onCircleTapped(DynamicDataInfo item) {
            openCircle(item);
        }

        @Override
        public void onUserRequested(DynamicDataInfo item) {
            openUserInfo(item);
        }

        @Override
        public void onFlowerRequested(DynamicDataInfo item) {
            openTopicFlower(item);
        }

        @Override
        public int getGroupCount() {
            return GroupManager.getInstance(getActivity()).getChildGroups(currentFolder).size();
        }

        @Override
        public void onReplyRequested(DynamicDataInfo item) {
            openTopicReply(item);
        }

        @Override
        public boolean isRefreshing() {
            return refreshing;
        }

        @Override
        public void onRetry() {
            refreshAdapterAndLoad();
        }
    }

    /**
     * Shows GroupManager load progress on screen. refreshGroups shows a spinner by mode, and
     * loadGroups hides the spinners and ends pull-to-refresh. loadGroupsWithTitle shows an error
     * and a retry view, and refreshGroupsWithTitle rebuilds the shown folder.
     */
    public class LoadStateCallback extends GroupLoaderBase {

        public LoadStateCallback(Context context) {
            super(context);
        }

        @Override
        public void loadGroups(GroupManager.LoadMode loadMode) {
            // loadingView is null until initView runs, so calls before onCreateView and calls
            // while finishing are ignored, in this and each callback below.
            if (loadingView == null) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
            footLoadingView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void refreshGroups(GroupManager.LoadMode loadMode) {
            if (loadingView == null) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            reloadView.setVisibility(View.GONE);
            footLoadingView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            // LOAD shows the bottom spinner and REFRESH the centre one; SYNC shows neither.
            if (loadMode.equals(GroupManager.LoadMode.LOAD)) {
                footLoadingView.setVisibility(View.VISIBLE);
            } else if (loadMode.equals(GroupManager.LoadMode.REFRESH)) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void loadGroupsWithTitle(GroupManager.LoadMode loadMode, String error) {
            if (loadingView == null) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            ToastUtils2.showToast(activity, error);
            // The toast appears in every mode, but only LOAD and REFRESH failures offer a retry
            // view, and never to guests.
            if (loadMode.equals(GroupManager.LoadMode.LOAD) || loadMode.equals(GroupManager.LoadMode.REFRESH)) {
                if (AccountManager.getInstance().isGuest()) {
                    return;
                }
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retries with the same load mode that failed.
                        GroupManager.getInstance(activity).loadGroups(activity, loadMode);
                    }
                });
            }
        }

        @Override
        public void refreshGroupsWithTitle(GroupManager.LoadMode loadMode, String message) {
            if (loadingView == null) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            // LOAD clears the caches, looks up currentFolder again by id or falls back to the
            // root, and reopens it as a back step, so its saved position is dropped.
            if (loadMode.equals(GroupManager.LoadMode.LOAD)) {
                clearCaches();
                Group group = GroupManager.getInstance(getActivity()).findGroup(currentFolder.getId());
                Group target = group == null ? GroupManager.getInstance(getActivity()).getRootFolder() : group;
                currentFolder = target;
                openFolder(currentFolder, true, true);
            } else if (loadMode.equals(GroupManager.LoadMode.REFRESH)) {
                // REFRESH clears the caches and reloads the current folder's feed from its first
                // page.
                clearCaches();
                reloadCurrentFolder(true);
            } else if (loadMode.equals(GroupManager.LoadMode.SYNC) && groups.size() != 1) {
                reloadCurrentFolder(false);
            }
        }
    }

    /**
     * 按关键词搜索群组，结果在主线程加载
     */
    static class SearchTask implements Runnable {
        /**
         * Does no work on its worker thread; it posts straight back through the fragment's
         * handler, where the list changes and the search request run. It holds the fragment until
         * that post has run.
         */
        final GroupListFragment fragment;
        final String keyword;

        SearchTask(GroupListFragment fragment, Context appContext, String keyword) {
            this.fragment = fragment;
            this.keyword = keyword;
        }

        @Override
        public void run() {
            fragment.handler.post(new Runnable() {
                @Override
                public void run() {
                    // A fragment that is no longer added only has its pending flag cleared.
                    if (!fragment.isAdded()) {
                        fragment.pendingLoad = false;
                        return;
                    }
                    // A non-empty keyword clears the rows and paging state, so loadSearchResults
                    // asks for page 1; pendingLoad is cleared either way.
                    if (!StringUtils3.isEmpty(keyword)) {
                        fragment.groups.clear();
                        fragment.loadedFolders.clear();
                        fragment.totalCount = 0;
                        fragment.adapter.notifyDataSetChanged();
                        fragment.loadSearchResults();
                    }
                    fragment.pendingLoad = false;
                }
            });
        }
    }
}
