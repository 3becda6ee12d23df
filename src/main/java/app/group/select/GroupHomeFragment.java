/*
 * Shows the home list of groups the account has joined, pinned groups first, followed by a section
 * of recommended groups it has not joined. Joined groups come from the GroupManager singleton:
 * onActivityCreated registers a load callback and a change listener, onDestroyView removes them,
 * and each reported change rebuilds joinedGroups through refreshGroupList. Recommended groups come
 * from HomeGroupViewModel, and the recommendRequested flag keeps a second request from starting
 * while one is running. Swipe buttons, toolbar actions and the add menu either start activities,
 * whose results in onActivityResult usually trigger a REFRESH load, or run view model requests
 * whose LiveData drives the loading mask and a toast. Both lists are passed to GroupListAdapter
 * and only ever changed in place with clear and addAll, each followed by notifyDataSetChanged.
 */
package app.group.select;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import app.api.ApiUrls2;
import app.account.login.AccountAdapter;
import app.account.login.AccountListener;
import app.account.login.VoidCallback;
import app.group.JoinGroupDialog;
import app.home.event.ChangeToHomeEvent;
import app.core.AppConfig;
import app.net.http2.StringUtils3;
import app.common.widget.PopupMenu;
import app.network.Resource2;
import app.qr.QrUtils;
import app.tab.event.GroupDoubleClickEvent;
import app.search.ui.BaseFragment3;
import app.util2.CommonUtils2;
import app.net.http2.DisplayUtils;
import app.widget.ToastUtils2;
import exception.message.ExceptionMessages;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.branch.GroupId;
import com.elnoren.mobile.group.branch.GroupListAdapter;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.viewmodel.HomeGroupViewModel;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.resource.home.GroupHeader;
import com.elnoren.mobile.resource.home.NewHomeSearchActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.ExtListView;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Data2;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.SwipeListView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页群组列表
 */
public class GroupHomeFragment extends BaseFragment3 {
    /**
     * Request codes for startActivityForResult; each one selects its own branch in
     * onActivityResult. REQ_GROUP_EDIT and REQ_MOVE_FOLDER are passed through GroupEditorLauncher,
     * and the other two are used directly.
     */
    public static final int REQ_GROUP_EDIT = 0x6712;
    public static final int REQ_CREATE_FOLDER = 0x6713;
    public static final int REQ_MOVE_FOLDER = 0x6714;
    public static final int REQ_EDIT_FOLDER = 0x6715;
    /**
     * Argument keys read in onCreateView, with defaults of back off, toolbar on, search bar on and
     * market header off when a Bundle is given.
     */
    public static final String ARG_BACK_ENABLE = "backEnable";
    public static final String ARG_TOOLBAR_ENABLE = "toolbarEnable";
    public static final String ARG_SEARCHBAR_ENABLE = "searchbarEnable";
    public static final String ARG_GROUP_MARKET_ENABLE = "groupMarketEnable";

    public static final int FROM_NONE = 0;

    /**
     * These flags keep Java's false when the fragment has no arguments, because onCreateView reads
     * them only from a non-null Bundle. A fragment from newInstance() therefore has no toolbar, no
     * search bar, no back action and no market header.
     */
    public boolean backEnabled;
    public boolean toolbarEnabled;
    public boolean searchBarEnabled;
    public boolean groupMarketEnabled;

    public View contentView;
    public ActionView leftAction;
    public AppCompatTextView titleView;
    public ActionView rightAction;
    public SearchBar searchBar;
    public GroupHeader unitHeader;
    public GroupHeader marketHeader;
    public SwipeListView listView;
    public NoDataTipView noDataView;
    public ListFooter footer;
    public View loadingMask;
    public View loadingView;
    public View reloadView;
    /**
     * Both lists are given to the adapter in initView. They are refilled in place and never
     * reassigned, so the adapter and this fragment keep working on the same objects.
     */
    public List<Group> joinedGroups = new ArrayList<>();
    public List<Group> recommendGroups = new ArrayList<>();
    public GroupListAdapter adapter;

    public int fromMode;

    public HomeGroupViewModel viewModel;
    public GroupLoaderBase loadCallback;
    public int screenHeight = 0;
    /**
     * True while a recommendation request is running. loadRecommendGroups sets it, each LiveData
     * update replaces it with isLoading(), logout clears it, and the adapter reads it through
     * adapterCallback.
     */
    public boolean recommendRequested;

    /**
     * With no arguments every feature flag stays false (see the flag fields), unlike
     * newInstanceWithArgs, where the per-key defaults apply.
     */
    public static GroupHomeFragment newInstance() {
        return new GroupHomeFragment();
    }

