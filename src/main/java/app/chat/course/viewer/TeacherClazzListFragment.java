/*
 * Shows the clazzes of one course to its teacher and hands each shortcut, clazz row and swipe
 * action off to another screen. onCreateView builds a skeleton Course from the arguments, builds
 * the views, then loads the authority and the course detail through TeacherCourseModel LiveData.
 * Each successful course load goes through bindCourseAndCheckChat into bindCourseClazzesAction,
 * which refills the shared clazzes list. The authority decides which header items, toolbar action
 * and swipe actions appear. The course field is replaced whenever fresher data arrives. EventBus
 * events, activity results and screen-cast callbacks all trigger reloads or button updates.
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
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.misavio.aphone.ui.course.ClazzSearchActivity;
import com.elnoren.misavio.aphone.ui.course.CourseArgs;
import com.elnoren.misavio.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.misavio.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.CourseSetting;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.ui.ClazzSortActivity;
import com.elnoren.mobile.course.ui.CourseMangeActivity;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.misavio.model.HeaderItem;
import com.elnoren.mobile.misavio.ui.ClassPPTActivity;
import com.elnoren.mobile.misavio.ui.ClassTaskActivity;
import com.elnoren.mobile.misavio.ui.CreateClassActivity;
import com.elnoren.mobile.misavio.view.TeacherClazzListHeader;
import com.elnoren.mobile.misavio.viewmodel.TeacherCourseModel;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.fanzhou.loader.Result;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.WebAppUrls;
import app.alarm.AlarmEventListener;
import app.alarm.ProgressListener;
import app.chat.course.event.CreateClazzEvent;
import app.course.repository.CourseRepository2;
import course.api.CourseUrls;
import app.course.api.SmartAssistantManager;
import app.course.api.cache.CourseCache;
import e.g.u.course.model.LabeledCount;
import app.course.data.CourseRepository;
import app.course.data.WebLauncher;
import app.course.data.dialog.InviteCodeDialog;
import app.course.list.MyCourseManager;
import app.resource.table.ResourceLogDao;
import app.misavio.settings.ApiUrls;
import app.group.select.GroupNavigator;
import app.lifecycle.FragmentLauncher;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.network.Resource2;
import notice.folder.edit.NoticeListFragment;
import app.recent.RecentSyncManager;
import app.base.BaseFragment;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.verify.VerifyCallback;
import e.g.u.f2.location.WebViewerLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the search bar. All other clicks go to the listener
 * fields declared below.
 */
