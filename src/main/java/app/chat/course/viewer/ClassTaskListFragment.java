/*
 * Shows a class's tasks for one course: it loads tasks grouped by status from CourseRepository4,
 * flattens them into header and task rows, and routes taps, swipe-menu buttons and long presses to
 * web viewers, editors, live players, chat and note screens. Data flows from loadAllTasks or
 * loadActiveTasks into applyTaskList, which stores the grouped map in ClassTaskCache, builds
 * combinedItems with buildGroupedItems and merges them after pptItems into displayItems, the list
 * the adapter renders. course and clazz must be set through the setters before the view is
 * created; the shared ViewModel and the EventBus registration are set up in onAttach and released
 * in onDestroy. The edit, add and move screens exchange state through ClassTaskCache, and
 * onActivityResult either reloads or copies renamed groups back. In-progress tasks that are opened
 * are queued in pendingTasks and re-checked on resume.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.PPTTaskHeader;
import com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.misavio.aphone.ui.course.CourseExamWorkLabel;
import com.elnoren.misavio.aphone.ui.course.CourseTopicLabel;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.MissionGroup;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.misavio.ClassPPT;
import com.elnoren.mobile.misavio.ClassTask;
import com.elnoren.mobile.misavio.ClassTaskData;
import com.elnoren.mobile.misavio.ClassTaskItem;
import com.elnoren.mobile.misavio.MissionListData;
import com.elnoren.mobile.misavio.TaskGroup;
import com.elnoren.mobile.misavio.ui.ClassPPTActivity;
import com.elnoren.mobile.misavio.ui.ClassTaskActivity;
import com.elnoren.mobile.misavio.ui.ClassTaskAdapter;
import com.elnoren.mobile.misavio.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.misavio.ui.EditTaskActivity;
import com.elnoren.mobile.misavio.viewmodel.ClassTaskViewModel;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.fanzhou.R;
import com.fanzhou.common.ImageObject;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.Result;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.course.data.CourseRepository;
import app.log.Logger;
import app.util2.SharedPrefs;
import app.video.upload.ConversationManager;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.SubjectAudioPlayer;
import e.g.u.f2.location.WebViewerLauncher;
import app.base.BaseFragment;
import app.group.select.GroupNavigator;
import app.course.list.ResourceLauncher;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.live.player.ClientToolUtil;
import app.live.player.LivePlayerManager;
import app.live.player.LiveLauncher;
import api.response.CourseRepository4;
import app.iclass.sync.ClassTaskCache;
import app.editor.html.OperationRepository;
import app.network.Resource2;
import app.lifecycle.FragmentLauncher;
import app.editor.GroupMissionEditFragment;
import topic.body.TopicBodyFragment;
import app.course.data.WebLauncher;
import e.g.u.chat.model2.IntHolder;
import json.JsonParser;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request below reads course.id and clazz.id, so both must be assigned before onCreateView.
 */
public class ClassTaskListFragment extends BaseFragment {

    /**
     * Request codes for startActivityForResult. onActivityResult treats the edit, add and move
     * codes alike and gives the cloud-file code its own branch.
     */
    public static final int REQUEST_EDIT_TASK = 37137;//编辑课堂任务请求码
    public static final int REQUEST_ADD_TASK = 37138;//添加课堂任务请求码
    public static final int REQUEST_MOVE_TASK = 37139;//移动课堂任务请求码
    public static final int REQUEST_CLOUD_FILE = 37140;//打开云盘请求码
    public static final int REQUEST_NOTE = 37141;//编辑笔记请求码

    public static Set<Integer> selectedIds = new HashSet<>();
    public SwipeRecyclerView taskList;
    public SmartRefreshLayout refreshLayout;
    public TextView emptyTextTop, emptyTextBottom, loadingText;
    public View loadingContainer;
    public View loadingView;
    public View reloadView;
    /**
     * Obtained from the host activity in onAttach, so fragments of the same activity share the
     * authority object read by the label updates and by onResume.
     */
    public ClassTaskViewModel viewModel;
    public LoadMoreFooter loadMoreFooter;
    public ClassTaskAdapter taskAdapter;
    public Attachment attachment;

    public Course course;
    public Clazz clazz;
    /**
     * Last cloud file passed to playCloudMedia. pickCloudFile plays this value, so it must be set
     * before launchCloudPicker runs or a REQUEST_CLOUD_FILE result arrives.
     */
    public YunPan cloudPan;
    public CourseTopicLabel topicLabel;
    public CourseExamWorkLabel examWorkLabel;

    /**
     * The adapter is built over this list, so every change here is followed by
     * notifyDataSetChanged. Order is PPT rows, then combinedItems, with folded or hidden rows
     * removed in place.
     */
    public List<ClassTaskItem> displayItems = new ArrayList<>();//当前展示的分组后列表（用于适配器）
    /**
     * Replaced wholesale on each successful load in applyTaskList. Folding and hiding act on
     * displayItems only, so this keeps the full grouped rows.
     */
    public List<ClassTaskItem> combinedItems = new ArrayList<>();//存储进行中、未开始、已结束任务（含分组标题）的总列表
    public List<ClassTaskItem> pptItems = new ArrayList<>();//存储PPT列表
    /**
     * Filled by openTaskItem with in-progress tasks whose aid is not "0". onResume queries only
     * the first entry, and updateTaskItem empties the whole list when a response succeeds.
     */
    public List<ClassTask> pendingTasks = new ArrayList<>();//任务状态缓存（用于检查状态变化）

    public PPTTaskHeader pptHeader;
    /**
     * Reassigned by buildGroupedItems. When any ended tasks exist it holds the ended header row
     * followed by those tasks; filterEndedItems uses its size to find the ended section and
     * appends it back on restore.
     */
    public ArrayList<ClassTaskItem> endedItems = new ArrayList<>();//已经结束的任务
    /**
     * Set to true only by the ended-group toggle and reset to false by the reload paths. While
     * true, updateEmptyView hides both hints and applyTaskList removes the ended section from
     * freshly loaded rows.
     */
    public boolean skipEmptyHint = false;//是否跳过空列表提示
    /**
     * Read from the activeVersion field of the raw task response, where optInt gives 0 if the
     * field is missing. Compared with and saved to a per-user preference by hasNewActiveVersion
     * and saveActiveVersion.
     */
    public int activeVersion = 0;
    /**
     * Read by updateEmptyView to choose between the two-line hint and the single bottom hint;
     * applyActiveCount is its only writer.
     */
    public int activeCount;
    /**
     * Host activity captured in onAttach, used to build intents and the adapter.
     */
    public Context context;

    /**
     * Stores the arguments only; course and clazz still have to be supplied through setCourse and
     * setClazz before onCreateView runs.
     */
    public static ClassTaskListFragment newInstance(Bundle args) {
        ClassTaskListFragment f = new ClassTaskListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // Scoped to the activity rather than to this fragment, so every fragment of the same
        // activity gets the same instance.
        viewModel = ViewModelProviders.of(getActivity()).get(ClassTaskViewModel.class);//共享ViewModel
        // Paired with the unregister in onDestroy; updateMission receives IntHolder events between
        // the two.
        EventBus.getDefault().register(this);//注册事件总线以接收任务更新通知

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a parent container no view is created and nothing is loaded.
        if (container == null) {
            return null;
        }
        // Both objects are needed by every request; without them the host activity is closed
        // instead of showing an empty list.
        if (course == null || clazz == null) {
            getActivity().finish();
            return null;
        }
        // Inflated with a null root, so the root element's layout parameters are not resolved
        // against the container.
        View root = inflater.inflate(com.elnoren.mobile.R.layout.class_task_list, null);//创建视图
        initView(root);//初始化View
        // The first load uses clear=false, so the full-screen loading view is shown, unlike
        // pull-to-refresh loads.
        loadAllTasks(false);//加载任务
        return root;

    }

