/*
 * Shows one course of one class to a student. It takes the class from the launching intent, asks
 * the view model whether the student belongs to it, reloads the class and its course authority,
 * and then builds a tab pager whose pages depend on membership and archive state. Control runs
 * from onCreate through observeMirrorCourse (mirror courses only), loadStudentInClazz, reloadData,
 * loadClazzData and loadCourseAuthority to bindClazz, which fills the header and calls
 * setupClazzTabs. The membership, class and authority loaders each pass a callback that reruns the
 * same loader once verification succeeds. The fields clazz, course, personId,
 * whetherStudentInClazz, notInClazz and currentTab are shared state read by the tab builders, the
 * refresh and app bar listeners, and the search and report helpers, and several of these locate
 * pages by their title string rather than by a fixed index.
 */
package com.elnoren.misavio.aphone.ui.course;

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
import android.widget.ImageView;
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
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.course.viewmodel.StudentCourseViewModel;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.widget.ScrollableViewPager;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.fanzhou.loader.Result;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.course.data.CourseRepository;
import app.course.data.ClazzLoader;
import app.course.data.ReportSender;
import app.attachment.select.StudentClassFragment;
import app.attachment.select.CourseResourceFragment;
import app.attachment.select.CourseKnowledgeFragment;
import app.attachment.select.StudentCourseMoreFragment;
import app.attachment.select.StudentMissionFragment;
import app.lifecycle.BaseActivity;
import app.lifecycle.FragmentLauncher;
import app.lifecycle.MessageBus;
import app.network.Resource2;
import app.speech.ScreenUtils;
import app.util2.ImageUrls;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import app.course.api.SmartAssistantManager;
import app.course.api.ApiUrls;
import e.g.u.course.holder.CourseClazzHolder;
import course.api.CourseUrls;
import api.response.ClazzCacheRepository;
import app.recent.RecentSyncManager;
import app.verify.VerifyCallback;
import app.resource.table.ResourceLogDao;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.group.select.GroupNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class StudentCourseActivity extends BaseActivity {
    /**
     * Values for appBarState, set by appBarOffsetListener: expanded at offset 0, collapsed at the
     * full scroll range, intermediate in between.
     */
    public final static int STATE_EXPANDED = 0;
    public final static int STATE_COLLAPSED = 1;
    public final static int STATE_INTERMEDIATE = 2;

    private CToolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private ImageView coverImage;
    private ImageView playButton;
    private MagicIndicator tabIndicator;
    private ScrollableViewPager viewPager;
    private TextView reviewText;
    private View courseImageView;
    private View loadingView;
    private View waitView;
    private View reloadView;
    private TextView openTimeText;
    private StiffSearchBar searchBar;
    private TextView qaText;
    private TextView deleteTipText;
    private AppBarLayout appBar;

    private CoursePagerAdapter pagerAdapter;
    /**
     * Replaced by bindClazz with the class from the server; createKnowledgeFragment also writes
     * its course and cpi fields.
     */
    private Clazz clazz;
    /**
     * Starts as the intent class's course; bindClazz swaps in the server course but carries over
     * isMirror and fid from this one.
     */
    private Course course;
    private String knowledgeId;
    private int entryFrom;
    /**
     * Set from the membership result unless its code is 3; used in tab reports, the face check
     * URL, the detail and knowledge pages and the resource search.
     */
    private String personId;
    /**
     * Creation time from the membership result, passed on to the mission page arguments.
     */
    private String joinClazzTime;
    /**
     * True when the membership code is 0 or 2; it reduces setupClazzTabs to a single knowledge
     * page and changes the first tab chosen in setupTabs.
     */
    private boolean notInClazz;
    /**
     * Membership code from the last loadStudentInClazz result: 0 and 2 mark a non-member with no
     * pull-to-refresh, 3 shows the reload button instead of loading, and 1 can trigger the
     * agreement page. It is also passed to loadClazzByMode and to the knowledge page.
     */
    private int whetherStudentInClazz = 0;
    // 当前打开的Tab
    private int currentTab = 0;
    /**
     * True only after a bind whose class had a course; set back to false when no class came back.
     */
    private boolean clazzLoaded = false;
    /**
     * Filled by loadCourseAuthority just before bindClazz builds the tabs, so the mission page
     * arguments carry it; it is still null when the fallback student tabs are built before any
     * authority loaded.
     */
    private CourseAuthority authority;

    private StudentCourseViewModel viewModel;

    private void setupListeners() {

    }

    // 初始化控件
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        // course must already be set here, which onCreate does before calling this method.
        toolbar.getTitleView().setText(course.name);

        reviewText = findViewById(R.id.tv_review);
        reviewText.setVisibility(View.GONE);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        appBar = findViewById(R.id.appbar);

        coverImage = findViewById(R.id.iv_logo);
        courseImageView = findViewById(R.id.course_image);
        courseImageView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        playButton = findViewById(R.id.iv_video_play);
        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(clickListener);

        tabIndicator = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.vp_course);
        viewPager.setScrollable(false);
        // The adapter is created once; every later tab rebuild reuses it through clearPages.
        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The tab builders add at most four pages, so an off-screen limit of 5 keeps every page
        // instantiated instead of destroyed and recreated from saved state while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(5);
        waitView = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.reload);
        // The refresh listener decides per tab whether a pull reloads anything, so the enable flag
        // set here is changed again by the tab and app bar listeners.
        refreshLayout.setOnRefreshListener(refreshListener);
        openTimeText = findViewById(R.id.open_course_time);
        searchBar = findViewById(R.id.search_bar);
        searchBar.setSpacing(10, 10);
        searchBar.setVisibility(View.GONE);
        searchBar.setOnClickListener(clickListener);
        qaText = findViewById(R.id.iv_qa);
        qaText.setVisibility(View.GONE);
        qaText.setOnClickListener(clickListener);
        deleteTipText = findViewById(R.id.tv_delete_tip);
        deleteTipText.setVisibility(View.GONE);
    }

    /**
     * Fallback layout used when the membership check fails or no class comes back: always mission,
     * knowledge and detail, with no expand-read page, built from whatever clazz, authority and
     * joinClazzTime hold at that moment.
     */
    private void setupStudentTabs() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        // addPageInternal only appends, so the old pages must be cleared first or a second call
        // would double every tab.
        pagerAdapter.clearPages();
        Bundle args = new Bundle();
        args.putInt("from", entryFrom);
        args.putString("classId", clazz.id);
        args.putParcelable("authority", authority);
        args.putString("joinClazzTime", joinClazzTime);
        StudentMissionFragment missionFragment = StudentMissionFragment.newInstance(args);
        pagerAdapter.addPageInternal(missionFragment, getResources().getString(R.string.student_course_mission));

        final CourseKnowledgeFragment knowledgeFragment = createKnowledgeFragment();
        pagerAdapter.addPageInternal(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));

        StudentCourseMoreFragment detailFragment = createDetailFragment();
        pagerAdapter.addPageInternal(detailFragment, getResources().getString(R.string.student_course_detail));
        tabIndicator.setVisibility(View.VISIBLE);

        // The notify must follow all additions so the pager, whose getItemPosition always returns
        // POSITION_NONE, drops the old fragments and reads the new count before setupTabs selects
        // one.
        pagerAdapter.notifyDataSetChanged();
        setupTabs();

        // 显示结课章节
        if (clazz.state == 1 || clazz.isfiled == 1) {
            // Both checks run in order, so a class that is both in state 1 and archived ends with
            // the archived-class text, because the second setText wins.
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
     * Chooses pages after a successful bind: an archived class gets knowledge, detail and
     * optionally expand-read; a non-member gets only knowledge, with the tab strip and the right
     * toolbar action hidden; a member gets mission, knowledge, optional expand-read and detail.
     * Expand-read is added only when course.expandreadstate is 1.
     */
    private void setupClazzTabs() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        pagerAdapter.clearPages();
        // 归档课程
        if (clazz.isfiled == 1) {
            final CourseKnowledgeFragment knowledgeFragment = createKnowledgeFragment();
            pagerAdapter.addPageInternal(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));
            pagerAdapter.addPageInternal(createDetailFragment(), getResources().getString(R.string.student_course_detail));
            if (course != null && course.expandreadstate == 1)
                pagerAdapter.addPageInternal(createExpandReadFragment(), getResources().getString(R.string.student_course_expand_read));
            tabIndicator.setVisibility(View.VISIBLE);
        } else {
            if (notInClazz)  // 不在班级, 只显示一个课程知识
            {
                final CourseKnowledgeFragment knowledgeFragment = createKnowledgeFragment();
                pagerAdapter.addPageInternal(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));
                // Hiding the strip also stops recordTabVisit from reporting, since it checks the
                // indicator's visibility.
                tabIndicator.setVisibility(View.GONE);
                toolbar.getRightAction().setVisibility(View.GONE);
            } else // 显示Tab
            {
                Bundle args = new Bundle();
                args.putInt("from", entryFrom);
                args.putString("classId", clazz.id);
                args.putParcelable("authority", authority);
                args.putString("joinClazzTime", joinClazzTime);
                StudentMissionFragment missionFragment = StudentMissionFragment.newInstance(args);
                pagerAdapter.addPageInternal(missionFragment, getResources().getString(R.string.student_course_mission));
                final CourseKnowledgeFragment knowledgeFragment = createKnowledgeFragment();
                pagerAdapter.addPageInternal(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));
                if (course != null && course.expandreadstate == 1)
                    pagerAdapter.addPageInternal(createExpandReadFragment(), getResources().getString(R.string.student_course_expand_read));
                StudentCourseMoreFragment detailFragment = createDetailFragment();
                pagerAdapter.addPageInternal(detailFragment, getResources().getString(R.string.student_course_detail));
                tabIndicator.setVisibility(View.VISIBLE);
            }
        }

        pagerAdapter.notifyDataSetChanged();
        setupTabs();

        // 显示结课章节
        if (clazz.state == 1 || clazz.isfiled == 1) {
            if (clazz.state == 1) {
                reviewText.setText(getResources().getString(R.string.review_class_chapter));
            }
            if (clazz.isfiled == 1) {
                reviewText.setText(getResources().getString(R.string.end_class_chapter));
            }
            reviewText.setVisibility(View.VISIBLE);
        } else {
            // For a class that is neither in state 1 nor archived, a student with code 2 gets the
            // no-class text and every other code hides the line.
            if (whetherStudentInClazz == 2) {
                reviewText.setText(getResources().getString(R.string.review_no_class_chapter));
                reviewText.setVisibility(View.VISIBLE);
            } else
                reviewText.setVisibility(View.GONE);
        }
    }

    // 设置Tab选择设置
    private void setupTabs() {
        // When course.app is neither 1 nor 3 and the student is in the class, the first page is
        // selected and search hidden; otherwise the knowledge page is chosen if there is more than
        // one page, refresh is turned off and the search bar shown. Example: a non-member has one
        // page, so currentTab becomes 0.
        int app = course.app;
        if (app != 1 && app != 3 && !notInClazz) {
            currentTab = 0;
            viewPager.setCurrentItem(currentTab);
            searchBar.setVisibility(View.GONE);
        } else {
            // 多于一个页签时选中知识页签
            if (viewPager.getAdapter().getCount() > 1) {
                // findTitleIndex gives -1 when no page has the title, but every layout built in
                // this class with more than one page contains the knowledge page.
                currentTab = pagerAdapter.findTitleIndex(getResources().getString(R.string.student_course_knowledge));
            } else {
                currentTab = 0;
            }
            viewPager.setCurrentItem(currentTab);
            refreshLayout.setEnableRefresh(false);
            searchBar.setVisibility(View.VISIBLE);
        }
        // The report reads the title at currentTab from the pager adapter, which is already filled
        // at this point.
        recordTabVisit();
        // A new navigator is created on each call, so rebuilding tabs replaces all old title views
        // with ones built by navigatorAdapter.
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(navigatorAdapter);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setIndicatorOnTop(true);
        tabIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);
        // ViewPagerHelper.bind only forwards later pager events, so the indicator is told of the
        // already selected page directly.
        tabIndicator.onPageSelected(currentTab);
    }

    // 初始化ViewModel, 准备服务
    private void initViewModel() {
        // The view model is scoped to this activity; updateCacheKey is called again in
        // loadStudentInClazz when the server supplies a class id.
        viewModel = ViewModelProviders.of(this).get(StudentCourseViewModel.class);
        viewModel.updateCacheKey(clazz);
    }

    // 设置UI与ViewPager关联
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Pages are matched by title because their positions differ between layouts; a title
            // no page has gives -1, which no position equals, so that branch is passed over.
            // Example: in the member layout mission is 0 and knowledge 1, while for an archived
            // class knowledge is 0.
            currentTab = position;
            if (position == pagerAdapter.findTitleIndex(getString(R.string.student_course_knowledge))) {
                showOpenTime();
                if (appBarState == STATE_COLLAPSED)
                    searchBar.setVisibility(View.GONE);
                else
                    searchBar.setVisibility(View.GONE);
                refreshLayout.setEnableRefresh(false);
            } else if (position == pagerAdapter.findTitleIndex(getString(R.string.student_course_mission))) {
                refreshLayout.setEnableRefresh(true);
                searchBar.setVisibility(View.GONE);
                // 任务列表尚未加载时加载数据
                if (pagerAdapter.getItem(position) instanceof StudentMissionFragment) {
                    StudentMissionFragment fragment = (StudentMissionFragment) pagerAdapter.getItem(position);
                    if (!fragment.isLoaded()) {
                        fragment.loadMissions(false);
                    }
                }
            } else if (position == pagerAdapter.findTitleIndex(getString(R.string.student_course_resource))) {
                if (appBarState == STATE_COLLAPSED)
                    searchBar.setVisibility(View.GONE);
                else
                    searchBar.setVisibility(View.VISIBLE);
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

    private int badgeCount = 0;

    /**
     * Stores the mission badge count and notifies the navigator adapter so the title views are
     * built again through getTitleView.
     */
    public void setBadgeCount(int count) {
        badgeCount = count;
        navigatorAdapter.notifyDataSetChanged();
    }

    // 切换Tab标签
    CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            // The strip's count follows the pager adapter, so it matches the pages currently
            // added.
            return viewPager.getAdapter().getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
            ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
            simplePagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
            simplePagerTitleView.setTextSize(17);
            simplePagerTitleView.setNormalColor(Color.parseColor("#999999"));
            simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(index);
                    recordTabVisit();
                }
            });
            badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);

            // getItem returns the fragment the adapter stores for this index, so the instanceof
            // test checks which kind of page sits at this tab.
            Fragment fragment = pagerAdapter.getItem(index);
            if (fragment != null && fragment instanceof StudentMissionFragment) {
                if (badgePagerTitleView.getBadgeView() != null) {
                    TextView badgeView = (TextView) badgePagerTitleView.getBadgeView();
                    badgeCount = 100;
                    if (badgeCount == 0) {
                        badgePagerTitleView.setBadgeView(null);
                    } else if (badgeCount <= 99) {
                        badgeView.setText("" + badgeCount);
                        badgeView.setBackgroundResource(R.drawable.shape_mission_circle);
                        badgePagerTitleView.setBadgeView(badgeView);
                    } else {
                        badgeView.setText("99+");
                        badgeView.setBackgroundResource(R.drawable.shape_mission_badge_circle);
                        badgePagerTitleView.setBadgeView(badgeView);
                    }
                } else {
                    // A fresh badge view is inflated here: a count of 0 means no badge, 1 to 99
                    // shows the number, and anything larger shows 99+ with its own background.
                    // Example: 7 shows 7, while 150 shows 99+.
                    TextView badgeView = (TextView) LayoutInflater.from(context).inflate(R.layout.mission_count_badge_layout, null);
                    if (badgeCount == 0) {
                        badgePagerTitleView.setBadgeView(null);
                    } else if (badgeCount <= 99) {
                        badgeView.setText("" + badgeCount);
                        badgeView.setBackgroundResource(R.drawable.shape_mission_circle);
                        badgePagerTitleView.setBadgeView(badgeView);
                    } else {
                        badgeView.setText("99+");
                        badgeView.setBackgroundResource(R.drawable.shape_mission_badge_circle);
                        badgePagerTitleView.setBadgeView(badgeView);
                    }
                }
            }
            // The x offset is the negation of dip2px(-4), a positive 4 dp in pixels from the right
            // edge of the title content; the y offset is -20 pixels from its top.
            badgePagerTitleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, -4)));
            badgePagerTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, -20));
            // With auto-cancel off, selecting the mission tab keeps its badge in place.
            badgePagerTitleView.setAutoCancelBadge(false);
            return badgePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#0099ff"));
            indicator.setMode(1);
            indicator.setRoundRadius(UIUtil.dip2px(context, 3));
            indicator.setLineHeight(UIUtil.dip2px(context, 2));
            return indicator;
        }
    };

    // Toolbar操作
    CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // The left toolbar action leaves the screen through onBackPressed.
            if (action == StudentCourseActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else {
                StudentCourseActivity.this.toolbar.getRightAction();
            }
        }
    };

    /**
     * Applies a loaded class to the screen. A null class means nothing came back: the spinner
     * hides and the fallback student tabs are built from the previous clazz. A class whose course
     * is null gets the delete tip, and its local resource log and recent entry are cleared.
     * Otherwise the header, open time and tabs are built and clazzLoaded is set.
     */
    private void bindClazz(Clazz clazz) {
        if (clazz == null) {
            waitView.setVisibility(View.GONE);
            setupStudentTabs();
            clazzLoaded = false;
            return;
        }
        this.clazz = clazz;
        waitView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        if (this.clazz.course == null) {
            // The entries removed below are keyed by this class id, and the resource log entry
            // also by the signed-in account's uid.
            deleteTipText.setVisibility(View.VISIBLE);
            // 删除记录
            ResourceLogDao.getInstance(this).deleteByKey(AccountManager.getInstance().getAccount().getUid(), "100000002", this.clazz.id);
            // 最近打开 去掉记录
            RecentSyncManager.getInstance().onUpdateEvent("100000002", this.clazz.id);
        } else {
            // This runs before course is swapped below, so the face check URL uses the id of the
            // course held before this bind, along with personId from the membership check.
            openFaceCheckIfNeeded();
            deleteTipText.setVisibility(View.GONE);
            // isMirror and fid are read from the old course before the swap and written onto the
            // server course afterwards, so the mirror state from the launching intent survives the
            // reload; doing the swap first would copy the new course's own values.
            int isMirror = this.course.isMirror;
            String fid = this.course.fid;
            course = this.clazz.course;
            course.isMirror = isMirror;
            course.fid = fid;
            // Only members get their mirror state passed to the view model and the class with its
            // course written to the cache.
            if (!notInClazz) {
                viewModel.updateCourseMirror(this.clazz);
                ClazzCacheRepository.getInstance(this).saveClazzWithCourse(this.clazz, course);
            }
            // From here on clazz.course and course are the same object, which bindCourseInfo and
            // showOpenTime rely on.
            bindCourseInfo();
            showOpenTime();
            setupClazzTabs();
            clazzLoaded = true;
        }
    }

    private void bindCourseInfo() {
        // 封面图
        String sizedUrl = null;
        // The null check uses clazz.course and the url read uses course, which are the same object
        // after bindClazz; a null url leaves sizedUrl null and the loader shows the default image.
        // The size asked for is the screen width by 202 dp in pixels.
        if (clazz.course.imageurl != null) {
            sizedUrl = ImageUrls.toSizedUrlWithMode(course.imageurl, ScreenUtils.getScreenWidthPixels(this),
                    ScreenUtils.dpToPx(this, 202), 1);
        }
        ImageLoader2.load(this, sizedUrl, coverImage, R.drawable.ic_default_image_bg);
        // 课程介绍图
        CourseSetting courseSetting = clazz.course.coursesetting;
        // The intro image uses only the first setting entry and is hidden for mirror courses.
        // Showing it attaches appBarOffsetListener, so appBarState only tracks the app bar while
        // the image is shown; hiding it detaches the listener and leaves appBarState at its last
        // value.
        if (courseSetting != null && course.isMirror != 1) {
            if (courseSetting.getData() != null && !clazz.course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting settings = clazz.course.coursesetting.getData().get(0);
                if (settings != null) {
                    if (settings.getHiddencoursecover() == 1) {
                        courseImageView.setVisibility(View.GONE);
                        appBar.removeOnOffsetChangedListener(appBarOffsetListener);
                    } else {
                        courseImageView.setVisibility(View.VISIBLE);
                        appBar.addOnOffsetChangedListener(appBarOffsetListener);
                    }
                }
            }
        } else
            courseImageView.setVisibility(View.GONE);

        // 视频
        if (StringUtils3.isBlank(clazz.course.objectid)) {
            // The play button shows only for a course with a non-blank objectid, which playVideo
            // then loads.
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }

        // 答疑
        if (clazz.isthirdaq == 1)
            qaText.setVisibility(View.GONE);
        else
            qaText.setVisibility(View.GONE);
    }

    private void openClazzBbs() {
        // When the course has no class list, one is created holding a copy of the current class's
        // name, id, bbsid and chatid, so the list passed to the topic screen is never empty; this
        // change stays on the shared course object.
        if (course.clazzList == null) {
            course.clazzList = new ArrayList<Clazz>();
        }
        if (course.clazzList.isEmpty()) {
            Clazz clazz = new Clazz();
            clazz.name = this.clazz.name;
            clazz.id = this.clazz.id;
            clazz.bbsid = this.clazz.bbsid;
            clazz.chatid = this.clazz.chatid;
            course.clazzList.add(clazz);
        }
        String bbsid = this.clazz.bbsid;
        Intent intent = GroupNavigator.createCourseTopicListIntentNoDiscuss(this, null, bbsid, null, course, 0, 0,
                course.clazzList);
        startActivity(intent);
    }

    private void openClazzDetail() {
        // The bundle carries a copy of the class joined with the current course under the key
        // class, and FragmentLauncher opens StudentClassFragment with it.
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", ClazzLoader.copyClazzWithCourse(this.clazz, course));
        new Intent(this, StudentClassFragment.class).putExtras(bundle);
        FragmentLauncher.startFragment(this, StudentClassFragment.class, bundle);
    }

    // 记录标签切换
    private void recordTabVisit() {
        // Reports only while the tab strip is visible, so the single-page non-member layout is
        // never reported. The report carries the account puid, the current tab's title, course and
        // class ids and personId, and runs through SafeRunner.
        if (tabIndicator.getVisibility() == View.VISIBLE) {
            SafeRunner.runSafely(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    ReportSender.getInstance().report(AccountManager.getInstance().getAccount().getPuid(),
                            viewPager.getAdapter().getPageTitle(currentTab).toString(),
                            course.id,
                            clazz.id,
                            personId
                    );
                }
            });
        }
    }

    private void showReloadButton() {
        // The reload view gets the shared click listener, whose reload branch calls reloadData.
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(clickListener);
    }

    private void playVideo() {
        // An empty objectid stops here with a toast; otherwise a long toast shows while the cloud
        // media request runs, and the observer waits past the loading state before handing a
        // successful response to handleCloudMedia.
        if (StringUtils3.isEmpty(course.objectid)) {
            ToastUtils2.showShort(this, "暂时无法播放，请稍后再试….");
            return;
        }
        ToastUtils2.showLong(this, "正在努力加载中，请稍候...");
        api.response.CourseRepository.getInstance().loadCloudMedia(course.objectid)
                .observe(this, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> resource) {
                        if (resource.isLoading()) {
                            return;
                        }
                        if (resource.isSuccess() && resource.data != null) {
                            handleCloudMedia(resource.data);
                        } else {
                            ToastUtils2.showShort(StudentCourseActivity.this, "暂时无法播放，请稍后再试!");
                        }
                    }
                });
    }

    // 检查学生是否在班级中
    private void loadStudentInClazz() {
        // The verify callback reruns this same method after verification succeeds, which registers
        // a fresh observer on the new request.
        viewModel.loadStudentInClazz(course.id, clazz.id, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadStudentInClazz();
            }
        }).observe(this, new Observer<Resource2<StudentInClazzResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<StudentInClazzResult> resource) {
                if (resource.isLoading()) {
                    waitView.setVisibility(View.VISIBLE);
                    return;
                }
                if (resource.isSuccess() && resource.data != null) {
                    final StudentInClazzResult clazzResult = resource.data;
                    // The agreement check runs first, from the result's own code, before the
                    // fields below are updated.
                    handleStudentInClazz(clazzResult);
                    whetherStudentInClazz = clazzResult.getWhetherStudentInClazz();
                    joinClazzTime = clazzResult.getCreatetime();
                    // Code 3 means the server gave no usable answer and shows the reload button;
                    // any other code stores personId, fills a missing class id, sets notInClazz
                    // for 0 and 2 and continues to reloadData. Example: code 2 gives notInClazz
                    // true, so setupClazzTabs later shows only the knowledge page.
                    if (whetherStudentInClazz != 3) {
                        StudentCourseActivity.this.personId = clazzResult.getPersonid();
                        // A class id that is empty or the string 0 is taken as unknown, replaced
                        // with the server's class id, and the view model cache key is rebuilt from
                        // it.
                        if (StringUtils3.isEmpty(clazz.id) || StringUtils3.isEqual("0", clazz.id)) {
                            clazz.id = clazzResult.getClazzid();
                            viewModel.updateCacheKey(clazz);
                        }
                        notInClazz = clazzResult.getWhetherStudentInClazz() == 2 || clazzResult.getWhetherStudentInClazz() == 0;
                        reloadData();
                    } else {
                        waitView.setVisibility(View.GONE);
                        showReloadButton();
                        ToastUtils2.showShort(getApplication(), "连接服务器失败，请稍后重试!");
                    }
                } else {
                    // A failed or empty response skips the class reload and falls back to the
                    // three student tabs built from the intent class.
                    waitView.setVisibility(View.GONE);
                    setupStudentTabs();
                }
            }
        });
    }

    private void handleStudentInClazz(StudentInClazzResult clazzResult) {
        // Only a member (code 1) whose result asks for the agreement popup (1) gets the agreement
        // page, opened for REQUEST_AGREEMENT; a null course or clazz becomes an empty id, and an
        // empty personid becomes 0 in the URL.
        if (clazzResult.getWhetherStudentInClazz() == 1) {
            int popupagreement = clazzResult.getPopupagreement();
            if (popupagreement == 1) {
                openWebViewer(ApiUrls.getAgreementUrl(course == null ? "" : course.id, clazz == null ? "" : clazz.id, StringUtils3.isEmpty(clazzResult.getPersonid()) ? "0" : clazzResult.getPersonid()),
                        REQUEST_AGREEMENT);
            }
        }

    }

    private void loadCourseAuthority(final Clazz clazz) {
        // The authority is stored before bindClazz because setupClazzTabs puts it into the mission
        // page arguments; the verify callback retries with the same class.
        viewModel.loadCourseAuthority(clazz, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadCourseAuthority(clazz);
            }
        }).observe(this, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority v) {
                authority = v;
                bindClazz(clazz);
            }
        });
    }

    private void observeMirrorCourse() {
        // Only a data value of TRUE continues to the membership check; any other settled result,
        // including null data, hides the spinner and shows the reload button.
        viewModel.checkResultStatus(course.isMirror, course.fid).observe(this, new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource2<Boolean> resource) {
                if (resource.isLoading()) {
                    waitView.setVisibility(View.VISIBLE);
                } else {
                    if (Boolean.TRUE == resource.data) {
                        loadStudentInClazz();
                    } else {
                        waitView.setVisibility(View.GONE);
                        showReloadButton();
                    }
                }
            }
        });
    }

    private void handleCloudMedia(CloudMediaResponse response) {
        // A true result is played from its hd url, falling back to sd when hd is empty; a missing
        // data object or two empty urls shows an error toast instead of opening the player, which
        // is also shown for a false result.
        if (response.isResult()) {
            CloudVideoObject data = response.getData();
            Intent intent = new Intent(this, ExtendPlayerActivity.class);
            String url;
            if (data != null) {
                url = data.getHd();
                if (StringUtils3.isEmpty(url)) {
                    url = data.getSd();
                }
            } else {
                url = "";
            }
            if (StringUtils3.isEmpty(url)) {
                ToastUtils2.showShort(this, "获取视频播放地址出错！");
                return;
            }
            VideoItem videoItem = buildVideoItem(url);
            Bundle bundle = new Bundle();
            bundle.putParcelable("videoItem", videoItem);
            bundle.putBoolean("videoCompleteExist", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtils2.showShort(this, "获取视频播放地址出错！");
        }
    }

    private VideoItem buildVideoItem(String url) {
        // Builds a player item with one clarity entry of type HD holding the given url and an
        // empty name; the entry is labelled HD whichever of the hd or sd urls was chosen.
        VideoItem videoItem = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> carityList = new ArrayList<>();
        ClarityItem clarityItem = new ClarityItem();
        clarityItem.setType("HD");
        clarityItem.setUrl(url);
        clarityItem.setClarityString(getString(R.string.clarity_HD));
        carityList.add(clarityItem);
        address.setCarityList(carityList);
        videoItem.setAddress(address);
        videoItem.setName("");
        return videoItem;
    }

    public void reloadData() {
        // Shows the spinner and reloads the class; both the reload button and the membership check
        // end up here.
        waitView.setVisibility(View.VISIBLE);
        loadClazzData();
    }

    //下拉刷新
    OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout layout) {
            // Refresh is ignored for non-members (codes 0 and 2) and when no tab is chosen, and the
            // spinner is stopped right away. Pages with no reload of their own just end the
            // refresh animation.
            if (whetherStudentInClazz == 0 || whetherStudentInClazz == 2) {
                refreshLayout.finishRefresh();
                return;
            }
            if (currentTab == -1) {
                refreshLayout.finishRefresh();
                return; // 检测页签选中标识
            }
            // Mission and resource pages are asked to reload and the spinner is left running here;
            // any other page stops it at once.
            Fragment fragment = pagerAdapter.getItem(currentTab);
            if (fragment != null) {
                if (fragment instanceof StudentMissionFragment) {
                    ((StudentMissionFragment) fragment).loadMissions(true);
                } else if (fragment instanceof CourseResourceFragment) {
                    ((CourseResourceFragment) fragment).onRefresh();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        }
    };

    public void finishRefresh() {
        // Stops the pull-to-refresh animation; the mission and resource branches of the refresh
        // listener do not stop it themselves.
        refreshLayout.finishRefresh();
    }

    private void loadClazzData() {
        // The membership code selects how the view model loads the class; the verify callback
        // retries the same load.
        viewModel.loadClazzByMode(whetherStudentInClazz, clazz, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadClazzData();
            }
        }).observe(this, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                // A null class goes straight to bindClazz(null) and the fallback tabs; any other
                // class first loads its course authority.
                if (clazz == null)
                    bindClazz(clazz);
                else
                    loadCourseAuthority(clazz);
            }
        });
    }

    public void showSearchBarIfKnowledge() {
        // Shows the search bar only when the knowledge tab is current and the bar is not already
        // visible.
        if (currentTab == pagerAdapter.findTitleIndex(getString(R.string.student_course_knowledge)))
            if (searchBar.getVisibility() != View.VISIBLE)
                searchBar.setVisibility(View.VISIBLE);
    }

    private void showOpenTime() {
        // The open-time line shows only for a studyable course whose class has not started, with
        // the begin date formatted by DateUtils; every other case hides it. It reads clazz.course,
        // so it needs a bound class.
        if (clazz.course.canStudy) {
            if (!clazz.isstart) {
                openTimeText.setVisibility(View.VISIBLE);
                String openTimeString = "等待开课" + " " + " " + "开课时间：" + DateUtils.getDateTimeStr(clazz.begindate);
                openTimeText.setText(openTimeString);
            } else {
                openTimeText.setVisibility(View.GONE);
            }
        } else {
            openTimeText.setVisibility(View.GONE);
        }
    }

    private void openSearch() {
        // Returns when the class or its course is missing; the resource tab opens the resource
        // search with course, person and class ids and a non-teacher flag, and any other tab opens
        // the knowledge search for a result.
        if (clazz == null || clazz.course == null)
            return;
        if (currentTab == pagerAdapter.findTitleIndex(getString(R.string.student_course_resource))) {
            Intent intent = new Intent(this, ResourceDataSearchActivity.class);
            CourseArgs args = new CourseArgs();
            args.setCourseId(clazz.course.id);
            args.setPersonId(personId);
            args.setClazzId(clazz.id);
            args.setTeacher(false);
            intent.putExtra("courseArgs", args);
            startActivity(intent);
        } else {
            // The holder is posted sticky before the search starts; EventBus keeps a sticky event
            // for subscribers that register later. The chosen knowledge comes back in
            // onActivityResult under REQUEST_KNOWLEDGE_SEARCH.
            EventBus.getDefault().postSticky(new CourseClazzHolder(course));
            Intent intent = new Intent(this, KnowLedgeSearchActivity.class);
            intent.putExtra("from", 0);
            intent.putExtra("searchType", 29);
            startActivityForResult(intent, REQUEST_KNOWLEDGE_SEARCH);
        }
    }

    private void openQa() {
        // robotChatUrl is a format string filled with the course id and opened in the common web
        // viewer with a fixed title and client tool 2.
        String url = String.format(CourseUrls.robotChatUrl(), clazz.course.id);
        WebViewerParams params = new WebViewerParams();
        params.setTitle("答疑");
        params.setUseClientTool(2);
        params.setUrl(url);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openFaceCheckIfNeeded() {
        // Every link from clazz down to the settings list is null-checked and only the first
        // setting is read; when its coursefacecheck is 1 the face check page opens for
        // REQUEST_WEB_VIEWER, whose level result onActivityResult handles.
        if (clazz != null && clazz.course != null && clazz.course.coursesetting != null &&
                clazz.course.coursesetting.getData() != null && !clazz.course.coursesetting.getData().isEmpty()) {
            CourseSetting.Setting setting = clazz.course.coursesetting.getData().get(0);
            if (setting != null) {
                if (setting.getCoursefacecheck() == 1) {
                    openWebViewer(CourseUrls.visitStartFaceUrl(course.id, clazz.id, personId), REQUEST_WEB_VIEWER);
                }
            }
        }
    }

    // 点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the play button, reload view, search bar and answer text, told
            // apart by view id.
            int id = v.getId();
            if (id == R.id.iv_video_play) {
                playVideo();
            } else if (id == R.id.reload) {
                reloadData();
            } else if (id == R.id.search_bar) {
                openSearch();
            } else if (id == R.id.iv_qa) {
                openQa();
            }
        }
    };

    // 基于AppBar状态
    private int appBarState = STATE_EXPANDED;
    /**
     * Classifies the offset and then sets search and refresh for the current tab. The offset is 0
     * when fully expanded and reaches minus the total scroll range when collapsed. Example: with a
     * range of 300 px, 0 is expanded, -120 intermediate and -300 collapsed.
     */
    AppBarLayout.OnOffsetChangedListener appBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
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
                if (appBarState != STATE_INTERMEDIATE) {
                    appBarState = STATE_INTERMEDIATE;
                }
            }
            // 不同tab显示不同状态
            if (currentTab == pagerAdapter.findTitleIndex(getString(R.string.student_course_knowledge))) {
                refreshLayout.setEnableRefresh(false);
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    if (searchBar.getVisibility() != View.VISIBLE)
                        searchBar.setVisibility(View.GONE);
                }
            } else if (currentTab == pagerAdapter.findTitleIndex(getString(R.string.student_course_mission))) {
                // The mission page allows pull-to-refresh only at offset 0, when the app bar is
                // fully expanded.
                refreshLayout.setEnableRefresh(offset == 0);
                searchBar.setVisibility(View.GONE);
            } else if (currentTab == pagerAdapter.findTitleIndex(getString(R.string.student_course_resource))) {
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    if (searchBar.getVisibility() != View.VISIBLE)
                        searchBar.setVisibility(View.VISIBLE);
                }
                refreshLayout.setEnableRefresh(offset == 0);
            } else {
                refreshLayout.setEnableRefresh(false);
                searchBar.setVisibility(View.GONE);
            }
        }
    };

    // 传感器开启浮动按钮，自定义传感器监听
    public class ShakeSensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only accelerometer events count; their values are in m/s² and include gravity, so a
            // device at rest reads about 9.8 on the vertical axis. Any axis beyond 17 in either
            // direction attaches the smart assistant float unless it is already showing.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                if (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) {
                    if (!SmartAssistantManager.getInstance().isFloatShowing())
                        SmartAssistantManager.getInstance().attach(StudentCourseActivity.this);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Request codes for startActivityForResult, compared against requestCode in onActivityResult.
     */
    public static final int REQUEST_KNOWLEDGE_SEARCH = 28928;
    public static final int REQUEST_AGREEMENT = 28929;
    public static final int REQUEST_WEB_VIEWER = 28930;

    private CourseKnowledgeFragment createKnowledgeFragment() {
        // Writes course and personId onto clazz and posts a sticky holder with both before the
        // page is created; a new sticky post of the same type replaces the previous one. The
        // arguments carry the entry source, a knowledge id to open, and the membership code.
        clazz.course = course;
        clazz.cpi = personId;
        EventBus.getDefault().postSticky(new CourseClazzHolder(course, clazz));
        Bundle args = new Bundle();
        args.putInt("from", entryFrom);
        args.putString("knowledgeId", knowledgeId);
        args.putInt("whetherStudentInClazz", whetherStudentInClazz);
        return CourseKnowledgeFragment.newInstance(args);
    }

    private StudentCourseMoreFragment createDetailFragment() {
        // The detail page gets course and class converted to parcelable params, with personId
        // added to the class params.
        StudentCourseMoreFragment fragment = StudentCourseMoreFragment.newInstance();
        Bundle args = new Bundle();
        CourseParams courseParams = CourseRepository.toCourseParams(course);
        ClazzParams clazzParams = CourseRepository.toClazzParams(clazz);
        clazzParams.setPersonId(personId);
        args.putParcelable("courseParams", courseParams);
        args.putParcelable("clazzParams", clazzParams);
        fragment.setArguments(args);
        return fragment;
    }

    private WebAppViewerFragment createExpandReadFragment() {
        // 课程拓展阅读页面
        String url = CourseUrls.jumpExpandReadUrl(course.id, clazz.id, clazz.course.personid);
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(url);
        webViewerParams.setToolbarType(0);
        webViewerParams.setUseClientTool(0);
        return WebAppViewerFragment.newInstance(webViewerParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_course);
        MobclickAgent.onEvent(this, "openStudentCourse");

        knowledgeId = getIntent().getStringExtra("knowledgeId");
        entryFrom = getIntent().getIntExtra("from", 0);
        clazz = getIntent().getParcelableExtra("clazz");
        // The screen needs a class with a course from the intent; without one it toasts and closes
        // before any view is set up.
        if (clazz == null || clazz.course == null) {
            ToastUtils2.showShort(this, "未获取到参数");
            finish();
            return;
        }
        course = clazz.course;

        // initViewModel reads clazz and initViews reads course.name, so both must follow the
        // intent read, and loading starts only after the views exist.
        initViewModel();

        initViews();

        setupListeners();

        // Mirror courses pass the mirror status check first; other courses go straight to the
        // membership check.
        if (course.isMirror == 1) {
            observeMirrorCourse();
        } else {
            // 检测在班级
            loadStudentInClazz();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // 处理消息
    @Override
    public boolean onReceiveMessage(int msg, Bundle data) {
        // Parses the value string as JSON. A typeflag equal to jsonFlag is the agreement popup
        // reply: agreed missing or 0 closes the screen and any other value keeps it. Other
        // messages go to the previous activity when it implements MessageBus. Parse exceptions are
        // printed and dropped, and the method returns true in every case.
        if (data != null) {
            String jsonStr = data.getString("value");
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String typeflag = jsonObject.optString("typeflag");
                if (Objects.equals(jsonFlag, typeflag)) {// 弹窗信息
                    int agreed = jsonObject.optInt("agreed", 0);
                    if (agreed == 0) {
                        finish();
                    }
                } else {
                    // 消息向上传递
                    Activity activity = previousActivity();
                    if (activity instanceof MessageBus) {
                        ((MessageBus) activity).sendMessage(14720, data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * typeflag value that marks the agreement popup reply in onReceiveMessage.
     */
    private final static String jsonFlag = "CXWEB_DATA_POPUP_AGREEMENT";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen knowledge item opens only when the current tab index is in range and the page
        // there is an added CourseKnowledgeFragment; on any other page the result is dropped.
        if (requestCode == REQUEST_KNOWLEDGE_SEARCH) {
            if (resultCode == RESULT_OK && data != null) {
                Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledge");
                int current = currentTab;
                if (this.viewPager.getAdapter().getCount() > current) {
                    Fragment fragment = ((FragmentStatePagerAdapter) this.viewPager.getAdapter()).getItem(current);
                    if (fragment != null && fragment instanceof CourseKnowledgeFragment && fragment.isAdded()) {
                        ((CourseKnowledgeFragment) fragment).openKnowledge(knowledge);
                    }
                }
            }
        } else if (requestCode == REQUEST_WEB_VIEWER) {
            if (data == null) {
                return;
            }
            // level counts the screens still to close: above 0, this screen passes it back reduced
            // by one and finishes, so a chain closes one step at a time. Example: level 2 returns
            // 1 to the caller, while level 0 or a missing level (-1) keeps this screen open.
            int currentLevel = data.getIntExtra("level", -1);
            if (currentLevel != -1) {
                if (currentLevel > 0) {
                    data.putExtra("level", currentLevel - 1);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    //调用webViewer打开url
    private void openWebViewer(String url, int mRequestCode) {
        // Opens the URL in the web app viewer for a result under the given request code, with
        // client tool 2 and no transition animation.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        Intent intent = new Intent(StudentCourseActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        StudentCourseActivity.this.startActivityForResult(intent, mRequestCode);
        StudentCourseActivity.this.overridePendingTransition(0, 0);
    }

    private void handleResult(Result result) {
    }

    // 页签适配器，通过标题查找页面位置
    public static class CoursePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * fragments and titles are parallel lists: index i holds a page and its tab title, and
         * every add, insert or clear changes both together.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public CoursePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Empties both lists and notifies the pager; the pages added afterwards need another
         * notifyDataSetChanged.
         */
        public void clearPages() {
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
            // An empty adapter returns null instead of failing; a position past the end of a
            // non-empty list still throws from ArrayList.get.
            if (fragments.isEmpty()) {
                return null;
            }
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Appends without notifying; callers call notifyDataSetChanged once all pages are in.
         */
        private void addPageInternal(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * A position past the end is clamped to append, but a negative one is passed through and
         * makes ArrayList.add throw. Example: with two pages, position 5 inserts at 2.
         */
        private void insertPage(int position, Fragment fragment, String title) {
            if (position > fragments.size()) {
                position = fragments.size();
            }
            fragments.add(position, fragment);
            titles.add(position, title);
        }

        /**
         * Returns the index of the first page with an equal title, or -1 when none matches;
         * duplicate titles resolve to the first.
         */
        private int findTitleIndex(String title) {
            return titles.indexOf(title);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as gone on each notifyDataSetChanged, so the
            // pager recreates all pages after a clear and rebuild instead of keeping old fragments
            // at reused positions.
            return POSITION_NONE;
        }
    }
}
