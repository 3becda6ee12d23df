/*
 * Shows a paged list of the user's personal tasks for one course and class, and lets the user tick
 * up to ten of them, swipe to delete one, or open one. The list has three modes in listType: plain
 * paging, filtering by the labels chosen in CourseFilterPopup, and keyword search. The single
 * load-more listener sends each further page request to the method for the current mode. Every
 * mode writes its rows into the missions list that backs the adapter. Ticked tasks live in a
 * static list that TaskSelection.save receives when the save button is pressed, after which the
 * host activity finishes with RESULT_OK.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.course.bean.MissionLibListData;
import com.elnoren.mobile.misavio.ClassTask;
import com.elnoren.mobile.misavio.FilterItemBean;
import com.elnoren.mobile.misavio.FilterLabelBean;
import com.elnoren.mobile.misavio.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.misavio.ui.PersonalMissionSearchActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.lifecycle.FragmentLauncher;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import app.util2.CommonUtils2;
import app.speech.ScreenUtils;
import e.g.u.chat.model2.IntHolder;
import app.api.ApiUrls2;
import api.response.MissionRepository;
import app.iclass.sync.MissionTaskAdapter;
import app.mobile.study.mission.TaskSelection;
import app.base.BaseFragment;
import app.editor.GroupMissionEditFragment;
import app.misavio.settings.ApiUrls;
import app.mobile.misavio.MobileLearnApi;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 个人任务库
 */

