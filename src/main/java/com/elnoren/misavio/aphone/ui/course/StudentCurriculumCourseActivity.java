/*
 * Shows one class's course to a student as a collapsing header above a pager of tabs (missions,
 * chapters, course details), and builds those tabs only after the server has answered. onCreate
 * builds the class and course from the launching curriculum, then either waits for the mirror
 * check or goes straight to checkStudentStatus. That call records the membership code, derives
 * isPreview and personId, and starts loadClazzData, whose observer updateClazz fills the tab
 * adapter. The shared fields currentTabIndex, appBarState and whetherStudentInClazz then steer the
 * listeners, which decide whether pull-to-refresh and the search bar are offered and which
 * fragment takes a refresh. Tabs are always located by their title string, never by a fixed
 * position.
 */
package com.elnoren.misavio.aphone.ui.course;

import app.group.select.GroupNavigator;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ClazzParams;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.misavio.aphone.view.tablayout.ScaleTransitionPagerTitleView;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.CourseSetting;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.course.ui.view.CourseCurriculumHeader;
import com.elnoren.mobile.course.viewmodel.StudentCourseViewModel;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.ScrollableViewPager;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.elnoren.webkit.WebLink;
import com.fanzhou.loader.Result;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.lifecycle.BaseActivity;
import app.lifecycle.FragmentLauncher;
import app.lifecycle.MessageBus;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import app.course.data.ClazzLoader;
import app.course.data.CourseRepository;
import app.course.data.ReportSender;
import app.attachment.select.CourseKnowledgeFragment;
import app.attachment.select.CourseResourceFragment;
import app.attachment.select.StudentClassFragment;
import app.attachment.select.StudentCourseMoreFragment;
import app.attachment.select.StudentMissionFragment;
import app.misavio.settings.ApiUrls;
import app.base2.Codes;
import app.course.api.SmartAssistantManager;
import api.response.ClazzCacheRepository;
import e.g.u.course.holder.CourseClazzHolder;
import e.g.u.conference.MeetingLauncher;
import app.recent.RecentSyncManager;
import app.resource.table.ResourceLogDao;
import app.verify.VerifyCallback;
import app.zendalin.hook.WebHookManager;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 课堂课程
 */
public class StudentCurriculumCourseActivity extends BaseActivity {

    /**
     * Created in onCreate before any loading starts. It supplies the mirror check, the membership
     * check and the class load, each as LiveData that this activity observes with itself as
     * lifecycle owner.
     */
    public StudentCourseViewModel viewModel;
    /**
     * Values for appBarState, set by offsetListener: 0 when the header is fully open, 1 once it
     * has scrolled through its whole range, 2 anywhere in between.
     */
    public static final int STATE_EXPANDED = 0;
    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_IDLE = 2;

    /**
     * Request codes for pages started for a result. onActivityResult opens the chosen chapter for
     * REQUEST_CODE_KNOWLEDGE and gives EDIT and FACE_CHECK the same level handling. AGREEMENT
     * results reach only the superclass.
     */
    public static final int REQUEST_CODE_KNOWLEDGE = 28928;
    public static final int REQUEST_CODE_AGREEMENT = 28929;
    public static final int REQUEST_CODE_FACE_CHECK = 28930;
    public static final int REQUEST_CODE_EDIT = 28931;

    public CToolbar toolbar;

    public CourseCurriculumHeader curriculumHeader;

    public ScrollableViewPager viewPager;

    public MagicIndicator tabIndicator;

    public Course course;

    public View waitView;
    /**
     * Holds the tab fragments and their titles. Positions are looked up by title with
     * indexOfTitle, which gives -1 for a tab that was not added in the current layout.
     */
    public CourseTabPagerAdapter tabAdapter;

    public TextView reviewText;

    public SmartRefreshLayout refreshLayout;
    public AppBarLayout appBarLayout;
    /**
     * Both come from the launching intent and are passed unchanged into the chapter and mission
     * fragment arguments.
     */
    public String knowledgeId;
    public int from;
    /**
     * Membership code from the server, 0 until checkStudentStatus succeeds. Code 1 is the only
     * value that can open the agreement page, 0 and 2 make isPreview true, 2 also shows the
     * not-in-class notice, and 3 stops loading and shows the reload button.
     */
    public int whetherStudentInClazz = 0;
    /**
     * Index of the selected tab. onPageSelected and setupTabs write it; refresh, search, reporting
     * and chapter results read it.
     */
    public int currentTabIndex = 0;
    public View reloadView;
    /**
     * True only after updateClazz has received a class that has a course and has built the full
     * tabs; set to false when the class load returns null.
     */
    public boolean contentLoaded = false;

    public Clazz clazz;
    public Curriculum curriculum;
    public TextView openTimeText;
    public StiffSearchBar searchBar;
    public TextView deleteTipText;
    public View loadingView;
    /**
     * Person id taken from the membership result; it stays null until then. It goes into the
     * chapter holder, the detail params, study reports and the face-check URL.
     */
    public String personId;
    /**
     * True for membership codes 0 and 2. It reduces the tabs to chapters only, hides the indicator
     * and skips saving the class to the cache.
     */
    public boolean isPreview;

    public int appBarState = STATE_EXPANDED;

    /**
     * Tracks how far the collapsing header has scrolled and, for the current tab, sets
     * pull-to-refresh and search bar visibility. The offset is 0 when fully expanded and reaches
     * minus the total scroll range when collapsed. With a 300 px range, an offset of -300 gives
     * STATE_COLLAPSED and -120 gives STATE_IDLE.
     */
    public AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

