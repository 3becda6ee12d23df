/*
 * Shows a recommendation feed narrowed by channel and sort order, and routes taps on its cards to
 * opening, saving, joining, praising or reporting actions. onCreate gets the view model,
 * onCreateView builds the list and starts observing its responses, and onViewCreated applies the
 * arguments and then runs the first filtered load. The list has a filter view as its header, and a
 * second filter view sits in an overlay. The two are cross-wired through ChannelFilterListener, so
 * a choice in either one is mirrored in the other. While the fragment is resumed, a timer reports
 * exposed items every five seconds, posting its work back to the main thread.
 */
package app.home.channelfilter;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.study.home.config.HomePageConfigManager;
import com.elnoren.mobile.study.home.mainpage.Viewmodel.RecommendViewModel;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelSortType;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage.view.HomePageSwipeRecyclerView;
import com.elnoren.mobile.study.home.mainpage.view.RecommendFilterView;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.lifecycle.AppManager;
import app.lifecycle.WeakHandlerFragment;
import app.log.Logger;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.speech.ScreenUtils;
import app.widget.ToastUtils2;
import app.cloud.upload.CloudChooseHelper;
import app.course.list.ResourceCollector;
import topic.body.GroupJoiner;
import topic.body.GroupJoiner.GroupJoinListener;
import app.webapp.jsbridge.CopyMenuItem;
import app.webapp.jsbridge.DeleteMenuItem;
import app.webapp.jsbridge.ForwardMenuItem;
import app.webapp.jsbridge.SubscribeResJsBridge;
import app.webapp.jsbridge.UserInfoJsBridge;
import study.home.mainpage.recommend.RecommendAdapter;
import app.home.mainpage.callback.ColumnListener;
import app.home.mainpage.callback.RecommendListener;
import app.home.mainpage.holder.WebCardViewHolder;
import e.g.u.f2.location.WebViewerLauncher;
import app.user.detail.UserInfoLauncher;
import app.chat.mediapick.JsNotificationHandler;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the load-more listener for both the list and its footer, as the row click listener, and
 * as the click handler for the float button and the channel title.
 */
public class ChannelFilterFragment extends WeakHandlerFragment implements SwipeRecyclerView.LoadMoreListener, OnItemClickListener, View.OnClickListener {
    /**
     * Passed when friend validation is launched; a RESULT_OK coming back with this code redraws
     * the list.
     */
    public static final int REQUEST_CODE = 0xff04;

    /**
     * Captured in onAttach and used by the async callbacks for toasts and helper launches.
     */
    public Activity activity;

    public RecommendViewModel viewModel;

    public LinearLayoutManager layoutManager;
    public RecommendAdapter adapter;

    public CToolbar toolbar;

    public HomePageFloatButton floatButton;
    public RelativeLayout container;

    public HomePageSwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;

    public TextView noDataView;
    public RecommendFilterView filterView;

    /**
     * Scroll distance in pixels at which the float button appears, set to twice the screen height;
     * for example, a 1920 px screen gives 3840.
     */
    public int threshold;
    /**
     * Overlay that is shown once the header filter has scrolled out of view.
     */
    public FrameLayout scrollLayout;
    public RelativeLayout packUpLayout;
    public TextView currentChannelView;
    /**
     * Full filter inside the overlay; its listener mirrors choices into the header filterView.
     */
    public RecommendFilterView expandFilterView;
    /**
     * Channel names for levels 1, 2 and 3 at indexes 0, 1 and 2; the non-blank ones are joined
     * with "-" to form the title text.
     */
    public String[] selectedChannels = new String[3];

    /**
     * Created on first use and then reused for every card.
     */
    public UninterestedPopup popupWindow;
    /**
     * The card whose popup was opened last; the popup's action is applied to it, and it is cleared
     * after any successful report.
     */
    public RecommendData currentData;

