/*
 * Shows a course's task list and a menu of mission types, and turns each menu choice into a screen
 * for creating that kind of task. A menu tap reaches AttachMenuListener, which matches the chosen
 * item's string resource id and calls a static invoke* helper. That helper forwards to a private
 * open* method. Most open* methods fill a URL template with the course id and the account puid,
 * wrap it in WebViewerParams and start a web viewer activity. The task list, mission list and
 * personal library start native screens instead. Every open* method reads the course field, which
 * onCreate fills from the intent extras, so it must be set before any menu action.
 */
package com.elnoren.mobile.misavio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import app.misavio.settings.ApiUrls;
import app.lifecycle.BaseActivity;
import app.lifecycle.FragmentLauncher;
import app.api.ApiUrls2;
import app.chat.adapter.MissionListFragment;
import app.chat.course.viewer.MissionOperationFragment;
import app.editor.GroupMissionEditFragment;
import app.user.profile.RealNameHelper;

/**
 * Hosts the course mission screen: the task list (MissionListFragment) in flMission and a mission-type menu
 * (missionFragment) that is shown in fl_operation on demand. Every open* method removes the menu
 * before launching its target, so the menu is closed on return.
 */
public class CourseMissionActivity extends BaseActivity {
    /**
     * Request code passed with the GroupMissionEditFragment launch in openMissionList, so that
     * screen's result can be matched when it comes back.
     */
    public static final int REQUEST_CODE = 34817;
    /**
     * Assigned in onCreate, so it is null before then. onBackPressed, onCloseClick and every open*
     * except openLiveAfterCheck remove this instance, and getMissionFragment hands it out.
     */
    public MissionOperationFragment missionFragment;
    /**
     * Read from the "course" extra. It stays null when the intent has no extras, and every open*
     * method dereferences course.id.
     */
    public Course course;

    /**
     * Dispatches on the string resource id of the chosen menu item, which arrives in the parameter
     * named position. Ids that no branch matches, or that match an empty branch, leave the menu
     * open and start nothing.
     */
    public class AttachMenuListener implements MissionOperationFragment.OperationListener {

        @Override
        public void onPageSelected(int position) {
            // Taking a picture, choosing a picture and notes are deliberately matched and ignored
            // here.
            if (position == R.string.attach_take_pic || position == R.string.attach_picture || position == R.string.attach_note) {

            } else if (position == R.string.attach_vote_question) {//发起投票
                invokeVoteQuestion(CourseMissionActivity.this);
            } else if (position == R.string.attach_my || position == R.string.attach_qa || position == R.string.attach_topic) {//（我、答疑、话题）不处理

            } else if (position == R.string.attach_live) {//直播
                // Live is the only item that goes through real-name verification first. The menu
                // is removed only inside openLiveRoom, so it stays open until verification
                // succeeds.
                invokeLiveAfterCheck(CourseMissionActivity.this);
            } else if (position == R.string.attach_sign_in) {
                invokeSignIn(CourseMissionActivity.this);
            } else if (position == R.string.attach_preemptive_answer) {
                invokePreemptiveAnswer(CourseMissionActivity.this);
            } else if (position == R.string.attach_sel_person) {
                invokeSelectPerson(CourseMissionActivity.this);
            } else if (position == R.string.attach_red_packet || position == R.string.attach_grouplist ||
                    position == R.string.attach_wechat || position == R.string.attach_yun_pan) {//不处理

            } else if (position == R.string.attach_discuss_mission) {
                invokeDiscuss(CourseMissionActivity.this);
            } else if (position == R.string.attach_group_mission) {
                invokeGroupMission(CourseMissionActivity.this);
            } else if (position == R.string.attach_grade) {//成绩
                invokeGrade(CourseMissionActivity.this);
            } else if (position == R.string.attach_mission_ppt) {//ppt
                invokeMissionPpt(CourseMissionActivity.this);
            } else if (position == R.string.attach_thesis) {//主题
                invokeThesis(CourseMissionActivity.this);
            } else if (position == R.string.attach_knowledge) {//知识
                invokeKnowledge(CourseMissionActivity.this);
            } else if (position == R.string.attach_datum) {//资料
                invokeDatum(CourseMissionActivity.this);
            } else if (position == R.string.attach_test_mission) {//考试
                invokeTestMission(CourseMissionActivity.this);
            } else if (position == R.string.attach_missions) {//随堂任务
                invokeMissionList(CourseMissionActivity.this);
            }

        }

        @Override
        public void onCloseClick() {
            // commitAllowingStateLoss lets this run after the state has been saved without
            // throwing IllegalStateException. The cost is that the removal can be lost if the
            // activity is then recreated.
            getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        }

