/*
 * Shows the signed-in user's course list as a folder tree in a swipeable RecyclerView, with a
 * search header, a footer that leads to ended courses, and empty-state tips chosen by account
 * type. MyCourseManager delivers the tree through start, result and change listeners registered in
 * onCreateView. Each delivery goes through reopenCurrentFolder and openFolder, which rebuild
 * courseList from the current folder's children filtered by the view-model mode; at the root in
 * mode 0 the static excellentCourses set is prepended. Swipe menus, long presses and popup menus
 * start the create, rename, move, sort-edit and delete flows, whose results return through
 * onActivityResult or manager callbacks that edit the tree in place and reopen the folder.
 * Permissions such as createCourseStatus and showSelfSelect are cached in SharedPrefs per puid, so
 * the toolbar actions work before the network answers.
 */
package app.course.list;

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
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.ExcellentCourse;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.adapter.RvResCourseAdapterNew;
import com.elnoren.mobile.course.viewmodel.CourseListViewModel;
import com.elnoren.mobile.misavio.ui.ClassTaskActivity;
import com.elnoren.mobile.resource.CourseFolderCreatorActivity;
import com.elnoren.mobile.resource.CourseListEditorActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.MyCourseSearchActivity;
import com.elnoren.mobile.resource.NewEndCourseListFooter;
import com.elnoren.mobile.resource.Resource;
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
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import json.JsonParser;
import app.capture.task.BookUtils;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.api.ApiUrls2;
import app.base.BaseFragment;
import app.course.api.SmartAssistantManager;
import app.clazz.manage.adapter.CourseItemDecoration;
import app.resource.table.CourseResourceCache;
import course.api.CourseApi;
import app.util2.SharedPrefs;
import app.menu.PopupMenu;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.lifecycle.FragmentLauncher;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.course.data.WebLauncher;
import app.attachment.select.SpinnerPopup;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListFragment2 extends BaseFragment implements View.OnClickListener, RvResCourseAdapterNew.OnResourceActionListener {
    /**
     * Request codes for the activities started for a result; onActivityResult tells them apart by
     * these values, so they must stay distinct.
     */
    public static final int REQUEST_CREATE_FOLDER = 36968;
    public static final int REQUEST_RENAME_FOLDER = 36969;
    /**
     * When the child activity returns RESULT_OK for REQUEST_CREATE_COURSE or REQUEST_END_CLASS,
     * the host activity ends with that result and its data.
     */
    public static final int REQUEST_CREATE_COURSE = 36976;
    public static final int REQUEST_END_CLASS = 36977;

    /**
     * Prefixes of SharedPrefs keys; the account puid is appended after an underscore, so each
     * account keeps its own create permission and self-select flag.
     */
    public static final String SP_CREATE_COURSE = "sp_create_course";
    public static final String SP_SHOW_SELF_SELECT = "sp_show_self_select";

    public static final int MODE_NORMAL = 1;
    public static final int MODE_EDIT = 2;

    public CToolbar toolbar;
    public View titleRightView;
    public TextView titleText;
    public ImageView titleArrow;
    public SwipeRecyclerView recyclerView;

    public View loadingView;
    public View reloadView;

    public View tipsLayout;
    public TextView tipsText;
    public ImageView closeTipsView;

    public View teacherTipsLayout;
    public TextView noCourseTips;
    public TextView bindNumberText;
    public TextView teacherCreateText;

    public View studentTipsLayout;
    public TextView tips1Text;
    public TextView tips2Text;
    public TextView tips3Text;
    public TextView editText;

    public TextView promptText;

    public RvResCourseAdapterNew adapter;
    public ListFooter listFooter;
    public NewEndCourseListFooter endCourseFooter;
    public StiffSearchBar searchBar;

    public HomeFragment homeFragment;

    /**
     * True from the result listener's onStart until its onLoaded or onError3; the red-count
     * listener skips a reload while it is set.
     */
    public boolean loading;

    public CourseResourceCache resourceCache;

    public CourseListViewModel viewModel;

    /**
     * Read from the "mode" argument (26928 when absent) and forwarded unchanged to the search and
     * ended-course screens; the list filter uses viewModel.getMode() instead.
     */
    public int mode;
    /**
     * A value of 1 switches the search hint to the course-search text; any other value uses the
     * generic finding hint.
     */
    public int openType;
    /**
     * A value of 1 makes each folder tap open a new instance of this fragment instead of
     * navigating in place; onBackPressed and canGoBack then leave going up to the host.
     */
    public int from;
    /**
     * Folder whose children are listed; a parent of null marks the root. It may arrive as the
     * "resource" argument, and reopenCurrentFolder replaces it with the matching node of each
     * freshly loaded tree.
     */
    public Resource currentFolder;

    /**
     * Resource picked for moving; resourceProvider hands it to MyCourseManager as a one-item list.
     */
    public Resource pendingMoveResource;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so each change
     * must be followed by an adapter notify call before it shows.
     */
    public List<Resource> courseList = new ArrayList<>();

    public static final int MODE_SELF = 0x1;

    public int searchBarBgColor;

    /**
     * Suffix joined after the account puid to form the SharedPrefs key that is written when the
     * tips banner is closed.
     */
    public String tipsKey = "show_course_tips";


    /**
     * An empty arguments Bundle is set so that the getArguments() reads in onCreateView return
     * their defaults instead of failing on null.
     */
    public static CourseListFragment2 newInstance() {
        CourseListFragment2 fragment = new CourseListFragment2();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (v == searchBar) {
            openCourseSearch();
        } else if (id == R.id.toolbar) {
            scrollToTop();
        } else if (id == R.id.tv_course_tips) {
            openIntegrityTips();
        } else if (id == R.id.iv_close) {
            SharedPrefs.put(getContext(), AccountManager.getInstance().getCurrentAccount().getPuid() + tipsKey, false);
            tipsLayout.setVisibility(View.GONE);
        } else if (v == titleRightView) {
            // The arrow points up while the filter popup is open; the popup's onDismiss turns it
            // back down.
            updateTitleArrow(true);
            showFilterMenu();
        }
    }

    /**
     * The list mode argument goes along so the search screen runs in the same mode.
     */
    private void openCourseSearch() {
        Intent intent = new Intent(getActivity(), MyCourseSearchActivity.class);
        intent.putExtra("mode", mode);
        startActivity(intent);
    }

    private void openIntegrityTips() {
        Intent intent = new Intent(getContext(), CourseIntegrityTipsActivity.class);
        startActivity(intent);
    }

    /**
     * Started for a result. When the ended-courses screen returns RESULT_OK, onActivityResult
     * passes that result to the host activity and finishes it.
     */
    private void openEndedCourses() {
        Intent intent = new Intent(getActivity(), AlreadyEndClassActivity.class);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, REQUEST_END_CLASS);
    }

    private void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Up arrow for true, down arrow for false.
     */
    private void updateTitleArrow(boolean isClick) {
        if (isClick) {
            titleArrow.setImageResource(R.drawable.blue_ic_up);
        } else {
            titleArrow.setImageResource(R.drawable.blue_ic_down);
        }
    }

    /**
     * The import, special-course and trust-import pages all open in WebAppViewerActivity with
     * client tools enabled; only the URL and title differ.
     */
    private void openImportCoursePage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.importCourseUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSpecialCoursePage() {
        WebViewerParams params = new WebViewerParams();
        params.setTitle("");
        params.setUrl(ApiUrls2.getSpecialCourseTwoUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openTrustImportPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.importCourseTrustUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * True as soon as any listed entry wraps a Clazz; an empty list gives false.
     */
    private boolean hasClazzResource() {
        for (Resource res : courseList) {
            if (res.getContents() instanceof Clazz) {
                return true;
            }
        }
        return false;
    }

    private void openPassportImportPage() {
        // Skips the launch when the fragment is finishing, because getActivity() is dereferenced
        // directly afterwards.
        if (isFinishing()) {
            return;
        }
        String url = ApiUrls2.importCoursePassportUrl();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivity(intent);
    }

    /**
     * The title view is inflated into the toolbar's title switcher and shown by
     * setDisplayedChild(1). It starts on the all-courses label, which matches view-model mode 0,
     * and opens the filter popup when tapped.
     */
    private void initTitleRightView() {
        titleRightView = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_title_right_icon_item, null, false);
        toolbar.getTitleLayoutParent().addView(titleRightView);
        toolbar.getTitleLayoutParent().setDisplayedChild(1);
        titleText = titleRightView.findViewById(com.fanzhou.R.id.tv_title);
        titleArrow = titleRightView.findViewById(com.fanzhou.R.id.iv_icon);
        titleText.setText(getString(R.string.course_all_list));
        titleRightView.setOnClickListener(this);
    }

    private boolean isRootFolder() {
        // Treats a folder cfid of -1 as the root, the same test that showAddMenu and
        // onRightActionClick use.
        return ResourceUtils.getFolderInfo(currentFolder).getCfid() == -1;
    }

    /**
     * Static, so the fetched excellent courses are shared by every instance and outlive fragment
     * recreation; while the set is non-empty, loadExcellentCourses reuses it instead of fetching
     * again. As a HashSet it does not keep the order the server sent.
     */
    public static Set<Resource> excellentCourses = new HashSet<>();

    /**
     * Emptying the set makes the next loadExcellentCourses call fetch the list again.
     */
    public static void clearExcellentCourses() {
        excellentCourses.clear();
    }

    public ResourceLauncher launcher = new ResourceLauncher();

    public StudentNumberVerify studentVerify;

    private void requestStudentVerify() {
        // The sign code hashes today's date as yyyy-MM-dd, the account puid and a fixed suffix, so
        // it changes daily and per account. The converter turns the body into a Result through
        // parseStudentVerify, and applyStudentVerify runs only once loading ends in success.
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = simpleDateFormat.format(date);
        String code = BookUtils.digest(strDate + AccountManager.getInstance().getCurrentAccount().getPuid() + "SIGN_SALT_PLACEHOLDER");
        String url = ApiUrls2.verifyBindStatus(code, AccountManager.getInstance().getCurrentAccount().getPuid());
        ApiClients.builder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody response) throws IOException {
                        String result = response.string();
                        return parseStudentVerify(result);
                    }
                })
                .baseUrl(ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchResult(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> listResource2) {
                        if (!listResource2.isLoading()) {
                            if (listResource2.isSuccess()) {
                                applyStudentVerify(listResource2.data);
                            } else {
                                listResource2.isError();
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the excellent-course channel list only when the static set is empty. Otherwise the
     * cached set goes straight to the front of courseList and the empty-state tips are recomputed.
     * Fetched data arrives in addExcellentCourses, which decides whether to insert it into the
     * visible list.
     */
    private void loadExcellentCourses() {
        if (excellentCourses == null) {
            excellentCourses = new HashSet<>();
        }
        if (excellentCourses != null && excellentCourses.isEmpty()) {
            String url = ApiUrls2.getICourseListUrl();
            ApiClients.builder()
                    .converter(new ResponseConverter<Result>() {
                        @Override
                        public Result convert(ResponseBody response) throws IOException {
                            String result = response.string();
                            return parseChannelList(result);
                        }
                    })
                    .baseUrl(ServerUrls.mooc1ApiUrl)
                    .create(CourseApi.class)
                    .fetchResultOther(url)
                    .observe(CourseListFragment2.this, new Observer<Resource2<Result>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result> listResource2) {
                            if (!listResource2.isLoading()) {
                                if (listResource2.isSuccess()) {
                                    addExcellentCourses(listResource2.data);
                                } else {
                                    listResource2.isError();
                                }
                            }
                        }
                    });
        } else {
            courseList.addAll(0, excellentCourses);
            adapter.notifyDataSetChanged();
            refreshEmptyState();
        }
    }

    /**
     * The result does not come back here; it arrives through the listeners registered in
     * onCreateView.
     */
    private void loadMyCourses() {
        MyCourseManager.getInstance().loadCourses(getActivity());
    }

    /**
     * Opens the optional-course category page, built from the mooc1 API base URL and titled with
     * the optional-course string.
     */
    private void openOptionalCourseWeb() {
        if (isFinishing()) {
            return;
        }
        String url = ServerUrls.mooc1ApiUrl + "phone/categoryHead";
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.optional_course));
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivity(intent);
    }

    public boolean showSelfSelect = false;
    public int createCourseStatus = -1;

    public boolean hasEndCourses = false;

    public boolean dataLoaded = false;

    /**
     * Receives whether optional courses may be joined, keeps it and persists it per puid so that
     * onActivityCreated can restore it on the next start.
     */
    public MyCourseManager.ElectiveCourseListener electiveListener = new MyCourseManager.ElectiveCourseListener() {
        @Override
        public void onElectiveChecked(boolean showSelfSelect) {
            if (isFinishing()) {
                return;
            }
            CourseListFragment2.this.showSelfSelect = showSelfSelect;
            SharedPrefs.put(getContext(), SP_SHOW_SELF_SELECT + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), CourseListFragment2.this.showSelfSelect);
        }
    };

    /**
     * Only registered while showSelfSelect is still false; onDestroyView removes it.
     */
    private void registerElectiveListener() {
        MyCourseManager.getInstance().addElectiveListener(electiveListener);
    }

    /**
     * Passes this fragment to MyCourseManager for the network fetch; progress is reported through
     * resultListener.
     */
    private void fetchCourses() {
        MyCourseManager.getInstance().fetchMyCourses(getActivity(), this);
    }

    /**
     * Shows the list footer only when the adapter holds more items than the visible span. With 20
     * items, first visible 0 and last visible 7, visibleCount is 7 and 19 > 7, so the footer
     * shows; with 5 items all visible (0 to 4), 4 > 4 fails and it is hidden. A last position of
     * -1, meaning nothing is laid out, always hides it.
     */
    private void updateLoadMoreFooter() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int visibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int visibleCount = visibleItemPosition - firstVisibleItemPosition;
        recyclerView.getFooterCount();
        recyclerView.getHeaderCount();
        if (recyclerView.getAdapter().getItemCount() - 1 > visibleCount && visibleItemPosition != -1) {
            listFooter.showFooter();
        } else {
            listFooter.hideFooter();
        }
    }

    /**
     * Does nothing when no folder is open. A successful create comes back as REQUEST_CREATE_FOLDER
     * and starts a full refetch.
     */
    private void openCreateFolder() {
        if (currentFolder == null) return;
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("operation", 0);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Finds and wires every view. It must run before the manager listeners are registered, because
     * their callbacks touch these views. The tips, loading, reload, teacher and student layouts
     * all start hidden and are shown later by the load and empty-state paths.
     */
    private void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        initTitleRightView();
        tipsLayout = view.findViewById(R.id.ll_tips);
        tipsLayout.setVisibility(View.GONE);
        tipsText = view.findViewById(R.id.tv_course_tips);
        tipsText.setOnClickListener(this);
        closeTipsView = view.findViewById(R.id.iv_close);
        closeTipsView.setOnClickListener(this);
        // The plus icon is set now, but the right action stays hidden until updateToolbarTitle or
        // applyCreateCourseResult shows it.
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
        toolbar.getRightAction().setVisibility(View.GONE);

        // Load-more is turned off on this footer; only its visibility is used, and
        // updateLoadMoreFooter drives it.
        listFooter = new ListFooter(getActivity());
        listFooter.setBackgroundColor(getResources().getColor(com.fanzhou.R.color.bg_color_f5f6f8));
        listFooter.setLoadEnable(false);
        listFooter.resetFooter();

        recyclerView = view.findViewById(R.id.lv_course);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new CourseItemDecoration(getContext()));
        // Item taps, swipe-menu creation and swipe-menu taps go to the listener fields declared
        // further down; the creator and the click handler must agree on menu positions.
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(swipeItemClickListener);
        searchBar = new StiffSearchBar(getActivity());
        searchBar.setBackgroundColor(getResources().getColor(com.fanzhou.R.color.bg_color_f5f6f8));
        if (openType == 1) {
            searchBar.setHint(getString(R.string.search_course));
        } else {
            searchBar.setHint(getResources().getString(com.fanzhou.R.string.elnoren_finding));
        }
        searchBar.setOnClickListener(this);
        // When the argument colour is set it is applied; otherwise the white search background is
        // used.
        if (searchBarBgColor != 0) {
            searchBar.setContentViewBackground(searchBarBgColor);
        } else {
            searchBar.setContentViewBackground(R.drawable.search_bg_white);
        }
        // The search bar scrolls with the list as a header. The ended-courses footer comes before
        // the plain list footer, and the adapter is set after all three are added.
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
        recyclerView.addFooterView(listFooter);
        // Footer visibility is checked again each time scrolling starts or stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMoreFooter();
            }
        });
        // The adapter holds courseList itself, so in-place edits to that list show after a notify
        // call.
        adapter = new RvResCourseAdapterNew(getActivity(), courseList);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        loadingView = view.findViewById(com.fanzhou.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        teacherTipsLayout = view.findViewById(R.id.ll_teacher_tips);
        teacherTipsLayout.setVisibility(View.GONE);

        noCourseTips = view.findViewById(R.id.tv_no_course_tips);
        noCourseTips.setText(getResources().getString(R.string.no_course_data));
        bindNumberText = view.findViewById(R.id.tv_bind_number);
        teacherCreateText = view.findViewById(R.id.teacher_create_course);

        studentTipsLayout = view.findViewById(R.id.ll_student_tips);
        studentTipsLayout.setVisibility(View.GONE);

        tips1Text = (TextView) view.findViewById(R.id.tv_tips1);
        tips2Text = (TextView) view.findViewById(R.id.tv_tips2);
        tips3Text = (TextView) view.findViewById(R.id.tv_tips3);
        editText = (TextView) view.findViewById(R.id.tv_edit);

        // A "toolBar" argument of 2 hides the toolbar; the default of 1, or any other value, keeps
        // it visible.
        int toolbarIsShow = getArguments().getInt("toolBar", 1);
        if (toolbarIsShow == 2) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }

        promptText = (TextView) view.findViewById(R.id.tv_prompt_message);
        promptText.setVisibility(View.GONE);
    }

    /**
     * The left action acts as back on the host activity; the right action goes through the
     * permission checks in onRightActionClick.
     */
    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == CourseListFragment2.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == CourseListFragment2.this.toolbar.getRightAction()) {
                onRightActionClick();
            }
        }
    };

    /**
     * Builds the plus menu from the current permissions. At the root, with createCourseStatus 1
     * and showSelfSelect true, it offers create, optional and import. Inside a sub-folder only the
     * create entry can appear, so there the menu is empty when the status is not 1.
     */
    private void showAddMenu() {
        List<String> data = new ArrayList<>();
        // 创建新课程
        if (createCourseStatus == 1) {
            data.add(getString(R.string.create_course));
        }
        // 加入选修课
        if (showSelfSelect && (currentFolder == null || ResourceUtils.getFolderInfo(currentFolder).getCfid() == -1)) {
            data.add(getString(R.string.optional_course));
        }

        // 导入电子班
        if (currentFolder == null || ResourceUtils.getFolderInfo(currentFolder).getCfid() == -1) {
            data.add(getString(R.string.import_course));
        }

        // The choice comes back to popupItemListener, which matches it against the same string
        // resources.
        toolbar.showPopupMenu(toolbar.getRightAction(), data, popupItemListener);
    }

    /**
     * Reused for each filter popup and cleared first, so entries do not pile up.
     */
    public List<String> menuItems = new ArrayList<>();

    /**
     * Offers the all, teaching and studying views. The current view-model mode (0, 1, or anything
     * else) decides which entry is marked. Picking one sets mode 0, 1 or 2, changes the title and
     * reopens the current folder so that loadFolderChildren filters it again.
     */
    private void showFilterMenu() {
        menuItems.clear();
        menuItems.add(getString(R.string.course_all_list));
        menuItems.add(getString(R.string.course_teach_list));
        menuItems.add(getString(R.string.course_study_list));
        SpinnerPopup popup = new SpinnerPopup(getContext());
        popup.show(getContext(), menuItems);

        if (viewModel.getMode() == 0) {
            popup.setSelected(getString(R.string.course_all_list));
        } else if (viewModel.getMode() == 1) {
            popup.setSelected(getString(R.string.course_teach_list));
        } else {
            popup.setSelected(getString(R.string.course_study_list));
        }

        popup.showAtLocation(titleText, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        popup.setListener(new SpinnerPopup.MenuSelectListener() {
            @Override
            public void onItemSelected(int index, String item) {
                popup.dismiss2();
                if (StringUtils3.isEqual(getString(R.string.course_all_list), item)) {
                    viewModel.setMode(0);
                    titleText.setText(getString(R.string.course_all_list));
                    openFolder(currentFolder);
                } else if (StringUtils3.isEqual(getString(R.string.course_teach_list), item)) {
                    viewModel.setMode(1);
                    titleText.setText(getString(R.string.course_teach_list));
                    openFolder(currentFolder);
                } else if (StringUtils3.isEqual(getString(R.string.course_study_list), item)) {
                    viewModel.setMode(2);
                    titleText.setText(getString(R.string.course_study_list));
                    openFolder(currentFolder);
                }
            }

            @Override
            public void onDismiss() {
                updateTitleArrow(false);
            }
        });
    }

    /**
     * Dispatches by comparing the chosen label with string resources, so a changed label must
     * match here and where the menu is built.
     */
    public PopupMenu.OnItemSelectListener popupItemListener = new PopupMenu.OnItemSelectListener() {
        @Override
        public void onItemSelected(String action) {
            if (StringUtils3.isEqual(action, getString(R.string.create_folder))) {
                openCreateFolder();
            } else if (StringUtils3.isEqual(action, getString(R.string.create_course))) {
                openCreateCourseInFolder();
            } else if (StringUtils3.isEqual(action, getString(com.fanzhou.R.string.common_batch_edit))) {
                openCourseListEditor(null);
            } else if (StringUtils3.isEqual(action, getString(R.string.optional_course))) {
                openOptionalCourseWeb();
            } else if (StringUtils3.isEqual(action, getString(R.string.import_course))) {
                openPassportImportPage();
            }
        }
    };

    /**
     * Tips are hidden when no folder is open, when a sub-folder is open, or when the root's
     * children plus the excellent courses number more than zero. Because && binds tighter than ||,
     * a root whose child list is null falls through to the tips. Otherwise the account decides:
     * fid "0" gets the verify tips, roleid "1" gets the no-authority tips, and everyone else gets
     * the student-number tips.
     */
    private void refreshEmptyState() {
        if (currentFolder == null ||
                currentFolder.getParent() != null ||
                currentFolder.getSubResource() != null && currentFolder.getSubResource().size() + excellentCourses.size() != 0) {
            teacherTipsLayout.setVisibility(View.GONE);
            studentTipsLayout.setVisibility(View.GONE);
        } else if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getFid(), "0")) {
            showStudentVerifyTips();
        } else if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getRoleid(), "1")) {
            showNoCreateAuthorityTips();
        } else {
            showStudentNumberTips();
        }
        updateLoadMoreFooter();
    }

    private void updateTipsLayout() {
        if (currentFolder.getParent() == null) {
            if (!courseList.isEmpty() && hasClazzResource()) {
                tipsLayout.setVisibility(View.GONE);
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inside a sub-folder the title is the folder name, and the plus action shows only if the user
     * may create courses or join optional ones. At the root, or with no folder, a fixed title is
     * used and the action always shows.
     */
    private void updateToolbarTitle() {
        if (currentFolder != null && currentFolder.getParent() != null) {
            toolbar.getTitleView().setText(ResourceUtils.getFolderInfo(currentFolder).getFolderName());
            if (showSelfSelect || createCourseStatus == 1) {
                toolbar.getRightAction().setVisibility(View.VISIBLE);
            } else {
                toolbar.getRightAction().setVisibility(View.GONE);
            }
        } else {
            toolbar.getTitleView().setText(getString(R.string.mine_courselist_title));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours the tip2 substring inside tip1 and makes it tap to create a course. The empty
     * updateDrawState stops ClickableSpan's default link colour and underline from overriding the
     * foreground span.
     */
    private void setupNoUnitCourseTip() {
        final String tip1 = getString(R.string.create_no_unit_course_tip1);
        final String tip2 = getString(R.string.create_no_unit_course_tip2);
        final int startIdx = tip1.indexOf(tip2);

        SpannableString tipText = new SpannableString(tip1);
        tipText.setSpan(new ForegroundColorSpan(0xFF0099FF), startIdx, startIdx + tip2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
            }

            @Override
            public void onClick(View widget) {
                openCreateCourseInFolder();
            }
        }, startIdx, startIdx + tip2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the text would
        // not react to taps.
        teacherCreateText.setMovementMethod(LinkMovementMethod.getInstance());
        teacherCreateText.setText(tipText);
    }

    /**
     * Same pattern for the import-course link. Any exception is caught and printed and the text is
     * left as it was, for example when tip3 is absent from tip1, indexOf returns -1 and setSpan
     * rejects the range.
     */
    private void setupNoCourseTip() {
        try {
            final String tip1 = getString(R.string.no_course_tip1);
            final String tip3 = getString(R.string.no_course_tip3);
            final int startIdx = tip1.indexOf(tip3);

            SpannableString tipText = new SpannableString(tip1);
            tipText.setSpan(new ForegroundColorSpan(0xFF0099FF), startIdx, startIdx + tip3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipText.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                }

                @Override
                public void onClick(View widget) {
                    openImportCoursePage();
                }
            }, startIdx, startIdx + tip3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            bindNumberText.setMovementMethod(LinkMovementMethod.getInstance());
            bindNumberText.setText(tipText);
            // A transparent highlight keeps the tapped span from flashing a background colour.
            bindNumberText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends tip2 after tip1 and makes that tail blue and clickable, so no substring search is
     * needed. With a 10-character tip1 and a 4-character tip2, both spans cover 10 to 14.
     */
    private void setupTeacherCreateTip() {
        final String tip1 = getString(R.string.create_course_tip1);
        final String tip2 = getString(R.string.create_course_tip2);

        SpannableString tipText = new SpannableString(tip1 + tip2);
        // 设置字体颜色
        tipText.setSpan(new ForegroundColorSpan(0xFF0099FF), tip1.length(), tip1.length() + tip2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link blue and without underline instead of in the theme's link style.
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                openCreateCourseInFolder();
            }
        };

        tipText.setSpan(clickSpan, tip1.length(), tip1.length() + tip2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        teacherCreateText.setMovementMethod(LinkMovementMethod.getInstance());
        teacherCreateText.setText(tipText);
    }

    /**
     * Wraps tip with a TipClickSpan from start to end; the range must lie within tip.
     */
    private SpannableString createTipSpan(String tip, int start, int end) {
        SpannableString spanString = new SpannableString(tip);
        spanString.setSpan(new TipClickSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Used for accounts with fid "0". A verify result of type 2 shows the bound student number and
     * school, with a modify link to the trust import page. Otherwise both tip layouts appear with
     * the create and import link texts.
     */
    private void showStudentVerifyTips() {
        if (studentVerify != null && studentVerify.getType() == 2) {
            studentTipsLayout.setVisibility(View.VISIBLE);
            teacherTipsLayout.setVisibility(View.GONE);
            tips1Text.setText(getResources().getString(R.string.student_no_number1));
            tips3Text.setText(getResources().getString(R.string.student_number) + studentVerify.getUname());
            tips2Text.setText(getResources().getString(R.string.student_school) + studentVerify.getSchoolname());
            editText.setVisibility(View.VISIBLE);
            editText.setText(getResources().getString(R.string.common_modify));
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTrustImportPage();
                }
            });
        } else {
            teacherTipsLayout.setVisibility(View.VISIBLE);
            bindNumberText.setVisibility(View.VISIBLE);
            studentTipsLayout.setVisibility(View.VISIBLE);
            setupNoUnitCourseTip();
            setupNoCourseTip();
        }
    }

    /**
     * The default empty state. With a verify result it lists the student number and school,
     * without the modify link; without one it only changes the noCourseTips text.
     */
    private void showStudentNumberTips() {
        studentTipsLayout.setVisibility(View.VISIBLE);
        teacherTipsLayout.setVisibility(View.GONE);
        if (studentVerify != null) {
            tips1Text.setText(getResources().getString(R.string.student_no_number));
            tips3Text.setText(getResources().getString(R.string.student_number) + studentVerify.getUname());
            tips2Text.setText(getResources().getString(R.string.student_school) + studentVerify.getSchoolname());
            editText.setVisibility(View.GONE);
        } else {
            noCourseTips.setText(getResources().getString(R.string.course_student_number_vertify));
        }

    }

    /**
     * Used for roleid "1". It shows the teacher layout; with create permission (status 1) the
     * clickable create link replaces the no-course text, otherwise a no-authority message appears.
     */
    private void showNoCreateAuthorityTips() {
        teacherTipsLayout.setVisibility(View.VISIBLE);
        bindNumberText.setVisibility(View.GONE);
        studentTipsLayout.setVisibility(View.GONE);
        if (createCourseStatus == 1) {
            teacherCreateText.setVisibility(View.VISIBLE);
            noCourseTips.setVisibility(View.GONE);
            setupTeacherCreateTip();
        } else {
            noCourseTips.setVisibility(View.VISIBLE);
            teacherCreateText.setVisibility(View.GONE);
            noCourseTips.setText(getResources().getString(R.string.no_create_course_authority));
        }
    }

    /**
     * Receives the tree that MyCourseManager loads and shows it at once. While no network result
     * has arrived yet (dataLoaded false), it then starts a network fetch. The loadingView check
     * skips callbacks that come before the views exist.
     */
    public MyCourseManager.ResourcesLoadListener resourcesLoadListener = new MyCourseManager.ResourcesLoadListener() {
        @Override
        public void onLoaded(List<Resource> root) {
            if (!isFinishing() && loadingView != null) {
                reopenCurrentFolder(root);
                if (!dataLoaded) {
                    fetchCourses();
                }
            }
        }

        @Override
        public void onStart() {
            if (!isFinishing() && loadingView == null) {
            }
        }
    };

    /**
     * Tracks the network fetch. onStart sets loading, hides the reload view and both footers, and
     * shows the spinner only over an empty list. onLoaded applies the permission fields from the
     * raw response before reopening the folder, so the toolbar and menus see fresh values.
     * onError3 offers the reload button only when nothing is on screen.
     */
    public MyCourseManager.ResultListener resultListener = new MyCourseManager.ResultListener() {
        @Override
        public void onLoaded(List<Resource> root, String rawData, Result result) {
            loading = false;
            if (!isFinishing() && loadingView != null) {
                applyCreateCourseResult(result);
                loadingView.setVisibility(View.GONE);
                reopenCurrentFolder(root);
                dataLoaded = true;
            }
        }

        @Override
        public void onError3(String error) {
            loading = false;
            if (!isFinishing() && loadingView != null) {
                loadingView.setVisibility(View.GONE);
                if (courseList.isEmpty()) {
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fetchCourses();
                        }
                    });
                    reloadView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onStart() {
            if (!isFinishing() && loadingView != null) {
                loading = true;
                reloadView.setVisibility(View.GONE);
                if (courseList.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                endCourseFooter.hideFooter();
                listFooter.hideFooter();
            }
        }
    };
    public boolean firstResume = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Reads two flags from the raw response. "createcourse" defaults to 1 when missing; it is
     * persisted per puid and pushed to the host activity and the home fragment. "showEndCourse"
     * equal to 1 enables the ended-courses footer at the root. Blank raw data leaves every field
     * as it was, and malformed JSON is printed and ignored.
     */
    private void applyCreateCourseResult(Result result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            int showEndCourse = jsonObject.optInt("showEndCourse");
            createCourseStatus = jsonObject.optInt("createcourse", 1);
            SharedPrefs.putInt(getContext(), SP_CREATE_COURSE + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), createCourseStatus);
            if (getActivity() instanceof ResCourseActivity) {
                ((ResCourseActivity) getActivity()).setCreatePermission(createCourseStatus);
            }
            if (homeFragment != null && homeFragment.isAdded()) {
                homeFragment.setRightActionMode(createCourseStatus);
            }
            toolbar.getRightAction().setVisibility(View.VISIBLE);

            if (showEndCourse == 1)
                hasEndCourses = true;
            else
                hasEndCourses = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets MyCourseManager's move flow read which item to move and the root of the tree;
     * startMoveResource installs it.
     */
    public MyCourseManager.ResourceProvider resourceProvider = new MyCourseManager.ResourceProvider() {
        @Override
        public List<Resource> getResources() {
            List<Resource> list = new ArrayList<>();
            list.add(pendingMoveResource);
            return list;
        }

        @Override
        public Resource getRootFolder() {
            return MyCourseManager.findRoot(currentFolder);
        }
    };

    /**
     * Reacts to tree edits reported by MyCourseManager. The load, add and refresh callbacks only
     * empty the visible list.
     */
    public MyCourseManager.ResourceChangeListener resourceChangeListener = new MyCourseManager.ResourceChangeListener() {
        @Override
        public void onResourcesLoaded(List<Resource> rootFolder) {
            courseList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onResourcesAdded(Resource folder, List<Resource> resources) {
            courseList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRefresh() {
            courseList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onChildrenChanged(Resource folder, List<Resource> data) {

        }

        // Removes a resource, matched by cataid and key, from the cached tree and then from
        // courseList. For each listed entry other than the "100000027" rows, it searches the
        // children of that entry's parent and drops the first match. Afterwards it re-enables the
        // plus action and hides the spinner that deleteResource showed while waiting.
        @Override
        public void onResourceChanged(Resource resource) {
            WebViewerUtil.getInstance().refreshFragments();

            for (Resource child : courseList) {
                if (StringUtils3.isEqual(child.getCataid(), "100000027")) {
                    continue;
                }
                // Every listed entry that is not a "100000027" row must have a parent here, since
                // getParent() is dereferenced.
                List<Resource> subResources = child.getParent().getSubResource();
                Iterator<Resource> iterator = subResources.iterator();
                while (iterator.hasNext()) {
                    Resource subChild = iterator.next();
                    if (StringUtils3.isEqual(subChild.getCataid(), "100000027")) {
                        continue;
                    }
                    if (StringUtils3.isEqual(resource.getCataid(), subChild.getCataid()) &&
                            StringUtils3.isEqual(resource.getKey(), subChild.getKey())) {
                        iterator.remove();
                        break;
                    }
                }

            }

            Iterator<Resource> iterator2 = courseList.iterator();
            while (iterator2.hasNext()) {
                Resource child = iterator2.next();
                if (StringUtils3.isEqual(resource.getCataid(), child.getCataid()) &&
                        StringUtils3.isEqual(resource.getKey(), child.getKey())) {
                    iterator2.remove();
                    break;
                }
            }

            adapter.notifyDataSetChanged();
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);
        }

        // Repeats a completed move inside the cached tree. It finds the node from the root by
        // cataid and key, detaches it from its parent, gives it the destination cfid and inserts
        // it into the destination folder, then reopens the current folder so courseList is
        // rebuilt. If the resource is not in the tree, nothing changes.
        @Override
        public void onResourceMoved(Resource destFolder, Resource resource) {
            WebViewerUtil.getInstance().refreshFragments();
            Resource rootFolder = MyCourseManager.findRoot(currentFolder);

            // 删除源文档
            Resource findResource = MyCourseManager.getInstance().findResource(rootFolder, resource.getCataid(), resource.getKey());
            if (findResource == null) {
                return;
            }
            Resource removedResource = null;
            List<Resource> children = findResource.getParent().getSubResource();
            Iterator<Resource> iterator = children.iterator();
            while (iterator.hasNext()) {
                Resource child = iterator.next();
                if (StringUtils3.isEqual(resource.getCataid(), child.getCataid()) &&
                        StringUtils3.isEqual(resource.getKey(), child.getKey())) {
                    removedResource = child;
                    iterator.remove();
                    break;
                }
            }
            if (removedResource == null) return;

            // 把源文档插入到目标文件夹下
            FolderInfo folderInfo = ResourceUtils.getFolderInfo(destFolder);
            removedResource.setCfid(folderInfo.getCfid());
            Resource findDestFolder = MyCourseManager.getInstance().findResource(rootFolder, destFolder.getCataid(), destFolder.getKey());
            if (findDestFolder != null) {
                removedResource.setParent(findDestFolder);
                List<Resource> subResources = findDestFolder.getSubResource();
                // The item is inserted before the first child whose cataid is not the folder
                // catalog "100000017", so sub-folders stay grouped at the top. For example,
                // children [folderA, folderB, course1] receive the item at index 2. If every child
                // is a folder, the item is appended at the end.
                if (!subResources.isEmpty()) {
                    boolean inserted = false;
                    for (int i = 0; i < subResources.size(); i++) {
                        Resource subResource = subResources.get(i);
                        if (!StringUtils3.isEqual(subResource.getCataid(), "100000017")) {
                            findDestFolder.getSubResource().add(i, removedResource);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) {
                        findDestFolder.getSubResource().add(removedResource);
                    }
                } else {
                    findDestFolder.getSubResource().add(0, removedResource);
                }
            }

            // The current folder is looked up again by cataid and key; if it no longer exists, the
            // root is shown instead.
            Resource findCurrentFolder = MyCourseManager.getInstance().findResource(rootFolder, currentFolder.getCataid(), currentFolder.getKey());
            if (findCurrentFolder == null) {
                findCurrentFolder = rootFolder;
            }
            openFolder(findCurrentFolder);
        }
    };

    @Override
    public boolean onBackPressed() {
        if (currentFolder != null && currentFolder.getParent() != null && from != 1) {
            openFolder(currentFolder.getParent());
            return true;
        }
        return false;
    }

    @Override
    public boolean canGoBack() {
        return currentFolder != null && currentFolder.getParent() != null && from != 1;
    }

    /**
     * Reloads the list when red counts change, unless a network fetch has set loading.
     */
    public ResourceRedCountManager.RedCountListener redCountListener = new ResourceRedCountManager.RedCountListener() {
        @Override
        public void onRedCountChanged() {
            if (isFinishing()) {
                return;
            }
            if (!loading) {
                loadMyCourses();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_res_course_new, null);
        viewModel = ViewModelProviders.of(this).get(CourseListViewModel.class);

        searchBarBgColor = getArguments().getInt("searchBarBackgroundColor");
        mode = getArguments().getInt("mode", 26928);
        openType = getArguments().getInt("openType", 0);
        from = getArguments().getInt("from", 0);
        currentFolder = getArguments().getParcelable("resource");

        resourceCache = new CourseResourceCache(getActivity());
        initView(content);
        MyCourseManager.getInstance().addStartListener(resourcesLoadListener);
        MyCourseManager.getInstance().addResultListener(resultListener);
        MyCourseManager.getInstance().addChangeListener(resourceChangeListener);
        if (AccountManager.getInstance().isGuest()) {
            searchBar.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            requestStudentVerify();
            loadExcellentCourses();
            loadMyCourses();
        }
        afterViewCreated();
        return content;
    }

    private void afterViewCreated() {
    }

    /**
     * Opens the batch editor for the current folder key in the current filter mode. Sorting is
     * allowed only when the editor is opened from a pinned item (topsign not 0). currentFolder
     * must be set.
     */
    private void openCourseListEditor(Resource resource) {
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 0);
        intent.putExtra("showMode", viewModel.getMode());
        intent.putExtra("folderKey", currentFolder.getKey());
        if (resource == null || resource.getTopsign() == 0) {
            intent.putExtra("sortable", false);
        } else {
            intent.putExtra("sortable", true);
        }
        startActivity(intent);
    }

    /**
     * Entry point for a long press. Excellent-course rows ("100000027") open no editor.
     */
    private void openEditorForItem(int position) {
        Resource resource = courseList.get(position);
        if (StringUtils3.isEqual("100000027", resource.getCataid())) {
            return;
        }
        openCourseListEditor(resource);
    }

    @Override
    public void onDestroyView() {
        // Every listener added in onCreateView and onActivityCreated is removed here. The managers are
        // singletons, so listeners left behind would keep calling into dead views.
        MyCourseManager.getInstance().removeStartListener(resourcesLoadListener);
        MyCourseManager.getInstance().removeResultListener(resultListener);
        MyCourseManager.getInstance().removeChangeListener(resourceChangeListener);
        MyCourseManager.getInstance().removeElectiveListener(electiveListener);
        ResourceRedCountManager.getInstance().removeChangeListener(redCountListener);
        super.onDestroyView();
    }

    /**
     * The flag is cleared before it is tested, so the red counts are refreshed on every resume,
     * the first one included.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        }
        if (!firstResume) {
            ResourceRedCountManager.getInstance().refreshRedCounts(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ResourceRedCountManager.getInstance().addChangeListener(redCountListener);
        showSelfSelect = (Boolean) SharedPrefs.get(getContext(), SP_SHOW_SELF_SELECT + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), false);
        createCourseStatus = SharedPrefs.getInt(getContext(), SP_CREATE_COURSE + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), -1);
        if (!showSelfSelect) {
            registerElectiveListener();
        }
    }

    /**
     * Attaches the floating smart assistant when it senses a shake. Any accelerometer axis beyond
     * 17 m/s² in either direction counts (gravity alone gives about 9.8), and an assistant that is
     * already showing is not attached again.
     */
    public class ShakeListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                float[] values = event.values;

                float valueX = values[0];
                float valueY = values[1];
                float valueZ = values[2];

                if (Math.abs(valueX) > 17 || Math.abs(valueY) > 17 || Math.abs(valueZ) > 17) {
                    if (!SmartAssistantManager.getInstance().isFloatShowing()) {
                        SmartAssistantManager.getInstance().attach(getContext());
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Gives the adapter the red count that ResourceRedCountManager holds for the resource.
     */
    @Override
    public int getResourcePosition(Resource resource) {
        return ResourceRedCountManager.getInstance().getRedCount(resource);
    }

    @Override
    public void onClazzClick(Resource resource, Course course, Clazz clazz) {
        openClazzTask(resource, course, clazz);
    }

    /**
     * Opens the class task screen with the course id and name; a class whose id is "-100" opens
     * nothing.
     */
    private void openClazzTask(Resource resource, Course course, Clazz clazz) {
        if (!Objects.equals(clazz.id, "-100")) {
            ClassTaskActivity.startClassTaskWithName(getContext(), clazz, course.id, course.name, 2);
        }
    }

    /**
     * A blue, underline-free span that opens the login web page through WebLauncher with an empty
     * title.
     */
    public class TipClickSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF0099ff"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            String url = ApiUrls.v5LoginUrl();
            WebLauncher.getInstance().openWebPage((Context) getActivity(), "", 2, url);
        }
    }

    /**
     * Ignores rapid repeat taps. A folder ("100000017") either opens in a new fragment that
     * carries from 1, so that fragment also opens folders this way, or replaces the list in place
     * and logs an analytics event. Any other row goes to ResourceLauncher.
     */
    public com.yanzhenjie.recyclerview.OnItemClickListener itemClickListener = new com.yanzhenjie.recyclerview.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (CommonUtils.isFastClick()) return;
            Resource resource = courseList.get(position);
            if (resource == null) return;

            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                if (from == 1) {
                    Bundle extra = new Bundle();
                    extra.putParcelable("resource", resource);
                    extra.putInt("from", 1);
                    FragmentLauncher.startFragment(getContext(), CourseListFragment2.class, extra);
                } else {
                    openFolder(resource);
                    MobclickAgent.onEvent(getContext(), "openFolder");
                }
            } else {
                launcher.launchWithLogin(getContext(), CourseListFragment2.this, resource);
            }
        }
    };

    /**
     * The central refresh: makes folder current, refills courseList through loadFolderChildren,
     * then updates the tips, title and footers. At the root in mode 0 the excellent courses go
     * first and the ended-courses footer follows hasEndCourses. In a sub-folder that footer is
     * hidden, and promptText appears when the folder has no children in the chosen mode. folder
     * must not be null.
     */
    private void openFolder(Resource folder) {
        refreshEmptyState();
        currentFolder = folder;
        courseList.clear();
        loadFolderChildren(folder);
        updateTipsLayout();
        updateToolbarTitle();
        if (currentFolder.getParent() == null) {
            if (viewModel.getMode() == 0) {
                // 精品课
                courseList.addAll(0, excellentCourses);

                // 课程回收站
                if (hasEndCourses)
                    endCourseFooter.showFooter();
                else
                    endCourseFooter.hideFooter();
            }

            if (courseList.isEmpty() && !loading) {
                searchBar.setVisibility(View.VISIBLE);
                refreshEmptyState();
            } else {
                searchBar.setVisibility(View.VISIBLE);
                refreshEmptyState();
            }
            promptText.setVisibility(View.GONE);
        } else {
            endCourseFooter.hideFooter();
            if (courseList.isEmpty()) {
                promptText.setVisibility(View.VISIBLE);
            } else {
                promptText.setVisibility(View.GONE);
            }
        }
        updateLoadMoreFooter();
    }

    /**
     * Hands the folder's children to the view model and copies back the list for the active mode:
     * 0 gives all entries, 1 the course list and 2 the class list. Any other mode adds nothing,
     * but the adapter is still notified.
     */
    private void loadFolderChildren(Resource folder) {
        viewModel.updateResources(folder.getSubResource());
        if (viewModel.getMode() == 0) {
            courseList.addAll(viewModel.getResources());
        } else if (viewModel.getMode() == 1) {
            courseList.addAll(viewModel.getCourseResources());
        } else if (viewModel.getMode() == 2) {
            courseList.addAll(viewModel.getClazzResources());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Inside a sub-folder it passes mode 30721 and the folder cfid, so the course is created
     * there; at the root the screen opens with no extras. The folder contents are cast straight to
     * FolderInfo.
     */
    public void openCreateCourseInFolder() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        if (currentFolder != null && currentFolder.getParent() != null) {
            FolderInfo folderInfo = (FolderInfo) currentFolder.getContents();
            intent.putExtra("mode", 30721);
            intent.putExtra("folderId", folderInfo.getCfid());
        }
        startActivity(intent);
    }

    /**
     * Passes the folder cfid only when the root is open.
     */
    public void openCreateCourseAtRoot() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        if (currentFolder != null && currentFolder.getParent() == null) {
            intent.putExtra("folderId", ((FolderInfo) currentFolder.getContents()).getCfid());
        }
        startActivity(intent);
    }

    /**
     * At the root, or with no folder, it always shows the menu. In a sub-folder, status 1 with
     * self-select shows the menu, status 0 with self-select opens the optional-course page, any
     * other status except -1 opens course creation, and -1 (not yet known) does nothing. For
     * example, status 1 without self-select goes straight to creation.
     */
    public void onRightActionClick() {
        if (currentFolder == null || ResourceUtils.getFolderInfo(currentFolder).getCfid() == -1) {
            // 显示选项菜单：创建新课程/加入选修课/导入电子班
            showAddMenu();
        } else if (createCourseStatus == 1 && showSelfSelect) {
            showAddMenu();
        } else if (createCourseStatus == 0 && showSelfSelect) {
            openOptionalCourseWeb();
        } else if (createCourseStatus != -1) {
            openCreateCourseInFolder();
        }
    }

    /**
     * Maps the folder on screen onto the newly loaded tree. When a sub-folder is open (its cfid
     * differs from the root's), the node with the same cataid and key is looked up and shown,
     * falling back to the root if it is gone; otherwise the root is shown.
     */
    private void reopenCurrentFolder(List<Resource> rootFolder) {
        Resource folder = MyCourseManager.getInstance().getRootFolder3();
        if (currentFolder != null && ResourceUtils.getFolderInfo(currentFolder).getCfid() != ResourceUtils.getFolderInfo(folder).getCfid()) {
            Resource findFolder = MyCourseManager.getInstance().findResource(folder, currentFolder.getCataid(), currentFolder.getKey());
            if (findFolder == null) {
                findFolder = folder;
            }
            openFolder(findFolder);
        } else {
            openFolder(folder);
        }
    }

    /**
     * Keeps the verify data only for status 1, which parseStudentVerify sets when "result" is
     * true, and recomputes the tips that depend on it.
     */
    private void applyStudentVerify(Result result) {
        if (result.getStatus() == 1) {
            studentVerify = (StudentNumberVerify) result.getData();
            refreshEmptyState();
        }
    }

    /**
     * Merges the fetched excellent courses into the static set. They join the visible list at the
     * front only when the root is open in mode 0; otherwise openFolder adds them when the root is
     * next shown in that mode.
     */
    private void addExcellentCourses(Result result) {
        if (result.getStatus() == 1) {
            List<Resource> data = (List<Resource>) result.getData();
            if (data != null && !data.isEmpty()) {
                excellentCourses.addAll(data);
                if (currentFolder != null && currentFolder.getParent() == null && viewModel.getMode() == 0) {
                    courseList.addAll(0, excellentCourses);
                    adapter.notifyDataSetChanged();
                }
                refreshEmptyState();
            }
        }
    }

    /**
     * Keeps entries whose contents are a Course; an empty input gives an empty list.
     */
    private List<Resource> filterCourses(List<Resource> courseItems) {
        List<Resource> list = new ArrayList<>();
        for (Resource vo : courseItems) {
            if (vo.getContents() instanceof Course) {
                list.add(vo);
            }
        }
        return list;
    }

    /**
     * Like filterCourses, but also drops courses whose app field is 1.
     */
    private List<Resource> filterNonAppCourses(List<Resource> courseItems) {
        List<Resource> list = new ArrayList<>();
        for (Resource vo : courseItems) {
            Object contents = vo.getContents();
            if (contents instanceof Course) {
                Course course = (Course) contents;
                if (course.app != 1)
                    list.add(vo);
            }
        }
        return list;
    }

    /**
     * Always returns a Result that carries the raw body. The status becomes the server "result"
     * when that is not 1, or 1 together with the Gson-parsed channelList when that array has
     * entries. A blank body, a status of 1 with an empty list, or malformed JSON leaves the status
     * unset.
     */
    private Result parseChannelList(String json) {
        Result result = new Result<>();
        result.setRawData(json);
        if (StringUtils3.isBlank(json)) return result;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("result");
            if (status == 1) {
                JSONArray channelList = jsonObject.optJSONArray("channelList");
                if (channelList != null && channelList.length() > 0) {
                    Type type = new com.google.gson.reflect.TypeToken<ArrayList<Resource>>() {
                    }.getType();
                    ArrayList<Resource> data = JsonParser.getGson().fromJson(jsonObject.optJSONArray("channelList").toString(), type);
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
     * A true "result" yields status 1 with the whole body parsed into StudentNumberVerify, and
     * anything else yields status 0. Blank or malformed bodies keep only the raw text.
     */
    private Result parseStudentVerify(String data) {
        Result result = new Result<>();
        result.setRawData(data);
        if (StringUtils3.isBlank(data)) return result;
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean notInit = jsonObject.optBoolean("result");
            if (notInit) {
                result.setStatus(1);
                StudentNumberVerify verifyData = JsonParser.getGson().fromJson(data, StudentNumberVerify.class);
                result.setData(verifyData);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the menu for each row type, and swipeItemClickListener relies on this order.
     * Excellent-course rows get delete only; folders get edit, then delete; other rows get pin or
     * unpin (chosen by topsign), then move, then delete.
     */
    public com.yanzhenjie.recyclerview.SwipeMenuCreator swipeMenuCreator = new com.yanzhenjie.recyclerview.SwipeMenuCreator() {
        @Override
        public void onCreateMenu(com.yanzhenjie.recyclerview.SwipeMenu leftMenu, com.yanzhenjie.recyclerview.SwipeMenu rightMenu, int position) {
            Resource resource = adapter.getItem(position);
            if (Objects.equals(resource.getCataid(), "100000027"))
                rightMenu.addMenuItem(createMenuItem(getResources().getString(R.string.common_delete), R.drawable.ic_course_list_delete));
            else if (Objects.equals(resource.getCataid(), "100000017")) {
                rightMenu.addMenuItem(createMenuItem(getResources().getString(R.string.common_Edit), R.drawable.ic_course_list_rename));
                rightMenu.addMenuItem(createMenuItem(getResources().getString(R.string.common_delete), R.drawable.ic_course_list_delete));
            } else {
                if (resource.getTopsign() == 0) {
                    rightMenu.addMenuItem(createMenuItem(getResources().getString(R.string.common_stick), R.drawable.ic_course_list_stick));
                } else {
                    rightMenu.addMenuItem(createMenuItem(getResources().getString(R.string.common_cancel_stick), R.drawable.ic_course_list_un_stick));
                }

                rightMenu.addMenuItem(createMenuItem(getResources().getString(com.fanzhou.R.string.common_move), R.drawable.ic_course_list_move));
                rightMenu.addMenuItem(createMenuItem(getResources().getString(R.string.common_delete), R.drawable.ic_course_list_delete));
            }
        }
    };

    /**
     * Each button is 53dp plus 12dp, so 65dp wide, converted to pixels; a height of -2 is
     * ViewGroup.LayoutParams.WRAP_CONTENT.
     */
    private com.yanzhenjie.recyclerview.SwipeMenuItem createMenuItem(String title, int iconId) {
        int width = DisplayUtils.dp2px(getContext(), 53);
        int margin = DisplayUtils.dp2px(getContext(), 12);
        return new com.yanzhenjie.recyclerview.SwipeMenuItem(getContext())
                .setImage(iconId)
                .setWidth(width + margin)
                .setHeight(-2);
    }

    /**
     * Maps the menu position back to an action using the creator's layout. For example, position 1
     * deletes a folder but moves a course. The open menu is closed afterwards.
     */
    public com.yanzhenjie.recyclerview.OnItemMenuClickListener swipeItemClickListener = new com.yanzhenjie.recyclerview.OnItemMenuClickListener() {
        @Override
        public void onItemClick(com.yanzhenjie.recyclerview.SwipeMenuBridge menuBridge, int adapterPosition) {
            Resource resource = adapter.getItem(adapterPosition);
            int menuPosition = menuBridge.getPosition();
            if (Objects.equals(resource.getCataid(), "100000017")) {
                if (menuPosition == 0) {
                    editFolder(resource);
                } else if (menuPosition == 1) {
                    confirmDelete(resource);
                }
            } else if (Objects.equals(resource.getCataid(), "100000027")) {
                confirmDelete(resource);
            } else if (menuPosition == 0) {
                toggleTopSign(resource);
            } else if (menuPosition == 1) {
                startMoveResource(resource);
            } else if (menuPosition == 2) {
                confirmDelete(resource);
            }
            recyclerView.smoothCloseMenu();
        }
    };

    @Override
    public void onItemLongClick(int position) {
        openEditorForItem(position);
    }

    /**
     * Only folder rows can be renamed; other rows are ignored.
     */
    public void editFolder(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            openRenameFolder(resource);
        }
    }

    /**
     * Passes the key, cfid and current name with operation 1; onActivityResult applies the
     * returned key and name.
     */
    private void openRenameFolder(Resource folder) {
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("folderKey", folder.getKey());
        intent.putExtra("folderId", ResourceUtils.getFolderInfo(folder).getCfid());
        intent.putExtra("folderName", ResourceUtils.getFolderInfo(folder).getFolderName());
        intent.putExtra("operation", 1);
        startActivityForResult(intent, REQUEST_RENAME_FOLDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                WebViewerUtil.getInstance().refreshFragments();
                resourceCache.deleteByOwner(AccountManager.getInstance().getCurrentAccount().getUid());
                courseList.clear();
                adapter.notifyDataSetChanged();

                fetchCourses();
            }
        } else if (requestCode == REQUEST_RENAME_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                WebViewerUtil.getInstance().refreshFragments();
                String folderKey = data.getStringExtra("folderKey");
                String folderName = data.getStringExtra("folderName");
                for (Resource courseItem : courseList) {
                    if (StringUtils3.isEqual(courseItem.getCataid(), "100000017") &&
                            StringUtils3.isEqual(courseItem.getKey(), folderKey)) {
                        FolderInfo folderInfo = (FolderInfo) courseItem.getContents();
                        folderInfo.setFolderName(folderName);
                        courseItem.setContent(JsonParser.getGson().toJson(folderInfo));
                        break;
                    }
                }
                adapter.notifyDataSetChanged();

                // This second pass updates the tree node, so the new name holds after openFolder
                // rebuilds the list from it.
                for (Resource courseItem : currentFolder.getSubResource()) {
                    if (StringUtils3.isEqual(courseItem.getCataid(), "100000017") &&
                            StringUtils3.isEqual(courseItem.getKey(), folderKey)) {
                        FolderInfo folderInfo = (FolderInfo) courseItem.getContents();
                        folderInfo.setFolderName(folderName);
                        courseItem.setContent(JsonParser.getGson().toJson(folderInfo));

                        resourceCache.updateResource(courseItem);
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_COURSE) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_END_CLASS) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }


    /**
     * A folder that still has children cannot be deleted: a dialog with a fixed message says so
     * and false is returned. Every other resource passes.
     */
    private boolean canDeleteResource(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000017") &&
                resource.getSubResource() != null && !resource.getSubResource().isEmpty()) {
            CustomerDialog customerDialog = new CustomerDialog(getActivity());
            customerDialog.setMessageText("文件夹中存在课程不允许删除");
            customerDialog.setConfirmButton(R.string.ok, null);
            customerDialog.show();
            return false;
        }
        return true;
    }

    /**
     * For an excellent-course row, removes the first set entry with the same course id, so that
     * openFolder and loadExcellentCourses do not prepend the deleted course again.
     */
    private void removeExcellentCourse(Resource resource) {
        if (Objects.equals(resource.getCataid(), "100000027")) {
            ExcellentCourse excellentCourse = (ExcellentCourse) resource.getContents();
            Iterator<Resource> iterator = excellentCourses.iterator();
            while (iterator.hasNext()) {
                Resource res = iterator.next();
                ExcellentCourse ec = (ExcellentCourse) res.getContents();
                if (excellentCourse.getCourseId() == ec.getCourseId()) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Chooses the confirmation text by type. Folders use the folder message. A Course with
     * roletype 0 asks the user to leave the teaching team, and other courses use the delete-course
     * text. A Clazz with isretire 0 is refused with a toast and no dialog. Other contents keep the
     * generic question.
     */
    public void confirmDelete(Resource resource) {
        if (!canDeleteResource(resource)) return;

        Object contents = resource.getContents();
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            showDeleteDialog(resource, contents, getString(R.string.delete_course_folder));
        } else {
            String message = "确认要删除吗";
            if (contents instanceof Course) {
                Course course = (Course) contents;
                if (course.roletype == 0) {
                    message = "确认退出教师团队？";
                } else {
                    message = getString(R.string.delete_course);
                }
            } else if (contents instanceof Clazz) {
                Clazz clazz = (Clazz) contents;
                if (clazz.isretire == 0) {
                    ToastUtils2.showToast(getActivity(), "教师不允许退课");
                    return;
                }
                message = getString(R.string.comment__delete_message);
            }
            showDeleteDialog(resource, contents, message);
        }
    }

    /**
     * Cancel only dismisses; confirm dismisses and then calls deleteResource. For a Course with
     * roletype 0, the confirm button reads as leaving rather than deleting.
     */
    private void showDeleteDialog(Resource resource, Object contents, String message) {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.setMessageText(message);
        String operation = getString(R.string.comment_delete);
        if (contents instanceof Course) {
            Course course = (Course) contents;
            if (course.roletype == 0) {
                operation = "退出";
            }
        }
        customerDialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customerDialog.setConfirmButton(operation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteResource(resource);
            }
        });
        customerDialog.show();
    }

    /**
     * Runs the removal through MyCourseManager.joinResource. onResourceDone disables the plus
     * action and shows the spinner. On status 1, the cache row with the full key is deleted,
     * updateResourceUI is handed the resource, the excellent set is pruned and a type-specific
     * toast is shown; otherwise the action and spinner are reset and a fixed failure toast is
     * shown.
     */
    private void deleteResource(Resource resource) {
        MyCourseManager.getInstance().joinResource(getActivity(), this, resource, new MyCourseManager.ResourceOperationCallback() {
            @Override
            public void onResourceDone(Resource resource) {
                toolbar.getRightAction().setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(Resource resource, Result result) {
                if (isFinishing()) return;
                if (result.getStatus() == 1) {
                    CourseResourceCache.getInstance(getActivity()).deleteByFullKey(AccountManager.getInstance().getCurrentAccount().getUid(),
                            resource.getCataid(),
                            resource.getKey(),
                            resource.getPersonId());
                    MyCourseManager.getInstance().updateResourceUI(resource);
                    removeExcellentCourse(resource);
                    String message = result.getMessage();
                    Object contents = resource.getContents();
                    if (contents instanceof Course) {
                        Course course = (Course) contents;
                        if (course.roletype == 0) {
                            message = getResources().getString(R.string.delete_user_in_course_team_success);
                        } else {
                            message = getResources().getString(R.string.show_delete_course_in_end);
                        }
                    } else if (contents instanceof Clazz) {
                        message = getString(R.string.resource_delete_success);
                    }
                    ToastUtils2.showToast(getActivity(), message);
                } else {
                    toolbar.getRightAction().setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    String errorMessage = result.getMessage();
                    errorMessage = "操作失败";
                    ToastUtils2.showToast(getActivity(), errorMessage);
                }
                updateLoadMoreFooter();
            }
        });
    }

    /**
     * Stores the resource and installs resourceProvider before opening the editor in move mode
     * (operation 1, moveMethod 1), so MyCourseManager can hand the item and the tree root to the
     * move flow.
     */
    public void startMoveResource(Resource resource) {
        pendingMoveResource = resource;
        MyCourseManager.getInstance().setProvider(resourceProvider);
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);
    }

    /**
     * applyCreateCourseResult forwards the create permission to this fragment while it is added.
     */
    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    /**
     * Pins or unpins through ResourceRedCountManager and shows the spinner meanwhile. Success
     * reloads all courses so the list is rebuilt; failure shows the server message.
     */
    public void toggleTopSign(Resource resource) {
        ResourceRedCountManager.getInstance().toggleTopSign(getActivity(), resource, new ResourceRedCountManager.TopSignCallback() {
            @Override
            public void onToggleResult(Resource resource, Result result) {
                if (isFinishing()) return;
                loadingView.setVisibility(View.GONE);
                if (result.getStatus() == 1) {
                    loadMyCourses();
                } else {
                    ToastUtils2.showToast(getActivity(), result.getMessage());
                }
            }

            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }
}
