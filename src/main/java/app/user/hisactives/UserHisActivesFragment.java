/*
 * Shows a profile summary screen as a list of rows for one user: subjects, actions, notes,
 * follows, collection, reading time, managed groups and joined groups. onViewCreated reads the
 * profile from the arguments and loads the display config from shared preferences, because the row
 * list built next reads that config. It then attaches the adapter, starts the follow-status check,
 * and fills the row counts from either passed-in flower data or a request. Each row is a HashMap
 * with "tag", "name", "count" and "isShowArrow" keys, shared by the fragment and the adapter. A
 * tap goes to onItemClick, which applies the same visibility check as the arrow and opens the
 * matching screen; the collection row for other users also depends on the follow status.
 */
package app.user.hisactives;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.login.model.AboutOtherConfig;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.personalInfo.AboutHisFooter;
import com.elnoren.mobile.login.viewmodel.UserAboutViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ui.MyFollowToFollowMeActivity;

import app.base.BaseFragment;
import app.contacts.ContactManager;
import app.flower.petal.FlowerManager;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import app.widget.ToastUtils2;
import app.api.ApiUrls2;
import app.note.detail2.ShareDynamicFragment;
import app.resource.list.ChatLauncher;
import app.resource.list.ResourceContainerFragment;
import app.groupaction.SelfActionFragment;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import exception.message.ExceptionMessages;
import json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserHisActivesFragment extends BaseFragment{
    /**
     * Row tag values; onItemClick, applyFlowerData and the adapter all tell rows apart by
     * comparing the "tag" entry against these strings.
     */
    public static final String HIS_SUBJECT = "hisSubject";
    public static final String HIS_NOTE = "hisNote";
    public static final String ADDED_GROUP = "addedGroup";
    public static final String HIS_SUBSCRIP = "hisSubscrip";
    public static final String HIS_ACTION = "hisAction";
    public static final String MY_ATTENT = "myAttent";
    public static final String READ_TIME = "readTime";
    public static final String MANAGE_GROUP = "manageGroup";
    /**
     * Argument key under which the viewed UserProfile is passed in as a Serializable.
     */
    public static final String USER = "user";

    /**
     * Follow levels stored in followerState and followedState and combined by getFollowState.
     */
    public static final int FOLLOW_MUTUAL = 1;//互相关注
    public static final int FOLLOW_ONE_WAY = 0;//单向关注
    public static final int FOLLOW_NONE = -1;//既无关注也无粉丝

    /**
     * The same list instance is handed to HisActivesAdapter, so changes to its maps show up after
     * notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, Object>> itemList;
    public CToolbar toolbar;
    public RecyclerView recyclerView;
    public Activity activity;
    public View progressBar;
    public UserProfile userProfile;

    public ContactManager formatter;
    public FlowerManager flowerRepository;
    public UserFlower userFlower;

    public AboutHisFooter footer;
    public TextView loadingText;
    public LoadMoreAdapter adapter;
    public HisActivesAdapter itemAdapter;
    public UserAboutViewModel viewModel;
    /**
     * Stays null when the stored config is missing or cannot be parsed; every canShow check then
     * allows the row.
     */
    public AboutOtherConfig aboutConfig;
    /**
     * Row click held back until a follow-status request finishes; the success path of
     * loadAttentionState replays it and other outcomes drop it.
     */
    public HashMap<String, Object> pendingItem;
    /**
     * True while a follow-status request is running; loadAttentionState returns early while it is
     * set, so repeated taps reuse the running request.
     */
    public boolean loading;
    //关注或粉丝状态
    public int followerState = FOLLOW_NONE;//粉丝状态
    public int followedState = FOLLOW_NONE;//关注状态

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Activity, managers and the fragment-scoped view model are captured here so that later
        // lifecycle callbacks can use them.
        activity = getActivity();
        flowerRepository = FlowerManager.getInstance();
        formatter= ContactManager.getInstance(activity);
        viewModel = ViewModelProviders.of(this).get(UserAboutViewModel.class);
    }

    @Override
    public boolean onBackPressed() {
        //返回的时候，需把改变的数据给返回回去
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userProfile", userProfile);
        intent.putExtra("args", bundle);
        activity.setResult(Activity.RESULT_OK, intent);
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied against a
        // container.
        View rootView = inflater.inflate(R.layout.fragment_user_his_actives, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both values come from the arguments; with no profile the screen shows a toast and builds
        // no rows, adapter or requests.
        userProfile = (UserProfile) getArguments().getSerializable(USER);
        userFlower = getArguments().getParcelable("userFlowerData");
        if (userProfile == null) {
            ToastUtils2.showToast(activity, "用户数据为空");
            return;
        }
        // Order matters: the config must be loaded before buildItems reads it for the arrow flags,
        // and the adapter must exist before applyFlowerData calls notifyDataSetChanged.
        loadAboutConfig();
        buildItems();
        setupAdapter();
        loadAttentionState();
        // Flower data passed in by the caller is applied at once; only when it is absent is a
        // request made.
        if (userFlower == null) {
            loadFlowerCount();
        } else {
            applyFlowerData(userFlower.getCount());
        }
    }

    private void loadAboutConfig() {
        // Guests read the shared key; signed-in users read a key prefixed with their puid, so each
        // account keeps its own config.
        String aboutConfigField = "splash_promotion_data";
        if (!AccountManager.getInstance().isGuest()) {
            Account account = AccountManager.getInstance().getAccount();
            aboutConfigField = account.getPuid() + "_splash_promotion_data";
        }
        String dataJson = SharedPrefs.getDefaultString(getContext(), aboutConfigField, null);
        // A missing value, a missing "data" object or unparseable JSON throws here; the catch
        // leaves aboutConfig null, and the rows then fall back to showing everything.
        try {
            JSONObject dataJo = new JSONObject(dataJson);
            dataJo = dataJo.optJSONObject("data");
            String aboutConfigJson = dataJo.optString("aboutOthersConfig");
            aboutConfig = JsonParser.getInstance().fromJson(aboutConfigJson, AboutOtherConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View rootView) {
        toolbar = (CToolbar)rootView.findViewById(R.id.topBar);
        // Only the left action is handled; it goes through the activity's back handling.
        toolbar.setOnActionClickListener(new CToolbar.ToolbarActionListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                if(view == toolbar.getLeftAction()){
                    activity.onBackPressed();
                }
            }
        });
        recyclerView = (RecyclerView)rootView.findViewById(R.id.lvItem);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = rootView.findViewById(R.id.pbWait);
        loadingText = (TextView)rootView.findViewById(R.id.tvLoading);
        // The toolbar is shown with the passed title only when "isShowTopBar" is true; without
        // arguments its visibility is left as in the layout.
        if (getArguments() != null) {
            boolean isShowTopBar = getArguments().getBoolean("isShowTopBar");
            if (isShowTopBar) {
                toolbar.setVisibility(View.VISIBLE);
                String activityTitle = getArguments().getString("activityTitle");
                toolbar.setTitle(activityTitle);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A match on either uid or puid counts as the viewer's own profile, so a profile carrying only
     * a puid can still match.
     */
    private boolean isOwnProfile(UserProfile owner){
        String myUid = AccountManager.getInstance().getAccount().getUid();
        String myPuid = AccountManager.getInstance().getAccount().getPuid();
        return StringUtils3.isEqual(myUid, owner.getUid()) || StringUtils3.isEqual(myPuid, owner.getPuid());
    }

    /**
     * Labels are chosen by viewer and sex: own profile uses the "my" strings, sex 0 the "her"
     * strings, sex 1 the "his" strings, and any other value the neutral set.
     */
    private void buildItems() {
        String subjectLabel = "";
        String noteLabel = "";
        String groupLabel = "";
        String subscripLabel = "";
        String actionLabel = "";
        String attentLabel = "";
        String readTimeLabel = "";
        String topicLabel = "";
        String manageLabel = "";
        String addedLabel = "";
        String actionsLabel = "";

        boolean isOwnProfile = isOwnProfile(userProfile);
        if (isOwnProfile) {
            subjectLabel = getString(R.string.something_xuexitong_myownsubjects);
            noteLabel = getString(R.string.something_xuexitong_mynote);
            groupLabel = getString(R.string.something_xuexitong_myjoingroups);
            subscripLabel = getString(R.string.something_xuexitong_mycollection);
            actionLabel = getString(R.string.something_xuexitong_myAction);
            attentLabel = getString(R.string.something_xuexitong_myAttention);
            readTimeLabel = getString(R.string.something_xuexitong_myReadTime);
            topicLabel = getString(R.string.something_xuexitong_myTopic);
            manageLabel = getString(R.string.something_xuexitong_myManagedGroup);
            addedLabel = getString(R.string.something_xuexitong_myAddedGroup);
            actionsLabel = getString(R.string.something_xuexitong_myActions);
        } else {
            if (userProfile.getSex() == 0){//她的
                subjectLabel = getString(R.string.something_xuexitong_herownsubjects);
                noteLabel = getString(R.string.something_xuexitong_hernote);
                groupLabel = getString(R.string.something_xuexitong_herjoingroups);
                subscripLabel = getString(R.string.something_xuexitong_hercollection);
                attentLabel = getString(R.string.something_xuexitong_herAttention);
                actionLabel = getString(R.string.something_xuexitong_herAction);
                readTimeLabel = getString(R.string.something_xuexitong_herReadTime);
                topicLabel = getString(R.string.something_xuexitong_herTopic);
                manageLabel = getString(R.string.something_xuexitong_herManagedGroup);
                addedLabel = getString(R.string.something_xuexitong_herAddedGroup);
                actionsLabel = getString(R.string.something_xuexitong_herActions);
            }else if (userProfile.getSex() == 1){//他的
                subjectLabel = getString(R.string.something_xuexitong_hisownsubjects);
                noteLabel = getString(R.string.something_xuexitong_hisnote);
                groupLabel = getString(R.string.something_xuexitong_hisjoingroups);
                subscripLabel = getString(R.string.something_xuexitong_hiscollection);
                actionLabel = getString(R.string.something_xuexitong_hisAction);
                attentLabel = getString(R.string.something_xuexitong_hisAttention);
                readTimeLabel = getString(R.string.something_xuexitong_hisReadTime);
                topicLabel = getString(R.string.something_xuexitong_hisTopic);
                manageLabel = getString(R.string.something_xuexitong_hisManagedGroup);
                addedLabel = getString(R.string.something_xuexitong_hisAddedGroup);
                actionsLabel = getString(R.string.something_xuexitong_hisActions);
            }else {
                subjectLabel = getString(R.string.something_xuexitong_himownsubjects);
                noteLabel = getString(R.string.something_xuexitong_himnote);
                groupLabel = getString(R.string.something_xuexitong_himjoingroups);
                subscripLabel = getString(R.string.something_xuexitong_himcollection);
                actionLabel = getString(R.string.something_xuexitong_taAction);
                attentLabel = getString(R.string.something_xuexitong_taAttention);
                readTimeLabel = getString(R.string.something_xuexitong_taReadTime);
                topicLabel = getString(R.string.something_xuexitong_taTopic);
                manageLabel = getString(R.string.something_xuexitong_taManagedGroup);
                addedLabel = getString(R.string.something_xuexitong_taAddedGroup);
                actionsLabel = getString(R.string.something_xuexitong_taActions);
            }
        }
        // Eight rows are added in a fixed order; counts start empty and are filled in later by
        // applyFlowerData.
        itemList = new ArrayList<>();

        HashMap<String, Object> item1 = new HashMap<>();
        item1.put("tag", HIS_SUBJECT);
        item1.put("name", subjectLabel);
        item1.put("count", "");
        item1.put("isShowArrow", canShowSpecialList(isOwnProfile));
        itemList.add(item1);

        HashMap<String, Object> item2 = new HashMap<>();
        item2.put("tag", HIS_ACTION);
        item2.put("name", actionLabel);
        item2.put("count", "");
        // Actions and reading time show an arrow only on the viewer's own profile, which matches
        // onItemClick ignoring taps on those rows for others.
        item2.put("isShowArrow", isOwnProfile);
        itemList.add(item2);

        HashMap<String, Object> item3 = new HashMap<>();
        item3.put("tag", HIS_NOTE);
        // This row carries the HIS_NOTE tag but uses actionsLabel, and its name becomes the notes
        // screen title in openNotes.
        item3.put("name", actionsLabel);
        item3.put("count", "");
        item3.put("isShowArrow", canShowNewestNote(isOwnProfile));
        itemList.add(item3);

        HashMap<String, Object> item4 = new HashMap<>();
        item4.put("tag", MY_ATTENT);
        item4.put("name", attentLabel);
        item4.put("count", "");
        item4.put("isShowArrow", canShowFollowers(isOwnProfile));
        itemList.add(item4);

        HashMap<String, Object> item5 = new HashMap<>();
        item5.put("tag", HIS_SUBSCRIP);
        item5.put("name", subscripLabel);
        item5.put("count", "");
        item5.put("isShowArrow", canShowSubscribe(isOwnProfile));
        itemList.add(item5);

        HashMap<String, Object> item6 = new HashMap<>();
        item6.put("tag", READ_TIME);
        item6.put("name", readTimeLabel);
        item6.put("count", "");
        item6.put("isShowArrow", isOwnProfile);
        itemList.add(item6);

        // The managed-groups row is added before the joined-groups row, so it appears above it in
        // the list.
        HashMap<String, Object> item8 = new HashMap<>();
        item8.put("tag", MANAGE_GROUP);
        item8.put("name", manageLabel);
        item8.put("count", "");
        item8.put("isShowArrow", canShowManageCircles(isOwnProfile));
        itemList.add(item8);

        HashMap<String, Object> item7 = new HashMap<>();
        item7.put("tag", ADDED_GROUP);
        item7.put("name", addedLabel);
        item7.put("count", "");
        item7.put("isShowArrow", canShowJoinCircles(isOwnProfile));
        itemList.add(item7);
    }

    private void setupAdapter() {
        // The row adapter is wrapped in LoadMoreAdapter, and the wrapper is what the RecyclerView
        // holds.
        itemAdapter = new HisActivesAdapter(itemList);
        adapter = new LoadMoreAdapter(itemAdapter);
        recyclerView.setAdapter(adapter);
    }

    private void loadAttentionState() {
        // While a request is running, a second call adds no observer; a pending click set by the
        // caller is still replayed by the running request's observer.
        if (loading) {
            return;
        }
        String uid = userProfile.getUid();
        String puid = userProfile.getPuid();
        viewModel.checkAttention(uid, puid).observe(this, new Observer<Resource2<ResponseResult<AttentionState>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<AttentionState>> resource) {
                // A success with result code 1 turns each flag into MUTUAL or ONE_WAY; for example
                // follower true and followed false give 1 and 0, which getFollowState reports as
                // one-way.
                if (resource.isLoading()) {
                    loading = true;
                } else if (resource.isSuccess()) {
                    ResponseResult<AttentionState> result = resource.data;
                    if (result != null && result.getResult() == 1) {
                        AttentionState attentionState = result.getData();
                        followerState = attentionState.isFollower() ? FOLLOW_MUTUAL : FOLLOW_ONE_WAY;
                        followedState = attentionState.isFollowed() ? FOLLOW_MUTUAL : FOLLOW_ONE_WAY;
                        //重新处理等待关注状态的点击
                        if (pendingItem != null) {
                            onItemClick(pendingItem);
                            pendingItem = null;
                        }
                    } else {
                        //放弃等待中的点击
                        if (pendingItem != null) {
                            pendingItem = null;
                        }
                    }
                    // Cleared after success or error, so the next tap on an unknown state can
                    // start a new request.
                    loading = false;
                } else if (resource.isError()) {
                    //放弃等待中的点击
                    if (pendingItem != null) {
                        pendingItem = null;
                    }
                    loading = false;
                }
            }
        });
    }

    /**
     * Both MUTUAL gives MUTUAL; both NONE gives NONE, which only happens before any successful
     * check; every other mix, such as 1 and 0 or 0 and 0, gives ONE_WAY.
     */
    private int getFollowState() {
        if (followerState == FOLLOW_MUTUAL && followedState == FOLLOW_MUTUAL) {
            return FOLLOW_MUTUAL;//互相关注
        } else if (followerState == FOLLOW_NONE && followedState == FOLLOW_NONE) {
            return FOLLOW_NONE;//无关注无粉丝
        }
        else {
            return FOLLOW_ONE_WAY;//单方关注
        }
    }

    private void loadFlowerCount() {
        // Guests get no request, so the counts stay empty.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        Account account = AccountManager.getInstance().getAccount();
        String puid = account.getPuid();
        // Requests flower data between the signed-in account's puid and the viewed profile's puid;
        // only the first element of a non-empty result is used.
        flowerRepository.observeUserFlowers(this, puid, userProfile.getPuid(), new FlowerManager.UserFlowerListener() {
            @Override
            public void onSuccess(List<UserFlower> result) {
                // The progress bar is hidden on success and on error, including an empty result
                // that leaves the counts untouched.
                progressBar.setVisibility(View.GONE);
                if (result != null && !result.isEmpty()) {
                    userFlower = result.get(0);
                    applyFlowerData(userFlower.getCount());
                }
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each canShow method follows the same rule: own profile always allowed, no config allowed,
     * otherwise allowed for any non-zero value of the matching config field.
     */
    private boolean canShowSubscribe(boolean ownProfile) {
        if (ownProfile) {
            return true;//查看自己的资料，可以访问任何模块
        } else {
            //查看他人资料时，没有获取到具体配置，可以查看所有配置
            if (aboutConfig == null) {
                return true;
            } else {
                //查看他人资料时，获取到具体配置，检查二级菜单配置
                int status = aboutConfig.getShowsubscribe();
                return status != 0;
            }
        }
    }

    private boolean canShowSpecialList(boolean ownProfile) {
        if (ownProfile) {
            return true;//查看自己的资料，可以访问任何模块
        } else {
            //查看他人资料时，没有获取到具体配置，可以查看所有配置
            if (aboutConfig == null) {
                return true;
            } else {
                //查看他人资料时，获取到具体配置，检查二级菜单配置
                int status = aboutConfig.getShowSpecialList();
                return status != 0;
            }
        }
    }

    private boolean canShowNewestNote(boolean ownProfile) {
        if (ownProfile) {
            return true;//查看自己的资料，可以访问任何模块
        } else {
            //查看他人资料时，没有获取到具体配置，可以查看所有配置
            if (aboutConfig == null) {
                return true;
            } else {
                //查看他人资料时，获取到具体配置，检查二级菜单配置
                int status = aboutConfig.getShowNewestNote();
                return status != 0;
            }
        }
    }

    private boolean canShowJoinCircles(boolean ownProfile){
        if (ownProfile) {
            return true;//查看自己的资料，可以访问任何模块
        } else {
            //查看他人资料时，没有获取到具体配置，可以查看所有配置
            if (aboutConfig == null) {
                return true;
            } else {
                //查看他人资料时，获取到具体配置，检查二级菜单配置
                int status = aboutConfig.getShowJoinCircles();
                return status != 0;
            }
        }
    }

    private boolean canShowManageCircles(boolean ownProfile){
        if (ownProfile) {
            return true;//查看自己的资料，可以访问任何模块
        } else {
            //查看他人资料时，没有获取到具体配置，可以查看所有配置
            if (aboutConfig == null) {
                return true;
            } else {
                //查看他人资料时，获取到具体配置，检查二级菜单配置
                int status = aboutConfig.getShowManageCircles();
                return status != 0;
            }
        }
    }

    private boolean canShowFollowers(boolean ownProfile){
        if (ownProfile) {
            return true;//查看自己的资料，可以访问任何模块
        } else {
            //查看他人资料时，没有获取到具体配置，可以查看所有配置
            if (aboutConfig == null) {
                return true;
            } else {
                //查看他人资料时，获取到具体配置，检查二级菜单配置
                int status = aboutConfig.getShowFollowers();
                return status != 0;
            }
        }
    }

    /**
     * For another user the title word depends on sex and the subject count is parsed from the
     * row's count string, with blank giving 0; on the own profile titleNamed stays empty and no
     * count is put.
     */
    private void openSubjects(String subjectCountStr) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
            intent.putExtra("class", ChatLauncher.class.getName());
            Bundle args = new Bundle();
            args.putString("userPuid", userProfile.getPuid());
            args.putString("hisUid", userProfile.getUid());
            String titleNamed = "";
            if (!isOwnProfile(userProfile)) {
                if (userProfile.getSex() == 0) {//她的
                    titleNamed = "她";
                } else if (userProfile.getSex() == 1) {//他的
                    titleNamed = "他";
                } else {
                    titleNamed = "ta";
                }
                int subjectCount = 0;
                if (!CommonUtils2.isBlank(subjectCountStr)) {
                    subjectCount = Integer.parseInt(subjectCountStr);
                }
                args.putInt("subjectCount", subjectCount);
            }
            args.putString("titleNamed", titleNamed);
            intent.putExtra("data", args);
            activity.startActivity(intent);
    }

    /**
     * Own profile opens ResourceActivity directly; for others the container gets the user's uid,
     * or the puid when the uid is blank.
     */
    private void openCollection(boolean isOwnProfile){
        Intent intent;
        Bundle args;
        if (isOwnProfile) {
            intent = new Intent(activity, ResourceActivity.class);
            args = new Bundle();
            args.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", args);
        } else {
            intent = new Intent(activity, ContainerFragmentActivity.class);
            intent.putExtra("class", ResourceContainerFragment.class.getName());
            args = new Bundle();
            args.putString("name", userProfile.getName());
            args.putString("commonTitle", "收藏");
            if (CommonUtils2.isBlank(userProfile.getUid())) {
                args.putString("puid", userProfile.getPuid());
            } else {
                args.putString("uid", userProfile.getUid());
            }
            intent.putExtra("data", args);
        }
        activity.startActivity(intent);
    }

    /**
     * The viewed profile is passed as an Account built by buildCurrentAccount; a blank count
     * string becomes 0, otherwise it is parsed as an int.
     */
    private void openAddedGroups(String addedGroupCount, String title){
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", UserGroupListFragment.class.getName());
        Bundle args = new Bundle();
        args.putParcelable("userInfo", buildCurrentAccount());
        int addedCount = 0;
        if (!CommonUtils2.isBlank(addedGroupCount)) {
            addedCount = Integer.parseInt(addedGroupCount);
        }
        args.putInt("addedGroupCount", addedCount);
        args.putString("title", title);
        intent.putExtra("data", args);
        activity.startActivity(intent);
    }

    /**
     * applyFlowerData has no branch for the managed-groups tag, so the count passed here is ""
     * before the flower data arrives and "0" afterwards.
     */
    private void openManageGroups(String addedGroupCount, String title){
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", PersonGroupListFragment.class.getName());
        Bundle args = new Bundle();
        args.putParcelable("userInfo", buildCurrentAccount());
        int addedCount = 0;
        if (!CommonUtils2.isBlank(addedGroupCount)) {
            addedCount = Integer.parseInt(addedGroupCount);
        }
        args.putInt("addedGroupCount", addedCount);
        args.putString("title", title);
        intent.putExtra("data", args);
        activity.startActivity(intent);
    }

    private void openReadTime() {
        // The page is opened in the web viewer with client tools enabled and a single-space title.
        String readTimeUrl = ApiUrls2.getReadTimeUrl();
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", readTimeUrl);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", " ");
        activity.startActivity(intent);
    }

    private void checkSharedFiles() {
        // While loading, the text view inside the progress view is updated and shown; success
        // hands the response to showShareResult, which hides it again, and error hides it and
        // shows the mapped error message.
        viewModel.getGroupInfo(userProfile.getUid(), userProfile.getPuid()).observe(this, new Observer<Resource2<ResponseResult<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<String>> resource) {
                if (resource.isLoading()) {
                    TextView loadingText = (TextView)progressBar.findViewById(R.id.tvLoading);
                    loadingText.setText("正在打开，请稍候…");
                    progressBar.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    showShareResult(resource.data);
                } else if (resource.isError()) {
                    progressBar.setVisibility(View.GONE);
                    Throwable error = resource.error;
                    String errorMsg = ExceptionMessages.getErrorMessage(error);
                    ToastUtils2.showToast(getContext(), errorMsg);
                }
            }
        });
    }

    /**
     * Passes whether this is the viewer's own list, plus an Account copy of the viewed profile.
     */
    private void openFollowers(Boolean isCurrentUser){
        Intent intent = new Intent(activity, MyFollowToFollowMeActivity.class);
        intent.putExtra("isCurrentUser", isCurrentUser);
        intent.putExtra("user", buildCurrentAccount());
        activity.startActivity(intent);
    }

    /**
     * The title follows the same order as buildItems: own profile first, then sex 0, 1 or anything
     * else.
     */
    private void openActions(boolean isOwnProfile){
        String topicName = "";
        if (isOwnProfile) {
            topicName = getString(R.string.something_xuexitong_myAction);
        } else if (userProfile.getSex() == 0) {//她的
            topicName = getString(R.string.something_xuexitong_herAction);
        } else if (userProfile.getSex() == 1) {//他的
            topicName = getString(R.string.something_xuexitong_hisAction);
        } else {
            topicName = getString(R.string.something_xuexitong_taAction);
        }
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", SelfActionFragment.class.getName());
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", true);
        args.putString("uid", userProfile.getUid());
        args.putString("puid", userProfile.getPuid());
        args.putString("title", topicName);
        intent.putExtra("data", args);
        activity.startActivity(intent);
    }

    private void openNotes(String noteName) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", ShareDynamicFragment.class.getName());
        Bundle args = new Bundle();
        //用户信息账号uid
        Account mine = buildCurrentAccount();
        if (!CommonUtils2.isBlank(mine.getUid())) {
            args.putString("fuid", mine.getUid());
        }
        //用户信息账号puid
        String puid = mine.getPuid();
        // Without a puid the method returns before starting anything, so the tap has no visible
        // effect.
        if (CommonUtils2.isEmpty(puid)) {
            return;
        }
        args.putString("puid", puid);
        //账号性别
        args.putInt("gender", mine.getSex());
        //账号名字
        args.putString("aboutUserName", formatter.getRemarkOrDefaultByPuid(puid, mine.getName()));
        //笔记类型
        args.putString("tag", "note_topic");
        //标题名字
        args.putString("title", noteName);
        intent.putExtra("data", args);
        activity.startActivity(intent);
    }

    /**
     * Copies the profile fields into a new Account for screens that take an Account; rights are
     * narrowed to int. Returns null when no profile is loaded.
     */
    private Account buildCurrentAccount() {
        if (userProfile == null) {
            return null;
        }
        Account account = new Account();
        account.setUid(userProfile.getUid());
        account.setName(userProfile.getName());
        account.setSex(userProfile.getSex());
        account.setPic(userProfile.getPic());
        account.setFid(userProfile.getFid());
        account.setDept(userProfile.getDept());
        account.setRights((int) userProfile.getRights());
        account.setEmail(userProfile.getEmail());
        account.setPhone(userProfile.getPhone());
        account.setPuid(userProfile.getPuid());
        return account;
    }

    private void onItemClick(HashMap<String, Object> item) {
        // The follow state and ownership are worked out again on every tap, so a replayed pending
        // click sees the state that was just loaded.
        int followState = getFollowState();
        boolean isOwnProfile = isOwnProfile(userProfile);
        String tag = (String) item.get("tag");
        if (HIS_SUBJECT.equals(tag)) {
            if (canShowSpecialList(isOwnProfile)) {
                String subjectCountStr = (String) item.get("count");
                openSubjects(subjectCountStr );
            }
        } else if (HIS_NOTE.equals(tag)) {
            if (canShowNewestNote(isOwnProfile)) {
                String noteName = (String) item.get("name");
                openNotes(noteName);
            }
        } else if (ADDED_GROUP.equals(tag)) {
            if (canShowJoinCircles(isOwnProfile)) {
                String addedGroupCount = (String) item.get("count");
                String title = (String) item.get("name");
                openAddedGroups(addedGroupCount, title);
            }
        } else if (HIS_SUBSCRIP.equals(tag)) {
            if (canShowSubscribe(isOwnProfile)) {
                // Collection access for another user depends on the follow state: unknown starts a
                // check and holds the click for replay, mutual checks for shared files, and
                // one-way only shows a toast.
                if (isOwnProfile) {
                    openCollection(isOwnProfile);
                } else if (followState == FOLLOW_NONE) {
                    loadAttentionState();
                    pendingItem = item;
                } else if (followState == FOLLOW_MUTUAL) {
                    checkSharedFiles();
                    pendingItem = item;
                } else {
                    ToastUtils2.showToast(activity, "相互关注才可以看哦");
                }
            }
        } else if (HIS_ACTION.equals(tag)) {
            // Taps on another user's actions row are ignored, matching the row having no arrow.
            if (!isOwnProfile) {
                return;
            }
            int actionCount = 0;
            String countStr = (String) item.get("count");
            // A count that fails to parse leaves actionCount at 0; a zero count shows a hint but
            // the screen still opens.
            try {
                if (!CommonUtils2.isEmpty(countStr)) {
                    actionCount = Integer.parseInt(countStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (actionCount <= 0) {
                ToastUtils2.showToast(activity, "快去使用吧");
            }
            openActions(isOwnProfile);
        } else if (MY_ATTENT.equals(tag)) {
            if (canShowFollowers(isOwnProfile)) {
                openFollowers(isOwnProfile);
            }
        } else if (READ_TIME.equals(tag)) {
            // Reading time opens only for the viewer's own profile.
            if (!isOwnProfile) {
                return;
            }
            openReadTime();
        } else if (MANAGE_GROUP.equals(tag)) {
            if (canShowManageCircles(isOwnProfile)) {
                openManageGroups((String) item.get("count"), (String)item.get("name"));
            }
        }
    }

    /**
     * Binds rows straight from the shared list of maps; each row shows the name, the count for
     * non-group rows and an arrow when "isShowArrow" is true.
     */
    public class HisActivesAdapter extends RecyclerView.Adapter{
        public ArrayList<HashMap<String, Object>> items;

        public HisActivesAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The listener keeps this map instance, so a tap reads whatever count applyFlowerData
            // has stored in it since binding.
            final HashMap<String, Object> item = items.get(position);
            if (item != null) {
                itemViewHolder.labelView.setText((String) item.get("name"));
                // Count text is not set for the two group rows, so those rows never show a number
                // even though their maps hold one.
                if(!ADDED_GROUP.equals((String) item.get("tag")) && !MANAGE_GROUP.equals((String) item.get("tag"))) {
                    itemViewHolder.countView.setText((String) item.get("count"));
                }
                // The value is unboxed, so every row map must hold a Boolean under "isShowArrow",
                // which buildItems always puts.
                if ((Boolean) item.get("isShowArrow")) {
                    itemViewHolder.countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                } else {
                    itemViewHolder.countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
                }
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(item);
                    }
                });
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated without a parent, as in onCreateView.
            View itemView = inflater.inflate(R.layout.item_his_actives_view, null);
            return new ItemViewHolder(itemView);
        }

        /**
         * Holds the row root and its two text views so that binding does not repeat findViewById.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public TextView labelView;
            public TextView countView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                labelView = (TextView)itemView.findViewById(R.id.tvLabelName);
                countView = (TextView)itemView.findViewById(R.id.tvRightNum);
            }
        }
    }

    /**
     * Writes each row's count as a string: negative values become "0", others their decimal text.
     * The reading-time row is formatted separately and skips that step.
     */
    private void applyFlowerData(UserFlowerData data) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < itemList.size(); i++) {
            HashMap<String, Object> item = itemList.get(i);
            int value = -1;
            String tag = (String) item.get("tag");
            if (HIS_SUBJECT.equals(tag)) {
                value = data.getMySpecialCount();
            }
            else if (HIS_NOTE.equals(tag)) {
                value = data.getNoteCount();
            }
            else if (ADDED_GROUP.equals(tag)) {
                value = data.getCircleCount();
            }
            else if (HIS_SUBSCRIP.equals(tag)) {
                value = data.getSubCount();
            }
            else if (HIS_ACTION.equals(tag)) {
                value = data.getPv();
            }
            else if (MY_ATTENT.equals(tag)) {
                value = data.getFolowCount();
            }
            else if (READ_TIME.equals(tag)) {
                // Reading duration is split into whole hours and remaining minutes: 135 gives "2"
                // plus hour text, a space, then "15" plus minute text; 45 gives "45" plus minute
                // text; 120 gives the hour part only; 0 or less stays "0".
                int hours = data.getReadDuration() / 60;
                int min = data.getReadDuration() % 60;
                String readDuration = "0";
                if (data.getReadDuration() > 0) {
                    if (hours < 1) {
                        readDuration = min + activity.getString(R.string.persioninfo_userflower_min);
                    } else {
                        readDuration = hours + activity.getString(R.string.persioninfo_userflower_hour) + " ";
                        if (min > 0) {
                            readDuration += min + activity.getString(R.string.persioninfo_userflower_min);
                        }
                    }
                }
                item.put("count", readDuration);
                continue;
            }
            // Rows without a matching branch, such as managed groups, keep the initial -1 and so
            // get "0".
            if (value < 0) {
                item.put("count", "0");
            } else {
                item.put("count", "" + value);
            }
        }
        // Refreshes the inner adapter, which shares itemList, so the bound rows pick up the new
        // counts.
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * The progress view is hidden first, so it closes whatever the outcome of the shared-files
     * check.
     */
    private void showShareResult(ResponseResult<String> result) {
        progressBar.setVisibility(View.GONE);
        if (result == null) {
            ToastUtils2.showToast(activity, activity.getString(R.string.exception_data_get_error));
            return;
        }
        try {
            // With result code 1, the data string is parsed as JSON and "isExists" equal to 1
            // opens the other user's collection; any other value shows a no-shared-files toast.
            if (result.getResult() == 1) {
                String data = result.getData();
                JSONObject dataJo = new JSONObject(data);
                int isExists = dataJo.optInt("isExists");
                if (isExists == 1) {
                    openCollection(false);
                } else {
                    ToastUtils2.showToast(activity, "该好友没有可分享的文件噢");
                }
            } else {
                // A failed result shows the server message, or a generic data error text when that
                // message is blank.
                String errorMsg = result.getErrorMsg();
                if (CommonUtils2.isBlank(errorMsg)) {
                    errorMsg = activity.getString(R.string.exception_data_get_error);
                }
                ToastUtils2.showToast(activity, errorMsg);
            }
        } catch (Exception e) {
            // A parse failure of the data string is caught here and turned into a toast text by
            // ImageLoader2.
            ToastUtils2.showToast(activity, ImageLoader2.getExceptionMessage(activity, e));
        }
    }
}
