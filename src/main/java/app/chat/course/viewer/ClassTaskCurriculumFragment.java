/*
 * Shows one class's activity list for a course curriculum. Tasks come from CourseRepository4 as a
 * map of not-started, in-progress and ended lists. They are merged under synthetic group headers,
 * with any PPT rows in front, and drawn by ClassTaskAdapter over the shared items list. A tap
 * dispatches on the task's active type to live, topic, chat, notice, chapter, note, resource or
 * web screens, while swipe menus and long presses hand the list to EditTaskActivity through the
 * ClassTaskCache singleton. Server results arrive as LiveData observed with this fragment as
 * owner, and most changes are shown by calling loadTasks(true) again.
 */
package app.chat.course.viewer;

import app.video.upload.ConversationManager;
import app.group.select.GroupNavigator;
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
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.ui.view.CourseCurriculumHeader;
import com.elnoren.mobile.misavio.ClassPPT;
import com.elnoren.mobile.misavio.ClassTask;
import com.elnoren.mobile.misavio.ClassTaskData;
import com.elnoren.mobile.misavio.ClassTaskItem;
import com.elnoren.mobile.misavio.MissionListData;
import com.elnoren.mobile.misavio.TaskGroup;
import com.elnoren.mobile.misavio.ui.ClassCurriculumTaskActivity;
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
import com.elnoren.webkit.WebLink;
import com.fanzhou.common.ImageObject;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.Result;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.log.Logger;
import app.network.Resource2;
import app.lifecycle.FragmentLauncher;
import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import app.course.data.CourseRepository;
import app.course.data.WebLauncher;
import app.zendalin.hook.WebHookManager;
import app.api.ApiUrls2;
import app.base.BaseFragment;
import e.g.u.chat.model2.IntHolder;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.SubjectAudioPlayer;
import app.base2.Codes;
import api.response.CourseRepository4;
import topic.body.TopicBodyFragment;
import app.live.player.ClientToolUtil;
import app.live.player.LiveLauncher;
import app.live.player.LivePlayerManager;
import e.g.u.conference.MeetingLauncher;
import app.editor.GroupMissionEditFragment;
import app.course.list.ResourceLauncher;
import app.iclass.sync.ClassTaskCache;
import e.g.u.f2.location.WebViewerLauncher;
import app.editor.html.OperationRepository;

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

public class ClassTaskCurriculumFragment extends BaseFragment {
    
    /**
     * Request codes for screens started with startActivityForResult. onActivityResult handles the
     * first three together, runs uploadPpt for REQUEST_UPLOAD_PPT and passes a level back for
     * REQUEST_EDIT_CURRICULUM.
     */
    public static final int REQUEST_EDIT_ITEM = 37137;
    public static final int REQUEST_ADD_TASK = 37138;
    public static final int REQUEST_EDIT_TASK = 37139;
    public static final int REQUEST_UPLOAD_PPT = 37140;
    public static final int REQUEST_TOOLS = 37141;
    public static final int REQUEST_EDIT_CURRICULUM = 37142;
    
    public static Set<Integer> pendingIds = new HashSet<>();
    
    /**
     * Rows the adapter shows. ClassTaskAdapter is built over this very list, so it is only
     * cleared, refilled or trimmed in place, never reassigned, and each change is followed by
     * notifyDataSetChanged.
     */
    public List<ClassTaskItem> items = new ArrayList<>();
    /**
     * Last grouped list built from the server, without PPT rows; refreshItemList appends it after
     * pptItems.
     */
    public List<ClassTaskItem> fetchedItems = new ArrayList<>();
    /**
     * PPT rows, which refreshItemList always places ahead of the task rows.
     */
    public List<ClassTaskItem> pptItems = new ArrayList<>();
    /**
     * Running tasks opened from the list (status 1, aid not "0"). onResume reloads the first one,
     * and updateTaskItem empties the list once a result arrives.
     */
    public List<ClassTask> pendingTasks = new ArrayList<>();
    /**
     * Ended group header plus its tasks from the latest load. applyFoldState removes them from
     * items when folding and appends them back when unfolding.
     */
    public ArrayList<ClassTaskItem> endedItems = new ArrayList<>();
    
    //Data
    public Course course;
    public Clazz clazz;
    public Curriculum curriculum;
    /**
     * Cloud file last chosen for playback; uploadPpt reads it, so playCloudMedia sets it before
     * anything else.
     */
    public YunPan selectedPan;
    /**
     * Activity-scoped model whose authority decides whether the topic label is shown and what the
     * exam label displays.
     */
    public ClassTaskViewModel viewModel;
    public Context context;
    public Attachment attachment;
    // when set, the ended group stays folded after reloading
    public boolean forceReload = false;
    /**
     * Version read from the latest task-list JSON, compared with and stored in per-account
     * preferences.
     */
    public int activeVersion = 0;
    
    //view
    public View loadingView;
    public View loadingContainer;
    public View reloadView;
    public SwipeRecyclerView taskList;
    public ClassTaskAdapter adapter;
    public TextView emptyText;
    public TextView emptyHintText;
    public TextView loadingText;
    public SmartRefreshLayout refreshLayout;
    public LoadMoreFooter loadMoreFooter;
    public PPTTaskHeader pptHeader;
    public CourseTopicLabel topicLabel;
    public CourseExamWorkLabel examWorkLabel;
    /**
     * Count that updateEmptyViews uses to choose between the two empty-state messages; only
     * applyActiveCount sets it.
     */
    public int taskCount;
    
    /**
     * Header callbacks. onClassClick and onCourseNameClick cast the host to
     * ClassCurriculumTaskActivity, so those buttons need the fragment to be hosted there.
     */
    public CourseCurriculumHeader.OptionListener headerListener = new CourseCurriculumHeader.OptionListener() {
        @Override
        public void onClassClick() {
            ((ClassCurriculumTaskActivity) getActivity()).loadQrCode();
        }
        
        @Override
        public void onEditClick() {
            openCurriculumEditor();
        }
        
        @Override
        public void onCourseNameClick() {
            ((ClassCurriculumTaskActivity) getActivity()).openTeacherCourse();
        }
        
        @Override
        public void onOnlineRoomClick() {
            // A non-blank meet code opens the meeting channel; otherwise the curriculum's note
            // opens for the current account's puid. Nothing happens before a curriculum is set.
            if (curriculum != null) {
                if (CommonUtils2.isNotBlank(curriculum.getMeetCode())) {
                    MeetingLauncher.openMeetingChannel(getActivity(), curriculum.getMeetCode());
                } else {
                    Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                    intent.putExtra("uId", AccountManager.getInstance().getAccount().getPuid());
                    intent.putExtra("noteId", curriculum.getNoteCid());
                    startActivity(intent);
                }
            }
        }
        
        @Override
        public void onTeachPlanClick() {
            if (curriculum != null) {
                // A teaching-plan PPT link wins over a teaching-plan id; with neither, the tap
                // does nothing.
                if (CommonUtils2.isNotBlank(curriculum.getTeachPlanPPT())) {
                    WebHookManager.getInstance().getHookHandler().openLink(getContext(),
                            new WebLink().setUrl(curriculum.getTeachPlanPPT()));
                } else if (CommonUtils2.isNotBlank(curriculum.getTeachPlanId())) {
                    openNoteActivity();
                }
            }
        }
    };
    
    public ClassTaskAdapter.AdapterListener adapterListener = new ClassTaskAdapter.AdapterListener() {
        @Override
        public void onFoldChanged(boolean isFold) {
            // Storing the fold state here makes applyTaskList fold the ended group again after
            // each reload, until a pull-to-refresh or mission event resets it.
            forceReload = isFold;
            applyFoldState(isFold);
        }
        
        @Override
        public void onTaskSelected(ClassTask classTask) {
        }
        
        @Override
        public void onQrCodeRequested(ClassTask classTask) {
            openQrCodeTransfer(classTask);
        }
        
        @Override
        public void onGroupToggle(ClassTaskItem classTaskItem, int position) {
            toggleGroupFold(classTaskItem, position);
        }
    };
    
