/*
 * Shows a dialog that sums up a user's activity as five petals (visits, notes and topics, follows,
 * subscriptions, reading time), with course counts and a star rating, and sends each petal tap to
 * the matching screen. Callers pass flower data and an account to showFlowerData or
 * showFlowerDataForAccount. These start a follow-state request for other users, fetch fresh
 * counts, and fill the items list that FlowerAdapter draws. The dialog is its own LifecycleOwner,
 * moving to CREATED in initViews, RESUMED in show and DESTROYED in dismiss. Taps go through
 * handleItemClick, which checks config, empty counts and follow relation, and can defer a
 * subscription tap in pendingAction.
 */
package app.flower.petal;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.login.model.AboutOtherConfig;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.main.Model.PersonalPrivacy;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ui.MyFollowToFollowMeActivity;
import com.fanzhou.to.TMsgList;

import app.api.ApiUrls2;
import app.contacts.ContactManager;
import app.groupaction.SelfActionFragment;
import app.lifecycle.FragmentLauncher;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.network.ApiClients;
import app.network.Resource2;
import app.note.detail2.ShareDynamicFragment;
import app.resource.list.ChatLauncher;
import app.resource.list.ResourceContainerFragment;
import app.user.hisactives.AttentionRequester;
import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Implements LifecycleOwner through lifecycleRegistry, so the observe(this, ...) calls in
 * loadPrivacy and requestShareFile tie their observers to whether this dialog is open.
 */
public class FlowerDetailDialog2 extends Dialog implements LifecycleOwner {

    /**
     * Page opened by openIntroPage when the info icon next to the counts is tapped.
     */
    public static final String INTRO_URL = "http://learn.example/html/intro/flower/summer3.html";

    /**
     * Tag values are stored under the "tag" key of each row map; handleItemClick, isItemAvailable
     * and showEmptyTip all branch on them with equals.
     */
    public static final String TAG_VISIT = "visit";

    public static final String TAG_SUBSCRIPT = "subscript";

    public static final String TAG_READ_TIME = "readTime";

    public static final String TAG_FRIEND = "friend";

    public static final String TAG_NOTE_TOPIC = "note_topic";

    public static final String TAG_NOTE = "note";

    public static final String TAG_TOPIC = "topic";

    /**
     * Values returned by computeRelation from followingState and followedState.
     */
    public static final int RELATION_MUTUAL = 1;//互动关注
    public static final int RELATION_ONE_WAY = 0;//单向关注
    public static final int RELATION_NONE = -1;//不关注

    /**
     * Recomputed at the start of every handleItemClick; it starts as none, so a subscription tap
     * made before any follow result is deferred rather than refused.
     */
    public int relation = RELATION_NONE;//关注关系

    public ListView listView;
    public Account account;
    public FlowerAdapter adapter;
    /**
     * Row maps with the keys drawable, tag, value and rotateDegree, built in petal order by
     * bindFlowerDataToAccount and read by FlowerAdapter and the item click listener.
     */
    public List<HashMap<String, Object>> items;
    public Context context;
    public ContactManager nameHelper;
    public PetalRatioCalculator ratioCalculator;

    public TextView userNameView;
    public StatisUserDataView flowerView;
    public View loadingView;
    /**
     * Parsed from cached prefs in loadAboutConfig; it stays null when parsing fails, and every
     * check on it then lets the item through.
     */
    public AboutOtherConfig aboutConfig;

    public boolean isPending = false;
    /**
     * Set by showCountsAndRating and passed to the profile screen when the account is another
     * user.
     */
    public int subjectCount;

