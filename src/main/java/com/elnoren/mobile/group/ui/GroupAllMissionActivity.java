/*
 * Shows a group's mission list and lets the user open a picker for creating a new mission.
 * onCreate takes the launching intent's extras, writes type 1 into them, and hands that same
 * Bundle to both the picker (MissionOperationFragment) and the list (GroupMissionFragment); it
 * also reads the Group from "groupInfo". Tapping the add row puts the picker into fl_operation.
 * The picker reports the chosen option through MissionAttachListener, which calls a start* method
 * that first removes the picker and then opens a screen, usually WebAppViewerActivity with a URL
 * built from the group id and the current account. Back closes the picker first and only leaves
 * the activity when it is not showing.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import app.api.ApiUrls2;
import app.misavio.settings.ApiUrls;
import app.editor.GroupMissionEditFragment;
import app.chat.course.viewer.MissionOperationFragment;
import app.search.ui.FragmentIntents;
import app.lifecycle.BaseActivity;
import topic.body.GroupMissionFragment;

public class GroupAllMissionActivity extends BaseActivity {
    /**
     * 任务
     */
    public MissionOperationFragment missionFragment;

    /**
     * Taken from the "groupInfo" extra. Its id goes into the course list bundle and into the
     * URL-building launches.
     */
    public Group group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_all_mission_activity);
        missionFragment = new MissionOperationFragment();
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // The Bundle object changed here is the same one passed to the picker below and to
            // GroupMissionFragment.newInstance, so both fragments see type 1.
            args.putInt("type", 1);
        }
        missionFragment.setArguments(args);
        missionFragment.setListener(new MissionAttachListener());

        ((LinearLayout) findViewById(R.id.mission_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // replace, not add, so repeated taps leave only one picker in fl_operation.
                // commitAllowingStateLoss lets the transaction run even after state was saved, and
                // in that case the change may not be restored.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, missionFragment).commitAllowingStateLoss();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // group is read before the recreation check below, so it is set on a restored activity as
        // well.
        group = args.getParcelable("groupInfo");

        // On recreation the FragmentManager restores the list fragment in flMission by itself.
        // Adding it again would stack a second copy, so setup stops here.
        if (fragmentManager.findFragmentById(R.id.flMission) != null) {
            return;
        }
        GroupMissionFragment actionHelper = GroupMissionFragment.newInstance(args);

        fragmentManager.beginTransaction().add(R.id.flMission, actionHelper).commitAllowingStateLoss();
    }

    public class MissionAttachListener implements MissionOperationFragment.OperationListener {

        /**
         * i is the string resource id of the option picked in the picker. Matched ids that have a
         * start* call open that mission's screen, and each of those calls closes the picker first.
         */
        @Override
        public void onPageSelected(int i) {
            if (i == R.string.attach_take_pic || i == R.string.attach_picture
                    || i == R.string.attach_note) {
            } else if (i == R.string.attach_vote_question) {
                startVoteQuestion();
            } else if (i == R.string.attach_my
                    || i == R.string.attach_qa
                    || i == R.string.attach_topic) {
            } else if (i == R.string.attach_live) {
                startLiveMission();
            } else if (i == R.string.attach_sign_in) {
                startSignInMission();
            } else if (i == R.string.attach_preemptive_answer) {
                startPreemptiveAnswer();
            } else if (i == R.string.attach_sel_person) {
                startSelectPerson();
            } else if (i == R.string.attach_red_packet
                    || i == R.string.attach_grouplist
                    || i == R.string.attach_wechat
                    || i == R.string.attach_yun_pan) {

            } else if (i == R.string.attach_discuss_mission) {
                startDiscussMission();
            } else if(i == R.string.attach_group_mission) {
                startGroupMission();
            } else if (i == R.string.attach_grade) {
                startGradeMission();
            } else if (i == R.string.attach_mission_ppt) {
            } else if (i == R.string.attach_thesis) {
                startThesisMission();
            } else if (i == R.string.attach_knowledge
                    || i == R.string.attach_datum) {
            } else if (i == R.string.attach_test_mission) {
                startTestMission();
            } else if (i == R.string.attach_missions) {
                startMissionList();
            }

        }

        @Override
        public void onLibraryClick() {
        }

        @Override
        public void onCloseClick() {
            // Only the picker is removed; the mission list in flMission stays.
            GroupAllMissionActivity.this.getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Request code passed with the course list launch so its result can be told apart from other
     * results.
     */
    public static final int REQUEST_CODE_COURSE_LIST = 0X8801;
    private void startMissionList() {
        //关闭任务列表
        GroupAllMissionActivity.this.getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        // The intent names GroupMissionEditFragment as its target and is started through
        // FragmentIntents rather than startActivity.
        Intent intent = new Intent(GroupAllMissionActivity.this, GroupMissionEditFragment.class);
        Bundle courseBundle = new Bundle();
        // The group id is sent under the "courseId" key, together with from 0 and mode 0.
        courseBundle.putString("courseId",group.getId());
        courseBundle.putInt("from",0);
        courseBundle.putInt("mode",0);
        intent.putExtras(courseBundle);
        FragmentIntents.startActivityFragmentForResult(GroupAllMissionActivity.this, intent, REQUEST_CODE_COURSE_LIST);
    }

    private void startLiveMission() {
        //关闭任务列表
        GroupAllMissionActivity.this.getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // Arguments are the account's puid and uid, the group id, and a fixed 17, in that order.
        String url = ApiUrls2.noteLiveUrl(AccountManager.getInstance().getAccount().getPuid()
                ,AccountManager.getInstance().getAccount().getUid(), group.getId(), 17);
        params.setUrl(url);
        // The same client-tool and toolbar options are set on every web launch in this class.
        params.setUseClientTool(1);
        params.setToolbarType(2);//toolbar 样式
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        // The viewer receives all its settings as one WebViewerParams extra under
        // "webViewerParams".
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void startSignInMission() {
        //关闭任务列表
        GroupAllMissionActivity.this.getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // String.format fills placeholders by position, so the template from gotaskSignUrl must
        // expect group id, puid, uid and 17 in that order. This order differs from the live URL
        // above.
        String url = String.format(ApiUrls.gotaskSignUrl(),group.getId()
                ,AccountManager.getInstance().getAccount().getPuid(),AccountManager.getInstance().getAccount().getUid()
                ,17);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);//toolbar 样式
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void startPreemptiveAnswer() {
        //关闭任务列表
        GroupAllMissionActivity.this.getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        // The template takes the group id and then 3.
        String url = String.format(ApiUrls.groupAnswerUrl(), group.getId(), 3);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);//toolbar 样式
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void startSelectPerson() {
        //关闭任务列表
        GroupAllMissionActivity.this.getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        String url = "";
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);//toolbar 样式
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void startDiscussMission() {
        //关闭任务列表
        GroupAllMissionActivity.this.getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        String url = "";
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);//toolbar 样式
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void startGroupMission() {
        //关闭任务列表
        GroupAllMissionActivity.this.getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        String url = "";
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);//toolbar 样式
        // Only this launch sets setShowCloseBtnOnForwardPage, with the value 0.
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void startGradeMission() {
        //关闭任务列表
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        // The three format arguments are the group id, an empty string and 3.
        String url = String.format(ApiUrls.groupGradeUrl(),group.getId()
                , "", 3);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);//toolbar 样式
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void startThesisMission() {
        //关闭任务列表
        GroupAllMissionActivity.this.getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        String url = "";
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);//toolbar 样式
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void startTestMission() {
        //关闭任务列表
        GroupAllMissionActivity.this.getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        // The template has a single placeholder, filled with the group id.
        String url = String.format(ApiUrls.toCreateWorkUrl(), group.getId());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);//toolbar 样式
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void startVoteQuestion() {
        //关闭任务列表
        GroupAllMissionActivity.this.getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        // The placeholders are filled with group id, puid and uid, in that order.
        String url = String.format(ApiUrls.preAddQuestionUrl(), group.getId()
                , AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);//toolbar 样式
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // While the picker is added, the first back press only removes it; the next press goes to
        // the normal back handling.
        if (missionFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
            return;
        }
        super.onBackPressed();
    }
}
