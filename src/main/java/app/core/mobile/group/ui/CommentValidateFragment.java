package app.core.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.AttactionItem;
import com.elnoren.mobile.group.bean.CateBean;
import com.elnoren.mobile.group.bean.CommentValudateBean;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.api.ApiUrls2;
import app.async.TaskCallback;
import app.group.GroupJoinEvent;
import app.group.select.GroupNavigator;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import contact.repository.AttentionManager;
import topic.body.CommentValidateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The validation messages of the account (group join requests and invitations, course, friend and
 * wechat requests), page by page, with the answers the list offers: accept, refuse, delete, follow.
 * The activity's result is RESULT_OK once something changed.
 */
public class CommentValidateFragment extends Fragment implements CommentValidateAdapter.ValidateActionListener {

    public static final int PAGE_SIZE = 20;
    public static final int LOADER_MESSAGES = 1;
    public static final int LOADER_OPERATION = 2;
    public static final int REQUEST_FRIEND = 1;

    public Activity activity;
    public ListView listView;
    public ViewTopicListFooter footer;
    public View loadingView;
    public View reloadView;

    public ArrayList<CommentValudateBean> messages = new ArrayList<>();
    public List<AttactionItem> attentions = new ArrayList<>();
    public CommentValidateAdapter adapter;
    public int totalCount;

