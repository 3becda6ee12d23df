/*
 * Runs the home-screen search and shows its hits in one list with five sections: the user's course
 * resources, notes and notebooks, joined groups, contacts and the group market.
 * onSearchTextChanged starts one search per section. Each search is guarded by its own running
 * flag and either filters a cached full list or starts a loader, whose listener stores the data
 * and calls the same search again to display it. Each search fills a full list and a shown list
 * capped at MAX_RESULTS, adds section header and "more" separators, then calls updateEmptyState.
 * Group row actions go through LoaderManager loaders keyed by the request codes and come back
 * through GroupLoaderCallbacks to handleLoadResult.
 */
package com.elnoren.mobile.resource.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.branch.GroupId;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupSearchActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.main.ui.MySubDataSearchActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.NoteSearchActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.CourseFolderCreatorActivity;
import com.elnoren.mobile.resource.CourseListEditorActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.MyCourseSearchActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ContactPersonSearchActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.widget.SwipeListView;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.core.lib.callback.DataCallback;
import app.api.ApiUrls2;
import app.base.BaseFragment;
import app.search.ui.FragmentIntents;
import app.base2.Codes;
import app.core.main.common.SearchSeparator;
import app.course.list.CourseListFragment2;
import app.course.list.MyCourseManager;
import app.course.list.ResourceLauncher;
import app.course.list.ResourceUtils;
import app.resource.table.CourseResourceCache;
import app.core.main.course.market.GroupMarketLoader;
import app.group.JoinGroupDialog;
import app.group.select.GroupEditorLauncher;
import app.group.select.GroupListLoader;
import app.group.select.GroupNavigator;
import app.core.main.loader.ContactLoader;
import app.core.main.loader.CourseResourceLoader;
import app.core.main.loader.DataLoadListener;
import app.core.main.loader.FolderLoader;
import app.note.detail2.NoteListFragment;
import app.core.main.note.event.OpenNoteBookEvent;
import app.note.sync.NoteManager;
import app.core.main.search.SearchEvent;
import app.core.mobile.search.SearchHistory;
import app.core.main.search.SearchResultView;
import search.dao.SearchHistoryDao;
import app.capture.task.ChatUtil;

import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * SearchResultView supplies the keyword through onSearchTextChanged. OnClickListener handles the
 * back button. DataLoader.OnCompleteListener receives the raw loader results of the group actions
 * before GroupLoaderCallbacks.onLoadFinished hands them to the handlers.
 */
public class NewHomeSearchFragment extends BaseFragment implements SearchResultView, View.OnClickListener, DataLoader.OnCompleteListener {
    /* ---------- 枚举 ---------- */
    public enum SeparatorId {
        /**
         * Each constant's ordinal is the code of a SearchSeparator below, and moreItemListener
         * tells the "more" rows apart by comparing getCode() with these ordinals. Reordering or
         * inserting constants changes every code at once, which stays consistent only because both
         * sides read ordinal().
         */
        BOOK_ROOM,
        MORE_RESOURCE,
        NOTE,
        MORE_NOTE,
        GROUP,
        MORE_GROUP,
        COURSE,
        MORE_COURSE,
        CONTACT,
        MORE_CONTACT,
        GROUP_MARKET,
        MORE_GROUP_MARKET
    }

    /* ---------- 请求码 ---------- */
    public static final int REQUEST_JOIN_GROUP = 30864;
    /**
     * The REQUEST_* values are used both as startActivityForResult request codes and as
     * LoaderManager loader ids. handleLoadResult switches on loader.getId(), so the id chosen when
     * a loader starts decides which handler reads its result.
     */
    public static final int REQUEST_UNUSED = 30865;
    public static final int REQUEST_DELETE_GROUP = 30866;
    public static final int REQUEST_TOP_GROUP = 30867;
    public static final int REQUEST_EDIT_GROUP = 31120;
    public static final int REQUEST_EDIT_FOLDER = 31121;
    public static final int REQUEST_VALIDATE_FRIEND = 32912;
    public static final int REQUEST_MOVE_GROUP = 32913;
    public static final int REQUEST_DISMISS_GROUP = 32914;
    public static final int REQUEST_DELETE_FOLDER = 32915;
    public static final int REQUEST_LOAD_MEMBERS = 32916;

    /**
     * Each section shows at most this many rows on the home list. With 8 market groups, rows 0 to
     * 4 are shown and the "more" separator is added; with exactly 5, all five are shown and no
     * "more" row appears, because that check needs a size above 5.
     */
    public static final int MAX_RESULTS = 5;

    /* ---------- 主要成员 ---------- */
    public Activity activity;
    /**
     * loadingView is shown while the group market loads and while a group folder is deleted.
     * loadingProgressView is shown during the other loader-based group actions and during resource
     * deletion. onLoadFinished hides both, so either one can be used for a loader request.
     */
    public View loadingView;
    public View loadingProgressView;
    public View emptyView;
    public TextView emptySearchTipView;
    public HomeSearchFooter footer;
    public SwipeListView listView;
    public CourseResourceLoader resourceSearchLoader;
    public FolderLoader folderLoader;
    public GroupListLoader groupLoader;
    public ContactLoader contactSearchLoader;
    public GroupMarketLoader groupMarketSearchLoader;
    public LoaderManager loaderManager;
    public HomeSearchAdapter adapter;
    public NoteManager noteManager;
    /**
     * Holds the trimmed keyword of the latest search. Background search threads compare the
     * keyword they were started with against this field to notice that the user typed something
     * newer.
     */
    public String searchKeyword = "";
    /**
     * Set from the group market loader's total count and handed to the adapter through
     * localCountProvider.
     */
    public int localResultCount;
    public boolean pendingLoad;
    /**
     * Running flags keep a second search of the same section from starting while one is pending.
     * Each is cleared when its results are posted, or by its loader listener just before that
     * listener calls the search again.
     */
    public boolean resourceSearchRunning;
    public boolean groupSearchRunning;
    public boolean noteSearchRunning;
    public boolean contactSearchRunning;
    public boolean groupMarketRunning;
    /**
     * The loaded flags make the market and contact searches run in two phases. The first call
     * starts the loader; the listener sets the flag and calls the search again, which displays the
     * data and resets the flag so the next keyword reloads.
     */
    public boolean groupMarketLoaded;
    public boolean contactsLoaded;
    /**
     * Cache of course resources, written back here when a folder is renamed.
     */
    public CourseResourceCache recentResourceManager;
    /**
     * The resource handed to the course-list editor through moveSource when a move is started.
     */
    public Resource resourceToMove;

    /* ---------- 数据缓存 ---------- */
    public List<Resource> folderResources = new ArrayList<Resource>();
    /**
     * These lists are shared with HomeSearchAdapter, which receives the same objects in initView.
     * The code changes them in place with clear, addAll and remove, then calls
     * notifyDataSetChanged, and never assigns a new list to a field. Most sections keep a full
     * match list and a shown list capped at MAX_RESULTS.
     */
    public List<Resource> recentResources = new ArrayList<Resource>();
    public List<Resource> recentShown = new ArrayList<Resource>();
    /**
     * Full resource list delivered by resourceSearchLoader; searchResources filters it in memory.
     * The resourceChangeListener callbacks empty it, so the next search fetches a fresh copy
     * instead of filtering old data.
     */
    public List<Resource> resourceSearchResults = new ArrayList<Resource>();
    public List<Resource> matchedResources = new ArrayList<Resource>();
    public List<Resource> shownResources = new ArrayList<Resource>();
    /**
     * Every group from groupLoader, filtered locally by name in searchGroups. If it is empty,
     * searchGroups loads it first.
     */
    public List<Group> myGroups = new ArrayList<Group>();
    public List<Group> groupMatches = new ArrayList<Group>();
    public List<Group> shownGroups = new ArrayList<Group>();
    /**
     * Raw results from the group market loader for the current keyword. searchGroupMarket copies
     * at most MAX_RESULTS of them into shownMarketGroups.
     */
    public List<Group> groupMarketGroups = new ArrayList<Group>();
    public List<Group> shownMarketGroups = new ArrayList<Group>();
    public List<NoteBook> shownNotebooks = new ArrayList<NoteBook>();
    public List<NoteBook> allNotebooks = new ArrayList<NoteBook>();
    public List<Note> shownNotes = new ArrayList<Note>();
    public List<Note> allNotes = new ArrayList<Note>();
    public List<ContactPersonInfo> shownContacts = new ArrayList<ContactPersonInfo>();
    public List<ContactPersonInfo> allContacts = new ArrayList<ContactPersonInfo>();

    /* ---------- 主线程 Handler ---------- */
    public Handler mainHandler = new Handler();

    /* ---------- 资源动作助手 ---------- */
    public ResourceLauncher resourceActionHelper = new ResourceLauncher();
    /**
     * Root folder remembered by moveSource.getRootFolder. It keeps the last known root when the
     * loader has none.
     */
    public Resource currentFolder = null;

    /* ---------- 标志位 ---------- */
    public boolean groupMarketShown = false;
    /**
     * updateEmptyState shows the empty view only once this is true. This stops the "nothing found"
     * view from flashing while the group search, which posts last in most runs, is still pending.
     * onSearchTextChanged resets it.
     */
    public boolean groupSearchDone = false;
    public boolean resourceSearchDone = false;

