/*
 * Shows a class's missions in three tabs by status, puts the counts in the tab labels, and opens
 * web pages or tools that create new class activities. Startup runs a count request, and its
 * result starts the status-count request. The first successful stats result picks the starting
 * tab, builds the three list fragments and tells the visible one to load. Every request goes
 * through LoaderManager with one MissionLoaderCallbacks and one MissionCompleteListener, which
 * pick a parse step and then an apply step by loader id. A screen-control status is fetched on
 * each resume and toggled from the control button, while the add button shows a
 * MissionOperationFragment menu whose choices AttachMenuListener sends to the open methods.
 */
package com.elnoren.mobile.misavio.ui;

import android.support.v4.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.net.http2.DisplayUtils;
import app.lifecycle.BaseActivity;
import app.lifecycle.FragmentLauncher;
import app.main.core.lifecycle.helper.AddedChecker;
import app.web.toolbar.StatusBarHelper;
import app.misavio.settings.ApiUrls;
import app.course.data.WebLauncher;
import app.api.ApiUrls2;
import e.g.u.chat.model2.IntHolder;
import app.cloud.upload.DalneTiaUtils;
import app.chat.course.viewer.ClassMissionFragment;
import app.chat.course.viewer.MissionOperationFragment;
import app.editor.GroupMissionEditFragment;
import app.live.player.ClientToolUtil;
import app.user.profile.RealNameHelper;
import app.peltemex.PelteMexPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class ClassMissionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loader ids, each distinct, so that the shared callbacks and completion listener can tell the
     * four requests apart by id alone.
     */
    public static final int MISSION_LOADER_ID = 32785;
    public static final int COUNT_LOADER_ID = 32788;
    public static final int STATUS_LOADER_ID = 32789;
    public static final int PPT_LOADER_ID = 32791;

    /**
     * Set to this activity in onCreate and used for resources, toasts and launching the client
     * tool.
     */
    public Context activityContext;

    public Course currentCourse;
    public Clazz currentClazz;
    /**
     * Read from the launching intent and passed to the attach menu fragment's arguments in
     * onCreate.
     */
    public CourseAuthority courseAuthority;

    public RadioButton leftTab;
    public RadioButton middleTab;
    public RadioButton rightTab;
    public ViewFlipper missionFlipper;
    /**
     * The three tab fragments stay null until the first successful stats result reaches
     * applyMissionTabs, so code that calls loadMissionList on them relies on that first load
     * having happened.
     */
    public ClassMissionFragment missionLeftFragment;
    public ClassMissionFragment missionMiddleFragment;
    public ClassMissionFragment missionRightFragment;
    public RelativeLayout headLayout;
    public ImageView tabBottomImage;
    /**
     * One third of the screen width in pixels, set by computeTabWidth and used as the step size of
     * the tab indicator animation.
     */
    public int tabWidth;
    /**
     * The add-menu panel, created once in onCreate and shown in fl_operation by the add button.
     * Most open methods and the back key remove it again.
     */
    public MissionOperationFragment attachFragment;
    public View loadingView;
    public TextView rightButton;
    public TextView controlButton;

    /**
     * Last screen-control status the server reported, other than 2. It starts at -1, so the
     * control button shows the "open" state until a result arrives, and only the value 1 is
     * treated as "on".
     */
    public int controlStatus = -1;

    /**
     * Index of the selected tab, 0 to 2. slideIndicator updates it, and it decides which fragment
     * a refreshing stats result reloads.
     */
    public int currentTab = 0;

    public Handler handler = new Handler();
    /**
     * True until the first successful stats result has picked the starting tab and built the
     * fragments.
     */
    public boolean firstLoad;

    /**
     * Count strings taken from the stats map under status keys 2, 1 and 0. They stay null before
     * the first stats result or when the server omits a status.
     */
    public String finishCount, inProgressCount, unopenCount;


    /**
     * Total taken from the count request. hasNoMissions compares it with the per-status counts.
     */
    public int missionCount;

    /**
     * Reports whether the add-menu fragment is attached. It is registered with StatusBarHelper in
     * onCreate.
     */
    public AddedChecker attachChecker = new AddedChecker() {
        @Override
        public boolean check() {
            if (attachFragment.isAdded()) {
                return true;
            }
            return false;
        }
    };


    /**
     * Builds three ClassMissionFragment instances that share the class, course and index arguments
     * and differ only in "status" (0, 1, 2, matching the stats map keys). Each is put into its own
     * container. Called only on the first successful stats load, with index equal to the tab just
     * chosen.
     */
    private void setupTabFragments(int index) {
        Bundle leftArgs = new Bundle();
        leftArgs.putParcelable("clazz", currentClazz);
        leftArgs.putParcelable("course", currentCourse);
        leftArgs.putInt("status", 0);
        leftArgs.putInt("index", index);

        Bundle middleArgs = new Bundle();
        middleArgs.putParcelable("clazz", currentClazz);
        middleArgs.putParcelable("course", currentCourse);
        middleArgs.putInt("status", 1);
        middleArgs.putInt("index", index);

        Bundle rightArgs = new Bundle();
        rightArgs.putParcelable("clazz", currentClazz);
        rightArgs.putParcelable("course", currentCourse);
        rightArgs.putInt("status", 2);
        rightArgs.putInt("index", index);

        FragmentManager fm = getSupportFragmentManager();
        missionLeftFragment = ClassMissionFragment.newInstance(leftArgs);
        missionMiddleFragment = ClassMissionFragment.newInstance(middleArgs);
        missionRightFragment = ClassMissionFragment.newInstance(rightArgs);

        // Three separate transactions, each allowing state loss, so a commit that comes after the
        // activity state is saved does not throw.
        fm.beginTransaction().replace(R.id.flMissionLeft, missionLeftFragment)
          .commitAllowingStateLoss();
        fm.beginTransaction().replace(R.id.flMissionMiddle, missionMiddleFragment)
          .commitAllowingStateLoss();
        fm.beginTransaction().replace(R.id.flMissionRight, missionRightFragment)
          .commitAllowingStateLoss();
    }

    /**
     * Opens the class task timer page for this course and class in the web viewer. It leaves the
     * add menu in place.
     */
    private void openTaskTimer() {
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls2.newCgUrl(currentCourse.id, currentClazz.id);
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Moves the indicator under tab index with a 300 ms horizontal slide from the current tab's
     * offset. For example, with tabWidth 360 and currentTab 0, selecting index 2 animates x from 0
     * to 720. setFillAfter keeps the image at the end position after the animation.
     */
    private void slideIndicator(int index) {
        float from = currentTab * tabWidth;
        float to = index * tabWidth;
        TranslateAnimation translateAnimation = new TranslateAnimation(from, to, 0, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(300);
        tabBottomImage.startAnimation(translateAnimation);
        // currentTab is updated only after "from" has been computed from its old value. Updating
        // it earlier would start every slide at the destination.
        currentTab = index;
    }

    /**
     * The live page is opened only from the verification callback, so it stays closed until
     * RealNameHelper reports that the user has verified their real name.
     */
    private void checkLivePermission() {
        RealNameHelper.checkRealNameVerified(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {
                openLiveWeb();
            }
        });
    }

    /**
     * Lets the user pick up to 100 ppt/pptx files from the cloud disk. Only DalneTiaFile1 entries
     * are collected; Resource entries are skipped. The picked list is passed on only if it is
     * not empty.
     */
    private void openCloudPicker() {
        List<String> filerList = new ArrayList<>();
        filerList.add("ppt");
        filerList.add("pptx");

        CloudSelectRules rule = new CloudSelectRules();
        rule.setMaxCount(100);
        rule.setFolderEnable(1);
        rule.setTitleClickAble(1);
        rule.setSupportExp(filerList);
        rule.setChooseResource(1);

        // The cloud-disk service is looked up through ARouter. Its selection result is observed
        // with this activity as owner, and the lambda runs when the selection is delivered.
        com.alibaba.android.arouter.launcher.ARouter.getInstance()
          .navigation(IDalneTiaService.class)
          .selectFiles(this, rule).observe(this, data -> {

            if (data != null) {
                List<DalneTiaFile1> fileList = new ArrayList<>();
                for (Object o : data) {
                    if (o instanceof DalneTiaFile1) {
                        fileList.add((DalneTiaFile1) o);
                    } else if (o instanceof Resource) {

                    }
                }
                if (!fileList.isEmpty()) {
                    uploadCloudFiles(fileList);
                }
            }
        });
    }

    /**
     * Like most of the open methods below, it first removes the add menu, then fills a URL
     * template with course id, class id, the account puid and fixed flags, and opens it in a web
     * viewer activity through WebViewerParams.
     */
    private void openDatum() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.createTaskDataUrl(), currentCourse.id, currentClazz.id, 1, AccountManager.getInstance().getAccount().getPuid());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the discussion creator in WebAppCommonViewer rather than WebAppViewerActivity. The
     * template also gets an empty string argument.
     */
    private void openDiscuss() {
        //讨论
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.discussPageUrl(), currentCourse.id, currentClazz.id,
          AccountManager.getInstance().getAccount().getPuid(), 2, "", 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the grading page, after removing the menu, with the same course, class and puid
     * arguments as the other creators.
     */
    private void openGrade() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.createTaskGradeUrl(), currentCourse.id, currentClazz.id,
          1, AccountManager.getInstance().getAccount().getPuid(), "", 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Same as the other creators, but it also sets ShowCloseBtnOnForwardPage to 0 for the group
     * mission page.
     */
    private void openGroupMission() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.groupAddUiUrl(), currentCourse.id, currentClazz.id,
          AccountManager.getInstance().getAccount().getPuid(), 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the chapter/knowledge page in WebAppViewerActivity after closing the add menu.
     */
    private void openKnowledge() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.goAddZjPageUrl(), currentCourse.id, currentClazz.id,
          AccountManager.getInstance().getAccount().getPuid(), 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);

    }

    /**
     * If the external client tool is installed, it is launched and the add menu stays open.
     * Otherwise the menu is removed and the live-course web page is opened.
     */
    private void openLiveWeb() {
        if (ClientToolUtil.isInstalled()) {
            ClientToolUtil.launch(activityContext);
        } else {
            getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
            WebViewerParams params = new WebViewerParams();
            String url = ApiUrls2.liveCourseUrl(
              currentCourse.id, currentClazz.id, AccountManager.getInstance().getAccount().getPuid(), 1);
            params.setUrl(url);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    /**
     * Opens the PPT plan page. It is the only creator here that sets UseClientTool to 2.
     */
    private void openPptMission() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.addPlanUrl(), currentCourse.id, currentClazz.id,
          AccountManager.getInstance().getAccount().getPuid(), 1);
        params.setUrl(url);
        params.setUseClientTool(2);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the quick-answer page. It differs from openSelectPerson only in the template used and
     * a last format argument of 0 instead of 1.
     */
    private void openPreemptiveAnswer() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.createTaskAnswerUrl(), currentCourse.id, currentClazz.id,
          1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the page for picking a person from the class, after removing the add menu.
     */
    private void openSelectPerson() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.selectPersonUrl(), currentCourse.id, currentClazz.id,
          1, AccountManager.getInstance().getAccount().getPuid(), "", 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the sign-in task page. The template takes puid followed by two flag values.
     */
    private void openSignInWeb() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.signTaskUrl(), currentCourse.id, currentClazz.id, AccountManager.getInstance().getAccount().getPuid(), 1, 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }


    /**
     * Closes the menu and starts GroupMissionEditFragment through FragmentLauncher, passing course
     * id, class id, mode 0 and from 0 in the bundle.
     */
    private void openMissionList() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        Intent intent = new Intent(this, GroupMissionEditFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseId", currentCourse.id);
        bundle.putString("classId", currentClazz.id);
        bundle.putInt("mode", 0);
        bundle.putInt("from", 0);
        intent.putExtras(bundle);
        FragmentLauncher.startFragment(this, GroupMissionEditFragment.class, bundle);
    }

    /**
     * Opens the quiz question page. Its template takes only course id, class id and puid.
     */
    private void openTestMission() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.preAddQuestion2QuizUrlAlt(), currentCourse.id, currentClazz.id,
          AccountManager.getInstance().getAccount().getPuid());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the thesis page. The template gets course id, class id, a flag, puid and an empty
     * string.
     */
    private void openThesis() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.startThesisUrl(), currentCourse.id, currentClazz.id, 1,
          AccountManager.getInstance().getAccount().getPuid(), "");
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the vote question page. It is the only creator that passes both the account puid and
     * uid.
     */
    private void openVoteQuestion() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.preAddQuestionCourseUrl(), currentCourse.id, currentClazz.id,
          AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the upload help page in the web viewer with toolbar type 0. It does not touch the add
     * menu, because showPptSourceMenu has already removed it.
     */
    private void openHelpPage() {
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls2.getUploadKeyByCountUrl(10);
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * True only when all three per-status counts are the string "0" while the count request
     * reported more than zero. For example, counts "0","0","0" with missionCount 3 gives true, and
     * missionCount 0 gives false.
     */
    public boolean hasNoMissions() {
        return StringUtils3.equals("0", unopenCount) && StringUtils3.equals("0", inProgressCount)
          && StringUtils3.equals("0", finishCount) && missionCount > 0;
    }

    /**
     * EventBus subscriber run on the main thread. The IntHolder value is used as the tab index,
     * and the list is reloaded with refresh on. It receives events only between register in
     * onCreate and unregister in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addMission(IntHolder intHolder) {
        selectTab(intHolder.getValue(), true);
    }

    /**
     * Back first closes the add menu when it is showing, and only leaves the activity when it is
     * not.
     */
    @Override
    public void onBackPressed() {
        if (attachFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Setup order matters. Views must exist before loadMissionCount shows the loading view, and
     * tabWidth must be set before any stats result slides the indicator.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_mission_activity);
        StatusBarHelper.getInstance(this).addChecker(attachChecker);
        activityContext = this;
        firstLoad = true;
        Intent intent = getIntent();
        currentClazz = intent.getParcelableExtra("clazz");
        currentCourse = intent.getParcelableExtra("course");
        courseAuthority = intent.getParcelableExtra("courseAuthority");
        // initViews reads currentClazz.name, so the intent must carry "clazz" before this call.
        initViews();


        computeTabWidth();
        // Starts the request chain: the count result calls loadMissionList(false), and that result
        // picks the first tab.
        loadMissionCount();
        attachFragment = new MissionOperationFragment();
        // The fragment's arguments are the launching intent's extras plus type 0, the course
        // authority and the course. If the intent had no extras, the fragment gets null arguments.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.putInt("type", 0);
            bundle.putParcelable("courseAuthority", courseAuthority);
            bundle.putParcelable("course", currentCourse);
        }
        attachFragment.setArguments(bundle);
        // Menu choices come back through AttachMenuListener, which turns each string resource id
        // into one of the open methods.
        attachFragment.setListener(new AttachMenuListener());

        // Registered last so that addMission events arrive only after the views and fragment
        // fields are set.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistered before the superclass teardown, balancing the register in onCreate.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Integer division drops the remainder, so a 1081 px wide screen gives 360, the same as 1080.
     */
    private void computeTabWidth() {
        int screenWidth = DisplayUtils.getScreenWidth(this);
        tabWidth = screenWidth / 3;
    }

    /**
     * Sets the title from the class name, hides the right button and the head layout until stats
     * arrive, shows the loading view, and registers this activity as click listener for the three
     * tabs, add, chat and control views.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(currentClazz.name);
        rightButton = (TextView) findViewById(R.id.btn_right);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);
        tabBottomImage = (ImageView) findViewById(R.id.iv_tab_bottom_img);
        missionFlipper = (ViewFlipper) findViewById(R.id.vfMission);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        headLayout.setVisibility(View.GONE);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);
        leftTab = (RadioButton) findViewById(R.id.rb_tab_left);
        middleTab = (RadioButton) findViewById(R.id.rb_tab_middle);
        rightTab = (RadioButton) findViewById(R.id.rb_tab_right);
        TextView chat = (TextView) findViewById(R.id.mission_chat);
        ImageView add = (ImageView) findViewById(R.id.mission_add);
        controlButton = (TextView) findViewById(R.id.mission_control);
        leftTab.setOnClickListener(this);
        middleTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        add.setOnClickListener(this);
        chat.setOnClickListener(this);
        controlButton.setOnClickListener(this);
    }

    /**
     * Opens the class page for the class id in the web viewer. applyStatusResult calls it when a
     * user-triggered control request returns status 2.
     */
    private void openClassIntro() {
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls2.scannerPageUrl(currentClazz.id);
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the class list page built from class id, puid and course id through WebLauncher, with
     * an empty title and mode 2.
     */
    private void openShareUrl() {
        WebLauncher.getInstance().launch(
          (Context) this, "", 2, String.format(ApiUrls.ktListUrl(currentClazz.id, AccountManager.getInstance().getAccount().getPuid(), currentCourse.id)));
    }

    /**
     * Opens the teacher class management screen with the class and course ids, class name and the
     * course's mirror flag.
     */
    private void openClassManager() {
        TeacherClassManagerActivity.launch(this, currentClazz.id, currentCourse.id, currentClazz.name, currentCourse.isMirror);
    }

    /**
     * Dispatches clicks by view id. Each tab click moves the indicator, recolors the three tabs,
     * flips to the matching list and reloads stats with refresh on.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.rb_tab_left) {
            slideIndicator(0);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(activityContext.getResources().getColor(R.color.blue_0099ff));
            middleTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
            // With refresh on, the stats result also tells the fragment of the now-current tab to
            // reload its list.
            loadMissionList(true);
        } else if (viewId == R.id.rb_tab_middle) {
            slideIndicator(1);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(activityContext.getResources().getColor(R.color.blue_0099ff));
            rightTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(1);
            loadMissionList(true);
        } else if (viewId == R.id.rb_tab_right) {
            slideIndicator(2);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(activityContext.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(2);
            loadMissionList(true);
        } else if (viewId == R.id.mission_chat) {
            openClassManager();
        } else if (viewId == R.id.mission_add) {
            // Shows the add menu panel. replace keeps a single instance in fl_operation even after
            // repeated taps.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, attachFragment)
              .commitAllowingStateLoss();
        } else if (viewId == R.id.mission_student) {
            openClassManager();
        } else if (viewId == R.id.btn_right) {
            openClassManager();
        } else if (viewId == R.id.mission_control) {
            // When control is on (1), turning it off needs confirmation through a dialog. Any
            // other state sends the toggle request at once.
            if (controlStatus == 1) {
                confirmClosePpt();
            } else {
                loadMissionStatus(false);
            }
        }
    }

    /**
     * For this one message type, the "value" JSON is parsed into cloud files for the current
     * account and sent as a PPT upload. A null parse result is ignored. The method returns true
     * for every message type.
     */
    @Override
    public boolean onReceiveMessage(int msgType, Bundle params) {
        if (msgType == 14720) {
            if (params != null) {
                String json = params.getString("value");
                ArrayList<DalneTiaFile1> dalneTiaSourceList = DalneTiaUtils.parseDalneTiaFileList(json, AccountManager.getInstance().getAccount());
                if (dalneTiaSourceList != null) {
                    uploadCloudFiles(dalneTiaSourceList);
                }
            }
        }
        return true;
    }

    /**
     * Fetches the current control status on every resume without toggling it, so the button
     * matches the server after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadMissionStatus(true);
    }

    /**
     * With refresh on, it only queries the status. Otherwise it asks the server to switch: if
     * controlStatus is 1, "status=0" is appended to the status URL, and for any other value,
     * including the initial -1, "status=1". The flag also travels to applyStatusResult through the
     * callbacks.
     */
    private void loadMissionStatus(boolean refresh) {
        // The old loader is destroyed first because initLoader on an existing id reuses that
        // loader and ignores the new bundle and callbacks.
        getSupportLoaderManager().destroyLoader(STATUS_LOADER_ID);
        Bundle bundle = new Bundle();
        String url;
        if (refresh) url = ApiUrls.toScreenSwitchStatusUrl();
        else
            url = controlStatus == 1 ? String.format(ApiUrls.toScreenSwitchStatusUrl() + "status=%s", 0) : String.format(ApiUrls.toScreenSwitchStatusUrl() + "status=%s", 1);
        bundle.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(STATUS_LOADER_ID, bundle, new MissionLoaderCallbacks(refresh));
    }

    /**
     * Requests per-status mission counts for course, class, puid and the course role. The refresh
     * flag decides whether the result reloads the current tab's fragment.
     */
    public void loadMissionList(boolean refresh) {
        getSupportLoaderManager().destroyLoader(MISSION_LOADER_ID);
        Bundle bundle = new Bundle();
        String url = ApiUrls.taskStatusRoleUrl(
          currentCourse.id, currentClazz.id, AccountManager.getInstance().getAccount().getPuid(), currentCourse.role);
        bundle.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(MISSION_LOADER_ID, bundle, new MissionLoaderCallbacks(refresh));
    }

    /**
     * Requests the total mission count and shows the loading view. onLoadFinished hides it for
     * every loader.
     */
    private void loadMissionCount() {
        getSupportLoaderManager().destroyLoader(COUNT_LOADER_ID);
        Bundle bundle = new Bundle();
        String url = ApiUrls.activeLibraryCountUrl(currentCourse.id, AccountManager.getInstance().getAccount().getPuid(), currentClazz.id);
        bundle.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(COUNT_LOADER_ID, bundle, new MissionLoaderCallbacks());
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the menu and posts only the first attachment, as JSON in "pptData" together with
     * course and class ids. The list must not be empty; openCloudPicker checks this before
     * calling.
     */
    private void uploadCloudFiles(List<DalneTiaFile1> attachments) {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        final DalneTiaFile1 selectedPpt = attachments.get(0);
        getSupportLoaderManager().destroyLoader(PPT_LOADER_ID);
        Bundle bundle = new Bundle();
        String url = ApiUrls.createPptUrl();
        HashMap<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("courseId", currentCourse.id);
        fieldsMap.put("classId", currentClazz.id);
        // The field map goes into the callbacks object, and onCreateLoader puts it into the loader
        // arguments under "fieldsMap".
        fieldsMap.put("pptData", JsonParser.getInstance().toJson(selectedPpt));
        bundle.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(PPT_LOADER_ID, bundle, new MissionLoaderCallbacks(fieldsMap));

    }

    /**
     * Labels for the PPT source popup. showPptSourceMenu matches the chosen text against the same
     * two resources, so labels and matching must change together.
     */
    private List<String> getPopupItems() {
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.choose_from_cloud));
        items.add(getResources().getString(R.string.cloud_pc_upload));
        return items;
    }

    /**
     * Status-request parser. If "result" is 1, the int in "data" becomes the Result data with
     * status 1. Any other value gives status 0. Empty raw data or a JSON error leaves the Result
     * as the loader produced it.
     */
    private void parseResultCode(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            if (jsonObject.optInt("result") == 1) {
                int status = jsonObject.optInt("data");
                result.setStatus(1);
                result.setData(status);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stats parser. If "status" is 1, every element of the "data" array is put into a map from its
     * "status" int to its "count" string. For example, [{status:0,count:"3"},{status:1,count:"0"}]
     * gives {0:"3",1:"0"}. The "messages" text is stored for the toast shown on failure.
     */
    private void parseMissionStats(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            int resultStatus = jsonObject.optInt("status");
            String msg = jsonObject.optString("messages");
            if (resultStatus == 1) {
                // A HashMap is needed here because applyMissionTabs casts the data to HashMap.
                Map<Integer, String> dataMap = new HashMap<>();
                JSONArray dataArray = jsonObject.optJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject missionStatus = dataArray.optJSONObject(i);
                    int status = missionStatus.optInt("status");
                    String count = missionStatus.optString("count");
                    // If two elements share a status, the later count replaces the earlier one.
                    dataMap.put(status, count);
                }
                result.setData(dataMap);
                // An empty array is turned into status -1, so applyMissionTabs treats it as a
                // failure and shows the message instead of blank counts.
                if (dataMap.size() == 0) {
                    resultStatus = -1;
                }
            }
            result.setStatus(resultStatus);
            result.setMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Count parser. If "status" is 1, the int in "count" becomes the data with status 1; otherwise
     * the status is 0. Empty input or a JSON error leaves the Result untouched.
     */
    private void parseMissionCount(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            if (jsonObject.optInt("status") == 1) {
                int count = jsonObject.optInt("count");
                result.setStatus(1);
                result.setData(count);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The PPT upload response goes through the shared DataParser status parsing, which
     * refreshTabsOrToast then reads.
     */
    private void parseGenericStatus(Result result) {
        DataParser.parseResultStatus(this, result);
    }

    /**
     * Reloads stats, then moves the indicator, recolors the tabs and flips to the given index. An
     * index outside 0 to 2 only triggers the reload. With refresh on, applyMissionTabs reloads the
     * fragment chosen by currentTab when the result arrives.
     */
    public void selectTab(int index, boolean refresh) {
        loadMissionList(refresh);
        if (index == 0) {
            slideIndicator(0);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(activityContext.getResources().getColor(R.color.blue_0099ff));
            middleTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
        } else if (index == 1) {
            slideIndicator(1);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(activityContext.getResources().getColor(R.color.blue_0099ff));
            rightTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(1);
        } else if (index == 2) {
            slideIndicator(2);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(activityContext.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(2);
        }
    }

    /**
     * Applies a stats result. On success it shows the head layout, stores the three counts, picks
     * the starting tab on the first load, writes the counts into the tab labels and, when refresh
     * is set, reloads the current tab's list. On failure it toasts the server message.
     */
    private void applyMissionTabs(Result result, boolean refresh) {
        if (result.getStatus() == 1) {
            headLayout.setVisibility(View.VISIBLE);

            HashMap<Integer, String> missionStatsMap = (HashMap<Integer, String>) result.getData();
            unopenCount = missionStatsMap.get(0);
            inProgressCount = missionStatsMap.get(1);
            finishCount = missionStatsMap.get(2);

            // On the first load the in-progress tab (1) is chosen unless its count is "0", in
            // which case the unopened tab (0) is used. For example, counts unopen "2", in progress
            // "0" select tab 0.
            if (firstLoad) {
                if (StringUtils3.equals("0", inProgressCount)) {//计算是否显示进行中
                    slideIndicator(0);
                    // slideIndicator has just set currentTab, so the fragments receive the chosen
                    // index (0 or 1) as their "index" argument.
                    setupTabFragments(currentTab);
                    rightButton.setVisibility(View.GONE);
                    rightButton.setText(getResources().getString(R.string.mission_class_manager));
                    leftTab.setTextColor(activityContext.getResources().getColor(R.color.blue_0099ff));
                    middleTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
                    rightTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
                    missionFlipper.setDisplayedChild(0);
                    missionLeftFragment.loadMissionList();
                } else {
                    slideIndicator(1);
                    setupTabFragments(currentTab);
                    rightButton.setVisibility(View.GONE);
                    rightButton.setText(getResources().getString(R.string.mission_class_manager));
                    leftTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
                    middleTab.setTextColor(activityContext.getResources().getColor(R.color.blue_0099ff));
                    rightTab.setTextColor(activityContext.getResources().getColor(R.color.color_808080));
                    missionFlipper.setDisplayedChild(1);
                    missionMiddleFragment.loadMissionList();
                }
                firstLoad = false;
            }

            // The labels are refreshed on every successful result, not only the first, so counts
            // stay current after creating or closing missions.
            leftTab.setText(getString(R.string.mission_unopen, unopenCount));
            middleTab.setText(getString(R.string.mission_inProgress, inProgressCount));
            rightTab.setText(getString(R.string.mission_finish, finishCount));
            // During the first load refresh is false (the call comes from applyMissionCount), so
            // the visible fragment is loaded only once, by the branch above.
            if (refresh) {
                if (currentTab == 0) {
                    missionLeftFragment.loadMissionList();
                } else if (currentTab == 1) {
                    missionMiddleFragment.loadMissionList();
                } else {
                    missionRightFragment.loadMissionList();
                }
            }
        } else {
            ToastUtils2.showToast(activityContext, result.getMessage());
        }
    }

    /**
     * A status of 2 is not stored. If the user pressed the button, the class page opens; on a
     * plain resume query nothing more happens. Any other status is stored in controlStatus and
     * passed to ClassCastScreenManager. The button is then redrawn from the stored value.
     */
    private void applyStatusResult(Result result, boolean refresh) {
        if (result.getStatus() == 1) {
            int status = (Integer) result.getData();
            if (status == 2) {
                if (!refresh) {
                    openClassIntro();
                }
            } else {
                controlStatus = status;
                ClassCastScreenManager.getInstance().setStatus(controlStatus);
            }
            updateControlButton();
        }

    }

    /**
     * On success it stores the total and starts the stats request without refresh, which then
     * picks the first tab. On failure the chain stops here, and the loading view that
     * onLoadFinished has already hidden stays hidden.
     */
    private void applyMissionCount(Result result) {
        if (result.getStatus() == 1) {
            missionCount = (Integer) result.getData();
            loadMissionList(false);
        }
    }

    /**
     * Empty handler used by the menu's library click.
     */
    private void onEmptyAction() {
    }

    /**
     * Control on (1) shows the "close" text and icon. Every other value, including the initial -1,
     * shows "open".
     */
    private void updateControlButton() {
        if (controlStatus == 1) {
            controlButton.setText(getResources().getString(R.string.mission_control_close));
            controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
        } else {
            controlButton.setText(getResources().getString(R.string.mission_control_open));
            controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
        }
    }

    /**
     * After a PPT upload succeeds, it jumps to the unopened tab and reloads with refresh on. On
     * failure it shows the server message.
     */
    private void refreshTabsOrToast(Result result) {
        if (result.getStatus() == 1) {
            selectTab(0, true);
        } else {
            ToastUtils2.showToastMessage(this, result.getMessage());
        }
    }

    /**
     * Closes the add menu and shows a popup anchored at the right button with the two PPT sources:
     * cloud-disk picking or the upload help page.
     */
    private void showPptSourceMenu() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        PelteMexPopup popup = new PelteMexPopup();
        popup.showOptions(this, getPopupItems());
        popup.show(rightButton);
        popup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option) {
                // The choice is matched by comparing its label text with the string resources.
                // Cancelling does nothing.
                if (StringUtils3.equals(option, getResources().getString(R.string.choose_from_cloud))) {
                    openCloudPicker();
                } else if (StringUtils3.equals(option, getResources().getString(R.string.cloud_pc_upload))) {
                    openHelpPage();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Asks before turning control off. Confirming calls loadMissionStatus(false), which sends
     * status=0 while controlStatus is 1. The cancel button has no handler of its own.
     */
    private void confirmClosePpt() {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setMessageText(getResources().getString(R.string.close_ppt))
                .setConfirmButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadMissionStatus(false);
                    }
                }).setCancelButton(R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    /**
     * Loader callbacks shared by all four requests. Each instance carries the flags or fields for
     * the one request it was created for.
     */
    public class MissionLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public boolean refreshFlag;
        public boolean reloadFlag;
        public HashMap<String, String> fieldsMap;

        /**
         * Used by the status and stats requests. The same value goes into both flags: refreshFlag
         * is read for stats results and reloadFlag for status results.
         */
        public MissionLoaderCallbacks(boolean refresh) {
            refreshFlag = refresh;
            reloadFlag = refresh;
        }

        /**
         * Used by the count request. Both flags stay false and no field map is set.
         */
        public MissionLoaderCallbacks() {

        }

        /**
         * Used by the PPT upload. The flags stay false and the field map is added to the loader
         * arguments in onCreateLoader.
         */
        public MissionLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader fileUploader;
            // The two branches build the same DataLoader. The only difference is that the PPT
            // request also gets the field map in its arguments.
            if (id == PPT_LOADER_ID) {
                args.putSerializable("fieldsMap", fieldsMap);
                fileUploader = new DataLoader(ClassMissionActivity.this, args);
            } else {
                fileUploader = new DataLoader(ClassMissionActivity.this, args);
            }
            // Every loader gets a new MissionCompleteListener, so the parse step is chosen by
            // loader id.
            fileUploader.setOnCompleteListener(new MissionCompleteListener());
            return fileUploader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The finished loader is destroyed right away. The next request for the same id then
            // creates a new loader with fresh arguments instead of receiving this result again.
            getSupportLoaderManager().destroyLoader(loader.getId());
            // The loading view is hidden after any request, including status queries that never
            // showed it.
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case MISSION_LOADER_ID:
                    applyMissionTabs(result, refreshFlag);
                    break;
                case PPT_LOADER_ID:
                    refreshTabsOrToast(result);
                    break;
                case STATUS_LOADER_ID:
                    applyStatusResult(result, reloadFlag);
                    break;
                case COUNT_LOADER_ID:
                    applyMissionCount(result);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Completion hook for every loader. It fills in the Result's status, data and message for the
     * loader id, and onLoadFinished passes that Result to the matching apply method.
     */
    public class MissionCompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(int loaderId, Result result) {
            switch (loaderId) {
                case MISSION_LOADER_ID:
                    parseMissionStats(result);
                    break;
                case PPT_LOADER_ID:
                    parseGenericStatus(result);
                    break;
                case STATUS_LOADER_ID:
                    parseResultCode(result);
                    break;
                case COUNT_LOADER_ID:
                    parseMissionCount(result);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Handles add-menu choices. The value passed to onPageSelected is compared with string
     * resource ids, not list positions.
     */
    public class AttachMenuListener implements MissionOperationFragment.OperationListener {

        @Override
        public void onPageSelected(int pos) {
            // These choices, and the other empty branches below, are accepted but do nothing on
            // this screen.
            if (pos == R.string.attach_take_pic ||
              pos == R.string.attach_picture ||
              pos == R.string.attach_note) {

            } else if (pos == R.string.attach_vote_question) {
                openVoteQuestion();

            } else if (pos == R.string.attach_my ||
              pos == R.string.attach_qa ||
              pos == R.string.attach_topic) {

            } else if (pos == R.string.attach_live) {
                // 检测直播权限
                checkLivePermission();
            } else if (pos == R.string.attach_sign_in) {
                openSignInWeb();
            } else if (pos == R.string.attach_preemptive_answer) {
                // 抢答
                openPreemptiveAnswer();
            } else if (pos == R.string.attach_sel_person) {
                openSelectPerson();
            } else if (pos == R.string.attach_red_packet ||
              pos == R.string.attach_grouplist ||
              pos == R.string.attach_wechat) {

            } else if (pos == R.string.attach_yun_pan) {

            } else if (pos == R.string.attach_discuss_mission) {
                //讨论
                openDiscuss();
            } else if (pos == R.string.attach_group_mission) {
                //分组
                openGroupMission();
            } else if (pos == R.string.attach_grade) {
                //评分
                openGrade();
            } else if (pos == R.string.attach_mission_ppt) {
                //ppt
                openPptMission();
            } else if (pos == R.string.attach_thesis) {
                //论文
                openThesis();
            } else if (pos == R.string.attach_knowledge) {
                //章节
                openKnowledge();
            } else if (pos == R.string.attach_datum) {
                //资料
                openDatum();
            } else if (pos == R.string.attach_test_mission) {
                //测试
                openTestMission();
            } else if (pos == R.string.attach_missions) {
                //任务列表
                openMissionList();
            } else if (pos == R.string.attach_ppt) {
                // PPT upload first asks for the source, and the upload starts only after a cloud
                // file is picked.
                showPptSourceMenu();
            } else if (pos == R.string.att_class_task_timer) {
                openTaskTimer();
            }
        }

        @Override
        public void onLibraryClick() {
            onEmptyAction();
        }

        @Override
        public void onCloseClick() {
            // The menu's close control removes the panel just as the back key does.
            getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        }
    }
}
