/*
 * Shows a paged list of users who gave a reward to one target, with the category, target id,
 * starting count and creator id read from the launching intent. loadRewardUsers works out the next
 * page from how many users are already held. It fetches and parses that page on a background task,
 * then appends the rows to the shared users list that the adapter renders. The same method serves
 * the first load, pull-up paging and the reload button. Row actions open a user profile or the
 * friend-validation screen, and a successful validation result redraws the list.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;
import com.fanzhou.widget.PullToRefreshAndLoadListView;

import contact.repository.AttentionManager;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;
import app.core.main.group.ui.RewardUserAdapter;
import app.flower.petal.FlowerManager;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.util2.ImageLoader2;
import app.lib.image.loader.ImageScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打赏用户列表
 */
public class RewardUserListActivity extends BaseActivity {

    /**
     * Request code for the friend-validation screen; onActivityResult only refreshes the list when
     * a result comes back with this code and RESULT_OK.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 0xff17;

    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    public TextView emptyView;

    public PullToRefreshAndLoadListView listView;
    public RewardUserAdapter adapter;
    public View loadingView;
    public View reloadView;

    public LoaderManager loaderManager;
    public int pageIndex = 0;
    public int pageCount = 1;
    public int offset = 0;
    public Context context;
    public String category;
    public String targetId;

    public AttentionManager rewardHelper;
    public FlowerManager flowerManager;
    public ArrayList<RewardListUserBean> users;
    public List<UserFlower> flowers;
    public int totalCount;

    public String createId;
    public int rewardCount;

    /**
     * Used both as the page size sent to the server and as the divisor that turns the current list
     * size into the next page number.
     */
    public static final int PAGE_SIZE = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewarduserlist);
        rewardHelper = new AttentionManager(this);
        loaderManager = getSupportLoaderManager();
        context = this;
        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        targetId = intent.getStringExtra("id");
        // Falls back to -1 when the extra is absent, and the title shows this value until the
        // first successful load replaces it with the server's allCount.
        rewardCount = intent.getIntExtra("rewardCount", -1);
        createId = intent.getStringExtra("createid");
        initViews();
        loadRewardUsers();
    }

    private void initViews() {
        flowerManager = FlowerManager.getInstance();
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        String unit = getString(R.string.user_reward);
        titleView.setText(rewardCount + unit);
        rightButton = (Button) findViewById(R.id.btnRight);
        listView = (PullToRefreshAndLoadListView) findViewById(R.id.lvPraiseUser);
        listView.setOnScrollListener(new ImageScrollListener(ImageLoader2.getInstance(), false, true));
        loadingView = findViewById(R.id.viewLoading);
        reloadView = findViewById(R.id.viewReload);
        emptyView = (TextView) findViewById(R.id.tvNoData);
        // Paging reuses the same loader; the page to fetch is derived from users.size(), so no
        // separate page counter is advanced here.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadRewardUsers();
            }
        });
        // The adapter holds these same list instances, so later addAll calls on users only need
        // notifyDataSetChanged to appear.
        users = new ArrayList<>();
        flowers = new ArrayList<>();
        adapter = new RewardUserAdapter(context, users, flowers, createId);
        adapter.setAttentionManager(rewardHelper);
        adapter.setOnRewardUserActionListener(new RewardUserAdapter.OnRewardUserActionListener() {
            @Override
            public void onFriendActionWithValidation(RewardListUserBean user) {
                // The int uid is turned into a string because the validation screen takes the
                // friend id as a string; true asks for the validation flow, false skips it.
                validateFriend("" + user.getUid(), true);
            }

            @Override
            public void onFriendActionWithoutValidation(RewardListUserBean user) {
                validateFriend("" + user.getUid(), false);
            }

            @Override
            public void onUserClick(RewardListUserBean user) {
                openUserInfo(user.getUid());
            }
        });
        listView.setAdapter(adapter);
        // Hides itself before retrying; if the retry fails again with an empty list, the load
        // callback shows it once more.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadView.setVisibility(View.GONE);
                loadRewardUsers();
            }
        });
    }

    public void openUserInfo(int uid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        // The uid is passed as a string extra rather than an int.
        intent.putExtra("uid", "" + uid);
        context.startActivity(intent);
    }

    private void loadRewardUsers() {
        // When offline, only a toast is shown; no spinner, refresh state or reload view is
        // touched.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils2.showShortToast(context, "网络已断开");
            return;
        }
        // Rounds the held count up to whole pages and adds one, so 0 users gives page 1, 20 gives
        // page 2 and 25 gives (25+19)/20+1 = 3.
        int nextPage = ((users.size() + PAGE_SIZE - 1) / PAGE_SIZE) + 1;
        // The full-screen spinner appears only for the first page.
        if (nextPage == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        final String url = ApiUrls2.getRewardUserListUrl(AccountManager.getInstance().getAccount().getUid(), category, targetId, nextPage, PAGE_SIZE);
        TaskExecutor.getInstance().submit(new BackgroundTask<TDataList<RewardListUserBean>>() {
            @Override
            public TDataList<RewardListUserBean> doInBackground() {
                try {
                    String result = HttpHelper.fetchString(url);
                    TDataList<RewardListUserBean> tDataList = new TDataList<>();
                    // An empty body is turned into a failure result (code 0 with a message) rather
                    // than an exception, so it reaches the normal error branch of onComplete.
                    if (StringUtils3.isEmpty(result)) {
                        tDataList.setResult(0);
                        tDataList.setErrorMsg("数据加载失败了");
                        return tDataList;
                    } else {
                        JSONObject json = new JSONObject(result);
                        int code = json.optInt("result");
                        tDataList.setResult(code);
                        // Only result code 1 is treated as success; any other code just carries
                        // the server's errorMsg through.
                        if (code == 1) {
                            TList<RewardListUserBean> tList = new TList<>();
                            List<RewardListUserBean> list = new ArrayList<>();
                            JSONObject dataObject = json.optJSONObject("data");
                            tList.setAllCount(dataObject.optInt("allCount"));
                            tList.setPageCount(dataObject.optInt("pageCount"));
                            // If data is missing, or if it has no list array, an exception is
                            // thrown here or just above and the catch below turns it into a null
                            // result.
                            JSONArray userArray = dataObject.getJSONArray("list");
                            for (int i = 0; i < userArray.length(); i++) {
                                RewardListUserBean user = new RewardListUserBean();
                                JSONObject itemObj = userArray.getJSONObject(i);
                                user.setUid(itemObj.optInt("uid"));
                                user.setName(itemObj.optString("name"));
                                user.setFid(itemObj.optString("fid"));
                                user.setPhoto(itemObj.optString("photo"));
                                user.setPuid(itemObj.optString("puid"));
                                user.setSchoolName(itemObj.optString("schoolName"));
                                user.setSex(itemObj.optInt("sex"));
                                user.setFee(itemObj.optString("fee"));
                                user.setDstime(itemObj.optString("dstime"));
                                list.add(user);
                            }
                            tList.setList(list);
                            tDataList.setData(tList);
                        } else {
                            tDataList.setErrorMsg(json.optString("errorMsg"));
                        }
                    }
                    return tDataList;
                } catch (Exception e) {
                    LogUtils.e(e.toString(), e);
                    // Null signals a parse or network failure; onComplete shows a toast and
                    // hides the spinner.
                    return null;
                }
            }
        }).observe(this, new TaskCallback<TDataList<RewardListUserBean>>() {
            @Override
            public void onComplete(TDataList<RewardListUserBean> tDataList) {
                // On a null result the spinner and refresh state are cleared. The reload view
                // appears only if nothing has been loaded yet, so a failed later page keeps the
                // existing rows on screen.
                if (tDataList == null) {
                    loadingView.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    if (users.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    ToastUtils2.showShortToast(context, "数据加载失败了");
                    return;
                }
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                if (tDataList.getResult() == 1) {
                    String unit = (getString(R.string.user_reward));
                    // Replaces the count passed in by the caller with the server's total.
                    titleView.setText(tDataList.getData().getAllCount() + unit);
                    // Pages accumulate: each successful load appends to the existing rows instead
                    // of replacing them.
                    users.addAll(tDataList.getData().getList());
                    adapter.notifyDataSetChanged();
                    onUsersLoaded(tDataList.getData().getList());
                    totalCount = tDataList.getData().getAllCount();
                    pageCount = tDataList.getData().getPageCount();
                    if (users.isEmpty()) {
                        listView.setLoadMoreEnabled(false);
                        listView.setHasMoreData(false);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // Paging stops once the held rows reach the server total. For example,
                        // with allCount 45, pages of 20, 20 and 5 bring users to 45 and disable
                        // load-more.
                        if (users.size() >= totalCount) {
                            listView.setLoadMoreEnabled(false);
                            listView.setHasMoreData(false);
                        } else {
                            listView.setHasMoreData(true);
                        }
                    }
                } else {
                    // A non-success code with no rows shows the reload view; with rows already
                    // shown it toasts the server message, or a generic one if that message is
                    // empty.
                    if (users == null || users.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                    } else {
                        if (!StringUtils3.isEmpty(tDataList.getErrorMsg())) {
                            ToastUtils2.showShortToast(context, tDataList.getErrorMsg());
                        } else {
                            ToastUtils2.showShortToast(context, "获取信息失败");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                ToastUtils2.showShortToast(context, "获取信息失败");
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the helper before the base class tears the activity down.
        rewardHelper.release();
        super.onDestroy();
    }

    // Joins the puids of the given users with commas
    private String joinPuids(List<RewardListUserBean> users) {
        int size = users.size();
        String puids = "";
        for (int i = 0; i < size; i++) {
            // Only the last element is appended without a trailing comma, so puids a and b give
            // "a,b" and an empty list gives "".
            if (i == size - 1) {
                puids = puids + users.get(i).getPuid();
            } else {
                puids = puids + users.get(i).getPuid() + ",";
            }
        }
        return puids;
    }

    private void validateFriend(String friendId, boolean validate) {
        // Launched for a result with REQUEST_VALIDATE_FRIEND so onActivityResult can redraw the
        // rows when it finishes.
        ValidateFriendActivity.startByFriendId(this, REQUEST_VALIDATE_FRIEND, friendId, validate);
    }

    private void onUsersLoaded(List<RewardListUserBean> users) {
    }

}