public class PersonalMissionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values for listType; the load-more listener compares against them to pick which loader
     * fetches the next page.
     */
    public static final int TYPE_NORMAL = 0x3301;
    public static final int TYPE_SEARCH = 0x3302;
    public static final int TYPE_FILTER = 0x3303;

    /**
     * Request codes for screens started from here; an OK result from either one is handed on to
     * the host activity, which then finishes.
     */
    public static final int REQUEST_SEARCH = 0x3402;
    public static final int REQUEST_TOPIC = 0x3403;

    /**
     * Read from the "from" argument; the value 1 hides the toolbar, search header and save button
     * and skips the first load.
     */
    private int fromType;
    private CToolbar toolbar;
    private TextView saveButton;
    private TextView emptyTip;
    /**
     * Static, so every instance of this fragment shares one selection; onDestroy empties it.
     * Entries are matched by aid, never by reference.
     */
    private static List<ClassTask> selectedTasks = new ArrayList<>();
    /**
     * Rows on screen. It is passed to the adapter at creation and never reassigned, so each loader
     * clears or appends to it in place and then calls notifyDataSetChanged.
     */
    private List<ClassTask> missions = new ArrayList<>();
    /**
     * Rows collected by the filter mode only; loadFilterPage takes the next page number from its
     * size, and removeTask does not touch it.
     */
    private List<ClassTask> searchMissions = new ArrayList<>();
    /**
     * Rows collected by the search mode only; searchMissions takes the next page number from its
     * size.
     */
    private List<ClassTask> pagedMissions = new ArrayList<>();
    /**
     * Labels last picked in the filter popup; both the filter and the search requests build their
     * activeType and timeType parameters from them.
     */
    private List<FilterLabelBean> filterLabels = new ArrayList<>();
    /**
     * One-based page number for the next request in plain mode; the filter and search loaders
     * overwrite it with a value computed from their own lists.
     */
    private int pageIndex = 0;
    /**
     * Page count reported by the last successful response; 0 means not known yet, which turns off
     * the "past the last page" check in each loader.
     */
    private int totalPage = 0;
    private SwipeRecyclerView missionList;
    private View searchBarView;
    private CourseFilterPopup filterPopup;
    private MissionTaskAdapter adapter;
    private Course course;
    private Clazz clazz;
    private View loadingView;
    private TextView loadingText;
    private LoadMoreFooter loadMoreFooter;
    /**
     * Starts in plain mode; showFilterPopup switches it to TYPE_FILTER, reloadMissions switches it
     * back, and with fromType 1 it is taken from the "type" argument.
     */
    private int listType = TYPE_NORMAL;
    /**
     * Kept so that a load-more in search mode asks for the next page of the same keyword.
     */
    private String keyword;
    /**
     * JSON object text from the arguments; its keys become POST fields when a task is opened in a
     * web viewer.
     */
    private String extraInfo = "";
    /**
     * Rows per page; a response shorter than this marks the end of the list.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Fired both by the list's auto load-more and by showFilterPopup after a filter is chosen, so
     * the branch taken depends on listType at the moment of the call.
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (listType == TYPE_NORMAL) {
                reloadMissions(false);
            } else if (listType == TYPE_FILTER) {
                loadFilterPage();
            } else if (listType == TYPE_SEARCH) {
                searchMissions(false,keyword);
            }
        }
    };
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Every row gets the same right-side menu with one delete item in the delete colour;
            // its width is measured in createLabel.
            SwipeMenuItem deleteItem = createLabel(getString(R.string.common_delete), getResources().getColor(com.fanzhou.R.color.common_delete));
            rightMenu.addMenuItem(deleteItem);// 各种文字和图标属性设置。
        }
    };
    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Ignores a second tap that arrives too fast, so two delete dialogs are not opened for
            // one row.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // The row is not removed here; removal waits for confirmation in the dialog and a
            // successful server reply.
            ClassTask task = adapter.getItem(position);
            showDeleteDialog(task);
            menuBridge.closeMenu();
            // Redraws the list so the closed swipe menu is shown at rest.
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Reused by createLabel only to measure label text.
     */
    private android.graphics.Paint paint = new android.graphics.Paint();

    /**
     * The adapter asks isTaskChecked when it draws a row and reports each tick or untick through
     * onTaskChecked.
     */
    private app.iclass.sync.MissionTaskAdapter.TaskCheckListener selectListener = new

            MissionTaskAdapter.TaskCheckListener() {
                @Override
                public boolean isTaskChecked(ClassTask task) {
                    return isSelected(task);
                }

                @Override
                public void onTaskChecked(boolean checked, ClassTask task) {
                    if (checked) {
                        // At most 10 tasks can be selected. An eleventh tick shows a toast and is
                        // not added.
                        if (selectedTasks.size() >= 10) {
                            ToastUtils2.showToast(getContext(), getResources().getString(R.string.max_select)
                                    + "10 " + getResources().getString(R.string.max_select_size));
                            // Redraws the rows so the refused tick is shown unchecked again,
                            // because isTaskChecked is false for that task.
                            adapter.notifyDataSetChanged();
                            return;
                        }

                        selectedTasks.add(task);
                    } else {
                        removeFromSelected(task);
                    }
                    // Refreshes the save button's text and colour to match the new count.
                    updateSelectButton();
                }
            };
    private CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar actionBar, View v) {
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
                // Clears the stored selection after going back, so the next screen does not get a
                // previous choice.
                TaskSelection.clear();
            } else if (v == toolbar.getRightAction()) {
                // listType switches to the filter mode only once a filter is chosen, so later
                // load-more calls go to loadFilterPage.
                showFilterPopup();
            }
        }
    };
    /**
     * 初始化加载更多
     */
    private void initLoadMore() {
        // The same footer serves as the list's footer view and as its load-more view. It stays
        // hidden until updateLoadMoreState finds the rows taller than the screen.
        loadMoreFooter = new LoadMoreFooter(getContext());
        missionList.addFooterView(loadMoreFooter);
        missionList.setLoadMoreView(loadMoreFooter);
        missionList.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        missionList.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hide();
    }

    /**
     * 跳转到搜索界面
     */
    private void openSearch() {
        // The search screen gets the course and class; if it returns RESULT_OK, onActivityResult
        // passes that result to the host activity and finishes it.
        Intent intent = new Intent(getActivity(), PersonalMissionSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putSerializable("clazz", clazz);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    /**
     * 将extraInfo中的键值转为请求参数
     */
    private HashMap<String, String> buildExtraParams() {
        // A LinkedHashMap keeps the fields in the order the JSON keys are iterated. Keys that are
        // blank are skipped, and each value is read as a string with optString.
        HashMap<String, String> params = new LinkedHashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(extraInfo);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (CommonUtils2.isNotBlank(key)) {
                    params.put(key, jsonObject.optString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }
    /**
     * 开始加载过滤后的数据
     */
    private void loadFilterPage() {
        // The page number comes from the count of filtered rows held: 40 rows gives page 3, 45
        // rows also gives page 3, and an empty list gives page 1.
        pageIndex = searchMissions.size() / PAGE_SIZE + 1;
        // Stops once the page would pass the reported total; with totalPage 0, the first request
        // always goes out.
        if (pageIndex > totalPage && totalPage != 0) return;
        AccountManager accountManager = AccountManager.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", accountManager.getCurrentAccount().getPuid());
        // The filter request sends two course fields: "courseId" holds the courses picked in the
        // filter as a comma list, and "courseid" holds the current course.
        params.put("courseId", buildCourseIdFilter(filterLabels));
        params.put("courseid", course.id);
        params.put("activeType", buildActiveTypeFilter(filterLabels));
        params.put("timeType", buildTimeTypeFilter(filterLabels));
        params.put("pageSize", PAGE_SIZE + "");
        params.put("page", pageIndex + "");
        params.put("classId", clazz.id);
        String url = ApiUrls2.getPersonalActiveLibraryUrl();
        MissionRepository.getInstance().postMission(params, url).
                observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        // The observer gets a loading state and then success or error; each state
                        // after loading hides the overlay again.
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
                        } else if (result.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleFilterResult(result.data);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 更新列表加载状态
     */
    private void updateLoadMoreState() {
        // Assumes the LinearLayoutManager set in initView.
        LinearLayoutManager manager = (LinearLayoutManager) missionList.getLayoutManager();
        int firstPos = manager.findFirstVisibleItemPosition();
        int lastPos = manager.findLastVisibleItemPosition();
        // Shows the footer only when the adapter has more rows than are visible at once and the
        // list has moved past its top rows. For example, 25 items with positions 0 to 9 visible
        // gives 24 > 9 and shows it, while 5 items all visible at positions 0 to 4 gives 4 > 4 and
        // hides it.
        if (adapter.getItemCount() - 1 > lastPos - firstPos && lastPos > 1) {
            loadMoreFooter.show();
        } else {
            loadMoreFooter.hide();
        }
    }

    /**
     * 更新已选状态标识
     */
    private void updateSelectButton() {
        // The button stays visible even when nothing is selected; saveSelectedAndFinish then does
        // nothing.
        saveButton.setVisibility(View.VISIBLE);
        if (selectedTasks.isEmpty()) {
            saveButton.setText(getResources().getString(R.string.positive));
            saveButton.setBackground(getResources().getDrawable(R.drawable.bg_rect_eff0f2));
            saveButton.setTextColor(Color.parseColor("#727375"));
        } else {
            // Adds the count after the label and closes it with ")", so three selected tasks give
            // the label text followed by " 3)".
            saveButton.setText(getResources().getString(R.string.class_mission_positive) + " " + selectedTasks.size() + ")");
            saveButton.setBackground(getResources().getDrawable(R.drawable.bg_rect_0099ff));
            saveButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 更新提示信息
     */
    private void updateEmptyTip() {
        // Depends on missions, so the loaders call it after the list is updated.
        if (missions.isEmpty()) {
            emptyTip.setVisibility(View.VISIBLE);
            if (listType == TYPE_SEARCH) {
                emptyTip.setText(com.fanzhou.R.string.common_no_search_result);
            } else {
                emptyTip.setText(getString(R.string.mission_lib_empty_tips));
            }
        } else {
            emptyTip.setVisibility(View.GONE);
        }
    }

    /**
     * 保存已选任务
     */
    private void saveSelectedAndFinish() {
        // Does nothing while the selection is empty, so the host activity is never finished
        // without a result.
        if (selectedTasks.isEmpty()) return;
        //任务选择存储器
        TaskSelection.save(selectedTasks);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * 显示列表过滤器
     */
    private void showFilterPopup() {
        // The filter action is hidden while the popup is open and shown again in onDismiss.
        toolbar.getRightAction().setVisibility(View.GONE);
        if (filterPopup == null) {
            // The popup is created once per fragment for the current course and reused. It is
            // shown with the current labels so earlier choices stay set.
            filterPopup = new CourseFilterPopup(getActivity(), course.id);
        }
        filterPopup.show(filterLabels, toolbar);
        // The callback is set again on each opening; each callback instance calls into this
        // fragment's fields.
        filterPopup.setListener(new CourseFilterPopup.FilterCallback() {
            @Override
            public void onFilterSelected(List<FilterLabelBean> list) {
                // Copies the new labels into the fragment's list instead of keeping the popup's
                // list.
                if (!filterLabels.isEmpty()) {
                    filterLabels.clear();
                }
                filterLabels.addAll(list);
                if (!searchMissions.isEmpty()) {
                    searchMissions.clear();
                }
                // Clearing the filtered rows and the page counters makes loadFilterPage start
                // again from page 1, and handleFilterResult then also clears missions.
                totalPage = 0;
                pageIndex = 0;
                listType = TYPE_FILTER;
                // Calls the load-more listener directly; listType is now TYPE_FILTER, so this
                // starts loadFilterPage.
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }

            @Override
            public void onDismiss() {
                toolbar.getRightAction().setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView(View v) {
        toolbar = (CToolbar) v.findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        toolbar.getRightAction().setText(getResources().getString(R.string.course_mission_filter));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getTitleView().setText(getResources().getString(R.string.history_mission));
        saveButton = (TextView) v.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);
        missionList = (SwipeRecyclerView) v.findViewById(R.id.lv_personal_mission);
        missionList.setLayoutManager(new LinearLayoutManager(getContext()));
        missionList.setOnItemClickListener(itemClickListener);
        missionList.setSwipeMenuCreator(swipeMenuCreator);
        missionList.setOnItemMenuClickListener(menuClickListener);
        searchBarView = LayoutInflater.from(getActivity()).
                inflate(R.layout.search_bar_normal, null);
        searchBarView.setOnClickListener(this);
        // When fromType is not 1 the search bar is added as a list header, so the adapter position
        // of each row includes it.
        if (fromType != 1) {//根据来源控制标题栏、搜索栏和保存按钮的显示与否
            toolbar.setVisibility(View.VISIBLE);
            missionList.addHeaderView(searchBarView);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }
        initLoadMore();
        // After each scroll state change the footer is checked again, because which rows are
        // visible has changed.
        missionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMoreState();
            }
        });
        // Built once over the missions list; the loaders change that list in place instead of
        // giving the adapter a new one.
        adapter = new MissionTaskAdapter(getActivity(), missions);
        missionList.setAdapter(adapter);
        adapter.setOnTaskListener(selectListener);
        // The loading overlay and empty tip come from the shared fanzhou layout IDs, not from this
        // fragment's own resources.
        loadingView = v.findViewById(com.fanzhou.R.id.loading_transparent);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        loadingView.setVisibility(View.GONE);
        emptyTip = (TextView) v.findViewById(com.fanzhou.R.id.tvTip);
        // Sets the save button's first state; with fromType 1 this shows the button again, because
        // updateSelectButton always makes it visible.
        updateSelectButton();
    }

    /**
     * A tap opens the task; ticking is handled separately through selectListener.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int adapterPosition) {
            ClassTask task = adapter.getItem(adapterPosition);
            openTask(task);
        }
    };

    /**
     * Returns the shared static list itself, not a copy, so changes made by the caller change the
     * selection.
     */
    public ArrayList<ClassTask> getSelectedTasksList() {
        return (ArrayList<ClassTask>) selectedTasks;
    }

    @Override
    public boolean canGoBack() {
        // True only while the filter popup is open, which matches the case where onBackPressed
        // uses the back press.
        return filterPopup != null && filterPopup.isShowing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from search or from a task screen is passed to the host activity unchanged,
        // and the host then finishes. A cancelled result leaves this screen open.
        if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_TOPIC && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and unregistered in onDestroy, so IntHolder events reach this
        // fragment during its whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the open popup and reports the press as handled; otherwise the host
        // handles it.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The save button is matched by ID and the search header by reference, because the header
        // is inflated in code.
        if (v.getId() == R.id.tv_save) {
            saveSelectedAndFinish();
        } else if (v.equals(searchBarView)) {
            openSearch();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_personal_mission_library, null);
        Bundle args = getArguments();
        // Without arguments, course and clazz stay null and the first load in reloadMissions reads
        // clazz.id.
        if (args != null) {
            course = args.getParcelable("course");
            clazz = (Clazz) args.getSerializable("clazz");
            fromType = args.getInt("from");
            extraInfo = args.getString("extraInfo");
        }
        initView(view);
        //fromType为1时只重置分页，不加载列表
        if (fromType == 1) {
            // args is not null here, because fromType can only be 1 if it was read from args.
            listType = args.getInt("type");
            if (!pagedMissions.isEmpty()) {
                pagedMissions.clear();
            }
            totalPage = 0;
            pageIndex = 0;
        } else {
            // Plain mode starts at page 1, since pageIndex is still 0 and reloadMissions raises it
            // to at least 1.
            reloadMissions(false);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Empties the static selection so that a later instance starts with nothing ticked.
        selectedTasks.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (filterPopup != null) {
            // Removes the popup's resource listener when the view goes, while the popup object
            // itself stays in the field.
            filterPopup.unregisterResourceListener();
        }
    }

    /**
     * Any IntHolder event reloads page 1 in plain mode, dropping an active filter or search and
     * replacing the rows on success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMission(IntHolder event) {
        reloadMissions(true);
    }

    /**
     * 任务删除弹窗
     */
    private void showDeleteDialog(ClassTask task) {
        CustomerDialog customerDialog = new CustomerDialog(getContext());
        customerDialog.setTitleText(getResources().getString(R.string.course_task_delete));
        customerDialog.setCancelButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        customerDialog.setConfirmButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Runs only after the user confirms; cancel just dismisses the dialog.
                sendDeleteRequest(task);
            }
        });
        customerDialog.show();
    }

    /**
     * 跳转到话题讨论
     */
    private void openTopicDiscussion(ClassTask task) {
        // Sends the task as "editClassTask" along with the course, class and extraInfo; an OK
        // result finishes the host through onActivityResult.
        Intent intent = new Intent(getActivity(), ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        bundle.putString("extraInfo", extraInfo);
        bundle.putParcelable("editClassTask", task);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    /**
     * 打开任务
     */
    private void openTask(ClassTask task) {
        // The body may throw, for example when the task's extra info is not valid JSON, so it runs
        // inside SafeRunner.runSafely instead of catching here.
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // Active type 35 opens the library publish page, 5 opens the topic discussion, and
                // any other type opens the "url" field from the task's own extra info.
                if (task.getActiveType() == 35) {
                    openWebViewer(task);
                } else if (task.getActiveType() == 5) {
                    openTopicDiscussion(task);
                } else {
                    WebViewerParams webViewerParams = new WebViewerParams();
                    // This local extraInfo belongs to the task and hides the field of the same
                    // name, so the fragment's value is read through PersonalMissionFragment.this
                    // below.
                    String extraInfo = task.getExtraInfo();
                    // A task with no extra info has no URL, so nothing is opened.
                    if (StringUtils3.isEmpty(extraInfo)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    String url = jsonObject.optString("url");
                    // POST fields come from the fragment's arguments and are added only when that
                    // text is not empty.
                    if (!StringUtils3.isEmpty(PersonalMissionFragment.this.extraInfo)) {
                        webViewerParams.setPostFields(buildExtraParams());
                    }
                    webViewerParams.setUrl(url);
                    webViewerParams.setUseClientTool(2);
                    Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
                    intent.putExtra("webViewerParams", webViewerParams);
                    // Started with REQUEST_TOPIC, so an OK result also finishes the host activity.
                    startActivityForResult(intent, REQUEST_TOPIC);
                }
            }
        });
    }

    /**
     * Builds the publish URL from the task's aid and the current course and class ids. It uses
     * client tool mode 1 and toolbar type 2, where other task types use mode 2.
     */
    private void openWebViewer(ClassTask task) {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls.newActiveLibraryPublishUrl(task.getAid() + "", course.id, clazz.id));
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        if (!StringUtils3.isEmpty(extraInfo)) {
            webViewerParams.setPostFields(buildExtraParams());
        }
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    /**
     * Removes only the first entry whose aid matches, which is enough while the same aid is never
     * added twice.
     */
    private void removeFromSelected(ClassTask task) {
        Iterator<ClassTask> iterator = selectedTasks.iterator();
        while (iterator.hasNext()) {
            ClassTask selected = iterator.next();
            if (StringUtils3.isSame(selected.getAid(), task.getAid())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Drops the deleted task from the rows on screen and from the selection, both matched by aid.
     * The filter and search lists are left as they are, so the page number they give does not
     * shift.
     */
    private void removeTask(ClassTask task) {
        Iterator<ClassTask> iterator = missions.iterator();
        while (iterator.hasNext()) {
            ClassTask next = iterator.next();
            if (StringUtils3.isSame(next.getAid(), task.getAid())) {
                iterator.remove();
                break;
            }
        }

        Iterator<ClassTask> iteratorSelected = selectedTasks.iterator();
        while (iteratorSelected.hasNext()) {
            ClassTask next = iteratorSelected.next();
            if (StringUtils3.isSame(next.getAid(), task.getAid())) {
                iteratorSelected.remove();
                break;
            }
        }
        // The selection may have shrunk, so the button count is refreshed before the list is
        // redrawn.
        updateSelectButton();
        adapter.notifyDataSetChanged();
    }

    /**
     * Matched by aid so that a task counts as selected even when the row holds a different object,
     * for example after a page reload.
     */
    private boolean isSelected(ClassTask task) {
        for (ClassTask selected : selectedTasks) {
            if (StringUtils3.isSame(selected.getAid(), task.getAid())) {
                return true;
            }
        }
        return false;
    }

    public static PersonalMissionFragment newInstance(Bundle args) {
        PersonalMissionFragment fragment = new PersonalMissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * String concatenation turns the aid into the id the delete call expects, whatever type the
     * aid has.
     */
    private String getTaskId(ClassTask task) {
        return task.getAid() + "";
    }

    /**
     * 创建个人任务删除View
     */
    private SwipeMenuItem createLabel(String label, int color) {
        // Text is measured at 16sp, the size the item uses, and 24dp is added for padding; a label
        // measuring 64px on a screen where 24dp is 72px gets a width of 136px.
        paint.setTextSize(ScreenUtils.spToPx(getContext(), 16));
        int width = (int) paint.measureText(label) + ScreenUtils.dpToPx(getContext(), 24);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(label)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 拼接课程过滤字段
     */
    private String buildCourseIdFilter(List<FilterLabelBean> filterLabels) {
        // Collects the course ids of checked items in labels of type 1, skipping the "-1" entry.
        // Checked ids "12", "-1" and "30" give "12,30", and no checked items give "".
        String courseIdBuilder = "";
        for (FilterLabelBean item : filterLabels) {
            if (item.getType() == 1 && item != null && !item.getFilterList().isEmpty()) {

                for (int i = 0; i < item.getFilterList().size(); i++) {
                    FilterItemBean filterItemBean = item.getFilterList().get(i);
                    if (filterItemBean.isChecked()) {

                        if (!Objects.equals(filterItemBean.getCourseId(), "-1")) {
                            courseIdBuilder += filterItemBean.getCourseId() + ",";
                        }

                    }
                }
            }
        }
        if (!StringUtils3.isBlank(courseIdBuilder)) {

            // Cuts off the trailing comma left by the loop.
            courseIdBuilder = courseIdBuilder.substring(0, courseIdBuilder.lastIndexOf(","));
        }
        return courseIdBuilder;
    }

    /**
     * 拼接时间过滤标签
     */
    private String buildTimeTypeFilter(List<FilterLabelBean> filterLabels) {
        // Collects the time types of checked items in labels of type 2. With no labels, or nothing
        // checked, the result is "".
        String timeTypes = "";
        if (filterLabels == null || filterLabels.isEmpty()) return timeTypes;
        for (FilterLabelBean item : filterLabels) {
            if (item.getType() == 2) {
                for (int i = 0; i < item.getFilterList().size(); i++) {
                    FilterItemBean filterItemBean = item.getFilterList().get(i);
                    if (filterItemBean.isChecked()) {
                        // Unlike the other two builders, a -1 entry is not skipped but sent as 0,
                        // so checked -1 and 3 give "0,3".
                        if (filterItemBean.getTimeType() == -1) {
                            timeTypes += "0,";
                        } else {
                            timeTypes += filterItemBean.getTimeType() + ",";
                        }
                    }
                }
            }
        }
        if (!StringUtils3.isBlank(timeTypes)) {

            timeTypes = timeTypes.substring(0, timeTypes.lastIndexOf(","));
        }
        return timeTypes;
    }

    /**
     * 处理返回的搜索List
     */
    private void handleSearchResult(Result result) {
        // A missing body or a result code other than 1 shows the server message and leaves the
        // rows and paging as they were.
        MissionLibListData listData = (MissionLibListData) result.getData();
        if (listData == null || listData.getResult() != 1) {
            ToastUtils2.showError(getActivity(), result.getMessage());
            return;
        }
        totalPage = listData.getTotalPage();
        List<ClassTask> list = listData.getData();
        // The first page replaces the rows on screen and the collected search rows; later pages
        // are added to the end.
        if (pageIndex == 1) {
            pagedMissions.clear();
            missions.clear();
        }
        pagedMissions.addAll(list);
        // A short page tells the list and footer that nothing more is left; a full page asks them
        // to keep loading more.
        if (list.size() < PAGE_SIZE) {
            missionList.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);
        } else {
            // The next call to searchMissions recomputes the page from pagedMissions, so this
            // increment only changes the field in the meantime.
            pageIndex++;
            missionList.loadMoreFinish(false, true);
            loadMoreFooter.onLoadFinish(false, true);
        }
        missions.addAll(list);
        adapter.notifyDataSetChanged();
        updateLoadMoreState();
        updateEmptyTip();
    }

    /**
     * 启动任务编辑页面
     */
    private void openChatCourse(AttChatCourse chatCourse, int tabIndex) {
        // Opens GroupMissionEditFragment in mode 1 for the chat course's aid, passing tabIndex as
        // "from" together with the current course and class ids.
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putString("courseId", course.id);
        bundle.putString("classId", clazz.id);
        bundle.putInt("from", tabIndex);
        bundle.putString("aid", chatCourse.getAid() + "");
        FragmentLauncher.startFragment(getContext(), GroupMissionEditFragment.class, bundle);
    }

    /**
     * 发起删除任务请求
     */
    private void sendDeleteRequest(ClassTask task) {
        // Uses its own client with a converter that turns the raw body into SimpleData through
        // JsonParser, instead of the repository used by the list loaders.
        ApiClients.builder().setConverter(new ResponseConverter<SimpleData>() {
            @Override
            public SimpleData convert(ResponseBody value) throws IOException {
                return JsonParser.getInstance().fromJson(value.string(), SimpleData.class);
            }
        }).setBaseUrl("https://mobilelearn.example/").create(MobileLearnApi.class)
                .deleteTask(getTaskId(task))
                .observe(this, new Observer<Resource2<SimpleData>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<SimpleData> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            // A success with no body only hides the overlay and keeps the row.
                            if (resource.data != null) {
                                // Result 1 means the server deleted the task; its message is shown
                                // and the row is removed locally, without fetching the list again.
                                if (resource.data.getResult() == 1) {
                                    ToastUtils2.showError(getContext(), resource.data.getMsg());
                                    removeTask(task);
                                } else {
                                    ToastUtils2.showError(getContext(), resource.data.getErrorMsg());
                                }
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 按关键字搜索任务
     */
    public void searchMissions(boolean isReload, String keyword) {
        // The keyword is stored before the page check, so a load-more later reuses it even when
        // this call sends no request.
        this.keyword = keyword;
        if (isReload) {
            if (!pagedMissions.isEmpty()) {
                pagedMissions.clear();
            }
            totalPage = 0;
            pageIndex = 0;
        }
        // A reload has just emptied pagedMissions, so this gives page 1; otherwise 20 rows held
        // gives page 2.
        pageIndex = pagedMissions.size() / PAGE_SIZE + 1;
        if (pageIndex > totalPage && totalPage != 0) return;
        AccountManager accountManager = AccountManager.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", accountManager.getCurrentAccount().getPuid());
        // Unlike the filter request, search sends the current course in both course fields. Only
        // the active-type and time filters from the popup still apply.
        params.put("courseId", course.id);
        params.put("courseid", course.id);
        params.put("activeType", buildActiveTypeFilter(filterLabels));
        params.put("timeType", buildTimeTypeFilter(filterLabels));
        params.put("pageSize", PAGE_SIZE + "");
        params.put("page", pageIndex + "");
        params.put("classId", clazz.id);
        params.put("keyword", keyword);
        String url = ApiUrls2.getPersonalActiveLibraryUrl();
        MissionRepository.getInstance().postMission(params, url).
                observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
                        } else if (result.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleSearchResult(result.data);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 拼接活动类型标签
     */
    private String buildActiveTypeFilter(List<FilterLabelBean> filterLabels) {
        // Collects the active types of checked items in labels of type 0 and skips -1 entries.
        // Checked 2, -1 and 5 give "2,5".
        String activeTypes = "";
        for (FilterLabelBean item : filterLabels) {
            if (item.getType() == 0 && item != null && !item.getFilterList().isEmpty()) {

                for (int i = 0; i < item.getFilterList().size(); i++) {
                    FilterItemBean filterItemBean = item.getFilterList().get(i);
                    if (filterItemBean.isChecked()) {
                        if (filterItemBean.getActiveType() != -1) {
                            activeTypes += filterItemBean.getActiveType() + ",";
                        }
                    }
                }
            }
        }
        if (!StringUtils3.isBlank(activeTypes)) {

            activeTypes = activeTypes.substring(0, activeTypes.lastIndexOf(","));
        }
        return activeTypes;
    }

    /**
     * 处理过滤结果
     */
    private void handleFilterResult(Result result) {
        // Mirrors handleSearchResult, but builds up searchMissions, the list whose size
        // loadFilterPage uses for the next page.
        MissionLibListData listData = (MissionLibListData) result.getData();
        if (listData == null || listData.getResult() != 1) {
            ToastUtils2.showError(getActivity(), result.getMessage());
            return;
        }
        totalPage = listData.getTotalPage();
        List<ClassTask> list = listData.getData();
        // On page 1 the filtered rows replace everything on screen, including rows from plain
        // paging.
        if (pageIndex == 1) {
            searchMissions.clear();
            missions.clear();
        }
        searchMissions.addAll(list);
        if (list.size() < PAGE_SIZE) {
            missionList.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);
        } else {
            pageIndex++;
            missionList.loadMoreFinish(false, true);
            loadMoreFooter.onLoadFinish(false, true);
        }
        missions.addAll(list);
        adapter.notifyDataSetChanged();
        updateLoadMoreState();
        updateEmptyTip();
    }
    /**
     * The result of a plain-mode request. A reload or page 1 replaces the rows; other pages are
     * added after them.
     */
    private void handleMissionResult(Result result,boolean isReload) {
        MissionLibListData listData = (MissionLibListData) result.getData();
        if (listData == null || listData.getResult() != 1) {
            ToastUtils2.showError(getActivity(), result.getMessage());
            return;
        }
        totalPage = listData.getTotalPage();
        List<ClassTask> list = listData.getData();
        if (pageIndex == 1 || isReload) {
            missions.clear();
        }
        missions.addAll(list);
        adapter.notifyDataSetChanged();
        // A full page moves pageIndex on, and the next plain load-more requests that page. A short
        // page leaves it where it was and stops auto loading.
        if (list.size() < PAGE_SIZE) {
            missionList.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);
        } else {
            pageIndex++;
            missionList.loadMoreFinish(false, true);
            loadMoreFooter.onLoadFinish(false, true);
        }
        updateLoadMoreState();
        updateEmptyTip();
    }

    /**
     * 拉取任务列表数据
     */
    private void reloadMissions(boolean isReload) {
        // Any plain load, including a reload from an event, leaves filter or search mode.
        listType = TYPE_NORMAL;
        // A reload always asks for page 1 again, and totalPage is reset so the last-page check
        // cannot block it.
        int pageIndex = 1;
        if (isReload) {
            totalPage = 0;
        } else {
            // The page follows from the next page kept by the last result, so rows removed
            // locally do not change it; the first load asks for page 1.
            pageIndex = Math.max(this.pageIndex, 1);
        }
        this.pageIndex = pageIndex;
        // Skips the request once the page is past the reported total; the first load passes
        // because totalPage is still 0.
        if (pageIndex > totalPage && totalPage != 0) return;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String classId = clazz.id;
        String courseId = course.id;
        // Plain mode uses a GET whose URL carries all the parameters, and passes the course id
        // twice, where filter and search use a POST.
        String url = ApiUrls2.personalActiveLibraryUrl(puid, PAGE_SIZE, pageIndex, classId, courseId, courseId);
        MissionRepository.getInstance().getMissionLib(url).
                observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
                        } else if (result.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleMissionResult(result.data,isReload);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