            if (offset == 0) {
                if (appBarState != STATE_EXPANDED) {
                    appBarState = STATE_EXPANDED;
                }
            } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                if (appBarState != STATE_COLLAPSED) {
                    appBarState = STATE_COLLAPSED;
                }
            } else {
                if (appBarState != STATE_IDLE) {
                    appBarState = STATE_IDLE;
                }
            }

            // Each branch compares against a title lookup. An absent tab yields -1, so that branch
            // is skipped unless currentTabIndex is also -1.
            if (currentTabIndex == tabAdapter.indexOfTitle(getString(R.string.student_course_knowledge))) {
                refreshLayout.setEnableRefresh(false);
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    if (searchBar.getVisibility() != View.VISIBLE) {
                        searchBar.setVisibility(View.GONE);
                    }
                }
            } else if (currentTabIndex == tabAdapter.indexOfTitle(getString(R.string.student_course_mission))) {
                // On the mission tab, refresh is allowed only while the offset is 0, that is, only
                // while the header is fully expanded.
                refreshLayout.setEnableRefresh(offset == 0);
                searchBar.setVisibility(View.GONE);
            } else if (currentTabIndex == tabAdapter.indexOfTitle(getString(R.string.student_course_resource))) {
                // On the resource tab the search bar is hidden while collapsed and shown in any
                // other header state.
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    if (searchBar.getVisibility() != View.VISIBLE) {
                        searchBar.setVisibility(View.VISIBLE);
                    }
                }
                refreshLayout.setEnableRefresh(offset == 0);
            } else {
                // Any other tab, such as details, never refreshes and hides the search bar.
                refreshLayout.setEnableRefresh(false);
                searchBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Forwards a pull-to-refresh to the current tab's fragment. The mission fragment reloads
     * through loadMissions(true) and the resource fragment through its own onRefresh, which leaves
     * stopping the spinner to them, and finishRefresh below lets them do so. Every other case
     * stops the spinner at once.
     */
    public OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Refresh is ignored for states 0 and 2, the same values that set isPreview, and for
            // an unset tab index; the spinner is stopped right away in those cases.
            if (whetherStudentInClazz != 0 && whetherStudentInClazz != 2) {
                if (currentTabIndex == -1) {
                    StudentCurriculumCourseActivity.this.refreshLayout.finishRefresh();
                    return;
                }
                // getItem returns null only while no tabs have been added; an out-of-range index
                // is ruled out by the checks above only for -1.
                Fragment f = tabAdapter.getItem(currentTabIndex);
                if (f != null) {
                    if (f instanceof StudentMissionFragment) {
                        ((StudentMissionFragment) f).loadMissions(true);
                    } else if (f instanceof CourseResourceFragment) {
                        ((CourseResourceFragment) f).onRefresh();
                    } else {
                        StudentCurriculumCourseActivity.this.refreshLayout.finishRefresh();
                    }
                }
            } else {
                StudentCurriculumCourseActivity.this.refreshLayout.finishRefresh();
            }
        }
    };

    /**
     * Keeps currentTabIndex in step with the pager. For the newly shown tab it sets the search bar
     * and refresh state in the same way as offsetListener, but without looking at the header
     * offset.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentTabIndex = position;
            // Showing the chapters tab refreshes the not-yet-started banner through
            // updateOpenTime.
            if (position == tabAdapter.indexOfTitle(getString(R.string.student_course_knowledge))) {
                updateOpenTime();
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.GONE);
                }
                refreshLayout.setEnableRefresh(false);
            } else if (position == tabAdapter.indexOfTitle(getString(R.string.student_course_mission))) {
                // Refresh is switched on here regardless of the header; the next header offset
                // change narrows it back to the expanded state.
                refreshLayout.setEnableRefresh(true);
                searchBar.setVisibility(View.GONE);
                // Missions load lazily. The first time the tab is shown and the fragment reports
                // it is not loaded, loadMissions(false) runs; later visits keep the loaded list.
                if (tabAdapter.getItem(position) instanceof StudentMissionFragment) {
                    StudentMissionFragment f = (StudentMissionFragment) tabAdapter.getItem(position);
                    if (!f.isLoaded()) {
                        f.loadMissions(false);
                    }
                }
            } else if (position == tabAdapter.indexOfTitle(getString(R.string.student_course_resource))) {
                // The resource tab shows the search bar unless the header is collapsed; refresh
                // stays off until offsetListener sees offset 0.
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                }
                refreshLayout.setEnableRefresh(false);
            } else {
                searchBar.setVisibility(View.GONE);
                refreshLayout.setEnableRefresh(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Only the toolbar's left action is handled, and it behaves like the back key.
     */
    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == StudentCurriculumCourseActivity.this.toolbar.getLeftAction()) {
                StudentCurriculumCourseActivity.this.onBackPressed();
            }
        }
    };

    /**
     * Shared click handler for the video button, the reload button, the search bar and the
     * question button, chosen by view id. The search bar id comes from a different R class than
     * the other ids.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            int id = arg0.getId();
            if (id == R.id.iv_video_play) {
                playVideo();

            } else if (id == R.id.reload) {
                reloadClazzData();

            } else if (id == com.elnoren.mobile.R.id.search_bar) {
                openSearch();
            } else if (id == R.id.iv_qa) {
                openDoubt();
            }
        }
    };


    /**
     * Runs only for mirror courses (course.isMirror == 1), from onCreate. While the check loads,
     * the wait view is shown. A data value of TRUE moves on to checkStudentStatus; false or null
     * data hides the wait view and offers reload. That reload button then calls reloadClazzData,
     * not this check.
     */
    private void observeMirrorStatus() {
        viewModel.checkResultStatus(course.isMirror, course.fid)
                .observe(this, new Observer<Resource2<Boolean>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Boolean> resource) {
                        if (resource.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else {
                            if (Boolean.TRUE == resource.data) {
                                checkStudentStatus();
                            } else {
                                waitView.setVisibility(View.GONE);
                                showReloadButton();
                            }
                        }
                    }
                });

    }

    /**
     * 检查学生是否需要面部签到
     */
    private void checkFaceCheck() {
        // Only the first course setting entry is read, and the face page opens only when its
        // coursefacecheck is 1. Its result comes back as REQUEST_CODE_FACE_CHECK. updateClazz runs
        // this each time a class with a course arrives.
        if (clazz.course.coursesetting != null
                && clazz.course.coursesetting.getData() != null
                && !clazz.course.coursesetting.getData().isEmpty()) {
            CourseSetting.Setting settingCourse = clazz.course.coursesetting.getData().get(0);
            if (settingCourse != null) {
                if (settingCourse.getCoursefacecheck() == 1) {
                    openWebViewer(ApiUrls.visitStartFaceUrl(course.id, clazz.id, personId), REQUEST_CODE_FACE_CHECK);
                }
            }
        }
    }

    /**
     * Does nothing until the class and its course exist. On the resource tab it opens the resource
     * search with the course, class and person ids as a student. On any other tab it opens the
     * chapter search and waits for a chosen chapter under REQUEST_CODE_KNOWLEDGE.
     */
    private void openSearch() {
        if (clazz == null || clazz.course == null) {
            return;
        }
        if (currentTabIndex == tabAdapter.indexOfTitle(getString(R.string.student_course_resource))) {
            Intent intent = new Intent(this, ResourceDataSearchActivity.class);
            CourseArgs args = new CourseArgs();
            args.setCourseId(clazz.course.id);
            args.setPersonId(personId);
            args.setClazzId(clazz.id);
            args.setTeacher(false);
            intent.putExtra("courseArgs", args);
            startActivity(intent);
        } else {
            CourseClazzHolder holder = new CourseClazzHolder(course);
            // postSticky keeps the holder on the bus, so a subscriber that registers after this
            // post, such as the activity started next, still receives it.
            EventBus.getDefault().postSticky(holder);
            Intent intent = new Intent(this, KnowLedgeSearchActivity.class);
            intent.putExtra("from", 0);
            intent.putExtra("searchType", 29);
            startActivityForResult(intent, REQUEST_CODE_KNOWLEDGE);
        }
    }

    /**
     * Does nothing unless the curriculum has a non-blank edit URL. The edit page result returns as
     * REQUEST_CODE_EDIT, where a positive level also closes this screen.
     */
    private void openEditPage() {
        if (curriculum != null && CommonUtils2.isNotBlank(curriculum.getEditUrl())) {
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            params.setUrl(curriculum.getEditUrl());
            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        }
    }

    /**
     * Writes the current course and person id into clazz, then posts course and class as a sticky
     * event alongside the bundle arguments. Every tab build calls this, so each build posts a
     * fresh holder and updates the shared clazz object.
     */
    private CourseKnowledgeFragment createKnowledgeFragment() {
        clazz.course = course;
        clazz.cpi = personId;
        CourseClazzHolder holder = new CourseClazzHolder(course, clazz);
        EventBus.getDefault().postSticky(holder);

        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putString("knowledgeId", knowledgeId);
        bundle.putBoolean("showDivider", false);
        bundle.putInt("whetherStudentInClazz", whetherStudentInClazz);
        return CourseKnowledgeFragment.newInstance(bundle);
    }

    /**
     * Converts the course and class to parcelable params through CourseRepository. personId is set
     * on the class params after the conversion.
     */
    private StudentCourseMoreFragment createDetailFragment() {
        StudentCourseMoreFragment f = StudentCourseMoreFragment.newInstance();
        Bundle bundle = new Bundle();
        CourseParams cParams = CourseRepository.toCourseParams(course);
        ClazzParams clazzParams = CourseRepository.toClazzParams(clazz);
        clazzParams.setPersonId(personId);
        bundle.putParcelable("courseParams", cParams);
        bundle.putBoolean("showDivider", false);
        bundle.putParcelable("clazzParams", clazzParams);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Chooses the starting tab, reports it and binds the indicator to the pager; it runs after
     * each change to the adapter's fragments. Courses with app 1, and previews, start on the
     * chapters tab when there is more than one tab; for example, mission, chapters, details gives
     * index 1. Otherwise the start is tab 0.
     */
    private void setupTabs() {
        if (course.app == 1 || isPreview) {
            if (viewPager.getAdapter().getCount() > 1) {
                currentTabIndex = tabAdapter.indexOfTitle(getResources().getString(R.string.student_course_knowledge));
            } else {
                currentTabIndex = 0;
            }
            viewPager.setCurrentItem(currentTabIndex);
            refreshLayout.setEnableRefresh(false);
            searchBar.setVisibility(View.VISIBLE);
            reportStudy();
        } else {
            currentTabIndex = 0;
            viewPager.setCurrentItem(currentTabIndex);
            searchBar.setVisibility(View.GONE);
            reportStudy();
        }
        // A new navigator is built on each call, so its title views, including the mission badge,
        // come from the adapter's current contents.
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(navigatorAdapter);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setIndicatorOnTop(true);
        tabIndicator.setNavigator(commonNavigator);
        // Binding lets pager scrolls move the indicator. The explicit onPageSelected then marks
        // the starting tab, because setCurrentItem ran before the binding existed.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(tabIndicator, viewPager);
        tabIndicator.onPageSelected(currentTabIndex);
    }

    /**
     * Finds views and attaches listeners. It is called once from onCreate, before any data loads,
     * and needs course to be set, because the title falls back to course.name when the curriculum
     * title is blank or absent.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);

        curriculumHeader = findViewById(R.id.course_curriculum_header);
        toolbar.getRightAction().setVisibility(View.GONE);
        //标题修改
        String title = course.name;
        if (curriculum != null) {
            if (CommonUtils2.isNotBlank(curriculum.getTitle())) {
                title = curriculum.getTitle();
            } else {
                title = course.name;
            }
        }
        toolbar.getTitleView().setText(title);

        reviewText = findViewById(R.id.tv_review);
        reviewText.setVisibility(View.GONE);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        appBarLayout = findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        loadingView = findViewById(com.fanzhou.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        tabIndicator = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.vp_course);
        // Swiping between tabs is turned off, so tabs change only through title clicks or
        // setCurrentItem.
        viewPager.setScrollable(false);
        tabAdapter = new CourseTabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Pages within five positions of the current one are kept alive, so switching tabs does
        // not destroy neighbouring fragments while there are six or fewer tabs.
        viewPager.setOffscreenPageLimit(5);
        waitView = findViewById(R.id.pbWait);
        // The reload view gets its click listener only when showReloadButton first shows it.
        reloadView = findViewById(R.id.reload);

        refreshLayout.setOnRefreshListener(refreshListener);
        openTimeText = findViewById(R.id.open_course_time);

        searchBar = findViewById(com.elnoren.mobile.R.id.search_bar);
        searchBar.setHorizontalPadding(10, 10);
        searchBar.setVisibility(View.GONE);
        searchBar.setOnClickListener(clickListener);
        deleteTipText = findViewById(R.id.tv_delete_tip);
        deleteTipText.setVisibility(View.GONE);
    }

    /** Reloads the class (e.g. after a chapter download changed), showing the wait view meanwhile. */
    public void reloadData() {
        waitView.setVisibility(View.VISIBLE);
        loadClazzData();
    }

    /** Shows the search bar when the knowledge (chapter) tab is the current one. */
    public void showSearchBarIfKnowledge() {
        if (currentTabIndex == tabAdapter.indexOfTitle(getString(R.string.student_course_knowledge))
                && searchBar.getVisibility() != View.VISIBLE) {
            searchBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the view model for the class according to the membership code. If the request needs
     * verification, the callback runs this method again once verified. Each class emitted goes to
     * updateClazz, which also hides the wait view.
     */
    private void loadClazzData() {
        viewModel.loadClazzByMode(whetherStudentInClazz, clazz, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadClazzData();
            }
        }).observe(this, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz newClazz) {
                updateClazz(newClazz);
            }
        });
    }

    /**
     * Needs course.objectid; without it only a toast is shown. Loading emissions are skipped. A
     * successful response with data goes to handleCloudMedia, which picks the stream; anything
     * else shows the failure toast.
     */
    private void playVideo() {
        if (StringUtils3.isEmpty(course.objectid)) {
            ToastUtils2.showToast(this, "暂时无法播放，请稍后再试….");
        } else {
            ToastUtils2.showLoadingToast(this, "正在努力加载中，请稍候...");
            api.response.CourseRepository.getInstance().loadCloudMedia(
                    course.objectid).observe(this, new Observer<Resource2<CloudMediaResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudMediaResponse> resource) {
                    if (resource.isLoading()) {
                        return;
                    }

                    if (resource.isSuccess() && resource.data != null) {
                        handleCloudMedia(resource.data);
                    } else {
                        ToastUtils2.showToast(StudentCurriculumCourseActivity.this, "暂时无法播放，请稍后再试!");
                    }
                }
            });
        }
    }

    /**
     * Opens the teaching plan note. classId is added only when a class exists. curriculum must be
     * non-null because its teach plan id is read, which the teach-plan click guarantees before
     * calling.
     */
    private void openNote() {
        Intent intent = new Intent(this, ShowNoteActivity.class);
        intent.putExtra("courseId", course.id);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }

        intent.putExtra("editorName", course.name);
        intent.putExtra("teachPlanId", curriculum.getTeachPlanId());
        intent.putExtra("role", course.role);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_TEACH_PLAN);
        startActivity(intent);
    }

    /**
     * Makes sure course.clazzList is not empty before opening the topic list. A missing or empty
     * list gets one entry copied from the current class's name, id, forum id and chat id. The list
     * is changed in place on the shared course object.
     */
    private void openTopicList() {
        if (course.clazzList == null) {
            course.clazzList = new ArrayList<>();
        }
        if (course.clazzList.isEmpty()) {
            Clazz c = new Clazz();
            c.name = clazz.name;
            c.id = clazz.id;
            c.bbsid = clazz.bbsid;
            c.chatid = clazz.chatid;
            course.clazzList.add(c);
        }
        String bbsId = clazz.bbsid;
        startActivity(GroupNavigator.createCourseTopicListIntentNoDiscuss(this, null, bbsId, null, course, 0, 0, course.clazzList));
    }

    private void openClassMembers() {
        Bundle bundle = new Bundle();
        // The class passed on is a copy that carries the course; the fragment is started through
        // FragmentLauncher with the same bundle.
        Clazz clazz = ClazzLoader.copyClazzWithCourse(this.clazz, course);
        bundle.putParcelable("class", clazz);
        Intent intent = new Intent(this, StudentClassFragment.class);
        intent.putExtras(bundle);
        FragmentLauncher.startFragment(this, StudentClassFragment.class, bundle);
    }

    /**
     * 学习数据上报
     */
    private void reportStudy() {
        // Reports only while the tab indicator is visible, so preview mode, which hides it, sends
        // nothing. The current tab's page title tells the server which section is being studied,
        // together with the course, class and person ids.
        if (tabIndicator.getVisibility() == View.VISIBLE) {
            SafeRunner.runSafely(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    // 学习上报
                    ReportSender.getInstance().report(AccountManager.getInstance().getAccount().getPuid(),
                            tabAdapter.getPageTitle(currentTabIndex).toString(),
                            course.id,
                            clazz.id,
                            personId);
                }
            });
        }
    }

    /**
     * The click listener is attached on each show; a click runs reloadClazzData.
     */
    private void showReloadButton() {
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(clickListener);
    }

    private void handleResult(Result result) {
    }

    /**
     * Reads the launch extras. Only a curriculum extra supplies the class and course here; without
     * one the screen shows a toast and finishes before any view is bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_curriculum_course);
        MobclickAgent.onEvent(this, "openStudentCourse");

        knowledgeId = getIntent().getStringExtra("knowledgeId");
        from = getIntent().getIntExtra("from", 0);
        curriculum = getIntent().getParcelableExtra("curriculum");
        if (curriculum != null) {
            clazz = new Clazz();
            clazz.name = curriculum.getClassName();
            clazz.id = curriculum.getClassId();
            course = new Course();
            course.id = curriculum.getCourseId();
            course.name = curriculum.getCourseName();
            clazz.course = course;
        }
        if (clazz == null || clazz.course == null) {
            ToastUtils2.showToast(this, "未获取到参数");
            finish();
            return;
        }
        // course is read back from clazz, so both fields refer to the same Course object.
        course = clazz.course;
        viewModel = ViewModelProviders.of(this).get(StudentCourseViewModel.class);
        // The cache key is set from the class before loading. checkStudentStatus sets it again
        // when the server fills in a missing class id.
        viewModel.updateCacheKey(clazz);
        bindViews();
        initData();
        // Mirror courses must pass the mirror check before the membership check; other courses go
        // straight to the membership check.
        if (course.isMirror == 1) {
            observeMirrorStatus();
        } else {
            checkStudentStatus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Accelerometer listener that attaches the smart assistant window when any axis reads above 17
     * m/s² in magnitude; gravity alone gives about 9.8 on a resting device. Nothing happens while
     * the window is already showing.
     */
    public class ShakeSensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // 传感器信息改变时执行该方法
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float[] values = event.values;
                float x = values[0];
                float y = values[1];
                float z = values[2];
                if (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) {
                    if (!SmartAssistantManager.getInstance().isFloatShowing()) {
                        SmartAssistantManager.getInstance().attach(StudentCurriculumCourseActivity.this);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // 当传感器精度改变时执行该方法
        }
    }

    /**
     * Parses the value extra as JSON. A typeflag of CXWEB_DATA_POPUP_AGREEMENT with agreed 0, or
     * with agreed absent, closes this screen. Any other message goes to the previous activity when
     * that activity accepts messages. A missing or malformed value ends in the catch and is only
     * printed. The method returns true in every case, including a null extra.
     */
    @Override
    public boolean onReceiveMessage(int type, Bundle extra) {
        if (extra != null) {
            String value = extra.getString("value");
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (Objects.equals("CXWEB_DATA_POPUP_AGREEMENT", jsonObject.optString("typeflag"))) {
                    int agreed = jsonObject.optInt("agreed", 0);
                    if (agreed == 0) {
                        finish();
                    }
                } else {
                    Activity activity = previousActivity();
                    if (activity instanceof MessageBus) {
                        ((MessageBus) activity).sendMessage(14720, extra);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wraps a single URL as the only clarity option, typed and labelled HD, with an empty name.
     * handleCloudMedia passes the SD URL here as well when there is no HD one.
     */
    private VideoItem buildVideoItem(String url) {
        VideoItem videoItem = new VideoItem();
        VideoAddress videoAddress = new VideoAddress();
        List<ClarityItem> clarityItems = new ArrayList<>();
        ClarityItem clarityItem = new ClarityItem();
        clarityItem.setType("HD");
        clarityItem.setUrl(url);
        clarityItem.setClarityString(getString(R.string.clarity_HD));
        clarityItems.add(clarityItem);
        videoAddress.setCarityList(clarityItems);
        videoItem.setAddress(videoAddress);
        videoItem.setName("");
        return videoItem;
    }

    /**
     * Starts the web viewer for a result with the transition animation turned off. The request
     * code decides how onActivityResult treats the result.
     */
    private void openWebViewer(String url, int requestCode) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_KNOWLEDGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledge");
                // The chosen chapter is opened only if the current tab holds a chapter fragment
                // that is attached; otherwise the selection is dropped.
                int index = currentTabIndex;
                if (viewPager.getAdapter().getCount() > index) {
                    Fragment fg = ((FragmentStatePagerAdapter) viewPager.getAdapter()).getItem(index);
                    if (fg != null && fg instanceof CourseKnowledgeFragment && fg.isAdded()) {
                        ((CourseKnowledgeFragment) fg).openKnowledge(knowledge);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_EDIT || requestCode == REQUEST_CODE_FACE_CHECK) {
            if (data != null) {
                // The level counts how many screens the result should close. A level above 0 is
                // lowered by one and passed on as this screen finishes; for example, level 2
                // closes this screen and hands level 1 to the one below. A missing level (-1) or 0
                // leaves this screen open.
                int level = data.getIntExtra("level", -1);
                if (level != -1 && level > 0) {
                    data.putExtra("level", level - 1);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    /**
     * Opens the agreement page only for membership code 1 with popupagreement 1. A missing course
     * or class gives empty ids, and a blank person id becomes "0" in the URL. The caller runs this
     * before storing the new code in whetherStudentInClazz.
     */
    private void handleStudentInClazz(StudentInClazzResult studentInClazzResult) {
        if (studentInClazzResult.getWhetherStudentInClazz() == 1) {
            if (studentInClazzResult.getPopupagreement() == 1) {
                String courseId = course == null ? "" : course.id;
                String classId = clazz == null ? "" : clazz.id;
                String personId = StringUtils3.isEmpty(studentInClazzResult.getPersonid()) ? "0" : studentInClazzResult.getPersonid();
                openWebViewer(app.course.api.ApiUrls.getAgreementUrl(courseId, classId, personId), REQUEST_CODE_AGREEMENT);
            }
        }
    }

    /**
     * Prefers the HD address and falls back to SD. A failed result, a missing data object or two
     * empty addresses all end in the same error toast.
     */
    private void handleCloudMedia(CloudMediaResponse data) {
        if (data.getResult()) {
            CloudVideoObject videoObject = data.getData();
            String url = "";
            Intent intent = new Intent(this, ExtendPlayerActivity.class);
            if (videoObject != null) {
                url = videoObject.getHd();
                if (StringUtils3.isEmpty(url)) {
                    url = videoObject.getSd();
                }
            }
            if (!StringUtils3.isEmpty(url)) {
                VideoItem videoItem = buildVideoItem(url);
                Bundle bundle = new Bundle();
                bundle.putParcelable("videoItem", videoItem);
                bundle.putBoolean("videoCompleteExist", true);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                ToastUtils2.showToast(this, "获取视频播放地址出错！");
            }
        } else {
            ToastUtils2.showToast(this, "获取视频播放地址出错！");
        }
    }

    /**
     * A null class falls back to the default tabs and leaves the reload view as it was. A class
     * without a course shows the deleted notice and removes the class from the local resource log
     * and the recent list. Otherwise the full tabs are built.
     */
    private void updateClazz(Clazz newClazz) {
        if (newClazz == null) {
            waitView.setVisibility(View.GONE);
            setupDefaultTabs();
            contentLoaded = false;
        } else {
            clazz = newClazz;
            waitView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            if (clazz.course == null) {
                deleteTipText.setVisibility(View.VISIBLE);
                ResourceLogDao.getInstance(this).deleteByKey(AccountManager.getInstance().getAccount().getUid(), "100000002", clazz.id);
                RecentSyncManager.getInstance().onUpdateEvent("100000002", clazz.id);
            } else {
                checkFaceCheck();
                deleteTipText.setVisibility(View.GONE);
                // The loaded course replaces the current one but keeps isMirror and fid from the
                // previous course, since observeMirrorStatus and the view model read them from
                // this object.
                int isMirror = course.isMirror;
                String fid = course.fid;
                course = newClazz.course;
                course.isMirror = isMirror;
                course.fid = fid;
                // Preview loads are neither written to the class cache nor used to update the
                // mirror state.
                if (!isPreview) {
                    viewModel.updateCourseMirror(newClazz);
                    ClazzCacheRepository.getInstance(this).saveClazzWithCourse(clazz, course);
                }

                setupCourseTabs();
                updateOpenTime();
                setupTabsByStatus();
                contentLoaded = true;
            }
        }

    }

    /**
     * Binds the curriculum to the header and wires its options. Course-name and class clicks do
     * nothing; edit, online room and teaching plan clicks open pages.
     */
    private void setupCourseTabs() {
        curriculumHeader.bindCurriculum(curriculum, false);
        curriculumHeader.setOnOptionListener(new CourseCurriculumHeader.OptionListener() {
            @Override
            public void onCourseNameClick() {

            }

            @Override
            public void onEditClick() {
                openEditPage();
            }

            @Override
            public void onClassClick() {

            }

            @Override
            public void onOnlineRoomClick() {
                // A non-blank meeting code opens the meeting; otherwise the note with the
                // curriculum's note id is opened for the current account.
                if (curriculum != null) {
                    if (CommonUtils2.isNotBlank(curriculum.getMeetCode())) {
                        MeetingLauncher.openMeetingChannel(StudentCurriculumCourseActivity.this, curriculum.getMeetCode());
                    } else {
                        Intent intent = new Intent(StudentCurriculumCourseActivity.this, ShowNoteActivity.class);
                        intent.putExtra("uId", AccountManager.getInstance().getAccount().getPuid());
                        intent.putExtra("noteId", curriculum.getNoteCid());
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onTeachPlanClick() {
                if (curriculum != null) {
                    // A teaching plan PPT URL takes priority and is opened through the web hook
                    // handler; otherwise openNote runs only when a teaching plan id exists.
                    if (CommonUtils2.isNotBlank(curriculum.getTeachPlanPPT())) {
                        WebLink link = new WebLink();
                        link.setUrl(curriculum.getTeachPlanPPT());
                        WebHookManager.getInstance().getHookHandler().openLink(StudentCurriculumCourseActivity.this, link);
                    } else if (CommonUtils2.isNotBlank(curriculum.getTeachPlanId())) {
                        openNote();
                    }
                }

            }
        });
    }

    /**
     * Fallback used when the class load returned null or the membership check failed. It appends
     * mission, chapters and details tabs to whatever the adapter already holds and shows the right
     * toolbar action.
     */
    private void setupDefaultTabs() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putString("classId", clazz.id);
        bundle.putBoolean("showDivider", false);
        StudentMissionFragment fragment = StudentMissionFragment.newInstance(bundle);
        tabAdapter.addFragment(fragment, getResources().getString(R.string.student_course_mission));
        CourseKnowledgeFragment knowledgeFragment = createKnowledgeFragment();
        tabAdapter.addFragment(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));
        StudentCourseMoreFragment detailFragment = createDetailFragment();
        tabAdapter.addFragment(detailFragment, getResources().getString(R.string.student_course_detail));
        tabIndicator.setVisibility(View.VISIBLE);
        tabAdapter.notifyDataSetChanged();
        setupTabs();

        // state 1 gives the review wording and isfiled 1 gives the ended wording. When both are 1
        // the ended wording wins, because it is set last.
        if (clazz.state == 1 || clazz.isfiled == 1) {
            if (clazz.state == 1) {
                reviewText.setText(getResources().getString(R.string.review_class_chapter));
            }
            if (clazz.isfiled == 1) {
                reviewText.setText(getResources().getString(R.string.end_class_chapter));
            }
            reviewText.setVisibility(View.VISIBLE);
        } else {
            reviewText.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses tabs from the loaded class. A filed class gets chapters and details. Preview gets
     * chapters only, with the indicator and right action hidden, which also stops reportStudy. Any
     * other class gets mission, chapters and details.
     */
    private void setupTabsByStatus() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        if (clazz.isfiled == 1) {
            StudentCourseMoreFragment detailFragment = null;
            CourseKnowledgeFragment knowledgeFragment = createKnowledgeFragment();
            tabAdapter.addFragment(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));
            detailFragment = createDetailFragment();
            tabAdapter.addFragment(detailFragment, getResources().getString(R.string.student_course_detail));
            tabIndicator.setVisibility(View.VISIBLE);
        } else if (isPreview) {//不是学生正常状态下预览
            CourseKnowledgeFragment knowledgeFragment = createKnowledgeFragment();
            tabAdapter.addFragment(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));
            tabIndicator.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("from", from);
            bundle.putString("classId", clazz.id);
            bundle.putBoolean("showDivider", false);
            StudentMissionFragment fragment = StudentMissionFragment.newInstance(bundle);
            tabAdapter.addFragment(fragment, getResources().getString(R.string.student_course_mission));


            CourseKnowledgeFragment knowledgeFragment = createKnowledgeFragment();
            tabAdapter.addFragment(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));
            StudentCourseMoreFragment detailFragment = createDetailFragment();
            tabAdapter.addFragment(detailFragment, getResources().getString(R.string.student_course_detail));
            tabIndicator.setVisibility(View.VISIBLE);
        }
        tabAdapter.notifyDataSetChanged();
        setupTabs();

        if (clazz.state == 1 || clazz.isfiled == 1) {
            if (clazz.state == 1) {
                reviewText.setText(getResources().getString(R.string.review_class_chapter));
            }
            if (clazz.isfiled == 1) {
                reviewText.setText(getResources().getString(R.string.end_class_chapter));
            }
            reviewText.setVisibility(View.VISIBLE);
        } else {
            // When neither state nor isfiled is 1, membership code 2 shows the not-in-class
            // notice; any other code hides the text.
            if (whetherStudentInClazz == 2) {
                reviewText.setText(getResources().getString(R.string.review_no_class_chapter));
                reviewText.setVisibility(View.VISIBLE);
            } else {
                reviewText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the waiting banner with the start date only when the course allows study before it
     * opens and the class has not started; in every other case the banner is hidden.
     */
    private void updateOpenTime() {
        // 是否可以学习未开课
        if (clazz.course.canStudy) {
            if (clazz.isstart) {
                openTimeText.setVisibility(View.GONE);
            } else {
                openTimeText.setVisibility(View.VISIBLE);
                openTimeText.setText("等待开课  开课时间：" + DateUtils.getDateTimeStr(clazz.begindate));
            }
        } else {
            openTimeText.setVisibility(View.GONE);
        }
    }

    private void openDoubt() {

        // robotChatUrl is a format string, and the course id is substituted into it.
        String url = String.format(ApiUrls.robotChatUrl(), clazz.course.id);
        WebViewerParams params = new WebViewerParams();
        params.setTitle("答疑");
        params.setUseClientTool(2);
        params.setUrl(url);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Loads the membership result, and verification runs the check again. Code 3 is handled as a
     * connection failure with a reload button. Any other code stores personId, fills in the class
     * id when it is empty or "0", sets isPreview for codes 0 and 2, then loads the class. A failed
     * or empty response goes straight to setupDefaultTabs without loading the class.
     */
    private void checkStudentStatus() {
        viewModel.loadStudentInClazz(course.id, clazz.id, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                checkStudentStatus();
            }
        }).observe(this, new Observer<Resource2<StudentInClazzResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<StudentInClazzResult> resource) {

                if (resource.isLoading()) {
                    waitView.setVisibility(View.VISIBLE);
                } else {
                    if (resource.isSuccess() && resource.data != null) {
                        handleStudentInClazz(resource.data);
                        whetherStudentInClazz = resource.data.getWhetherStudentInClazz();
                        if (whetherStudentInClazz == 3) {
                            waitView.setVisibility(View.GONE);
                            showReloadButton();
                            ToastUtils2.showToast(getApplication(), "连接服务器失败，请稍后重试!");
                        } else {
                            personId = resource.data.getPersonid();
                            if (StringUtils3.isEmpty(clazz.id) || StringUtils3.isEqual("0", clazz.id)) {
                                clazz.id = resource.data.getClazzid();
                                viewModel.updateCacheKey(clazz);
                            }
                            isPreview = resource.data.getWhetherStudentInClazz() == 2
                                    || resource.data.getWhetherStudentInClazz() == 0;
                            reloadClazzData();
                        }
                    } else {
                        waitView.setVisibility(View.GONE);
                        setupDefaultTabs();
                    }
                }
            }
        });
    }

    /**
     * Stores the count and has the navigator rebuild its title views, so the mission badge is
     * drawn again.
     */
    public void updateMissionCount(int count) {
        missionCount = count;
        navigatorAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the indicator's tab titles from the pager's adapter; a title click switches page and
     * reports study. Only the mission tab gets a count badge: 0 removes it, 1 to 99 shows the
     * number in a circle, and anything larger shows 99+ on a separate background.
     */
    public CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            return viewPager.getAdapter().getCount();
        }

        @Override
        public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int c) {
            BadgePagerTitleView itemView = new BadgePagerTitleView(context);
            ScaleTransitionPagerTitleView badgeJLevelTitleView = new ScaleTransitionPagerTitleView(context);
            badgeJLevelTitleView.setText(viewPager.getAdapter().getPageTitle(c));
            badgeJLevelTitleView.setTextSize(17);
            badgeJLevelTitleView.setNormalColor(Color.parseColor("#999999"));
            badgeJLevelTitleView.setSelectedColor(Color.parseColor("#333333"));
            badgeJLevelTitleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    viewPager.setCurrentItem(c);
                    reportStudy();
                }
            });
            itemView.setInnerPagerTitleView(badgeJLevelTitleView);

            Fragment cs = tabAdapter.getItem(c);
            if (cs != null && cs instanceof StudentMissionFragment) {
                if (itemView.getBadgeView() != null) {
                    TextView v = (TextView) itemView.getBadgeView();
                    missionCount = 100;
                    if (missionCount == 0) {
                        itemView.setBadgeView(null);
                    } else {
                        if (missionCount <= 99) {
                            v.setText("" + missionCount);
                            v.setBackgroundResource(R.drawable.shape_mission_circle);
                            itemView.setBadgeView(v);
                        } else {
                            v.setText("99+");
                            v.setBackgroundResource(R.drawable.shape_mission_badge_circle);
                            itemView.setBadgeView(v);
                        }
                    }
                } else {
                    // When the title has no badge view yet, one is inflated from the badge layout
                    // and filled by the same count rules.
                    TextView v = (TextView) LayoutInflater.from(context).inflate(R.layout.mission_count_badge_layout, null);
                    if (missionCount == 0) {
                        itemView.setBadgeView(null);
                    } else {
                        if (missionCount <= 99) {
                            v.setText("" + missionCount);
                            v.setBackgroundResource(R.drawable.shape_mission_circle);
                            itemView.setBadgeView(v);
                        } else {
                            v.setText("99+");
                            v.setBackgroundResource(R.drawable.shape_mission_badge_circle);
                            itemView.setBadgeView(v);
                        }
                    }
                }
            }
            itemView.setXBadgeRule(new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, -4d)));
            itemView.setYBadgeRule(new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule(BadgeAnchor.CONTENT_TOP, -20));
            // The badge is anchored to the right and top of the title content. autoCancelBadge
            // false keeps the badge when its tab is selected.
            itemView.setAutoCancelBadge(false);
            return itemView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // The indicator is a 2 dp line with 3 dp rounded corners.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#0099ff"));
            indicator.setMode(1);
            indicator.setRoundRadius(UIUtil.dip2px(context, 3));
            indicator.setLineHeight(UIUtil.dip2px(context, 2));
            return indicator;
        }
    };


    /**
     * Used by the reload button and by checkStudentStatus; it shows the wait view until
     * updateClazz hides it.
     */
    public void reloadClazzData() {
        waitView.setVisibility(View.VISIBLE);
        loadClazzData();
    }

    /**
     * Mission badge count, read by navigatorAdapter when it builds the mission title.
     */
    public int missionCount = 0;

    /**
     * Stops the pull-to-refresh spinner, which refreshListener leaves running when the mission or
     * resource fragment takes the refresh.
     */
    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * Shows the search bar only while the chapters tab is current.
     */
    public void updateSearchBar() {
        if (currentTabIndex == tabAdapter.indexOfTitle(getString(R.string.student_course_knowledge))) {
            if (searchBar.getVisibility() != View.VISIBLE) {
                searchBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initData() {
    }

    /**
     * Pager adapter over two parallel lists, fragments and titles, kept the same length by
     * addFragment and insertFragment. getItemPosition returns POSITION_NONE, so every
     * notifyDataSetChanged makes the pager drop and recreate all pages. That lets the tab list be
     * rebuilt in place.
     */
    public static class CourseTabPagerAdapter extends FragmentStatePagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public CourseTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void clear() {
            fragments.clear();
            titles.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null only while the list is empty; a position past the end still throws.
            if (fragments.isEmpty()) {
                return null;
            }
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        private void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        private void insertFragment(int index, Fragment fragment, String title) {
            // An index past the end is clamped to an append; for example, index 7 with 3 tabs
            // inserts at 3. A negative index is passed to List.add unchanged.
            if (index > fragments.size()) {
                index = fragments.size();
            }
            fragments.add(index, fragment);
            titles.add(index, title);
        }

        private int indexOfTitle(String title) {
            // Returns the first tab with that title, or -1 when none matches.
            return titles.indexOf(title);
        }

    }

}
