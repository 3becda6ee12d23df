/*
 * Shows a group's missions split across three tabs (left, middle, right), each with its own list
 * fragment, and keeps a count per tab in the tab labels. On creation the activity starts a
 * background load of the per-status counts; StatusCountParser turns the JSON reply into a
 * status-to-count map, and MissionCountLoaderCallbacks writes the labels, creating the three list
 * fragments on the first successful reply. Tab changes come from the radio buttons, from EventBus
 * IntHolder events and from a successful notice editor result; the last two also reload the counts
 * and lists through selectTab. A bottom operation menu (MissionOperationFragment) is shown on
 * demand, and AttachMenuListener maps its items to web pages or editors, removing the menu first.
 */
package com.elnoren.mobile.group.ui;

import android.support.v4.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.Result;

import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;
import app.misavio.settings.ApiUrls;
import e.g.u.chat.model2.IntHolder;
import app.editor.GroupMissionEditFragment;
import app.chat.course.viewer.MissionOperationFragment;
import app.search.ui.FragmentIntents;
import topic.body.GroupMissionFragment;
import app.base2.Codes;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.net.http2.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMissionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loader id shared by loadMissionCounts, which destroys and restarts it, and onLoadFinished,
     * which destroys it once the result arrives.
     */
    public static final int LOADER_MISSION_COUNT = 32785;
    public static final int REQUEST_GROUP_MEMBERS = 32786;
    /**
     * Request code checked in onActivityResult; a successful notice editor result switches to tab
     * 1 and reloads.
     */
    public static final int REQUEST_CREATE_NOTICE = 32787;

    public Context context;
    public View loadingView;
    public ImageView tabIndicator;
    public ViewFlipper missionFlipper;
    public RadioButton leftTab;
    public RadioButton middleTab;
    public RadioButton rightTab;
    public RelativeLayout headLayout;
    /**
     * One third of the screen width in pixels, so tab i's indicator starts at i * tabWidth.
     */
    public int tabWidth;
    /**
     * Tab index 0, 1 or 2; it is the start point of the next indicator animation and decides which
     * list onLoadFinished reloads when refreshing.
     */
    public int currentTab = 0;
    /**
     * Set to true in onCreate and cleared after the first successful count load, so the fragments
     * are created and the start tab is chosen only once.
     */
    public boolean isFirstLoad;
    public IntHolder missionEvent;
    public GroupMissionFragment leftFragment;
    public GroupMissionFragment middleFragment;
    public GroupMissionFragment rightFragment;
    public MissionOperationFragment attachFragment;

    public Group group;

    /**
     * Slides the indicator from the current tab to the given one and records the new tab. Example:
     * with tabWidth 360, moving from tab 0 to tab 2 animates x from 0 to 720 over 300 ms.
     */
    private void moveTabIndicator(int position) {
        float from = currentTab * tabWidth;
        float to = position * tabWidth;
        TranslateAnimation animation = new TranslateAnimation(from, to, 0f, 0f);
        // The translation is only an animation, so fill-after keeps the indicator drawn at the end
        // position instead of jumping back.
        animation.setFillAfter(true);
        animation.setDuration(300);
        tabIndicator.startAnimation(animation);
        currentTab = position;
    }

    private void openEmptyWebPage() {
        // Each menu action first removes the operation menu so it is gone when the user comes back
        // from the launched screen.
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("");
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openMissionWebPage() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The group id, an empty string and 3 fill the template's format placeholders in that
        // order.
        params.setUrl(String.format(ApiUrls.groupGradeUrl(), group.getId(), "", 3));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openEmptyWebPageNoClose() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("");
        params.setUseClientTool(1);
        params.setToolbarType(2);
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openUserWebPage() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The URL is built from the signed-in account's puid and uid, the group id and 17, in that
        // argument order.
        String url = ApiUrls2.noteLiveUrl(AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(), group.getId(), 17);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openNoticeEditor() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ArrayList<Group> selectedGroups = new ArrayList<>();
        selectedGroups.add(group);
        // The notice receiver is preset to this group alone.
        selPersonInfo.list_group.addAll(selectedGroups);

        Intent intent = new Intent(this, CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", selPersonInfo);
        // The editor is told the receiver cannot be changed, so the notice stays tied to this
        // group.
        intent.putExtra("canChangeReceiver", false);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_39);
        // For example a group id of "42" gives the tag "circleId42".
        intent.putExtra("tag", "circleId" + group.getId());
        // Started for a result so that a successful notice switches this screen to tab 1 and
        // reloads (see onActivityResult).
        startActivityForResult(intent, REQUEST_CREATE_NOTICE);
    }

    private void openStatisticsWebPage() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // Only the group id fills the template.
        params.setUrl(String.format(ApiUrls.toCreateWorkUrl(), group.getId()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openBlankWebPage() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("");
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGroupInfoWebPage() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // Placeholders are filled in the order group id, puid, uid.
        params.setUrl(String.format(ApiUrls.preAddQuestionUrl(), group.getId(), AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGroupWebPage() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.groupAnswerUrl(), group.getId(), 3));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openPlaceholderWebPage() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("");
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openMemberWebPage() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.gotaskSignUrl();
        // The template is filled with group id, puid, uid and 17, in that order.
        params.setUrl(String.format(url, group.getId(), AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(), 17));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGroupMemberSelector() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        // The fragment class is launched through FragmentIntents with the group id and mode and
        // from both 0; onActivityResult in this class acts only on REQUEST_CREATE_NOTICE.
        Intent intent = new Intent(this, GroupMissionEditFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", group.getId());
        bundle.putInt("mode", 0);
        bundle.putInt("from", 0);
        intent.putExtras(bundle);
        FragmentIntents.startActivityFragmentForResult(this, intent, REQUEST_GROUP_MEMBERS);
    }

    /**
     * Receives clicks from the operation menu; the menu passes the string resource id of the item
     * it shows.
     */
    public class AttachMenuListener implements MissionOperationFragment.OperationListener {

        @Override
        public void onPageSelected(int type) {
            // Items are matched by string resource id; ids that fall into no branch, and the
            // branches marked as no action, leave the menu open.
            if (type == R.string.attach_take_pic || type == R.string.attach_picture || type == R.string.attach_note) {
                // no action for these items
            } else if (type == R.string.attach_vote_question) {
                openGroupInfoWebPage();
            } else if (type == R.string.attach_my || type == R.string.attach_qa || type == R.string.attach_topic) {
                // no action for these items
            } else if (type == R.string.attach_live) {
                openUserWebPage();
            } else if (type == R.string.attach_sign_in) {
                openMemberWebPage();
            } else if (type == R.string.attach_preemptive_answer) {
                openGroupWebPage();
            } else if (type == R.string.attach_sel_person) {
                openPlaceholderWebPage();
            } else if (type == R.string.attach_red_packet || type == R.string.attach_grouplist
                    || type == R.string.attach_wechat || type == R.string.attach_yun_pan) {
                // no action for these items
            } else if (type == R.string.attach_discuss_mission) {
                openEmptyWebPage();
            } else if (type == R.string.attach_group_mission) {
                openEmptyWebPageNoClose();
            } else if (type == R.string.attach_grade) {
                openMissionWebPage();
            } else if (type == R.string.attach_mission_ppt) {
                // no action for this item
            } else if (type == R.string.attach_thesis) {
                openBlankWebPage();
            } else if (type == R.string.attach_knowledge || type == R.string.attach_datum) {
                // no action for these items
            } else if (type == R.string.attach_test_mission) {
                openStatisticsWebPage();
            } else if (type == R.string.attach_missions) {
                openGroupMemberSelector();
            } else if (type == R.string.attach_notice) {
                openNoticeEditor();
            }
        }

        @Override
        public void onCloseClick() {
            // Closing only detaches the menu fragment; the same instance is kept and re-added by
            // the mission_add click.
            GroupMissionActivity.this.getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        }

        /**
         * Intentionally empty: the library entry has no effect on this screen.
         */
        @Override
        public void onLibraryClick() {
        }
    }


    /**
     * Looks up the views and wires clicks; the header with the tabs stays hidden and the loading
     * view visible until the first count reply arrives.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText("小组活动");
        TextView btnRight = (TextView) findViewById(R.id.btn_right);
        btnRight.setVisibility(View.GONE);
        btnRight.setOnClickListener(this);
        tabIndicator = (ImageView) findViewById(R.id.iv_tab_bottom_img);
        missionFlipper = (ViewFlipper) findViewById(R.id.vfMission);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        headLayout.setVisibility(View.GONE);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);

        leftTab = (RadioButton) findViewById(R.id.rb_tab_left);
        middleTab = (RadioButton) findViewById(R.id.rb_tab_middle);
        rightTab = (RadioButton) findViewById(R.id.rb_tab_right);
        LinearLayout llMissionChat = (LinearLayout) findViewById(R.id.mission_chat);
        LinearLayout llMissionMenu = (LinearLayout) findViewById(R.id.mission_add);
        LinearLayout llMissionStudent = (LinearLayout) findViewById(R.id.mission_student);
        leftTab.setOnClickListener(this);
        middleTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        // The chat and student entries are hidden, so of the bottom bar entries only the add entry
        // is visible.
        llMissionChat.setVisibility(View.GONE);
        llMissionStudent.setVisibility(View.GONE);
        llMissionMenu.setOnClickListener(this);
        llMissionChat.setOnClickListener(this);
        llMissionStudent.setOnClickListener(this);
    }

    private void initTabWidth() {
        // Integer division drops the remainder; a 1081-pixel-wide screen gives 360.
        tabWidth = DisplayUtils.getScreenWidth(this) / 3;
    }

    /**
     * Handles the count load; refreshFragments also reloads the list of the current tab after the
     * labels are updated.
     */
    public class MissionCountLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public boolean refreshFragments;

        public MissionCountLoaderCallbacks(boolean refreshFragments) {
            this.refreshFragments = refreshFragments;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The parser runs on the loader's background thread and fills status, message and data
            // before onLoadFinished sees the Result.
            DataLoader loader = new DataLoader(GroupMissionActivity.this, args);
            loader.setOnCompleteListener(new StatusCountParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying the finished loader means the next initLoader with this id starts a new
            // request instead of handing back this cached result.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            // Status 1 means the parser found at least one count; any other status shows the
            // server message as a toast instead.
            if (result.getStatus() == 1) {
                headLayout.setVisibility(View.VISIBLE);
                // Map built by StatusCountParser: key 0, 1 and 2 feed the left, middle and right
                // tab labels, in that order.
                HashMap<Integer,String> tmp = (HashMap<Integer,String>) result.getData();
                String missionsProcessing = tmp.get(0);
                String missionsNotYet = tmp.get(1);
                String missionsEnded = tmp.get(2);
                // Fragments are created only once, on the first successful count load. Until then
                // leftFragment, middleFragment and rightFragment are null, so selectTab checks for
                // them and the refresh branch below relies on this having run.
                if (isFirstLoad) {
                    // 初始化fragment
                    initMissionFragments();
                    // The start tab is picked from the key-1 count: "0" opens the left tab,
                    // anything else the middle. For example counts {0:"3", 1:"0", 2:"5"} open the
                    // left tab.
                    if (StringUtils3.isEqual("0", missionsNotYet)) {
                        moveTabIndicator(0);
                        leftTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                        middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                        rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                        missionFlipper.setDisplayedChild(0);
                    } else {
                        moveTabIndicator(1);
                        leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                        middleTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                        rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                        missionFlipper.setDisplayedChild(1);
                    }
                    isFirstLoad = false;
                }
                // A status missing from the reply gives null, which string concatenation prints as
                // "null" in the label.
                leftTab.setText("未开始" + "(" + missionsProcessing + ")");
                middleTab.setText("进行中" + "(" + missionsNotYet + ")");
                rightTab.setText("已结束" + "(" + missionsEnded + ")");
                // Every call to loadMissionCounts in this class passes false, so this branch runs
                // only for other callers; it relies on the fragments created above.
                if (refreshFragments) {
                    if (currentTab == 0) {
                        leftFragment.loadMissionList();
                    } else if (currentTab == 1) {
                        middleFragment.loadMissionList();
                    } else {
                        rightFragment.loadMissionList();
                    }
                }
            } else {
                ToastUtils2.showToast(context, result.getMessage());
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Parses the count reply in the background: a status field, a messages string and a data array
     * of {status, count} objects.
     */
    public class StatusCountParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(int id, Result result) {
            String rawData = result.getRawData();
            // An empty body leaves the Result as the loader produced it, so onLoadFinished sees
            // whatever status the loader set.
            if (!StringUtils3.isEmpty(rawData)) {
                try {
                    JSONObject json = new JSONObject(rawData);
                    // optInt returns 0 when the field is missing, which onLoadFinished treats as a
                    // failure.
                    int status = json.optInt("status");
                    String message = json.optString("messages");
                    if (status == 1) {
                        HashMap<Integer, String> tmp = new HashMap<>();
                        JSONArray data = json.optJSONArray("data");
                        // Each entry maps its status to its count string; a repeated status keeps
                        // the last count read.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject objectData = data.optJSONObject(i);
                            // An entry without a status falls under key 0 because optInt defaults
                            // to 0; a missing count becomes an empty string.
                            int key = objectData.optInt("status");
                            String value = objectData.optString("count");
                            tmp.put(key, value);
                        }
                        result.setData(tmp);
                        // A successful reply with an empty data array is downgraded to -1, so
                        // onLoadFinished shows the message instead of blank labels.
                        if (tmp.size() == 0) {
                            status = -1;
                        }
                    }
                    result.setStatus(status);
                    result.setMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addMission(IntHolder addMission) {
        missionEvent = addMission;
        int tabNum = missionEvent.getValue();
        selectTab(tabNum);
    }
    /**
     * Reloads the counts and all three lists, then highlights tab 0, 1 or 2. Any other value only
     * reloads without moving the indicator. The lists are reloaded only once the fragments exist,
     * which happens after the first successful count load.
     */
    public void selectTab(int tabNum){
        loadMissionCounts(false);
        if (leftFragment != null) {
            leftFragment.loadMissionList();
            middleFragment.loadMissionList();
            rightFragment.loadMissionList();
        }
        if(tabNum == 0){
            moveTabIndicator(0);
            leftTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
        }else  if(tabNum == 1){
            moveTabIndicator(1);
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(1);
        }else  if(tabNum == 2){
            moveTabIndicator(2);
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(2);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, including REQUEST_GROUP_MEMBERS, and cancelled results are ignored
        // here.
        if (requestCode == REQUEST_CREATE_NOTICE && resultCode == RESULT_OK) {
            selectTab(1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the operation menu if it is showing; only a second press leaves the
        // activity.
        if (attachFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Plain tab clicks only move the indicator, recolour the labels and flip the view; unlike
        // selectTab they do not reload counts or lists.
        if (id == R.id.rb_tab_left) {
            moveTabIndicator(0);
            leftTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
        } else if (id == R.id.rb_tab_middle) {
            moveTabIndicator(1);
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(1);
        } else if (id == R.id.rb_tab_right) {
            moveTabIndicator(2);
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(2);
        } else if (id == R.id.btn_right) {
            // Opens the full mission list with the group passed under the same "groupInfo" key
            // this activity reads.
            Intent intent = new Intent(context, GroupAllMissionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", group);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (id == R.id.mission_add) {
            // Shows the operation menu in the fl_operation container; replace keeps at most one
            // fragment there.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, attachFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_mission_activity);
        context = this;
        // Must be true before the count load finishes so the first reply creates the fragments.
        isFirstLoad = true;
        // group must be set before loadMissionCounts, which reads its id to build the request URL.
        group = (Group) getIntent().getParcelableExtra("groupInfo");
        initViews();
        initTabWidth();
        // The load runs asynchronously, so attachFragment below is set up before onLoadFinished or
        // any click can use it.
        loadMissionCounts(false);
        attachFragment = new MissionOperationFragment();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The menu fragment gets the activity's extras with type 1 added; with no extras it
            // gets null arguments.
            bundle.putInt("type", 1);
        }
        attachFragment.setArguments(bundle);
        attachFragment.setListener(new AttachMenuListener());
        // Registering with this activity makes addMission receive events; it is undone in
        // onDestroy.
        EventBus.getDefault().register(context);
    }

    @Override
    public void onDestroy() {
        // Unregistering before the activity is destroyed stops further IntHolder events from
        // reaching it.
        EventBus.getDefault().unregister(context);
        super.onDestroy();
    }

    /**
     * Requests the per-status counts for this group and the signed-in account; the URL is filled
     * with group id, puid and uid in that order.
     */
    public void loadMissionCounts(boolean refreshFragments) {
        // Dropping any running or finished loader first makes initLoader start a new load with the
        // new callbacks rather than reuse the old one.
        getSupportLoaderManager().destroyLoader(LOADER_MISSION_COUNT);
        Bundle bundle = new Bundle();
        String url = ApiUrls.groupTaskStatusUrl();
        bundle.putString("apiUrl", String.format(url, group.getId(),
                AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid()));
        getSupportLoaderManager().initLoader(LOADER_MISSION_COUNT, bundle, new MissionCountLoaderCallbacks(refreshFragments));
    }

    /**
     * Creates the three list fragments; they differ only in their "status" argument 0, 1 and 2,
     * which matches the count keys, the tab indices and the flipper children.
     */
    private void initMissionFragments() {
        Bundle leftBundle = new Bundle();
        leftBundle.putParcelable("groupInfo", group);
        leftBundle.putInt("status", 0);
        Bundle middleBundle = new Bundle();
        middleBundle.putParcelable("groupInfo", group);
        middleBundle.putInt("status", 1);
        Bundle rightBundle = new Bundle();
        rightBundle.putParcelable("groupInfo", group);
        rightBundle.putInt("status", 2);

        FragmentManager fm = getSupportFragmentManager();
        leftFragment = GroupMissionFragment.newInstance(leftBundle);
        middleFragment = GroupMissionFragment.newInstance(middleBundle);
        rightFragment = GroupMissionFragment.newInstance(rightBundle);
        // Each container gets its own commit; commitAllowingStateLoss lets this run from the
        // loader callback even if the state has already been saved.
        fm.beginTransaction().replace(R.id.flMissionLeft, leftFragment).commitAllowingStateLoss();
        fm.beginTransaction().replace(R.id.flMissionMiddle, middleFragment).commitAllowingStateLoss();
        fm.beginTransaction().replace(R.id.flMissionRight, rightFragment).commitAllowingStateLoss();
    }
}