    public OnItemLongClickListener longClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View itemView, int position) {
            // Only task-group rows react to a long press, by opening the add-task editor.
            if (adapter.getItem(position).getItemType() != ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                return;
            }
            openAddTask();
        }
    };
    
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            ClassTaskItem item = adapter.getItem(position);
            openTaskItem(item);
        }
    };
    
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // A second tap that comes too fast is ignored, so one swipe cannot start two editors
            // or dialogs.
            if (CommonUtils.isFastClick()) {
                return;
            }
            ClassTaskItem classTaskItem = adapter.getItem(position);
            int menuPosition = menuBridge.getPosition();
            // Positions follow the order in which swipeMenuCreator adds items: three for a
            // not-started task, two otherwise. This branch is picked by task status 0, while the
            // menu is built from the adapter view type, so the two must agree for a position to
            // reach the intended action.
            if (classTaskItem.getClassTask() != null && classTaskItem.getClassTask().getStatus() == 0) {
                // not started: sort, move, delete
                if (menuPosition == 0) {
                    // Position 0 of the three-item menu, labelled sort, opens the editor in mode
                    // 39171.
                    openEditTaskForDelete();
                    menuBridge.closeMenu();
                } else if (menuPosition == 1) {
                    openEditTask(classTaskItem);
                    menuBridge.closeMenu();
                } else if (menuPosition == 2) {
                    deleteTaskItem(classTaskItem);
                    menuBridge.closeMenu();
                }
            } else {
                // others: move, delete
                if (menuPosition == 0) {
                    openEditTask(classTaskItem);
                    menuBridge.closeMenu();
                } else if (menuPosition == 1) {
                    deleteTaskItem(classTaskItem);
                    menuBridge.closeMenu();
                }
            }
        }
    };
    
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Menus depend on view type. ITEM_TYPE_TASK rows get move and delete,
            // ITEM_TYPE_TASK_UN_START rows get sort, move and delete, and any other row gets no
            // swipe menu.
            int type = adapter.getItemViewType(position);
            if (type == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK.ordinal()) {
                SwipeMenuItem moveItem = buildSwipeMenuItem(getString(com.fanzhou.R.string.common_move), getResources().getColor(R.color.common_move));
                rightMenu.addMenuItem(moveItem);
                
                SwipeMenuItem deleteItems = buildSwipeMenuItem(getString(R.string.common_delete), getResources().getColor(com.fanzhou.R.color.common_delete));
                rightMenu.addMenuItem(deleteItems);
            } else if (type == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK_UN_START.ordinal()) {
                SwipeMenuItem startItem = buildSwipeMenuItem(getString(com.fanzhou.R.string.sort), getResources().getColor(R.color.common_stick));
                rightMenu.addMenuItem(startItem);
                
                SwipeMenuItem moveItem = buildSwipeMenuItem(getString(com.fanzhou.R.string.common_move), getResources().getColor(R.color.common_move));
                rightMenu.addMenuItem(moveItem);
                
                SwipeMenuItem deleteItems = buildSwipeMenuItem(getString(R.string.common_delete), getResources().getColor(com.fanzhou.R.color.common_delete));
                rightMenu.addMenuItem(deleteItems);
            }
        }
    };
    
    /**
     * Arguments are stored, but course, clazz and curriculum are read only from the setters, which
     * must run before onCreateView.
     */
    public static ClassTaskCurriculumFragment newInstance(Bundle extras) {
        ClassTaskCurriculumFragment fragment = new ClassTaskCurriculumFragment();
        fragment.setArguments(extras);
        return fragment;
    }
    
    /**
     * Shared by buildSwipeMenuItem to measure label widths; its text size is set again on every
     * call.
     */
    public Paint textPaint = new Paint();
    
    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // A pull-to-refresh clears the fold flag, so the ended group comes back expanded after
            // the reload.
            endedItems.clear();
            forceReload = false;
            loadTasks(true);
        }
    };
    
    // asks before syncing activities from other classes
    private void showSyncDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setContent("确认从其他班级同步活动?");
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button starts loadMissionStatus; cancel just closes the
                // dialog.
                loadMissionStatus();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        dialog.show();
    }
    
    private void refreshItemList() {
        // Rebuilds items as PPT rows followed by fetched task rows. Any folded ended rows come
        // back, so a caller that wants them hidden must fold again, as applyTaskList does.
        items.clear();
        items.addAll(0, pptItems);
        items.addAll(fetchedItems);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * The footer is attached with no load listener and starts hidden. updateLoadMoreState only
     * shows or hides it, and applyTaskList reports that no more pages follow.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        taskList.addFooterView(loadMoreFooter);
        taskList.setLoadMoreView(loadMoreFooter);
        taskList.setAutoLoadMore(true);
        loadMoreFooter.setLoadListener(null);
        taskList.setLoadMoreListener(null);
        loadMoreFooter.hideLoadMore();
    }
    
    private void refreshActivityHeader() {
        // Only a ClassTaskActivity host is asked to show its task panel; other hosts are left
        // alone.
        if (getActivity() instanceof ClassTaskActivity) {
            ((ClassTaskActivity) getActivity()).showTaskPanel();
        }
    }
    
    private void openCurriculumEditor() {
        // Does nothing when the curriculum has no edit URL; the result comes back under
        // REQUEST_EDIT_CURRICULUM.
        if (curriculum != null && CommonUtils2.isNotBlank(curriculum.getEditUrl())) {
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            params.setUrl(curriculum.getEditUrl());
            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_EDIT_CURRICULUM);
        }
        return;
    }
    
    private void openAddTask() {
        // The current rows, course and class reach EditTaskActivity through the shared cache
        // rather than the intent; only the edit mode also travels as an extra. onActivityResult
        // reads the same cache back.
        ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
        cache.setItems(items);
        cache.setSendMode(1);
        cache.setEditMode(39170);
        cache.setCourse(course);
        cache.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39170);
        startActivityForResult(intent, REQUEST_ADD_TASK);
    }
    
    private int findCurrentClazzIndex() {
        // A missing class list, for example after a failed reload, falls back to 0.
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                // Classes match by id rather than by object identity, so a reloaded course still
                // finds the current class.
                if (StringUtils3.isEqual(course.clazzList.get(i).id, clazz.id)) {
                    return i;
                }
            }
        }
        return 0;
    }
    
    /**
     * Returns the course list's own entry for the current class, so after a course reload clazz
     * points at the fresh object; with no match it keeps the current clazz.
     */
    private Clazz findCurrentClazz() {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                Clazz cl = course.clazzList.get(i);
                if (StringUtils3.isEqual(cl.id, clazz.id)) {
                    return cl;
                }
            }
        }
        return clazz;
    }
    
    private void updateLoadMoreState() {
        // Skipped while the footer is loading. Otherwise the footer shows only when the list holds
        // more rows than the visible span and the view is past index 1. For example, 12 adapter
        // rows with 2 headers and 1 footer leave 9; first 0 and last 5 give a span of 5, and since
        // 9 > 5 and 5 > 1, the footer is shown.
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) taskList.getLayoutManager();
            int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
            int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
            int footCount = taskList.getFooterCount();
            int headCount = taskList.getHeaderCount();
            int totalItemCount = taskList.getAdapter().getItemCount();
            int visibleItemCount = lastVisibleIndex - firstVisibleIndex;
            if ((totalItemCount - headCount - footCount) > visibleItemCount && lastVisibleIndex > 1) {
                loadMoreFooter.showLoadMore();
            } else {
                loadMoreFooter.hideLoadMore();
            }
        }
    }
    
    private void openNoteActivity() {
        // Opens the curriculum's teaching-plan note. classId is added only when a class is set,
        // and the curriculum must not be null since its teach plan id is read.
        Intent intent = new Intent(getContext(), ShowNoteActivity.class);
        intent.putExtra("courseId", course.id);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName", course.name);
        intent.putExtra("teachPlanId", curriculum.getTeachPlanId());
        intent.putExtra("role", course.role);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_57);
        startActivity(intent);
    }
    
    private void openDalneTiaTask() {
        // Plays the last selected cloud file through uploadPpt, which reads selectedPan.
        uploadPpt();
    }
    
    // loads the course's class list first when it is missing
    private void loadClazzTasks() {
        ArrayList<Clazz> clazzList = course.clazzList;
        if (clazzList != null && !clazzList.isEmpty()) {
            openCourseTaskPage();
        } else {
            CourseRepository.reloadCourse(getContext(), course.id, this, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course newCourse) {
                    if (newCourse != null) {
                        // The reloaded course keeps the old isMirror and fid values, and clazz is
                        // re-pointed at its entry in the new class list.
                        newCourse.isMirror = course.isMirror;
                        newCourse.fid = course.fid;
                        course = newCourse;
                        clazz = findCurrentClazz();
                    }
                    // The page opens even when the reload returned null, using the old course.
                    openCourseTaskPage();
                }
            });
        }
    }
    
    private void openCourseTaskPage() {
        // The class index and list are passed with the course; index 0 is used when no class
        // matches.
        Intent intent = GroupNavigator.createCourseTopicListIntentNoDiscuss(getContext(), null, course.bbsid, null, course, 1,
                findCurrentClazzIndex(), course.clazzList);
        if (clazz != null && course != null) {
            // Class chat extras are added only when a chat info can be built for the current
            // class.
            ChatCourseInfo info = ConversationManager.getInstance(getContext()).toCourseInfo(clazz, false);
            if (info != null) {
                intent.putExtra(Codes.EXTRA_FROM_TYPE, Codes.FROM_CLASS_TOPIC);
                intent.putExtra("clazzData", info);
            }
        }
        startActivity(intent);
    }
    
    private void openCourseLoadingDetail() {
        // The exam and work page URL is built from the class id and the course id.
        WebViewerLauncher.open(getActivity(), "", ApiUrls2.courseExamWorkUrl(clazz.id, course.id));
    }
    
    private void openPptActivity() {
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        // The casts select the Parcelable overload of putExtra.
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }
    
    //View
    private void initView(View view) {
        loadingView = view.findViewById(R.id.view_loading);
        // Both loading views start hidden; the loaders toggle them while requests run.
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        
        loadingContainer = view.findViewById(com.fanzhou.R.id.loading_view);
        loadingContainer.setVisibility(View.GONE);
        
        CourseCurriculumHeader header = (CourseCurriculumHeader) view.findViewById(R.id.course_curriculum_header);
        header.bindCurriculum(curriculum, true);
        header.setOnOptionListener(headerListener);
        
        reloadView = view.findViewById(R.id.view_reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the reload view fetches again with the loading container shown, as on
                // first load.
                loadTasks(false);
            }
        });
        emptyText = view.findViewById(R.id.show_empty);
        emptyHintText = view.findViewById(R.id.show_empty1);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        pptHeader = new PPTTaskHeader(getContext());
        taskList = (SwipeRecyclerView) view.findViewById(R.id.rv_task);
        initLoadMore();
        topicLabel = new CourseTopicLabel(getContext());
        topicLabel.setLogo(R.drawable.ic_course_topic);
        topicLabel.setOnClickListener(new CourseTopicLabel.OnLabelClickListener() {
            @Override
            public void onClick() {
                loadClazzTasks();
            }
        });
        // Both labels read viewModel authority, so onAttach must have set viewModel before
        // initView runs.
        updateTopicLabel();
        examWorkLabel = new CourseExamWorkLabel(getContext());
        examWorkLabel.setLogo(R.drawable.ic_course_work_exam);
        examWorkLabel.setOnClickListener(new CourseExamWorkLabel.OnExamWorkClickListener() {
            @Override
            public void onClick2() {
                openCourseLoadingDetail();
            }
        });
        updateExamWorkLabel();
        taskList.addHeaderView(topicLabel);
        taskList.addHeaderView(examWorkLabel);
        pptHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPptActivity();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        taskList.setLayoutManager(layoutManager);
        // Footer visibility is checked again each time the scroll state changes.
        taskList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateLoadMoreState();
            }
        });
        // The adapter wraps items directly and is attached after the headers, listeners and swipe
        // menu creator are set.
        adapter = new ClassTaskAdapter(context, items);
        adapter.setListener(adapterListener);
        taskList.setOnItemClickListener(itemClickListener);
        taskList.setOnItemMenuClickListener(menuClickListener);
        taskList.setOnItemLongClickListener(longClickListener);
        taskList.setSwipeMenuCreator(swipeMenuCreator);
        taskList.setAdapter(adapter);
    }
    
    private void updateEmptyViews() {
        // While the ended group is folded, both empty texts stay hidden even if nothing else is
        // shown.
        if (forceReload) {
            emptyText.setVisibility(View.GONE);
            emptyHintText.setVisibility(View.GONE);
            return;
        }
        // Ended rows held back by folding count as content, so the empty texts appear only when
        // both lists are empty.
        if (items.isEmpty() && endedItems.isEmpty()) {
            if (taskCount > 0) {
                String text = getString(R.string.course_no_task_tag1);
                String textKey = getString(R.string.course_no_task_tag1_1);
                // indexOf must find the key inside the full text, because its start index bounds
                // the coloured span; only the key's characters are recoloured.
                int start = text.indexOf(textKey);
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
                builder.setSpan(span, start, start + textKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyText.setText(builder);
                emptyText.setVisibility(View.VISIBLE);
                
                text = getString(R.string.course_no_task_tag2);
                textKey = getString(R.string.course_no_task_tag2_1);
                start = text.indexOf(textKey);
                builder = new SpannableStringBuilder(text);
                span = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
                builder.setSpan(span, start, start + textKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyHintText.setText(builder);
                emptyHintText.setVisibility(View.VISIBLE);
            } else {
                // With no activity count, the first text is hidden, and the hint is filled but
                // also hidden.
                emptyText.setVisibility(View.GONE);
                String text = getString(R.string.course_no_task_tag3);
                emptyHintText.setText(text);
                emptyHintText.setVisibility(View.GONE);
            }
            
            // Tapping the empty text asks whether to sync from another class; the listener is set
            // only on this empty path.
            emptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSyncDialog();
                }
            });
            return;
        } else {
            emptyText.setVisibility(View.GONE);
            emptyHintText.setVisibility(View.GONE);
        }
    }
    
    // reloads the first opened running task and updates its item
    private void observeTaskStatus() {
        // isAdded guards the observe call with this fragment as owner and the UI work that
        // follows.
        if (!isAdded()) {
            return;
        }
        if (pendingTasks.isEmpty()) {
            return;
        }
        // Only the first pending task is checked; updateTaskItem clears the whole pending list
        // once a result comes back.
        final ClassTask task = pendingTasks.get(0);
        CourseRepository4.getInstance().loadChapterCount(task.getAid()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> state) {
                if (state.isLoading()) {
                } else if (state.isSuccess()) {
                    updateTaskItem(state.data, task);
                } else if (state.isError()) {
                }
            }
        });
    }
    
    private void openEditTaskForDelete() {
        // Same cache hand-off as openAddTask, but in mode 39171 and under REQUEST_EDIT_TASK, with
        // no moving items set.
        ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
        cache.setItems(items);
        cache.setSendMode(1);
        cache.setEditMode(39171);
        cache.setCourse(course);
        cache.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39171);
        startActivityForResult(intent, REQUEST_EDIT_TASK);
    }
    
    private void loadMissionStatus() {
        // Loads the topic list for the course, the account puid and the class. The full-screen
        // loadingView covers the wait, and a non-blank raw response triggers a refreshed task
        // load.
        CourseRepository4.getInstance().loadTopicList(course.id, AccountManager.getInstance().getAccount().getPuid(), clazz.id).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> state) {
                if (state.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (state.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    resetAndReload(state.data);
                } else if (state.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    // folding drops the ended group and everything after it
    private void applyFoldState(boolean isFold) {
        if (isFold) {
            // size is where the ended block starts, because endedItems holds the ended header plus
            // its tasks and sits last in items. Rows before the header keep index 0 and stay. Once
            // the header is found, index becomes its position, which is not below size, so every
            // later task row is removed. For example, with 6 rows of which 3 are ended: size is 3,
            // the header is at 3, and rows 4 and 5 go.
            int size = items.size() - endedItems.size();
            int index = 0;
            Iterator<ClassTaskItem> iter = items.iterator();
            while (iter.hasNext()) {
                ClassTaskItem item = iter.next();
                if (item.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
                    TaskGroup group = item.getTaskGroup();
                    if (group.getId() == 30579L) {
                        index = items.indexOf(item);
                        iter.remove();
                    }
                } else {
                    if (index < size) {
                        continue;
                    }
                    iter.remove();
                }
            }
        } else {
            // Unfolding appends the saved header and tasks at the end, where buildGroupedItems put
            // them.
            items.addAll(endedItems);
        }
        updateEmptyViews();
        adapter.notifyDataSetChanged();
    }
    
    public boolean hasNewActiveVersion() {
        // Compares the server's version with the one stored for this account, which defaults to 0.
        // For example, stored 3 and server 5 return true until saveActiveVersion writes 5.
        String key = buildActiveCodeKey("sp_course_active_code");
        int readCode = SharedPrefs.getInt2(getContext(), "sp_course_task_", key, 0);
        return activeVersion > readCode;
    }
    
    public void observeDiscussStatus() {
        // Skipped when the class has no bbsid, which the request needs.
        if (StringUtils3.isEmpty(clazz.bbsid)) {
            return;
        }
        CourseRepository4.getInstance().loadGroupMembers("", clazz.bbsid, clazz.id).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> state) {
                if (state.isLoading()) {
                    loadingContainer.setVisibility(View.VISIBLE);
                } else if (state.isSuccess()) {
                    loadingContainer.setVisibility(View.GONE);
                    applyRecentGroup(state.data);
                } else if (state.isError()) {
                    loadingContainer.setVisibility(View.GONE);
                }
            }
        });
    }
    
    public void loadActiveTasks() {
        // Loads only into an empty list, uses the status filter "0,1" instead of the "0,1,2" that
        // loadTasks uses, and resets the fold flag first.
        if (!items.isEmpty()) {
            return;
        }
        forceReload = false;
        CourseRepository4.getInstance().loadMissionResult(course.id, clazz.id, "", "0,1").observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> state) {
                if (state.isLoading()) {
                    loadingContainer.setVisibility(View.VISIBLE);
                } else if (state.isSuccess()) {
                    loadingContainer.setVisibility(View.GONE);
                    applyTaskList(state.data, false);
                } else if (state.isError()) {
                    loadingContainer.setVisibility(View.GONE);
                }
            }
        });
    }
    
    public void saveActiveVersion() {
        // Records the latest activeVersion for this account, so hasNewActiveVersion returns false
        // until the server reports a higher one.
        String key = buildActiveCodeKey("sp_course_active_code");
        SharedPrefs.putInt(getContext(), "sp_course_task_", key, activeVersion);
    }
    
    public void updateExamWorkLabel() {
        // With no authority loaded yet, the label falls back to a fixed string.
        if (viewModel.getAuthority() != null) {
            examWorkLabel.setCourseAuthority(viewModel.getAuthority());
        } else {
            examWorkLabel.setTvLabel(getResources().getString(R.string.course_exam_test));
        }
    }
    
    public void updateTopicLabel() {
        // The topic label shows only when authority is present and its discuss value is 1.
        if (viewModel.getAuthority() != null && viewModel.getAuthority().getDiscuss() == 1) {
            topicLabel.show();
        } else {
            topicLabel.hide();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After any of the three editors returns, a pending change in the cache triggers a full
        // reload; otherwise only group names edited there are copied into the current rows.
        // resultCode is not checked.
        if (requestCode == REQUEST_EDIT_ITEM || requestCode == REQUEST_ADD_TASK || requestCode == REQUEST_EDIT_TASK) {
            ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
            if (cache.hasPendingChanges()) {
                loadTasks(true);
            } else {
                applyMovedItems(cache);
            }
        } else if (requestCode == REQUEST_EDIT_TASK) {
        } else if (requestCode == REQUEST_UPLOAD_PPT) {
            uploadPpt();
        } else if (requestCode == REQUEST_EDIT_CURRICULUM && data != null) {
            // A positive level is passed up one step: for example, level 2 is returned as 1 and
            // the host activity finishes. A level of 0, or a missing extra (-1), leaves the screen
            // open.
            int level = data.getIntExtra("level", -1);
            if (level != -1 && level > 0) {
                data.putExtra("level", level - 1);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context keeps the host activity, and viewModel is scoped to the activity so the host
        // shares it. The EventBus registration here is undone in onDestroy.
        this.context = activity;
        viewModel = ViewModelProviders.of(getActivity()).get(ClassTaskViewModel.class);
        //EventBus
        EventBus.getDefault().register(this);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // course, clazz and curriculum are required; without them the host finishes and no view is
        // made.
        if (container == null) {
            return null;
        }
        if (course == null || clazz == null || curriculum == null) {
            getActivity().finish();
            return null;
        }
        // Inflated without a parent; the first load shows the loading container.
        View view = inflater.inflate(R.layout.class_task_curriculum_list, null);
        initView(view);
        loadTasks(false);
        return view;
    }
    
    @Override
    public void onDestroy() {
        //EventBus
        EventBus.getDefault().unregister(this);
        // Clears the shared cache so a later screen does not see this list.
        ClassTaskCache.getInstance(getContext()).clear();
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // On return from a task screen, reloads the first running task that was opened and, when
        // discussion is allowed, the recent topic data.
        if (!pendingTasks.isEmpty()) {
            observeTaskStatus();
        }
        if (viewModel.getAuthority() != null && viewModel.getAuthority().getDiscuss() == 1) {
            observeDiscussStatus();
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMission(IntHolder intHolder) {
        // Any mission event resets folding and reloads. Value -4 waits 3 seconds first, posted
        // through a Handler created on the main thread because this subscriber runs there.
        intHolder.getValue();
        endedItems.clear();
        forceReload = false;
        if (intHolder.getValue() == -4) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTasks(true);
                }
            }, 3 * 1000);
        } else {
            loadTasks(true);
        }
    }
    
    public String buildActiveCodeKey(String key) {
        // For example, "sp_course_active_code" becomes "sp_course_active_code_" followed by the
        // account puid, so each account keeps its own version.
        return key + "_" + AccountManager.getInstance().getAccount().getPuid();
    }
    
    private void openQrCodeTransfer(ClassTask task) {
        WebViewerParams params = new WebViewerParams();
        // Opens the task's QR-code transfer URL in the web viewer with client tool 2.
        params.setUrl(task.getQrCodeTransfer());
        params.setUseClientTool(2);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    
    private void openEditTask(ClassTaskItem classTaskItem) {
        ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
        cache.setItems(items);
        // Only the chosen row is passed as moving, in mode 39169 and under REQUEST_EDIT_ITEM.
        List<ClassTaskItem> movingItems = new ArrayList<>();
        movingItems.add(classTaskItem);
        cache.setMovingItems(movingItems);
        cache.setSendMode(1);
        cache.setEditMode(39169);
        cache.setCourse(course);
        cache.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39169);
        startActivityForResult(intent, REQUEST_EDIT_ITEM);
    }
    
    private void applyRecentGroup(Result result) {
        // Only status 1 with non-null data updates the topic label.
        if (result.getStatus() == 1) {
            CourseTopicLabel.GroupRecentData data = (CourseTopicLabel.GroupRecentData) result.getData();
            if (data != null) {
                topicLabel.bindRecentData(data);
            }
        }
    }
    
    private void openWebResource(Resource resource) {
        // Resources that are not ResWeb are ignored. Toolbar type 2 opens WebAppCommonViewer and
        // any other type opens WebAppViewerActivity; the same type is used for both the client
        // tool and the toolbar.
        Object res = ResourceClassBridge.toResourceInfo(resource);
        if (res instanceof ResWeb) {
            ResWeb web = (ResWeb) res;
            int toolbarType = web.getToolbarType();
            Intent intent;
            if (toolbarType == 2) {
                intent = new Intent(getContext(), WebAppCommonViewer.class);
            } else {
                intent = new Intent(getContext(), WebAppViewerActivity.class);
            }
            WebViewerParams params = new WebViewerParams();
            params.setReferer(resource.getReferer());
            params.setUseClientTool(toolbarType);
            params.setToolbarType(toolbarType);
            params.setUrl(web.getResUrl());
            params.setTitle(web.getResTitle());
            if (web.getSourceConfig() != null) {
                // Screen-cast control is 0 for these three cataids and 1 for any other; with no
                // source config it keeps the params default.
                if (StringUtils3.isEqual("100000001", web.getSourceConfig().getCataid()) ||
                        StringUtils3.isEqual("100000006", web.getSourceConfig().getCataid()) ||
                        StringUtils3.isEqual("100000005", web.getSourceConfig().getCataid())) {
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
    
    public void loadTasks(boolean refresh) {
        if (!isAdded()) {
            return;
        }
        // Fetches all three status groups with "0,1,2". A refresh keeps the loading container
        // hidden and relies on the refresh layout, which applyTaskList or the error branch
        // finishes. Each call adds a new observer bound to this fragment's lifecycle.
        CourseRepository4.getInstance().loadMissionResult(course.id, clazz.id, "", "0,1,2").observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> state) {
                if (state.isLoading()) {
                    if (refresh) {
                        loadingContainer.setVisibility(View.GONE);
                    } else {
                        loadingContainer.setVisibility(View.VISIBLE);
                    }
                } else if (state.isSuccess()) {
                    loadingContainer.setVisibility(View.GONE);
                    applyTaskList(state.data, refresh);
                } else if (state.isError()) {
                    loadingContainer.setVisibility(View.GONE);
                    refreshLayout.finishRefresh();
                }
            }
        });
    }
    
    private void toggleGroupFold(ClassTaskItem item, int position) {
        TaskGroup group = item.getTaskGroup();
        // The fold flag flips first, and the state comes from the header above position. Expanding
        // inserts the matching sub-list right below position. Collapsing removes every task row
        // whose aid matches a task in that sub-list, wherever it sits in items.
        if (item.isFold()) {
            // expand
            item.setFold(!item.isFold());
            // findGroupState is called once per branch, but items has not changed yet, so each
            // call returns the same state.
            if (findGroupState(group, position) == 0) {
                items.addAll(position + 1, group.getUnStartList());
                adapter.notifyDataSetChanged();
            } else if (findGroupState(group, position) == 1) {
                items.addAll(position + 1, group.getStartList());
                adapter.notifyDataSetChanged();
            } else if (findGroupState(group, position) == 2) {
                items.addAll(position + 1, group.getEndList());
                adapter.notifyDataSetChanged();
            }
        } else {
            // collapse
            item.setFold(!item.isFold());
            List<ClassTaskItem> list = new ArrayList<>();
            if (findGroupState(group, position) == 0) {
                list.addAll(group.getUnStartList());
            } else if (findGroupState(group, position) == 1) {
                list.addAll(group.getStartList());
            } else if (findGroupState(group, position) == 2) {
                list.addAll(group.getEndList());
            }
            for (ClassTaskItem i : list) {
                Iterator<ClassTaskItem> iter = items.iterator();
                while (iter.hasNext()) {
                    ClassTaskItem iClass = iter.next();
                    if (iClass.getItemType() == ClassTaskItem.ITEM_TYPE_TASK && Objects.equals(iClass.getClassTask().getAid(), i.getClassTask().getAid())) {
                        iter.remove();
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    private void openNoteEditor(ClassTask task, JSONObject optJson) {
        // The note id is the extraInfo aid converted to a string. The tool list holds the 21
        // OperationRepository tools, and the screen returns under REQUEST_TOOLS.
        String aid = optJson.optString("aid");
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("courseId", course.id);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName", course.name);
        intent.putExtra("teachPlanId", "" + aid);
        intent.putExtra("role", course.role);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_57);
        intent.putExtra("list_tools", new int[]{OperationRepository.TOOL_01, OperationRepository.TOOL_02, OperationRepository.TOOL_03, OperationRepository.TOOL_04,
                OperationRepository.TOOL_05, OperationRepository.TOOL_06, OperationRepository.TOOL_07, OperationRepository.TOOL_08,
                OperationRepository.TOOL_09, OperationRepository.TOOL_10, OperationRepository.TOOL_11, OperationRepository.TOOL_12,
                OperationRepository.TOOL_13, OperationRepository.TOOL_14, OperationRepository.TOOL_15, OperationRepository.TOOL_16,
                OperationRepository.TOOL_17, OperationRepository.TOOL_18, OperationRepository.TOOL_19, OperationRepository.TOOL_20,
                OperationRepository.TOOL_21});
        startActivityForResult(intent, REQUEST_TOOLS);
    }
    
    private void openChatOrWeb(ClassTask task, JSONObject optJson) {
        try {
            // Status 2 only shows a notice dialog, status 0 opens the task URL, and any other
            // status opens the course chat.
            if (task.getStatus() == 2) {
                CustomerDialog dialog = new CustomerDialog(getContext());
                dialog.setMessage(getResources().getString(R.string.class_task_student_feed_back_tips));
                dialog.setPositiveButton("知道了", null);
                dialog.show();
            } else if (task.getStatus() == 0) {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(optJson.optString("url"));
                params.setUseClientTool(2);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            } else {
                JSONObject chatJson = optJson.optJSONObject("courseChatInfo");
                ChatCourseInfo chatInfo = null;
                // The chat opens only when courseChatInfo parses to an info with a non-blank chat
                // id; loadTimestamp is forwarded only when positive.
                if (chatJson != null) {
                    chatInfo = JsonParser.getInstance().fromJson(chatJson.toString(), ChatCourseInfo.class);
                }
                if (chatInfo != null && !StringUtils3.isBlank(chatInfo.getChatid())) {
                    Intent intent = new Intent(getActivity(), CourseChatActivity.class);
                    intent.putExtra("chatCourseInfo", chatInfo);
                    intent.putExtra("imGroupName", chatInfo.getChatid());
                    long time = optJson.optLong("loadTimestamp", 0);
                    if (time > 0) {
                        intent.putExtra("firstMsgTime", time);
                    }
                    intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_32);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any failure, including JSON parsing, is logged and the tap opens nothing.
            e.printStackTrace();
        }
    }
    
    private void openLiveByStatus(ClassTask task, JSONObject optJson) {
        int status = optJson.optInt("status", 0);
        String description = optJson.optString("description");
        // Live statuses 0, 1 and 3 start playback; any other status is handled as a replay.
        if (status == 0 || status == 1 || status == 3) {
            // With the client tool available, playback goes to the floating player only when its
            // state is 1; otherwise the tool is opened.
            if (ClientToolUtil.isClientToolAvailable()) {
                if (ClientToolUtil.getClientState() == 1) {
                    LiveParams lp = parseLiveParams(description, status);
                    if (lp == null) {
                        return;
                    }
                    // Parameters equal to those the floating view already plays bring up a dialog
                    // instead of restarting playback.
                    if (lp.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                        CustomerDialog dialog = new CustomerDialog(getContext());
                        dialog.setMessage("此直播正在观看")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return;
                    }
                    try {
                        LivePlayerManager.getInstance().getFloatView().play(lp, task.getTypeTitle());
                    } catch (LiveException e) {
                        Logger.error("live_tag", Log.getStackTraceString(e));
                    }
                } else {
                    ClientToolUtil.openClientTool(context);
                }
            } else {
                try {
                    // Without the client tool, the description must be valid JSON. isYunShi 1
                    // selects the app.valsazo launcher; any other value selects the
                    // app.live.player launcher, which receives the raw description.
                    JSONObject paramJson = new JSONObject(description);
                    LiveParams params = JsonParser.getInstance().fromJson(paramJson.toString(), LiveParams.class);
                    if (params == null) {
                        return;
                    }
                    if (params.getIsYunShi() == 1) {
                        app.valsazo.ui.LiveLauncher.openLivePlayer(context, params, task.getTypeTitle());
                    } else {
                        LiveLauncher.launchLive(context, description, task.getTypeTitle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // ifReview 1 shows only a dialog. Other replays go to the client tool when present,
            // otherwise to the same two launchers as live playback.
            if (task.getIfReview() == 1) {
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setMessage("此直播不支持回看")
                        .setPositiveButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                if (ClientToolUtil.isClientToolAvailable()) {
                    ClientToolUtil.openClientTool(context);
                } else {
                    try {
                        JSONObject paramJson = new JSONObject(description);
                        LiveParams params = JsonParser.getInstance().fromJson(paramJson.toString(), LiveParams.class);
                        if (params == null) {
                            return;
                        }
                        if (params.getIsYunShi() == 1) {
                            app.valsazo.ui.LiveLauncher.openLiveReplay(context, params, task.getTypeTitle());
                        } else {
                            LiveLauncher.launchReplay(context, description, task.getTypeTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    private void parseCountResult(Result result) {
        // Rewrites result from its raw JSON: status 1 sets status 1 and the data to the count
        // integer, and any other status sets 0. Blank raw data leaves result untouched, and parse
        // errors are only logged.
        String rawData = result.getRawData();
        if (StringUtils3.isBlank(rawData)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(rawData);
            int status = json.optInt("status");
            if (status == 1) {
                int data = json.optInt("count");
                result.setStatus(1);
                result.setData(data);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void openResource(Resource resource) {
        if (resource != null) {
            // Only YunPan contents are opened. The checks run in order, so a file matching video
            // or audio goes to loadCloudMedia first. PPT, PDF, Excel and Doc files open the pan
            // preview URL, and other files go to ResourceLauncher.
            Object param = resource.getContents();
            if (param instanceof YunPan) {
                YunPan pan = (YunPan) param;
                boolean isVideo = DalneTiaUtils.isVideoFile(pan);
                boolean isAudio = DalneTiaUtils.isAudioFile(pan);
                boolean isImage = DalneTiaUtils.isImageFile(pan);
                boolean isPpt = DalneTiaUtils.isPptFile(pan);
                boolean isPdf = DalneTiaUtils.isPdfFile(pan);
                boolean isExcel = DalneTiaUtils.isExcelFile(pan);
                boolean isDoc = DalneTiaUtils.isDocFile(pan);
                if (isVideo || isAudio) {
                    loadCloudMedia(pan);
                } else if (isImage) {
                    openImagePreview(pan);
                } else if (isPpt) {
                    openYunPanWeb(pan);
                } else if (isPdf) {
                    openYunPanWeb(pan);
                } else if (isExcel) {
                    openYunPanWeb(pan);
                } else if (isDoc) {
                    openYunPanWeb(pan);
                } else {
                    ResourceLauncher resourceBridge = new ResourceLauncher();
                    resourceBridge.launchWithLogin(getContext(), this, resource);
                }
            }
        }
    }
    
    /**
     * Must be called before onCreateView, along with setCourse and setClazz.
     */
    public void setCurriculum(Curriculum curriculum) {
        this.curriculum = curriculum;
    }
    
    // replaces the item of a reloaded task when its status has not changed
    private void updateTaskItem(Result result, ClassTask src) {
        // pendingTasks is cleared first, whatever the result. When the status has changed, the
        // rows are kept as they are, but the adapter is still notified on status 1.
        pendingTasks.clear();
        if (result.getStatus() == 1) {
            ClassTask task = (ClassTask) result.getData();
            if (task.getStatus() == src.getStatus()) {
                Iterator<ClassTaskItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    ClassTaskItem element = iterator.next();
                    // Only the first task row with the same aid is replaced.
                    if (element.getItemType() == ClassTaskItem.ITEM_TYPE_TASK && Objects.equals(element.getClassTask().getAid(), task.getAid())) {
                        element.setClassTask(task);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Opens the image viewer on success.
     */
    private void openImageUrl(Result result) {
        // A missing object, an empty http address or a non-1 status each show the same error
        // toast; otherwise a single URL opens at index 0.
        if (result.getStatus() == 1) {
            CloudObject cloudObject = (CloudObject) result.getData();
            if (cloudObject == null || StringUtils3.isEmpty(cloudObject.getHttp())) {
                ToastUtils2.showToast(getContext(), "获取图片地址出错！");
                return;
            }
            ArrayList<String> urls = new ArrayList<>();
            urls.add(cloudObject.getHttp());
            TopicImageViewerActivity.launchWithUrls(getContext(), urls, 0);
        } else {
            ToastUtils2.showToast(getContext(), "获取图片地址出错！");
        }
    }
    
    private void playCloudMedia(CloudMediaResponse response, YunPan yunpan) {
        // Set before anything else so uploadPpt later plays this file. HD is preferred, and SD is
        // used when HD is blank.
        selectedPan = yunpan;
        if (response.getResult()) {
            CloudVideoObject object = response.getData();
            if (object != null) {
                String url = object.getHd();
                if (StringUtils3.isBlank(url)) {
                    url = object.getSd();
                }
                ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
                int status = manager.getStatus();
                // Cast status 1 hands the media to the cast manager: videos with all three
                // clarities, other files with the chosen URL. Otherwise videos open
                // ExtendPlayerActivity and other files play through uploadPpt.
                if (status == 1) {
                    if (DalneTiaUtils.isVideoFile(yunpan)) {
                        manager.openCastWebPage(getContext(), url, object.getHd(), object.getSd(), object.getMd(), yunpan.getName());
                    } else {
                        manager.openMediaPlayer(getContext(), url, yunpan.getName());
                    }
                } else {
                    if (DalneTiaUtils.isVideoFile(yunpan)) {
                        Intent intent = new Intent(getContext(), ExtendPlayerActivity.class);
                        VideoItem playItem = buildVideoItem(object);
                        Bundle extras = new Bundle();
                        extras.putParcelable("videoItem", playItem);
                        extras.putBoolean("videoCompleteExist", true);
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else {
                        openDalneTiaTask();
                    }
                }
            }
        } else {
            // A failed response shows its own message, or a fixed fallback when it has none.
            if (StringUtils3.isBlank(response.getMsg())) {
                ToastUtils2.showToast(getContext(), "暂时无法播放，请稍后再试!");
            } else {
                ToastUtils2.showToast(getContext(), response.getMsg());
            }
        }
    }
    
    private VideoItem buildVideoItem(CloudVideoObject object) {
        // Adds one clarity per non-empty URL, in HD, SD, MD order. For example, HD and MD set with
        // SD empty gives [HD, MD]. The item name stays empty.
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> carityList = new ArrayList<>();
        if (!StringUtils3.isEmpty(object.getHd())) {
            ClarityItem i = new ClarityItem();
            i.setType("HD");
            i.setUrl(object.getHd());
            i.setClarityString(getString(R.string.clarity_HD));
            carityList.add(i);
        }
        if (!StringUtils3.isEmpty(object.getSd())) {
            ClarityItem i = new ClarityItem();
            i.setType("SD");
            i.setUrl(object.getSd());
            i.setClarityString(getString(R.string.clarity_SD));
            carityList.add(i);
        }
        if (!StringUtils3.isEmpty(object.getMd())) {
            ClarityItem i = new ClarityItem();
            i.setType("MD");
            i.setUrl(object.getMd());
            i.setClarityString(getString(R.string.clarity_MD));
            carityList.add(i);
        }
        address.setCarityList(carityList);
        item.setAddress(address);
        item.setName("");
        return item;
    }
    
    private void refreshAfterItemUpdate(Result result, ClassTaskItem item) {
        // Only status 1 resets folding and reloads the list.
        if (result.getStatus() == 1) {
            forceReload = false;
            loadTasks(true);
        }
        return;
    }
    
    private void applyTaskList(Result result, boolean refresh) {
        // A non-1 status ends the refresh and shows the server message.
        if (result.getStatus() != 1) {
            refreshLayout.finishRefresh();
            ToastUtils2.showToast(getContext(), result.getMessage());
            return;
        }
        try {
            // activeVersion becomes 0 when the raw JSON lacks it; a parse error keeps the previous
            // value.
            if (!StringUtils3.isBlank(result.getRawData())) {
                JSONObject json = new JSONObject(result.getRawData());
                activeVersion = json.optInt("activeVersion");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both calls report that the list is not empty and that no more pages follow.
        taskList.loadMoreFinish(false, false);
        loadMoreFooter.finishLoad(false, false);
        if (result != null) {
            Map<Integer, List<ClassTaskItem>> groupedItems = (Map<Integer, List<ClassTaskItem>>) result.getData();
            // The map is cached before headers are inserted, so the editor receives the lists
            // without synthetic group rows.
            saveGroupedItems(groupedItems);
            List<ClassTaskItem> data = buildGroupedItems(groupedItems);
            if (data != null) {
                refreshLayout.finishRefresh();
                fetchedItems.clear();
                fetchedItems.addAll(data);
                refreshItemList();
                
                // Folding is applied again after the rebuild because refreshItemList always
                // restores the ended rows.
                if (forceReload) {
                    applyFoldState(true);
                }
            }
            updateEmptyViews();
        }
    }
    
    // group headers: 30577 not started, 30578 in progress, 30579 ended
    private List<ClassTaskItem> buildGroupedItems(Map<Integer, List<ClassTaskItem>> dataMap) {
        // The map must hold all three keys, since addAll on a missing list throws. endedItems is
        // replaced here, so applyFoldState works on the new ended block. Headers are added only to
        // non-empty lists, and the result runs in-progress, not-started, ended; for example, 0
        // running, 2 not started and 1 ended give [not-started header, 2 tasks, ended header, 1
        // task].
        List<ClassTaskItem> startedList = new ArrayList<>();
        endedItems = new ArrayList<>();
        List<ClassTaskItem> unstartedList = new ArrayList<>();
        List<ClassTaskItem> sortedList = new ArrayList<>();
        unstartedList.addAll(dataMap.get(ClassTaskCache.KEY_UNSTARTED));
        startedList.addAll(dataMap.get(ClassTaskCache.KEY_STARTED));
        endedItems.addAll(dataMap.get(ClassTaskCache.KEY_ENDED));
        
        ClassTaskItem gItem1 = new ClassTaskItem();
        TaskGroup group1 = new TaskGroup();
        group1.setId(30577L);
        group1.setName("未开始");
        group1.setType(-1);
        gItem1.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        gItem1.setTaskGroup(group1);
        if (!unstartedList.isEmpty()) {
            unstartedList.add(0, gItem1);
        }
        
        ClassTaskItem gItem2 = new ClassTaskItem();
        TaskGroup group2 = new TaskGroup();
        group2.setId(30578L);
        gItem2.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        group2.setName("进行中");
        group2.setType(-1);
        gItem2.setTaskGroup(group2);
        if (!startedList.isEmpty()) {
            startedList.add(0, gItem2);
        }
        
        ClassTaskItem gItem3 = new ClassTaskItem();
        gItem3.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        TaskGroup group3 = new TaskGroup();
        group3.setId(30579L);
        group3.setName("已结束");
        group3.setType(-1);
        gItem3.setTaskGroup(group3);
        if (!endedItems.isEmpty()) {
            endedItems.add(0, gItem3);
        }
        
        sortedList.addAll(startedList);
        sortedList.addAll(unstartedList);
        sortedList.addAll(endedItems);
        return sortedList;
    }
    
    public LiveParams parseLiveParams(String description, int status) {
        LiveParams lp = null;
        // Params are parsed whenever a description is given.
        if (description != null) {
            // The description is normalized before parsing; the result is null when it is null or
            // parses to nothing.
            description = JsonParser.normalizeJson(description);
            lp = JsonParser.getInstance().fromJson(description, LiveParams.class);
        }
        return lp;
    }
    
    private void openGroupMissionEditor(ClassTask task, int from) {
        // Opens GroupMissionEditFragment in mode 1 with the task aid as a string and the given
        // from value.
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", from);
        bundle.putString("aid", task.getAid() + "");
        FragmentLauncher.startFragment(getContext(), GroupMissionEditFragment.class, bundle);
    }
    
    private List<MissionListData> buildMissionList(List<Attachment> attachments, List<MissionGroup> missionGroups) {
        // One entry per mission group, in missionGroups order, each holding the attachments whose
        // course-chat plan id equals the group id. Groups with no match get an empty list, and
        // attachments without course-chat data are skipped.
        List<MissionListData> list = new ArrayList<>();
        for (MissionGroup group : missionGroups) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(group);
            List<Attachment> missions = new ArrayList<>();
            for (Attachment att : attachments) {
                AttChatCourse attChatCourse = att.getAtt_chat_course();
                if (attChatCourse != null && StringUtils3.isEqual(group.getId(), attChatCourse.getPlanId())) {
                    missions.add(att);
                }
            }
            data.setMissionList(missions);
            list.add(data);
        }
        return list;
    }
    
    // copies edited group names back into the list
    private void applyMovedItems(ClassTaskCache cache) {
        // Only task-group rows are updated, matched by group id against the cache's
        // KEY_GROUP_NAMES list; the rows and their order stay as they are.
        Iterator<ClassTaskItem> iterator = items.iterator();
        List<ClassTaskItem> groupList = cache.getGroupedItems().get(ClassTaskCache.KEY_GROUP_NAMES);
        while (iterator.hasNext()) {
            ClassTaskItem item = iterator.next();
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                for (ClassTaskItem groupItem : groupList) {
                    if (groupItem.getTaskGroup().getId() == item.getTaskGroup().getId()) {
                        item.getTaskGroup().setName(groupItem.getTaskGroup().getName());
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
    
    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }
    
    public void setCourse(Course course) {
        this.course = course;
    }
    
    private void resetAndReload(Result result) {
        // Any non-blank raw response resets folding and reloads the list; the response status is
        // not read.
        if (!StringUtils3.isBlank(result.getRawData())) {
            forceReload = false;
            loadTasks(true);
        }
        return;
    }
    
    private void loadCloudMedia(YunPan pan) {
        // Fetches playable addresses by resid and objectId; loading and error states are ignored,
        // and a success goes to playCloudMedia.
        CourseRepository4.getInstance().loadCloudSlides(pan.getResid(), pan.getObjectId()).observe(this, new Observer<Resource2<CloudMediaResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudMediaResponse> state) {
                if (state.isLoading()) {
                } else if (state.isSuccess()) {
                    playCloudMedia(state.data, pan);
                } else if (state.isError()) {
                }
            }
        });
    }
    
    private void openTopicDiscussion(ClassTask classTask) {
        // Reached for not-started topic tasks; passes the course, the current class and the task.
        Intent intent = new Intent(getActivity(), ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        bundle.putParcelable("editClassTask", classTask);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }
    
    private void loadItemAidStatus(final ClassTaskItem item) {
        String aid = item.getClassTask().getAid();
        // Sends the task aid with 1 to loadCourseLevel. The container covers the wait, and a
        // status 1 reply reloads the list through refreshAfterItemUpdate.
        CourseRepository4.getInstance().loadCourseLevel(aid, 1).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> state) {
                if (state.isLoading()) {
                    loadingContainer.setVisibility(View.VISIBLE);
                } else if (state.isSuccess()) {
                    loadingContainer.setVisibility(View.GONE);
                    refreshAfterItemUpdate(state.data, item);
                } else if (state.isError()) {
                    loadingContainer.setVisibility(View.GONE);
                }
            }
        });
    }
    
    private void applyActiveCount(Result result) {
        // Stores the count and refreshes the empty texts only on status 1.
        if (result.getStatus() == 1) {
            taskCount = (int) result.getData();
            updateEmptyViews();
        }
    }
    
    public void deleteTaskItem(final ClassTaskItem item) {
        String message = getResources().getString(R.string.activity_delete_message);
        ClassTask task = item.getClassTask();
        // Not-started tasks get a different confirmation text; only the delete button continues,
        // to loadItemAidStatus.
        if (task != null && task.getStatus() == 0) {
            message = getResources().getString(R.string.something_delete_resource);
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setContent(message).setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadItemAidStatus(item);
            }
        }).setNegativeButton(com.fanzhou.R.string.dialog_cancel_button, null);
        dialog.show();
    }
    
    private void applyPptList(Result result) {
        // Each ClassPPT becomes a PPT row. A null or empty list leaves the previous pptItems in
        // place, and a non-1 status only shows the message.
        if (result.getStatus() == 1) {
            ClassTaskData data = (ClassTaskData) result.getData();
            if (data != null && data.getData() != null) {
                List<ClassTaskItem> list = new ArrayList<>();
                List<ClassPPT> classPPTList = data.getData().getList();
                if (classPPTList != null && !classPPTList.isEmpty()) {
                    for (ClassPPT cp : classPPTList) {
                        ClassTaskItem item = new ClassTaskItem();
                        item.setItemType(ClassTaskItem.ITEM_TYPE_PPT);
                        item.setClassPPT(cp);
                        list.add(item);
                    }
                    pptItems.clear();
                    pptItems.addAll(list);
                    refreshItemList();
                }
            }
            updateEmptyViews();
        } else {
            ToastUtils2.showToast(getContext(), result.getMessage());
        }
    }
    
    private void saveGroupedItems(Map<Integer, List<ClassTaskItem>> dataMap) {
        ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
        // The editor screens read these lists from the same singleton.
        cache.setGroupedItems(dataMap);
    }
    
    private void openChapterDetail(ClassTask task, JSONObject optJson) {
        // Opens the first chapter of chapterList. The course id sent is the id inside chapterData,
        // not this fragment's course. Missing data opens nothing, and JSON errors are logged.
        try {
            String chapterData = optJson.optString("chapterData");
            if (!StringUtils3.isBlank(chapterData)) {
                JSONObject json = new JSONObject(chapterData);
                JSONArray jsonArr = json.optJSONArray("chapterList");
                String courseId = json.optString("id");
                if (jsonArr != null && jsonArr.length() > 0) {
                    JSONObject catalog = jsonArr.getJSONObject(0);
                    if (catalog != null) {
                        String id = catalog.optString("id");
                        Intent intent = new Intent(getActivity(), ChapterDetailActivity.class);
                        intent.putExtra("knowledgeId", id);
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
    
    private void openNotice(JSONObject optJson) {
        Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
        int noticeId = optJson.optInt("noticeId");
        // A missing noticeId reads as 0 through optInt, so nothing opens.
        if (noticeId == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("isMirror", course.isMirror);
        bundle.putInt("noticeId", noticeId);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    private void openImagePreview(YunPan pan) {
        // Builds one preview item from the pan's object id, resid and name, with the edit, option
        // and origin-only flags set to 1, and opens it at index 0 with animation.
        ArrayList list = new ArrayList();
        TopicImage topicImage = new TopicImage();
        PreviewConfig config = new PreviewConfig();
        ImageObject imageObject = new ImageObject();
        config.setEdit(1);
        imageObject.setNeedLoadUrl(1);
        imageObject.setPreviewName(pan.getName());
        imageObject.setObjectId(pan.getObjectId());
        imageObject.setResId(pan.getResid());
        topicImage.setImageObject(imageObject);
        config.setShowOpt(1);
        config.setJustShowOriginImg(1);
        topicImage.setConfig(config);
        list.add(topicImage);
        TopicImageViewerActivity.launchWithItemsAnim(this.getContext(), list, 0, true);
        return;
    }
    
    // topic tasks (type 5) are not sent to the screen
    private void castTaskExtra(ClassTask task) {
        if (task.getActiveType() == 5) {
            return;
        }
        ClassCastScreenManager.getInstance().sendToScreen(task.getExtraInfo());
    }
    
    public void openTaskItem(ClassTaskItem item) {
        // Rows other than task rows and PPT rows do nothing when tapped.
        if (item == null) {
            return;
        }
        try {
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                ClassTask task = item.getClassTask();
                int taskStatus = task.getStatus();
                String aid = task.getAid();
                JSONObject optJson = null;
                // Blank extraInfo leaves optJson null, and most branches then open nothing;
                // malformed JSON goes to the catch.
                if (!StringUtils3.isEmpty(task.getExtraInfo())) {
                    optJson = new JSONObject(task.getExtraInfo());
                }
                // Running tasks with a real aid are remembered so onResume can refresh their row
                // afterwards.
                if (!Objects.equals("0", task.getAid()) && task.getStatus() == 1) {
                    pendingTasks.add(task);
                }
                castTaskExtra(task);
                // The checks run in order: a not-started live task (17) and a type-27 task that is
                // not running both fall through to the final else and open the extraInfo url.
                if (task.getActiveType() == 17 && taskStatus != 0) {
                    if (optJson != null) {
                        openLiveByStatus(task, optJson);
                    }
                } else if (task.getActiveType() == 5) {
                    if (taskStatus != 0) {
                        if (optJson != null) {
                            String topicId = optJson.optString("topicId", "");
                            String groupId = optJson.optString("groupId", "");
                            // A blank topicId with a non-blank groupId passes this check, and then
                            // Integer.valueOf throws NumberFormatException, which this method's
                            // catch handles.
                            if (StringUtils3.isBlank(topicId) && StringUtils3.isBlank(groupId)) {
                                ToastUtils2.showToast(getActivity(), "小组id不能为空");
                                return;
                            }
                            TopicBodyFragment.openTopicDetail(context, groupId, "", "", Integer.valueOf(topicId).intValue(), aid);
                        }
                    } else {
                        openTopicDiscussion(task);
                    }
                } else if (task.getActiveType() == 27 && taskStatus == 1) {
                    WebLauncher launcher = WebLauncher.getInstance();
                    // The class carries the course so the class page opens with both.
                    clazz.course = course;
                    launcher.openClazzPage(context, clazz, true);
                } else if (task.getActiveType() == 44) {
                    // optJson is null when extraInfo is empty; such tasks open nothing here.
                    if (optJson != null) {
                        openResourceFromJson(optJson);
                    }
                } else if (task.getActiveType() == 45) {
                    if (optJson != null) {
                        openNotice(optJson);
                    }
                } else if (task.getActiveType() == 46) {
                    openChatOrWeb(task, optJson);
                } else if (task.getActiveType() == 48) {
                    if (optJson != null) {
                        openChapterDetail(task, optJson);
                    }
                } else if (task.getActiveType() == 58) {
                    if (optJson != null) {
                        openNoteEditor(task, optJson);
                    }
                } else {
                    if (optJson != null) {
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(optJson.optString("url"));
                        params.setUseClientTool(2);
                        Intent intent = new Intent(context, WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", params);
                        startActivity(intent);
                    }
                }
            } else if (item.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
                // PPT rows open their extraInfo url, or nothing when extraInfo is empty.
                ClassPPT classPPT = item.getClassPPT();
                JSONObject optJson = null;
                if (!StringUtils3.isEmpty(classPPT.getExtraInfo())) {
                    optJson = new JSONObject(classPPT.getExtraInfo());
                }
                if (optJson != null) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(optJson.optString("url"));
                    params.setUseClientTool(2);
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }
    
    private void openYunPanWeb(YunPan pan) {
        WebViewerParams params = new WebViewerParams();
        // The preview URL is built from the pan's object id, and the title is the file name.
        params.setUrl(ApiUrls2.panScreenFileUrl(pan.getObjectId()));
        params.setUseClientTool(2);
        params.setTitle(pan.getName());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    
    // 0: not started, 1: in progress, 2: ended; decided by the nearest group header above position
    private int findGroupState(TaskGroup group, int position) {
        // The subList size minus one is just position - 1, so the walk starts at the row above.
        // The first group header met decides; an unknown header id, or no header at all, gives 0.
        // For example, a 30578 header at index 3 with position 4 gives 1.
        int index = items.subList(0, position).size() - 1;
        for (int i = index; i >= 0; i--) {
            ClassTaskItem item = items.get(i);
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
                if (item.getTaskGroup().getId() == 30577L) {
                    return 0;
                } else if (item.getTaskGroup().getId() == 30578L) {
                    return 1;
                } else if (item.getTaskGroup().getId() == 30579L) {
                    return 2;
                }
                return 0;
            } else {
                continue;
            }
        }
        return 0;
    }
    
    private void openResourceFromJson(JSONObject optJson) {
        String resourceData = optJson.optString("resourceData");
        if (!StringUtils3.isBlank(resourceData)) {
            Resource resource = JsonParser.getInstance().fromJson(resourceData, Resource.class);
            // The cataid picks the opener: one value goes to openResource for pan files, another
            // to openWebResource, and any other to ResourceLauncher.
            if (StringUtils3.isEqual(resource.getCataid(), "100000019")) {
                openResource(resource);
            } else if (StringUtils3.isEqual(resource.getCataid(), "100000015")) {
                openWebResource(resource);
            } else {
                ResourceLauncher resourceBridge = new ResourceLauncher();
                resourceBridge.launchWithLogin(getContext(), this, resource);
            }
        }
        return;
    }
    
    private SwipeMenuItem buildSwipeMenuItem(String text, int color) {
        textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 16.0F));
        // Width is the label measured at 16sp plus 24dp of padding. A text colour of -1 is opaque
        // white, and a height of -1 equals MATCH_PARENT.
        int width = (int) textPaint.measureText(text) + DisplayUtils.dp2px(getContext(), 24.0F);
        return new SwipeMenuItem(getContext()).setBackgroundColor(color).setText(text).setTextColor(-1).setTextSize(16).setWidth(width).setHeight(-1);
    }
    
    private void uploadPpt() {
        // Plays selectedPan as a one-item list through SubjectAudioPlayer, starting at index 0; it
        // relies on playCloudMedia having set selectedPan.
        SubjectAudioPlayer player = SubjectAudioPlayer.getInstance();
        List<DalneTiaFile1> list = new ArrayList<>();
        list.add(DalneTiaUtils.convertToDalneTiaFile(selectedPan));
        player.playFromFragment(this, list, 0);
    }
    
    private String buildPptDataParam(YunPan pan) {
        // Builds a "pptData=" field holding JSON. A blank suffix is taken from the name after its
        // last dot: "a.pptx" gives "pptx", and a name with no dot gives the whole name because
        // lastIndexOf returns -1. resid is added only when non-blank.
        JSONObject json = new JSONObject();
        try {
            json.put("objectId", pan.getObjectId());
            json.put("size", pan.getSize());
            String name = pan.getName();
            json.put("name", name);
            String suffix = pan.getSuffix();
            if (StringUtils3.isBlank(suffix)) {
                suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
            }
            json.put("suffix", suffix);
            if (!StringUtils3.isBlank(pan.getResid())) {
                json.put("resid", pan.getResid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "pptData=" + json.toString();
    }
    
    public void onPageRefresh() {
    }
}