        @Override
        public void onLibraryClick() {
            // The library button is handled apart from the item ids. It opens the personal mission
            // library for the current course.
            invokePersonalLibrary(CourseMissionActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press closes the menu when it is attached. Only when the menu is not added
        // does back fall through to the default handling.
        if (missionFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_mission_activity);
        // A single menu instance is created per activity, or taken from the restored state, and
        // reused. Each tap on mission_add replaces fl_operation with this same object rather than
        // building a new one.
        Fragment restoredMenu = getSupportFragmentManager().findFragmentById(R.id.fl_operation);
        missionFragment = restoredMenu instanceof MissionOperationFragment
                ? (MissionOperationFragment) restoredMenu : new MissionOperationFragment();
        // getExtras returns null when the intent carries no extras. In that case course stays null
        // and a null bundle becomes the arguments of both fragments.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            course = bundle.getParcelable("course");
            // This writes "type" = 0 into the intent's own extras bundle, so the same value
            // reaches both the menu and the task list. That bundle is shared by both fragments
            // as their arguments.
            bundle.putInt("type", 0);
        }
        // Only a freshly built menu gets arguments here. A restored menu already holds the
        // arguments it was saved with.
        if (missionFragment != restoredMenu) {
            missionFragment.setArguments(bundle);
        }
        AttachMenuListener attachMenuListener = new AttachMenuListener();
        // The listener is set on both fresh and restored menus, so taps always reach this activity
        // instance.
        missionFragment.setListener(attachMenuListener);
        LinearLayout missionAdd = (LinearLayout) findViewById(R.id.mission_add);
        missionAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace clears whatever is already in fl_operation before attaching the shared
                // menu instance.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_operation, missionFragment)
                        .commitAllowingStateLoss();
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The task list is added only when the fragment manager has not already restored a copy
        // after recreation.
        if (fragmentManager.findFragmentById(R.id.flMission) == null) {
            // The task list receives the same bundle as the menu, including "type" = 0, or null
            // when there were no extras.
            MissionListFragment fragment = MissionListFragment.newInstance(bundle);
            fragmentManager.beginTransaction().add(R.id.flMission, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Only onVerified is overridden, so the live room opens only from that callback and otherwise
     * nothing is launched.
     */
    private void openLiveAfterCheck() {
        RealNameHelper.checkRealNameVerified(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {
                invokeLiveRoom(CourseMissionActivity.this);
            }
        });
    }

    /**
     * Removes the menu first, then builds the URL and starts the viewer.
     */
    private void openDatum() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams webViewerParams = new WebViewerParams();
        // String.format fills the template's specifiers from left to right, here with (course.id,
        // "", 0, puid). For a course id "c1" and puid "p9", that gives "c1", then "", then 0, then
        // "p9". A template with more specifiers than arguments throws
        // MissingFormatArgumentException; extra arguments are ignored.
        String url = String.format(ApiUrls.createTaskDataUrl(), course.id, "", 0, AccountManager.getInstance().getAccount().getPuid());
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        // Datum, knowledge and PPT open WebAppViewerActivity. Discuss, grade, group, live,
        // preemptive answer, select person, sign-in, test, thesis and vote open
        // WebAppCommonViewer.
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openDiscuss() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams webViewerParams = new WebViewerParams();
        // Each template expects its own argument order. Here puid comes third, followed by 2, ""
        // and 0, unlike openDatum where 0 precedes puid.
        String url = String.format(ApiUrls.discussPageUrl(), course.id, "", AccountManager.getInstance().getAccount().getPuid(), 2, "", 0);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openGrade() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams webViewerParams = new WebViewerParams();
        // Six arguments: course id, "", 0, puid, "" and 1, matched in order to the specifiers of
        // createTaskGradeUrl.
        String url = String.format(ApiUrls.createTaskGradeUrl(), course.id, "", 0, AccountManager.getInstance().getAccount().getPuid(),"",1);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openGroupMission() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams webViewerParams = new WebViewerParams();
        // Four arguments, with puid third and 1 last.
        String url = String.format(ApiUrls.groupAddUiUrl(), course.id, "", AccountManager.getInstance().getAccount().getPuid(), 1);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openKnowledge(){
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams webViewerParams = new WebViewerParams();
        // Same argument shape as openMissionPpt and openGroupMission: course id, "", puid and a
        // trailing number. Only the template and the last value differ.
        String url = String.format(ApiUrls.goAddZjPageUrl(), course.id, "", AccountManager.getInstance().getAccount().getPuid(),0);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openLiveRoom() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams webViewerParams = new WebViewerParams();
        // Unlike the other web targets, the URL comes from a builder method taking typed arguments
        // rather than from String.format over a template.
        String url = ApiUrls2.liveCourseUrl(course.id, "", AccountManager.getInstance().getAccount().getPuid(),0);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openMissionPpt() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams webViewerParams = new WebViewerParams();
        // Sent to WebAppViewerActivity, like datum and knowledge.
        String url = String.format(ApiUrls.addPlanUrl(), course.id, "", AccountManager.getInstance().getAccount().getPuid(),0);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openPreemptiveAnswer() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams webViewerParams = new WebViewerParams();
        // Same argument list as openSelectPerson and openGrade (course id, "", 0, puid, "", 1),
        // each applied to its own template.
        String url = String.format(ApiUrls.createTaskAnswerUrl(),course.id,"",0,AccountManager.getInstance().getAccount().getPuid(),"",1);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openSelectPerson() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = String.format(ApiUrls.selectPersonUrl(),course.id,"",0,AccountManager.getInstance().getAccount().getPuid(),"",1);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openSignIn() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams webViewerParams = new WebViewerParams();
        // Puid comes third here, followed by 0 and 1.
        String url = String.format(ApiUrls.signTaskUrl(),course.id,"",AccountManager.getInstance().getAccount().getPuid(),0,1);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openTestMission() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams webViewerParams = new WebViewerParams();
        // Only three arguments are passed: course id, "" and puid.
        String url = String.format(ApiUrls.preAddQuestion2QuizUrlAlt(),course.id,"",AccountManager.getInstance().getAccount().getPuid());
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openThesis() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams webViewerParams = new WebViewerParams();
        // Five arguments, ending in an empty string rather than a number.
        String url = String.format(ApiUrls.startThesisUrl(),course.id,"",0,AccountManager.getInstance().getAccount().getPuid(),"");
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openVoteQuestion() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams webViewerParams = new WebViewerParams();
        // The only target that passes both the account puid and uid, followed by 0 and 1.
        String url = String.format(ApiUrls.preAddQuestionCourseUrl(),course.id,"",AccountManager.getInstance().getAccount().getPuid(),AccountManager.getInstance().getAccount().getUid(),0,1);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    /**
     * Opens a native editor fragment for a result instead of a web page. It passes the course id
     * as a plain string, not the whole Course.
     */
    private void openMissionList() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        Bundle bundle = new Bundle();
        bundle.putString("courseId", course.id);
        bundle.putInt("from", 0);
        bundle.putInt("mode", 0);
        // REQUEST_CODE travels with this launch so the returned result can be told apart.
        FragmentLauncher.startFragmentForResult(CourseMissionActivity.this, GroupMissionEditFragment.class, bundle, REQUEST_CODE);
    }

    private void openPersonalMissionLibrary() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        // The course is passed as a parcelable under the same "course" key that onCreate reads.
        Intent intent = new Intent(this, PersonalMissionLibrary.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course",course);
        intent.putExtras(bundle);
        CourseMissionActivity.this.startActivity(intent);
    }

    /**
     * Each invoke* helper only forwards to the matching private open* method. This lets the inner
     * listener and outside callers reach those methods through an explicit activity reference.
     */
    public static void invokeLiveRoom(CourseMissionActivity activity) {
        activity.openLiveRoom();
    }

    public static void invokeDatum(CourseMissionActivity activity) {
        activity.openDatum();
    }

    /**
     * Goes through the real-name check and reaches invokeLiveRoom only on verification.
     */
    public static void invokeLiveAfterCheck(CourseMissionActivity activity) {
        activity.openLiveAfterCheck();
    }

    public static void invokeDiscuss(CourseMissionActivity activity) {
        activity.openDiscuss();
    }

    public static void invokeGroupMission(CourseMissionActivity activity) {
        activity.openGroupMission();
    }

    public static void invokeGrade(CourseMissionActivity activity) {
        activity.openGrade();
    }

    public static void invokeKnowledge(CourseMissionActivity activity) {
        activity.openKnowledge();
    }

    public static void invokeMissionPpt(CourseMissionActivity activity) {
        activity.openMissionPpt();
    }

    public static void invokePreemptiveAnswer(CourseMissionActivity activity) {
        activity.openPreemptiveAnswer();
    }

    public static void invokeSelectPerson(CourseMissionActivity activity) {
        activity.openSelectPerson();
    }

    public static void invokeSignIn(CourseMissionActivity activity) {
        activity.openSignIn();
    }

    public static void invokeTestMission(CourseMissionActivity activity) {
        activity.openTestMission();
    }

    public static void invokeThesis(CourseMissionActivity activity) {
        activity.openThesis();
    }

    public static void invokeVoteQuestion(CourseMissionActivity activity) {
        activity.openVoteQuestion();
    }

    /**
     * Opens the native task editor rather than a web page.
     */
    public static void invokeMissionList(CourseMissionActivity activity) {
        activity.openMissionList();
    }

    public static void invokePersonalLibrary(CourseMissionActivity activity){
        activity.openPersonalMissionLibrary();
    }

    /**
     * Returns the shared menu instance, which is null if the activity has not yet run onCreate.
     */
    public static MissionOperationFragment getMissionFragment(CourseMissionActivity activity) {
        return activity.missionFragment;
    }

}
