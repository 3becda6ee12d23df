/*
 * Shows the signed-in user's group request messages in a list and lets the user act on each entry.
 * Loading starts in onCreateView after onAttach has stored the activity and loader manager. A list
 * loader fills the messages list, which the MessageStore adapter shares by reference and redraws
 * on notifyDataSetChanged. The adapter's approve and reject callbacks start a second loader
 * request; its result rewrites the check state of that same message object in place.
 */
package topic.body;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMessage;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.api.ApiUrls2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.group.GroupMessageLoader;
import app.group.ui.topic.body.MessageStore;
import app.group.select.GroupNavigator;
import app.flower.petal.FlowerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the list's item click listener, so taps on rows are handled in onItemClick.
 */
public class GroupMessageFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Number of entries asked for in the single first-page request made by reloadRequests.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Loader id for status-update requests, used by updateMessageStatus and checked in
     * MessageStatusLoaderCallbacks.onCreateLoader.
     */
    public final static int LOADER_OPERATION = 2;
    /**
     * Loader id for the message list request, used by reloadRequests and checked in
     * MessageListLoaderCallbacks.onCreateLoader.
     */
    public static final int LOADER_MESSAGES = 2;

    public static final int CHECK_PASSED = 1;

    public ViewTopicListFooter footerView;

    public View loadingView;
    public View loadingMoreView;
    public View reloadView;
    public Button backButton;
    public TextView titleView;
    public Activity activity;
    public ListView listView;

    public MessageStore adapter;

    /**
     * The same list object is handed to the adapter, so rows only change after it is modified and
     * notifyDataSetChanged is called.
     */
    public List<GroupMessage> messages;

    public FlowerManager flowerManager;
    public List<UserFlower> flowers;

    public LoaderManager loaderManager;

    /**
     * Read from the "from" argument; it stays 0 when the fragment has no arguments.
     */
    public int from;
    public static final int FROM_GROUP = 1;

    /**
     * Arguments travel in the bundle so onCreateView can read "from" after the fragment is
     * recreated.
     */
    public static GroupMessageFragment newInstance(Bundle bundle) {
        GroupMessageFragment fragment = new GroupMessageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * initLoader reuses an existing loader with the same id and ignores new args, so the old
     * loader is destroyed first to force a fresh request for page 1.
     */
    private void reloadRequests() {
        loaderManager.destroyLoader(LOADER_MESSAGES);
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls2.getJoinCheckUrl(AccountManager.getInstance().getAccount().getUid(), 1, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_MESSAGES, args, new MessageListLoaderCallbacks());
    }

    /**
     * Relies on activity having been set in onAttach, because the footer and adapter are built
     * with it.
     */
    private void initView(View view) {
        backButton = (Button) view.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.admin_group_requests));
        titleView.setVisibility(View.VISIBLE);
        listView = (ListView) view.findViewById(R.id.lvMessage);
        messages = new ArrayList<GroupMessage>();

        footerView = new ViewTopicListFooter(activity);
        // The footer carries a fixed hint text saying there is no more content.
        footerView.setPublishHint("没有更多内容了");
        footerView.updateState(false, true);
        // The footer is added before setAdapter, which older Android list views require.
        listView.addFooterView(footerView);

        flowers = new ArrayList<UserFlower>();
        // The adapter gets the same messages and flowers lists that this fragment holds, so later
        // changes to those lists reach the rows.
        adapter = new MessageStore(activity, messages, flowers);
        adapter.setListener(new MessageActionListener());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadingView = view.findViewById(R.id.viewLoading);
        loadingMoreView = view.findViewById(R.id.viewLoading2);
        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadRequests();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Cached here because reloadRequests and updateMessageStatus both use it later.
        loaderManager = getLoaderManager();
        flowerManager = FlowerManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no login the fragment starts the login flow, leaves the screen and returns no view,
        // so initView and loading never run.
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().toLogin();
            activity.onBackPressed();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_group_message, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getInt("from");
        }
        initView(view);
        // Loading begins as soon as the views exist, with the loading view shown until the
        // callback hides it.
        reloadRequests();
        return view;
    }

    private void addMessages(List<GroupMessage> list) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A footer added with addFooterView has null data, so tapping it yields null and the null
        // check skips it.
        GroupMessage message = (GroupMessage) adapterView.getItemAtPosition(position);
        // Only type 1 messages whose check state is 1 or 2 open the topic list for their circle
        // id, passed as a string.
        if (message != null && message.getType() == 1) {
            if (message.getIsCheck() == 1 || message.getIsCheck() == 2) {
                GroupNavigator.openTopicListByIds(getActivity(), message.getCircleId() + "", null, null);
            }
        }
    }

    /**
     * Destroys any earlier status loader so each approve or reject sends a new request; the
     * callbacks keep the message and status so the result lands on the right row.
     */
    private void updateMessageStatus(GroupMessage message, int status) {
        loaderManager.destroyLoader(LOADER_OPERATION);
        loadingMoreView.setVisibility(View.VISIBLE);
        String url = ApiUrls2.getUpdateShieldingUserUrl(AccountManager.getInstance().getAccount().getUid(), message.getId(), status);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_OPERATION, args, new MessageStatusLoaderCallbacks(message, status));
    }

    /**
     * Collects one id per matching message: the inviter puid for types 0 and 2, the reviewer puid
     * for type 3; other types are skipped. Duplicates are dropped by a linear scan that keeps
     * first-seen order. For example, inviter 5 (type 0), reviewer 7 (type 3), inviter 5 (type 2)
     * and a type 1 message give "5,7". A null or empty list gives "".
     */
    private String buildReviewerIds(List<GroupMessage> list) {
        String reviewerIds = "";
        if (list == null || list.isEmpty()) {
            return reviewerIds;
        }
        int size = list.size();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            int type = list.get(i).getType();
            if (type == 0 || type == 2 || type == 3) {
                int puid = 0;
                switch (type) {
                    case 0:
                    case 2:
                        puid = list.get(i).getInviterPuid();
                        break;
                    case 3:
                        puid = list.get(i).getReviewerPuid();
                        break;
                }
                boolean isIn = false;
                for (int j = 0; j < ids.size(); j++) {
                    if (puid == ids.get(j)) {
                        isIn = true;
                        break;
                    }
                }
                if (!isIn) {
                    ids.add(puid);
                }
            }
        }
        for (int j = 0; j < ids.size(); j++) {
            reviewerIds += ids.get(j) + ",";
        }
        // With no matching types the string is empty, and cutting its last character would throw,
        // so the trailing comma is removed only when something was appended.
        if (!StringUtils3.isEmpty(reviewerIds)) {
            reviewerIds = reviewerIds.substring(0, reviewerIds.length() - 1);
        }
        return reviewerIds;
    }

    public class MessageListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<GroupMessage>> {

        @Override
        public Loader<TDataList<GroupMessage>> onCreateLoader(int id, Bundle args) {
            Loader<TDataList<GroupMessage>> loader = null;
            // Any other id gets a null loader.
            if (id == LOADER_MESSAGES) {
                loader = new DataListLoader<>(activity, args, GroupMessage.class, false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<GroupMessage>> loader, TDataList<GroupMessage> result) {
            loadingView.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOADER_OPERATION);
            // A result of 1 counts as success; the new page is appended to what is already in
            // messages, not swapped in.
            if (result.getResult() == 1) {
                messages.addAll(result.getData().getList());
                adapter.notifyDataSetChanged();
                addMessages(result.getData().getList());
                // After a successful load the shared message counter is set back to 0.
                GroupMessageLoader.getInstance().setMessageCount(0);
            } else {
                // On failure the reload view lets the user retry through reloadRequests, and the
                // toast falls back to a fixed text when the server sends no message.
                reloadView.setVisibility(View.VISIBLE);
                String msg = result.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "数据加载失败";
                }
                ToastUtils2.showToast(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<GroupMessage>> loader) {

        }
    }

    /**
     * One instance is made per request, holding the message to update and the action sent with it.
     */
    public class MessageStatusLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ResponseResult>> {

        public GroupMessage message;
        public int action;

        public MessageStatusLoaderCallbacks(GroupMessage message, int action) {
            this.message = message;
            this.action = action;
        }

        @Override
        public Loader<TData<ResponseResult>> onCreateLoader(int id, Bundle args) {
            Loader<TData<ResponseResult>> loader = null;
            if (id == LOADER_OPERATION) {
                loader = new DepDataLoader<>(activity, args, ResponseResult.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<ResponseResult>> loader, TData<ResponseResult> result) {
            loadingMoreView.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOADER_OPERATION);
            if (result.getResult() == 1) {
                // Action 1 sets the check state to 1, which makes a type 1 row open its topic list
                // on tap. Action -1 sets it to -1. Any other action leaves the state unchanged,
                // though the list is still redrawn.
                if (action == 1) {
                    message.setIsCheck(1);
                } else if (action == -1) {
                    message.setIsCheck(-1);
                }
                adapter.notifyDataSetChanged();
            } else {
                // On failure the message keeps its old state and only a toast is shown, using a
                // fixed fallback text when the error message is empty.
                String msg = result.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "加载失败";
                }
                ToastUtils2.showToast(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ResponseResult>> loader) {

        }
    }

    /**
     * Approve and reject both go through updateMessageStatus; the status value the adapter passes
     * decides which change the server applies.
     */
    public final class MessageActionListener implements MessageStore.OnApplyListener {

        @Override
        public void onReject(GroupMessage message, int status) {
            updateMessageStatus(message, status);
        }

        @Override
        public void onApprove(GroupMessage message, int status) {
            updateMessageStatus(message, status);
        }
    }
}
