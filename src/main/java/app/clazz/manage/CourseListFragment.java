/*
 * Shows the user's course list as a swipe-enabled RecyclerView of Resource items taken from the
 * folder tree that MyCourseManager holds, with a teach/study tab switch at the root and one nested
 * instance per opened folder. onCreateView reads the arguments and builds the views, then either
 * refreshes from a known tree or fetches optional courses and asks the manager to sync. The
 * manager listeners registered in onAttach call loadCourses, which fills `resources` through the
 * view model and then updates tips, title and footers. Swipe menus, a toolbar popup and dialogs
 * start pin, move, rename and delete actions, whose callbacks patch the tree in memory or trigger
 * a resync. The static optionalResources set is shared by all instances.
 */
package app.clazz.manage;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.ExcellentCourse;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.course.ui.MyCourseActivity;
import com.elnoren.mobile.resource.MyCourseSearchActivity;
import com.elnoren.mobile.course.ui.adapter.RvResCourseAdapterNew;
import com.elnoren.mobile.course.viewmodel.CourseListViewModel;
import com.elnoren.mobile.misavio.ui.ClassTaskActivity;
import com.elnoren.mobile.resource.CourseFolderCreatorActivity;
import com.elnoren.mobile.resource.CourseListEditorActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.NewEndCourseListFooter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.StudentNumberVerify;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.resource.ui.AlreadyEndClassActivity;
import com.elnoren.mobile.resource.ui.CourseIntegrityTipsActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.resource.ResCourseActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.SwipeBackLayout;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api.ApiUrls2;
import app.course.api.SmartAssistantManager;
import app.clazz.manage.adapter.CourseItemDecoration;
import app.course.list.MyCourseManager;
import app.course.list.ResourceLauncher;
import app.course.list.ResourceRedCountManager;
import app.course.list.ResourceUtils;
import app.resource.table.CourseResourceCache;
import app.util2.SharedPrefs;
import course.api.CourseApi;
import app.search.ui.BaseFragment3;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.course.data.WebLauncher;
import app.menu.PopupMenu;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.util2.CommonUtils2;
import app.capture.task.BookUtils;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListFragment extends BaseFragment3 {
    /**
     * Mode value the view model uses for the teaching subset. refreshCourseList and refreshAdapter
     * treat mode 0 as the unfiltered list of all resources and TAB_STUDY as the class subset, so
     * these three values select which list `resources` is filled from.
     */
    public static final int TAB_TEACH = 1;
    /**
     * 学习课程
     */
    public static final int TAB_STUDY = 2;
    /**
     * Values of the "from" argument stored in source. With FROM_MAIN the list's own search bar is
     * hidden and list refreshes go through keyword filtering instead of a plain notify. The
     * ended-courses footer stays hidden, and opening a folder starts MyCourseActivity instead of
     * pushing a child fragment.
     */
    public static final int FROM_MAIN = 1;
    public static final int FROM_SUB = 2;
    /**
     * 创建文件夹
     */
    public static final int REQUEST_CREATE_FOLDER = 36968;
    /**
     * 修改文件夹名称
     */
    public static final int REQUEST_RENAME_FOLDER = 36969;
    /**
     * On RESULT_OK, onActivityResult handles both of these request codes in the same way: it
     * copies the result onto the host activity and finishes it, so a result from the ended-courses
     * screen closes this screen as well.
     */
    public static final int REQUEST_FINISH_PARENT = 36976;
    public static final int REQUEST_ENDED_COURSES = 36977;
    /**
     * 缓存是否显示创建课程功能
     */
    public static final String PREF_CREATE_COURSE = "sp_create_course";
    /**
     * Key prefix for the cached self-select flag. Like PREF_CREATE_COURSE, it is joined with "_"
     * and the user's puid, so each account on the device keeps its own value. readArguments reads
     * it and resourceStateListener writes it.
     */
    public static final String PREF_SHOW_SELF_SELECT = "sp_show_self_select";
    /**
     * Static, so optional courses fetched once are shared by the root fragment and by every pushed
     * folder fragment until clearOptionalResources empties the set. loadOptionalCourses skips the
     * network while the set is non-empty. Because it is a HashSet, whether a refetched course
     * counts as a duplicate depends on Resource equality.
     */
    public static Set<Resource> optionalResources = new HashSet<>();
    /**
     * Passed on unchanged to the search and ended-course screens. It defaults to 26928 when the
     * argument is missing.
     */
    private int mode;
    /**
     * 打开方式
     */
    private int openType;
    /**
     * Zero, which is also the value when the argument is missing, selects the white search
     * background drawable. Any other value is passed to setContentViewBackground as it is.
     */
    private int searchBarColor;
    private CToolbar toolbar;
    private TextView emptyView;

    private SwipeRecyclerView recyclerView;
    private ListFooter loadMoreFooter;
    private NewEndCourseListFooter endCourseFooter;
    private RvResCourseAdapterNew adapter;
    private StiffSearchBar searchBar;
    private CourseResourceCache resourceCache;

    private View reloadView;
    private View loadingView;

    private View tabView;
    private RadioGroup tabGroup;
    private RadioButton teachTab;
    private RadioButton studyTab;
    // 打开资源
    private ResourceLauncher resourceOpener = new ResourceLauncher();
    /**
     * True from the manager's fetch onStart until onLoaded or onError3. While it is true, an empty
     * list does not trigger the student-binding request in updateListState, and red-count changes
     * do not start another sync.
     */
    private boolean loading;
    /**
     * The same list object is handed to the adapter in initView. Code here only clears, fills or
     * removes from it in place, and each change is followed by notifyDataSetChanged or by a
     * refresh that notifies.
     */
    private List<Resource> resources = new ArrayList<>();
    // 当前页面显示的模式

    private CourseListViewModel viewModel;
    // 来源
    private int source;
    // 当前绑定的文件夹
    private Resource currentFolder;
    // 根目录
    private Resource rootFolder;
    private boolean showSelfSelect = false;
    // 是否显示已结束
    private boolean showEndCourse = false;
    // 老师端是否显示 已结束列表
    private boolean teacherEndCourse = false;
    // 学生端是否显示 已结束列表
    private boolean studentEndCourse = false;
    // 学生绑定相关逻辑
    private StudentNumberVerify studentVerify;
    // 创建课程权限：0未开启 1开启 -1未初始化
    private int createPermission = -1;
    private View tipsLayout;
    private TextView courseTipsText;
    private ImageView closeTipsButton;
    /**
     * Joined after the user's puid to form the preference key under which closing the tips banner
     * is stored.
     */
    private String tipsKey = "show_course_tips";


    private View teacherTipsLayout;
    private TextView noCourseTipsText;
    private TextView bindNumberText;
    private TextView createCourseText;

    private View studentTipsLayout;
    private TextView tipsText1;
    private TextView tipsText2;
    private TextView tipsText3;
    private TextView editText;
    // 待移动的资源
    private Resource pendingMoveResource;
    private List<String> menuItems = new ArrayList<>();
    /**
     * First visible adapter positions, kept separately for the study and teach tabs when scrolling
     * stops; -1 means none has been recorded. refreshCourseList scrolls back to the active tab's
     * value, and updateHeaderTips shows the end marker only when that value is above 0.
     */
    private int studyScrollPos = -1;
    private int teachScrollPos = -1;

    private HomeFragment homeFragment;
    private SwipeBackLayout swipeBackLayout;
    // 聊天过来 的课程信息
    private ChatCourseInfo chatCourse;
    /**
     * Forwarded in the arguments of every folder opened from this list, so nested lists keep the
     * same origin value.
     */
    private int comeFrom;

    /**
     * Latest search text. The background thread in filterResources reads it on each item to notice
     * that a newer keyword has arrived and to give up on the older search.
     */
    String searchKeyword;
    /**
     * Bound to the looper of the thread that constructs the fragment. filterResources posts its
     * results through it, so the list and adapter are changed on that thread and not on the
     * worker.
     */
    private Handler handler = new Handler();
    /**
     * Bridges adapter callbacks to this fragment. Tapping a class opens the class task screen, a
     * long press opens the batch editor for that item, and each row's red count is looked up in
     * ResourceRedCountManager.
     */
    private RvResCourseAdapterNew.OnResourceActionListener adapterListener = new RvResCourseAdapterNew.OnResourceActionListener() {

        @Override
        public void onClazzClick(Resource resource, Course course, Clazz clazz) {
            openClassTask(resource, course, clazz);
        }

        @Override
        public int getResourcePosition(Resource resource) {
            return ResourceRedCountManager.getInstance().getRedCount(resource);
        }

        @Override
        public void onItemLongClick(int position) {
            onSwipeEdit(position);
        }
    };

    // 事件监听，tab切换
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The chosen tab gets white text and the other tab blue. The view model mode and the
            // footer label are switched before the refresh below, so the list is rebuilt for the
            // newly chosen subset.
            if (checkedId == com.fanzhou.R.id.rb_01) {
                teachTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                studyTab.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
                viewModel.setMode(TAB_TEACH);
                endCourseFooter.setLabel(getString(R.string.course_tea_end_footer));
            } else if (checkedId == com.fanzhou.R.id.rb_02) {
                studyTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                teachTab.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
                viewModel.setMode(TAB_STUDY);
                endCourseFooter.setLabel(getString(R.string.course_stu_end_footer));
            }
            // refreshCourseList rebuilds the list for the new mode. updateListState then applies
            // the root-only extras, such as prepending optional courses and setting the
            // ended-courses footer.
            refreshCourseList();
            updateListState();
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The search bar is matched by reference, while the other views are matched by id.
            if (v == searchBar) {
                openCourseSearch();
            } else if (id == R.id.toolbar) {
                scrollListToTop();
            } else if (id == R.id.tv_course_tips) {
                //  调到 课程tips
                openCourseIntegrityTips();
            } else if (id == R.id.iv_close) {
                // Stores false under puid plus tipsKey, so the closed state of the banner is kept
                // per user.
                SharedPrefs.putValue(getContext(), AccountManager.getAccountManager().getUser().getPuid() + tipsKey, false);
                tipsLayout.setVisibility(View.GONE);
            } else if (v == tabView) {
                setLoadingState(true);
                resetTipsState();
            }
        }
    };
    CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar clickedToolbar, View action) {
            // The left action goes back through the activity. The right action, the plus icon set
            // in initView, goes to onAddClicked, which decides between the menu and a direct
            // action.
            if (action == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                onAddClicked();
            }
        }
    };

    // 创建课程、文件夹 弹窗监听
    PopupMenu.OnItemSelectListener toolbarMenuListener = new PopupMenu.OnItemSelectListener() {
        @Override
        public void onItemSelected(String title) {
            // Matches on the displayed title strings, so the titles that showToolbarMenu builds
            // must stay in sync with these comparisons, or a menu entry would do nothing.
            if (StringUtils3.isEqual(title, getString(R.string.create_folder))) {
                // 创建文件夹
                openCreateFolder();
            } else if (StringUtils3.isEqual(title, getString(R.string.create_course))) {
                // 创建课程
                openCreateCourse();
            } else if (StringUtils3.isEqual(title, getString(com.fanzhou.R.string.common_batch_edit))) {
                // 课程管理
                openCourseListEditor(null);
            } else if (StringUtils3.isEqual(title, getString(R.string.optional_course))) {
                // 可选课程
                openOptionalCourses();
            } else if (StringUtils3.isEqual(title, getString(R.string.import_course))) {
                // 加入课程
                openMyCourseWeb();
            }
        }
    };

    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {

            // Menu items are built per row from the resource's cataid. menuItemClickListener maps
            // the tapped index back with the same cataid checks, so the order in which items are
            // added here defines the indices there.
            Resource resource = adapter.getItem(position);
            // Rows with cataid 100000027 get only Delete; 100000017 rows get Edit then Delete; all
            // other rows get Pin or Unpin, then Move, then Delete.
            if (Objects.equals(resource.getCataid(), "100000027")) {
                SwipeMenuItem item = buildSwipeMenuItem(getResources().getString(R.string.common_delete), R.drawable.ic_course_list_delete);
                rightMenu.addMenuItem(item);
            } else if (Objects.equals(resource.getCataid(), "100000017")) {
                // 文件夹操作
                SwipeMenuItem item = buildSwipeMenuItem(getResources().getString(R.string.common_Edit), R.drawable.ic_course_list_rename);
                rightMenu.addMenuItem(item);
                item = buildSwipeMenuItem(getResources().getString(R.string.common_delete), R.drawable.ic_course_list_delete);
                rightMenu.addMenuItem(item);
            } else {
                // 课程操作，普通课程
                if (resource.getTopsign() == 0) {
                    SwipeMenuItem item = buildSwipeMenuItem(getResources().getString(R.string.common_stick), R.drawable.ic_course_list_stick);
                    rightMenu.addMenuItem(item);
                } else {
                    SwipeMenuItem item = buildSwipeMenuItem(getResources().getString(R.string.common_cancel_stick), R.drawable.ic_course_list_un_stick);
                    rightMenu.addMenuItem(item);
                }
                SwipeMenuItem item = buildSwipeMenuItem(getResources().getString(com.fanzhou.R.string.common_move), R.drawable.ic_course_list_move);
                rightMenu.addMenuItem(item);
                item = buildSwipeMenuItem(getResources().getString(R.string.common_delete), R.drawable.ic_course_list_delete);
                rightMenu.addMenuItem(item);
            }
        }
    };
    OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            Resource resource = adapter.getItem(adapterPosition);
            // Index within the right menu. For example, index 1 is Move on a course row but Delete
            // on a 100000017 row.
            int menuPosition = menuBridge.getPosition();
            if (Objects.equals(resource.getCataid(), "100000017")) {
                if (menuPosition == 0) {
                    // 重命名文件夹
                    renameFolder(resource);
                } else if (menuPosition == 1) {
                    // 删除课程 或者文件夹
                    confirmDelete(resource);
                }
            } else if (Objects.equals(resource.getCataid(), "100000027")) {
                confirmDelete(resource);
            } else {
                if (menuPosition == 0) {
                    // 置顶课程 或者取消置顶
                    toggleTop(resource);
                } else if (menuPosition == 1) {
                    // 移动到文件夹
                    moveToFolder(resource);
                } else if (menuPosition == 2) {
                    // 删除课程 或者文件夹
                    confirmDelete(resource);
                }
            }
            // Closes the open swipe menu after any action, so the row returns to its normal state
            // before dialogs or refreshes follow.
            recyclerView.smoothCloseMenu();
        }
    };
    // 单击课程  打开
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Debounces rapid taps so that a double tap cannot open the same resource twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // Reads the backing list directly, while the swipe handlers go through
            // adapter.getItem.
            Resource resource = resources.get(position);
            if (resource == null) {
                return;
            }
            // 100000017 rows open as a nested list and are counted as an analytics event. Every
            // other row goes to ResourceLauncher together with any chat course info received in
            // the arguments.
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                openResource(resource);
                MobclickAgent.onEvent(getContext(), "openFolder");
            } else {
                resourceOpener.launchWithLoginForChat(getContext(), CourseListFragment.this, resource, chatCourse);
            }

        }
    };

    /**
     * readArguments must have run first, because openType, searchBarColor, source and
     * currentFolder decide the hints, colours and toolbar content here. viewModel must already
     * exist for the scroll listener and setupTabs.
     */
    private void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);

        tipsLayout = view.findViewById(R.id.ll_tips);
        tipsLayout.setVisibility(View.GONE);
        courseTipsText = (TextView) view.findViewById(R.id.tv_course_tips);
        courseTipsText.setOnClickListener(clickListener);
        closeTipsButton = (ImageView) view.findViewById(R.id.iv_close);
        closeTipsButton.setOnClickListener(clickListener);
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
        // The add action stays hidden until applyCourseSettings or updateTitleBar makes it
        // visible.
        toolbar.getRightAction().setVisibility(View.GONE);

        loadMoreFooter = new ListFooter(getActivity());
        loadMoreFooter.setBackgroundColor(getResources().getColor(com.fanzhou.R.color.bg_color_f5f6f8));
        // This footer never loads anything; updateHeaderTips only switches its end marker on and
        // off.
        loadMoreFooter.setLoadEnable(false);
        loadMoreFooter.reset();

        recyclerView = view.findViewById(R.id.lv_course);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 添加自定义分割线
        recyclerView.addItemDecoration(new CourseItemDecoration(getContext()));
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);

        searchBar = new StiffSearchBar(getActivity());
        searchBar.setBackgroundColor(getResources().getColor(com.fanzhou.R.color.bg_color_f5f6f8));
        if (openType == 1) {
            searchBar.setHint(getString(R.string.search_course));
        } else {
            searchBar.setHint(getResources().getString(com.fanzhou.R.string.elnoren_finding));
        }
        searchBar.setOnClickListener(clickListener);
        if (searchBarColor != 0) {
            searchBar.setContentViewBackground(searchBarColor);
        } else {
            searchBar.setContentViewBackground(R.drawable.search_bg_white);
        }
        // One header is added here and two footers below. updateHeaderTips subtracts both counts
        // from the adapter's item count to get the number of resources.
        recyclerView.addHeaderView(searchBar);

        endCourseFooter = new NewEndCourseListFooter(getActivity());
        endCourseFooter.setLabel(getString(R.string.already_delete_courses));
        endCourseFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEndedCourses();
            }
        });

        recyclerView.addFooterView(endCourseFooter);
        recyclerView.addFooterView(loadMoreFooter);
        // When embedded in the main page, searching goes through onSearchKeywordChanged, so the
        // list's own bar is hidden.
        if (source == FROM_MAIN) {
            searchBar.hide();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // 停止滚动时记录当前列表的首个可见位置
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
                    int first = linearLayoutManager.findFirstVisibleItemPosition();
                    // Positions are stored per tab, so switching tabs restores each tab's own
                    // scroll position.
                    if (viewModel.getMode() == TAB_STUDY) {
                        studyScrollPos = first;
                    } else {
                        teachScrollPos = first;
                    }
                }
                // 根据可见范围切换底部提示
                updateHeaderTips();
            }
        });

        // The adapter receives the resources list itself. Changes made to it later appear only
        // after notifyDataSetChanged.
        adapter = new RvResCourseAdapterNew(getActivity(), resources);

        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);

        loadingView = view.findViewById(com.fanzhou.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        teacherTipsLayout = view.findViewById(R.id.ll_teacher_tips);
        teacherTipsLayout.setVisibility(View.GONE);
        noCourseTipsText = (TextView) view.findViewById(R.id.tv_no_course_tips);
        noCourseTipsText.setText(getResources().getString(R.string.no_course_data));
        bindNumberText = (TextView) view.findViewById(R.id.tv_bind_number);
        createCourseText = (TextView) view.findViewById(R.id.teacher_create_course);

        studentTipsLayout = view.findViewById(R.id.ll_student_tips);
        studentTipsLayout.setVisibility(View.GONE);
        tipsText1 = (TextView) view.findViewById(R.id.tv_tips1);
        tipsText2 = (TextView) view.findViewById(R.id.tv_tips2);
        tipsText3 = (TextView) view.findViewById(R.id.tv_tips3);
        editText = (TextView) view.findViewById(R.id.tv_edit);

        // A toolBar argument of 2 hides the toolbar; any other value, including the default 1,
        // shows it.
        if (getArguments().getInt("toolBar", 1) == 2) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }

        emptyView = view.findViewById(R.id.tv_prompt_message);
        emptyView.setVisibility(View.GONE);

        setupTabs();

        // The title stays hidden until updateTitleBar chooses between the single title and the tab
        // switch.
        toolbar.getTitleView().setVisibility(View.GONE);
    }

    /**
     * At the root, inflates the teach/study radio group into the toolbar's title parent and
     * selects a tab. Inside a folder, it only shows the folder name from its FolderInfo contents.
     */
    private void setupTabs() {
        // 根据模式设置不同的TAB
        if (currentFolder == null) {
            tabView = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_title_radio_group_item, null, false);
            toolbar.getTitleLayoutParent().addView(tabView);
            tabGroup = (RadioGroup) tabView.findViewById(com.fanzhou.R.id.rgTabs);
            teachTab = (RadioButton) tabView.findViewById(com.fanzhou.R.id.rb_01);
            studyTab = (RadioButton) tabView.findViewById(com.fanzhou.R.id.rb_02);

            teachTab.setText(getString(R.string.course_teach_list));
            studyTab.setText(getString(R.string.course_study_list));
            tabGroup.setOnCheckedChangeListener(tabCheckListener);
            // If this check changes the selection, tabCheckListener runs at once and sets the mode
            // to TAB_TEACH with a full refresh, before the getMode test below reads the mode.
            // RadioGroup does not fire again when the id being checked is already selected.
            tabGroup.check(com.fanzhou.R.id.rb_01);
            if (viewModel.getMode() == TAB_TEACH) {
                tabGroup.check(com.fanzhou.R.id.rb_01);
            } else {
                tabGroup.check(com.fanzhou.R.id.rb_02);
            }

        } else {
            toolbar.getTitleView().setText(((FolderInfo) currentFolder.getContents()).getFolderName());
        }
    }

    /**
     * Sets the view model's mode, so the view model must be created before this runs. getArguments
     * must not be null. A showMode of 0, the default, gives the unfiltered list.
     */
    private void readArguments() {
        searchBarColor = getArguments().getInt("searchBarBackgroundColor");
        // 获取打开的模式
        mode = getArguments().getInt("mode", 26928);
        // 获取打开的动作
        openType = getArguments().getInt("openType", 0);
        source = getArguments().getInt("from", 0);
        int model = getArguments().getInt("showMode", 0);
        viewModel.setMode(model);

        // Set only for fragments opened on a folder; openResource puts the folder under this key.
        currentFolder = getArguments().getParcelable("resource");
        comeFrom = getArguments().getInt("comeFrom", 0);
        chatCourse = getArguments().getParcelable("chatCourse");
        // Both values are read from per-user preference keys, so the add action and the menu can
        // use the last known permission before the server answers.
        showSelfSelect = (Boolean) SharedPrefs.getValue(getContext(),
                PREF_SHOW_SELF_SELECT + "_" + AccountManager.getAccountManager().getUser().getPuid(), false);
        createPermission = SharedPrefs.getInt(getContext(),
                PREF_CREATE_COURSE + "_" + AccountManager.getAccountManager().getUser().getPuid(), -1);
    }

    private void initEvents() {
    }

    /**
     * Rebuilds resources from the current tree. It picks the folder, or the root, hands its
     * children to the view model, and copies the subset for the active mode. Outside FROM_MAIN the
     * adapter is notified directly; in FROM_MAIN the list is replaced by keyword filtering.
     * Afterwards it restores scroll and refreshes the empty view, title, tips and footers.
     */
    private void refreshCourseList() {
        if (currentFolder != null) {
            currentFolder = MyCourseManager.getInstance().findResource(rootFolder,
                    currentFolder.getCataid(),
                    currentFolder.getKey());
            // The ended-courses entry is only offered at the root.
            endCourseFooter.hide();
        }
        resources.clear();

        // 切换两个list的显示
        Resource tempRoot = currentFolder == null ? rootFolder : currentFolder;
        // Before the first load there is no tree, and an empty list yields the empty view.
        List<Resource> list = tempRoot == null ? new ArrayList<Resource>() : tempRoot.getSubResource();

        viewModel.updateResources(list);

        if (viewModel.getMode() == 0) {
            resources.addAll(viewModel.getResources());
        } else if (viewModel.getMode() == TAB_TEACH) {
            resources.addAll(viewModel.getCourseResources());
        } else if (viewModel.getMode() == TAB_STUDY) {
            resources.addAll(viewModel.getClazzResources());
        }

        if (source != FROM_MAIN) {
            recyclerView.scrollToPosition(0);
            adapter.notifyDataSetChanged();
        } else {
            // 按关键字过滤
            filterResources();
        }
        // Restores the saved first visible position of the active tab.
        int position = viewModel.getMode() == TAB_STUDY ? studyScrollPos : teachScrollPos;
        recyclerView.scrollToPosition(position);

        updateEmptyView();

        updateTitleBar();

        updateTipsVisibility();

        updateFooterVisibility();

        updateLoadMoreState();
    }

    /**
     * Applies root-only extras after refreshCourseList and returns at once in FROM_MAIN. In mode 0
     * it prepends optional resources and sets the ended footer. When the root list is empty and
     * nothing is loading, it queries the student binding so that suitable tips can be chosen.
     */
    private void updateListState() {
        if (source == FROM_MAIN) {
            return;
        }

        if (currentFolder == null) {
            if (viewModel.getMode() == 0) {
                // Optional courses are placed ahead of the user's own resources.
                resources.addAll(0, optionalResources);
                // 已结束课程显示
                if (showEndCourse) {
                    endCourseFooter.show();
                } else {
                    endCourseFooter.hide();
                }
            }

            // The loading check keeps the binding request from firing while a fetch is still
            // running and the list is only empty because data has not arrived.
            if (resources.isEmpty() && !loading) {
                searchBar.setVisibility(View.VISIBLE);
                // 没有课程时查询学生绑定信息
                loadStudentVerify();
                updateTipsVisibility();
            } else {
                searchBar.setVisibility(View.VISIBLE);
                updateTipsVisibility();
            }

            emptyView.setVisibility(View.GONE);
        } else {
            endCourseFooter.hide();
            updateEmptyView();
        }

        updateHeaderTips();

    }

    /**
     * Decides only whether the ended-courses footer shows. It needs the server's showEndCourse
     * flag; mode 0 needs nothing more, while teach or study mode also needs that side's own flag.
     * In FROM_MAIN the footer is hidden. Example: showEndCourse true, mode TAB_STUDY and
     * studentEndCourse false give a hidden footer.
     */
    private void updateLoadMoreState() {
        // 是否显示已结束课程的入口
        if (showEndCourse) {
            if (viewModel.getMode() == 0) {
                // 全部
                if (source == FROM_MAIN) {
                    endCourseFooter.hide();
                } else {
                    endCourseFooter.show();

                }
            } else if ((viewModel.getMode() == TAB_TEACH && teacherEndCourse)
                    || (viewModel.getMode() == TAB_STUDY && studentEndCourse)) {
                if (source == FROM_MAIN) {
                    endCourseFooter.hide();
                } else {
                    endCourseFooter.show();
                }
            } else {
                endCourseFooter.hide();
            }
        } else {
            endCourseFooter.hide();
        }
    }

    /**
     * Runs the delete through MyCourseManager.joinResource. onResourceDone disables the add action
     * and shows the spinner. On status 1, onResult removes the entry from the persistent cache by
     * user id, cataid, key and person id, lets the manager update the UI, and drops it from
     * optionalResources. On any other status it re-enables the action and hides the spinner.
     */
    private void deleteResource(Resource resource) {
        MyCourseManager.getInstance().joinResource(
                getActivity(),
                CourseListFragment.this,
                resource,
                new MyCourseManager.ResourceOperationCallback() {
                    @Override
                    public void onResourceDone(Resource resource) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResult(Resource resource, Result result) {
                        // The callback can arrive after the fragment has gone, so it stops before
                        // touching any views.
                        if (isFinishing()) {
                            return;
                        }
                        if (result.getStatus() == 1) {
                            // 删除成功的资源，从缓存中删除
                            CourseResourceCache.getInstance(getActivity()).deleteByFullKey(
                                    AccountManager.getAccountManager().getUser().getUid(),
                                    resource.getCataid(),
                                    resource.getKey(),
                                    resource.getPersonId());

                            MyCourseManager.getInstance().updateResourceUI(resource);
                            removeOptionalResource(resource);
                            String message = result.getMessage();
                            Object object = resource.getContents();
                            // The toast text is chosen by content type: the two Course wordings
                            // depend on roletype, and Clazz has its own message. Other types keep
                            // the server's message.
                            if (object instanceof Course) {
                                Course course = (Course) object;
                                if (course.roletype == 0) {
                                    message = getResources().getString(R.string.delete_user_in_course_team_success);
                                } else {
                                    message = getResources().getString(R.string.show_delete_course_in_end);
                                }
                            } else if (object instanceof Clazz) {
                                message = getString(R.string.resource_delete_success);
                            }
                            ToastUtils2.show(getActivity(), message);
                        } else {
                            toolbar.getRightAction().setEnabled(true);
                            loadingView.setVisibility(View.GONE);

                            result.getMessage();
                            ToastUtils2.show(getActivity(), "操作失败");
                        }
                        updateHeaderTips();
                    }
                });
    }

    /**
     * Only 100000027 entries are looked up. The first optional entry with the same course id is
     * removed through the iterator, because removing from a HashSet while looping over it any
     * other way would fail.
     */
    private void removeOptionalResource(Resource resource) {
        if (Objects.equals(resource.getCataid(), "100000027")) {

            ExcellentCourse excellentCourse = (ExcellentCourse) resource.getContents();

            for (Iterator<Resource> iterator = optionalResources.iterator(); iterator.hasNext(); ) {
                ExcellentCourse next = (ExcellentCourse) iterator.next().getContents();

                if (excellentCourse.getCourseId() == next.getCourseId()) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    // 课程管理事件
    private void openCourseListEditor(Resource resource) {
        // Operation 0 opens the editor on the current folder or the root. The list is sortable
        // only when launched from a pinned item, one with a non-zero topsign. Batch edit from the
        // toolbar passes null, so it is never sortable. The folder key is read without a null
        // check, so the tree must be loaded.
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 0);
        intent.putExtra("showMode", viewModel.getMode());

        Resource temp = currentFolder == null ? rootFolder : currentFolder;
        intent.putExtra("folderKey", temp.getKey());

        if (resource == null || resource.getTopsign() == 0) {
            intent.putExtra("sortable", false);
        } else {
            intent.putExtra("sortable", true);
        }

        startActivity(intent);
    }

    // 重命名文件夹
    private void openFolderEditor(Resource resource) {
        // Operation 1 asks for a rename. onActivityResult, under REQUEST_RENAME_FOLDER, expects
        // folderKey and folderName extras in the returned data.
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("folderKey", resource.getKey());
        intent.putExtra("folderId", ResourceUtils.getFolderInfo(resource).getCfid());
        intent.putExtra("folderName", ResourceUtils.getFolderInfo(resource).getFolderName());
        intent.putExtra("operation", 1);
        startActivityForResult(intent, REQUEST_RENAME_FOLDER);
    }

    /**
     * From the main page, a folder opens in a new MyCourseActivity. Anywhere else, a new instance
     * of this fragment is pushed onto the host with the folder as its "resource" argument, so the
     * nested list reads it in readArguments.
     */
    private void openResource(Resource resource) {
        if (source == FROM_MAIN) {
            Intent intent = new Intent(getContext(), MyCourseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("toolBar", 1);
            bundle.putParcelable("resource", resource);
            bundle.putInt("showMode", viewModel.getMode());
            bundle.putInt("comeFrom", comeFrom);
            bundle.putParcelable("chatCourse", chatCourse);
            // The mode argument is set to the default value here instead of this fragment's own
            // mode.
            bundle.putInt("mode", 26928);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // A copy of the host's arguments Bundle is modified and used for the child fragment,
            // so this fragment's own arguments keep pointing at its folder.
            Bundle bundle = new Bundle(getArguments());
            bundle.putParcelable("resource", resource);
            bundle.putInt("showMode", viewModel.getMode());
            bundle.putInt("comeFrom", comeFrom);
            bundle.putParcelable("chatCourse", chatCourse);
            Fragment fragment = CourseListFragment.newInstance();
            fragment.setArguments(bundle);
            getFragmentHost().pushFragment(fragment);
        }
    }

    /**
     * Rebuilds resources from the view model's current lists without re-reading the tree, and
     * prepends optional resources at the root in mode 0. It then notifies and clears the disabled
     * add action and the spinner left by a move or delete.
     */
    private void refreshAdapter(Resource resource) {
        resources.clear();
        if (viewModel.getMode() == 0) {
            resources.addAll(viewModel.getResources());
            if (currentFolder == null) {
                resources.addAll(0, optionalResources);
            }
        } else if (viewModel.getMode() == TAB_TEACH) {
            resources.addAll(viewModel.getCourseResources());
        } else if (viewModel.getMode() == TAB_STUDY) {
            resources.addAll(viewModel.getClazzResources());
        }
        adapter.notifyDataSetChanged();

        toolbar.getRightAction().setEnabled(true);
        loadingView.setVisibility(View.GONE);
    }

    // 根据可见范围切换底部提示
    private void updateHeaderTips() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int footerCount = recyclerView.getFooterCount();
        int headerCount = recyclerView.getHeaderCount();
        int count = recyclerView.getAdapter().getItemCount() - footerCount - headerCount;
        int position = 0;
        if(viewModel.getMode() == TAB_STUDY) {
            position = studyScrollPos;
        } else {
            position = teachScrollPos;
        }
        if(count >last-first && count<=last && position > 0) {
            loadMoreFooter.showEnd();
        } else {
            loadMoreFooter.hide();
        }
    }

    private void updateFooterVisibility() {
        if (currentFolder == null) {
            // 在根目录中
            if (resources.isEmpty()) {
                tipsLayout.setVisibility(View.GONE);
            } else {

                if (!containsClazz()) {
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    tipsLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // 在文件夹中
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Depends only on whether resources is empty. Its text may have been switched to the
     * no-search-result message by filterResources.
     */
    private void updateEmptyView() {
        if (resources.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    private boolean containsClazz() {
        // 判断列表中是否包含班级
        boolean hasClazz = false;
        for (Resource resource : resources) {

            if (resource.getContents() instanceof Clazz) {
                hasClazz = true;
                break;
            }
        }

        return hasClazz;
    }

    /**
     * Teacher empty state. A createPermission of 1 shows the tappable create-course text; 0 or -1
     * shows the no-permission message instead.
     */
    private void updateTeacherTips() {
        teacherTipsLayout.setVisibility(View.VISIBLE);

        bindNumberText.setVisibility(View.GONE);

        studentTipsLayout.setVisibility(View.GONE);

        if (createPermission == 1) {
            createCourseText.setVisibility(View.VISIBLE);
            noCourseTipsText.setVisibility(View.GONE);
            setupCreateCourseLink();
        } else {
            noCourseTipsText.setVisibility(View.VISIBLE);
            createCourseText.setVisibility(View.GONE);
            noCourseTipsText.setText(getResources().getString(R.string.no_create_course_authority));
        }
    }

    /**
     * When binding data is known, shows the bound name and school without the edit link. Otherwise
     * it sets the verification prompt on the no-course text.
     */
    private void showStudentTipsFallback() {
        studentTipsLayout.setVisibility(View.VISIBLE);

        teacherTipsLayout.setVisibility(View.GONE);

        if (studentVerify != null) {
            tipsText1.setText(getResources().getString(R.string.student_no_number));
            tipsText3.setText(getResources().getString(R.string.student_number) + studentVerify.getUname());
            tipsText2.setText(getResources().getString(R.string.student_school) + studentVerify.getSchoolname());
            editText.setVisibility(View.GONE);
        } else {
            noCourseTipsText.setText(getResources().getString(R.string.course_student_number_vertify));
        }
    }

    // 根目录下没有课程时按身份显示提示
    private void updateTipsVisibility() {
        // 判断是否是根目录 才 可以对tips进行设置
        if (currentFolder != null || rootFolder == null) {
            return;
        }

        if (rootFolder.getSubResource().size() + optionalResources.size() == 0) {
            // 我的课程 空
            if (StringUtils3.isEqual(AccountManager.getAccountManager().getUser().getFid(), "0")) {
                showStudentVerifyTips();
            } else if (StringUtils3.isEqual(AccountManager.getAccountManager().getUser().getRoleid(), "1")) {
                // 老师显示
                updateTeacherTips();
            } else {
                showStudentTipsFallback();
            }
        } else {
            // 有课程时隐藏提示
            teacherTipsLayout.setVisibility(View.GONE);
            studentTipsLayout.setVisibility(View.GONE);
        }

        updateHeaderTips();
    }


    // 单击toolbar
    private void scrollListToTop() {

        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Used as the retry on load errors, after a folder is created, and when the MyCourseActivity
     * host has not loaded its data yet.
     */
    private void bindResourceService() {
        MyCourseManager.getInstance().preloadCourses(getActivity(), this);
    }

    /**
     * Called by both manager listeners once data arrives. The order matters: the refresh builds
     * the lists, checkTabState may switch tab, which refreshes again, and updateListState adds the
     * root extras last.
     */
    private void loadCourses() {
        rootFolder = MyCourseManager.getInstance().getRootFolder3();
        // 刷新列表
        refreshCourseList();
        checkTabState();
        updateListState();
    }

    /**
     * At the root, when the teach list is empty and no teacher ended-course list is enabled, it
     * switches to the study tab; the tab listener then refreshes. The title is updated in either
     * case.
     */
    private void checkTabState() {
        // 老师列表为空时默认切换到学习列表
        if (currentFolder != null) {
            return;
        }
        if (rootFolder == null) {
            return;
        }
        List<Resource> teachResources = viewModel.getCourseResources();
        if (CommonUtils2.isEmpty(teachResources)) {
            if (!teacherEndCourse) {
                tabGroup.check(com.fanzhou.R.id.rb_02);
            }

            updateTitleBar();
        }
    }

    /**
     * At the root, an empty teach list with no teacher ended list shows the single title, child 0
     * and the add action; otherwise child 1, the tab switch, is shown. Inside a folder it shows
     * the folder name, and the add action only if self-select is on or createPermission is 1.
     */
    private void updateTitleBar() {
        toolbar.getTitleView().setVisibility(View.VISIBLE);
        if (currentFolder == null) {
            // 老师列表为空时显示单一标题
            List<Resource> teachResources = viewModel.getCourseResources();
            if (CommonUtils2.isEmpty(teachResources)
                    && !teacherEndCourse) {
                toolbar.getTitleView().setText(getString(R.string.mine_courselist_title));
                toolbar.getRightAction().setVisibility(View.VISIBLE);

                toolbar.getTitleLayoutParent().setDisplayedChild(0);
            } else {
                toolbar.getTitleLayoutParent().setDisplayedChild(1);
            }

        } else {
            toolbar.getTitleView().setText(ResourceUtils.getFolderInfo(currentFolder).getFolderName());
            // 设置右上角的显示和隐藏
            if (showSelfSelect
                    || createPermission == 1) {
                toolbar.getRightAction().setVisibility(View.VISIBLE);
            } else {
                toolbar.getRightAction().setVisibility(View.GONE);
            }
        }
    }


    /**
     * Builds a signed query: today's date as yyyy-MM-dd in the device's default time zone, the
     * puid and a fixed suffix are joined and passed through BookUtils.digest, so the signature
     * changes each day. The converter parses the body into a Result, and an observer tied to this
     * fragment's lifecycle applies it when it succeeds.
     */
    private void loadStudentVerify() {
        // 按日期签名查询学生学号绑定状态
        Date now = new Date();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(now);
        String key = date + AccountManager.getAccountManager().getUser().getPuid() + "YOUR_SIGN_SALT";
        String enc = BookUtils.digest(key);

        String url = ApiUrls2.verifyBindStatus(enc, AccountManager.getAccountManager().getUser().getPuid());
        ApiClients.builder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String response = body.string();

                        return parseStudentVerify(response);
                    }
                })
                .baseUrl(ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchResult(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> listResource2) {
                        if (listResource2.isLoading()) {

                        } else if (listResource2.isSuccess()) {
                            applyStudentVerify(listResource2.data);
                        } else if (listResource2.isError()) {

                        }
                    }
                });
    }

    /**
     * Only status 1 is applied. The binding data is stored and tip selection runs again, which can
     * now show the bound account.
     */
    private void applyStudentVerify(Result result) {
        if (result.getStatus() == 1) {
            studentVerify = (StudentNumberVerify) result.getData();
            updateFooterVisibility();
            updateTipsVisibility();
        }
    }

    /**
     * A blank body gives a Result that carries only the raw text. A JSON boolean "result" of true
     * gives status 1 with the whole body parsed as StudentNumberVerify, and false gives status 0.
     * Malformed JSON is logged and the Result keeps its default status.
     */
    private Result parseStudentVerify(String response) {
        // 学生身份绑定验证 解析具体的结果 json => result
        Result result = new Result();
        result.setRawData(response);
        if (StringUtils3.isBlank(response)) {
            return result;
        }
        try {
            JSONObject jsonResult = new JSONObject(response);
            if (jsonResult.optBoolean("result")) {
                result.setStatus(1);
                result.setData(JsonParser.get().fromJson(response, StudentNumberVerify.class));
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches optional courses only while the static set is empty, so the request happens at most
     * once until clearOptionalResources runs. Later calls reuse the set and, at the root, hand it
     * to the view model and refresh the list.
     */
    private void loadOptionalCourses() {
        if (optionalResources == null) {
            optionalResources = new HashSet<>();
        }
        if (optionalResources != null) {
            if (optionalResources.isEmpty()) {
                String url = ApiUrls2.getICourseListUrl();
                ApiClients.builder()
                        .converter(new ResponseConverter<Result>() {
                            @Override
                            public Result convert(ResponseBody body) throws IOException {
                                String response = body.string();
                                return parseChannelList(response);
                            }
                        })
                        .baseUrl(ServerUrls.mooc1ApiUrl)
                        .create(CourseApi.class)
                        .fetchResult(url)
                        .observe(this, new Observer<Resource2<Result>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<Result> listResource2) {
                                if (listResource2.isLoading()) {

                                } else if (listResource2.isSuccess()) {
                                    addOptionalCourses(listResource2.data);
                                } else if (listResource2.isError()) {

                                }
                            }
                        });

            } else {
                // 已有缓存时直接刷新
                if (currentFolder == null) {
                    viewModel.setSelectedResources(optionalResources);
                    refreshCourseList();
                    updateTipsVisibility();
                }


            }
        }

    }

    /**
     * Reads settings from the raw fetch response: showEndCourse, teacherEndCourse and stuEndCourse
     * default to 0, and createcourse defaults to 1. It stores the permission per user, passes it
     * to the host activity and the home fragment, shows the add action and recomputes the footer.
     * Example: {"showEndCourse":1,"stuEndCourse":1} gives permission 1 and the footer in study
     * mode outside the main page.
     */
    private void applyCourseSettings(Result result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result.getRawData());
            int showEnd = object.optInt("showEndCourse");
            int teacherShowEndCourse = object.optInt("teacherEndCourse", 0);
            int studentShowEndCourse = object.optInt("stuEndCourse", 0);
            createPermission = object.optInt("createcourse", 1);
            // Stored so that the next screen, or the next launch, starts with the last known
            // permission before its own fetch completes.
            SharedPrefs.putInt(getContext(),
                    PREF_CREATE_COURSE + "_" + AccountManager.getAccountManager().getUser().getPuid(), createPermission);
            if (getActivity() instanceof ResCourseActivity) {
                ((ResCourseActivity) getActivity()).setCreatePermission(createPermission);
            }
            if (homeFragment != null && homeFragment.isAdded()) {
                homeFragment.setRightActionMode(createPermission);
            }
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            studentEndCourse = studentShowEndCourse == 1;
            teacherEndCourse = teacherShowEndCourse == 1;
            showEndCourse = showEnd == 1;
            updateLoadMoreState();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the course tree through the manager. It is used after pin toggles and red-count
     * changes.
     */
    private void syncCourses() {
        // 拉取课程
        MyCourseManager.getInstance().notifyCourseChanged(getActivity(), this);
    }

    /**
     * Status 1 with a non-empty channelList gives an ArrayList<Resource> deserialized through a
     * TypeToken, which is needed because generic types are erased at runtime. Status 1 with an
     * empty or missing list leaves Result's default status. Any other value is copied as the
     * status.
     */
    private Result parseChannelList(String response) {
        // 可选课程列表 解析具体的结果 json => result
        Result result = new Result();
        result.setRawData(response);
        if (StringUtils3.isBlank(response)) {
            return result;
        }
        try {
            JSONObject jsonResult = new JSONObject(response);
            int status = jsonResult.optInt("result");
            if (status == 1) {
                JSONArray dataObj = jsonResult.optJSONArray("channelList");
                if (dataObj != null && dataObj.length() > 0) {

                    TypeToken<ArrayList<Resource>> token = new TypeToken<ArrayList<Resource>>() {
                    };
                    ArrayList<Resource> data = (ArrayList<Resource>) JsonParser.get().fromJson(
                            jsonResult.optJSONArray("channelList").toString(),
                            token.getType()
                    );
                    result.setStatus(status);
                    result.setData(data);
                }
            } else {
                result.setStatus(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Merges the fetched list into the static set, passes the whole set to the view model, and
     * refreshes only at the root, the only place where optional courses are shown.
     */
    private void addOptionalCourses(Result result) {
        if (result.getStatus() == 1) {
            List<Resource> list = (List<Resource>) result.getData();
            if (list != null && !list.isEmpty()) {
                optionalResources.addAll(list);
                viewModel.setSelectedResources(optionalResources);
                if (currentFolder == null) {
                    refreshCourseList();
                }
            }
        }
    }

    /**
     * Each web helper opens WebAppViewerActivity with a WebViewerParams that holds a URL and
     * client tool flag 1; they differ only in URL and title.
     */
    private void openHelpPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.importCourseUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openCourseGuidePage() {
        WebViewerParams params = new WebViewerParams();
        params.setTitle("");
        params.setUrl(ApiUrls2.courseGuideUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Returns early when the fragment is finishing, since the activity below would be needed to
     * start the viewer.
     */
    private void openMyCourseWeb() {
        if (isFinishing()) {
            return;
        }

        String baseUrl = ApiUrls2.importCoursePassportUrl();

        WebViewerParams params = new WebViewerParams();
        params.setUrl(baseUrl);
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivity(intent);
    }

    private void openOptionalCourses() {
        if (isFinishing()) {
            return;
        }

        // Formed from the API base URL plus a fixed path and titled with the optional-course
        // string.
        String baseUrl = ServerUrls.mooc1ApiUrl + "phone/categoryHead";

        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.optional_course));
        params.setUrl(baseUrl);
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivity(intent);
    }

    private void openCourseIntegrityTips() {
        Intent intent = new Intent(getContext(), CourseIntegrityTipsActivity.class);
        startActivity(intent);
    }


    // 显示学生学号绑定提示 tips
    private void showStudentVerifyTips() {
        // A binding type of 2 shows the bound name and school with a Modify link to
        // openSchoolPage. Any other case, including no binding data, shows both tip layouts with
        // the no-unit create link and the help link.
        if (studentVerify != null && studentVerify.getType() == 2) {
            studentTipsLayout.setVisibility(View.VISIBLE);
            teacherTipsLayout.setVisibility(View.GONE);
            tipsText1.setText(getResources().getString(R.string.student_no_number1));
            tipsText3.setText(getResources().getString(R.string.student_number) + studentVerify.getUname());
            tipsText2.setText(getResources().getString(R.string.student_school) + studentVerify.getSchoolname());
            editText.setVisibility(View.VISIBLE);
            editText.setText(getResources().getString(R.string.common_modify));
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSchoolPage();
                }
            });

        } else {
            teacherTipsLayout.setVisibility(View.VISIBLE);
            bindNumberText.setVisibility(View.VISIBLE);

            studentTipsLayout.setVisibility(View.VISIBLE);

            setupNoUnitCourseLink();
            setupNoCourseLinks();
        }
    }

    private void setupNoUnitCourseLink() {
        // The link text must occur inside the full tip, because indexOf otherwise returns -1 and
        // setSpan rejects the range. The empty updateDrawState leaves the colour to the
        // ForegroundColorSpan and draws no underline.
        String tips = getString(R.string.create_no_unit_course_tip1);
        String link = getString(R.string.create_no_unit_course_tip2);
        int start = tips.indexOf(link);
        SpannableString tipsSpan = new SpannableString(tips);
        tipsSpan.setSpan(new ForegroundColorSpan(0xff0099ff),
                start, start + link.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tipsSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openCreateCourse();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        }, start, start + link.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        createCourseText.setMovementMethod(LinkMovementMethod.getInstance());
        createCourseText.setText(tipsSpan);
    }

    /**
     * The link is appended to tip1, so the span starts at tip1.length(). Example: a 10-character
     * tip1 and a 4-character link give the range 10 to 14.
     */
    private void setupCreateCourseLink() {
        String tip1 = getString(R.string.create_course_tip1);
        String link = getString(R.string.create_course_tip2);
        SpannableString tipsSpan = new SpannableString(tip1 + link);
        tipsSpan.setSpan(new ForegroundColorSpan(0xff0099ff),
                tip1.length(), tip1.length() + link.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openCreateCourse();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff0099ff);
                ds.setUnderlineText(false);
            }
        }, tip1.length(), tip1.length() + link.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        createCourseText.setMovementMethod(LinkMovementMethod.getInstance());
        createCourseText.setText(tipsSpan);
    }

    /**
     * Uses the same indexOf pattern as setupNoUnitCourseLink, but an exception from a missing link
     * string is caught and logged. The transparent highlight removes the tap highlight box around
     * the link.
     */
    private void setupNoCourseLinks() {
        try {
            String tip = getString(R.string.no_course_tip1);

            String link = getString(R.string.no_course_tip3);
            int start = tip.indexOf(link);
            SpannableString tipsSpan = new SpannableString(tip);
            tipsSpan.setSpan(new ForegroundColorSpan(0xff0099ff),
                    start, start + link.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tipsSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openHelpPage();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                }
            }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bindNumberText.setMovementMethod(LinkMovementMethod.getInstance());
            bindNumberText.setText(tipsSpan);
            bindNumberText.setHighlightColor(getResources().getColor(android.R.color.transparent));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers the range from start to end, end exclusive, with a TipsLinkSpan.
     */
    private SpannableString buildTipsSpan(String tips, int start, int end) {
        SpannableString spannableString = new SpannableString(tips);
        TipsLinkSpan span = new TipsLinkSpan();
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Opens the v5 login URL through WebLauncher and draws its text blue without an underline.
     */
    public class TipsLinkSpan extends ClickableSpan {

        @Override
        public void onClick(View v) {
            WebLauncher.getInstance().open((Context) getActivity(), "", 2, ApiUrls.v5LoginUrl());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF0099ff"));
            ds.setUnderlineText(false);
        }
    }

    // 跳转到绑定学校的页面
    private void openSchoolPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.importCourseTrustUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * At the root it always shows the menu. In a folder: permission 1 with self-select shows the
     * menu, permission 0 with self-select opens optional courses, -1 does nothing, and every other
     * case, such as 1 or 0 without self-select, creates a course directly.
     */
    public void onAddClicked() {
        // 根目录显示菜单，文件夹内按权限处理
        if (currentFolder == null) {
            showToolbarMenu();
        } else {
            if (createPermission == 1 && showSelfSelect) {
                showToolbarMenu();
            } else if (createPermission == 0 && showSelfSelect) {
                openOptionalCourses();
            } else if (createPermission == -1) {
                // 不 显示
            } else {
                openCreateCourse();
            }
        }
    }

    /**
     * Passes the target folder's cfid, so the new course is placed there. The contents are cast to
     * FolderInfo without a null check, so the tree must be loaded.
     */
    public void openCreateCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        Resource temp = currentFolder == null ? rootFolder : currentFolder;
        FolderInfo info = (FolderInfo) temp.getContents();
        intent.putExtra("mode", 30721);
        intent.putExtra("folderId", info.getCfid());
        startActivity(intent);
    }

    /**
     * Builds the titles by rule: create course when the permission is 1, optional courses when
     * self-select is on at the root, import only at the root. In a folder with permission 1 the
     * menu has one entry. toolbarMenuListener matches these titles back.
     */
    private void showToolbarMenu() {
        List<String> list = new ArrayList<>();
        if (createPermission == 1) {
            list.add(getString(R.string.create_course));
        }
        if (showSelfSelect && currentFolder == null) {
            list.add(getString(R.string.optional_course));
        }
        if (currentFolder == null) {
            list.add(getString(R.string.import_course));
        }
        toolbar.showPopupMenu(toolbar.getRightAction(), list, toolbarMenuListener);
    }

    /**
     * Works only inside a folder; at the root it returns without doing anything.
     */
    private void openCreateFolder() {
        // 创建文件夹
        if (currentFolder == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("operation", 0);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    public static CourseListFragment newInstance() {
        return new CourseListFragment();
    }

    /**
     * Manager listeners live from attach until onDetach, longer than the view, so each handler
     * checks isFinishing and whether loadingView exists before it touches views.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MyCourseManager.getInstance().addStartListener(resourceLoadListener);
        MyCourseManager.getInstance().addResultListener(resourceFetchListener);
        MyCourseManager.getInstance().addChangeListener(resourceEventListener);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: the view model before readArguments, which sets its mode, and
     * readArguments before initView. Visitors get no search bar or add action. A folder fragment
     * with a known tree refreshes at once; otherwise optional courses are fetched and a sync
     * starts. The view is wrapped so that a swipe acts as back.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_res_course_new, null);
        viewModel = ViewModelProviders.of(this).get(CourseListViewModel.class);
        readArguments();
        resourceCache = new CourseResourceCache(getActivity());
        initView(view);
        if (AccountManager.getAccountManager().isVisitor()) {
            searchBar.hide();
            toolbar.getRightAction().setVisibility(View.GONE);
        } else if (currentFolder != null && rootFolder != null) {
            refreshCourseList();
        } else {
            loadOptionalCourses();
            syncCourses();
        }
        initEvents();
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.setup();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrap(view);
    }

    /**
     * Both listeners registered here are removed in onDestroyView. The elective listener is only
     * needed while self-select is still off.
     */
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 课程小红点监听器
        ResourceRedCountManager.getInstance().addChangeListener(courseEventListener);
        // 未开启自选课程时监听自选状态
        if (!showSelfSelect) {
            registerElectiveListener();
        }
    }

    private void registerElectiveListener() {
        MyCourseManager.getInstance().addElectiveListener(resourceStateListener);
    }

    /**
     * Stores the server's elective flag in memory and under the per-user preference key, so
     * fragments created later read it in readArguments.
     */
    MyCourseManager.ElectiveCourseListener resourceStateListener = new MyCourseManager.ElectiveCourseListener() {
        @Override
        public void onElectiveChecked(boolean electiveChecked) {
            if (isFinishing()) {
                return;
            }
            showSelfSelect = electiveChecked;
            SharedPrefs.putValue(getContext(), PREF_SHOW_SELF_SELECT + "_" + AccountManager.getAccountManager().getUser().getPuid(), showSelfSelect);
        }
    };
    /**
     * Renders the tree each time the manager reports it loaded. When hosted in a MyCourseActivity
     * whose data is not loaded yet, it also starts a preload.
     */
    MyCourseManager.ResourcesLoadListener resourceLoadListener = new MyCourseManager.ResourcesLoadListener() {
        @Override
        public void onLoaded(List<Resource> list) {
            if (isFinishing()) {
                return;
            }
            // loadingView stays null until initView has run, so a null value means there is no
            // view to update.
            if (loadingView == null) {
                return;
            }

            // 提交到视图上，渲染页面
            loadCourses();

            if (getActivity() instanceof MyCourseActivity
                    && !((MyCourseActivity) getActivity()).isDataLoaded()) {
                bindResourceService();
            }
        }

        @Override
        public void onStart() {
            if (!isFinishing() && loadingView == null) {
            }
        }
    };


    /**
     * Drives the loading state of fetches. onStart sets loading, shows the spinner only when
     * nothing is on screen, and hides both footers. onLoaded applies the server settings, marks
     * the host as loaded and renders. onError3 shows a retry view only when the list is empty.
     */
    MyCourseManager.ResultListener resourceFetchListener = new MyCourseManager.ResultListener() {
        @Override
        public void onLoaded(List<Resource> list, String message, Result result) {
            // The flag and the spinner are cleared before the finishing check, so a late result
            // still leaves loading false.
            loading = false;
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (isFinishing()) {
                return;
            }
            if (loadingView == null) {
                return;
            }
            applyCourseSettings(result);

            if (getActivity() instanceof MyCourseActivity) {
                ((MyCourseActivity) getActivity()).setDataLoaded(true);
            }

            // 提交到视图上，渲染页面
            loadCourses();

        }

        @Override
        public void onStart() {
            if (isFinishing()) {
                return;
            }
            if (loadingView == null) {
                return;
            }
            loading = true;
            reloadView.setVisibility(View.GONE);
            // When cached items are already shown, they stay visible during the fetch instead of
            // being covered by a spinner.
            if (resources.isEmpty()) {
                loadingView.setVisibility(View.VISIBLE);
            }

            endCourseFooter.hide();
            loadMoreFooter.hide();
        }

        @Override
        public void onError3(String message) {
            loading = false;
            if (isFinishing()) {
                return;
            }
            if (loadingView == null) {
                return;
            }

            loadingView.setVisibility(View.GONE);
            if (resources.isEmpty()) {
                // Retrying goes through a preload; this fragment's listeners stay registered until
                // onDetach, so they receive the outcome.
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindResourceService();
                    }
                });
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    };

    private void setLoadingState(boolean enable) {
    }

    private void resetTipsState() {
    }

    /**
     * The provider that moveToFolder installs in the manager. The items to move are the single
     * pending resource, and the root is found by walking up from the current folder or the root
     * folder.
     */
    MyCourseManager.ResourceProvider resourceMoveListener = new MyCourseManager.ResourceProvider() {
        @Override
        public List<Resource> getResources() {
            List<Resource> list = new ArrayList<>();
            list.add(pendingMoveResource);
            return list;
        }

        @Override
        public Resource getRootFolder() {
            Resource resource = currentFolder == null ? rootFolder : currentFolder;
            return MyCourseManager.findRoot(resource);
        }
    };

    MyCourseManager.ResourceChangeListener resourceEventListener = new MyCourseManager.ResourceChangeListener() {
        @Override
        public void onChildrenChanged(Resource resourceParent, List<Resource> children) {

        }

        // Removes the changed resource, matched by cataid and key, from the parent child list of
        // each shown item, skipping 100000027 entries and stopping at the first match in each
        // list. It then removes it from resources, notifies, and re-enables the add action that
        // deleteResource disabled.
        @Override
        public void onResourceChanged(Resource resource) {
            WebViewerUtil.getInstance().refreshFragments();

            // 从各资源的父目录中移除该资源
            for (Resource item : resources) {
                if (StringUtils3.isEqual(item.getCataid(), "100000027")) {
                    continue;
                }

                for (Iterator<Resource> iterator = item.getParent().getSubResource().iterator(); iterator.hasNext(); ) {
                    Resource child = iterator.next();
                    if (StringUtils3.isEqual(child.getCataid(), "100000027")) {
                        continue;
                    }
                    if (StringUtils3.isEqual(resource.getCataid(), child.getCataid())
                            && StringUtils3.isEqual(resource.getKey(), child.getKey())) {
                        iterator.remove();
                        break;
                    }
                }
            }

            // 修改全部列表
            for (Iterator<Resource> iterator = resources.iterator(); iterator.hasNext(); ) {
                Resource next = iterator.next();
                if (StringUtils3.isEqual(resource.getCataid(), next.getCataid())
                        && StringUtils3.isEqual(resource.getKey(), next.getKey())) {
                    iterator.remove();
                    break;
                }
            }

            adapter.notifyDataSetChanged();

            toolbar.getRightAction().setEnabled(true);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onResourceMoved(Resource targetFolder, Resource movedResource) {
            WebViewerUtil.getInstance().refreshFragments();
            Resource root = MyCourseManager.findRoot(currentFolder == null ? rootFolder : currentFolder);
            Resource pendingResource = MyCourseManager.getInstance().findResource(root, movedResource.getCataid(), movedResource.getKey());

            // If the moved resource is not in this fragment's tree, nothing is patched or
            // refreshed.
            if (pendingResource == null) {
                return;
            }

            // 从原父目录中移除被移动的资源
            Resource movedItem = null;
            for (Iterator<Resource> iterator = pendingResource.getParent().getSubResource().iterator(); iterator.hasNext(); ) {
                Resource next = iterator.next();
                if (StringUtils3.isEqual(movedResource.getCataid(), next.getCataid())
                        && StringUtils3.isEqual(movedResource.getKey(), next.getKey())) {
                    iterator.remove();
                    movedItem = next;
                    break;
                }
            }

            refreshAdapter(movedResource);

            if (movedItem == null) {
                return;
            }

            FolderInfo folderInfo = ResourceUtils.getFolderInfo(targetFolder);

            movedItem.setCfid(folderInfo.getCfid());

            Resource parentResource = MyCourseManager.getInstance().findResource(root, targetFolder.getCataid(), targetFolder.getKey());
            if (parentResource != null) {
                movedItem.setParent(parentResource);
                List<Resource> subList = parentResource.getSubResource();
                // 插入到文件夹和置顶课程之后
                if (subList.isEmpty()) {
                    parentResource.getSubResource().add(0, movedItem);
                } else {
                    // If every child is a folder or pinned, the loop never inserts and the moved
                    // item is appended at the end of the folder instead.
                    boolean inserted = false;
                    for (int i = 0; i < subList.size(); i++) {
                        Resource item = subList.get(i);
                        if (StringUtils3.isEqual(item.getCataid(), "100000017")) {
                            continue;
                        } else if (item.getTopsign() == 1) {
                            continue;
                        }
                        parentResource.getSubResource().add(i, movedItem);
                        inserted = true;
                        break;
                    }
                    if (!inserted) {
                        parentResource.getSubResource().add(movedItem);
                    }
                }
            }

            if (source == FROM_MAIN) {

                filterResources();

            } else {

                // The shown folder is re-resolved inside the root, so the view model receives the
                // child list that was just patched.
                Resource cacheRoot =
                        currentFolder == null
                                ? MyCourseManager.getInstance().findResource(root,
                                rootFolder.getCataid(), rootFolder.getKey())
                                : MyCourseManager.getInstance().findResource(root,
                                currentFolder.getCataid(), currentFolder.getKey());

                viewModel.setResources(cacheRoot.getSubResource());

                refreshAdapter(movedResource);

            }
        }

        // Load, add and refresh events only empty the list and notify; the list is filled again by
        // loadCourses when the load listeners fire.
        @Override
        public void onResourcesLoaded(List<Resource> list) {
            resources.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onResourcesAdded(Resource parent, List<Resource> list) {
            resources.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRefresh() {
            resources.clear();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * A 100000017 row with children cannot be deleted: a dialog explains this and false is
     * returned. A null or empty child list allows the delete.
     */
    private boolean canDeleteResource(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            if (resource.getSubResource() != null && !resource.getSubResource().isEmpty()) {
                CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.setMessage("文件夹中存在课程不允许删除");
                dialog.setConfirmButton(R.string.ok, null);
                dialog.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses the dialog text by content. Folders get the folder message, a Course with roletype 0
     * the exit-team message and any other Course the delete message. A Clazz with isretire 0 is
     * refused with a toast; other contents keep the folder message.
     */
    public void confirmDelete(Resource resource) {
        // 文件夹 -> 删除文件夹
        // 其它 -> 判断角色
        if (!canDeleteResource(resource)) {
            return;
        }
        Object object = resource.getContents();
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            showDeleteDialog(resource, object, getString(R.string.delete_course_folder));
        } else {
            String message = getString(R.string.delete_course_folder);
            if (object instanceof Course) {
                Course course = (Course) object;
                if (course.roletype == 0) {
                    message = getString(R.string.course_exit_team);
                } else {
                    message = getString(R.string.delete_course);
                }

            } else if (object instanceof Clazz) {
                Clazz clazz = (Clazz) object;
                if (clazz.isretire == 0) {
                    ToastUtils2.show(getActivity(), "教师不允许退课");
                    return;
                }
                message = getString(R.string.student_delete_course_message);
            }
            showDeleteDialog(resource, object, message);
        }
    }

    /**
     * The confirm label is exit for a Course with roletype 0, exit-course for a Clazz, and delete
     * otherwise. Confirming dismisses the dialog before deleteResource starts.
     */
    private void showDeleteDialog(Resource resource, Object object, String message) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(message);
        String finish = getString(R.string.comment_delete);
        if (object instanceof Course) {
            Course course = (Course) object;
            if (course.roletype == 0) {
                finish = getString(R.string.common_exit);
            }
        } else if (object instanceof Clazz) {
            finish = getResources().getString(R.string.exit_course);
        }
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(finish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteResource(resource);
            }
        });
        dialog.show();
    }

    /**
     * The provider is installed before the editor starts; operation 1 with moveMethod 1 opens the
     * editor in move mode, unlike the batch editing of operation 0.
     */
    public void moveToFolder(Resource resource) {
        pendingMoveResource = resource;
        MyCourseManager.getInstance().setProvider(resourceMoveListener);
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);

    }

    /**
     * Does nothing unless the resource has cataid 100000017.
     */
    public void renameFolder(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            openFolderEditor(resource);
        }
    }

    /**
     * Shows the spinner from onStart until the result. Status 1 resyncs the tree so the new pin
     * order is loaded; any other status shows the server message.
     */
    public void toggleTop(Resource resource) {
        ResourceRedCountManager.TopSignCallback callback = new ResourceRedCountManager.TopSignCallback() {
            @Override public void onToggleResult(Resource resource, Result result) {
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result.getStatus() == 1) {
                    // success
                    syncCourses();
                } else {
                    ToastUtils2.show(getActivity(), result.getMessage());
                }
            }

            @Override public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }
        };
        ResourceRedCountManager.getInstance().toggleTopSign(getActivity(), resource, callback);
    }

    /**
     * An empty key is stored but leaves the current list as it is; any other key starts a filter.
     */
    public void onSearchKeywordChanged(String key) {
        searchKeyword = key;
        if (StringUtils3.isEmpty(key)) {
            return;
        }
        filterResources();
    }

    /**
     * Searches the manager's flat list on a new thread, ignoring case and matching the title, plus
     * the teacher text for cataid 100000002. A worker whose keyword has been replaced stops before
     * posting, so only the latest search updates the list. Results are posted through the handler
     * with 100000017 rows moved to the end.
     */
    public void filterResources() {

        List<Resource> list = MyCourseManager.getInstance().getFlatResources();
        final List<Resource> copyData = new CopyOnWriteArrayList<>();
        copyData.clear();
        copyData.addAll(list);
        // With nothing to search, the list and the empty view are left untouched.
        if (copyData.isEmpty()) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        emptyView.setText(getResources().getString(com.fanzhou.R.string.common_no_search_result));
        // An empty keyword clears the list instead of showing every item.
        if (StringUtils3.isEmpty(searchKeyword)) {
            resources.clear();
            adapter.notifyDataSetChanged();
            return;
        }

        Thread task = new Thread(new Runnable() {

            @Override
            public void run() {
                // Taken once per search; comparing it with the field on each item shows when a
                // newer search has started.
                String keyword = searchKeyword;
                final List<Resource> searchResult = new ArrayList<Resource>();
                for (Resource resource : copyData) {
                    // 关键字已变化时放弃本次搜索
                    if (!StringUtils3.isEqual(keyword, searchKeyword)) {
                        return;
                    }

                    Object resourceInfo = ResourceClassBridge.toResourceInfo(resource);
                    String title = null;
                    String teacher = "";
                    if (resourceInfo instanceof Course) {
                        title = ((Course) resourceInfo).name;
                    } else if (resourceInfo instanceof Clazz) {
                        title = ((Clazz) resourceInfo).course.name;
                    } else if (resourceInfo instanceof FolderInfo) {
                        title = ((FolderInfo) resourceInfo).getFolderName();
                    } else {
                        continue;
                    }

                    // Teacher text is searchable only for this cataid. Example: title "Algebra",
                    // teacher text "Group A" and keyword "group a" give "Algebra Group A", and its
                    // upper-case form contains "GROUP A".
                    if (resource.getCataid().equals("100000002")) {
                        if (resourceInfo instanceof Course) {
                            teacher = ((Course) resourceInfo).teacherfactor;
                        } else if (resourceInfo instanceof Clazz) {
                            teacher = ((Clazz) resourceInfo).course.teacherfactor;
                        }
                    }

                    StringBuilder builder = new StringBuilder("");
                    if (!StringUtils3.isEmpty(title)) {
                        builder.append(title);
                    }
                    if (!StringUtils3.isEmpty(teacher)) {
                        builder.append(" " + teacher);
                    }

                    String target = builder.toString();
                    // An item with neither title nor teacher text is skipped, unless the keyword
                    // has changed, in which case the search ends.
                    if (StringUtils3.isEmpty(target)) {
                        if (StringUtils3.isEqual(keyword, searchKeyword)) {
                            continue;
                        } else {
                            return;
                        }
                    }

                    if (target.toUpperCase().contains(keyword.toUpperCase())) {
                        searchResult.add(resource);
                    }
                }

                // The list and adapter are only changed inside this posted runnable, never on the
                // worker thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // 应该将文件夹放在最后面
                        List<Resource> folders = new ArrayList<>();
                        for (Iterator<Resource> iterator = searchResult.iterator(); iterator.hasNext(); ) {
                            Resource resource = iterator.next();
                            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                                folders.add(resource);
                                iterator.remove();
                            }
                        }
                        searchResult.addAll(folders);
                        resources.clear();
                        resources.addAll(searchResult);

                        adapter.notifyDataSetChanged();
                        // The keyword is handed to the adapter together with the new results.
                        adapter.setKeyword(searchKeyword);

                        updateEmptyView();
                    }
                });
            }
        });

        task.start();
    }

    /**
     * A long press opens the batch editor for the item; 100000027 entries are ignored.
     */
    private void onSwipeEdit(int position) {
        // 编辑
        Resource resource = adapter.getItem(position);
        if (StringUtils3.isEqual("100000027", resource.getCataid())) {
            return;
        }
        openCourseListEditor(resource);
    }

    /**
     * A class id of "-100" is ignored; any other id opens the class task screen with the course
     * id.
     */
    private void openClassTask(Resource resource, Course course, Clazz clazz) {
        if (Objects.equals(clazz.id, "-100")) {
            return;
        } else {
            ClassTaskActivity.startClassTaskById(getContext(), clazz.id, course.id, 2);
        }

    }

    /**
     * The width is 53dp plus 12dp, each converted to pixels; at density 3 that is 159 + 36 = 195
     * px. The height wraps the row's content.
     */
    private SwipeMenuItem buildSwipeMenuItem(String title, int iconId) {
        int width = DisplayUtils.dpToPx(getContext(), 53.0F) + DisplayUtils.dpToPx(getContext(), 12.0F);
        SwipeMenuItem swipeMenuItem = new SwipeMenuItem(getContext())
                .setImage(iconId)
                // 宽度
                .setWidth(width)
                // 高度
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        return swipeMenuItem;
    }

    private void openCourseSearch() {
        Intent intent = new Intent(getActivity(), MyCourseSearchActivity.class);
        intent.putExtra("mode", mode);
        startActivity(intent);
    }

    /**
     * Sends the fixed mode and the current view mode; a RESULT_OK reply finishes the host in
     * onActivityResult.
     */
    private void openEndedCourses() {
        Intent intent = new Intent(getActivity(), AlreadyEndClassActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("currentShoeMode", viewModel.getMode());
        startActivityForResult(intent, REQUEST_ENDED_COURSES);
    }

    /**
     * Lets applyCourseSettings pass the create permission to the home fragment while it is added.
     */
    public void setHomeFragment(HomeFragment fragment) {
        this.homeFragment = fragment;
    }

    /**
     * 加载课程小红点监听器
     */
    ResourceRedCountManager.RedCountListener courseEventListener = new ResourceRedCountManager.RedCountListener() {
        @Override
        public void onRedCountChanged() {
            if (isFinishing()) {
                return;
            }
            if (!loading) {
                syncCourses();
            }
        }
    };

    /**
     * Static; emptying the shared set makes the next loadOptionalCourses fetch from the network
     * again.
     */
    public static void clearOptionalResources() {
        optionalResources.clear();
    }

    /**
     * Removes the listeners added in onActivityCreated, since their handlers touch views that are
     * about to go.
     */
    @Override
    public void onDestroyView() {
        MyCourseManager.getInstance().removeElectiveListener(resourceStateListener);
        ResourceRedCountManager.getInstance().removeChangeListener(courseEventListener);
        super.onDestroyView();
    }

    /**
     * Removes the three manager listeners added in onAttach.
     */
    @Override
    public void onDetach() {
        MyCourseManager.getInstance().removeStartListener(resourceLoadListener);
        MyCourseManager.getInstance().removeResultListener(resourceFetchListener);
        MyCourseManager.getInstance().removeChangeListener(resourceEventListener);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        }
    }

    /**
     * The smart assistant float window is hidden each time this fragment pauses.
     */
    @Override public void onPause() {
        super.onPause();
        SmartAssistantManager.getInstance().hideFloatWindow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a folder is created, the owner's cached rows are deleted and the list is cleared,
        // so the preload rebuilds it from the server rather than from the cache.
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                WebViewerUtil.getInstance().refreshFragments();
                // 让缓存过期，然后重新拉取列表
                resourceCache.deleteByOwner(AccountManager.getAccountManager().getUser().getUid());
                resources.clear();
                adapter.notifyDataSetChanged();
                bindResourceService();
            }
        } else if (requestCode == REQUEST_RENAME_FOLDER) {
            // 修改文件夹名称
            if (resultCode == Activity.RESULT_OK && data != null) {
                WebViewerUtil.getInstance().refreshFragments();
                // 更新内存中的数据
                String folderKey = data.getStringExtra("folderKey");
                String folderName = data.getStringExtra("folderName");
                // The rename is written to the displayed item and to the tree node separately.
                // Each FolderInfo is serialized back into the resource content, and only the tree
                // node is written to the cache.
                for (Resource item : resources) {
                    if (StringUtils3.isEqual(item.getCataid(), "100000017")
                            && StringUtils3.isEqual(item.getKey(), folderKey)) {
                        FolderInfo info = (FolderInfo) item.getContents();
                        info.setFolderName(folderName);
                        item.setContent(JsonParser.get().toJson(info));
                        break;
                    }
                }

                adapter.notifyDataSetChanged();
                // 更新缓存
                Resource temp = currentFolder == null ? rootFolder : currentFolder;
                // Reads the root or the current folder without a null check, so the tree must
                // already be loaded.
                for (Iterator<Resource> iterator = temp.getSubResource().iterator(); iterator.hasNext(); ) {
                    Resource resource = iterator.next();
                    if (StringUtils3.isEqual(resource.getCataid(), "100000017") && StringUtils3.isEqual(resource.getKey(), folderKey)) {
                        FolderInfo info = (FolderInfo) resource.getContents();
                        info.setFolderName(folderName);
                        resource.setContent(JsonParser.get().toJson(info));
                        resourceCache.updateResource(resource);
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_FINISH_PARENT) {
            // 直接关闭
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_ENDED_COURSES) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    /**
     * Counts any axis reading above 17 m/s², against about 9.8 for gravity alone, as a shake and
     * attaches the smart assistant float window unless one is already showing.
     */
    public class ShakeListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float[] values = event.values;
                float x = values[0];
                float y = values[1];
                float z = values[2];
                // 摇动幅度足够大时显示智能助手浮窗
                if ((Math.abs(x) > 17.0F || Math.abs(y) > 17.0F || Math.abs(z) > 17.0F)
                        && !SmartAssistantManager.getInstance().isFloatShowing()) {
                    SmartAssistantManager.getInstance().attach(getContext());
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    boolean firstResume = true;

}