    public static CommentValidateFragment newInstance(Bundle args) {
        CommentValidateFragment fragment = new CommentValidateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().toLogin();
            activity.onBackPressed();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_group_message, container, false);
        view.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.comment_validate_title);
        listView = (ListView) view.findViewById(R.id.lvMessage);
        footer = new ViewTopicListFooter(activity);
        footer.setPublishHint("没有更多内容了");
        listView.addFooterView(footer);
        adapter = new CommentValidateAdapter(messages, new ArrayList<CateBean>(), new ArrayList<UserFlower>(), activity, attentions);
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
        footer.setTopicListFooterListener(new ViewTopicListFooter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                        && footer.getState() == 0 && footer.isLoadMoreEnabled()) {
                    footer.showLoading();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        loadingView = view.findViewById(R.id.viewLoading);
        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMessages();
            }
        });
        loadMessages();
        return view;
    }

    /** Requests the page after the messages loaded so far. */
    private void loadMessages() {
        reloadView.setVisibility(View.GONE);
        int page = messages.size() / PAGE_SIZE + 1;
        if (page == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        Bundle args = new Bundle();
        args.putString("url", ApiUrls2.validateMsgListUrl(AccountManager.getInstance().getAccount().getPuid(), page, PAGE_SIZE));
        getLoaderManager().destroyLoader(LOADER_MESSAGES);
        getLoaderManager().initLoader(LOADER_MESSAGES, args, new MessageListCallbacks());
    }

    /** The follow states of the friend-request senders, which the list's follow buttons show. */
    private void loadAttentions(List<CommentValudateBean> list) {
        List<String> puids = new ArrayList<>();
        for (CommentValudateBean bean : list) {
            if (bean.getCataid() == 5) {
                puids.add(bean.getSender() + "");
            }
        }
        if (puids.isEmpty()) {
            return;
        }
        AttentionManager.getInstance(activity).queryAttention(puids, null, new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                if (result == null || !isAdded()) {
                    return;
                }
                attentions.clear();
                attentions.addAll((List<AttactionItem>) result);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Sends url for bean; a success gives the bean status (accept/refuse) or removes it (status null). */
    private void operate(String url, CommentValudateBean bean, Integer status) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", url);
        getLoaderManager().destroyLoader(LOADER_OPERATION);
        getLoaderManager().initLoader(LOADER_OPERATION, args, new OperationCallbacks(bean, status));
    }

    private void changed() {
        adapter.notifyDataSetChanged();
        activity.setResult(Activity.RESULT_OK);
    }

    private void openUser(int puid) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("puid", puid + "");
        startActivity(intent);
    }

    /** Follow buttons: type is the current state (1, 4 not followed by the account; 2, 3 followed). */
    @Override
    public void onResult(CommentValudateBean bean, int position) {
        Intent intent = new Intent(activity, ValidateFriendActivity.class);
        intent.putExtra("friendPid", bean.getSender() + "");
        intent.putExtra("removeFriend", position == 2 || position == 3);
        intent.putExtra("animType", -1);
        startActivityForResult(intent, REQUEST_FRIEND);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FRIEND && resultCode == Activity.RESULT_OK) {
            adapter.applyPendingState();
            changed();
        }
    }

    @Override
    public void onDetailClick(CommentValudateBean bean) {
        GroupNavigator.openTopicListWithValidation(activity, "" + bean.getGid(), null, null, "" + bean.getId());
    }

    /** The delete button of a swiped item. */
    @Override
    public void onContentClick(CommentValudateBean bean) {
        operate(ApiUrls2.delMessageNewsUrl(AccountManager.getInstance().getAccount().getPuid(), bean.getId() + ""), bean, null);
    }

    @Override
    public void onResultCode(CommentValudateBean bean, int position) {
        operate(ApiUrls2.handleValidateMsgUrl(AccountManager.getInstance().getAccount().getPuid(), bean.getId(), position), bean, position);
    }

    /** type is the sender's puid (the adapter passes bean.getSender()). */
    @Override
    public void onOperate(int type, CommentValudateBean bean) {
        openUser(type);
    }

    @Override
    public void onOperateCode(CommentValudateBean bean, int position) {
        operate(ApiUrls2.handleValidateMsgUrl(AccountManager.getInstance().getAccount().getPuid(), bean.getId(), position), bean, position);
    }

    @Override
    public void onUserClick(CommentValudateBean bean) {
        openUser(bean.getSender());
    }

    @Override
    public void onGroupClick(CommentValudateBean bean) {
        GroupNavigator.openTopicListByIds(activity, bean.getGid() + "", "", bean.getGname());
    }

    /** A group opened from a message (onDetailClick) was joined: that message is answered. */
    @Subscribe
    public void onGroupJoined(GroupJoinEvent event) {
        for (CommentValudateBean bean : messages) {
            if (StringUtils3.isEqual(bean.getId() + "", event.id)) {
                bean.setStatus(event.status);
                changed();
                return;
            }
        }
    }

    public class MessageListCallbacks implements LoaderManager.LoaderCallbacks<TDataList<CommentValudateBean>> {

        @Override
        public Loader<TDataList<CommentValudateBean>> onCreateLoader(int id, Bundle args) {
            return new DataListLoader<>(activity, args, CommentValudateBean.class, false);
        }

        @Override
        public void onLoadFinished(Loader<TDataList<CommentValudateBean>> loader, TDataList<CommentValudateBean> result) {
            getLoaderManager().destroyLoader(LOADER_MESSAGES);
            loadingView.setVisibility(View.GONE);
            footer.reset();
            if (result.getResult() == 1) {
                totalCount = result.getData().getAllCount();
                messages.addAll(result.getData().getList());
                adapter.notifyDataSetChanged();
                loadAttentions(result.getData().getList());
                if (messages.size() >= totalCount) {
                    footer.updateState(false, !messages.isEmpty());
                } else {
                    footer.updateState(true, false);
                }
            } else {
                String msg = result.getErrorMsg();
                ToastUtils2.showToast(activity, StringUtils3.isEmpty(msg) ? "加载失败" : msg);
                if (messages.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<CommentValudateBean>> loader) {
        }
    }

    public class OperationCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        public final CommentValudateBean bean;
        public final Integer status;

        public OperationCallbacks(CommentValudateBean bean, Integer status) {
            this.bean = bean;
            this.status = status;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<>(activity, args, String.class);
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            getLoaderManager().destroyLoader(LOADER_OPERATION);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                if (status == null) {
                    messages.remove(bean);
                } else {
                    bean.setStatus(status);
                    bean.setIsread(1);
                }
                changed();
            } else {
                String msg = result.getErrorMsg();
                ToastUtils2.showToast(activity, StringUtils3.isEmpty(msg) ? "操作失败" : msg);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }
}