    public static GroupHomeFragment newInstanceWithArgs(Bundle args) {
        GroupHomeFragment fragment = new GroupHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts the course creator only from the runWithLogin callback, so a guest has to sign in
     * first. The intent carries a fixed "mode" extra.
     */
    private void openCreateCourse() {
        AccountManager.getInstance().runWithLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
                intent.putExtra("mode", 0x7801);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the resource center page from ApiUrls2 in the in-app web viewer. This runs when
     * unitHeader is clicked.
     */
    private void openResourceCenter() {
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle("资源中心");
        params.setUrl(ApiUrls2.getResourceCenterHomeUrl());
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Shared by the reload view, the search bar and the list headers. The reload view is matched
     * by id and the headers by identity, because initHeaders creates them in code. The reload
     * branch stays in effect only until loadGroupsWithTitle gives reloadView a listener of its
     * own.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.reload) {
                // A plain LOAD, which refreshGroups shows with the full loading view rather than
                // the mask.
                GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.LOAD);
            } else if (view.equals(searchBar)) {
                Intent intent = new Intent(getActivity(), NewHomeSearchActivity.class);
                startActivity(intent);
            } else if (view.equals(unitHeader)) {
                openResourceCenter();
            } else if (view.equals(marketHeader)) {
                openGroupMarket();
            }
        }
    };

    /**
     * Opens the group market in the web viewer with client tools on. It runs from the market
     * header and from the menu's join entry.
     */
    private void openGroupMarket() {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.menu_group_list_group_market));
        params.setUrl("http://group.example/app/circle/market");
        params.setUseClientTool(1);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Routes taps by isFolder. 0 (an ordinary group) and -65409 (the value setRecommendGroups
     * gives recommended groups) open the group, and 1 opens the folder. Any other value, such as
     * the -65408 recommendation title, and any item that is not a Group, such as a header or the
     * footer, is ignored.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Object item = adapterView.getItemAtPosition(position);
            if (item instanceof Group) {
                Group group = (Group) item;
                if (group.getIsFolder() == 0) {
                    openGroupFolder(group);
                } else if (group.getIsFolder() == 1) {
                    GroupNavigator.openFolder(getActivity(), group);
                } else if (group.getIsFolder() == -65409) {
                    openGroupFolder(group);
                }
            }
        }
    };

    /**
     * A long press on a joined group or folder (isFolder 0 or 1) opens the root editor in mode 1
     * and consumes the event. Recommended items, the title row and headers return false, so the
     * list treats the press as unhandled.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            Object item = adapterView.getItemAtPosition(position);
            if (item instanceof Group) {
                Group group = (Group) item;
                if (group.getIsFolder() == 0 || group.getIsFolder() == 1) {
                    openGroupEditor(1);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Receives the row actions from GroupListAdapter and forwards each one to a helper further
     * down.
     */
    public GroupListAdapter.GroupActionListener groupActionListener = new GroupListAdapter.GroupActionListener() {
        @Override
        public void onGroupClick(Group group) {   // 点击群组
            openGroupDetail(group);
        }

        @Override
        public void onFolderEdit(Group group) {   // 点击编辑
            // The swiped row is closed before another activity starts, so it is not still open
            // when the user comes back.
            listView.closeOpenedItems();
            Intent intent = new Intent(getActivity(), GroupFolderEditorActivity.class);
            Bundle args = new Bundle();
            args.putString("option", "edit");
            args.putParcelable("folder", group);
            intent.putExtra("args", args);
            // The REQ_EDIT_FOLDER branch of onActivityResult applies the result by renaming the
            // cached folder rather than reloading.
            startActivityForResult(intent, REQ_EDIT_FOLDER);
        }

        @Override
        public void onMoveToFolder(Group group) {   // 移动到文件夹
            listView.closeOpenedItems();
            moveGroupToFolder(group);
        }

        @Override
        public void onQuitClick(Group group) {
            confirmQuitGroup(group);
        }

        @Override
        public void onDeleteClick(Group group) {   // 点击删除
            // Deletion goes through confirmDeleteFolder, which refuses when any group is still
            // inside the folder.
            confirmDeleteFolder(group);
        }

        @Override
        public void onTopClick(Group group) {   // 点击置顶
            toggleGroupTop(group);
        }

        @Override
        public void onJoinClick(Group group) {   // 点击加入群组
            applyToJoinGroup(group);
        }

        @Override
        public void onLeaveClick(Group group) {   // 点击退出群组
            quitGroup(group);
        }

        @Override
        public void onDismissClick(Group group) {

        }

    };

    /**
     * Lets the adapter show whether recommendations are loading and ask for them. A request made
     * while one is running is dropped by the flag check in loadRecommendGroups.
     */
    public GroupListAdapter.RecommendCallback adapterCallback = new GroupListAdapter.RecommendCallback() {
        @Override
        public boolean isRecommendLoading() {
            return recommendRequested;
        }

        @Override
        public void loadRecommend() {
            loadRecommendGroups();
        }
    };

    /**
     * Does nothing when the first row is already visible. When the list is more than ten rows down
     * it first jumps to position 10, so the smooth scroll covers at most ten rows. For example,
     * with 150 as the first visible position, the list jumps to 10 and then glides to 0.
     */
    private void scrollListToTop() {
        int curFirstVisiblePosition = listView.getFirstVisiblePosition();
        int curLastVisiblePosition = listView.getLastVisiblePosition();
        if (curFirstVisiblePosition == 0) return;
        if (curFirstVisiblePosition > 10)
            listView.setSelection(10);
        // The 20 ms delay lets the jump from setSelection lay out before the smooth scroll starts
        // from the new position.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        }, 20);
    }

    /**
     * Estimates the pixel offset of a row by assuming every row is as tall as the visible child at
     * index getHeaderViewsCount(). For example, a 72 px row and pos 5 give 360. It returns -1 when
     * that child is not laid out.
     */
    private int scrollOffsetOf(int pos) {
        View one = listView.getChildAt(listView.getHeaderViewsCount());
        if (one == null) return -1;

        return one.getHeight() * pos;
    }

    /**
     * initToolbar attaches this listener only when toolbarEnabled is set. Clicks are matched by
     * identity against the views taken from the toolbar in initToolbar.
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == leftAction) {
                getActivity().onBackPressed();
            } else if (v == rightAction) {
                showAddMenu();
            } else if (v == titleView) {
                scrollListToTop();
            }
        }
    };

    /**
     * The fastLoad argument is ignored. Every change reported by GroupManager rebuilds the whole
     * joined list.
     */
    public GroupManager.GroupChangeListener groupChangeListener = new GroupManager.GroupChangeListener() {
        @Override
        public void onGroupsChanged(boolean fastLoad) {
            refreshGroupList();
        }
    };

    /**
     * On logout, the GroupManager data, the recommendations and the view model state are cleared,
     * and recommendRequested is reset so the next login can ask again. On login, groups are loaded
     * and recommendations requested.
     */
    public AccountListener accountListener = new AccountAdapter() {
        @Override
        public void onLogout() {
            GroupManager.getInstance(getActivity()).clear();
            recommendGroups.clear();
            viewModel.reset(GroupHomeFragment.this);

            recommendRequested = false;
            notifyDataSetChanged();
        }

        @Override
        public void onLogin() {
            GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.LOAD);
            loadRecommendGroups();
        }
    };

    public ExtListView.ScrollCallback scrollListener = new ExtListView.ScrollCallback() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Only while the footer reports status 2 does this run: loading is enabled if the list
            // holds more rows than fit on screen, and disabled otherwise. For example, with 30
            // rows and 12 visible, the footer shows loading.
            if (footer.getStatus() == 2) {
                if (totalItemCount > visibleItemCount) {
                    footer.setLoadEnable(true);
                    footer.showLoading();
                } else {
                    footer.setLoadEnable(false);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (scrollState == 1) { //当开始滑动时
                // Scroll state 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL. This tells the audio
                // player controller to activate its SWITCH_WINDOW.
                AudioPlayerController.getInstance().activateWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
            }
        }

        @Override
        public void onViewAction(View view) {

        }
    };

    /**
     * Must run after listView is found and before setAdapter, because headers are added to the
     * list here. The search bar goes in first and the market header after it, and each depends on
     * its flag. unitHeader is built and given the shared click listener.
     */
    private void initHeaders() {
        if (searchBarEnabled) {
            searchBar = new SearchBar(getActivity());
            searchBar.setSearchText(getString(com.fanzhou.R.string.elnoren_finding));
            searchBar.setOnClickListener(clickListener);
            listView.addHeaderView(searchBar);
        }

        unitHeader = new GroupHeader(getActivity());
        unitHeader.setIcon(R.drawable.ic_group_resource_center);
        unitHeader.applyStyle();
        unitHeader.setText(getString(R.string.group_unit_portal));
        unitHeader.setTextColor(0xFF0099FF);
        unitHeader.setOnClickListener(clickListener);

        if (groupMarketEnabled) {
            marketHeader = new GroupHeader(getActivity());
            marketHeader.setIcon(R.drawable.ic_group_groups);
            marketHeader.applyStyle();
            marketHeader.setText(getString(R.string.menu_group_list_group_market));
            marketHeader.setTextColor(0xFF0099FF);
            marketHeader.setOnClickListener(clickListener);
            listView.addHeaderView(marketHeader);
        }
    }

    /**
     * A tap anywhere on the toolbar scrolls to the top. The action listener and the toolbar's
     * visibility depend on toolbarEnabled. The right action always shows the add icon that opens
     * showAddMenu.
     */
    private void initToolbar(View view) {
        CToolbar toolbar = view.findViewById(R.id.toolbar);
        // 点击回到顶部
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollListToTop();
            }
        });
        leftAction = toolbar.getLeftAction();
        titleView = toolbar.getTitleView();
        rightAction = toolbar.getRightAction();
        if (toolbarEnabled) {
            toolbar.setOnActionClickListener(toolbarListener);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        if (backEnabled) {
            leftAction.setVisibility(View.VISIBLE);
        } else {
            leftAction.setVisibility(View.GONE);
        }

        titleView.setText(R.string.active);
        rightAction.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.icon_group_add, 0, 0, 0);
        rightAction.setVisibility(View.VISIBLE);
    }

    /**
     * Guests skip both the group sync and the recommendation request. This runs on every resume
     * and every time the fragment becomes visible.
     */
    private void reloadIfLoggedIn() {
        if (!AccountManager.getInstance().isGuest()) {
            syncGroupsIfNeeded();
            loadRecommendGroups();
        }
    }

    /**
     * A full LOAD, which shows the loading view, is used only when the root group has no children
     * and GroupManager has no cache. In every other case SYNC is used, which refreshGroups shows
     * with no indicator.
     */
    private void syncGroupsIfNeeded() {
        Group rootGroup = GroupManager.getInstance(getActivity()).getRootGroup();
        List<Group> list = rootGroup.getList();
        if (CommonUtils2.isAnyCollectionEmpty(list)) {
            if (GroupManager.hasCache()) {
                GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.SYNC);
            } else {
                GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.LOAD);
            }
        } else {
            GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.SYNC);
        }
    }

    /**
     * Skips the request when one is already running or the account's unit is private
     * (getUnitPrivate() == 1). The flag is set and the adapter notified before the request, so the
     * adapter can show the loading state at once. A new observer with this fragment as owner is
     * attached to the LiveData on each call.
     */
    private void loadRecommendGroups() {
        // 正在加载就不要再发起
        if (recommendRequested) return;
        if (AccountManager.getInstance().getAccount().getUnitConfigInfo().getUnitPrivate() == 1) return;

        recommendRequested = true;
        notifyDataSetChanged();

        viewModel.loadJoinedGroups().observe(this, new Observer<Resource2<Data2<Group>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data2<Group>> resource2) {
                // The flag follows isLoading(), so it clears on both success and error. Only
                // success replaces the recommendations; an error keeps the previous ones.
                recommendRequested = resource2.isLoading();
                if (resource2.isSuccess()) {
                    setRecommendGroups(resource2.data);
                }
            }
        });
    }

    /**
     * The menu always has "new folder" and "edit", plus "new group" when
     * AppConfig.createGroupEnabled is set. The listener matches the clicked label against string
     * resources, so an entry does something only if its text equals one of the branch strings.
     */
    private void showAddMenu() {
        List<String> menus = new ArrayList<>();
        if (AppConfig.createGroupEnabled) {
            menus.add(getString(R.string.menu_group_list_new_group));
        }
        menus.add(getString(R.string.menu_group_list_new_folder));
        menus.add(getString(R.string.menu_group_list_edit));

        final PopupMenu menu = new PopupMenu();
        menu.setItems(getActivity(), menus);
        menu.showAt(rightAction, Gravity.END | Gravity.BOTTOM,
                DisplayUtils.dpToPx(getContext(), 7F),
                DisplayUtils.dpToPx(getContext(), 1F));
        menu.setItemListener(new PopupMenu.ActionSheetItemListener() {

            @Override
            public void onItemClick(String item) {
                // A fast repeated tap returns before dismiss, so the menu stays open and the tap
                // is ignored.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                menu.dismiss();
                if (StringUtils3.isEqual(item, getString(R.string.to_scan))) {
                    openScan();
                } else if (StringUtils3.isEqual(item, getString(com.fanzhou.R.string.inviteCode_title))) {
                    AccountManager.getInstance().runWithLogin(GroupHomeFragment.this, new VoidCallback() {
                        @Override
                        public void onFinished() {
                            openInvitationCode(getActivity(), 0);
                        }
                    });
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_new_folder))) {
                    openGroupFolderCreator();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_edit))) {
                    openGroupEditor(1);
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_new_group))) {
                    openNewGroup();
                } else if (StringUtils3.isEqual(item, getString(R.string.create_course))) {
                    openCreateCourse();
                } else if (TextUtils.equals(item, getString(R.string.menu_group_list_join))) {
                    openGroupMarket();
                }
            }
        });
    }

    /**
     * After login, opens the group creator with the "folderid" extra set to "0".
     */
    public void openNewGroup() {
        AccountManager.getInstance().runWithLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
                intent.putExtra("folderid", "0");
                startActivity(intent);
            }
        });
    }

    /**
     * After login, opens the folder editor with a null folder. The REQ_CREATE_FOLDER result
     * triggers a REFRESH load.
     */
    public void openGroupFolderCreator() {
        AccountManager.getInstance().runWithLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                Intent intent = GroupFolderEditorActivity.createIntent(getActivity(), null);
                startActivityForResult(intent, REQ_CREATE_FOLDER);
            }
        });
    }

    /**
     * Starts the QR scanner from the hosting activity with a fixed request code and enabled scan
     * options.
     */
    public void openScan() {
        QrUtils.startScanWithOptions(getActivity(), 0x03df, new ScanOptions.Builder().setEnabled(true).build());
    }

    /**
     * Launches the invitation code screen for a result. It passes the "home_update" source and the
     * given mustBindHome value.
     */
    public void openInvitationCode(Activity context, int mustBindHome) {
        Intent intent = new Intent(context, InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        intent.putExtra("mustBindHome", mustBindHome);
        startActivityForResult(intent, 0x0379);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_group, container, false);

        // The view model is scoped to this fragment, so it survives configuration changes with it.
        // loadCallback is created here because onActivityCreated registers it with GroupManager.
        viewModel = ViewModelProviders.of(this).get(HomeGroupViewModel.class);
        loadCallback = new LoadCallbackImpl(getActivity());

        // The flags are read before initView because initToolbar and initHeaders depend on them.
        Bundle args = getArguments();
        if (args != null) {
            fromMode = args.getInt("from");
            backEnabled = args.getBoolean(ARG_BACK_ENABLE, false);
            toolbarEnabled = args.getBoolean(ARG_TOOLBAR_ENABLE, true);
            searchBarEnabled = args.getBoolean(ARG_SEARCHBAR_ENABLE, true);
            groupMarketEnabled = args.getBoolean(ARG_GROUP_MARKET_ENABLE, false);
        }

        initView(view);
        return view;
    }

    /**
     * Order matters: the toolbar and the list come first, then headers, then the footer and
     * finally setAdapter, so header and footer views are attached before the adapter.
     */
    private void initView(View root) {
        contentView = root.findViewById(R.id.content_view);
        initToolbar(contentView);

        listView = root.findViewById(R.id.lv_group);
        listView.setPullRefreshEnable(false);
        listView.setSwipeMode(SwipeListView.DEFAULT_SWIPE_MODE);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnScrollListener(scrollListener);

        noDataView = root.findViewById(R.id.vNoData);
        noDataView.initTip();

        noDataView.tipView.setText(R.string.no_join_group);

        initHeaders();

        loadingMask = root.findViewById(com.fanzhou.R.id.loading_transparent);
        loadingView = root.findViewById(com.fanzhou.R.id.loading);
        reloadView = root.findViewById(R.id.reload);
        reloadView.setOnClickListener(clickListener);

        // The adapter gets the two shared lists, with null and 0 for its other parameters. The
        // action and recommendation callbacks connect it back to this fragment.
        adapter = new GroupListAdapter(getActivity(), joinedGroups, recommendGroups, null, 0);
        adapter.setActionListener(groupActionListener);
        adapter.setRecommendCallback(adapterCallback);
        footer = new ListFooter(getActivity());
        footer.setBackgroundColor(getResources().getColor(R.color.white));
        footer.contentView.setBackgroundColor(getResources().getColor(R.color.white));
        // Footer loading starts disabled. The scroll callback turns it on once the list overflows
        // the screen.
        footer.setLoadEnable(false);
        listView.addFooterView(footer);

        listView.setAdapter(adapter);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Registers with AccountManager, GroupManager and EventBus. If GroupManager already holds
     * groups, for example from an earlier load, they are shown at once rather than waiting for a
     * callback.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AccountManager.getInstance().addAccountListener(this, accountListener);
        GroupManager.getInstance(getActivity()).addLoadCallback(loadCallback);
        GroupManager.getInstance(getActivity()).addChangeListener(groupChangeListener);
        EventBus.getDefault().register(this);

        // 初始化群组列表
        if (!CommonUtils2.isAnyCollectionEmpty(GroupManager.getInstance(getActivity()).getRootGroup().getList())) {
            refreshGroupList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when the editor reports "changed" in its result Bundle, so cancelling or
        // making no change costs no reload.
        if (requestCode == REQ_GROUP_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle result = data.getBundleExtra("result");
                if (result != null) {
                    boolean changed = result.getBoolean("changed");
                    if (changed) {
                        GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
                    }
                }
            }
        } else if (requestCode == REQ_MOVE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle result = data.getBundleExtra("result");
                if (result != null) {
                    ArrayList<Group> newFolders = result.getParcelableArrayList("newFolderList");
                    boolean moved = result.getBoolean("moved");
                    // Refreshes when a group was moved or the mover created new folders. Either
                    // one changes the tree.
                    if (moved || !CommonUtils2.isAnyCollectionEmpty(newFolders)) {
                        GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
                    }
                }
            }
        } else if (requestCode == REQ_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle result = data.getBundleExtra("result");
                if (result != null) {
                    result.getString("option");
                    final Group folder = result.getParcelable("folder");
                    // Instead of reloading, only the name from the returned folder is copied into
                    // the cached entry. The updater returns true only when an existing entry was
                    // renamed, and false when there is none to rename.
                    GroupManager.getInstance(getActivity()).updateGroup(getActivity(), folder, new GroupManager.GroupUpdater() {

                        @Override
                        public boolean update(Group oldGroup, Group newGroup) {
                            if (oldGroup != null) {
                                oldGroup.setName(newGroup.getName());
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        } else if (requestCode == REQ_CREATE_FOLDER) {
            // Any successful folder creation reloads the groups with REFRESH, which shows the
            // mask.
            if (resultCode == Activity.RESULT_OK) {
                GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
            }
        }
    }

    /**
     * Removes everything that onActivityCreated registered, in the same order, so no listener
     * holding this fragment's views outlives them.
     */
    @Override
    public void onDestroyView() {
        AccountManager.getInstance().removeAccountListener(this);
        GroupManager.getInstance(getActivity()).removeLoadCallback(loadCallback);
        GroupManager.getInstance(getActivity()).removeChangeListener(groupChangeListener);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onChangeToHomeForRefresh(ChangeToHomeEvent event) {
    }

    /**
     * Each double click moves to the next row whose adapter expand state is above zero. When the
     * list already shows its last position, the search starts at row 0. Otherwise it starts one
     * row after the first visible adapter row.
     */
    @Subscribe
    public void onDoubleClickEvent(GroupDoubleClickEvent event) {
        if (isFinishing()) return;
        // "first" holds the last visible position and "last" the total count, headers and footer
        // included. The end is reached when the last visible position is the final index (count - 1).
        int first = listView.getLastVisiblePosition();
        int last = listView.getCount();
        // 显示的是不是最后一条
        boolean isLastItem = (first == last - 1);
        int firstItem = 0;
        if (!isLastItem) {
            // Converts the list position to an adapter index. For example, with two headers and
            // first visible position 5, the index is 3, and the increment below makes the search
            // start at 4. A header on top gives a negative value, which is clamped to 0.
            firstItem = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
            // 从显示的第二个开始
            if (firstItem >= 0) {
                firstItem++;
            }
            if (firstItem < 0) {
                firstItem = 0;
            }
        }
        int temp = -1;
        for (int i = firstItem; i < adapter.getCount(); i++) {
            int whichShotcut = adapter.getExpandState(i);
            if (whichShotcut > 0) {
                // 循环找到最上面显示的那个展开的type
                temp = i;
                break;
            }
        }
        // 没找到则从头查找
        if (temp < 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                int whichShotcut = adapter.getExpandState(i);
                if (whichShotcut > 0) {
                    temp = i;
                    break;
                }
            }
            if (temp >= 0) {
                // setAdapter comes before setSelection, and the header count is added back to turn
                // the adapter index into a list position.
                listView.setAdapter(adapter);
                listView.setSelection(temp + listView.getHeaderViewsCount());
            }
        } else {
            listView.setAdapter(adapter);
            listView.setSelection(temp + listView.getHeaderViewsCount());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadIfLoggedIn();
    }

    /**
     * Becoming visible again, such as on a tab switch, reloads groups and recommendations just as
     * onResume does.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            reloadIfLoggedIn();
        }
    }

    /**
     * When the group has isCheck 1, the apply dialog is shown instead of a request. Otherwise an
     * empty bbsid leads to loadMessages by group id, and a non-empty one to joinGroup by bbsid.
     * Both results go to handleRemoveResult.
     */
    private void openGroupDetail(Group group) {
        if (group.getIsCheck() == 1) {
            // 群需要验证，弹出申请对话框
            showApplyDialog(group);
            return;
        }
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        // 群不需要验证，直接加入
        if (TextUtils.isEmpty(bbsid)) {
            // Every view model request in this fragment follows this pattern. While loading, the
            // mask is shown and the update ends there. After that the mask is hidden, and either
            // the success handler runs or the error message from ExceptionMessages is shown as a
            // toast.
            viewModel.loadMessages(group.getId()).observe(this, resource -> {
                if (resource.isLoading()) {
                    showLoading();
                    return;
                }
                hideLoading();
                if (resource.isSuccess()) {
                    handleRemoveResult(resource.data, group);
                } else if (resource.isError()) {
                    ToastUtils2.showToast(getActivity(), ExceptionMessages.getErrorMessage(resource.error));
                }
            });
        } else {
            viewModel.joinGroup(bbsid).observe(this, resource -> {
                if (resource.isLoading()) {
                    showLoading();
                    return;
                }
                hideLoading();
                if (resource.isSuccess()) {
                    handleRemoveResult(resource.data, group);
                } else if (resource.isError()) {
                    ToastUtils2.showToast(getActivity(), ExceptionMessages.getErrorMessage(resource.error));
                }
            });
        }
    }

    /**
     * Builds a JoinGroupDialog for the group. After a successful application, isCheck is set to 0,
     * so the next tap goes straight to the request path in openGroupDetail. The message is the
     * server's or a fixed text.
     */
    private void showApplyDialog(Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        JoinGroupDialog dialog = JoinGroupDialog.newInstance(bundle);
        JoinGroupDialog.JoinListener listener = new JoinGroupDialog.JoinListener() {

            @Override
            public void onResponse(TData<String> msg) {

            }

            @Override
            public void onJoinSuccess(Group group, String msg) {//申请加入
                group.setCheck(0);
                notifyDataSetChanged();
                String message = StringUtils3.isEmpty(msg) ? "您的申请已发送成功" : msg;
                ToastUtils2.showMessage(getActivity(), message);
            }

            @Override
            public void onJoinError(String errorMsg) {
                String mString = StringUtils3.isEmpty(errorMsg) ? "请求发送失败" : errorMsg;
                ToastUtils2.showMessage(getActivity(), mString);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRequestStart() {

            }

        };
        dialog.setListener(listener);
        dialog.show(getFragmentManager(), "tag");
    }

    private void openGroupFolder(Group group) {
        GroupNavigator.openGroup(getActivity(), group);
    }

    /**
     * Wraps the one group's id, bbsid, folder flag and parent folder in a single-item list for the
     * move screen. The result returns as REQ_MOVE_FOLDER.
     */
    private void moveGroupToFolder(Group group) {
        GroupId gid = new GroupId();
        gid.setId(group.getId());
        gid.setBbsId(group.getBbsid());
        gid.setIsFolder(group.getIsFolder());
        gid.setFolderId(group.getFolderId());
        ArrayList<GroupId> list = new ArrayList<GroupId>();
        list.add(gid);
        GroupEditorLauncher.startMove(getActivity(), list, REQ_MOVE_FOLDER);
    }

    /**
     * Asks for confirmation and, only on the confirm button, continues to
     * openGroupDetailFromFolder. Cancel just closes the dialog.
     */
    private void confirmQuitGroup(final Group group) {
        GroupAuth groupAuth = group.getGroupAuth();
        groupAuth.getDismiss();

        final CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageRes(R.string.sure_quit_group);
        dialog.setCancelButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setConfirmButton(getString(R.string.course_screen_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                openGroupDetailFromFolder(group);
            }
        });
        dialog.show();
    }

    /**
     * Walks the folder tree breadth first and sets contains when any descendant is not a folder.
     * For example, folder A holding folder B holding group G is found at the second level. The
     * break leaves only the inner loop, but once contains is true it stays true. Each visited
     * folder's getList() is iterated directly.
     */
    private void confirmDeleteFolder(final Group group) {
        Queue<Group> queue = new ArrayDeque<>();
        queue.add(group);
        boolean contains = false;
        // 遍历所有子群,是否存在非文件夹（群）
        while (queue.size() != 0) {
            Group current = queue.poll();
            List<Group> subGroups = current.getList();
            for (Group subGroup : subGroups) {
                if (subGroup.getIsFolder() == 1) {
                    queue.add(subGroup);
                } else {
                    contains = true;
                    break;
                }

            }
        }
        // A folder with groups in it gets a dialog with a single button and is not deleted. An
        // empty folder tree gets a confirm dialog, and only its confirm button calls deleteGroup.
        if (contains) {
            //存在群，仅提示
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessageText(getResources().getString(
                    R.string.grouplist_root_move_text));
            dialog.setCancelButton(getResources().getString(
                            R.string.grouplist_root_move_text_finish),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            d.dismiss();
                            listView.closeOpenedItems();
                        }
                    });
            dialog.show();
        } else {
            //不存在群，则提示是否删除掉
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessageText(getString(R.string.common_delete_remind));
            dialog.setCancelButton(getString(R.string.comment_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            d.dismiss();
                            listView.closeOpenedItems();
                        }
                    });
            dialog.setConfirmButton(getString(R.string.common_delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listView.closeOpenedItems();
                            deleteGroup(group);
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Row action for leaving: searchGroups with the group's id and bbsid. Success goes to
     * handleDeleteResult, which reloads with REFRESH.
     */
    private void quitGroup(Group group) {
        viewModel.searchGroups(group.getId(), group.getBbsid()).observe(this, resource -> {
            if (resource.isLoading()) {
                showLoading();
                return;
            }
            hideLoading();
            if (resource.isSuccess()) {
                handleDeleteResult(resource.data, group);
            } else if (resource.isError()) {
                ToastUtils2.showToast(getActivity(), ExceptionMessages.getErrorMessage(resource.error));
            }
        });
    }

    /**
     * Row action for joining: modifyGroup with the id and bbsid. Success goes to
     * handleFolderResult, which reloads with REFRESH.
     */
    private void applyToJoinGroup(Group j_group) {
        viewModel.modifyGroup(j_group.getId(), j_group.getBbsid()).observe(this, resource -> {
            if (resource.isLoading()) {
                showLoading();
                return;
            }
            hideLoading();
            if (resource.isSuccess()) {
                handleFolderResult(resource.data, j_group);
            } else if (resource.isError()) {
                ToastUtils2.showToast(getActivity(), ExceptionMessages.getErrorMessage(resource.error));
            }
        });
    }

    /**
     * After a folder delete is confirmed, loadMembers runs with the group id. Success goes to
     * handleJoinResult, which removes the entry from GroupManager without a reload.
     */
    private void deleteGroup(Group group) {
        viewModel.loadMembers(group.getId()).observe(this, resource -> {
            if (resource.isLoading()) {
                showLoading();
                return;
            }
            hideLoading();
            if (resource.isSuccess()) {
                handleJoinResult(resource.data, group);
            } else if (resource.isError()) {
                ToastUtils2.showToast(getActivity(), ExceptionMessages.getErrorMessage(resource.error));
            }
        });
    }

    /**
     * On status 1, the first recommended group with the same id is removed from a copy, and the
     * copy is written back in place. GroupManager then reloads with REFRESH and recommendations
     * are requested again. The server message is shown as a toast whatever the status.
     */
    private void handleRemoveResult(Result data, Group joinData) {
        if (data.getStatus() == 1) {
            List<Group> tempList = new ArrayList<Group>();
            tempList.addAll(recommendGroups);
            Iterator<Group> iterator = tempList.iterator();
            while (iterator.hasNext()) {
                Group group = iterator.next();
                if (StringUtils3.isEqual(group.getId(), joinData.getId())) {
                    iterator.remove();
                    break;
                }
            }
            recommendGroups.clear();
            recommendGroups.addAll(tempList);
            notifyDataSetChanged();
            tempList.clear();
            GroupManager.getInstance(getActivity()).load(getActivity(),
                    GroupManager.LoadMode.REFRESH);
            loadRecommendGroups();
        }

        ToastUtils2.show(getActivity(), data.getMessage());
    }

    /**
     * On status 1, the swiped row is closed and the group removed from GroupManager's data
     * directly. The message is shown whatever the status.
     */
    private void handleJoinResult(Result data, final Group j_group) {
        if (data.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).removeGroup(getActivity(), j_group);
        }
        ToastUtils2.show(getActivity(), data.getMessage());
    }

    /**
     * This and the next two handlers do the same thing: on status 1 they close the swiped row and
     * start a REFRESH. notifyDataSetChanged here only redraws the current lists. joinedGroups
     * changes only when GroupManager reports back through groupChangeListener or the load
     * callback.
     */
    private void handleLeaveResult(Result data, final Group j_group) {
        if (data.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).load(getActivity(),
                    GroupManager.LoadMode.REFRESH);
            notifyDataSetChanged();
        }
        ToastUtils2.show(getActivity(), data.getMessage());
    }

    private void handleFolderResult(Result data, final Group j_group) {
        if (data.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).load(getActivity(),
                    GroupManager.LoadMode.REFRESH);
            notifyDataSetChanged();
        }
        ToastUtils2.show(getActivity(), data.getMessage());
    }

    private void handleDeleteResult(Result data, final Group j_group) {
        if (data.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).load(getActivity(),
                    GroupManager.LoadMode.REFRESH);
            notifyDataSetChanged();
        }
        ToastUtils2.show(getActivity(), data.getMessage());
    }

    /**
     * Same local removal as handleJoinResult. It is used after leaving a group through
     * openGroupDetailFromFolder.
     */
    private void handleMoveResult(Result data, final Group j_group) {
        if (data.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).removeGroup(getActivity(), j_group);
        }
        ToastUtils2.show(getActivity(), data.getMessage());
    }

    /**
     * Only the semi-transparent mask is toggled. The full loadingView is handled separately by
     * LoadCallbackImpl for LOAD.
     */
    private void showLoading() {
        loadingMask.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingMask.setVisibility(View.GONE);
    }

    private void toggleGroupTop(final Group j_group) {
        // Top 0 requests 1, and any other value requests 0. A success reloads, and
        // refreshGroupList then places groups with top 1 first.
        int isTop = j_group.getTop() == 0 ? 1 : 0;
        viewModel.setTop(j_group.getId(), isTop).observe(this, resource -> {
            if (resource.isLoading()) {
                showLoading();
                return;
            }
            hideLoading();
            if (resource.isSuccess()) {
                handleLeaveResult(resource.data, j_group);
            } else if (resource.isError()) {
                ToastUtils2.showToast(getActivity(), ExceptionMessages.getErrorMessage(resource.error));
            }
        });
    }

    private void openGroupDetailFromFolder(final Group group) {
        GroupAuth groupAuth = group.getGroupAuth();
        // isPerson is true only when the group's auth reports dismiss 1. It goes to loadGroupList
        // together with the id and bbsid.
        boolean isPerson = groupAuth.getDismiss() == 1;
        viewModel.loadGroupList(group.getId(), isPerson, group.getBbsid()).observe(this, resource -> {
            if (resource.isLoading()) {
                showLoading();
                return;
            }
            hideLoading();
            if (resource.isSuccess()) {
                handleMoveResult(resource.data, group);
            } else if (resource.isError()) {
                ToastUtils2.showToast(getActivity(), ExceptionMessages.getErrorMessage(resource.error));
            }
        });
    }

    /**
     * After login, the editor is opened on the root group, whose id, bbsid, folder flag and parent
     * are copied into a GroupId. Both callers pass mode 1.
     */
    public void openGroupEditor(final int mode) {
        AccountManager.getInstance().runWithLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                Group group = GroupManager.getInstance(getActivity()).getRootGroup();
                GroupId gid = new GroupId();
                gid.setId(group.getId());
                gid.setBbsId(group.getBbsid());
                gid.setIsFolder(group.getIsFolder());
                gid.setFolderId(group.getFolderId());
                GroupEditorLauncher.startEditFolder(getActivity(), gid, mode, REQ_GROUP_EDIT);
            }
        });
    }

    /**
     * The list is rebuilt only when data is non-null and getResult() is 1. In any other case the
     * current recommendations stay, but notifyDataSetChanged still runs.
     */
    private void setRecommendGroups(Data2<Group> data) {
        if (data != null && data.getResult() == 1) {
            ListData<Group> groupList = data.getData();

            List<Group> recommends = new ArrayList<>();
            if (!CommonUtils2.isAnyCollectionEmpty(groupList.getList())) {
                recommends.addAll(groupList.getList());
            }
            // 过滤出未加入的群
            Iterator<Group> iterator = recommends.iterator();
            while (iterator.hasNext()) {
                Group group = iterator.next();
                // Groups with status_join other than 0 are dropped. Each group kept is marked
                // -65409 in place, which sends its tap to openGroupFolder and makes a long press
                // return false.
                if (group.getStatus_join() != 0) { // 已加入
                    iterator.remove();
                    continue;
                }
                group.setIsFolder(-65409); // 设置为推荐的群
            }

            recommendGroups.clear();
            // A title Group with isFolder -65408 is put first only when something is left. For
            // example, three results with one already joined give [title, g1, g3], and when all
            // are joined the section is empty, title included.
            if (!CommonUtils2.isAnyCollectionEmpty(recommends)) {
                // 过滤完成，群列表不为空
                // 创建一个推荐的 文件夹
                Group itemTitle = new Group();
                itemTitle.setName(getString(R.string.grouplist_list_recommend));
                itemTitle.setIsFolder(-65408);
                recommendGroups.add(itemTitle);
                recommendGroups.addAll(recommends);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The no-data tip is shown only when the adapter reports zero rows, after it has been told the
     * data changed.
     */
    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        if (adapter.getCount() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the root group's children into pinned (top 1) and the rest, keeping the order inside
     * each part. For example, [A0, B1, C0, D1] becomes [B, D, A, C].
     */
    private void refreshGroupList() {
        Group rootGroup = GroupManager.getInstance(getActivity()).getRootGroup();
        List<Group> list = rootGroup.getList();
        List<Group> topList = new ArrayList<>();
        List<Group> unTopList = new ArrayList<>();
        for (Group group : list) {
            if (group.getTop() == 1) {
                topList.add(group);
            } else {
                unTopList.add(group);
            }
        }
        joinedGroups.clear();
        joinedGroups.addAll(topList);
        joinedGroups.addAll(unTopList);
        notifyDataSetChanged();
    }

    /**
     * Receives GroupManager's load notifications. Each method returns at once when isFinishing()
     * is true, so no views are touched while the fragment is finishing.
     */
    public class LoadCallbackImpl extends GroupLoaderBase {

        public LoadCallbackImpl(Context context) {
            super(context);
        }

        @Override
        public void loadGroups(GroupManager.LoadMode mode) {
            // Ends any pull-to-refresh and hides both the mask and the loading view.
            if (isFinishing()) return;
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
            loadingMask.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void refreshGroups(GroupManager.LoadMode mode) {
            if (isFinishing()) return;

            // Hides all three views first, then shows the full loading view for LOAD or the mask
            // for REFRESH. SYNC leaves all three hidden.
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            loadingMask.setVisibility(View.GONE);
            if (mode.equals(GroupManager.LoadMode.LOAD)) {
                loadingView.setVisibility(View.VISIBLE);
            } else if (mode.equals(GroupManager.LoadMode.REFRESH)) {
                loadingMask.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void loadGroupsWithTitle(final GroupManager.LoadMode mode, String title) {

            if (isFinishing()) return;
            // The title is always shown as a toast. For LOAD or REFRESH with a signed-in account,
            // the reload view appears, and its new listener retries the same mode, replacing the
            // shared clickListener from initView.
            ToastUtils2.show(getActivity(), title);
            if (mode.equals(GroupManager.LoadMode.LOAD) || mode.equals(GroupManager.LoadMode.REFRESH)) {
                if (AccountManager.getInstance().isGuest()) return;

                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GroupManager.getInstance(getActivity())
                                .load(getActivity(), mode);
                    }
                });
            }
        }

        @Override
        public void refreshGroupsWithTitle(GroupManager.LoadMode mode, String title) {
            // The title is ignored. The joined list is rebuilt from GroupManager's current root
            // group.
            if (isFinishing()) return;
            refreshGroupList();
        }

    }

}