    /* ---------- 分隔符 ---------- */
    public SearchSeparator bookRoomSeparator = new SearchSeparator(SeparatorId.BOOK_ROOM.ordinal(), "书房");
    /**
     * A separator is added to its section's list only when that section has rows to show. The
     * adapter renders a header or "more" row for each entry, so these lists act as on/off switches
     * holding zero or one item.
     */
    public SearchSeparator moreResourceSeparator = new SearchSeparator(SeparatorId.MORE_RESOURCE.ordinal(), "查看更多资料");
    public SearchSeparator courseSeparator = new SearchSeparator(SeparatorId.COURSE.ordinal(), "我的课程");
    public SearchSeparator noteSeparator = new SearchSeparator(SeparatorId.NOTE.ordinal(), "笔记");
    public SearchSeparator moreNoteSeparator = new SearchSeparator(SeparatorId.MORE_NOTE.ordinal(), "查看更多笔记");
    public SearchSeparator groupSeparator = new SearchSeparator(SeparatorId.GROUP.ordinal(), "我的小组");
    public SearchSeparator moreGroupSeparator = new SearchSeparator(SeparatorId.MORE_GROUP.ordinal(), "点击查看更多");
    public SearchSeparator contactSeparator = new SearchSeparator(SeparatorId.CONTACT.ordinal(), "通讯录");
    public SearchSeparator moreContactSeparator = new SearchSeparator(SeparatorId.MORE_CONTACT.ordinal(), "查看更多联系人");
    public SearchSeparator groupMarketSeparator = new SearchSeparator(SeparatorId.GROUP_MARKET.ordinal(), "小组广场");
    public SearchSeparator moreGroupMarketSeparator = new SearchSeparator(SeparatorId.MORE_GROUP_MARKET.ordinal(), "点击查看更多");

    /* ---------- 各区域分隔符列表 ---------- */
    public List<SearchSeparator> favoriteSeparators = new ArrayList<SearchSeparator>();
    /**
     * Each list mirrors one separator. Searches clear it and then add the separator back when
     * their section has rows, or more rows than MAX_RESULTS for the "more" lists.
     */
    public List<SearchSeparator> resourceSeparators = new ArrayList<SearchSeparator>();
    public List<SearchSeparator> courseSeparators = new ArrayList<SearchSeparator>();
    public List<SearchSeparator> searchResourceSeparators = new ArrayList<SearchSeparator>();
    public List<SearchSeparator> moreNoteSeparators = new ArrayList<SearchSeparator>();
    public List<SearchSeparator> noteSeparators = new ArrayList<SearchSeparator>();
    public List<SearchSeparator> groupSeparators = new ArrayList<SearchSeparator>();
    public List<SearchSeparator> moreGroupSeparators = new ArrayList<SearchSeparator>();
    public List<SearchSeparator> contactSeparators = new ArrayList<SearchSeparator>();
    public List<SearchSeparator> moreContactSeparators = new ArrayList<SearchSeparator>();
    public List<SearchSeparator> groupMarketSeparators = new ArrayList<SearchSeparator>();
    public List<SearchSeparator> moreGroupMarketSeparators = new ArrayList<SearchSeparator>();

    /**
     * Creates the fragment with the given arguments. openNoteBook later copies these arguments
     * into the notebook screen's bundle.
     */
    public static NewHomeSearchFragment newInstance(Bundle args) {
        NewHomeSearchFragment fragment = new NewHomeSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /* ==================== 生命周期方法 ==================== */

    @Override
    public void onAttach(Activity activity) {
        // Creates every loader with this fragment's listener fields. Those fields are instance
        // initializers, so they already exist when the constructor has run, before onAttach.
        // Registration with EventBus and MyCourseManager here is undone in onDestroy.
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        resourceSearchLoader = new CourseResourceLoader(getActivity(), this, resourceLoadListener);
        folderLoader = new FolderLoader(folderLoadListener, getActivity());
        groupLoader = new GroupListLoader(groupLoadListener, getActivity());
        contactSearchLoader = new ContactLoader(getActivity(), contactLoadListener, loaderManager);
        noteManager = NoteManager.getInstance(activity);
        groupMarketSearchLoader = new GroupMarketLoader(getActivity(), loaderManager, groupMarketLoadListener);
        EventBus.getDefault().register(this);
        MyCourseManager.getInstance().addChangeListener(resourceChangeListener);
        recentResourceManager = CourseResourceCache.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_search, container, false);
        initView(view);
        return view;
    }