    /**
     * Timer runs its task on a background thread, so handler is used to get back to the main
     * thread.
     */
    public Timer timer;
    public RefreshTimerTask timerTask;
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Also derives the scroll threshold; it must run before initView, because the adapter is built
     * from viewModel's data helper.
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RecommendViewModel.class);
        threshold = ScreenUtils.getScreenHeightPixels(AppManager.getInstance().getApp()) * 2;
    }

    /**
     * Builds the list, its footer and its header, and wires the two filter views to each other.
     */
    private void initView(View rootView) {
        toolbar = rootView.findViewById(R.id.tb_top);
        toolbar.setTitle(R.string.string_home_channel_filter);
        toolbar.setOnActionClickListener(new CToolbar.ToolbarActionListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                if (v == toolbar.getLeftAction()) {
                    getActivity().finish();
                }
            }
        });
        floatButton = rootView.findViewById(R.id.iv_to_top);
        container = rootView.findViewById(R.id.rl_container);
        recyclerView = rootView.findViewById(R.id.rv_home_page);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The footer starts hidden; refreshLoadMoreFooter decides later whether to show it.
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hide();
        recyclerView.setOnItemClickListener(this);
        // Zero durations make changes, removals and inserts apply at once, without animation, on
        // each full refresh.
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
            recyclerView.getItemAnimator().setAddDuration(0);
        }
        filterView = new RecommendFilterView(getContext());
        // This listener's target is set further down to expandFilterView, so choices made in the
        // header are copied into the overlay.
        ChannelFilterListener listener = new ChannelFilterListener();
        filterView.setListener(listener);
        // Added as a list header, so the header filter scrolls away with the content, which is
        // what updateTopButtons checks for.
        recyclerView.addHeader(filterView);
        // The adapter reads from the same data helper that the view model fills, so every helper
        // change is followed by notifyAdapterChanged.
        adapter = new RecommendAdapter(getContext(), viewModel.getDataHelper());
        adapter.setWebCallback(webViewListener);
        recyclerView.setAdapter(adapter);
        noDataView = rootView.findViewById(R.id.tv_noData);
        scrollLayout = rootView.findViewById(R.id.fl_scroll);
        packUpLayout = rootView.findViewById(R.id.rl_packup);
        currentChannelView = rootView.findViewById(R.id.tv_current_channel);
        expandFilterView = rootView.findViewById(R.id.v_expand);
        // The reverse direction: choices made in the overlay are copied into the header
        // filterView.
        expandFilterView.setListener(new ChannelFilterListener(filterView));
        listener.setFilterView(expandFilterView);
        currentChannelView.setOnClickListener(this);

    }

    /**
     * iniView后调用这个
     */
    private void applyArguments() {
        // Does nothing without arguments or without "channelTypes"; a missing "selectedPosition"
        // reads as 0 through getInt.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        ChannelTypes types = bundle.getParcelable("channelTypes");
        int selectedIndex = bundle.getInt("selectedPosition");
        ChannelItem selectedChannelItem = bundle.getParcelable("selectedChannel");
        if (types != null) {
            List<ChannelItem> channelItemList = types.getChannels();
            List<ChannelSortType> sortTypeList = types.getSorts();
            if (channelItemList != null) {
                filterView.setChannelList(channelItemList);
                expandFilterView.setChannelList(channelItemList);
            }
            if (sortTypeList != null) {
                filterView.setSortTypeList(sortTypeList);
                expandFilterView.setSortTypeList(sortTypeList);
            }
            // Marks the level-1 choice in both views so they start in the same state.
            filterView.onItemSelected(1, selectedIndex, selectedChannelItem);
            expandFilterView.onItemSelected(1, selectedIndex, selectedChannelItem);
            // A null selected channel gives an empty title, and that empty string is stored as
            // level 1.
            String name = selectedChannelItem == null ? "" : selectedChannelItem.getChannel();
            currentChannelView.setText(name);
            selectedChannels[0] = name;
        }
    }

    /**
     * Shows the footer only when the list holds more rows than are on screen and the feed is not
     * empty.
     */
    private void refreshLoadMoreFooter() {
        if (loadMoreFooter == null) {
            return;
        }
        if (viewModel.getDataHelper().isRecommendEmpty()) {
            loadMoreFooter.hide();
            return;
        }
        if (recyclerView.getAdapter() != null) {
            // One less than the adapter's count is compared with the span of visible positions;
            // for example, 20 gives 19, and with positions 0..7 visible, 19 > 7, so the footer is
            // shown.
            int totalItemCount = recyclerView.getAdapter().getItemCount() - 1;
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // lastVisibleItem is -1 when nothing is laid out, which keeps the footer hidden.
            if (totalItemCount > lastVisibleItem - layoutManager.findFirstVisibleItemPosition() && lastVisibleItem != -1) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    /**
     * Estimates the scroll offset from the first visible row and toggles the float button against
     * threshold.
     */
    private void updateFloatButtonVisibility() {
        int firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleItem = layoutManager.findViewByPosition(firstVisibleItemIndex);
        if (firstVisibleItem != null) {
            // Treats all rows as the height of the first visible one; for example, index 3, height
            // 500 and top -200 give 3 * 500 + 200 = 1700.
            int totalScrolled = firstVisibleItemIndex * firstVisibleItem.getHeight() - firstVisibleItem.getTop();
            if (totalScrolled >= threshold) {
                floatButton.show();
            } else if (totalScrolled == 0) {
                floatButton.hide();
            }
        } else {
            floatButton.hide();
        }
    }

    /**
     * Once position 0, the header filter, is off screen, shows the overlay with its collapsed bar
     * and closes the expanded filter; back at the top, hides the overlay.
     */
    private void updateTopButtons() {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem > 0) {
            scrollLayout.setVisibility(View.VISIBLE);
            packUpLayout.setVisibility(View.VISIBLE);
            expandFilterView.setVisibility(View.GONE);
        } else {
            scrollLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Receives changes from one filter view, reloads the feed and copies the selection into the
     * peer view held in filterView.
     */
    public class ChannelFilterListener implements RecommendFilterView.FilterListener {

        /**
         * The peer view to mirror into; it stays null until the constructor or setFilterView
         * supplies it.
         */
        public RecommendFilterView filterView;

        public ChannelFilterListener() {

        }

        public ChannelFilterListener(RecommendFilterView filterView) {
            this.filterView = filterView;
        }

        public void setFilterView(RecommendFilterView filterView) {
            this.filterView = filterView;
        }

        @Override
        public void onFilterChangedWithSource(int preSelectedIndex, ChannelItem channel, ChannelSortType sortType, int source) {
            applyChannelFilter(channel, sortType);
            filterView.onItemSelected(source, preSelectedIndex, channel);
            scrollToTop(false);

            updateChannelTitle(channel, source);

        }

        /**
         * Choosing level 1 clears levels 2 and 3, and choosing level 2 clears level 3; an id of
         * -100 clears its own level. For example, A, then B, then C shows "A-B-C"; picking D at
         * level 2 then shows "A-D".
         */
        private void updateChannelTitle(ChannelItem channel, int source) {
            if (source == 1) {
                selectedChannels[0] = channel.getChannel();
                selectedChannels[1] = "";
                selectedChannels[2] = "";
            } else if (source == 2) {
                if (channel.getId() == -100) {
                    selectedChannels[1] = "";
                } else {
                    selectedChannels[1] = channel.getChannel() == null ? "" : channel.getChannel();
                }
                selectedChannels[2] = "";
            } else if (source == 3) {
                if (channel.getId() == -100) {
                    selectedChannels[2] = "";
                } else {
                    selectedChannels[2] = channel.getChannel() == null ? "" : channel.getChannel();
                }
            }
            String curChannelTitle = selectedChannels[0];
            if (!CommonUtils2.isBlank(selectedChannels[1])) {
                curChannelTitle += "-" + selectedChannels[1];
                // Level 3 is appended only when level 2 is non-blank.
                if (!CommonUtils2.isBlank(selectedChannels[2])) {
                    curChannelTitle += "-" + selectedChannels[2];
                }
            }
            currentChannelView.setText(curChannelTitle);
        }

        @Override
        public void onFilterChanged(int pos, ChannelItem channel, ChannelSortType sortType) {
            applyChannelFilter(channel, sortType);
            filterView.onSortTypeSelected(pos, sortType);
            scrollToTop(false);
        }
    }

    /**
     * Called after initView, because it uses floatButton, loadMoreFooter, adapter and
     * recyclerView.
     */
    private void bindListeners() {
        floatButton.setOnClickListener(this);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.setLoadListener(this);
        adapter.setActionListener(columnListener);
        adapter.setClickListener(recommendListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void observeData() {
        // The fragment is the lifecycle owner, so updates stop once it is destroyed.
        viewModel.getResponseLiveDataView().observe(this, responseObserver);
    }

    /**
     * applyChannelFilter passes false and onLoadMore passes true; the view model decides what the
     * flag does.
     */
    private void loadData(boolean refresh) {
        viewModel.loadFilteredPage(refresh);
    }

    /**
     * Clears the adapter's own state before pointing the view model at the new channel and sort,
     * then loads.
     */
    public void applyChannelFilter(ChannelItem channel, ChannelSortType sortType) {
        RecommendAdapter recommendAdapter = adapter;
        if (recommendAdapter != null) {
            recommendAdapter.reset();
        }
        viewModel.setCurrentChannel(channel);
        viewModel.setSortType(sortType);
        loadData(false);
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }

    /**
     * RecyclerView throws IllegalStateException when notified during a layout pass, so in that
     * case the refresh is posted to run after layout.
     */
    private void notifyAdapterChanged() {
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void startTimer() {
        // Cancelling first keeps at most one timer alive; a cancelled Timer cannot be reused, so
        // new instances are made each time.
        stopTimer();
        timer = new Timer();
        timerTask = new RefreshTimerTask();
        // First run after 5 s, then every 5 s.
        timer.schedule(timerTask, 5000L, 5000L);
    }

    /**
     * Clears both references so the next startTimer starts from scratch.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with onPause, this limits exposure reporting to the time the fragment is
        // visible.
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView has to come first, since observeData and bindListeners use the views and the
        // adapter it creates.
        View rootView = inflater.inflate(R.layout.layout_fragment_channels_filter, container, false);
        initView(rootView);
        observeData();
        bindListeners();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initView so the filter views exist, then loads using whatever selection the
        // arguments set.
        applyArguments();
        if (filterView != null) {
            applyChannelFilter(filterView.getSelectedChannel(), filterView.getSortType());
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the timer, whose task reads the adapter, unregisters from the config manager and
        // releases ResourceOpener.
        super.onDestroyView();
        HomePageConfigManager.getInstance().removeConfigListener(this);

        stopTimer();
        ResourceOpener.getInstance(getContext()).release();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is read from getActivity() once the fragment is attached.
        this.activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_to_top) {
            scrollToTop(false);
        } else if (id == R.id.tv_current_channel) {
            scrollLayout.setVisibility(View.VISIBLE);
            expandFilterView.setVisibility(View.VISIBLE);
            packUpLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            notifyAdapterChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * smooth animates the move; otherwise the list jumps to position 0, which is the header.
     */
    public void scrollToTop(boolean smooth) {
        if (smooth) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Null resources are ignored.
     */
    private void openResource(Resource resource) {
        if (resource != null) {
            ResourceOpener.getInstance(getContext()).openResource(getActivity(), this, resource);
        }
    }

    private void openColumnResource(ColumnData column) {
        Resource resource = column.getResource();
        openResource(resource);
    }

    /**
     * Removes the column's source after confirmation; a result status of 1 sets the column status
     * to 0 and redraws. isAdded drops results that arrive after the fragment has left.
     */
    private void exitGroup(ColumnData column) {
        ResourceCollector.confirmAndRemove(activity, column.getSourceData(), new ResourceCollector.ActionCallback() {
            @Override
            public void onLoading(String action, String message) {

            }

            @Override
            public void onResult(String action, Result result) {
                if (isAdded() && result != null && result.getStatus() == 1) {
                    ToastUtils2.showToast(activity, result.getMessage(), true);
                    column.setStatus(0);
                    notifyAdapterChanged();
                }
            }
        });
    }

    /**
     * Saves the column's source into the chosen folder; status 1 marks the column saved, the value
     * onColumnSelected checks before offering removal.
     */
    private void saveToDalneTia(ColumnData column, DalneTiaFile1 folder) {
        ResourceCollector.openResourceFile(activity, column.getSourceData(), folder, new ResourceCollector.ActionCallback() {
            @Override
            public void onLoading(String action, String message) {

            }

            @Override
            public void onResult(String action, Result result) {
                if (isAdded() && result.getStatus() == 1) {
                    ToastUtils2.showToast(activity, result.getMessage(), true);
                    column.setStatus(1);
                    notifyAdapterChanged();
                }
            }
        });
    }

    /**
     * Expects the resource contents to be a Group. Each callback acts only while the fragment is
     * added; a successful join also reloads the group list through GroupManager.
     */
    private void joinGroup(ColumnData column) {
        Resource resource = column.getResource();
        if (resource == null) {
            return;
        }
        Group group = (Group) resource.getContents();
        GroupJoinListener l = new GroupJoinListener() {
            @Override
            public void onApplySent(Group group, String message) {
                if (isAdded()) {
                    // A blank message falls back to a fixed success text.
                    message = CommonUtils2.isBlank(message) ? "您的申请已发送成功" : message;
                    ToastUtils2.showToast(activity, message);
                }
            }

            @Override
            public void onJoinFailed(String message) {
                if (isAdded()) {
                    if (!CommonUtils2.isEmpty(message)) {
                        ToastUtils2.showToast(activity, message);
                    }
                    // The fixed already-joined failure text, on a column still at status 0, brings
                    // it up to 1.
                    if ("已加入过该小组".equals(message) && column.getStatus() == 0) {
                        column.setStatus(1);
                        notifyAdapterChanged();
                    }
                }
            }

            @Override
            public void onRequestFailed(String message) {
                if (isAdded()) {
                    message = CommonUtils2.isBlank(message) ? "请求发送失败" : message;
                    ToastUtils2.showToast(activity, message);
                }
            }

            @Override
            public void onJoined() {
                if (isAdded()) {
                    column.setStatus(1);
                    ToastUtils2.showToast(activity, "欢迎加入"
                            + column.getInfo().getTitle() + "小组，快去留下你的足迹吧");
                    notifyAdapterChanged();
                    // 刷新我的小组列表
                    GroupManager.getInstance(activity).load(activity, GroupManager.LoadMode.REFRESH);
                }
            }
        };
        // The same listener is set on the joiner and also passed to join.
        GroupJoiner joiner = GroupJoiner.create(activity, group, getLoaderManager(), 1);
        joiner.setListener(l);
        joiner.join(container, l);
    }

    /**
     * Opens friend validation for puid; the last flag is the inverse of isBelovedOnly, and the
     * result comes back through onActivityResult.
     */
    private void openValidateFriend(String puid, boolean isBelovedOnly) {
        ValidateFriendActivity.startByPid(getActivity(), REQUEST_CODE, puid, !isBelovedOnly);
    }

    /**
     * Sends a popup action for data; a successful response with a true status removes the card
     * from the helper and redraws it. Null data is ignored.
     */
    private void requestRecommendAction(final int action, final RecommendData data) {
        if (data == null) {
            return;
        }
        viewModel.reportRecommend(action, data).observe(this, new Observer<Resource2<ResponseData>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseData> resource) {
                if (resource.isSuccess()) {
                    ResponseData responseData = resource.data;
                    if (responseData != null && responseData.isStatus()) {
                        // 从UI上移除
                        viewModel.getDataHelper().removeRecommend(data);
                        notifyAdapterChanged();
                    }
                    // Cleared on any successful response, even when the status is false.
                    currentData = null;
                }

            }
        });
    }

    /**
     * The popup is built once with popupListener and re-anchored to each tapped view.
     */
    private void showPopupMenu(View anchor) {
        if (popupWindow == null) {
            popupWindow = new UninterestedPopup();
            popupWindow.init(anchor.getContext());
            popupWindow.setListener(popupListener);
        }
        popupWindow.showAt(anchor);
    }

    /**
     * Only NOTE items take part. The flag and count change at once and redraw before the request,
     * so a count of 4 shows 5 immediately; a server result of 1 then informs the view model.
     */
    private void togglePraise(final RecommendData item) {
        if (!"NOTE".equals(item.getResourceType())) {
            return;
        }
        ResNote note = (ResNote) ResourceClassBridge.toResourceInfo(item.getResource());
        if (item.getIsPraise() == RecommendData.PRAISE_NO) {
            item.setIsPraise(RecommendData.PRAISE_YES);
            item.setPraiseCount(item.getPraiseCount() + 1);
            notifyAdapterChanged();
            viewModel.praiseNote(note).observe(this, new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<PraiseResult>> resource) {
                    if (resource.isSuccess()) {
                        TData<PraiseResult> result = resource.data;
                        if (result != null && result.getResult() == 1) {
                            viewModel.praiseRecommend(item);
                        }
                    }
                }
            });
        } else if (item.getIsPraise() == RecommendData.PRAISE_YES) {
            item.setIsPraise(RecommendData.PRAISE_NO);
            item.setPraiseCount(item.getPraiseCount() - 1);
            notifyAdapterChanged();
            viewModel.getNotePraise(note).observe(this, new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<PraiseResult>> resource) {
                    if (resource.isSuccess()) {
                        TData<PraiseResult> result = resource.data;
                        if (result != null && result.getResult() == 1) {
                            viewModel.dislikeRecommend(item);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports the click and only logs the reply.
     */
    private void reportDotClick(RecommendData item) {
        viewModel.trackRecommendClick(item).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> resource) {
                if (resource.isSuccess()) {
                    Logger.debug("click dot" + resource.data);
                }
            }
        });
    }

    /**
     * Reports the exposed items and only logs the reply; it must run on the main thread because
     * LiveData.observe requires it.
     */
    private void reportDotsExposure(final List<RecommendData> dots) {
        viewModel.reportViewedItems(dots).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> resource) {
                if (resource.isSuccess()) {
                    Logger.debug("dot", resource.data);
                }
            }
        });
    }

    /**
     * Non-null data replaces the helper contents, and more pages are allowed unless the view model
     * reports the last page. With no data, the list is cleared only when no filter is on, and
     * load-more is ended. Either way, the empty view follows the helper's item count.
     */
    public Observer<RecommendResponse> responseObserver = new Observer<RecommendResponse>() {
        @Override
        public void onChanged(@Nullable RecommendResponse response) {
            if (response != null && response.getData() != null) {
                viewModel.getDataHelper().setRecommendData(response.getData(), viewModel.isFilterOn(), false);
                recyclerView.resetLoadMoreState(false, !viewModel.isLastPage());
                notifyAdapterChanged();
            } else {
                if (!viewModel.isFilterOn()) {
                    viewModel.getDataHelper().setRecommendData(new ArrayList<RecommendData>(), viewModel.isFilterOn(), false);
                    notifyAdapterChanged();
                }
                recyclerView.onNoMoreData();
                refreshLoadMoreFooter();
            }

            if (viewModel.getDataHelper().getItemCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Routes actions from column cards to open, save or remove, join, or open a link.
     */
    public ColumnListener columnListener = new ColumnListener() {
        @Override
        public void onColumnClick(ColumnData column) {
            Resource resource = column.getResource();
            openResource(resource);
        }

        @Override
        public void onColumnDetail(ColumnData column) {
            openColumnResource(column);
        }

        @Override
        public void onColumnSelected(final ColumnData column) {
            // Acts only when source data is present; a column at status 1 is removed, otherwise a
            // folder is chosen and the source is saved there.
            if (CommonUtils2.isNotBlank(column.getSourceData())) {
                if (column.getStatus() == 1) {
                    //移除资源
                    exitGroup(column);
                } else {
                    // 保存到云盘
                    CloudChooseHelper.launch(activity, new CloudChooseHelper.FolderChooseCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onChosen(DalneTiaFile1 folder, DalneTiaFile1 other) {
                            saveToDalneTia(column, folder);
                        }
                    });
                }
            }
        }

        @Override
        public void onColumnLongPress(ColumnData column) {
            joinGroup(column);
        }

        @Override
        public void onMoreClick(RecommendData data) {
            WebViewerLauncher.openFromFragment(ChannelFilterFragment.this, "", data.getMoreLink());
        }
    };

    /**
     * Routes actions from recommendation cards.
     */
    public RecommendListener recommendListener = new RecommendListener() {
        @Override
        public void onRecommendPosition(RecommendData item, int pos) {
            // The creator puid is turned into a string by concatenation; position 0 sets
            // isBelovedOnly.
            openValidateFriend(item.getCreatorPuid() + "", pos == 0);
        }

        @Override
        public void onRecommendSelected(RecommendData data) {
            // The URL falls back to the source URL; scholar style 1 uses the other party's avatar
            // URL, or "" when that party is null, and CHAPTER items with web contents and a config
            // use the subject link. A blank result opens nothing.
            String url = data.getSourceUrl();
            if (data.getScholarStyle() == 1) {
                url = data.getOther() == null ? "" : data.getOther().getAvatarUrl();
            } else if (TextUtils.equals("CHAPTER", data.getResourceType())) {
                Resource resource = data.getResource();
                if (resource != null) {
                    Object contents = resource.getContents();
                    if (contents instanceof ResWeb) {
                        SourceConfig sourceConfig = ((ResWeb) contents).getSourceConfig();
                        if (sourceConfig != null) {
                            url = sourceConfig.getSubjectLink();
                        }
                    }
                }
            }
            if (CommonUtils2.isBlank(url)) {
                return;
            }
            WebViewerLauncher.openFromFragment(ChannelFilterFragment.this, "", url);
        }

        @Override
        public void onRecommendViewClick(View v, RecommendData item) {
            // Remembered so the popup's action can apply to this card.
            currentData = item;
            showPopupMenu(v);
        }

        @Override
        public void onRecommendUrl(String url) {
            UserInfoLauncher.openUserInfoByPuid(getActivity(), url);
        }

        @Override
        public void onRecommendAction(RecommendData item) {
            togglePraise(item);
        }

        @Override
        public void onRecommendShare(RecommendData item) {
            RecommendJumper.openNote(getContext(), item);
        }

        @Override
        public void onRecommendLongPress(RecommendData item) {
            RecommendJumper.openResource(getContext(), item);
        }
    };

    /**
     * Applies the chosen popup type to currentData.
     */
    public UninterestedPopup.UninterestedListener popupListener = new UninterestedPopup.UninterestedListener() {
        @Override
        public void onAction(int type) {
            requestRecommendAction(type, currentData);
        }
    };

    /**
     * Installs the forward, copy, delete, subscribe and user-info JavaScript handlers on each web
     * card's WebView.
     */
    public WebCardViewHolder.WebBridgeAttacher webViewListener = new WebCardViewHolder.WebBridgeAttacher() {
        @Override
        public void attach(WebView webView, List<JsNotificationHandler> handlers) {
            handlers.add(new ForwardMenuItem(getActivity(), ChannelFilterFragment.this, webView));
            handlers.add(new CopyMenuItem(ChannelFilterFragment.this, webView));
            handlers.add(new DeleteMenuItem(ChannelFilterFragment.this, webView));
            handlers.add(new SubscribeResJsBridge(getActivity(), ChannelFilterFragment.this, webView));
            handlers.add(new UserInfoJsBridge(getActivity(), webView));
        }
    };

    /**
     * Rapid repeat taps are dropped. Only RESOURCE items react: they open, are marked read, have
     * just their row redrawn, and report the click.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        Object item = viewModel.getDataHelper().getItem(position);
        if (item instanceof RecommendData) {
            RecommendData data = (RecommendData) item;
            if ("RESOURCE".equals(data.getDataType())) {
                openResource(data.getResource());
                viewModel.getDataHelper().markRead(data);
                adapter.notifyItemChanged(position);
                reportDotClick(data);
            }
        }
    }

    /**
     * On every scroll event, updates the footer, the float button and the overlay, in that order.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            refreshLoadMoreFooter();
            updateFloatButtonVisibility();
            updateTopButtons();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * Runs on the Timer thread: it asks the view model which visible or read items have expired
     * and, if there are any, reports them on the main thread through handler.
     */
    public class RefreshTimerTask extends TimerTask {

        @Override
        public void run() {
            if (adapter == null) {
                return;
            }
            List<RecommendData> allVisibleItems = adapter.getVisibleItems();
            List<RecommendData> readItems = adapter.getReadItems();
            // items is final so the posted Runnable can use it; an empty list skips the post.
            final List<RecommendData> items = viewModel.drainExpired(allVisibleItems, readItems);
            if (items.isEmpty()) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportDotsExposure(items);
                }
            });
        }

    }
}
