/*
 * Shows a paged list of the users who praised a note, where each row opens that user's profile.
 * onCreate reads the note id and praise count from the intent, builds the list with a load-more
 * footer, and starts the first load. loadPraiseUsers works out the next page from how many users
 * are already held, and PraiseUserLoader fetches that page. The loader appends the users to
 * praiseUsers and stores the page and item totals. onPostExecute then rebuilds the contacts list
 * behind the adapter and decides whether the footer may load more. Both the footer's load-more and
 * the reload view call loadPraiseUsers again, and while the activity is started, ContactTagKey
 * events redraw the list.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ui.ViewGroupInfoFooter;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.net.util.HttpHelper;
import app.lifecycle.BaseActivity;
import app.contacts.FlowerLoader;
import e.g.f0.b.model.ContactTagKey;
import app.api.ApiUrls2;
import app.note.detail2.ContactPersonAdapter;
import app.util2.ImageLoader2;
import app.lib.image.loader.ImageScrollListener;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotePraiseUserActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Number of users asked for per page; loadPraiseUsers also uses it to turn the loaded count
     * back into a page number.
     */
    public static final int PAGE_SIZE = 40;

    public Button backButton;
    public TextView titleView;
    public Button rightButton;
    public ListView listView;
    public ContactPersonAdapter adapter;
    public ViewGroupInfoFooter footer;

    /**
     * Raw users from every page loaded so far, in arrival order; the loader appends to it and
     * contacts is rebuilt from it.
     */
    public ArrayList<PraiseUser> praiseUsers;
    // 适配器使用的数据
    public ArrayList<ContactPersonInfo> contacts;

    public Context context;
    public View loadingView;
    public View secondLoadingView;
    public View reloadView;
    public PraiseUserLoader loadTask;

    public String noteId;
    public int praiseCount;
    public int requestPage;
    public int totalCount;
    /**
     * Starts at 1 so the first request always passes the page check in loadPraiseUsers, then takes
     * the server's pageCount.
     */
    public int totalPages = 1;
    public String errorMsg;

    public FlowerLoader presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_user);
        context = this;
        presenter = new FlowerLoader(this);
        Intent intent = getIntent();
        noteId = intent.getStringExtra("noteId");
        // Defaults to -1 when the extra is absent, and that value then shows in the title.
        praiseCount = intent.getIntExtra("praiseCount", -1);

        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(praiseCount + "人觉得这个笔记很赞");

        rightButton = (Button) findViewById(R.id.btnRight);

        listView = (ListView) findViewById(R.id.lvPraiseUser);
        ImageScrollListener scrollListener = new ImageScrollListener(
                ImageLoader2.getInstance(),
                false, true);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(this);

        // The adapter keeps this list instance, so later refreshes must change its contents rather
        // than replace it.
        contacts = new ArrayList<>();
        adapter = new ContactPersonAdapter(context, contacts);
        loadingView = findViewById(R.id.viewLoading);
        secondLoadingView = findViewById(R.id.viewLoading1);
        reloadView = findViewById(R.id.viewReload);
        // The footer is added before setAdapter, and its load-more callback pages in further
        // users.
        footer = createFooter();
        listView.addFooterView(footer);
        listView.setAdapter(adapter);

        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadView.setVisibility(View.GONE);
                loadPraiseUsers();
            }
        });

        praiseUsers = new ArrayList<>();
        loadPraiseUsers();
    }

    /**
     * Rebuilds the whole adapter list from praiseUsers on each refresh, not only the newest page,
     * so duplicates already in praiseUsers show up again here.
     */
    private void refreshContacts() {
        ArrayList<ContactPersonInfo> contactPersons = new ArrayList<>();
        for (PraiseUser praiseUser : praiseUsers) {
            ContactPersonInfo personInfo = ContactPersonInfo.fromPraiseUser(praiseUser);
            contactPersons.add(personInfo);
        }
        // Clears and refills the same list instance the adapter holds, because assigning a new
        // list would leave the adapter showing stale data.
        contacts.clear();
        contacts.addAll(contactPersons);
    }

    private ViewGroupInfoFooter createFooter(){
        ViewGroupInfoFooter footer=new ViewGroupInfoFooter(context);
        footer.setGroupInfoFooterListener(new ViewGroupInfoFooter.GroupInfoFooterListener() {
            @Override
            public void onLoadMore() {
                loadPraiseUsers();
            }
            @Override
            public void onQuitClick() {

            }
            @Override
            public void onManageMembers() {

            }
        });
        return footer;
    }

    /**
     * Collects the contacts that have no flower data yet, iterating over a copy of contacts rather
     * than the live list.
     */
    private List<ContactPersonInfo> getContactsWithoutFlower() {
        List<ContactPersonInfo> list = new ArrayList<>();
        List<ContactPersonInfo> tempList = new ArrayList<>(contacts);
        for (ContactPersonInfo info : tempList) {
            if (info.getUserFlowerData() == null) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Copies flower counts onto the contacts they belong to, matching on either uid or puid.
     */
    private void applyFlowerData(List<UserFlower> myGivenFlowerList) {
        List<ContactPersonInfo> tempList = new ArrayList<>(contacts);
        for (UserFlower flower : myGivenFlowerList) {
            for (ContactPersonInfo info : tempList) {
                if (StringUtils3.isEqual(info.getUid(), flower.getUid())
                        || StringUtils3.isEqual(info.getPuid(), flower.getPuid())) {
                    // A contact matched by uid may have no puid, so it takes the one from the
                    // flower entry.
                    if (StringUtils3.isEmpty(info.getPuid())) {
                        info.setPuid(flower.getPuid());
                    }
                    info.setUserFlowerData(flower.getCount());
                    // Stops at the first matching contact, so each flower entry updates at most
                    // one row.
                    break;
                }
            }
        }
    }

    private void loadPraiseUsers() {
        // Ceiling of loaded users over PAGE_SIZE, plus one: 0 users gives page 1, 40 gives page 2,
        // and 80 gives page 3.
        requestPage = (praiseUsers.size() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
        if (requestPage == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // Past the last page reported by the server, load-more is turned off and no request is
        // made.
        if (requestPage > totalPages) {
            footer.setLoadMoreEnabled(false);
            return;
        }

        String url = ApiUrls2.getNotePraisesUrl(""+noteId, requestPage, PAGE_SIZE);
        loadTask = new PraiseUserLoader();
        loadTask.execute(url);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        ContactPersonInfo contactPersonInfo = (ContactPersonInfo) parent.getItemAtPosition(position);
        // Rows without a contact item, such as the footer added in onCreate, yield null and are
        // ignored.
        if (contactPersonInfo == null) {
            return;
        }
        intent.putExtra("uid", contactPersonInfo.getUid());
        intent.putExtra("puid", contactPersonInfo.getPuid());
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop, so events are only
        // received while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();

    }

    /**
     * Only redraws the rows from the data they already hold and does not reload from the server.
     */
    @Subscribe
    public void updateFriendInfo(ContactTagKey contactTagKey) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onDataRefreshed() {

    }

    /**
     * doInBackground returns "success", "error" or null, and onPostExecute picks its branch from
     * that string.
     */
    public class PraiseUserLoader extends AsyncLoader<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            try {
                String jsonStr = HttpHelper.fetchString(params[0]);
                JSONObject jsonObject = new JSONObject(jsonStr);
                int result = jsonObject.optInt("result");
                // Any result other than 1 is treated as a server error, and its errorMsg is kept
                // for the toast.
                if (result == 1) {

                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    // These totals overwrite the activity fields and drive both the page check and
                    // the footer state.
                    totalCount = jsonData.optInt("allCount");
                    totalPages = jsonData.optInt("pageCount");
                    JSONArray array = jsonData.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        PraiseUser info = new PraiseUser();
                        JSONObject jsonInfo = array.getJSONObject(i);
                        info.setUid(jsonInfo.optInt("createrUserId"));
                        info.setUname(jsonInfo.optString("createUserName"));
                        info.setUphoto(jsonInfo.optString("uphoto"));
                        info.setInsertTime(jsonInfo.optLong("insertTime"));
                        info.setPuid(jsonInfo.optInt("createrPuid"));
                        praiseUsers.add(info);
                    }
                    return "success";
                } else {
                    errorMsg = jsonObject.optString("errorMsg");
                    return "error";
                }
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }
            return null;
        }

        @Override
        public boolean onPreExecute() {
            // Each failing check returns false so that no request is made.
            if (isFinishing()) {
                LogUtils.d("isFinishing()");
                return false;
            }
            if (isRunning()) {
                LogUtils.d("isRunning");
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(context)) {
                LogUtils.d("无网络");
                // With no network, onPostExecute is called with null so the loading view is hidden
                // and the failure toast is shown.
                onPostExecute(null);
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(String result) {

            // Clears the task reference and hides the first-page loading view whatever the
            // outcome.
            loadTask = null;
            loadingView.setVisibility(View.GONE);


            if ("success".equals(result)) {
                refreshContacts();
                adapter.notifyDataSetChanged();
                onDataRefreshed();

                // No users shows the empty text, a loaded count at or above allCount ends paging,
                // and otherwise load-more stays on.
                if (praiseUsers.isEmpty()) {
                    footer.setLoadMoreEnabled(false);
                    footer.setEmptyText(getString(R.string.no_data));
                } else if (praiseUsers.size() >= totalCount) {
                    footer.setLoadMoreEnabled(false);
                } else {
                    footer.setLoadMoreEnabled(true);
                }
            } else if ("error".equals(result)) {
                ToastUtils2.showToast(context, errorMsg);
            } else {
                ToastUtils2.showToast(context, "获取信息失败");
            }
        }


    }

}
