/*
 * Shows a paged list of SelfAction records in a list fragment whose views and refreshing flag come
 * from its base class. initViews reads uid, puid and title options from the arguments. loadData
 * requests a page for the current account and passes successful responses to onDataLoaded, which
 * appends or replaces rows and updates the paging, empty and status views. Row taps come back
 * through the SelfActionListener callbacks and open user, note, topic or group screens. start
 * opens the fragment with its title bar shown; newInstance sets only the title flag.
 */
package app.groupaction;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.attention.model.SelfAction;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TDataList;

import app.api.ApiUrls2;
import app.flower.petal.FlowerApi;
import app.group.select.GroupNavigator;
import app.group.select.TopicManager;
import app.network.ApiClients;
import app.network.Resource2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class SelfActionFragment extends BaseListFragment implements SelfActionAdapter.SelfActionListener, View.OnClickListener {
    /**
     * Both codes are joined as "4,5" into the request's type filter.
     */
    public static final int ACTION_TYPE_A = 4;
    public static final int ACTION_TYPE_B = 5;
    public List<SelfAction> actions;
    public SelfActionAdapter adapter;
    public String uid;
    public String puid;

    /**
     * page is the last page the server reported and pageCount its total; each successful response
     * with data rewrites both.
     */
    public static final int PAGE_SIZE = 20;
    public int page = 1;
    public int pageCount = 0;

    /**
     * Only the title flag is set, so uid and puid stay null, and openStatisticsPage later replaces
     * them with empty strings.
     */
    public static SelfActionFragment newInstance(boolean showTitle) {
        SelfActionFragment selfActionFragment = new SelfActionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", showTitle);
        selfActionFragment.setArguments(bundle);
        return selfActionFragment;
    }

    @Override
    public void initAdapter() {
        // actions must exist before loadData, which checks whether it is empty.
        actions = new ArrayList<>();
        adapter = new SelfActionAdapter(context, actions);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void loadData() {

        // This local page shadows the field: page 1 is requested when the list is empty or a
        // refresh is running, and otherwise the page after the last one received. Example: with
        // page 2 of 5 loaded and no refresh, page 3 is requested.
        int page = 1;
        if (!actions.isEmpty() && !refreshing) {
            page = this.page + 1;
        }
        // The status line shows only for a first load that is not a pull-to-refresh.
        if (page == 1 && !refreshing) {
            tvStatus.setVisibility(View.VISIBLE);
        }
        tvVideoStatus.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        AccountManager accountManager = AccountManager.getInstance();
        // This local puid is the signed-in account's and shadows the puid argument; it is sent as
        // both the first and third argument, with uid from the arguments, which may be null.
        String puid = accountManager.getCurrentAccount().getPuid();
        ApiClients.createInterceptedRequest("https://groups.example/")
                .create(FlowerApi.class)
                .getActivities(puid, uid, puid, ACTION_TYPE_A + "," + ACTION_TYPE_B, page, PAGE_SIZE)
                .observe(this, new Observer<Resource2<TDataList<SelfAction>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<SelfAction>> resource) {
                        // The fragment is the lifecycle owner, so results arrive only while it is
                        // active; a response that is neither success nor error changes nothing.
                        if (resource.isSuccess()) {
                            onDataLoaded(resource.data);
                        } else if (resource.isError()) {
                            finishRefresh();
                        }
                    }
                });
    }

    /**
     * Error cleanup: hides the first-load status, ends a running refresh and clears the flag,
     * hides the load-more spinner, and shows tvVideoStatus when no rows are loaded.
     */
    private void finishRefresh() {
        if (tvStatus.getVisibility() == View.VISIBLE) {
            tvStatus.setVisibility(View.GONE);
        }
        if (listView.isRefreshing()) {
            listView.stopRefresh();
            refreshing = false;
        }
        loadMoreView.hideLoading();
        if (actions == null || actions.isEmpty()) {
            tvVideoStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onGroupClick(SelfAction action) {
        // getCircle is read unchecked, so the action must carry a circle; its id is passed as a
        // string.
        GroupNavigator.openTopicListByIds(getActivity(), action.getCircle().getId() + "", null, null);
    }

    /**
     * Only result 1 counts as success. During a refresh the old rows are cleared before the new
     * ones are added, so the new first page replaces them; otherwise rows are appended.
     */
    public void onDataLoaded(TDataList<SelfAction> result) {
        if (result != null) {
            if (result.getResult() == 1) {
                if (refreshing) {
                    actions.clear();
                }
                if (result.getData() != null) {
                    pageCount = result.getData().getPageCount();
                    page = result.getData().getPage();
                    if (result.getData().getList() != null && !result.getData().getList().isEmpty()) {
                        actions.addAll(result.getData().getList());
                        adapter.notifyDataSetChanged();
                    }
                }
                // The end marker shows once the reported page reaches the total: page 3 of 3 shows
                // it, page 2 of 3 hides the spinner. If the data block is missing, the page and
                // pageCount kept from earlier are compared.
                if (page >= pageCount) {
                    loadMoreView.showEnd(getString(R.string.list_end));
                } else {
                    loadMoreView.hideLoading();
                }
                // If no rows exist after a success, load-more is turned off and the empty view
                // shows the server's message, or a default text if that is empty.
                if (actions == null || actions.isEmpty()) {
                    loadMoreView.setLoadEnable(false);
                    // 显示无数据
                    emptyView.setVisibility(View.VISIBLE);
                    if (!StringUtils3.isEmpty(result.getMsg())) {
                        ((TextView) emptyView.findViewById(R.id.tv_no_data_tip)).setText(result.getMsg());
                    } else {
                        ((TextView) emptyView.findViewById(R.id.tv_no_data_tip)).setText(R.string.focus_selfAction_noData);
                    }
                }
            } else {
                // Any other result keeps the rows already shown; the toast shows the server's
                // error message, or a default one if empty.
                loadMoreView.hideLoading();
                if (actions == null || actions.isEmpty()) {
                    tvVideoStatus.setVisibility(View.VISIBLE);
                }
                String errorMsg = result.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = context.getString(R.string.exception_data_get_error);
                }
                ToastUtils2.show(context, errorMsg);
            }
        }
        // Runs for every outcome, including a null result, so the first-load status and any
        // running refresh always end here.
        if (tvStatus.getVisibility() == View.VISIBLE) {
            tvStatus.setVisibility(View.GONE);
        }
        if (listView.isRefreshing()) {
            listView.stopRefresh();
            refreshing = false;
        }
    }

    @Override
    public void initViews(View rootView) {
        // uid and puid are read whenever arguments exist, but the title bar shows only with
        // isShowTitle; a non-empty title argument then replaces the default text, and the right
        // button opens the statistics page.
        listView.setDivider(null);
        boolean showTitle = false;
        if (getArguments() != null) {
            showTitle = getArguments().getBoolean("isShowTitle");
            uid = getArguments().getString("uid");
            puid = getArguments().getString("puid");
        }
        if (showTitle) {
            String title = getArguments().getString("title");
            titleBar.setVisibility(View.VISIBLE);
            if (StringUtils3.isEmpty(title)) {
                titleView.setText(R.string.focus_selfAction);
            } else {
                titleView.setText(title);
            }
            Button btnRight = (Button) titleBar.findViewById(R.id.btnRight);
            btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_chart, 0, 0, 0);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStatisticsPage();
                }
            });
            btnRight.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.llRight).setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAvatarClick(int uid) {
        // The numeric uid travels as a string extra.
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid + "");
        context.startActivity(intent);
    }

    @Override
    public void onNoteClick(SelfAction action) {
        // The intent is built first, but nothing starts when the action has no note.
        Intent intent = new Intent(context, ShowNoteActivity.class);
        if (action.getNote() == null) {
            return;
        }
        intent.putExtra("noteId", action.getNote().getCid());
        context.startActivity(intent);
    }

    @Override
    public void onTopicClick(SelfAction action) {
        // Opens the topic screen with an "args" bundle holding the group id as a string, the topic
        // id as a long and from set to 2; the same ids and source go to TopicManager first in a
        // TopicArgsBean. Topic and circle are read unchecked, so both must be present.
        Topic topic = new Topic();
        topic.setId(action.getTopic().getId());

        Group group = new Group();
        group.setId(action.getCircle().getId() + "");
        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 2);
        TopicManager.getInstance().createTopicIntent(getActivity(), topicArgsBean);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", action.getCircle().getId() + "");
        bundle.putLong("topicId", action.getTopic().getId());
        bundle.putInt("from", 2);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    /**
     * A null uid or puid becomes an empty string before the URL is built, and the fields keep that
     * value.
     */
    private void openStatisticsPage() {
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        if (uid == null) {
            uid = "";
        }
        if (puid == null) {
            puid = "";
        }
        params.setUrl(ApiUrls2.getActivityGraphUrl(puid, uid));
        params.setTitle("活动热度统计");
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }


    /**
     * Names the fragment class in the intent and passes the title flag on, with uid, puid and
     * title, as extras.
     */
    public static void start(Activity context, String title, String uid, String puid) {
        Intent intent = new Intent(context, SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", SelfActionFragment.class.getName());
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", true);
        args.putString("uid", uid);
        args.putString("puid", puid);
        args.putString("title", title);
        intent.putExtras(args);
        context.startActivity(intent);
    }
}