public class TeacherClazzListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created on the first QR code display and reused after that. editClassName reads it to rename
     * the clazz shown in an open dialog.
     */
    public InviteCodeDialog qrCodeDialog;

    /**
     * Starts as a skeleton holding only id, name, isMirror and fid from CourseParams. Later it is
     * replaced by the server copy or by the copy an activity result returns, so no method should
     * cache a reference to it.
     */
    public Course course;
    /**
     * Stays null until the loadAuthority observer fires. buildHeaderItemAction reads its flags,
     * while updateMenuItems and the adapter tolerate null.
     */
    public CourseAuthority authority;
    /**
     * Read from the "from" argument, default 0. A value of 1 hides the toolbar, search bar, header
     * and screen-cast control, and makes onActivityResult ignore class task results.
     */
    public int fromSource;
    public CToolbar toolbar;
    public View screenCastLayout;
    public TextView screenControlText;
    public TextView deleteTipText;

    public View loadingView;
    public TextView noClazzMessage;
    public SwipeRecyclerView clazzRecyclerView;
    public TeacherClazzAdapter clazzAdapter;
    public TeacherClazzListHeader header;
    public StiffSearchBar searchBar;
    /**
     * Rows shown by the adapter. Item and swipe-menu listeners index into it by position. It is
     * refilled in place with clear and addAll, both by course loads and by keyword searches.
     */
    public List<Clazz> clazzes = new ArrayList<>();
    public ChatCourseInfo chatCourseInfo;
    /**
     * Set true once clazzes have been bound. loadCourseAction reads it to decide whether a reload
     * shows the loading view, and it is reset when a load returns no course.
     */
    public boolean courseLoaded = false;
    public static final int ROLE_TEACHER = 1;   //老师
    /**
     * Request codes for startActivityForResult. REQUEST_CLAZZ_EDIT is shared by the rename and
     * sort screens, and both only need a reload afterwards.
     */
    public static final int REQUEST_CLASS_TASK = 33027;
    public static final int REQUEST_COURSE_MANAGE = 33028;
    public static final int REQUEST_CLAZZ_EDIT = 33031;
    /**
     * Last screen-cast status received, -1 before any. updateScreenCastButtonAction shows the
     * "close" look for 1 and the "open" look for every other value.
     */
    public int screenCastState = -1;
    public SmartAssistantManager castPresenter;
    /**
     * Swipe actions for each row. LabeledCount.name holds the title and LabeledCount.count holds a
     * color resource id. The list order defines the index that menuItemClickListener receives.
     */
    public List<LabeledCount> menuItems = new ArrayList<>();
    public TeacherCourseModel courseModel;


    /**
     * Only the invite-code action does anything: it fetches the clazz QR code and opens the invite
     * dialog.
     */
    public TeacherClazzAdapter.OnClazzActionListener clazzItemListener = new TeacherClazzAdapter.OnClazzActionListener() {
        @Override
        public void onInviteCodeClick(Clazz clazz) {
            retryClazzQrCode(clazz);
        }

        @Override
        public void onChatClick(Clazz clazz) {

        }

        @Override
        public void onStatisticClick(Clazz clazz) {

        }

        @Override
        public void onDiscussClick(Clazz clazz) {

        }
    };

    /**
     * Forwards header callbacks. Item taps are dispatched by title in handleHeaderItemAction.
     */
    public TeacherClazzListHeader.OnItemOperationListener headerListener = new TeacherClazzListHeader.OnItemOperationListener() {
        @Override
        public void onItemClick(HeaderItem item) {
            handleHeaderItemAction(item);
        }

        @Override
        public void onSearchClick() {
            openClazzSearchAction();
        }

        @Override
        public void onVideoClick() {
            playCloudVideo();
        }

        @Override
        public void onCreateClazzClick() {
            openCreateClass();
        }
    };

    /**
     * Opens the class task screen for result, so its outcome reaches the REQUEST_CLASS_TASK branch
     * of onActivityResult.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Clazz clazz = clazzes.get(position);
            openClassTask(clazz, REQUEST_CLASS_TASK);
        }
    };

    /**
     * Sorting by long press is offered only when the loaded course role equals ROLE_TEACHER.
     */
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            //老师长按班级排序
            if (course != null && course.role == ROLE_TEACHER) {
                openClazzSortAction();
            }
        }
    };

    /**
     * Maps a swipe-menu tap to an action by comparing the title at menuItems[direction] with the
     * same string resources that updateMenuItems used. For example, a teacher with courseset 1
     * gets [sort, rename, delete], so direction 2 matches the delete title.
     */
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Drops rapid repeated taps.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Clazz clazz = clazzes.get(position);
            int direction = menuBridge.getPosition();
            // The menu is closed before acting, so it does not stay open behind a dialog or a new
            // screen.
            menuBridge.closeMenu();
            LabeledCount action = menuItems.get(direction);
            String title = action.name;
            if (StringUtils3.isEqual(getResources().getString(R.string.clazz_option_sort), title)) {
                openClazzSortAction();

            } else if (StringUtils3.isEqual(getString(com.fanzhou.R.string.common_rename), title)) {
                openEditClazzAction(clazz);
            } else if (StringUtils3.isEqual(getString(R.string.common_delete), title)) {
                confirmDeleteClazzAction(clazz);
            }
        }
    };

    /**
     * Builds one swipe item per entry of menuItems, in list order, resolving count as a color
     * resource. The menu reflects whatever menuItems holds when the row's menu is created.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu unused, SwipeMenu menu, int viewType) {
            List<LabeledCount> actions = menuItems;
            for (LabeledCount action : actions) {
                SwipeMenuItem menuItem = buildTitleBadgeAction(action.name, getResources().getColor(action.count));
                menu.addMenuItem(menuItem);
            }
        }
    };

    /**
     * Reused by buildTitleBadgeAction to measure titles, so menu widths fit the text.
     */
    public Paint textPaint = new Paint();
    /**
     * Handles a successful chat association: refreshes the user's course list, reloads this
     * course, stamps the chat id and clazz name from chatCourseInfo onto the returned clazz, shows
     * the server message or a default success text, and submits a record of the course, chat and
     * clazz ids.
     */
    public Observer<Result> chatAssociateObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            if (result != null && result.getStatus() == 1) {
                //更新课程对象，重新绑定
                MyCourseManager.getInstance().fetchMyCourses(getContext(), TeacherClazzListFragment.this);
                loadCourseAction();
                Clazz clazz = (Clazz) result.getData();
                clazz.chatid = chatCourseInfo.getChatid();
                clazz.name = chatCourseInfo.getClazzName();

                String message = result.getMessage();
                if (CommonUtils2.isEmpty(message)) {
                    message = getContext().getString(R.string.clazz_chat_associate_course_success);
                }
                ToastUtils2.show(getContext(), message);

                CourseRepository2.getInstance().submitRecord(course.id, clazz.chatid, clazz.id);
            }
        }
    };

    /**
     * Shared by the empty-list message, which opens clazz creation, and by the screen-cast layout.
     * While casting (state 1) a confirm dialog is shown first. Otherwise taps within 300 ms are
     * ignored before the status request is sent.
     */
    public View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewID = v.getId();
            if (viewID == R.id.tv_no_clazz_message) {
                openCreateClass();
            } else if (viewID == R.id.ll_screen_cast) {
                if (screenCastState == 1) {
                    showCloseScreenCastDialog();
                } else {
                    if (CommonUtils.isFastClick(300L)) {
                        return;
                    }
                    startScreenCastAction(false);
                }
            }
        }
    };

    /**
     * The left action acts like the back key. The right action opens course management and is
     * shown only when authority courseset is 1.
     */
    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == TeacherClazzListFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (v == TeacherClazzListFragment.this.toolbar.getRightAction()) {
                openCourseManageAction();
            }
        }
    };

    /**
     * Registered with ClassCastScreenManager in onResume and removed in onDestroy. It stores every
     * pushed status and refreshes the button.
     */
    public ProgressListener screenCastCallback = new ProgressListener() {
        @Override
        public void onProgress(int status) {
            screenCastState = status;
            updateScreenCastButtonAction();
        }
    };


    /**
     * Needs course already set by initArguments, because the toolbar title is read from
     * course.name here.
     */
    private void initView(View view) {
        toolbar = view.findViewById(R.id.toolBar);
        toolbar.getTitleView().setText(course.name);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setText(getResources().getString(R.string.course_manage));
        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        // Stays hidden until buildHeaderItemAction sees courseset == 1.
        toolbar.getRightAction().setVisibility(View.GONE);

        screenCastLayout = view.findViewById(R.id.ll_screen_cast);
        screenControlText = view.findViewById(R.id.tv_screen_control);
        screenCastLayout.setOnClickListener(actionClickListener);

        loadingView = view.findViewById(com.fanzhou.R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        deleteTipText = view.findViewById(R.id.tv_delete_tip);
        deleteTipText.setVisibility(View.GONE);
        noClazzMessage = view.findViewById(R.id.tv_no_clazz_message);
        noClazzMessage.setVisibility(View.GONE);
        clazzRecyclerView = view.findViewById(R.id.rv_clazz);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        clazzRecyclerView.setLayoutManager(layoutManager);

        searchBar = view.findViewById(R.id.serach_bar_clazz);
        searchBar.setHint(getContext().getString(R.string.search_clazz));
        searchBar.setOnClickListener(this);
        // The header is always created, even when it is not attached, because
        // buildHeaderItemAction and updateCourseInfoAction call it unconditionally.
        header = new TeacherClazzListHeader(getContext());

        // fromSource 1 shows only the clazz list, with no header view added to the recycler.
        if (fromSource == 1) {
            searchBar.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            screenCastLayout.setVisibility(View.GONE);
        } else {
            searchBar.setVisibility(View.VISIBLE);
            clazzRecyclerView.addHeaderView(header);
            header.initHeader();
            toolbar.setVisibility(View.VISIBLE);
            screenCastLayout.setVisibility(View.VISIBLE);
        }
        // The listener is set in both branches, so header callbacks still work when the header is
        // attached.
        header.setOnItemOperationListener(headerListener);

        // Listeners and the swipe menu creator are installed before the adapter is set.
        clazzAdapter = new TeacherClazzAdapter(getContext(), clazzes);
        clazzRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        clazzRecyclerView.setOnItemClickListener(itemClickListener);
        clazzRecyclerView.setOnItemLongClickListener(itemLongClickListener);
        clazzRecyclerView.setOnItemMenuClickListener(menuItemClickListener);
        clazzAdapter.setListener(clazzItemListener);
        clazzRecyclerView.setAdapter(clazzAdapter);
    }

    private void initData() {
    }

    /**
     * Authority and course detail are requested in parallel, so their observers may fire in either
     * order.
     */
    private void loadData() {
        loadCourseAuthorityAction();
        loadCourseDetailAction();
    }

    /**
     * Loads the full course and branches three ways. A null course means it was deleted: its
     * recent entry is removed and the host finishes. Role 4 shows a no-authority tip and stops.
     * Any other role replaces this.course and binds the clazzes.
     */
    private void loadCourseDetailAction() {
        loadingView.setVisibility(View.VISIBLE);

        courseModel.loadCourse(course, this).observe(this, new Observer<Result<Course>>() {
            @Override
            public void onChanged(@Nullable Result<Course> result) {
                try {
                    loadingView.setVisibility(View.GONE);
                    if (result != null && result.getStatus() == 1) {
                        // A raw response with an "error" key is ignored silently. The loading view
                        // has already been hidden by then.
                        JSONObject jsonObject = new JSONObject(result.getRawData());
                        if (jsonObject.has("error")) {
                            return;
                        }
                        Course course = result.getData();
                        if (course == null) {
                            deleteTipText.setVisibility(View.VISIBLE);
                            deleteTipText.setText(getResources().getString(R.string.course_already_delete));
                            // The outer this.course is used because the local course is null here.
                            // The recent-entry key is "tea_" plus the course id.
                            ResourceLogDao.getInstance(getContext()).deleteByKey(AccountManager.getInstance().getCurrentAccount().getUid(), "100000002", "tea_" + TeacherClazzListFragment.this.course.id);
                            RecentSyncManager.getInstance().onUpdateEvent("100000002", "tea_" + TeacherClazzListFragment.this.course.id);
                            getActivity().finish();
                        } else {
                            // isMirror and fid are carried over from the argument-built course, so
                            // the values from CourseParams survive the replacement.
                            course.isMirror = TeacherClazzListFragment.this.course.isMirror;
                            course.fid = TeacherClazzListFragment.this.course.fid;
                            TeacherClazzListFragment.this.course = course;
                            if (course.role == 4) {
                                deleteTipText.setVisibility(View.VISIBLE);
                                deleteTipText.setText(getResources().getString(R.string.course_delete_no_authority));
                                toolbar.getRightAction().setVisibility(View.GONE);
                                ResourceLogDao.getInstance(getContext()).deleteByKey(AccountManager.getInstance().getCurrentAccount().getUid(), "100000002", "tea_" + course.id);
                                RecentSyncManager.getInstance().onUpdateEvent("100000002", "tea_" + course.id);
                                return;
                            }
                            updateCourseInfoAction();
                            bindCourseAndCheckChat(course);
                        }
                    } else {
                        // On failure the server message replaces the default error text whenever a
                        // result object exists.
                        loadingView.setVisibility(View.GONE);
                        String errorMsg = "获取课程信息出错！";
                        if (result != null) {
                            errorMsg = result.getMessage();
                        }
                        ToastUtils2.show(getContext(), errorMsg);
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON parse failure of the raw data, is printed
                    // and swallowed, so the screen stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Submits the course id, mirror flag, fid and comma-joined clazz ids of this.course, not of
     * the freshly loaded object.
     */
    private void loadClazzDataAction() {
        courseModel.submitData(course.id, course.isMirror, course.fid, buildClazzIdsAction());

    }

    /**
     * Joins the ids without a trailing comma. For example, ids "11", "12" and "13" give
     * "11,12,13". A null or empty list gives "".
     */
    private String buildClazzIdsAction() {
        List<Clazz> clazzList = course.clazzList;
        String clazzIdGroup = "";
        if (clazzList != null && !clazzList.isEmpty()) {
            for (int i = 0; i < clazzList.size(); i++) {
                Clazz clazz = clazzList.get(i);
                if (i == clazzList.size() - 1) {
                    clazzIdGroup += clazz.id;
                } else {
                    clazzIdGroup += clazz.id + ",";
                }
            }
        }
        return clazzIdGroup;
    }

    /**
     * Reloads only the clazz list. The loading view appears only before the first successful bind.
     * The verify callback re-runs this method once verification passes.
     */
    private void loadCourseAction() {
        if (courseLoaded) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }

        VerifyCallback verifyCallback = new VerifyCallback() {
            @Override
            public void onVerified() {
                loadCourseAction();
            }
        };
        courseModel.loadCourseWithRepo(course, this, verifyCallback).observe(this, new Observer<Result<Course>>() {
            @Override
            public void onChanged(@Nullable Result<Course> result) {
                loadingView.setVisibility(View.GONE);
                if (result != null && result.getStatus() == 1) {
                    Course course = result.getData();
                    if (course != null) {
                        // Only clazzList is copied into this.course. The rest of the fetched
                        // course is passed straight to the binding step.
                        TeacherClazzListFragment.this.course.clazzList = course.clazzList;
                        bindCourseAndCheckChat(course);
                    } else {
                        // Resetting the flag makes the next reload show the loading view again.
                        courseLoaded = false;
                    }
                }
            }
        });
    }


    /**
     * Fetches permissions. After verification it re-runs itself. Each emitted authority rebuilds
     * the header and the swipe actions.
     */
    private void loadCourseAuthorityAction() {
        VerifyCallback verifyCallback = new VerifyCallback() {
            @Override
            public void onVerified() {
                loadCourseAuthorityAction();
            }
        };
        courseModel.loadAuthority(course.id, this, verifyCallback).observe(this, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                authority = courseAuthority;
                buildHeaderItemAction();
                updateMenuItems();
            }
        });
    }

    /**
     * 创建头部数据
     */
    private void buildHeaderItemAction() {
        // Items are added in a fixed order: PPT, chapter (always present), resource, notice,
        // homework, exam, discuss, statistics. Each optional item needs its authority flag to
        // equal 1.
        List<HeaderItem> datas = new ArrayList<>();
        String ppt = getResources().getString(R.string.course_ppt);
        String chapter = getResources().getString(R.string.course_chapter);
        String resource = getResources().getString(R.string.course_teacher_resource);
        String notice = getResources().getString(R.string.course_teacher_notice);
        String homework = getResources().getString(R.string.course_homework);
        String exam = getResources().getString(R.string.course_exam);
        String discuss = getResources().getString(R.string.course_discuss);
        String statistict = getResources().getString(R.string.course_teacher_statistic);
        HeaderItem pptItem = new HeaderItem(ppt, R.drawable.course_teacher_ppt);
        HeaderItem chapterItem = new HeaderItem(chapter, R.drawable.course_chapter_teacher);
        HeaderItem resourceItem = new HeaderItem(resource, R.drawable.course_resources_teacher);
        HeaderItem noticeItem = new HeaderItem(notice, R.drawable.course_teacher_notice);
        HeaderItem homeworkItem = new HeaderItem(homework, R.drawable.course_homework_teacher);
        HeaderItem examItem = new HeaderItem(exam, R.drawable.course_exam_teacher);
        HeaderItem discussItem = new HeaderItem(discuss, R.drawable.course_discuss_teacher);
        HeaderItem statistictItem = new HeaderItem(statistict, R.drawable.course_statistic_teacher);
        if (authority.getAllowedUsePpt() == 1) {
            datas.add(pptItem);
        }
        datas.add(chapterItem);
        if (authority.getInformation() == 1) {
            datas.add(resourceItem);
        }
        if (authority.getNotice() == 1) {
            datas.add(noticeItem);
        }

        if (authority.getHomework() == 1) {
            datas.add(homeworkItem);
        }
        if (authority.getExamine() == 1) {
            datas.add(examItem);
        }
        if (authority.getDiscuss() == 1) {
            datas.add(discussItem);
        }
        if (authority.getStatistics() == 1) {
            datas.add(statistictItem);
        }
        // Course settings in the header are hidden only for courseset 0. The toolbar manage action
        // below needs exactly 1.
        if (authority != null && authority.getCourseset() == 0) {
            header.hideCourseSetting();
        } else {
            header.showCourseSetting();
        }
        if (authority.getCourseset() == 1) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }
        if (clazzAdapter != null) {
            clazzAdapter.setAuthority(authority);
        }
        // Items are cleared first, so repeated authority loads do not duplicate shortcuts.
        header.clearItems();
        header.setUp(datas);
    }

    /**
     * Does nothing when clazzList is null. Otherwise it caches the course, requests clazz data,
     * refills the rows, marks the course loaded and shows the empty-state message if needed.
     */
    private void bindCourseClazzesAction(Course course) {
        if (course.clazzList != null) {
            CourseCache.getInstance(getContext()).save(course);
            // The clazz data request reads this.course, not the parameter. loadCourseAction copies
            // the fetched clazz list into this.course before calling here.
            loadClazzDataAction();
            clazzes.clear();
            clazzes.addAll(course.clazzList);
            // The display mode comes from this.course.isMirror, which keeps the value from the
            // arguments.
            clazzAdapter.setDisplayMode(this.course.isMirror);
            courseLoaded = true;
            // Swipe actions are rebuilt here because the role may only now be known from the
            // loaded course.
            updateMenuItems();
            clazzAdapter.notifyDataSetChanged();
            // For an empty list, the message is tag1 + tag2 + tag3 with only tag2 colored. For
            // example, lengths 5, 4 and 6 color characters 5 to 9.
            if (clazzes.isEmpty()) {
                String tag1 = getString(R.string.course_create_class_tag1);
                String tag2 = getString(R.string.course_create_class_tag2);
                String tag3 = getString(R.string.course_create_class_tag3);
                SpannableStringBuilder spannable = new SpannableStringBuilder(tag1 + tag2 + tag3);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), tag1.length(), tag1.length() + tag2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                noClazzMessage.setText(spannable);
                noClazzMessage.setOnClickListener(actionClickListener);
                noClazzMessage.setVisibility(View.VISIBLE);
            } else {
                noClazzMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without chat info it only binds. With chat info it binds, then looks for a clazz whose
     * chatid equals the chat's id. With no clazzes or no match it asks to associate. With a match
     * it binds the clazzes again.
     */
    private void bindCourseAndCheckChat(Course course) {
        bindCourseClazzesAction(course);
        if (chatCourseInfo != null) {
            if (course.clazzList != null && !course.clazzList.isEmpty()) {
                // Ask to associate the chat when no clazz of the course is bound to it yet
                boolean associated = false;
                for (Clazz clazz : course.clazzList) {
                    if (Objects.equals(chatCourseInfo.getChatid(), clazz.chatid)) {
                        associated = true;
                        break;
                    }
                }
                if (!associated) {
                    showAssociateChatDialog();
                    return;
                }
                bindCourseClazzesAction(course);
                return;
            }
            showAssociateChatDialog();
        }
    }


    /**
     * Rebuilds the swipe actions. A teacher role adds sort, and courseset 1 adds rename and
     * delete, in that order. The adapter must already exist because notifyDataSetChanged is called
     * on it.
     */
    private void updateMenuItems() {
        menuItems.clear();
        if (course != null && course.role == ROLE_TEACHER) {
            menuItems.add(LabeledCount.of(getResources().getString(R.string.clazz_option_sort), com.fanzhou.R.color.color_commen_move));
        }
        if (authority != null && authority.getCourseset() == 1) {
            menuItems.add(LabeledCount.of(getString(com.fanzhou.R.string.common_rename), R.color.color_commen_stick));
            menuItems.add(LabeledCount.of(getString(R.string.common_delete), com.fanzhou.R.color.common_delete));
        }
        clazzAdapter.notifyDataSetChanged();
    }

    /**
     * Treats an accelerometer reading above 17 on any axis as a shake, using the Android values in
     * m/s², and attaches the cast presenter's floating view when it is not already showing.
     */
    public class ShakeListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                boolean isShowFloat = false;
                if (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) {
                    isShowFloat = true;
                }
                if (isShowFloat) {
                    if (!castPresenter.isFloatShowing()) {
                        castPresenter.attach(getContext());
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Callbacks can arrive after the fragment is detached, so the isAdded check avoids resource
     * lookups without a host.
     */
    private void updateScreenCastButtonAction() {
        if (!isAdded()) return;
        if (screenCastState == 1) {
            screenControlText.setText(getResources().getString(R.string.mission_control_close));
            screenControlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
            screenControlText.setTextColor(getResources().getColor(R.color.color_screen_close));
        } else {
            screenControlText.setText(getResources().getString(R.string.mission_control_open));
            screenControlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
            screenControlText.setTextColor(getResources().getColor(R.color.elnoren_blue));
        }
    }


    /**
     * Refreshes the title and the cover. The cover is hidden for mirror courses or when there is
     * no coursesetting. Otherwise the first setting's hiddencoursecover flag decides. An empty
     * settings list leaves the current cover visibility unchanged.
     */
    private void updateCourseInfoAction() {
        toolbar.getTitleView().setText(course.name);
        if (course.coursesetting == null || course.isMirror == 1) {
            header.hideCourseCover();
        } else {
            if (course.coursesetting.getData() != null && !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting setting = course.coursesetting.getData().get(0);
                if (setting != null) {
                    if (setting.getHiddencoursecover() == 1) {
                        header.hideCourseCover();
                    } else {
                        header.showCourseCover();
                    }
                }
            }
        }
        // The cover image is requested at full screen width by 202 dp. A non-empty objectid
        // decides whether the header treats the URL as valid.
        int coursePhotoWidth = DisplayUtils.getScreenWidth(getActivity());
        int coursePhotoHeight = DisplayUtils.dp2px(getActivity(), 202.0f);

        String urlImage = ImageUrls.toSizedUrlWithMode(course.imageurl, coursePhotoWidth, coursePhotoHeight, 1);
        boolean bImageUrlValid = !StringUtils3.isEmpty(course.objectid);
        header.setCourseCover(urlImage, bImageUrlValid);

    }

    /**
     * The positive button sends the same status request with start false as the open path.
     * ClassCastScreenManager receives the current screenCastState along with it.
     */
    private void showCloseScreenCastDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessage(getResources().getString(R.string.close_ppt)).setPositiveButton(getResources().getString(R.string.screen_cast_status), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startScreenCastAction(false);
            }
        }).setNegativeButtonRes(com.fanzhou.R.string.dialog_cancel_button, null);
        dialog.show();
    }


    /**
     * Dispatches by comparing titles with the same string resources used in buildHeaderItemAction.
     * Blank titles are ignored. Discussion opens with no topic and request code -1.
     */
    private void handleHeaderItemAction(HeaderItem item) {
        String title = item.getTitle();
        if (StringUtils3.isBlank(title)) {
            return;
        }
        if (StringUtils3.isEqual(getResources().getString(R.string.course_ppt), title)) {
            openPptPage();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_chapter), title)) {
            openCourseKnowledgeAction();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_resource), title)) {
            openResourcePageAction();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_notice), title)) {
            openNoticePageAction();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_homework), title)) {
            openHomeworkPage();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_exam), title)) {
            openExamPage();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_discuss), title)) {
            openDiscussionAction(course.bbsid, null, -1);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_statistic), title)) {
            openStatisticPageAction();
        }
    }


    /**
     * Passes the current course, authority and role to the chapter screen.
     */
    private void openCourseKnowledgeAction() {
        Intent intent = new Intent(getActivity(), TeacherCourseKnowledgeActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("authority", authority);
        intent.putExtra("role", course.role);
        startActivity(intent);
    }


    /**
     * Passes only the course id and a creation title. CreateClazzEvent triggers the reload
     * afterwards.
     */
    private void openCreateClass() {
        Intent intent = new Intent(getActivity(), CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("title", getString(R.string.create_class_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Uses startActivity, so requestCode only travels inside the built intent and no result
     * returns here.
     */
    private void openCourseDiscussAction(int requestCode) {
        startActivity(GroupNavigator.createCourseTopicListIntentNoDiscuss(getContext(),
                null, course.bbsid, null, course, 1, requestCode, course.clazzList));
    }

    /**
     * Used when the course has no clazzes. It waits until the resource stops loading, then opens
     * discussions on status 1 or shows the server message otherwise. After verification it re-runs
     * itself.
     */
    private void checkCourseThenOpenDiscussAction(int requestCode) {
        courseModel.loadResult(course.id, new VerifyCallback() {
            @Override
            public void onVerified() {
                checkCourseThenOpenDiscussAction(requestCode);
            }
        }, this).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        if (resource.data.getStatus() == 1) {
                            openCourseDiscussAction(requestCode);
                        } else {
                            ToastUtils2.show(getActivity(), resource.data.getMessage());
                        }
                    } else {
                        resource.isError();
                    }
                }
            }
        });
    }

    /**
     * Uses the first clazz id, or "" when there is none. Mirror courses fill a two-argument URL.
     * Others fill a three-argument URL that adds personid.
     */
    private void openStatisticPageAction() {
        WebLauncher webLauncher = WebLauncher.getInstance();
        String title = getResources().getString(R.string.course_statistics);
        String clazzId = course.clazzList != null && !course.clazzList.isEmpty() ?
                course.clazzList.get(0).id : "";
        String url;
        if (course.isMirror == 1) {
            url = String.format(ApiUrls.mirrorCourseStatisticUrl(), course.id, clazzId);
        } else {
            url = String.format(ApiUrls.mobileIndexUrl(), course.id, clazzId, course.personid);
        }
        webLauncher.openWithCourse(getContext(), title, 2, url, course);
    }

    /**
     * Opens NoticeListFragment with an empty keyword and the course's clazz list, so notices can
     * be scoped per clazz.
     */
    private void openClazzChooser() {
        Bundle bundle = new Bundle();
        bundle.putString("kw", "");
        bundle.putString("courseId", course.id);
        bundle.putString("courseName", course.name);
        bundle.putSerializable("isMirror", course.isMirror);
        bundle.putParcelableArrayList("clazzList", CourseRepository.getClazzList(course));
        FragmentLauncher.startFragment(getContext(), NoticeListFragment.class, bundle);
    }

    /**
     * Passes search params built from the course with search type 31.
     */
    private void openClazzSearchAction() {
        Intent intent = new Intent(getContext(), ClazzSearchActivity.class);
        intent.putExtra("params", CourseRepository.buildSearchParams(course));
        intent.putExtra("searchType", 31);
        startActivity(intent);
    }

    private void openDefaultWebPage() {
        WebViewerLauncher.openFromFragment(this, "", CourseUrls.defaultPageUrl());
    }


    /**
     * Fetches the cover video and prefers the HD address, falling back to SD. If both are blank a
     * toast is shown, and a null response does nothing.
     */
    private void playCloudVideo() {
        courseModel.loadCloudMedia(course.objectid).observe(this, new Observer<CloudMediaResponse>() {
            @Override
            public void onChanged(@Nullable CloudMediaResponse cloudMediaResponse) {
                if (cloudMediaResponse != null) {
                    CloudVideoObject cloudVideoObject = cloudMediaResponse.getData();
                    Intent intent = new Intent(getContext(), ExtendPlayerActivity.class);
                    String speedUrl = "";
                    if (cloudVideoObject != null) {
                        speedUrl = cloudVideoObject.getHd();
                        if (StringUtils3.isBlank(speedUrl)) {
                            speedUrl = cloudVideoObject.getSd();
                        }
                    }
                    if (StringUtils3.isBlank(speedUrl)) {
                        ToastUtils2.show(getContext(), "获取视频播放地址出错！");
                        return;
                    }
                    VideoItem videoItem = buildVideoItem(speedUrl);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("videoItem", videoItem);
                    // Passed to the player screen as the videoCompleteExist extra, set to true.
                    bundle.putBoolean("videoCompleteExist", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    private void openPptPage() {
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * Notices need at least one clazz, so an empty course only shows a toast asking to create a
     * clazz first.
     */
    private void openNoticePageAction() {
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            ToastUtils2.showShort(getActivity(), "请先新建班级");
            return;
        }
        openClazzChooser();
    }

    /**
     * Homework opens as a web page built from the publish-list URL and the course id.
     */
    private void openHomeworkPage() {
        WebLauncher webLauncher = WebLauncher.getInstance();
        String url = String.format(ApiUrls.publishListUrl(), course.id);
        webLauncher.open((Context) getActivity(),
                "", 2, url);
    }

    /**
     * Exams open as a web page with a fixed title string and mode 1.
     */
    private void openExamPage() {
        WebLauncher webLauncher = WebLauncher.getInstance();
        String url = String.format(ApiUrls.examTchUrl(), course.id);
        webLauncher.open(getContext(), "已发放", 1, url);
    }


    /**
     * Mirror courses open resources as a web page. Others open the native data screen with a
     * CourseArgs built from the course and authority.
     */
    private void openResourcePageAction() {
        if (course.isMirror == 1) {
            WebViewerLauncher.open(getContext(), "", CourseUrls.resourceUrl(course.id, "", "t"));
        } else {
            Intent intent = new Intent(getActivity(), TeacherCourseDataActivity.class);
            CourseArgs courseArgs = new CourseArgs();
            courseArgs.setCourseId(course.id);
            courseArgs.setMappingCourse(course.mappingcourseid);
            courseArgs.setCourseName(course.name);
            courseArgs.setPersonId(course.personid);
            courseArgs.setIsMirror(course.isMirror);
            courseArgs.setCourseAuthority(authority);
            intent.putExtra("courseArgs", courseArgs);
            startActivity(intent);
        }

    }

    /**
     * Needs a non-empty bbsid. With no known clazzes the course is checked on the server first.
     * Otherwise discussions open directly.
     */
    private void openDiscussionAction(String bbsId, String topicId, int requestCode) {
        if (!StringUtils3.isEmpty(bbsId)) {
            if (course.clazzList == null || course.clazzList.isEmpty()) {
                checkCourseThenOpenDiscussAction(requestCode);
            } else {
                openCourseDiscussAction(requestCode);
            }
        } else {
            ToastUtils2.showShort(getActivity(), "课程bbsid不能为空");
        }
    }

    /**
     * Width is the title measured at 16sp plus 24 dp padding. For example, an 80 px title at
     * density 3 gives 80 + 72 = 152 px. The height matches the row.
     */
    private SwipeMenuItem buildTitleBadgeAction(String title, int color) {
        textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 16.0f));
        int width = (int) textPaint.measureText(title) + DisplayUtils.dp2px(getContext(), 24.0f);
        SwipeMenuItem command = new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16).setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        return command;
    }

    /**
     * Mirror courses manage through a web page with no result. Others open CourseMangeActivity for
     * result, which REQUEST_COURSE_MANAGE handles.
     */
    private void openCourseManageAction() {
        if (course.isMirror == 1) {
            WebLauncher webLauncher = WebLauncher.getInstance();
            String url = String.format(ApiUrls.courseManageUrl(), course.id);
            webLauncher.open((Context) getActivity(), "", 2, url);
        } else {
            Intent intent = new Intent(getContext(), CourseMangeActivity.class);
            intent.putExtra("authority", authority);
            intent.putExtra("course", (Parcelable) course);
            startActivityForResult(intent, REQUEST_COURSE_MANAGE);
        }
    }

    /**
     * Reuses CreateClassActivity in rename mode by adding clazzid and clazzname. The result
     * triggers a reload.
     */
    private void openEditClazzAction(Clazz clazz) {
        Intent intent = new Intent(getActivity(), CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CLAZZ_EDIT);

    }

    /**
     * Asks for confirmation before deleteClazz sends any request.
     */
    private void confirmDeleteClazzAction(Clazz clazz) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(getString(R.string.course_delete_message))
                .setPositiveButtonRes(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteClazz(clazz);
                    }
                })
                .setNegativeButtonRes(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Sends the delete request with operation value 1 for this clazz. After verification it
     * re-runs itself. On success it shows a toast, refreshes the user's course list and reloads
     * clazzes. Otherwise it shows the response message.
     */
    private void deleteClazz(Clazz clazz) {
        courseModel.loadCourseBaseResponse(course, clazz.id, 1, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                deleteClazz(clazz);
            }
        }).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        if (resource.data != null) {
                            CourseBaseResponse response = resource.data;
                            if (response.isStatus()) {
                                ToastUtils2.showSuccess(getActivity(), getResources().getString(R.string.teacher_course_delete_clazz));
                                MyCourseManager.getInstance().fetchMyCourses(getContext(), TeacherClazzListFragment.this);
                                loadCourseAction();
                            } else {
                                ToastUtils2.show(getContext(), response.getMsg());
                            }
                        }
                    } else {
                        resource.isError();
                    }
                }
            }
        });
    }

    /**
     * Fetches the clazz invite QR code, re-running itself after verification, and shows the dialog
     * once loading ends with success.
     */
    private void retryClazzQrCode(Clazz clazz) {
        courseModel.loadQrCode(clazz, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                retryClazzQrCode(clazz);
            }
        }).observe(this, new Observer<Resource2<CourseQrCode>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseQrCode> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        showQrCodeDialog(resource.data, clazz);
                    } else {
                        resource.isError();
                    }
                }
            }
        });
    }

    /**
     * A null code is ignored. The single dialog is refilled with this clazz and the current course
     * on every call and is shown read-only.
     */
    private void showQrCodeDialog(CourseQrCode qrCode, Clazz clazz) {
        if (qrCode == null) {
            return;
        }
        if (qrCodeDialog == null) {
            qrCodeDialog = new InviteCodeDialog(getContext());
        }
        qrCodeDialog.setQrCode(qrCode);
        qrCodeDialog.setClazzId(clazz.id);
        qrCodeDialog.setClazzName(clazz.name);
        qrCodeDialog.setCourseName(course.name);
        qrCodeDialog.setCourse(course);
        qrCodeDialog.setEditable(false);
        qrCodeDialog.show();
    }

    /**
     * A request code of -1 starts the screen without expecting a result.
     */
    private void openClassTask(Clazz clazz, int requestCode) {
        Intent intent = new Intent(getActivity(), ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("courseAuthority", authority);
        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Merges course changes made on the management and class task screens back into this.course
     * and refreshes the header. A deleteCourse flag finishes the host. Clazz edit and sort results
     * only reload clazzes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COURSE_MANAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("deleteCourse", false)) {
                    getActivity().finish();
                } else {
                    // RESULT_OK replaces the course entirely with the returned copy.
                    course = (Course) data.getParcelableExtra("course");
                    updateCourseInfoAction();
                }
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                // On RESULT_CANCELED the returned course takes objectid and mappingcourseid from
                // the current one. The current coursesetting is overwritten with the returned
                // setting before the swap.
                Course newCourse = (Course) data.getParcelableExtra("course");
                if (data.getBooleanExtra("deleteCourse", false)) {
                    getActivity().finish();
                }
                newCourse.objectid = course.objectid;
                course.coursesetting = newCourse.coursesetting;
                newCourse.mappingcourseid = course.mappingcourseid;
                course = newCourse;
                updateCourseInfoAction();
            }
        } else if (requestCode == REQUEST_CLASS_TASK) {
            // Embedded use (fromSource 1) ignores class task results entirely.
            if (fromSource == 1) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("deleteCourse", false)) {
                    getActivity().finish();
                }
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                Course newCourse = (Course) data.getParcelableExtra("course");
                if (data.getBooleanExtra("deleteCourse", false)) {
                    getActivity().finish();
                }
                // Keeps the current coursesetting, objectid and mappingcourseid on the returned
                // course before it replaces this.course.
                newCourse.coursesetting = course.coursesetting;
                newCourse.objectid = course.objectid;
                newCourse.mappingcourseid = course.mappingcourseid;
                course = newCourse;
                updateCourseInfoAction();

            } else if (resultCode != ClassTaskActivity.magicCode) {
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_CLAZZ_EDIT) {
            loadCourseAction();
        }
    }

    /**
     * Shares REQUEST_CLAZZ_EDIT so that a completed sort reloads the clazz order.
     */
    private void openClazzSortAction() {
        Intent intent = new Intent(getActivity(), ClazzSortActivity.class);
        intent.putExtra("courseid", course.id);
        startActivityForResult(intent, REQUEST_CLAZZ_EDIT);
    }

    /**
     * Sends a status request carrying the current state. Status 2 never overwrites
     * screenCastState, and with start false it opens the course web app. Every other status is
     * stored. The control is disabled on completion and re-enabled on error.
     */
    private void startScreenCastAction(boolean start) {
        ClassCastScreenManager.getInstance().requestScreenStatus(getContext(), "", start, screenCastState, new AlarmEventListener() {
            @Override
            public void onProgress(int status) {
                if (status == 2) {
                    if (!start) {
                        openWebAppPageAction();
                    }
                } else {
                    screenCastState = status;
                }
                updateScreenCastButtonAction();
            }

            @Override
            public void onComplete() {
                screenControlText.setEnabled(false);
                screenControlText.setClickable(false);
            }

            @Override
            public void onError(String message) {
                screenControlText.setEnabled(true);
                screenControlText.setClickable(true);
            }
        });
    }

    /**
     * Wraps one URL as a single HD clarity entry with an empty name, the form the player expects.
     */
    private VideoItem buildVideoItem(String videoInfoPath) {
        VideoItem videoItem = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> list = new ArrayList<>();
        ClarityItem clarityItem = new ClarityItem();
        clarityItem.setType("HD");
        clarityItem.setUrl(videoInfoPath);
        clarityItem.setClarityString(getString(R.string.clarity_HD));
        list.add(clarityItem);
        address.setCarityList(list);
        videoItem.setAddress(address);
        videoItem.setName("");
        return videoItem;
    }

    /**
     * Returns early when isFinishing() reports true. Otherwise it opens the course web app with
     * client tools and toolbar type both set to 0.
     */
    private void openWebAppPageAction() {
        if (isFinishing()) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(WebAppUrls.courseWebAppUrl(course.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent runIntent = new Intent(getContext(), WebAppViewerActivity.class);
        runIntent.putExtra("webViewerParams", params);
        startActivity(runIntent);
    }

    /**
     * Called once from onCreateView and bound to this fragment's lifecycle. Every Result posted to
     * the model's LiveData reaches chatAssociateObserver.
     */
    private void observeChatAssociate() {
        courseModel.getResultLiveData().observe(this, chatAssociateObserver);
    }

    /**
     * The last non-empty keyword searched. searchClazz uses it to skip repeated searches for the
     * same text.
     */
    public String searchKeyword;

    /**
     * Skips the search when course is null, the keyword is empty or it equals the previous one.
     * Otherwise the result replaces the rows. An empty result shows a grey 17sp no-result tip in
     * deleteTipText.
     */
    public void searchClazz(String searchKeyword) {
        if (course == null) {
            return;
        }
        if (!StringUtils3.isEmpty(searchKeyword)) {
            if (StringUtils3.isEqual(this.searchKeyword, searchKeyword)) {
                return;
            }
            this.searchKeyword = searchKeyword;
            clazzAdapter.setKeyword(this.searchKeyword);

            courseModel.loadClazzes(course, this.searchKeyword).observe(this, new Observer<List<Clazz>>() {
                @Override
                public void onChanged(@Nullable List<Clazz> clazzList) {
                    clazzes.clear();
                    clazzes.addAll(clazzList);
                    if (clazzes.isEmpty()) {
                        deleteTipText.setText(getResources().getString(com.fanzhou.R.string.common_no_search_result));
                        deleteTipText.setVisibility(View.VISIBLE);
                        deleteTipText.setTextSize(17f);
                        deleteTipText.setTextColor(getResources().getColor(com.fanzhou.R.color.gray_999999));
                    } else {
                        deleteTipText.setVisibility(View.GONE);
                    }
                    clazzAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Runs on the main thread. If the open invite dialog shows the renamed clazz, its name is
     * updated in place. The clazz list reloads either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClazzNameEvent event){
        if(qrCodeDialog != null && qrCodeDialog.isShowing()){
            String clazzId = event.getClazzId();
            String name = event.getClazzName();
            if(!StringUtils3.isBlank(name) && StringUtils3.isEqual(clazzId, qrCodeDialog.getClazzId())){
                qrCodeDialog.setClazzName(name);
            }
        }
        loadCourseAction();
    }


    /**
     * Stores only the course params. chatCourseInfo and "from" are read by initArguments only when
     * a caller adds them to the bundle.
     */
    public static TeacherClazzListFragment newInstance(CourseParams params) {
        TeacherClazzListFragment fragment = new TeacherClazzListFragment();
        Bundle args = new Bundle();
        args.putParcelable("params", params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the search bar is routed through this method.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.serach_bar_clazz) {
            openClazzSearchAction();
        }
    }

    /**
     * Without params the host finishes and false stops view setup. The skeleton course gets id,
     * name, mirror flag and fid. "from" defaults to 0.
     */
    private boolean initArguments(Bundle args) {
        CourseParams courseParams = (CourseParams) args.getParcelable("params");
        chatCourseInfo = (ChatCourseInfo) args.getParcelable("chatCourseInfo");
        if (courseParams == null) {
            getActivity().finish();
            return false;
        }
        Course course = new Course();
        course.id = courseParams.getCourseId();
        course.name = courseParams.getCourseName();
        course.isMirror = courseParams.getMirror();
        course.fid = courseParams.getFid();
        this.course = course;
        fromSource = args.getInt("from", 0);
        return true;
    }

    /**
     * The ViewModel is fetched before the arguments so it exists even on an early return. initView
     * must run before loadData and observeChatAssociate, because their observers touch the views.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_clazz_list, container, false);
        courseModel = ViewModelProviders.of(this).get(TeacherCourseModel.class);
        Bundle args = getArguments();
        if (args != null) {
            if (!initArguments(args)) {
                return view;
            }
        }
        initView(view);
        initData();
        loadData();
        observeChatAssociate();
        return view;
    }


    /**
     * Logs an analytics event each time the host activity is created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        MobclickAgent.onEvent(getContext(), "openTeacherCourse");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Unregisters from EventBus (registered in onAttach) and detaches the cast listener bound in
     * onResume.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ClassCastScreenManager.getInstance().removeListener(screenCastCallback);
        super.onDestroy();
    }

    /**
     * Every resume queries the cast status with start true and binds screenCastCallback, so the
     * button reflects changes made elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        startScreenCastAction(true);
        ClassCastScreenManager.getInstance().bindListener(this, screenCastCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs on the main thread. Events without data are ignored. Otherwise the clazz list reloads
     * so new clazzes appear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(CreateClazzEvent createClazzEvent) {
        if(createClazzEvent.getData() == null){
            return;
        }
        loadCourseAction();
    }

    /**
     * Registering here, before the view exists, lets EventBus events arrive for the whole attached
     * lifetime.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    /**
     * Offers to associate the chat with this course, naming the chat's course in the message. On
     * confirm it binds using that name or "". Any exception during binding is printed and
     * swallowed.
     */
    private void showAssociateChatDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(String.format(getResources().getString(R.string.chat_associate_clazz),
                chatCourseInfo.getCoursename())).setPositiveButton(getResources().getString(R.string.associate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String name = !StringUtils3.isEmpty(chatCourseInfo.getCoursename()) ? chatCourseInfo.getCoursename() : "";
                    courseModel.bindCourseSource(TeacherClazzListFragment.this, course, chatCourseInfo.getChatid(), name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), null);
        dialog.show();
    }
}