    // 初始化UI组件（核心方法）
    private void initView(View root) {
        // 初始化加载容器（默认隐藏）
        loadingContainer = root.findViewById(com.elnoren.mobile.R.id.view_loading);
        // Serves as the progress overlay for the sync request in loadMemberStatus.
        loadingContainer.setVisibility(View.GONE);
        loadingText = (TextView) loadingContainer.findViewById(com.elnoren.mobile.R.id.tvLoading);

        // 初始化加载视图（默认隐藏）
        loadingView = root.findViewById(R.id.loading_view);
        // Progress view toggled by the task-list, delete-status and group-data requests.
        loadingView.setVisibility(View.GONE);

        // 初始化重新加载按钮（点击重新加载数据）
        reloadView = root.findViewById(com.elnoren.mobile.R.id.view_reload);
        // Retries with the same non-clearing load as the first display.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAllTasks(false);
            }
        });

        // 初始化空提示文本
        emptyTextTop = (TextView) root.findViewById(com.elnoren.mobile.R.id.show_empty);

        emptyTextBottom = (TextView) root.findViewById(com.elnoren.mobile.R.id.show_empty1);


        // 初始化刷新布局（下拉刷新）
        refreshLayout = (SmartRefreshLayout) root.findViewById(com.elnoren.mobile.R.id.refresh_layout);

        // Pull-down runs refreshListener, which resets the ended rows and reloads with clear=true.
        refreshLayout.setOnRefreshListener(refreshListener);

        // 初始化PPT任务头部
        pptHeader = new PPTTaskHeader(getContext());

        // 初始化任务列表（RecyclerView）
        taskList = (SwipeRecyclerView) root.findViewById(com.elnoren.mobile.R.id.rv_task);
        // Must run after taskList is found, because it adds the footer view to that list.
        initLoadMoreFooter();// 初始化底部"加载更多"组件

        topicLabel = new CourseTopicLabel(getContext());
        topicLabel.setLogo(com.elnoren.mobile.R.drawable.ic_course_topic);// 设置讨论组图标
        topicLabel.setOnClickListener(new CourseTopicLabel.OnLabelClickListener() {
            // 点击事件：跳转到课程讨论界面
            @Override
            public void onClick() {
                loadCourseIfNeeded();
            }
        });
        // Visibility follows the discuss flag of the shared authority; a null authority hides the
        // label.
        updateTopicLabel();

        examWorkLabel = new CourseExamWorkLabel(getContext());
        // 设置考试与作业图标
        examWorkLabel.setLogo(com.elnoren.mobile.R.drawable.ic_course_work_exam);
        // 点击事件：打开测验/作业列表
        examWorkLabel.setOnClickListener(new CourseExamWorkLabel.OnExamWorkClickListener() {
            @Override
            public void onClick2() {
                openExamList();
            }
        });
        // Shows authority-specific text when an authority exists, otherwise a fixed string
        // resource.
        updateExamLabel();

        // Header order is topic label, then exam label; updateLoadMoreFooter subtracts these
        // header rows from the adapter count.
        taskList.addHeaderView(topicLabel);
        taskList.addHeaderView(examWorkLabel);
        pptHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClassPpt();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        taskList.setLayoutManager(layoutManager);

        // Footer visibility is re-evaluated on every scroll state change.
        taskList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateLoadMoreFooter();
            }
        });
        // The adapter renders displayItems and reports fold, ended-toggle and QR-code actions back
        // through taskActionListener.
        taskAdapter = new ClassTaskAdapter(context, displayItems);
        taskAdapter.setOnTaskActionListener(taskActionListener);
        taskList.setOnItemClickListener(itemClickListener);
        taskList.setOnItemMenuClickListener(menuItemClickListener);
        taskList.setOnItemLongClickListener(itemLongClickListener);
        // Swipe buttons are built per row view type by swipeMenuCreator and handled by button
        // index in menuItemClickListener.
        taskList.setSwipeMenuCreator(swipeMenuCreator);


        taskList.setAdapter(taskAdapter);
    }

    /**
     * With no authority loaded yet, the default exam label string is shown.
     */
    public void updateExamLabel() {
        if (viewModel.getAuthority() != null) {
            examWorkLabel.setCourseAuthority(viewModel.getAuthority());
        } else {
            examWorkLabel.setTvLabel(getResources().getString(com.elnoren.mobile.R.string.course_exam_test));
        }
    }

    /**
     * Uses the same discuss == 1 check that onResume uses before loading group data.
     */
    public void updateTopicLabel() {
        // 允许讨论时显示讨论入口
        if (viewModel.getAuthority() != null && viewModel.getAuthority().getDiscuss() == 1) {
            topicLabel.show();
        } else {
            topicLabel.hide();
        }
    }

    /**
     * When the course already lists its classes, chat opens at once; otherwise the course is
     * reloaded first. The reloaded copy keeps isMirror and fid from the old course, and clazz is
     * replaced by the matching entry of the new class list. Chat opens even if the reload yields
     * null, using the old objects.
     */
    private void loadCourseIfNeeded() {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            openCourseChat();
        } else {
            CourseRepository.reloadCourse(getContext(), course.id, this, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course updatedCourse) {
                    if (updatedCourse != null) {
                        updatedCourse.isMirror = course.isMirror;
                        updatedCourse.fid = course.fid;
                        course = updatedCourse;
                        clazz = findCurrentClazz();
                    }
                    openCourseChat();
                }
            });
        }
    }

    private void openCourseChat() {
        // findClazzIndex returns 0 when the class is not found, so the chat screen then starts
        // from the first class.
        Intent intent = GroupNavigator.createCourseGroupIntent(getContext(), null, course.bbsid, null, course, 1, findClazzIndex(), course.clazzList);
        // The chat-info extras are added only when clazz converts to a non-null ChatCourseInfo.
        if (clazz != null && course != null) {
            ChatCourseInfo chatCourseInfo = ConversationManager.getInstance(getContext()).toCourseInfo(clazz, false);
            if (chatCourseInfo != null) {
                intent.putExtra(Codes.EXTRA_FROM2, Codes.FROM_COURSE_TOPIC);
                intent.putExtra("clazzData", chatCourseInfo);
            }
        }

        startActivity(intent);
    }

    /**
     * Linear search by id. Example: class list [A, B, C] with current id B returns 1; an empty or
     * missing list, or no match, returns 0.
     */
    private int findClazzIndex() {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                Clazz itemClazz = course.clazzList.get(i);
                if (StringUtils3.isEqual(itemClazz.id, clazz.id)) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Same search as findClazzIndex but returns the list entry itself, and falls back to the
     * current clazz when nothing matches.
     */
    private Clazz findCurrentClazz() {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                Clazz itemClazz = course.clazzList.get(i);
                if (StringUtils3.isEqual(itemClazz.id, clazz.id)) {
                    return itemClazz;
                }
            }
        }

        return clazz;
    }

    private void updateLoadMoreFooter() {
        // Skipped while a load is running so the footer is not hidden mid-load.
        if (loadMoreFooter.isLoading()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) taskList.getLayoutManager();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int footerViewCount = taskList.getFooterCount();
        int headViewCount = taskList.getHeaderCount();
        int adapterItemCount = taskList.getAdapter().getItemCount() - headViewCount - footerViewCount;
        // The count leaves out header and footer rows of the wrapped adapter. Example: 23 rows in
        // total with 2 headers and 1 footer leaves 20; if positions 3 to 12 are visible the span
        // is 9, and since 20 > 9 and 12 > 1 the footer shows. When every row fits on screen the
        // footer is hidden.
        if ((adapterItemCount > (lastItem - firstItem)) && (lastItem > 1)) {
            loadMoreFooter.show();
        } else {
            loadMoreFooter.hide();
        }
    }

    /**
     * Acts only when the host is ClassTaskActivity; other hosts are ignored.
     */
    private void notifyActivityTaskRefresh() {
        if (getActivity() instanceof ClassTaskActivity) {
            ((ClassTaskActivity) getActivity()).showTaskPanel();
        }
    }

    /**
     * The footer is registered both as a footer view and as the load-more view, with no load-more
     * listener attached, so it only shows load state. It starts hidden.
     */
    private void initLoadMoreFooter() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        taskList.addFooterView(loadMoreFooter);
        taskList.setLoadMoreView(loadMoreFooter);
        taskList.setAutoLoadMore(true);
        loadMoreFooter.setOnLoadMoreListener(null);
        taskList.setLoadMoreListener(null);
        loadMoreFooter.hide();
    }

    /**
     * Confirming starts loadMemberStatus; cancel only closes the dialog.
     */
    private void showSyncDialog() {
        CustomerDialog syncDialog = new CustomerDialog(getActivity());
        syncDialog.setMessageText("确认从其他班级同步活动?");
        syncDialog.setConfirmButton(getResources().getString(com.elnoren.mobile.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadMemberStatus();
            }
        });
        syncDialog.setCancelButton(getResources().getString(com.elnoren.mobile.R.string.cancel), null);
        syncDialog.show();
    }

    /**
     * Uses the signed-in account's puid. Success passes the data to resetAndReload; an error just
     * hides the overlay.
     */
    private void loadMemberStatus() {
        CourseRepository4.getInstance().loadTopicList(course.id, AccountManager.getInstance().getAccount().getPuid(), clazz.id).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    loadingContainer.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingContainer.setVisibility(View.GONE);
                    resetAndReload(result.data);
                } else if (result.isError()) {
                    loadingContainer.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * A blank raw body leaves the list untouched; otherwise the hint flag is cleared and all tasks
     * reload with clear=true.
     */
    private void resetAndReload(Result result) {
        if (!StringUtils3.isBlank(result.getRawData())) {
            skipEmptyHint = false;
            loadAllTasks(true);
        }
    }

    /**
     * Rebuilds from the two source lists, which undoes any folding or ended-row hiding currently
     * applied to displayItems.
     */
    private void rebuildDisplayItems() {
        // 1. 清空原有显示内容
        displayItems.clear();

        // 2. 添加PPT分组
        displayItems.addAll(0, pptItems);

        // 3. 添加其他分组
        displayItems.addAll(combinedItems);

        // 4. 刷新适配器
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Reached when cloud media is not a video and no screen cast is active.
     */
    private void launchCloudPicker() {
        pickCloudFile();
    }

    /**
     * Plays cloudPan as a one-item list, starting at index 0.
     */
    private void pickCloudFile() {
        SubjectAudioPlayer sap = SubjectAudioPlayer.getInstance();
        List<DalneTiaFile1> list = new ArrayList<>();
        list.add(DalneTiaUtils.convertToDalneTiaFile(cloudPan));
        sap.play(getActivity(), list, 0);
    }

    /**
     * Opens the exam and work page built from the class and course ids, with an empty title.
     */
    private void openExamList() {
        WebViewerLauncher.openWebViewer(getActivity(), "", ApiUrls2.getExamWorkUrl(clazz.id, course.id));

    }

    /**
     * course and clazz are cast to Parcelable to select that putExtra overload.
     */
    private void openClassPpt() {
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    private void updateEmptyView() {
        // While skipEmptyHint is set, both hints stay hidden whatever the content.
        if (skipEmptyHint) {
            emptyTextTop.setVisibility(View.GONE);
            emptyTextBottom.setVisibility(View.GONE);
            return;
        }

        // Hints appear only when both displayItems and endedItems are empty. A positive
        // activeCount shows two lines, each with one highlighted part; otherwise only the bottom
        // line shows a single message. Tapping the top line opens the sync dialog.
        if (displayItems.isEmpty() && endedItems.isEmpty()) {
            if (activeCount > 0) {
                //top
                String fixedTip1 = getString(com.elnoren.mobile.R.string.course_no_task_tag1);
                String part1_1 = getString(com.elnoren.mobile.R.string.course_no_task_tag1_1);
                // indexOf finds the first occurrence of the highlighted part inside the full tip,
                // and the span covers that part's length. Example: tip "abcXYZ" with part "XYZ"
                // colors indices 3 to 6.
                int indexPart1_1 = fixedTip1.indexOf(part1_1);
                SpannableStringBuilder text1Builder = new SpannableStringBuilder(fixedTip1);
                text1Builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), indexPart1_1, indexPart1_1 + part1_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyTextTop.setText(text1Builder);
                emptyTextTop.setVisibility(View.VISIBLE);


                //bottom
                String fixedTip2 = getString(com.elnoren.mobile.R.string.course_no_task_tag2);
                String part2_1 = getString(com.elnoren.mobile.R.string.course_no_task_tag2_1);
                int indexPart2_1 = fixedTip2.indexOf(part2_1);
                SpannableStringBuilder text2Builder = new SpannableStringBuilder(fixedTip2);
                text2Builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), indexPart2_1, indexPart2_1 + part2_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyTextBottom.setText(text2Builder);
                emptyTextBottom.setVisibility(View.VISIBLE);
            } else {
                emptyTextTop.setVisibility(View.GONE);
                String fixedTip3 = getString(com.elnoren.mobile.R.string.course_no_task_tag3);
                emptyTextBottom.setText(fixedTip3);
                emptyTextBottom.setVisibility(View.VISIBLE);
            }

            // The listener is attached in both branches, although the else branch hides the top
            // line.
            emptyTextTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSyncDialog();
                }
            });
        } else {
            emptyTextTop.setVisibility(View.GONE);
            emptyTextBottom.setVisibility(View.GONE);
        }
    }

    /**
     * The isAdded check stops a late or delayed call from observing after detach. The clear flag
     * only changes the loading display: true keeps the full-screen loading view hidden while a
     * list or the pull-down indicator is already visible. Success goes to applyTaskList; an error
     * ends the refresh animation.
     */
    public void loadAllTasks(boolean clear) {
        if (!isAdded()) return;
        // The status argument "0,1,2" differs from the "0,1" that loadActiveTasks sends.
        CourseRepository4.getInstance().loadMissionResult(course.id, clazz.id, "", "0,1,2").observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    if (clear) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    applyTaskList(result.data, clear);
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Runs when a delete is confirmed. It queries loadCourseLevel with the task's aid and 1, and
     * refreshAfterItemUpdate reloads everything when the response status is 1.
     */
    private void loadItemAidStatus(ClassTaskItem classTaskItem) {
        String aid = classTaskItem.getClassTask().getAid();
        CourseRepository4.getInstance().loadCourseLevel(aid, 1).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    refreshAfterItemUpdate(result.data, classTaskItem);
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Any other status leaves the list as it is, with no message.
     */
    private void refreshAfterItemUpdate(Result result, ClassTaskItem classTaskItem) {
        if (result.getStatus() == 1) {
            skipEmptyHint = false;
            loadAllTasks(true);
        }
    }

    // 概要：处理任务列表的加载结果（核心逻辑）
    private void applyTaskList(Result result, boolean clear) {
        // Only status 1 updates the list; any other status ends the refresh and shows the server
        // message.
        if (result.getStatus() == 1) {
            try {
                if (!StringUtils3.isBlank(result.getRawData())) {
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    activeVersion = jsonObject.optInt("activeVersion");
                }
            } catch (JSONException e) {
                // A parse failure here is logged, and the task data is still applied.
                e.printStackTrace();
            }

            // Tells the list and the footer that loading ended with no error and no more data.
            taskList.loadMoreFinish(false, false);
            loadMoreFooter.finishLoad(false, false);

            if (result != null) {
                // The data is a map from ClassTaskCache keys to item lists. It is stored in the
                // cache so the editor screens can read it.
                Map<Integer, List<ClassTaskItem>> groupedData = (Map<Integer, List<ClassTaskItem>>) result.getData();
                saveGroupedItems(groupedData);

                List<ClassTaskItem> list = buildGroupedItems(groupedData);
                if (list != null) {
                    refreshLayout.finishRefresh();
                    combinedItems.clear();
                    combinedItems.addAll(list);
                    rebuildDisplayItems();
                    // When the toggle has hidden the ended section, hide it again on the rebuilt
                    // rows.
                    if (skipEmptyHint) {
                        filterEndedItems(true);
                    }

                }

                updateEmptyView();

            }


        } else {
            refreshLayout.finishRefresh();
            ToastUtils2.showToast(getContext(), result.getMessage());
        }
    }

    private void saveGroupedItems(Map<Integer, List<ClassTaskItem>> map) {

        // Shared singleton cache; onDestroy clears it.
        ClassTaskCache.getInstance(getContext()).setTaskMap(map);
    }

    // 概要：构建分组后的任务列表（按状态分组）
    private List<ClassTaskItem> buildGroupedItems(Map<Integer, List<ClassTaskItem>> groupedData) {
        // Each status list gets a header row only when it is non-empty, and the result is ordered
        // in progress, not started, ended. Example: 2 started, 0 not started and 3 ended give
        // [in-progress header, s1, s2, ended header, e1, e2, e3], 7 rows, with endedItems of size
        // 4. The header ids 30577, 30578 and 30579 are what findGroupState and filterEndedItems
        // match on.
        List<ClassTaskItem> actives = new ArrayList<>();
        // A new list on each call, so filterEndedItems measures only the latest load.
        endedItems = new ArrayList<>();
        List<ClassTaskItem> todos = new ArrayList<>();
        List<ClassTaskItem> list = new ArrayList<>();
        todos.addAll(groupedData.get(ClassTaskCache.KEY_UN_START));
        actives.addAll(groupedData.get(ClassTaskCache.KEY_STARTED));
        endedItems.addAll(groupedData.get(ClassTaskCache.KEY_ENDED));

        ClassTaskItem todoItem = new ClassTaskItem();

        TaskGroup taskGroup = new TaskGroup();
        taskGroup.setId(30577L);
        taskGroup.setName("未开始");
        taskGroup.setType(-1);
        todoItem.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        todoItem.setTaskGroup(taskGroup);
        if (!todos.isEmpty()) {
            todos.add(0, todoItem);
        }

        ClassTaskItem activeItem = new ClassTaskItem();
        TaskGroup inProcessGroup = new TaskGroup();
        inProcessGroup.setId(30578L);
        activeItem.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        inProcessGroup.setName("进行中");
        inProcessGroup.setType(-1);
        activeItem.setTaskGroup(inProcessGroup);
        if (!actives.isEmpty()) {
            actives.add(0, activeItem);
        }

        ClassTaskItem endedItem = new ClassTaskItem();
        endedItem.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        TaskGroup endedGroup = new TaskGroup();
        endedGroup.setId(30579L);
        endedGroup.setName("已结束");
        endedGroup.setType(-1);
        endedItem.setTaskGroup(endedGroup);
        if (!endedItems.isEmpty()) {
            endedItems.add(0, endedItem);
        }


        list.addAll(actives);
        list.addAll(todos);
        list.addAll(endedItems);
        return list;
    }

    // 隐藏或恢复已结束的任务
    private void filterEndedItems(boolean hide) {

        // Removal assumes the ended section is the tail of displayItems, and threshold marks its
        // start. With 10 rows and endedItems of size 4, threshold is 6. The ended header is found
        // at index 6, recorded and removed, and each later non-header row is removed because 6 >=
        // 6. Rows before the header survive while groupIndex is still 0, unless threshold is 0.
        if (hide) {
            int totalSize = displayItems.size();
            int endedSize = endedItems.size();
            int threshold = totalSize - endedSize;
            Iterator<ClassTaskItem> it = displayItems.iterator();
            int groupIndex = 0;
            while (it.hasNext()) {
                ClassTaskItem item = it.next();
                if (item.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
                    TaskGroup group = item.getTaskGroup();
                    // 已结束分组标题：记录位置并移除
                    if (group.getId() == 30579L) {
                        // The index is read before it.remove(), so it is the position in the
                        // unmodified list.
                        groupIndex = displayItems.indexOf(item);
                        it.remove();
                    }
                } else if (groupIndex >= threshold) {
                    it.remove();
                }
            }
        } else {
            // Restoring appends the stored header and tasks at the end, where they were removed
            // from.
            displayItems.addAll(endedItems);
        }
        // The hint is recomputed because removing rows can leave the visible list empty.
        updateEmptyView();
        taskAdapter.notifyDataSetChanged();
    }

    public void loadCourseBbsStatus() {
        // No request is made without a group bbsid. Success passes the result to applyRecentGroup.
        if (StringUtils3.isEmpty(clazz.bbsid)) return;
        CourseRepository4.getInstance().loadGroupMembers("", clazz.bbsid, clazz.id).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    applyRecentGroup(result.data);
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void applyRecentGroup(Result result) {
        // Data is cast to GroupRecentData only for status 1; null data leaves the topic label
        // unchanged.
        if (result.getStatus() == 1) {
            CourseTopicLabel.GroupRecentData data = (CourseTopicLabel.GroupRecentData) result.getData();
            if (data != null) {
                topicLabel.bindRecentData(data);
            }
        }
    }

    public void loadActiveTasks() {
        // Loads only when nothing is displayed, so it never replaces an existing list. It requests
        // "0,1" and shows the loading view.
        if (!displayItems.isEmpty()) {
            return;
        }
        skipEmptyHint = false;
        CourseRepository4.getInstance().loadMissionResult(course.id, clazz.id, "", "0,1").observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    applyTaskList(result.data, false);
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

    }

    // 概要：拼接带用户puid的SharedPreferences键
    public String buildSpKey(String baseKey) {
        // Example: base "sp_course_active_code" and puid "1234" give "sp_course_active_code_1234",
        // so each account keeps its own saved version.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return baseKey + "_" + puid;
    }

    public void saveActiveVersion() {

        // Stored in the "sp_course_task_" preference file, the same file and key that
        // hasNewActiveVersion reads.
        SharedPrefs.putInt(getContext(), "sp_course_task_", buildSpKey("sp_course_active_code"), activeVersion);
    }

    public boolean hasNewActiveVersion() {
        int lastActiveVersion = SharedPrefs.getInt(getContext(), "sp_course_task_", buildSpKey("sp_course_active_code"), 0);
        // True only when the server version is greater than the saved one; with nothing saved the
        // default 0 makes any positive version count as new.
        return activeVersion > lastActiveVersion;
    }

    /**
     * Empty body; pull-down refreshing goes through refreshListener instead.
     */
    public void onRefreshRequested() {
    }

    // 概要：任务项点击逻辑（核心跳转方法）
    public void openTaskItem(ClassTaskItem classTaskItem) {
        // Null rows are ignored. Task rows are dispatched by active type, PPT rows open their url,
        // and header rows do nothing.
        if (classTaskItem == null) {
            return;
        }
        try {
            if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                ClassTask classTask = classTaskItem.getClassTask();
                int status = classTask.getStatus();
                String aid = classTask.getAid();
                // Stays null when extraInfo is empty, and most branches below then open nothing.
                JSONObject taskExtraJson = null;
                if (!StringUtils3.isEmpty(classTask.getExtraInfo())) {
                    taskExtraJson = new JSONObject(classTask.getExtraInfo());
                }
                // Queued so onResume can re-check this task's state when the user returns.
                if (!Objects.equals("0", classTask.getAid()) && classTask.getStatus() == 1) {//1,进行中;
                    pendingTasks.add(classTask);
                }
                // The extra info goes to the cast screen before any navigation, for every type
                // except discussion.
                castTaskExtra(classTask);
                // A draft of this type (status 0) matches none of the branches below except the
                // last one, so it opens the url from its extra JSON in the web viewer.
                if (classTask.getActiveType() == 17 && status != 0) {//直播（非草稿）
                    if (taskExtraJson != null) {
                        openLiveByStatus(classTask, taskExtraJson);
                    }
                } else if (classTask.getActiveType() == 5) {//讨论
                    if (status != 0) {
                        if (taskExtraJson != null) {
                            String topicId = taskExtraJson.optString("topicId");
                            String groupId = taskExtraJson.optString("groupId");
                            // The toast fires when the topic id is blank. With a topic id
                            // present, navigation goes ahead.
                            if (StringUtils3.isBlank(topicId)) {
                                ToastUtils2.showToast(getActivity(), "小组id不能为空");
                                return;
                            }
                            // topicId is passed as an int, together with the group id and the
                            // task's aid.
                            TopicBodyFragment.openTopic(context, groupId, "", "", Integer.valueOf(topicId).intValue(), aid);//跳转小组讨论
                        }
                    } else {//(草稿）
                        openTopicDiscussion(classTask);
                    }
                } else if (classTask.getActiveType() == 27 && status == 1) {
                    WebLauncher webLauncher = WebLauncher.getInstance();
                    clazz.course = course;
                    webLauncher.openClazz(context, clazz, true);
                } else if (classTask.getActiveType() == 44) {
                    if (taskExtraJson != null) {
                        openResourceFromJson(taskExtraJson);
                    }
                } else if (classTask.getActiveType() == 45) { //通知
                    if (taskExtraJson != null) {
                        openNotice(taskExtraJson);
                    }
                } else if (classTask.getActiveType() == 46) { //沟通
                    // taskExtraJson is passed even when null, since the status-2 branch of
                    // openChatOrWeb never reads it.
                    openChatOrWeb(classTask, taskExtraJson);
                } else if (classTask.getActiveType() == 48) { //章节
                    if (taskExtraJson != null) {
                        openChapterDetail(classTask, taskExtraJson);
                    }
                } else if (classTask.getActiveType() == 58) { //笔记
                    if (taskExtraJson != null) {
                        openNoteEditor(classTask, taskExtraJson);
                    }
                } else if (taskExtraJson != null) {//其它活动
                    WebViewerParams webViewerParams = new WebViewerParams();
                    webViewerParams.setUrl(taskExtraJson.optString("url"));
                    webViewerParams.setUseClientTool(2);
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", webViewerParams);
                    startActivity(intent);
                }

            } else if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {//ppt

                // PPT rows read their own extraInfo and open its url the same way as the generic
                // task branch.
                ClassPPT classPPT = classTaskItem.getClassPPT();
                JSONObject pptExtraJson = null;
                if (!StringUtils3.isEmpty(classPPT.getExtraInfo())) {
                    pptExtraJson = new JSONObject(classPPT.getExtraInfo());
                }
                if (pptExtraJson != null) {
                    WebViewerParams webViewerParams = new WebViewerParams();
                    webViewerParams.setUrl(pptExtraJson.optString("url"));
                    webViewerParams.setUseClientTool(2);
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", webViewerParams);
                    startActivity(intent);
                }
            }

        } catch (JSONException e) {
            // Malformed extra JSON stops the dispatch and is only logged.
            e.printStackTrace();
        }


    }

    // 概要：打开资源附件（兼容网页资源/原生资源）
    private void openResourceFromJson(JSONObject taskExtraJson) {
        // Blank resourceData does nothing. Two specific cataid values pick the cloud-file or
        // web-resource handler; any other value goes to ResourceLauncher with its login step.
        String resourceData = taskExtraJson.optString("resourceData");
        if (!StringUtils3.isBlank(resourceData)) {
            Resource resource = JsonParser.getInstance().fromJson(resourceData, Resource.class);
            if (StringUtils3.isEqual(resource.getCataid(), "100000019")) {
                openResource(resource);
            } else if (StringUtils3.isEqual(resource.getCataid(), "100000015")) {
                openWebResource(resource);
            } else {
                new ResourceLauncher().launchWithLogin(getContext(), this, resource);
            }
        }


    }

    /**
     * Only YunPan contents are handled, and any other content opens nothing. The file kind is
     * tested in this order: video or audio, image, then document, PPT, PDF and text, which all
     * share the web preview; anything else goes to ResourceLauncher.
     */
    private void openResource(Resource resource) {
        if (resource != null) {
            Object object = resource.getContents();
            if (object instanceof YunPan) {
                YunPan pan = (YunPan) object;
                if (DalneTiaUtils.isVideoFile(pan) || DalneTiaUtils.isAudioFile(pan)) {
                    loadCloudMedia(pan);
                } else if (DalneTiaUtils.isImageFile(pan)) {
                    openImagePreview(pan);
                } else if (DalneTiaUtils.isDocFile(pan)) {
                    openYunPanWeb(pan);
                } else if (DalneTiaUtils.isPptFile(pan)) {
                    openYunPanWeb(pan);
                } else if (DalneTiaUtils.isPdfFile(pan)) {
                    openYunPanWeb(pan);
                } else if (DalneTiaUtils.isTxtFile(pan)) {
                    openYunPanWeb(pan);
                } else {
                    new ResourceLauncher().launchWithLogin(getContext(), this, resource);
                }
            }
        }

    }

    /**
     * Opens something only when the conversion yields a ResWeb. Toolbar type 2 selects
     * WebAppCommonViewer and any other value WebAppViewerActivity; the same value is used for both
     * the client-tool and toolbar settings.
     */
    private void openWebResource(Resource resource) {
        Object object = ResourceClassBridge.toResourceInfo(resource);
        if (object instanceof ResWeb) {
            ResWeb resWeb = (ResWeb) object;
            int useClientTtype = resWeb.getToolbarType();
            Intent intent = null;
            if (useClientTtype == 2) {
                intent = new Intent(getContext(), WebAppCommonViewer.class);
            } else {
                intent = new Intent(getContext(), WebAppViewerActivity.class);
            }
            WebViewerParams params = new WebViewerParams();
            params.setReferer(resource.getReferer());
            params.setUseClientTool(useClientTtype);
            params.setToolbarType(useClientTtype);
            params.setUrl(resWeb.getResUrl());
            params.setTitle(resWeb.getResTitle());
            // Screen-cast control stays unset without a source config; three cataid values set it
            // to 0 and any other sets it to 1.
            if (resWeb.getSourceConfig() != null) {
                if (StringUtils3.isEqual("100000001", resWeb.getSourceConfig().getCataid())
                        || StringUtils3.isEqual("100000006", resWeb.getSourceConfig().getCataid())
                        || StringUtils3.isEqual("100000005", resWeb.getSourceConfig().getCataid())) {
                    params.setScreenCastControl(0);
                } else {
                    params.setScreenCastControl(1);
                }
            }
            params.setShowCloseBtnOnForwardPage(1);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    private void openYunPanWeb(YunPan pan) {
        WebViewerParams params = new WebViewerParams();
        // The preview url is built from the file's objectId, and the title is the file name.
        params.setUrl(ApiUrls2.getCloudFilePreviewUrl(pan.getObjectId()));
        params.setUseClientTool(2);
        params.setTitle(pan.getName());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);

    }

    private void openImagePreview(YunPan pan) {
        // Builds one preview entry from the file's name, objectId and resid, with needLoadUrl set
        // to 1, and opens the viewer at index 0.
        ArrayList<TopicImage> imgPreviews = new ArrayList<TopicImage>();
        TopicImage topicImg = new TopicImage();
        PreviewConfig config = new PreviewConfig();
        ImageObject object = new ImageObject();
        config.setEdit(1);
        object.setNeedLoadUrl(1);
        object.setPreviewName(pan.getName());
        object.setObjectId(pan.getObjectId());
        object.setResId(pan.getResid());
        topicImg.setImageObject(object);
        config.setShowOpt(1);
        config.setJustShowOriginImg(1);
        topicImg.setConfig(config);
        imgPreviews.add(topicImg);
        TopicImageViewerActivity.launchWithItemsAnim(getContext(), imgPreviews, 0, true);

    }

    private void openCloudImage(Result result) {
        // Needs status 1 and a non-empty http address; either failure shows the same error toast.
        if (result.getStatus() == 1) {
            CloudObject cloudObject = (CloudObject) result.getData();
            if (cloudObject != null && !StringUtils3.isEmpty(cloudObject.getHttp())) {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(cloudObject.getHttp());
                TopicImageViewerActivity.launchWithUrls(getContext(), urls, 0);
            } else {
                ToastUtils2.showToast(getContext(), "获取图片地址出错！");
            }
        } else {
            ToastUtils2.showToast(getContext(), "获取图片地址出错！");
        }
    }

    // 拼接云盘文件的pptData参数
    private String buildPptData(YunPan pan) {
        // The suffix falls back to the text after the last dot of the name: "lesson.pptx" gives
        // "pptx", and a name with no dot gives the whole name because lastIndexOf returns -1.
        // resid is added only when non-blank. An exception is logged and the partly filled JSON is
        // still returned, prefixed with "pptData=".
        JSONObject json = new JSONObject();
        try {
            json.put("objectId", pan.getObjectId());
            json.put("size", pan.getSize());
            String name = pan.getName();
            json.put("name", name);
            String suffix = pan.getSuffix();
            json.put("suffix", StringUtils3.isBlank(suffix) ? name.substring(name.lastIndexOf(".") + 1, name.length()) : suffix);
            if (!StringUtils3.isBlank(pan.getResid())) {
                json.put("resid", pan.getResid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "pptData=" + json.toString();
    }

    /**
     * Rewrites the result in place: a raw status of 1 sets status 1 and data to count (0 when
     * absent), and any other status sets 0. Blank raw data or a parse error leaves the result
     * unchanged.
     */
    private void parseActiveCountResult(Result result) {
        String data = result.getRawData();
        if (StringUtils3.isBlank(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            int status = json.optInt("status");
            if (status == 1) {
                int count = json.optInt("count");
                result.setStatus(1);
                result.setData(count);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyActiveCount(Result result) {
        // Expects the Integer data set by parseActiveCountResult, then recomputes the empty hint.
        if (result.getStatus() == 1) {
            activeCount = (Integer) result.getData();
            updateEmptyView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the first task that was opened while in progress, since its state may have
        // changed in the screen it opened.
        if (!pendingTasks.isEmpty()) {
            checkStartedTaskStatus();
        }
        // Recent topic-group data is reloaded on every resume while discussion is allowed.
        if (viewModel.getAuthority() != null && viewModel.getAuthority().getDiscuss() == 1) {
            loadCourseBbsStatus();
        }
    }

    private void checkStartedTaskStatus() {
        if (!isAdded()) {
            return;
        }
        if (pendingTasks.isEmpty()) {
            return;
        }
        // Only the first queued task is queried. Loading and error states are ignored, so after a
        // failed request pendingTasks keeps its entries and is retried on the next resume.
        ClassTask classTask = pendingTasks.get(0);
        CourseRepository4.getInstance().loadChapterCount(classTask.getAid()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (!result.isLoading()) {
                    if (result.isSuccess()) {
                        updateTaskItem(result.data, classTask);
                    } else {
                        result.isError();
                    }
                }
            }
        });
    }

    private void updateTaskItem(Result result, ClassTask classTask) {
        // pendingTasks is emptied on every response that reaches here. With status 1, the first
        // displayed task row with the same aid is replaced by the fresh task only when its status
        // equals the queued copy's; the adapter is refreshed either way.
        pendingTasks.clear();
        if (result.getStatus() == 1) {
            ClassTask newTask = (ClassTask) result.getData();
            if (newTask.getStatus() == classTask.getStatus()) {
                for (ClassTaskItem con : displayItems) {
                    if (con.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                        if (Objects.equals(con.getClassTask().getAid(), newTask.getAid())) {
                            con.setClassTask(newTask);
                            break;
                        }
                    }
                }
            }
            taskAdapter.notifyDataSetChanged();
        }
    }

    public void setClazz(Clazz clazz) {
        // Must be called before the view is created; onCreateView finishes the activity when clazz
        // is null.
        this.clazz = clazz;
    }

    public void setCourse(Course course) {
        // Must be called before the view is created; onCreateView finishes the activity when
        // course is null.
        this.course = course;
    }

    private void loadCloudMedia(final YunPan pan) {
        // Failed responses end silently; success goes to playCloudMedia with the same file.
        CourseRepository4.getInstance().loadCloudSlides(pan.getResid(), pan.getObjectId()).observe(this, new Observer<Resource2<CloudMediaResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudMediaResponse> res) {
                if (!res.isLoading()) {
                    if (res.isSuccess()) {
                        playCloudMedia(res.data, pan);
                    } else {
                        res.isError();
                    }
                }
            }
        });
    }

    private void playCloudMedia(CloudMediaResponse data, YunPan pan) {
        // Stored first so pickCloudFile can play it later.
        cloudPan = pan;
        if (data.getResult()) {
            CloudVideoObject video = data.getData();
            if (video != null) {
                // The HD address is preferred, with SD used when HD is blank.
                String address = video.getHd();
                if (StringUtils3.isBlank(address)) {
                    address = video.getSd();
                }
                ClassCastScreenManager clm = ClassCastScreenManager.getInstance();
                // Cast status 1 routes playback through the cast manager: videos get all three
                // quality urls, audio only the chosen address.
                if (clm.getStatus() == 1) {
                    if (DalneTiaUtils.isVideoFile(pan)) {
                        clm.openCastWebPage(getContext(), address, video.getHd(), video.getSd(), video.getMd(), pan.getName());
                    } else {
                        clm.openMediaPlayer(getContext(), address, pan.getName());
                    }
                } else {
                    // Without casting, videos open in ExtendPlayerActivity and other media go to
                    // pickCloudFile through launchCloudPicker.
                    if (DalneTiaUtils.isVideoFile(pan)) {
                        Intent in = new Intent(getContext(), ExtendPlayerActivity.class);
                        VideoItem item = buildVideoItem(video);
                        Bundle b = new Bundle();
                        b.putParcelable("videoItem", item);
                        b.putBoolean("videoCompleteExist", true);
                        in.putExtras(b);
                        startActivity(in);
                    } else {
                        launchCloudPicker();
                    }
                }
            }
        } else {
            // A failed result shows the server message, or a default text when that message is
            // blank.
            if (StringUtils3.isBlank(data.getMsg())) {

                ToastUtils2.showToast(getContext(), "暂时无法播放，请稍后再试!");
            } else {
                ToastUtils2.showToast(getContext(), data.getMsg());
            }
        }
    }

    private VideoItem buildVideoItem(CloudVideoObject video) {
        // Clarity entries are added in HD, SD, MD order and only for non-empty urls, so a video
        // with only an SD url yields a one-entry list. The name is left empty.
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> list = new ArrayList<ClarityItem>();
        if (!StringUtils3.isEmpty(video.getHd())) {
            ClarityItem ci = new ClarityItem();
            ci.setType("HD");
            ci.setUrl(video.getHd());
            ci.setClarityString(getString(com.elnoren.mobile.R.string.clarity_HD));
            list.add(ci);
        }
        if (!StringUtils3.isEmpty(video.getSd())) {
            ClarityItem ci = new ClarityItem();
            ci.setType("SD");
            ci.setUrl(video.getSd());
            ci.setClarityString(getString(com.elnoren.mobile.R.string.clarity_SD));
            list.add(ci);
        }
        if (!StringUtils3.isEmpty(video.getMd())) {
            ClarityItem ci = new ClarityItem();
            ci.setType("MD");
            ci.setUrl(video.getMd());
            ci.setClarityString(getString(com.elnoren.mobile.R.string.clarity_MD));
            list.add(ci);
        }
        address.setCarityList(list);
        item.setAddress(address);
        item.setName("");
        return item;
    }

    private void openNoteEditor(ClassTask classTask, JSONObject taskExtraJson) {
        // The note id comes from the extra JSON field aid, and the "" prefix makes the extra a
        // String. classId is added only when clazz is set.
        String knowledgeId = taskExtraJson.optString("aid");
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("courseId", course.id);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName", course.name);
        intent.putExtra("teachPlanId", "" + knowledgeId);
        intent.putExtra("role", course.role);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_CLASS_TASK_NOTE);
        // The full editor tool set handed to the note screen.
        int[] tools = {OperationRepository.TOOL_TEXT, OperationRepository.TOOL_IMAGE,
                OperationRepository.TOOL_CAMERA, OperationRepository.TOOL_VOICE,
                OperationRepository.TOOL_VIDEO, OperationRepository.TOOL_ATTACHMENT,
                OperationRepository.TOOL_LINK, OperationRepository.TOOL_NOTE,
                OperationRepository.TOOL_BOOK, OperationRepository.TOOL_CLOUD,
                OperationRepository.TOOL_COURSE, OperationRepository.TOOL_TOPIC,
                OperationRepository.TOOL_LIVE, OperationRepository.TOOL_MAP,
                OperationRepository.TOOL_WEB, OperationRepository.TOOL_FILE,
                OperationRepository.TOOL_FORMULA, OperationRepository.TOOL_TABLE,
                OperationRepository.TOOL_SCAN, OperationRepository.TOOL_MORE,
                OperationRepository.TOOL_LOCATION};

        intent.putExtra("list_tools", tools);
        // onActivityResult has no branch for REQUEST_NOTE, so only super handles the result.
        startActivityForResult(intent, REQUEST_NOTE);
    }

    private void openChatOrWeb(ClassTask classTask, JSONObject taskExtraJson) {
        try {
            // Status 2 shows a tip dialog and returns without reading the extra JSON. Status 0
            // opens the url in the web viewer; any other status opens course chat from
            // courseChatInfo.
            if (classTask.getStatus() == 2) {
                CustomerDialog dialog = new CustomerDialog(getContext());
                dialog.setTitleText(getResources().getString(com.elnoren.mobile.R.string.class_task_student_feed_back_tips));
                dialog.setConfirmButton("知道了", null);
                dialog.show();
                return;
            }
            ChatCourseInfo courseInfo = null;
            if (classTask.getStatus() == 0) {
                WebViewerParams webViewerParams = new WebViewerParams();
                webViewerParams.setUrl(taskExtraJson.optString("url"));
                webViewerParams.setUseClientTool(2);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", webViewerParams);
                startActivity(intent);
            } else {
                // Chat opens only when courseChatInfo parses to an object with a non-blank chat
                // id, which is also passed as the group name.
                JSONObject chatInfoJson = taskExtraJson.optJSONObject("courseChatInfo");

                if (chatInfoJson != null) {
                    courseInfo = JsonParser.getInstance().fromJson(chatInfoJson.toString(), ChatCourseInfo.class);
                    courseInfo.setIsMirror(course.isMirror);
                }
                if (courseInfo != null && !StringUtils3.isBlank(courseInfo.getChatid())) {
                    Intent chatIntent = new Intent(getActivity(), CourseChatActivity.class);
                    chatIntent.putExtra("chatCourseInfo", courseInfo);
                    String groupId = courseInfo.getChatid();
                    chatIntent.putExtra("imGroupName", groupId);
                    // loadTimestamp becomes firstMsgTime only when positive; 0 or a missing field
                    // leaves the extra out.
                    long lastMsgTime = taskExtraJson.optLong("loadTimestamp", 0L);
                    if (lastMsgTime > 0) {
                        chatIntent.putExtra("firstMsgTime", lastMsgTime);
                    }
                    chatIntent.putExtra(Codes.EXTRA_FROM, Codes.FROM_CLASS_TASK_CHAT);
                    startActivity(chatIntent);
                }
            }
        } catch (Exception e) {
            // Any exception, including a parse error, ends the method and is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Returns null when liveInfo is null. Callers return early on null.
     */
    public LiveParams parseLiveParams(String liveInfo, int publishStatus) {
        // The string is normalized by JsonParser.normalizeJson before being mapped to LiveParams.
        LiveParams liveParams = null;
        if (null != liveInfo) {
            String normalizedJson = JsonParser.normalizeJson(liveInfo);
            liveParams = JsonParser.getInstance().fromJson(normalizedJson, LiveParams.class);
        }
        return liveParams;
    }

    private void openLiveByStatus(ClassTask classTask, JSONObject taskExtraJson) {
        // The live state comes from the extra JSON status field and the live parameters from its
        // description string. Status 0, 1 or 3 leads to the live path; any other value to the
        // replay path.
        int status = taskExtraJson.optInt("status");
        String liveInfo = taskExtraJson.optString("description");
        if (status == 0
                || status == 1
                || status == 3) {
            // When a live tool is already running, mode 1 can use the floating player, and other
            // modes only show a running tip.
            if (ClientToolUtil.isLiveRunning()) {
                if (ClientToolUtil.getRunningMode() == 1) {
                    final LiveParams liveParams = parseLiveParams(liveInfo, status);
                    if (liveParams == null) {
                        return;
                    }
                    // Parameters equal to the floating view's mean this live is already playing,
                    // so only a dialog is shown; different ones start in the floating player, and
                    // a LiveException is logged.
                    if (liveParams.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                        CustomerDialog customerDialog = new CustomerDialog(getContext());
                        customerDialog.setTitleText("此直播正在观看").setConfirmButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        customerDialog.show();
                    } else {
                        try {
                            LivePlayerManager.getInstance().getFloatView().play(liveParams, classTask.getTypeTitle());
                        } catch (LiveException e) {
                            Logger.error("live_tag", Log.getStackTraceString(e));
                        }
                    }

                } else {
                    ClientToolUtil.showRunningTip(context);
                }

            } else {
                // With no live tool running, the description is parsed; isYunShi 1 uses the
                // app.valsazo launcher, otherwise the app.live.player launcher receives the raw
                // description.
                try {
                    JSONObject descJson = new JSONObject(liveInfo);
                    LiveParams liveParams = JsonParser.getInstance().fromJson(descJson.toString(), LiveParams.class);
                    if (liveParams == null) {
                        return;
                    }
                    if (liveParams.getIsYunShi() == 1) {
                        app.valsazo.ui.LiveLauncher.openLivePlayer(context, liveParams, classTask.getTypeTitle());
                    } else {
                        LiveLauncher.launchLive(context, liveInfo, classTask.getTypeTitle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            // On the replay path, getIfReview() equal to 1 shows a dialog and opens nothing, and a
            // running live tool shows its tip.
            if (classTask.getIfReview() == 1) {
                CustomerDialog customerDialog = new CustomerDialog(context);
                customerDialog.setTitleText("此直播不支持回看").setConfirmButton(getString(com.elnoren.mobile.R.string.comment_done),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                customerDialog.show();
            } else if (ClientToolUtil.isLiveRunning()) {
                ClientToolUtil.showRunningTip(context);
            } else {
                try {
                    // Same parsing and launcher choice as the live path, calling the replay entry
                    // points instead.
                    JSONObject descJson = new JSONObject(liveInfo);
                    LiveParams liveParams = JsonParser.getInstance().fromJson(descJson.toString(), LiveParams.class);
                    if (liveParams == null) {
                        return;
                    }
                    if (liveParams.getIsYunShi() == 1) {
                        app.valsazo.ui.LiveLauncher.openLiveReplay(context, liveParams, classTask.getTypeTitle());
                    } else {
                        LiveLauncher.launchReplay(context, liveInfo, classTask.getTypeTitle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void openNotice(JSONObject taskExtraJson) {
        Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
        int noticeId = taskExtraJson.optInt("noticeId");
        // A missing or zero noticeId returns before the intent is started.
        if (noticeId == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("isMirror", course.isMirror);
        bundle.putInt("noticeId", noticeId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openChapterDetail(ClassTask classTask, JSONObject taskExtraJson) {
        // Only the first entry of chapterList is opened, and the course id comes from
        // chapterData's id field, not course.id. Blank data, an empty list or a parse error opens
        // nothing.
        try {
            String jsonObjectStr = taskExtraJson.optString("chapterData");
            if (!StringUtils3.isBlank(jsonObjectStr)) {
                JSONObject chapterData = new JSONObject(jsonObjectStr);
                JSONArray chapterList = chapterData.optJSONArray("chapterList");
                String courseId = chapterData.optString("id");
                if (chapterList != null && chapterList.length() > 0) {
                    JSONObject chapter = chapterList.getJSONObject(0);
                    if (chapter != null) {
                        String knowledgeId = chapter.optString("id");
                        Intent intent = new Intent(getActivity(), ChapterDetailActivity.class);
                        intent.putExtra("knowledgeId", knowledgeId);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("comefrom", "teacher");
                        intent.putExtra("isMirror", course.isMirror);
                        intent.putExtra("singleBrowse", true);
                        context.startActivity(intent);
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openTopicDiscussion(ClassTask classTask) {
        // Used for draft discussions; course, current class and task go under the keys course,
        // curClazz and editClassTask.
        Intent intent = new Intent(getActivity(), ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        bundle.putParcelable("editClassTask", classTask);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    private void openTaskStatistics(ClassTask classTask, int from) {
        // Opens GroupMissionEditFragment in mode 1 with the caller's from value and the aid as a
        // string.
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", from);
        bundle.putString("aid", "" + classTask.getAid());
        FragmentLauncher.startFragment(getContext(), GroupMissionEditFragment.class, bundle);

    }

    private List<MissionListData> buildMissionList(List<Attachment> listAtt, List<MissionGroup> missionGroups) {
        // One MissionListData per group, in group order, each with the attachments whose
        // chat-course planId equals the group id. Example: groups A and B with attachments planned
        // for A, for A, and one with no chat-course data give A two entries and B an empty list;
        // the third attachment is left out.
        List<MissionListData> listMData = new ArrayList<>();
        for (MissionGroup mg : missionGroups) {
            MissionListData mData = new MissionListData();
            mData.setMissionGroup(mg);
            List<Attachment> listMission = new ArrayList<>();
            for (Attachment att : listAtt) {
                AttChatCourse chatCourse = att.getAtt_chat_course();
                if (chatCourse != null && StringUtils3.isEqual(mg.getId(), chatCourse.getPlanId())) {
                    listMission.add(att);
                }
            }
            mData.setMissionList(listMission);
            listMData.add(mData);
        }
        return listMData;
    }

    public void deleteTaskItem(ClassTaskItem item) {
        // Draft tasks (status 0) get a different confirmation message, and rows without a task use
        // the default. Confirming starts loadItemAidStatus.
        String message = getResources().getString(com.elnoren.mobile.R.string.activity_delete_message);
        ClassTask task = item.getClassTask();

        if (task != null && task.getStatus() == 0) {
            message = getResources().getString(com.elnoren.mobile.R.string.something_delete_resource);
        }

        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageText(message)
                .setConfirmButton(com.elnoren.mobile.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadItemAidStatus(item);
                    }
                })
                .setCancelButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    private void openEditTask(ClassTaskItem item) {
        // The edit screen takes its inputs from the shared ClassTaskCache, so the cache is filled
        // before the activity starts; the edit mode is both cached and sent as an extra.
        ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
        cache.setTaskItems(displayItems);
        List<ClassTaskItem> list = new ArrayList<>();
        list.add(item);
        cache.setSelectedItems(list);
        cache.setMovingItems(list); // the group page lists the groups for the activities to move
        cache.setSource(1);
        cache.setEditMode(39169);
        cache.setCourse(course);
        cache.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39169);
        startActivityForResult(intent, REQUEST_EDIT_TASK);
    }

    // 概要：打开移动任务编辑页面
    private void openMoveTaskEditor() {
        // Same cache setup as openEditTask but without selected or moving items, using the move
        // mode.
        ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
        cache.setTaskItems(displayItems);
        cache.setSource(1);
        cache.setEditMode(39171);
        cache.setCourse(course);
        cache.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39171);
        startActivityForResult(intent, REQUEST_MOVE_TASK);

    }

    // 概要：添加课堂任务（跳转到编辑器）
    private void openAddTask() {
        // Same cache setup with the add mode; the result returns as REQUEST_ADD_TASK.
        ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
        cache.setTaskItems(displayItems);
        cache.setSource(1);
        cache.setEditMode(39170);
        cache.setCourse(course);
        cache.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39170);
        startActivityForResult(intent, REQUEST_ADD_TASK);

    }

    // 概要：在课堂中投屏任务内容
    private void castTaskExtra(ClassTask classTask) {
        // Discussion tasks (type 5) are not cast.
        if (classTask.getActiveType() == 5) {
            return;
        }
        ClassCastScreenManager.getInstance().sendToScreen(classTask.getExtraInfo());
    }

    // 概要：更新课堂任务列表，支持折叠/展开分组
    private void toggleGroupFold(ClassTaskItem groupItem, int position) {
        // The fold state is flipped before the status section is looked up. Unfolding inserts that
        // section's list of the group right after the header row; folding removes every displayed
        // task row whose aid matches one of those tasks, wherever it sits in the list.
        TaskGroup group = groupItem.getTaskGroup();

        if (groupItem.isFold()) {
            groupItem.setFold(!groupItem.isFold());
            // findGroupState runs again for each comparison, scanning back from the header every
            // time.
            if (findGroupState(group, position) == 0) {
                displayItems.addAll(position + 1, group.getUnStartList());
                taskAdapter.notifyDataSetChanged();
            } else if (findGroupState(group, position) == 1) {
                displayItems.addAll(position + 1, group.getStartList());
                taskAdapter.notifyDataSetChanged();
            } else if (findGroupState(group, position) == 2) {
                displayItems.addAll(position + 1, group.getEndList());
                taskAdapter.notifyDataSetChanged();
            }
        } else {
            groupItem.setFold(!groupItem.isFold());
            List<ClassTaskItem> class_obj = new ArrayList<>();
            if (findGroupState(group, position) == 0) {
                class_obj.addAll(group.getUnStartList());
            } else if (findGroupState(group, position) == 1) {
                class_obj.addAll(group.getStartList());
            } else if (findGroupState(group, position) == 2) {
                class_obj.addAll(group.getEndList());
            }
            for (ClassTaskItem item : class_obj) {
                Iterator<ClassTaskItem> it = displayItems.iterator();
                while (it.hasNext()) {
                    ClassTaskItem obj = it.next();
                    if (obj.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                        if (Objects.equals(obj.getClassTask().getAid(), item.getClassTask().getAid())) {
                            it.remove();
                        }
                    }
                }
            }
            taskAdapter.notifyDataSetChanged();
        }


    }

    // 概要：查找所在的状态分组（0未开始，1进行中，2已结束）
    private int findGroupState(TaskGroup group, int pos) {

        // Scans backward from the row just above pos to the nearest header row, whose id gives 0,
        // 1 or 2 for the not-started, in-progress and ended headers. A header with any other id,
        // or no header at all, yields 0. Example: rows [in-progress header, t1, group row] with
        // pos 2 return 1.
        List<ClassTaskItem> preList = displayItems.subList(0, pos);
        int start = preList.size() - 1;
        for (int i = start; i >= 0; i--) {
            ClassTaskItem relate = displayItems.get(i);
            if (relate.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {

                if (relate.getTaskGroup().getId() == 30577L) {
                    return 0;
                } else if (relate.getTaskGroup().getId() == 30578L) {
                    return 1;
                } else if (relate.getTaskGroup().getId() == 30579L) {
                    return 2;
                }
                break;

            }
        }
        return 0;
    }

    // 长按分组：打开添加任务页面
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            // Only task-group rows react to a long press, by opening the add-task screen.
            ClassTaskItem item = taskAdapter.getItem(position);
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                openAddTask();
            }
        }
    };

    private void applyPptList(Result result) {
        // PPT rows replace pptItems only when the list is non-empty, so an empty list keeps the
        // previous PPT rows. The empty hint is recomputed on every status 1.
        if (result.getStatus() == 1) {
            ClassTaskData classTaskData = (ClassTaskData) result.getData();
            if (classTaskData != null && classTaskData.getData() != null) {
                List<ClassTaskItem> pptTaskItems = new ArrayList<>();
                List<ClassPPT> classPPTList = classTaskData.getData().getList();

                if (classPPTList != null && !classPPTList.isEmpty()) {
                    //将ClassPPT转换为ClassTaskItem（类型为PPT）
                    for (ClassPPT ppt : classPPTList) {
                        ClassTaskItem item = new ClassTaskItem();
                        item.setItemType(ClassTaskItem.ITEM_TYPE_PPT);
                        item.setClassPPT(ppt);
                        pptTaskItems.add(item);
                    }
                    // 更新PPT列表
                    pptItems.clear();
                    pptItems.addAll(pptTaskItems);

                    rebuildDisplayItems();
                }
            }
            updateEmptyView();
        } else {
            ToastUtils2.showToast(getContext(), result.getMessage());
        }

    }

    // 左滑菜单点击事件：移动/编辑/删除任务
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {

        // 概要：左滑菜单点击事件处理
        @Override
        public void onItemClick(SwipeMenuBridge swipeMenuBridge, int adapterPosition) {
            // Rapid repeat taps are dropped. The action follows the tapped button index: tasks
            // with status 0 use move, edit and delete at 0, 1 and 2; other rows use edit and
            // delete at 0 and 1. The menu closes after each action.
            if (CommonUtils.isFastClick()) {
                return;
            }
            ClassTaskItem item = taskAdapter.getItem(adapterPosition);
            int menuPosition = swipeMenuBridge.getPosition();
            if (item.getClassTask() != null && item.getClassTask().getStatus() == 0) {
                if (menuPosition == 0) {
                    openMoveTaskEditor();
                    swipeMenuBridge.closeMenu();
                } else if (menuPosition == 1) {
                    openEditTask(item);
                    swipeMenuBridge.closeMenu();
                } else if (menuPosition == 2) {
                    deleteTaskItem(item);
                    swipeMenuBridge.closeMenu();
                }
            } else {
                if (menuPosition == 0) {
                    openEditTask(item);
                    swipeMenuBridge.closeMenu();
                } else if (menuPosition == 1) {
                    deleteTaskItem(item);
                    swipeMenuBridge.closeMenu();
                }
            }

        }
    };

    // 左滑菜单按钮创建：设置创建的tab按钮文本和背景色
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Buttons depend on the adapter view type: plain task rows get move and delete,
            // not-started rows get sort, move and delete, and other rows get no swipe menu.
            int viewType = taskAdapter.getItemViewType(position);
            if (viewType == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK.ordinal()) {
                SwipeMenuItem move = buildTabButton(getString(R.string.common_move),
                        getResources().getColor(com.elnoren.mobile.R.color.common_move));
                SwipeMenuItem delete = buildTabButton(getString(com.elnoren.mobile.R.string.common_delete),
                        getResources().getColor(R.color.common_delete));
                rightMenu.addMenuItem(move);// 添加右侧移动按钮
                rightMenu.addMenuItem(delete);

            } else if (viewType == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK_UN_START.ordinal()) {
                SwipeMenuItem edit = buildTabButton(getString(R.string.sort),
                        getResources().getColor(com.elnoren.mobile.R.color.common_stick));
                SwipeMenuItem move = buildTabButton(getString(R.string.common_move),
                        getResources().getColor(com.elnoren.mobile.R.color.common_move));
                SwipeMenuItem delete = buildTabButton(getString(com.elnoren.mobile.R.string.common_delete),
                        getResources().getColor(R.color.common_delete));
                rightMenu.addMenuItem(edit);// 添加右侧排序按钮
                rightMenu.addMenuItem(move);// 添加右侧移动按钮
                rightMenu.addMenuItem(delete);
            }
        }
    };

    // 动态计算左滑按钮宽度（根据文本长度和屏幕密度）
    public Paint measurePaint = new Paint();
    private SwipeMenuItem buildTabButton(String txt, int bgColor) {
        // Width is the label's width at 16sp plus 24dp of padding: a label measuring 64 px on a
        // device where 24dp is 48 px gives a 112 px button. measurePaint is reused, with its text
        // size set on each call.
        measurePaint.setTextSize(DisplayUtils.sp2px(getContext(), 16.0f));
        int w = (int) measurePaint.measureText(txt);//根据文本长度和屏幕密度动态计算按钮宽度
        w += DisplayUtils.dp2px(getContext(), 24.0f);
        SwipeMenuItem tab = new SwipeMenuItem(getContext());
        tab.setBackgroundColor(bgColor)// 设置背景色
                .setText(txt)// 设置按钮title
                .setTextColor(Color.WHITE)// 设置title颜色
                .setTextSize(16)// 设置title文字大小
                .setWidth(w)// 设置按钮宽度
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置按钮高度
        return tab;
    }

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The row at this adapter position goes straight to openTaskItem.
            ClassTaskItem item = taskAdapter.getItem(position);
            openTaskItem(item);
        }
    };

    // 下拉刷新：刷新数据
    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Clearing the ended rows and the hint flag makes the reload start from a fresh,
            // unhidden state.
            endedItems.clear();
            skipEmptyHint = false;
            loadAllTasks(true);
        }
    };

    private void applyMovedItems(ClassTaskCache cache) {
        // Used when the editor needs no reload: group names from the cache's KEY_TASK_GROUPS list
        // are copied onto displayed task-group rows with the same id. No rows are added, removed
        // or reordered.
        Iterator<ClassTaskItem> it = displayItems.iterator();
        List<ClassTaskItem> todos = cache.getTaskMap().get(ClassTaskCache.KEY_TASK_GROUPS);
        while (it.hasNext()) {
            ClassTaskItem obj = it.next();
            if (obj.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                for (ClassTaskItem tag : todos) {
                    if (tag.getTaskGroup().getId() == obj.getTaskGroup().getId()) {
                        obj.getTaskGroup().setName(tag.getTaskGroup().getName());
                    }
                }

            }
        }
        taskAdapter.notifyDataSetChanged();
    }

    public ClassTaskAdapter.OnTaskActionListener taskActionListener = new ClassTaskAdapter.OnTaskActionListener() {

        @Override
        public void onGroupFoldClick(ClassTaskItem item, int position) {
            // Fold requests arrive with the header row and its position.
            toggleGroupFold(item, position);
        }

        @Override
        public void onTaskClick(ClassTask classTask) {

        }

        @Override
        public void onEndedGroupToggle(boolean hide) {
            // Set before filtering so updateEmptyView hides the hints, and so the next
            // applyTaskList hides the ended section again.
            skipEmptyHint = true;
            filterEndedItems(hide);
        }

        @Override
        public void onQrCodeClick(ClassTask classTask) {
            openQrCodeTask(classTask);

        }
    };

    private void openQrCodeTask(ClassTask classTask) {
        WebViewerParams params = new WebViewerParams();
        // The QR-code transfer url opens in the web viewer with client tool mode 2.
        params.setUrl(classTask.getQrCodeTransfer());
        params.setUseClientTool(2);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three editor results are handled alike: a full reload when the cache asks for one,
        // otherwise an in-place rename of groups.
        if (requestCode == REQUEST_EDIT_TASK || requestCode == REQUEST_ADD_TASK || requestCode == REQUEST_MOVE_TASK) {
            ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
            if (cache.needReload()) {
                loadAllTasks(true);
            } else {
                applyMovedItems(cache);
            }
        } else if (requestCode == REQUEST_CLOUD_FILE) {
            // A cloud-file result plays cloudPan again.
            pickCloudFile();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Matches the register in onAttach; the shared cache is cleared so its task data does not
        // outlive the fragment.
        EventBus.getDefault().unregister(this);
        ClassTaskCache.getInstance(getContext()).clear();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMission(IntHolder holder) {
        // Every value resets the ended rows and the hint flag before reloading. The delayed
        // runnable is posted on the main thread and is not cancelled when the fragment goes away;
        // the isAdded check in loadAllTasks then skips the load.
        int state = holder.getValue();
        endedItems.clear();
        skipEmptyHint = false;
        // 状态为-4时延迟3秒再刷新
        if (state == -4) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAllTasks(true);
                }
            }, 3000L);
        } else {
            loadAllTasks(true);
        }

    }
}
