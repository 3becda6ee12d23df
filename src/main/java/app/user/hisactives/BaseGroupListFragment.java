/*
 * A base fragment for a paged list of groups, with a back button, a title, a RecyclerView, a
 * loading overlay and an empty-data tip. Subclasses fill in initAdapter, which must assign
 * adapter, and loadMore, which fetches pages; they react to outcomes through onGroupJoined and
 * onGroupRemoved. The call order is fixed: onAttach sets activity and viewModel, onCreateView
 * binds views and then the list, and onViewCreated requests the first page through the footer.
 * Group actions observe LiveData from the view model, toggle the overlay, and pass a successful
 * SimpleData through static handlers to private methods that update GroupManager and show a toast.
 */
package app.user.hisactives;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.login.viewmodel.UserAboutViewModel;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.to.TData;
import com.fanzhou.widget.ListFooter;

import app.network.Resource2;
import app.group.JoinGroupDialog;
import app.lifecycle.WeakHandlerFragment;
import app.webview.DividerItemDecoration;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;
import exception.message.ExceptionMessages;

public class BaseGroupListFragment extends WeakHandlerFragment implements View.OnClickListener {

    /**
     * Cached in onAttach; used to build the divider drawable and to finish the screen from the
     * back button.
     */
    public Activity activity;
    public View rootView;

    public Button backButton;
    public TextView titleView;
    public RecyclerView recyclerView;
    public View loadingView;
    public TextView emptyTipView;

    public ListFooter listFooter;
    /**
     * Stays null until a subclass's initAdapter assigns it; setupList dereferences it right after
     * that call.
     */
    public LoadMoreAdapter adapter;