    /**
     * Destroys the resource and folder loaders and unregisters from EventBus and MyCourseManager,
     * matching the registrations made in onAttach.
     */
    @Override
    public void onDestroy() {
        resourceSearchLoader.destroy();
        folderLoader.destroy();
        EventBus.getDefault().unregister(this);
        MyCourseManager.getInstance().removeChangeListener(resourceChangeListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the left toolbar button is handled; it acts like the system back key.
        if (v.getId() == R.id.btnLeft) {
            getActivity().onBackPressed();
        }
    }

    /* ==================== 初始化 & 列表设置 ==================== */

    /**
     * 更新空状态 // Updates the empty state UI
     */
    private void updateEmptyState() {
        // 检查所有列表是否都为空
        boolean allEmpty = recentShown.isEmpty() && shownResources.isEmpty() &&
                shownNotes.isEmpty() && shownNotebooks.isEmpty() &&
                shownContacts.isEmpty() && shownGroups.isEmpty() &&
                shownMarketGroups.isEmpty();

        // allEmpty is true only when every shown list, including the recent list, has no rows. The
        // empty view and its web-search tip then appear once the group search has finished; until
        // then the view stays hidden.
        if (allEmpty) {
            // The tip's listener is set again on every empty result. Setting it again only
            // replaces the same action, so repeated calls do no harm.
            if (groupSearchDone) {
                // 小组搜索完成后显示空视图
                emptyView.setVisibility(View.VISIBLE);
                emptySearchTipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearchInBrowser();
                    }
                });
                footer.setEmptyMode();
            } else {
                // 否则隐藏空视图
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // 有内容时隐藏空视图
            emptyView.setVisibility(View.GONE);
            footer.setResultMode();
        }
    }

    /**
     * 在浏览器中打开搜索结果 // Opens search results in browser
     */
    private void openSearchInBrowser() {
        // Sends the current keyword to the web search page. URLEncoder form-encodes it, so "a b"
        // becomes "a+b" and non-ASCII characters become %XX byte sequences of their UTF-8 form.
        try {
            // An encoding failure is only printed; the method then opens nothing.
            String keyword = URLEncoder.encode(searchKeyword, "UTF-8");
            String url = ApiUrls2.getWebSearchUrl(keyword);
            ChatUtil.openWebApp(activity, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图和适配器 // Initializes views and adapter
     */
    private void initView(View rootView) {
        // Binds the views and builds the adapter. onCreateView calls it before any search, so the
        // search methods rely on these fields being set.
        loadingView = rootView.findViewById(R.id.loading);
        loadingProgressView = rootView.findViewById(R.id.loadingView);
        loadingProgressView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        emptySearchTipView = (TextView) emptyView.findViewById(R.id.tv_empty_search_tip);
        emptySearchTipView.setVisibility(View.GONE);
        listView = (SwipeListView) rootView.findViewById(R.id.lv_mine);
        // Swiping is switched off on the list, even though the action listeners below close opened
        // swipe rows with closeOpenedItems.
        listView.setSwipeEnabled(false);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);

        // The footer offers the same web search as the empty-view tip.
        footer = new HomeSearchFooter(activity);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchInBrowser();
            }
        });

        // The adapter gets references to all the section lists and separator lists. From then on,
        // mutating those lists and calling notifyDataSetChanged is how every search and handler
        // updates the screen.
        adapter = new HomeSearchAdapter(
                activity,
                recentResources, recentShown, favoriteSeparators, resourceSeparators, courseSeparators,
                matchedResources, shownResources, searchResourceSeparators, groupSeparators, groupMatches,
                shownGroups, moreGroupSeparators, noteSeparators, allNotes, shownNotes, allNotebooks, shownNotebooks,
                moreNoteSeparators, contactSeparators, allContacts, shownContacts, moreContactSeparators,
                groupMarketSeparators, shownMarketGroups, moreGroupMarketSeparators
        );
        // Lets the adapter resolve a resource's parent folder by cfid from folderResources, and
        // open a resource tapped inside a row. Null resources are ignored in both cases.
        adapter.setFolderProvider(new HomeSearchAdapter.FolderProvider() {
            @Override
            public Resource findFolder(Resource resource) {
                if (resource == null) {
                    return null;
                }
                return findFolderByCfid(resource);
            }

            @Override
            public void onResourceClick(Resource resource) {
                if (resource != null) {
                    openResource(resource);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        adapter.setOnMoreClickListener(moreItemListener);
        // Both branches open the friend validation screen for the contact's uid. Only the last
        // argument differs: false when remove is set, true otherwise.
        adapter.setFriendActionListener(new HomeSearchAdapter.FriendActionListener() {
            @Override
            public void onFriendAction(ContactPersonInfo info, boolean remove) {
                if (remove) {
                    ValidateFriendActivity.startByFriendId(activity, REQUEST_VALIDATE_FRIEND, info.getUid(), false);
                } else {
                    ValidateFriendActivity.startByFriendId(activity, REQUEST_VALIDATE_FRIEND, info.getUid(), true);
                }
            }
        });
        adapter.setGroupActionListener(groupActionListener);
        adapter.setResourceActionListener(resourceActionListener);
        adapter.setGroupJoinListener(groupClickListener);
        adapter.setCountProvider(localCountProvider);
    }

    /**
     * 处理活动结果 // Handles activity results
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Friend validation only needs a redraw. The other branches reload or patch the group and
        // course data that the lists show.
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_MOVE_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                // The group mover returns a "result" bundle. A refresh of GroupManager is
                // requested only if something moved or new folders were created.
                Bundle result = data.getBundleExtra("result");
                ArrayList<GroupId> newGroupList = result.getParcelableArrayList("newFolderList");
                boolean moved = result.getBoolean("moved");
                // newGroupList is dereferenced without a null check, so the mover must always put
                // "newFolderList" into the bundle.
                if (moved || !newGroupList.isEmpty()) {
                    GroupManager.getInstance(activity).load(activity, GroupManager.LoadMode.REFRESH);
                }
            }
        } else if (requestCode == REQUEST_EDIT_GROUP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle result = data.getBundleExtra("result");
                result.getString("option");
                Group group = result.getParcelable("folder");
                // The updater renames the stored group that matches the edited one to the edited
                // name. Returning true tells GroupManager that a change was made; a null item
                // leaves nothing to change.
                GroupManager.getInstance(getActivity()).updateGroup(getActivity(), group, new GroupManager.GroupUpdater() {
                    @Override
                    public boolean update(Group item, Group newItem) {
                        if (item != null) {
                            item.setName(newItem.getName());
                            return true;
                        }
                        return false;
                    }
                });
            }
            // The list is redrawn even when the edit was cancelled.
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            // 处理编辑文件夹结果 // Handle folder edit result
            if (resultCode == Activity.RESULT_OK && data != null) {
                WebViewerUtil.getInstance().refreshFragments();
                String folderKey = data.getStringExtra("folderKey");
                String folderName = data.getStringExtra("folderName");
                // Renames the first cached resource whose cataid is 100000017 and whose key
                // matches. The loop stops after the first match, so only one entry is updated even
                // if the key repeats.
                for (Resource resource : resourceSearchResults) {
                    if (StringUtils3.isEqual(resource.getCataid(), "100000017") &&
                            StringUtils3.isEqual(resource.getKey(), folderKey)) {
                        FolderInfo folderInfo = (FolderInfo) resource.getContents();
                        folderInfo.setFolderName(folderName);
                        // The new name is serialized back into the resource's JSON content so that
                        // the content string and the cache agree with the in-memory FolderInfo.
                        resource.setContent(JsonParser.getInstance().toJson(folderInfo));
                        recentResourceManager.updateResource(resource);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* ==================== 加载回调 ==================== */
    @Override
    public void onCompleteInBackground(Context context, int requestCode, Result result) {
        // A result with empty raw data is skipped before any parsing. For the six group action
        // codes, DataParser.parseResultStatus reads the result; the handlers later read
        // result.getStatus() and getMessage(). Other request codes are left untouched.
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        switch (requestCode) {
            case REQUEST_JOIN_GROUP:
            case REQUEST_DELETE_GROUP:
            case REQUEST_DISMISS_GROUP:
            case REQUEST_DELETE_FOLDER:
            case REQUEST_LOAD_MEMBERS:
            case REQUEST_TOP_GROUP:
                parseResultStatus(context, requestCode, result);
                break;
            default:
                break;
        }
    }

    private void parseResultStatus(Context context, int requestCode, Result result) {
        DataParser.parseResultStatus(context, result);
    }

    /* ==================== 事件总线 ==================== */
    @Subscribe
    public void toNoteBook(OpenNoteBookEvent event) {
        // Handles the open-notebook event only for this fragment's own activity and only when no
        // notebook is given. It opens the notebook list and cancels delivery, so subscribers later
        // in the chain do not receive the same event.
        if (activity == event.getActivity() && event.getNoteBook() == null) {
            Intent intent = new Intent(activity, NoteListFragment.class);
            FragmentIntents.startFragment(getContext(), intent);
            EventBus.getDefault().cancelEventDelivery(event);
        }
    }

    /* ==================== 搜索：小组广场 ==================== */
    /**
     * 搜索小组广场 // Searches the group market
     */
    private void searchGroupMarket(String keyword) {
        // 正在搜索时不重复发起 // Skip while a search is running
        if (groupMarketRunning) {
            return;
        }
        // The flag is set before the keyword check so that a second call arriving meanwhile
        // returns at once. On an empty keyword it is reset at once.
        groupMarketRunning = true;

        if (StringUtils3.isEmpty(keyword)) {
            groupMarketRunning = false;
            return;
        }

        // First phase: fetch market groups from the server for this keyword and show the loading
        // view. groupMarketLoadListener stores the groups and calls this method again, which then
        // takes the display branch.
        if (!groupMarketLoaded) {
            loadingView.setVisibility(View.VISIBLE);
            groupMarketSearchLoader.search(keyword);
        } else {
            loadingView.setVisibility(View.GONE);
            shownMarketGroups.clear();
            groupMarketSeparators.clear();
            moreGroupMarketSeparators.clear();
            // Display branch: copies up to MAX_RESULTS groups. For example, 3 groups are all shown
            // with a header and no "more" row, while 7 groups show the first 5 plus both
            // separators.
            if (groupMarketGroups != null && groupMarketGroups.size() < MAX_RESULTS) {
                shownMarketGroups.addAll(groupMarketGroups);
            } else {
                shownMarketGroups.addAll(groupMarketGroups.subList(0, MAX_RESULTS));
            }

            if (!shownMarketGroups.isEmpty()) {
                groupMarketSeparators.add(groupMarketSeparator);
            }
            if (groupMarketGroups.size() > MAX_RESULTS) {
                moreGroupMarketSeparators.add(moreGroupMarketSeparator);
            }
            groupMarketRunning = false;
            // Clearing the loaded flag makes the next keyword go back to the server instead of
            // reusing these groups.
            groupMarketLoaded = false;
            // The loader's total count is what the adapter receives through localCountProvider, so
            // it may exceed the number of rows shown.
            localResultCount = groupMarketSearchLoader.getTotalCount();
            adapter.notifyDataSetChanged();
            groupMarketShown = true;
            updateEmptyState();
        }
    }

    /* ==================== 搜索：笔记 ==================== */
    /**
     * 搜索笔记本和笔记 // Searches note books and notes
     */
    private void searchNoteBooks(final String keyword) {
        // Note search runs the two NoteManager queries on a plain thread and posts the list
        // changes to mainHandler, because the adapter's lists may only change on the main thread.
        if (noteSearchRunning) {
            return;
        }
        noteSearchRunning = true;
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<NoteBook> results = noteManager.findBooks(keyword);
                final List<Note> noteResults = noteManager.searchAllNotes(keyword);
                // All list changes happen inside this posted runnable. The adapter therefore never
                // sees a half-filled list between notifyDataSetChanged calls.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        shownNotebooks.clear();
                        shownNotes.clear();
                        noteSeparators.clear();
                        moreNoteSeparators.clear();
                        allNotebooks.clear();
                        allNotes.clear();
                        allNotebooks.addAll(results);
                        allNotes.addAll(noteResults);
                        // The header appears when there is any notebook or note. The "more" row
                        // appears when both together exceed MAX_RESULTS.
                        if (allNotes.size() + allNotebooks.size() > 0) {
                            noteSeparators.add(noteSeparator);
                        }
                        if (allNotes.size() + allNotebooks.size() > MAX_RESULTS) {
                            moreNoteSeparators.add(moreNoteSeparator);
                        }
                        // Notebooks come first and share one budget of MAX_RESULTS with notes.
                        // With 2 notebooks and 7 notes, both notebooks and the first 3 notes are
                        // shown and the "more" row is added. With 6 notebooks, 5 are shown and no
                        // notes.
                        if (allNotebooks.size() > MAX_RESULTS) {
                            shownNotebooks.addAll(allNotebooks.subList(0, MAX_RESULTS));
                        } else {
                            shownNotebooks.addAll(allNotebooks);
                            if (!allNotes.isEmpty() && allNotes.size() > MAX_RESULTS - allNotebooks.size()) {
                                shownNotes.addAll(allNotes.subList(0, MAX_RESULTS - allNotebooks.size()));
                            } else {
                                shownNotes.addAll(allNotes);
                            }
                        }
                        // The running flag is cleared only here, after the results are posted.
                        noteSearchRunning = false;
                        adapter.notifyDataSetChanged();
                        updateEmptyState();
                    }
                });
            }
        }).start();
    }

    /* ==================== 搜索：联系人 ==================== */
    /**
     * 搜索联系人 // Searches contacts
     */
    private void searchContacts(String keyword) {
        if (contactSearchRunning) {
            return;
        }
        contactSearchRunning = true;
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        // The first call only starts the loader. contactLoadListener stores the data, clears the
        // flag and calls back here to display.
        if (!contactsLoaded) {
            contactSearchLoader.search(keyword);
        } else {
            shownContacts.clear();
            contactSeparators.clear();
            moreContactSeparators.clear();
            // Caps the filtered contacts at MAX_RESULTS. For example, 4 matches are all shown,
            // while 9 matches show the first 5 plus the "more" separator.
            if (allContacts != null && allContacts.size() < MAX_RESULTS) {
                shownContacts.addAll(allContacts);
            } else {
                shownContacts.addAll(allContacts.subList(0, MAX_RESULTS));
            }
            if (!shownContacts.isEmpty()) {
                contactSeparators.add(contactSeparator);
            }
            if (allContacts.size() > MAX_RESULTS) {
                moreContactSeparators.add(moreContactSeparator);
            }
            contactSearchRunning = false;
            // Resetting contactsLoaded makes the next keyword reload contacts through the loader,
            // which contactLoadListener then filters again.
            contactsLoaded = false;
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /* ==================== 搜索：资源 ==================== */
    /**
     * 搜索资源 // Searches resources
     */
    private void searchResources(final String keyword) {
        // Resource search filters resourceSearchResults in memory. When that list is empty, it
        // first starts resourceSearchLoader, whose listener fills the list and calls this method
        // again.
        if (resourceSearchRunning) {
            return;
        }
        resourceSearchRunning = true;
        if (StringUtils3.isEmpty(keyword)) {
            resourceSearchRunning = false;
            return;
        }
        // The running flag is cleared before the loader starts. Otherwise the guard above would
        // turn away the call that resourceLoadListener makes once the data arrives.
        if (resourceSearchResults.isEmpty()) {
            resourceSearchRunning = false;
            resourceSearchLoader.load();
            return;
        }

        // Filtering runs off the main thread. Only the posted runnable touches the adapter's
        // lists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String desc;
                final List<Resource> matches = new ArrayList<Resource>();
                for (Resource resource : resourceSearchResults) {
                    // 关键词已变化时按新关键词重新搜索
                    if (!StringUtils3.isEqual(keyword, searchKeyword)) {
                        resourceSearchRunning = false;
                        searchResources(searchKeyword);
                        return;
                    }
                    // The text searched is the Course name, the course name of a Clazz, or a
                    // FolderInfo's folder name. For cataid 100000002 the teacherfactor is appended
                    // after a space. Any other contents give an empty text that can never match a
                    // non-empty keyword.
                    Object resourceInfo = ResourceClassBridge.toResourceInfo(resource);
                    String teacher = "";
                    if (resourceInfo instanceof Course) {
                        desc = ((Course) resourceInfo).name;
                    } else if (resourceInfo instanceof Clazz) {
                        desc = ((Clazz) resourceInfo).course.name;
                    } else if (resourceInfo instanceof FolderInfo) {
                        desc = ((FolderInfo) resourceInfo).getFolderName();
                    } else {
                        desc = "";
                    }
                    if (resource.getCataid().equals("100000002")) {
                        if (resourceInfo instanceof Course) {
                            teacher = ((Course) resourceInfo).teacherfactor;
                        } else if (resourceInfo instanceof Clazz) {
                            teacher = ((Clazz) resourceInfo).course.teacherfactor;
                        }
                    }
                    StringBuilder sb = new StringBuilder("");
                    if (!StringUtils3.isEmpty(desc)) {
                        sb.append(desc);
                    }
                    if (!StringUtils3.isEmpty(teacher)) {
                        sb.append(" " + teacher);
                    }
                    // Matching is a case-insensitive substring test. For example, the text "Linear
                    // Algebra" upper-cases to "LINEAR ALGEBRA", so the keyword "alg" matches.
                    if (sb.toString().toUpperCase().contains(keyword.toUpperCase())) {
                        matches.add(resource);
                    }
                }
                // The keyword is checked again after the loop, so matches computed for an old
                // keyword are dropped and the search restarts with the current one instead of
                // being posted.
                resourceSearchRunning = false;
                if (!StringUtils3.isEqual(keyword, searchKeyword)) {
                    resourceSearchRunning = false;
                    searchResources(searchKeyword);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        shownResources.clear();
                        matchedResources.clear();
                        matchedResources.addAll(matches);
                        // At most MAX_RESULTS rows are shown. For example, 12 matches show the
                        // first 5; matchedResources keeps all 12.
                        if (matches != null && matches.size() < MAX_RESULTS) {
                            shownResources.addAll(matches);
                        } else {
                            shownResources.addAll(matches.subList(0, MAX_RESULTS));
                        }
                        // Only the course header is added here. The resource "more" separator list
                        // is just cleared, so this method never adds the MORE_RESOURCE row.
                        courseSeparators.clear();
                        searchResourceSeparators.clear();
                        if (!shownResources.isEmpty()) {
                            courseSeparators.add(courseSeparator);
                        }
                        adapter.notifyDataSetChanged();
                        resourceSearchDone = true;
                        updateEmptyState();
                    }
                });
            }
        }).start();
    }

    /**
     * 搜索小组 // Searches groups
     */
    private void searchGroups(final String keyword) {
        if (groupSearchRunning) {
            return;
        }
        // Same guard pattern as the other searches. The empty-keyword case and the empty-cache
        // case both clear the flag before returning, so a later call can pass the guard.
        groupSearchRunning = true;
        if (StringUtils3.isEmpty(keyword)) {
            groupSearchRunning = false;
            return;
        }
        // With no groups cached, groupLoader fetches them and groupLoadListener calls this method
        // again with the current keyword.
        if (myGroups.isEmpty()) {
            groupSearchRunning = false;
            groupLoader.load();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Group> matches = new ArrayList<Group>();
                // Group names are matched case-insensitively. The keyword-change check runs only
                // when a group matches, so a change made during the scan is also caught by the
                // check after the loop.
                for (Group group : myGroups) {
                    if (group.getName().toUpperCase().contains(keyword.toUpperCase())) {
                        // 关键词已变化时按新关键词重新搜索
                        if (!StringUtils3.isEqual(keyword, searchKeyword)) {
                            groupSearchRunning = false;
                            searchGroups(searchKeyword);
                            return;
                        }
                        matches.add(group);
                    }
                }

                // The check after the loop restarts the search for the newest keyword instead of
                // posting stale matches.
                groupSearchRunning = false;
                if (!StringUtils3.isEqual(keyword, searchKeyword)) {
                    groupSearchRunning = false;
                    searchGroups(searchKeyword);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hides loadingView, which the group market search may have shown, even if
                        // the market load is still pending.
                        loadingView.setVisibility(View.GONE);
                        shownGroups.clear();
                        groupMatches.clear();
                        groupMatches.addAll(matches);
                        if (matches != null && matches.size() < MAX_RESULTS) {
                            shownGroups.addAll(matches);
                        } else {
                            shownGroups.addAll(matches.subList(0, MAX_RESULTS));
                        }
                        groupSeparators.clear();
                        moreGroupSeparators.clear();
                        if (!shownGroups.isEmpty()) {
                            groupSeparators.add(groupSeparator);
                        }
                        adapter.notifyDataSetChanged();
                        // Marks the group search as finished so that updateEmptyState may now show
                        // the empty view if every section is empty.
                        groupSearchDone = true;
                        updateEmptyState();
                    }
                });
            }
        }).start();
    }

    /**
     * 搜索文本变化时触发 // Triggered when search text changes
     */
    @Override
    public void onSearchTextChanged(String text) {
        // An empty text returns before anything is cleared, so the previous results stay on
        // screen.
        if (StringUtils3.isEmpty(text)) {
            return;
        }

        // Clears the market, group and resource rows at once so that old rows vanish while the new
        // searches run. The note and contact rows are replaced only when their searches post.
        if (shownMarketGroups != null) {
            shownMarketGroups.clear();
        }
        if (shownGroups != null) {
            shownGroups.clear();
        }
        if (shownResources != null) {
            shownResources.clear();
        }
        adapter.notifyDataSetChanged();
        // The trimmed keyword is stored before the searches start. The background threads compare
        // against it to detect a newer keyword.
        searchKeyword = text.trim();
        // Searches start only while the fragment is attached and the screen is not finishing,
        // because their results touch views and the adapter.
        if (isAdded() && !isFinishing()) {
            resourceSearchDone = false;
            groupSearchDone = false;
            groupMarketShown = false;

            if (adapter != null) {
                // The adapter receives the untrimmed text.
                adapter.setKeyword(text);
            }
            recordKeyword(text);
            // The group search receives the untrimmed text; the other sections search the trimmed
            // keyword.
            searchGroups(text);
            // The other four sections need a non-empty trimmed keyword. Text of only spaces passes
            // the first check, so only the group search runs, with the spaces as its keyword.
            if (!StringUtils3.isEmpty(searchKeyword)) {
                searchResources(searchKeyword);
                searchNoteBooks(searchKeyword);
                searchContacts(searchKeyword);
                searchGroupMarket(searchKeyword);
            }
        }
    }

    /**
     * Called for every search, but its body is empty, so keywords are not stored here.
     * recordSearchHistory is the method that writes history.
     */
    private void recordKeyword(String keyword) {
    }

    @Override
    public void onSearchCanceled() {
    }

    @Override
    public void onSearchEvent(SearchEvent event) {
    }

    /**
     * 记录搜索历史 // Records the search history
     */
    private void recordSearchHistory(final int type) {
        // Blank keywords are not recorded. The database work runs on its own thread so the click
        // handler returns at once.
        if (StringUtils3.isBlank(searchKeyword)) {
            return;
        }
        // An existing entry for the same type and keyword gets its count raised by one and its
        // time updated. Otherwise a new entry starts with count 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchHistoryDao dao = SearchHistoryDao.getInstance(activity.getApplicationContext());
                // The thread reads searchKeyword when it runs. If the keyword changes between the
                // click and this point, the newer keyword is recorded.
                SearchHistory history = dao.find(type, searchKeyword);
                if (history != null) {
                    history.setCount(history.getCount() + 1);
                    history.setTime(System.currentTimeMillis());
                    dao.update(history);
                    return;
                }
                SearchHistory newHistory = new SearchHistory();
                newHistory.setCount(1);
                newHistory.setTime(System.currentTimeMillis());
                newHistory.setKeyword(searchKeyword);
                newHistory.setType(type);
                dao.insert(newHistory);
            }
        }).start();
    }

    /* ==================== 小组按钮监听器 ==================== */
    public HomeSearchAdapter.GroupActionListener groupActionListener = new HomeSearchAdapter.GroupActionListener() {
        // Row buttons in group rows call into this listener. Each method either opens a screen or
        // starts one of the request-code loaders handled by handleLoadResult.
        @Override
        public void onLoadMembers(Group group) {
            loadGroupMembers(group);
        }

        @Override
        public void onEditFolder(Group group) {
            // Opened swipe rows are closed before another screen opens, so the row is not left
            // open on return.
            listView.closeOpenedItems();
            Intent intent = new Intent(getActivity(), GroupFolderEditorActivity.class);
            Bundle args = new Bundle();
            args.putString("option", "edit");
            args.putParcelable("folder", group);
            intent.putExtra("args", args);
            // Started from the host activity rather than the fragment, so the REQUEST_EDIT_GROUP
            // result reaches the activity's onActivityResult before anything else.
            getActivity().startActivityForResult(intent, REQUEST_EDIT_GROUP);
        }

        @Override
        public void onMove(Group group) {
            listView.closeOpenedItems();
            openGroupFolderCreator(group);
        }

        @Override
        public void onQuit(Group group) {
            // Quitting asks for confirmation first; dismissGroup then decides between the dismiss
            // and quit URLs.
            confirmQuitGroup(group);
        }

        @Override
        public void onOpenFolder(Group group) {
            GroupNavigator.openFolder(getActivity(), group);
        }

        @Override
        public void onDeleteFolder(Group group) {
            // Deleting a group folder starts the REQUEST_DELETE_FOLDER loader straight away, with
            // no confirmation dialog.
            deleteGroupFolder(group);
        }

        @Override
        public void onDeleteGroup(Group group) {
            confirmDeleteGroup(group);
        }

        @Override
        public void onToggleTop(Group group) {
            toggleGroupTop(group);
        }
    };

    /* ==================== 资源按钮监听器 ==================== */
    public HomeSearchAdapter.ResourceActionListener resourceActionListener = new HomeSearchAdapter.ResourceActionListener() {
        // Resource row buttons call into this listener. Folder-only actions check cataid
        // 100000017, the same value that openResource and findFolderByCfid treat as folders.
        @Override
        public void onMove(Resource resource) {
            openResourceFolderEditor(resource);
        }

        @Override
        public void onEditFolder(Resource resource) {
            // Only resources with cataid 100000017 can be edited; for any other resource this
            // button does nothing.
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                editFolder(resource);
            }
        }

        // canDeleteResource shows its own dialog when it refuses, so this method only closes the
        // swiped row and returns.
        @Override
        public void onDelete(final Resource resource) {
            if (!canDeleteResource(resource)) {
                listView.closeOpenedItems();
                return;
            }
            String message = "";
            // Resources with cataid 100000017 get the folder-delete message and continue to the
            // second dialog at the end of the method. Every other resource builds its dialog in
            // the branch below and returns from there.
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                message = getString(R.string.comment_delete_folder_message);
            } else {
                // The message depends on the contents type: one prompt to close a Course, one to
                // drop a Clazz, and a generic delete prompt for anything else.
                boolean canConfirm = true;
                Object contents = resource.getContents();
                if (contents instanceof Course) {
                    message = "结课后学生将无法学习课程，确认结课？";
                } else if (contents instanceof Clazz) {
                    message = "确认要退课吗？";
                    // When isretire is 0 the dialog only says that dropping is not allowed, and OK
                    // closes it without deleting.
                    if (((Clazz) contents).isretire == 0) {
                        canConfirm = false;
                        message = "教师不允许退课";
                    }
                } else {
                    message = "真的要删除课程吗(>﹏<)";
                }
                // A final copy of canConfirm lets the dialog's anonymous listener read the choice.
                final boolean confirm = canConfirm;
                CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.setTitle("提示");
                dialog.setMessage(message);
                dialog.setNegativeButton(getString(R.string.comment_cancle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listView.closeOpenedItems();
                                dialog.dismiss();
                            }
                        });
                dialog.setPositiveButton(getString(R.string.comment_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listView.closeOpenedItems();
                                dialog.dismiss();
                                if (confirm) {
                                    deleteResource(resource);
                                }
                            }
                        });
                dialog.show();
                return;
            }
            // Folder deletion always deletes on OK, once canDeleteResource has allowed it.
            final boolean confirm = true;
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setTitle("提示");
            dialog.setMessage(message);
            dialog.setNegativeButton(getString(R.string.comment_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.closeOpenedItems();
                            dialog.dismiss();
                        }
                    });
            dialog.setPositiveButton(getString(R.string.comment_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.closeOpenedItems();
                            dialog.dismiss();
                            if (confirm) {
                                deleteResource(resource);
                            }
                        }
                    });
            dialog.show();
        }

        @Override
        public void onOpenFolder(Resource resource) {
            openFolder(resource);
        }
    };

    /* ==================== 分组点击监听器 ==================== */
    public HomeSearchAdapter.GroupJoinListener groupClickListener = new HomeSearchAdapter.GroupJoinListener() {
        // Joining from the group market row either opens the application dialog or sends the join
        // request, as loadGroupDetail decides.
        @Override
        public void onJoin(Group group) {
            loadGroupDetail(group);
        }
    };

    /* ==================== 更多条目监听 ==================== */
    public HomeSearchAdapter.OnMoreClickListener moreItemListener = new HomeSearchAdapter.OnMoreClickListener() {
        @Override
        public void onMoreClick(SearchSeparator separator) {
            // Maps each "more" separator to its full search screen. Extras are packed differently
            // per target: "key" inside an "args" bundle for resources and courses, a top-level
            // "keyword" for groups and the market, and both forms for notes and contacts.
            if (separator.getCode() == SeparatorId.MORE_RESOURCE.ordinal()) {
                // MySubDataSearchActivity and MyCourseSearchActivity read the keyword from the
                // nested "args" bundle, not from top-level extras.
                Intent intent = new Intent(getActivity(), MySubDataSearchActivity.class);
                Bundle args = new Bundle();
                args.putString("key", searchKeyword);
                args.putInt("showToolBar", 1);
                args.putInt("showSearchView", 1);
                intent.putExtra("args", args);
                getActivity().startActivity(intent);
            } else if (separator.getCode() == SeparatorId.MORE_COURSE.ordinal()) {
                Intent intent = new Intent(getActivity(), MyCourseSearchActivity.class);
                Bundle args = new Bundle();
                args.putString("key", searchKeyword);
                args.putInt("showToolBar", 1);
                args.putInt("showSearchView", 1);
                intent.putExtra("args", args);
                getActivity().startActivity(intent);
            } else if (separator.getCode() == SeparatorId.MORE_GROUP.ordinal()) {
                // The group search screen also gets showFooterTrigger, which no other target
                // receives.
                Intent intent = new Intent(getActivity(), GroupSearchActivity.class);
                Bundle args = new Bundle();
                args.putString("keyword", searchKeyword);
                args.putInt("showToolBar", 1);
                args.putInt("showSearchView", 1);
                args.putInt("showFooterTrigger", 1);
                intent.putExtras(args);
                getActivity().startActivity(intent);
            } else if (separator.getCode() == SeparatorId.MORE_NOTE.ordinal()) {
                // Notes pass the same bundle both nested under "args" and as top-level extras,
                // together with the EXTRA_FROM origin code.
                Intent intent = new Intent(getActivity(), NoteSearchActivity.class);
                Bundle args = new Bundle();
                args.putString("key", searchKeyword);
                args.putInt(Codes.EXTRA_FROM, Codes.CODE_34);
                args.putInt("showToolBar", 1);
                args.putInt("showSearchView", 1);
                intent.putExtra("args", args);
                intent.putExtras(args);
                getActivity().startActivity(intent);
            } else if (separator.getCode() == SeparatorId.MORE_CONTACT.ordinal()) {
                Intent intent = new Intent(getActivity(), ContactPersonSearchActivity.class);
                Bundle args = new Bundle();
                args.putString("key", searchKeyword);
                args.putInt("showToolBar", 1);
                args.putInt("showSearchView", 1);
                intent.putExtra("args", args);
                intent.putExtras(args);
                getActivity().startActivity(intent);
            } else if (separator.getCode() == SeparatorId.MORE_GROUP_MARKET.ordinal()) {
                Intent intent = new Intent(getActivity(), GroupOnLineSearchActivity.class);
                Bundle args = new Bundle();
                args.putString("keyword", searchKeyword);
                args.putInt("showToolBar", 1);
                args.putInt("showSearchView", 1);
                intent.putExtras(args);
                getActivity().startActivity(intent);
            }
        }
    };

    /* ==================== 列表条目点击事件 ==================== */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row is dispatched by the type of the adapter item. Separator rows and
            // other types fall through without opening anything.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Resource) {
                openResource((Resource) item);
            } else if (item instanceof Group) {
                Group group = (Group) item;
                // A group opens directly when the user has already joined it (status_join 1) or
                // when joining needs no check (isCheck other than 1). Otherwise the application
                // dialog is shown.
                if (group.getStatus_join() == 1 || group.getIsCheck() != 1) {
                    openGroup(group);
                } else {
                    applyToJoinGroup(group);
                }
            } else if (item instanceof NoteBook) {
                openNoteBook((NoteBook) item);
            } else if (item instanceof Note) {
                openNote((Note) item);
            } else if (item instanceof ContactPersonInfo) {
                openContactInfo((ContactPersonInfo) item);
            }
            // Search history of type 2 is recorded for every click, including clicks on rows that
            // open nothing.
            recordSearchHistory(2);
        }
    };

    /**
     * Called after the user confirms deleting a group. It loads from the group topics URL under
     * the REQUEST_DELETE_GROUP id, so handleDeleteGroupResult processes the response.
     */
    private void loadGroupTopics(Group group) {
        // initLoader reuses an existing loader with the same id and ignores the new arguments.
        // Destroying the old one first makes sure this URL is the one loaded.
        getLoaderManager().destroyLoader(REQUEST_DELETE_GROUP);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls2.getGroupTopicsUrl(group.getId()));
        getLoaderManager().initLoader(REQUEST_DELETE_GROUP, args, new GroupLoaderCallbacks(group));
        loadingProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * The group mover takes a list of GroupId; here it always holds the one group, with its id,
     * bbsid, folder flag and folder id copied.
     */
    private void openGroupFolderCreator(Group group) {
        GroupId groupId = new GroupId();
        groupId.setId(group.getId());
        groupId.setBbsId(group.getBbsid());
        groupId.setIsFolder(group.getIsFolder());
        groupId.setFolderId(group.getFolderId());
        ArrayList<GroupId> list = new ArrayList<GroupId>();
        list.add(groupId);
        GroupEditorLauncher.startMove(getActivity(), list, REQUEST_MOVE_GROUP);
    }

    /**
     * 加载小组详情 // Loads group details
     */
    private void loadGroupDetail(Group group) {
        // Groups that need a check go to the application dialog instead of a direct join request.
        if (group.getIsCheck() == 1) {
            applyToJoinGroup(group);
            return;
        }
        getLoaderManager().destroyLoader(REQUEST_JOIN_GROUP);
        Bundle args = new Bundle();
        // A missing bbsid is sent as an empty string rather than left out of the URL.
        String bbsid = (group != null && !TextUtils.isEmpty(group.getBbsid())) ? group.getBbsid() : "";
        String url = ApiUrls2.getJoinGroupUrl(
                AccountManager.getInstance().getAccount().getPuid(),
                group.getId(),
                bbsid
        );
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(REQUEST_JOIN_GROUP, args, new GroupLoaderCallbacks(group));
        loadingProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the REQUEST_LOAD_MEMBERS loader; handleLoadMembersResult processes its response.
     */
    private void loadGroupMembers(Group group) {
        getLoaderManager().destroyLoader(REQUEST_LOAD_MEMBERS);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls2.getLoadMembersUrl(group.getId(), group.getBbsid()));
        getLoaderManager().initLoader(REQUEST_LOAD_MEMBERS, args, new GroupLoaderCallbacks(group));
        loadingProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载回调类 // Loader callbacks class
     */
    public class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public Group group;

        public GroupLoaderCallbacks(Group group) {
            this.group = group;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Both loading views are hidden because different requests show different ones.
            loadingView.setVisibility(View.GONE);
            loadingProgressView.setVisibility(View.GONE);
            // The finished loader is destroyed so that the same id can be started again with new
            // arguments, and so that its result is not delivered to a later callback.
            getLoaderManager().destroyLoader(loader.getId());
            handleLoadResult(loader.getId(), data, group);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The DataLoader reads apiUrl from the bundle, and its completion callback goes to
            // onCompleteInBackground on this fragment.
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(NewHomeSearchFragment.this);
            return loader;
        }
    }

    /**
     * Routes by loader id. loadGroupTopics uses REQUEST_DELETE_GROUP and both dismiss and quit use
     * REQUEST_DISMISS_GROUP, so one handler can serve more than one action.
     */
    private void handleLoadResult(int requestCode, Result result, Group group) {
        switch (requestCode) {
            case REQUEST_JOIN_GROUP:
                handleJoinGroupResult(result, group);
                break;
            case REQUEST_DELETE_GROUP:
                handleDeleteGroupResult(result, group);
                break;
            case REQUEST_TOP_GROUP:
                handleTopGroupResult(result, group);
                break;
            case REQUEST_DISMISS_GROUP:
                handleDismissGroupResult(result, group);
                break;
            case REQUEST_DELETE_FOLDER:
                handleDeleteFolderResult(result, group);
                break;
            case REQUEST_LOAD_MEMBERS:
                handleLoadMembersResult(result, group);
                break;
            default:
                break;
        }
    }

    /**
     * On status 1 the group list is reloaded from GroupManager. The server message is shown
     * whether or not the request succeeded.
     */
    private void handleTopGroupResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.showMessage(getActivity(), result.getMessage());
    }

    /**
     * On success, GroupManager reloads and the market rows are searched for the same id. When one
     * is found, the new join state is written to the group object carried by the callbacks; the
     * list row itself is not modified.
     */
    private void handleJoinGroupResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            GroupManager.getInstance(activity).load(activity, GroupManager.LoadMode.REFRESH);
            for (Group item : shownMarketGroups) {
                if (!StringUtils3.isEqual(item.getId(), group.getId())) {
                    continue;
                }
                // status_join 1 makes itemClickListener open this group on the next tap instead of
                // showing the application dialog.
                group.setIsFolder(-65425);
                group.setStatus_join(1);
                if (group.getGroupAuth() == null) {
                    group.setGroupAuth(new GroupAuth());
                }
                group.getGroupAuth().setQuit(1);
                break;
            }
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.showMessage(activity, result.getMessage());
    }

    /**
     * On success, the group is removed from GroupManager and from both the shown and matched
     * lists. The lists use List.remove(Object), so the group must be equal to an element for it to
     * disappear.
     */
    private void handleDeleteGroupResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).removeGroup(getActivity(), group);
            shownGroups.remove(group);
            groupMatches.remove(group);
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.showMessage(getActivity(), result.getMessage());
    }

    /**
     * Handles both the dismiss and the quit responses. A successful request resets the join and
     * top state and removes the row, and it returns without a toast. Only a failed request shows
     * the server message.
     */
    private void handleDismissGroupResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(activity).load(activity, GroupManager.LoadMode.REFRESH);
            group.setIsFolder(-65409);
            group.setStatus_join(0);
            group.setTop(0);
            // The group is dropped from groupMatches only when the user had the dismiss right,
            // which is also when dismissGroup used the dismiss URL. The shown row is removed in
            // either case.
            if (group.getGroupAuth().getDismiss() == 1) {
                for (Group item : groupMatches) {
                    if (StringUtils3.isEqual(item.getId(), group.getId())) {
                        groupMatches.remove(item);
                        break;
                    }
                }
            }
            // Each loop removes inside a for-each and then breaks at once, which avoids the
            // ConcurrentModificationException that continuing the iteration would raise.
            for (Group item : shownGroups) {
                if (StringUtils3.isEqual(item.getId(), group.getId())) {
                    shownGroups.remove(item);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            return;
        }
        ToastUtils2.showMessage(activity, result.getMessage());
    }

    /**
     * On success the group list reloads and this group's top value is set to 0 before the redraw;
     * the message is shown in both cases.
     */
    private void handleLoadMembersResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(activity).load(activity, GroupManager.LoadMode.REFRESH);
            group.setTop(0);
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.showMessage(activity, result.getMessage());
    }

    /**
     * On success the group list reloads and this group's top value is set to 1 before the redraw;
     * the message is shown in both cases.
     */
    private void handleDeleteFolderResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(activity).load(activity, GroupManager.LoadMode.REFRESH);
            group.setTop(1);
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.showMessage(activity, result.getMessage());
    }

    /**
     * An isFolder value of 1 opens the group as a folder; any other value opens it as a group.
     */
    private void openGroup(Group group) {
        if (group.getIsFolder() == 1) {
            GroupNavigator.openFolder(getActivity(), group);
        } else {
            GroupNavigator.openGroup(getActivity(), group);
        }
    }

    /**
     * A user with the dismiss right (getDismiss() == 1) sends the dismiss URL with the puid.
     * Anyone else sends the quit URL with the uid and bbsid. Both use REQUEST_DISMISS_GROUP.
     */
    private void dismissGroup(Group group) {
        getLoaderManager().destroyLoader(REQUEST_DISMISS_GROUP);
        Bundle args = new Bundle();
        String url;
        if (group.getGroupAuth().getDismiss() == 1) {
            url = ApiUrls2.getDismissGroupUrl(
                    AccountManager.getInstance().getAccount().getPuid(),
                    group.getId()
            );
        } else {
            url = ApiUrls2.getQuitGroupUrl(
                    AccountManager.getInstance().getAccount().getUid(),
                    group.getId(),
                    group.getBbsid()
            );
        }
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(REQUEST_DISMISS_GROUP, args, new GroupLoaderCallbacks(group));
        loadingProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Walks the folder tree breadth-first to find whether any group lies somewhere inside it. For
     * example, folder A holding folder B that holds group g queues B, then finds g and sets
     * hasFile.
     */
    private void confirmDeleteGroup(final Group group) {
        Queue<Group> queue = new ArrayDeque<Group>();
        queue.add(group);
        boolean hasFile = false;
        // 逐层检查文件夹中是否还有小组
        while (queue.size() != 0) {
            // The break leaves only the scan of the current folder's children. The queue keeps
            // draining, but once hasFile is true the result cannot change.
            Group current = queue.poll();
            for (Group object : current.getList()) {
                if (object.getIsFolder() == 1) {
                    queue.add(object);
                } else {
                    hasFile = true;
                    break;
                }
            }
        }
        // A folder that still holds groups cannot be deleted here; the single button only closes
        // the dialog and the swiped row.
        if (hasFile) {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessage(getResources().getString(R.string.grouplist_root_move_text));
            dialog.setNegativeButton(getResources().getString(R.string.grouplist_root_move_text_finish),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            listView.closeOpenedItems();
                        }
                    });
            dialog.show();
            return;
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(getString(R.string.comment_delete_folder_message));
        dialog.setNegativeButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listView.closeOpenedItems();
                    }
                });
        // OK closes the swiped row and starts the delete request. The dialog itself is not
        // dismissed in this listener.
        dialog.setPositiveButton(getString(R.string.comment_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listView.closeOpenedItems();
                        loadGroupTopics(group);
                    }
                });
        dialog.show();
    }

    /**
     * 申请加入小组 // Applies to join the group
     */
    private void applyToJoinGroup(Group group) {
        // JoinGroupDialog sends the application itself; this listener only reacts. Empty server
        // messages are replaced with default notices.
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        JoinGroupDialog dialog = JoinGroupDialog.newInstance(args);
        dialog.setListener(new JoinGroupDialog.JoinListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onJoinSuccess(Group group, String message) {
                // Check is set to 0 on the group the dialog returns, so the adapter redraws that
                // row in its applied state.
                group.setCheck(0);
                adapter.notifyDataSetChanged();
                if (StringUtils3.isEmpty(message)) {
                    message = "您的申请已发送成功";
                }
                ToastUtils2.showNotice(activity, message);
            }

            @Override
            public void onJoinError(String message) {
                if (StringUtils3.isEmpty(message)) {
                    message = "请求发送失败";
                }
                ToastUtils2.showNotice(activity, message);
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(TData<String> response) {
            }
        });
        dialog.show(getFragmentManager(), "tag");
    }

    /**
     * OK calls dismissGroup, which chooses between dismiss and quit from the same GroupAuth that
     * is read here.
     */
    private void confirmQuitGroup(final Group group) {
        group.getGroupAuth().getDismiss();
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageRes(R.string.topiclist_quite);
        dialog.setNegativeButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(getString(R.string.comment_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dismissGroup(group);
                    }
                });
        dialog.show();
    }

    private void toggleGroupTop(Group group) {
        // The requested state flips 0 to 1 and any other value to 0. For example, top 0 asks for
        // 1, while top 1 or 2 asks for 0.
        int newTopState = group.getTop() == 0 ? 1 : 0;
        getLoaderManager().destroyLoader(REQUEST_TOP_GROUP);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls2.getTopGroupUrl(
                AccountManager.getInstance().getAccount().getUid(),
                group.getId(),
                newTopState
        ));
        getLoaderManager().initLoader(REQUEST_TOP_GROUP, args, new GroupLoaderCallbacks(group));
        loadingProgressView.setVisibility(View.VISIBLE);
    }

    private void deleteGroupFolder(Group group) {
        getLoaderManager().destroyLoader(REQUEST_DELETE_FOLDER);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls2.getDeleteFolderUrl(
                group.getId(),
                group.getBbsid()
        ));
        getLoaderManager().initLoader(REQUEST_DELETE_FOLDER, args, new GroupLoaderCallbacks(group));
        // This request shows loadingView instead of loadingProgressView; onLoadFinished hides
        // both.
        loadingView.setVisibility(View.VISIBLE);
    }

    private void openNoteBook(NoteBook notebook) {
        // The fragment's own arguments are copied into a new Bundle, so adding noteBook and
        // removing "kw" does not change this fragment's bundle.
        Bundle arguments = getArguments();
        Bundle args;
        if (arguments == null) {
            args = new Bundle();
        } else {
            args = new Bundle(arguments);
        }
        args.putParcelable("noteBook", notebook);
        // The keyword entry is removed from the copy, so the notebook list opens without it.
        args.remove("kw");
        NoteListFragment fragment = NoteListFragment.newInstance(args);
        Intent intent = new Intent(getActivity(), fragment.getClass());
        intent.putExtras(args);
        FragmentIntents.startFragment(getContext(), intent);
    }

    private void openNote(Note note) {
        // A note with a non-zero edit status is uploaded by its cid before it is opened.
        if (note.getEditStatus() != 0) {
            UUID.randomUUID().toString();
            NoteManager.getInstance(activity).uploadNotes(note.getCid(), null);
        }
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        startActivity(intent);
    }

    /**
     * Opens the user profile screen for the contact's uid.
     */
    private void openContactInfo(ContactPersonInfo contact) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("uid", contact.getUid());
        startActivity(intent);
    }

    /**
     * Gives the adapter the current localResultCount each time it asks, not a copy taken once.
     */
    public HomeSearchAdapter.CountProvider localCountProvider = new HomeSearchAdapter.CountProvider() {
        @Override
        public int getCount() {
            return localResultCount;
        }
    };

    /**
     * Replaces folderResources, which findFolderByCfid searches when the adapter asks for a
     * resource's folder.
     */
    public DataLoadListener<Resource> folderLoadListener = new DataLoadListener<Resource>() {
        @Override
        public void onLoaded(List<Resource> folders) {
            folderResources.clear();
            folderResources.addAll(folders);
        }
    };

    /**
     * Stores the full resource list and runs the current keyword's search again. searchResources
     * cleared its running flag before it started this load, so this call passes its guard.
     */
    public DataLoadListener<Resource> resourceLoadListener = new DataLoadListener<Resource>() {
        @Override
        public void onLoaded(List<Resource> resources) {
            resourceSearchResults.clear();
            resourceSearchResults.addAll(resources);
            searchResources(searchKeyword);
        }
    };

    public DataLoadListener<ContactPersonInfo> contactLoadListener = new DataLoadListener<ContactPersonInfo>() {
        @Override
        public void onLoaded(List<ContactPersonInfo> contacts) {
            allContacts.clear();
            // The loader hands over every contact, so only those whose name holds the keyword,
            // compared case-insensitively as group names are, are kept.
            for (ContactPersonInfo contact : contacts) {
                if (contact.getName() != null
                        && contact.getName().toUpperCase().contains(searchKeyword.toUpperCase())) {
                    allContacts.add(contact);
                }
            }
            // Both flags are set before calling back. Leaving contactSearchRunning true would make
            // searchContacts return at its guard without displaying the filtered contacts.
            contactsLoaded = true;
            contactSearchRunning = false;
            searchContacts(searchKeyword);
        }
    };

    /**
     * Stores every group and reruns searchGroups with the current keyword, which now filters this
     * list instead of loading again.
     */
    public DataLoadListener<Group> groupLoadListener = new DataLoadListener<Group>() {
        @Override
        public void onLoaded(List<Group> groups) {
            myGroups.clear();
            myGroups.addAll(groups);
            searchGroups(searchKeyword);
        }
    };

    public DataLoadListener<Group> groupMarketLoadListener = new DataLoadListener<Group>() {
        @Override
        public void onLoaded(List<Group> groups) {
            groupMarketGroups.clear();
            groupMarketGroups.addAll(groups);
            // Same order as the contact listener: loaded is set and running cleared so that the
            // call below takes searchGroupMarket's display branch.
            groupMarketLoaded = true;
            groupMarketRunning = false;
            searchGroupMarket(searchKeyword);
        }
    };

    /**
     * Handed to MyCourseManager by openResourceFolderEditor. The editor receives the single
     * resource being moved and the root of the folder tree.
     */
    public MyCourseManager.ResourceProvider moveSource = new MyCourseManager.ResourceProvider() {
        @Override
        public List<Resource> getResources() {
            List<Resource> list = new ArrayList<Resource>();
            list.add(resourceToMove);
            return list;
        }

        @Override
        public Resource getRootFolder() {
            // The loader's root is taken when it has one; otherwise the last remembered
            // currentFolder is passed to findRoot.
            if (resourceSearchLoader.getRootFolder() != null) {
                currentFolder = resourceSearchLoader.getRootFolder();
            }
            return MyCourseManager.findRoot(currentFolder);
        }
    };

    /**
     * Keeps the shown resources and the course tree in step with changes reported by
     * MyCourseManager. Items are matched on cataid and key rather than object identity.
     */
    public MyCourseManager.ResourceChangeListener resourceChangeListener = new MyCourseManager.ResourceChangeListener() {
        @Override
        public void onResourceChanged(Resource resource) {
            WebViewerUtil.getInstance().refreshFragments();
            listView.closeOpenedItems();
            // With nothing shown there is nothing to remove, so only the loading view is hidden.
            if (shownResources.isEmpty()) {
                loadingView.setVisibility(View.GONE);
                return;
            }
            // Assumes the first shown resource sits in the folder that holds the changed resource;
            // a null parent throws NullPointerException.
            Resource subFolder = shownResources.get(0);
            Resource parent = subFolder.getParent();
            // Removes the first child of that parent whose cataid and key equal the changed
            // resource's, then stops.
            Iterator<Resource> it = parent.getSubResource().iterator();
            while (it.hasNext()) {
                Resource child = it.next();
                if (StringUtils3.isEqual(resource.getCataid(), child.getCataid()) &&
                        StringUtils3.isEqual(resource.getKey(), child.getKey())) {
                    it.remove();
                    break;
                }
            }
            // Removes the changed resource from the shown rows in the same way. matchedResources
            // is left as it is.
            Iterator<Resource> it2 = shownResources.iterator();
            while (it2.hasNext()) {
                Resource child = it2.next();
                if (StringUtils3.isEqual(resource.getCataid(), child.getCataid()) &&
                        StringUtils3.isEqual(resource.getKey(), child.getKey())) {
                    it2.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
            loadingView.setVisibility(View.GONE);
        }

        // Moves the entry that has targetFolder's cataid and key under the entry that has
        // srcResource's cataid and key, both looked up in MyCourseManager. The variable names
        // follow the code as written.
        @Override
        public void onResourceMoved(Resource srcResource, Resource targetFolder) {
            listView.closeOpenedItems();
            loadingView.setVisibility(View.GONE);
            WebViewerUtil.getInstance().refreshFragments();
            MyCourseManager.findRoot(currentFolder);
            Resource srcInCourseList = MyCourseManager.getInstance().findSubResource(
                    targetFolder.getCataid(),
                    targetFolder.getKey()
            );
            if (srcInCourseList == null) {
                return;
            }
            // Takes the matching child out of its current parent. If no child matches, the method
            // stops and nothing is re-parented.
            Resource targetInList = null;
            Iterator<Resource> it = srcInCourseList.getParent().getSubResource().iterator();
            while (it.hasNext()) {
                Resource child = it.next();
                if (StringUtils3.isEqual(targetFolder.getCataid(), child.getCataid()) &&
                        StringUtils3.isEqual(targetFolder.getKey(), child.getKey())) {
                    targetInList = child;
                    it.remove();
                    break;
                }
            }
            if (targetInList == null) {
                return;
            }
            // The moved entry's cfid is set from srcResource's FolderInfo, so findFolderByCfid
            // will then find its new folder.
            targetInList.setCfid(ResourceUtils.getFolderInfo(srcResource).getCfid());
            Resource targetInCourseList = MyCourseManager.getInstance().findSubResource(
                    srcResource.getCataid(),
                    srcResource.getKey()
            );
            // The moved entry is re-parented, and any shown row with the same cataid and key gets
            // the same parent, so the adapter's folder lookup agrees with the tree.
            if (targetInCourseList != null) {
                targetInList.setParent(targetInCourseList);
                for (Resource item : shownResources) {
                    if (StringUtils3.isEqual(targetInList.getCataid(), item.getCataid())
                            && StringUtils3.isEqual(targetInList.getKey(), item.getKey())) {
                        item.setParent(targetInCourseList);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                List<Resource> subResources2 = targetInCourseList.getSubResource();
                // The moved item goes first in an empty folder, or else before the first entry
                // that is not a folder (cataid 100000017). If every child is a folder, it is
                // appended last.
                if (subResources2.isEmpty()) {
                    targetInCourseList.getSubResource().add(0, targetInList);
                    return;
                }
                // 插入到文件夹之后的第一个位置
                for (int i = 0; i < subResources2.size(); i++) {
                    if (!StringUtils3.isEqual(subResources2.get(i).getCataid(), "100000017")) {
                        targetInCourseList.getSubResource().add(i, targetInList);
                        return;
                    }
                }
                targetInCourseList.getSubResource().add(targetInList);
            }
        }

        @Override
        public void onResourcesLoaded(List<Resource> resources) {
            // Clearing the full resource list makes the next searchResources call reload it
            // through the loader instead of filtering stale data. The same applies to
            // onResourcesAdded and onRefresh.
            resourceSearchResults.clear();
        }

        @Override
        public void onResourcesAdded(Resource newResource, List<Resource> resources) {
            resourceSearchResults.clear();
        }

        @Override
        public void onRefresh() {
            resourceSearchResults.clear();
        }

        @Override
        public void onChildrenChanged(Resource newResource, List<Resource> resources) {
        }
    };

    private void deleteResource(Resource resource) {
        // MyCourseManager sends the delete request; this callback only toggles the progress view
        // and updates local state.
        MyCourseManager.getInstance().deleteResource(getActivity(), this, resource, new MyCourseManager.DeleteCallback() {
            @Override
            public void onStart(Resource resource) {
                loadingProgressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Resource resource, Result result) {
                // Once the screen is finishing, the result is ignored and no views are touched,
                // not even the progress view.
                if (isFinishing()) {
                    return;
                }
                loadingProgressView.setVisibility(View.GONE);
                if (result.getStatus() == 1) {
                    // On success the entry is removed from the cache by uid, cataid, key and
                    // personId, then from MyCourseManager and from matchedResources. Any other
                    // status only shows the server message.
                    CourseResourceCache.getInstance(getActivity())
                            .deleteByFullKey(AccountManager.getInstance().getAccount().getUid(), resource.getCataid(),
                                    resource.getKey(), resource.getPersonId());
                    MyCourseManager.getInstance().removeResource(resource);
                    if (matchedResources.contains(resource)) {
                        matchedResources.remove(resource);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils2.showMessage(getActivity(), result.getMessage());
                }
            }
        });
    }

    /**
     * A resource with cataid 100000017 that has child resources cannot be deleted. The method
     * shows the reason itself and returns false; a folder with a null or empty child list may be
     * deleted.
     */
    private boolean canDeleteResource(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000017") && resource.getSubResource() != null
                && !resource.getSubResource().isEmpty()) {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setTitle("提示");
            dialog.setMessage("文件夹中存在课程不允许删除");
            dialog.setPositiveButtonRes(R.string.ok, null);
            dialog.show();
            return false;
        }
        return true;
    }

    private Resource findFolderByCfid(Resource resource) {
        // Only a cfid above 0 is looked up; 0 or a negative value returns null without scanning.
        // For example, cfid 42 returns the first entry of folderResources whose FolderInfo cfid is
        // 42.
        if (resource != null && resource.getCfid() > 0L) {
            if (folderResources != null && !folderResources.isEmpty()) {
                for (Resource folder : folderResources) {
                    if (folder != null && StringUtils3.isEqual("100000017", folder.getCataid())) {
                        FolderInfo info = ResourceClassBridge.toFolderInfo(folder);
                        // Entries without FolderInfo are skipped, and so are entries with another
                        // cataid.
                        if (info != null && resource.getCfid() == info.getCfid()) {
                            return folder;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void editFolder(Resource resource) {
        // The editor receives the folder's key, cfid and name plus operation 1. The result comes
        // back to this fragment's REQUEST_EDIT_FOLDER branch, which reads folderKey and folderName
        // from it.
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("folderKey", resource.getKey());
        intent.putExtra("folderId", ResourceUtils.getFolderInfo(resource).getCfid());
        intent.putExtra("folderName", ResourceUtils.getFolderInfo(resource).getFolderName());
        intent.putExtra("operation", 1);
        // Uses the fragment's own startActivityForResult, unlike the group editor, so this
        // fragment's onActivityResult receives the rename.
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
        listView.closeOpenedItems();
    }

    private void openFolder(Resource resource) {
        // Only resources with cataid 100000017 open; the list screen gets the resource and mode
        // 26928.
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            Bundle args = new Bundle();
            args.putParcelable("resource", resource);
            args.putInt("mode", 26928);
            Intent intent = new Intent(activity, CourseListFragment2.class);
            intent.putExtras(args);
            FragmentIntents.startFragment(getContext(), intent);
        }
    }

    private void openResource(Resource resource) {
        // Resources with cataid 100000017 open the course list screen as openFolder does. All
        // others go through ResourceLauncher, which handles login before launching.
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            Bundle args = new Bundle();
            args.putParcelable("resource", resource);
            args.putInt("mode", 26928);
            Intent intent = new Intent(activity, CourseListFragment2.class);
            intent.putExtras(args);
            FragmentIntents.startFragment(getContext(), intent);
        } else {
            resourceActionHelper.launchWithLogin(getContext(), this, resource);
        }
    }

    private void openResourceFolderEditor(Resource resource) {
        // resourceToMove and the provider are set before the editor starts, because the editor
        // reads the resources to move from moveSource.
        this.resourceToMove = resource;
        MyCourseManager.getInstance().setProvider(moveSource);
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);
    }

}