    /**
     * Binds rows with no account, so the name label is left unchanged and no item click listener
     * is installed.
     */
    public void bindFlowerData(String uuType, UserFlowerData data) {
        bindFlowerDataToAccount(uuType, data, null);
    }
    /**
     * True while a share-check request is loading; handleItemClick ignores further subscription
     * taps until it is cleared.
     */
    public boolean isRequesting = false;
    /**
     * Tag of a subscription tap that is waiting on the follow-state request; empty means nothing
     * is waiting. requestAttention's callback replays it and then clears it.
     */
    public String pendingAction = "";
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public void dismiss() {
        // Marking DESTROYED removes every LiveData observer registered with this dialog, so late
        // network results never touch views of a closed dialog. The flags are reset so a
        // reopened dialog starts with no request in flight and no deferred tap.
        super.dismiss();
        // 状态意味着LiveData观察都会移除
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        isAttentionRequesting = false;
        isRequesting = false;
        pendingAction = "";
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Treats the account as the signed-in user when either uid or puid matches, so an account that
     * carries only one of the two ids still matches; a null account never matches.
     */
    private boolean isCurrentUser(Account account) {
        Account accountManager = AccountManager.getInstance().getCurrentAccount();
        if (account != null) {
            return Objects.equals(account.getUid(), accountManager.getUid()) || Objects.equals(account.getPuid(), accountManager.getPuid());
        }
        return false;
    }

    /**
     * Uses the custom dialog style and builds the views at once, so the adapter and views exist
     * before any data is bound.
     */
    public FlowerDetailDialog2(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    /**
     * Same view setup as the other constructor, but with the default dialog theme and the caller's
     * cancel settings.
     */
    public FlowerDetailDialog2(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        super(context, cancelable, listener);
        this.context = context;
        initViews();
    }

    /**
     * The window only appears once items has rows, so data must be bound before show is called.
     * The lifecycle still moves to RESUMED in either case, which lets LiveData observers deliver
     * their results.
     */
    @Override
    public void show() {
        if (items != null && !items.isEmpty()) {
            super.show();
        }
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    /**
     * Follow flags filled by requestAttention: 1 means yes, 0 means no, and -1 means not loaded
     * yet. Both are always set together, and computeRelation reads the pair.
     */
    public int followingState = -1, followedState = -1;

    /**
     * Inflates the layout, attaches the adapter to the empty items list and marks the lifecycle
     * CREATED. It then reads the about-others config from prefs, so that config is fixed for the
     * dialog's lifetime.
     */
    private void initViews() {
        setContentView(R.layout.dialog_flower_detail_view);
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        items = new ArrayList<>();
        listView = (ListView) findViewById(com.fanzhou.R.id.lvDetail);
        loadingView = findViewById(R.id.viewLoading);
        userNameView = (TextView) findViewById(R.id.tvUserName);
        adapter = new FlowerAdapter();
        listView.setAdapter(adapter);
        nameHelper = ContactManager.getInstance(context);
        ratioCalculator = PetalRatioCalculator.getInstance();
        flowerView = (StatisUserDataView) findViewById(R.id.statisView);
        // The statistics view is set not clickable here, in case it would otherwise respond to
        // taps.
        flowerView.setCanCLick(false);
        loadAboutConfig();
    }

    /**
     * 加载AboutOther的显示入口控制Config数据
     */
    private void loadAboutConfig() {
        // Signed-in users read a cache key prefixed with their puid, and guests read a shared key;
        // any parse failure below is caught and leaves aboutConfig null.
        String sp = "";
        if (!AccountManager.getInstance().isGuest()) {
            sp = AccountManager.getInstance().getCurrentAccount().getPuid() + "_splash_promotion_data"; // 获取上次缓存
        } else {
            sp = "splash_promotion_data";
        }
        String jsondata = SharedPrefs.getDefaultString(getContext(), sp, null);
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            JSONObject data = jsonObject.optJSONObject("data");
            String aboutOthersConfig = data.optString("aboutOthersConfig");
            aboutConfig = JsonParser.getInstance().fromJson(aboutOthersConfig, AboutOtherConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the reading-rank page in the web viewer with the client toolbar on and a blank title;
     * it is reached only from the reading-time petal of the current user.
     */
    private void openWebPage() {
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("url", ApiUrls2.getReadRankListUrl());
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", " ");
        context.startActivity(intent);
    }

    /**
     * Opens the account's activity list in a swipe-back container. The title is the own-activity
     * string for the current user; otherwise sex 0 picks the "her" string, 1 the "his" string, and
     * any other value the neutral one.
     */
    private void openSwipeBackFragment(Account account, boolean isCurrentUser) {
        String title = (isCurrentUser) ? context.getString(R.string.something_xuexitong_myAction) : (
                account.getSex() == 0) ? context.getString(R.string.something_xuexitong_herAction)
                : (account.getSex() == 1) ? context.getString(R.string.something_xuexitong_hisAction)
                : context.getString(R.string.something_xuexitong_taAction);
        String fragmentClassName = SelfActionFragment.class.getName();
        Intent intent = new Intent(context, SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", fragmentClassName);
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", true);
        args.putString("uid", account.getUid());
        args.putString("puid", account.getPuid());
        args.putString("title", title);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * The current user gets the resource screen with a back button. Another user gets the resource
     * container fragment, keyed by uid and puid and labelled with their name.
     */
    private void openUserResources(Account account, boolean isCurrentUser) {
        if (isCurrentUser) {
            // open resources
            Intent intent = new Intent(context, ResourceActivity.class);
            Bundle args = new Bundle();
            args.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", args);
            context.startActivity(intent);
        } else {
            Intent resIntent = new Intent(context, FragmentContainerActivity.class);
            resIntent.putExtra("fragment", ResourceContainerFragment.class.getName());
            Bundle resArgs = new Bundle();
            resArgs.putString("uid", account.getUid());
            resArgs.putString("puid", account.getPuid());
            resArgs.putString("name", account.getName());
            resArgs.putString("commonTitle", context.getString(R.string.common_show_title));
            resIntent.putExtras(resArgs);
            context.startActivity(resIntent);
        }
    }

    /**
     * Opens the chat launcher fragment for the account. For other users the title prefix is chosen
     * by sex (0 or 1, empty otherwise) and subjectCount from the last showCountsAndRating is
     * added. For the current user the prefix stays empty and no count is sent.
     */
    private void openProfileFragment(Account account) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment", ChatLauncher.class.getName());
        Bundle args = new Bundle();
        args.putString("hisUid", account.getUid());
        args.putString("userPuid", account.getPuid());
        // 按性别设置标题称呼
        String namePrefix = "";
        if (!isCurrentUser(account)) {
            if (account.getSex() == 0) {
                namePrefix = "她";
            } else if (account.getSex() == 1) {
                namePrefix = "他";
            }
            args.putInt("subjectCount", subjectCount);
        }
        args.putString("titleNamed", namePrefix);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * The account must be stored before loadUserFlowers, which reads this.account. The passed data
     * is bound right away, and if the fetch succeeds its counts rebind the rows. The course count
     * shown comes from data.getMySpecialCount().
     */
    public void showFlowerData(String uuType, UserFlowerData data, Account account, int subjectCount) {

        if (!isCurrentUser(account)) {
            requestAttention(account);
        }
        this.account = account;

        loadUserFlowers();

        bindFlowerDataToAccount(uuType, data, account);

        showCountsAndRating(data.getMyStarCount(), data.getMySpecialsSubCount(), data.getMySpecialCount(), account);
    }

    /**
     * Runs the same steps as showFlowerData, without a course-count argument.
     */
    public void showFlowerDataForAccount(String uuType, UserFlowerData data, Account account) {

        if (!isCurrentUser(account)) {
            requestAttention(account);
        }
        this.account = account;

        loadUserFlowers();

        bindFlowerDataToAccount(uuType, data, account);

        showCountsAndRating(data.getMyStarCount(), data.getMySpecialsSubCount(), data.getMySpecialCount(), account);
    }

    /**
     * Requests the counts between the signed-in user and this.account by puid. It is skipped when
     * there is no other account or its puid is blank. On success the first returned entry rebinds
     * rows and counts with an empty uuType. Errors are ignored, so the earlier data stays on
     * screen.
     */
    private void loadUserFlowers() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        Account otherAccount = this.account;
        if (otherAccount != null && !CommonUtils2.isBlank(otherAccount.getPuid())) {
            FlowerManager.getInstance().fetchUserFlowers(context, account.getPuid(), otherAccount.getPuid(), new FlowerManager.UserFlowerListener() {
                @Override
                public void onSuccess(List<UserFlower> flowers) {
                    UserFlowerData userFlowerData = flowers.get(0).getCount();
                    bindFlowerDataToAccount("", userFlowerData, FlowerDetailDialog2.this.account);
                    showCountsAndRating(userFlowerData.getMyStarCount(), userFlowerData.getMySpecialsSubCount(), userFlowerData.getMySpecialCount(), FlowerDetailDialog2.this.account);
                }

                @Override
                public void onError(String message) {
                }
            });
        }
    }

    /**
     * Stops follow-state requests from overlapping; it is cleared when the callback ends and on
     * dismiss.
     */
    public boolean isAttentionRequesting;

    /**
     * On result 1, stores both follow flags as 1 or 0 and replays pendingAction through
     * handleItemClick, so a waiting subscription tap now runs with a known relation. When nothing
     * is waiting, the empty tag stops at isItemAvailable's blank check. On any other result, a
     * waiting action is dropped.
     */
    private void requestAttention(Account account) {

        if (isAttentionRequesting) return;

        isAttentionRequesting = true;
        new AttentionRequester().loadAttentionState(this, account, new AttentionRequester.AttentionCallback() {
            @Override
            public void onAttentionResult(ResponseResult<AttentionState> responseResult) {

                if (responseResult.getResult() == 1) {
                    AttentionState state = responseResult.getData();
                    followingState = state.isFollower() ? 1 : 0;
                    followedState = state.isFollowed() ? 1 : 0;
                    handleItemClick(pendingAction, account);
                    pendingAction = "";
                } else {
                    if (!StringUtils3.isEmpty(pendingAction)) {
                        pendingAction="";
                    }
                }
                isAttentionRequesting = false;
            }
        });
    }

    /**
     * Null data is ignored and the previous rows remain. It builds five rows in a fixed order,
     * each rotated 72 degrees more than the last (0 to 288), so the petals close a full circle.
     * Ratio entry i supplies the drawable for row i.
     */
    public void bindFlowerDataToAccount(String uuType, UserFlowerData data, Account account) {
        if (data == null) {
            return;
        }
        // Kept for showEmptyTip, which checks these counts when a row is tapped.
        this.flowerData = data;
        items.clear();
        if (account != null && !StringUtils3.isEmpty(account.getName())) {
            userNameView.setText(account.getName());
        }
        // The ratio array must hold at least five entries, because normalizeStages and the rows
        // below index 0 to 4.
        RatioData[] ratioDatas = ratioCalculator.calcUserRatios(this.getContext(), data);
        normalizeStages(ratioDatas);
        HashMap<String, Object> item4 = new HashMap<>();
        item4.put("drawable", getStageDrawable(ratioDatas[0].getStage()));
        item4.put("tag", TAG_VISIT);
        item4.put("value", context.getString(R.string.persioninfo_userflower_use) + " " + clampNonNegative(data.getPv()));
        item4.put("rotateDegree", 0.0f);
        items.add(item4);
        HashMap<String, Object> item0 = new HashMap<>();
        item0.put("drawable", getStageDrawable(ratioDatas[1].getStage()));
        item0.put("tag", TAG_NOTE_TOPIC);
        item0.put("value", context.getString(R.string.persioninfo_userflower_Notes) + " " + clampNonNegative(data.getNote_topic_count()));
        item0.put("rotateDegree", 72.0f);
        items.add(item0);
        HashMap<String, Object> item1 = new HashMap<>();
        item1.put("drawable", getStageDrawable(ratioDatas[2].getStage()));
        item1.put("tag", TAG_FRIEND);
        item1.put("value", context.getString(R.string.persioninfo_userflower_Friends) + " " + clampNonNegative(data.getFolowCount()));
        item1.put("rotateDegree", 144.0f);
        items.add(item1);
        HashMap<String, Object> item2 = new HashMap<>();
        item2.put("drawable", getStageDrawable(ratioDatas[3].getStage()));
        item2.put("tag", TAG_SUBSCRIPT);
        item2.put("value", context.getString(R.string.persioninfo_userflower_Subscribers) + " " + clampNonNegative(data.getSubCount()));
        item2.put("rotateDegree", 216.0f);
        items.add(item2);
        HashMap<String, Object> item3 = new HashMap<>();
        item3.put("drawable", getStageDrawable(ratioDatas[4].getStage()));
        item3.put("tag", TAG_READ_TIME);
        // Splits the duration by 60. For example, 135 shows "2 hour 15 min", 45 shows "45 min",
        // 120 shows "2 hour" with no minute part, and 0 or less shows "0".
        int hour = data.getReadDuration() / 60;
        int minute = data.getReadDuration() % 60;
        String timeStr = (data.getReadDuration() <= 0) ? "0"
                : (hour < 1) ? minute + " " + context.getString(R.string.persioninfo_userflower_min)
                : hour + " " + context.getString(R.string.persioninfo_userflower_hour) + " " + ((minute > 0) ? minute + " " + context.getString(R.string.persioninfo_userflower_min) : "");
        item3.put("value", context.getString(R.string.persioninfo_userflower_Reading) + " " + timeStr);
        item3.put("rotateDegree", 288.0f);
        items.add(item3);
        adapter.notifyDataSetChanged();

        flowerView.setFlowerViewData(data);

        // Without an account no click listener is set here; a listener from an earlier bind stays
        // in place.
        if (account == null) {
            return;
        }
        // At least one id is needed, because the screens opened on tap are keyed by uid or puid.
        if (!StringUtils3.isEmpty(account.getUid()) || !StringUtils3.isEmpty(account.getPuid())) {
            setItemClickListener(account);
        }
    }

    /**
     * Reads the tapped row's tag through the adapter and passes it on with the account captured at
     * bind time, not the current field value.
     */
    private void setItemClickListener(Account account) {
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String tag = (String) ((HashMap<String, Object>) parent.getAdapter().getItem(position)).get("tag");
                        handleItemClick(tag, account);
                    }
                });
    }

    /**
     * Caps every stage above 9 at 9 with the stage-9 ratio
     */
    private void normalizeStages(RatioData[] ratioDatas) {
        boolean isAllEquals = true;
        for (int i = 0; i < 5; i++) {
            if (ratioDatas[i].getStage() <= 9) {
                isAllEquals = false;
                break;
            }
        }
        if (isAllEquals) {
            for (int i = 0; i < 5; i++) {
                ratioDatas[i].setStage(9);
                ratioDatas[i].setRatio(ratioDatas[i].getRatio_9());
            }
        } else {
            for (int i = 0; i < 5; i++) {
                if (ratioDatas[i].getStage() > 9) {
                    ratioDatas[i].setStage(9);
                    ratioDatas[i].setRatio(ratioDatas[i].getRatio_9());
                }
            }
        }
    }

    /**
     * 显示subjectCount subjectSubscriCount starCount 星级
     */
    private void showCountsAndRating(float starCount, long subSubscriCount, int subjectCount, Account account) {
        this.subjectCount = subjectCount; // 显示当前课程数
        TextView infoIv = (TextView) findViewById(R.id.ivInfo);
        infoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openIntroPage();
            }
        });
        View llCountView = findViewById(R.id.llCount);
        llCountView.setVisibility(View.GONE);

        if (subjectCount > 0 || subSubscriCount > 0) {
            llCountView.setVisibility(View.VISIBLE);
            RatingBar starView = (RatingBar) findViewById(R.id.rbStarView);
            fitRatingBarHeight(starView);
            TextView subjectCountTv = (TextView) findViewById(R.id.tvSubjectCount);
            TextView subjectSubscriCountTv = (TextView) findViewById(R.id.tvSubjectSubscriCount);
            starView.setVisibility(View.GONE);
            if (starCount > 0) {
                starView.setVisibility(View.VISIBLE);
                starView.setStepSize(0.1f);
                // The star count rounds up for fractions, and the rating keeps 0.1 steps. For
                // example, 3.4 gives 4 stars with 3.4 filled, while exactly 3.0 gives 3 stars.
                int max = (int) starCount;
                starView.setNumStars((max < starCount) ? max + 1 : max);
                starView.setRating(starCount);
            }
            subjectCountTv.setText(String.format(this.context.getString(R.string.persioninfo_userflower_SubjectCreated), subjectCount));
            subjectSubscriCountTv.setText(this.context.getString(R.string.persioninfo_userflower_Subscribersed) + subSubscriCount);
            llCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSpecialListShown()) {
                        openProfileFragment(account);
                    }
                }
            });
        }
    }

    /**
     * 根据AboutOthersConfig的控制状态判断 是否显示菜单项
     */
    private boolean isSpecialListShown() {
        boolean isCurrentUser = isCurrentUser(account);
        if (!isCurrentUser && aboutConfig != null && aboutConfig.getShowSpecialList() == 0) {
            return false;
        } else {
            return true;
        }
    }

    // 适配StarBar的高度
    private void fitRatingBarHeight(RatingBar ratingBar) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_solid);
        int bitmapHeight = bitmap.getHeight();

        if (bitmapHeight != 0) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) ratingBar.getLayoutParams();
            params.height = bitmapHeight;
            ratingBar.setLayoutParams(params);
        }
    }

    /**
     * Checks run in a fixed order: the config gate first, then the empty-count tip, then the
     * per-tag action. A blocked or empty item therefore never reaches the follow check or opens a
     * screen.
     */
    private void handleItemClick(String tag, Account account) {

        boolean isCurrentUser = isCurrentUser(account);

        relation = computeRelation();

        // 是否配置了 可以访问私人资料的信息 自己的信息是一直可以点击的(0禁止 1允许)
        if (!isItemAvailable(tag, isCurrentUser)) {
            return;
        }

        // An empty count shows a toast, worded for self or by sex, instead of opening an empty
        // screen.
        if (showEmptyTip(tag, isCurrentUser, account.getSex())) {
            return;
        }

        // A visit tap opens the activity list only for the current user; for others it does
        // nothing more.
        if (tag.equals(TAG_VISIT)) {
            if (isCurrentUser) {
                // 活动
                openSwipeBackFragment(account, isCurrentUser);
            }
        } else if (tag.equals(TAG_SUBSCRIPT)) {// 订阅
            if (isCurrentUser) {
                // open resources
                openUserResources(account, isCurrentUser);
            } else {
                // The relation is still unknown: the tap is remembered and the follow state is
                // requested, and requestAttention's callback replays it.
                if (relation == RELATION_NONE) {
                    pendingAction = tag;
                    requestAttention(account);
                    return;
                }
                // A one-way follow gets a toast saying that only mutual followers can view this.
                if (relation == RELATION_ONE_WAY) {
                    ToastUtils2.showToast(context,"相互关注才可以看哦");
                    return;
                }
                if (isRequesting) {
                    return;
                }
                // Mutual followers trigger the share check, and parseShareResult opens their
                // resources if files exist.
                requestShareFile(account.getUid(), account.getPuid());
            }
        } else if (tag.equals(TAG_NOTE_TOPIC)) {
            openNoteTopic(account);
            return;
        } else if (tag.equals(TAG_FRIEND)) {
            Intent intent = new Intent(context, MyFollowToFollowMeActivity.class);
            intent.putExtra("isCurrentUser", isCurrentUser);
            intent.putExtra("user", account);
            context.startActivity(intent);
        } else if (tag.equals(TAG_READ_TIME) && isCurrentUser) {
            openWebPage();
        }
    }

    /**
     * 是否允许点击item
     */
    private boolean isItemAvailable(String tag, boolean isCurrentUser) {
        boolean isItemAvailable = true;

        if (CommonUtils2.isBlank(tag)) {
            isItemAvailable = false;
            return isItemAvailable;
        }

        if (tag.equals(TAG_FRIEND)) {
            if (!isCurrentUser && aboutConfig != null && aboutConfig.getShowFollowers() == 0) {
                isItemAvailable = false;
                return isItemAvailable;
            }
        } else if (tag.equals(TAG_SUBSCRIPT)) {
            if (!isCurrentUser && aboutConfig != null && aboutConfig.getShowsubscribe() == 0) {
                isItemAvailable = false;
                return isItemAvailable;
            }
        }

        return isItemAvailable;
    }

    /**
     * Returns true after showing a toast when the tapped category's count in flowerData is zero or
     * less. An empty reading time blocks only the current user, and unknown tags return false. For
     * other users, sex 0, 1 or any other value picks the her, him or neutral word placed into the
     * message.
     */
    private boolean showEmptyTip(String tag, boolean isCurrentUser, int sex) {
        String gender = "";
        if (sex == 0) {
            gender = context.getResources().getString(R.string.her);
        } else if (sex == 1) {
            gender = context.getResources().getString(R.string.him);
        } else {
            gender = context.getResources().getString(R.string.ta);
        }

        if (tag.equals(TAG_VISIT)) {
            if (flowerData.getPv() <= 0) {
                if (isCurrentUser) {
                    ToastUtils2.showToastRes(context, R.string.tip_null_used_my);
                } else {
                    ToastUtils2.showToast(context, String.format(context.getString(R.string.tip_null_used_ta), gender));
                }
                return true;
            }
        } else if (tag.equals(TAG_NOTE_TOPIC)) {
            if (flowerData.getNote_topic_count() <= 0) {
                if (isCurrentUser) {
                    ToastUtils2.showToastRes(context, R.string.tip_null_note_my);
                } else {
                    ToastUtils2.showToast(context, String.format(context.getString(R.string.tip_null_note_ta), gender));
                }
                return true;
            }
        } else if (tag.equals(TAG_FRIEND)) {
            if (flowerData.getFolowCount() <= 0) {
                if (isCurrentUser) {
                    ToastUtils2.showToastRes(context, R.string.tip_null_attent_my);
                } else {
                    ToastUtils2.showToast(context, String.format(context.getString(R.string.tip_null_attent_ta), gender));
                }
                return true;
            }
        } else if (tag.equals(TAG_SUBSCRIPT)) {
            if (flowerData.getSubCount() <= 0) {
                if (isCurrentUser) {
                    ToastUtils2.showToastRes(context, R.string.tip_null_sub_my);
                } else {
                    ToastUtils2.showToast(context, String.format(context.getString(R.string.tip_null_sub_ta), gender));
                }
                return true;
            }
        } else if (tag.equals(TAG_READ_TIME)) {
            if (flowerData.getReadDuration() <= 0 && isCurrentUser) {
                ToastUtils2.showToastRes(context, R.string.tip_null_read_my);
                return true;
            }
        }
        return false;
    }

    /**
     * Passes url, title and toolbar flag as one WebViewerParams extra, unlike openWebPage, which
     * uses separate extras.
     */
    private void openIntroPage() {
        Intent webViewerIntent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(INTRO_URL);
        params.setTitle("说明");
        params.setUseClientTool(1);
        webViewerIntent.putExtra("webViewerParams", params);
        context.startActivity(webViewerIntent);
    }

    /**
     * Opens the note and topic sharing fragment only when the account has a puid; without one,
     * nothing opens. The display name comes from nameHelper, with the account name given as the
     * fallback.
     */
    private void openNoteTopic(Account account) {
        Bundle tempBundle = new Bundle();
        if (!StringUtils3.isEmpty(account.getUid())) {
            tempBundle.putString("fuid", account.getUid());
        }
        String remarkName = "";
        String puid = account.getPuid();
        if (!TextUtils.isEmpty(puid)) {
            tempBundle.putString("puid", puid);
            tempBundle.putInt("gender", account.getSex());
            remarkName = nameHelper.getRemarkOrDefaultByPuid(puid, account.getName());
            tempBundle.putString("aboutUserName",remarkName);
            tempBundle.putString("tag", TAG_NOTE_TOPIC);
            FragmentLauncher.startFragment(context, ShareDynamicFragment.class, tempBundle, true);
        }
    }

    /**
     * Both flags 1 give mutual. Both -1, meaning the follow state is not loaded yet, give none.
     * Any other mix, such as following 1 and followed 0, gives one-way.
     */
    private int computeRelation() {
        int refer = -1;
        if (followingState == 1 && followedState == 1) {
            refer = RELATION_MUTUAL;//互动关注
        } else if (followingState == -1 && followedState == -1) {
            refer = RELATION_NONE;//不关注
        } else {
            refer = RELATION_ONE_WAY;//单向关注
        }

        return refer;
    }

    /**
     * 验证访问个人资料权限
     */
    private void checkPrivacyList(List<PersonalPrivacy> privacyList, Account account) {
        for (PersonalPrivacy privacy : privacyList) {
            if (privacy.getCode() == 32) {
                if (privacy.getStatus() == 1) {
                    openSwipeBackFragment(account, isCurrentUser(account));
                } else {
                    ToastUtils2.showToast(context, "对方暂未开放哦");
                }
            }
        }
    }

    /**
     * Observes the rights request against this dialog. Loading shows the overlay with a wait
     * message. Success hides it, then either checks the list when the result is 1 or shows the
     * server error message, falling back to a default text.
     */
    private void loadPrivacy(final Account account) {
        ApiClients.createInterceptedRequest("http://learn.example/")
                .create(FlowerApi.class)
                .getUserRights(account.getUid(), account.getPuid(), "32")
                .observe(this, new Observer<Resource2<TMsgList<PersonalPrivacy>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TMsgList<PersonalPrivacy>> listResource2) {
                        if (listResource2.isLoading()) {
                            TextView loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
                            loadingText.setText("正在加载，请稍候噢");
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (listResource2.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (listResource2.data == null) {
                                return;
                            }
                            if (listResource2.data.getResult() == 1) {
                                List<PersonalPrivacy> list = listResource2.data.getMsg();
                                checkPrivacyList(list, account);
                            } else {
                                String message = listResource2.data.getErrorMsg();
                                if (StringUtils3.isEmpty(message)) {
                                    message = "访问失败了，稍候再试吧";
                                }
                                ToastUtils2.showToast(context, message);
                            }
                        }
                    }
                });
    }

    /**
     * Asks whether the user has shareable files; parseShareResult decides what to do with the raw
     * response body.
     */
    private void requestShareFile(String uid, String puid) {
        ApiClients.createInterceptedRequest(
                "http://apps.example/")
                .create(FlowerApi.class)
                .checkSharedSubscribe(uid, puid)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> listResource2) {
                        // isRequesting is set while loading and cleared when the request ends. It guards
                        // handleItemClick against duplicate share checks. The observer stops when
                        // the dialog is dismissed.
                        if (listResource2.isLoading()) {
                            isRequesting = true;
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (listResource2.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            isRequesting = false;
                            String response = listResource2.data;
                            parseShareResult(response);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            isRequesting = false;
                        }
                    }
                });
    }

    /**
     * Expects result 1 together with data.isExists. An isExists of 1 opens the account's
     * resources, and anything else shows a no-shareable-files toast. Other results show errorMsg
     * or the default text, and JSON failures are turned into a message by errorMessage.
     */
    private void parseShareResult(String response) {
        if (StringUtils3.isEmpty(response)) {
            ToastUtils2.showToast(context, context.getString(R.string.exception_data_get_error));
            return;
        }
        try {
            JSONObject root = new JSONObject(response);
            int ret = root.optInt("result");
            if (ret == 1) {
                JSONObject data = root.optJSONObject("data");
                int isExists = data.optInt("isExists");
                if (isExists == 1) {
                    boolean isCurrentUser = isCurrentUser(account);
                    openUserResources(account, isCurrentUser);
                } else {
                    ToastUtils2.showToast(context, "此人没有可分享的文件噢");
                }
            } else {
                String message = root.optString("errorMsg");
                if (StringUtils3.isEmpty(message)) {
                    message = context.getString(R.string.exception_data_get_error);
                }
                ToastUtils2.showToast(context, message);
            }
        } catch (Exception e) {
            ToastUtils2.showToast(context, errorMessage(e, context.getString(R.string.exception_data_get_error)));
        }
    }

    /**
     * Any non-null exception takes its text from ImageLoader2.getErrorText; the default is
     * returned only when e is null.
     */
    private String errorMessage(Exception e, String defaultErroMessage) {
        if (e != null) {
            return ImageLoader2.getErrorText(context, e);
        }
        return defaultErroMessage;
    }

    /**
     * Stages 1 to 6 use the first image, and 7, 8 and 9 use the second, third and fourth. Zero,
     * negative or higher stages fall back to the first, though normalizeStages caps stages at 9
     * before this is called.
     */
    private int getStageDrawable(int stage) {
        if (stage <= 6 && stage > 0) {
            return R.drawable.dialog_user_flower_first;
        }
        if (stage == 7) {
            return R.drawable.dialog_user_flower_second;
        }
        if (stage == 8) {
            return R.drawable.dialog_user_flower_third;
        }
        if (stage == 9) {
            return R.drawable.dialog_user_flower_forth;
        }
        return R.drawable.dialog_user_flower_first;
    }

    /**
     * Negative counts display as 0; for example, -3 shows 0 and 5 stays 5.
     */
    private int clampNonNegative(int count) {
        return (count < 0) ? 0 : count;
    }

    /**
     * Data from the last bind; showEmptyTip reads it, which is safe because the click listener and
     * the replayed action only run after a bind has set it.
     */
    public UserFlowerData flowerData;

    /**
     * Draws the shared items list directly, so any change to items must be followed by
     * notifyDataSetChanged, as bindFlowerDataToAccount does.
     */
    public class FlowerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_detail_flower, null);
                holder.count = (TextView) view.findViewById(com.fanzhou.R.id.itemCount);
                holder.pic = (ImageView) view.findViewById(com.fanzhou.R.id.itemPic);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            HashMap<String, Object> item = items.get(position);
            if (item != null) {
                holder.pic.setImageResource(((int) item.get("drawable")));
                holder.pic.setRotation(((float) item.get("rotateDegree")));
                holder.count.setText(((String) item.get("value")));
            }
            return view;
        }

        public class ViewHolder {
            public ImageView pic;
            public TextView count;
        }
    }}