    public UserAboutViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // Obtained with this fragment as the owner, so the view model belongs to the fragment, not
        // to the activity.
        viewModel = ViewModelProviders.of(this).get(UserAboutViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_personinfo_list, null);
        // initView must run before setupList, because setupList calls setAdapter on the
        // recyclerView that initView looks up.
        initView(rootView);
        setupList();
        return rootView;
    }

    private void initView(View rootView) {
        backButton = (Button) rootView.findViewById(R.id.btnLeft);
        backButton.setVisibility(View.VISIBLE);

        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        loadingView = rootView.findViewById(R.id.viewLoading);
        // This id comes from the com.fanzhou.R resource class, unlike the other views here.
        recyclerView = (RecyclerView) rootView.findViewById(com.fanzhou.R.id.rvList);
        emptyTipView = (TextView) rootView.findViewById(R.id.tvNoDataTip);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The footer state is checked again on every scroll step, so loading turns on as
                // soon as the list overflows the screen.
                checkLoadMore();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    // Fires only once scrolling stops on the very last position; with 20 items,
                    // position 19 must be visible.
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        listFooter.loadMore();
                    }
                }
            }
        });

        DividerItemDecoration did = new DividerItemDecoration(activity, 0, 1,
                ContextCompat.getDrawable(activity, R.drawable.list_divider_line_style_70dp));
        recyclerView.addItemDecoration(did);

        backButton.setOnClickListener(this);
    }

    /**
     * Override hook; it must set adapter, or setFooter below fails.
     */
    public void initAdapter() {

    }

    private void setupList() {
        initAdapter();

        listFooter = new ListFooter(getActivity());
        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // Loading stays disabled until reloadFirstPage enables it after the view is created.
        listFooter.setLoadEnable(false);
        adapter.setFooter(listFooter);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Enables the footer and triggers it; the footer's listener then calls loadMore for the first
     * page.
     */
    public void reloadFirstPage() {
        listFooter.setLoadEnable(true);
        listFooter.loadMore();
    }

    // Enables loading more only when the list holds more items than are visible
    private void checkLoadMore() {
        // Acts only while the footer reports status 2; other statuses leave the load flag
        // untouched.
        if (listFooter.getStatus() == 2) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = lm.findLastVisibleItemPosition();
            int firstVisibleItem = lm.findFirstVisibleItemPosition();
            // Header rows are excluded from the count; visibleItem is last minus first, so with
            // rows 0 to 9 visible it is 9, and 10 non-header items enable loading.
            int itemCount = recyclerView.getAdapter().getItemCount() - adapter.getHeaderCount();
            int visibleItem = lastVisibleItem - firstVisibleItem;
            if (itemCount > visibleItem) {
                listFooter.setLoadEnable(true);
                listFooter.showLoadMore();
            } else {
                listFooter.setLoadEnable(false);
            }
        }
    }

    /**
     * Override hook that the footer's listener calls for each page request.
     */
    public void loadMore() {

    }

    public void quitGroup(Group group) {
        // Groups with isCheck equal to 1 go through the apply dialog instead of the view model
        // request.
        if (group.getIsCheck() == 1) {
            showApplyDialog(group);
        } else {
            // The observer is bound to this fragment's lifecycle and handles the loading, success
            // and error states in turn; a success routes to handleQuitResult.
            viewModel.fetchGroupDetail(group).observe(this, new Observer<Resource2<SimpleData>>() {
                @Override
                public void onChanged(@Nullable Resource2<SimpleData> resource) {
                    if (resource.isLoading()) {
                        // A transparent overlay blocks the screen while the list stays visible
                        // beneath it.
                        loadingView.setBackgroundColor(Color.TRANSPARENT);
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (resource.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleQuitResult(BaseGroupListFragment.this, resource.data, group);
                    } else if (resource.isError()) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showToast(getContext(), ExceptionMessages.getErrorMessage(resource.error));
                    }
                }
            });
        }
    }

    public void joinGroup(Group group) {
        // Same state handling as quitGroup, but a success routes to handleJoinResult.
        viewModel.deleteGroup(group).observe(this, new Observer<Resource2<SimpleData>>() {
            @Override
            public void onChanged(@Nullable Resource2<SimpleData> resource) {
                if (resource.isLoading()) {
                    loadingView.setBackgroundColor(Color.TRANSPARENT);
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleJoinResult(BaseGroupListFragment.this, resource.data, group);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.showToast(getContext(), ExceptionMessages.getErrorMessage(resource.error));
                }
            }
        });
    }

    /**
     * Override hook, called after a successful join result once GroupManager has been asked to
     * refresh.
     */
    public void onGroupJoined(Group group) {

    }

    /**
     * Override hook, called after a successful quit result once the group has been removed from
     * GroupManager.
     */
    public void onGroupRemoved(Group group) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested only once the view hierarchy exists, since the footer and
        // the list are needed.
        reloadFirstPage();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            activity.finish();
        }
    }

    public void showApplyDialog(final Group group) {
        Bundle bundle = new Bundle();
        // The dialog receives the group as a Parcelable under the key "group".
        bundle.putParcelable("group", group);
        JoinGroupDialog dialog = JoinGroupDialog.newInstance(bundle);
        dialog.setListener(new JoinGroupDialog.JoinListener() {
            @Override
            public void onJoinSuccess(Group group, String msg) {
                // On success, the group object passed back by the dialog gets check 0 and the
                // whole list is redrawn.
                group.setCheck(0);
                adapter.notifyDataSetChanged();

                // A blank server message is replaced with fixed default text; the error branch
                // below does the same.
                if (CommonUtils2.isBlank(msg)) {
                    msg = "您的申请已发送成功";
                }
                ToastUtils2.showToast(getActivity(), msg);
            }

            @Override
            public void onJoinError(String errorMsg) {
                if (CommonUtils2.isBlank(errorMsg)) {
                    errorMsg = "请求发送失败";
                }
                ToastUtils2.showToast(getActivity(), errorMsg);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(TData<String> res) {

            }
        });
        // Shown through the fragment manager under the tag "tag".
        dialog.show(getFragmentManager(), "tag");
    }

    /**
     * Static entry point that forwards to the private onJoinResult of the given fragment.
     */
    public static void handleJoinResult(BaseGroupListFragment f, SimpleData data, Group group) {
        f.onJoinResult(data, group);
    }

    private void onQuitResult(SimpleData data, Group group) {
        String info;
        // A result of 1 takes the success branch: the group is removed from GroupManager, the hook
        // runs, and the server's message is shown. Any other value shows the error message.
        if (data.getResult() == 1) {
            GroupManager.getInstance(getContext()).removeGroup(getContext(), group);

            onGroupRemoved(group);

            info = data.getMsg();
        } else {
            info = data.getErrorMsg();
        }
        ToastUtils2.showToast(getContext(), info);
    }

    public static void handleQuitResult(BaseGroupListFragment f, SimpleData data, Group group) {
        f.onQuitResult(data, group);
    }

    private void onJoinResult(SimpleData data, Group group) {
        String info;
        if (data.getResult() == 1) {
            // After a successful join, GroupManager reloads its groups in REFRESH mode before the
            // hook runs.
            GroupManager.getInstance(getContext()).loadGroups(getContext(), GroupManager.LoadMode.REFRESH);

            onGroupJoined(group);

            info = data.getMsg();
        } else {
            info = data.getErrorMsg();
        }
        ToastUtils2.showToast(getContext(), info);
    }

}
