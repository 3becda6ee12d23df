/*
 * Shows one channel's recommendation feed in a paged list, loading pages through a view model and
 * reacting to taps on items, columns, praise buttons and an uninterested popup. The view model's
 * data helper is the shared state: the adapter is built over it, and handlers change it and then
 * redraw, mostly through refreshAdapter. Page results come back through one observed response
 * stream, set up in onCreateView, while the lazy first load, pull-to-refresh and load-more all go
 * through refreshRecommend. A background timer runs only while the fragment is the visible page
 * and hands viewed items to the view model on the main thread. Lifecycle order matters: the view
 * model is made in onCreate, before initView builds the adapter over its helper.
 */
package app.home.channelfilter;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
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
import android.widget.RelativeLayout;

import com.android.common.utils.CommonUtils;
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
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage.view.HomePageSwipeRecyclerView;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import study.home.mainpage.recommend.RecommendAdapter;
import app.home.mainpage.callback.ColumnListener;
import app.home.mainpage.callback.LoadStateListener;
import app.home.mainpage.callback.RecommendListener;
import app.home.mainpage.holder.WebCardViewHolder;
import app.chat.mediapick.JsNotificationHandler;
import app.cloud.upload.CloudChooseHelper;
import app.course.list.ResourceCollector;
import app.lifecycle.AppManager;
import app.log.Logger;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.speech.ScreenUtils;
import app.widget.ToastUtils2;
import app.webapp.jsbridge.CopyMenuItem;
import app.webapp.jsbridge.DeleteMenuItem;
import app.webapp.jsbridge.ForwardMenuItem;
import app.webapp.jsbridge.SubscribeResJsBridge;
import app.webapp.jsbridge.UserInfoJsBridge;
import app.user.detail.UserInfoLauncher;
import e.g.u.f2.location.WebViewerLauncher;
import topic.body.GroupJoiner;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendFragment extends LazyFragment implements SwipeRecyclerView.LoadMoreListener, OnItemClickListener, View.OnClickListener {

    /**
     * Request code for the friend validation screen; onActivityResult redraws the list when it
     * returns RESULT_OK. Both request codes fit in 16 bits, the range the support library allows
     * for fragment requests.
     */
    public static final int REQUEST_CODE_VALIDATE_FRIEND = 0xFF04;

    /**
     * Request code for the user info screen; its result triggers a redraw only when it returns
     * RESULT_OK with a non-null Intent.
     */
    public static final int REQUEST_CODE_USER_INFO = 0xFF05;

    // Runs every 5 s while visible; reports the items the view model selects from the visible and read ones.
    public class PollTask extends TimerTask {
        /**
         * Runs on the Timer's own thread, not the main thread, so the UI-bound work, observeDots,
         * is posted to the main-looper handler; an empty selection skips that post entirely. A
         * null adapter means the view has not been built yet, and the tick does nothing.
         */
        @Override
        public void run() {
            if (adapter == null) {
                return;
            }
            List<RecommendData> displayedItems = adapter.getVisibleItems();
            List<RecommendData> clickedItems = adapter.getReadItems();
            final List<RecommendData> result = viewModel.drainExpired(displayedItems, clickedItems);
            if (result.isEmpty()) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    observeDots(result);
                }
            });
        }
    }

    /**
     * Cached in onAttach and used by the column, cloud and group callbacks; those callbacks check
     * isAdded before using it.
     */
    public Activity mActivity;
    public RelativeLayout containerLayout;
    public HomePageSwipeRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public LoadMoreFooter loadMoreFooter;
    public RecommendViewModel viewModel;
    public RecommendAdapter adapter;
    public HomePageFloatButton backToTopButton;
    public UninterestedPopup popup;
    /**
     * Bound to the main looper so PollTask, which runs off the main thread, can hand results back
     * to the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Scroll distance in pixels, set to twice the screen height in initViewModel, past which the
     * back-to-top button appears.
     */
    public int scrollThreshold;
    /**
     * Optional host callback for refresh and reload; every use checks it for null.
     */
    public LoadStateListener listener;

    /**
     * Recreated on each startTimer, because a cancelled Timer or TimerTask cannot be scheduled
     * again; both are null while the timer is stopped.
     */
    public Timer timer;
    public PollTask timerTask;
    /**
     * Item whose uninterested popup is open, set by onRecommendViewClick and read when the popup
     * reports a choice; cleared after a successful report response.
     */
    public RecommendData selectedData;

    /**
     * Receives every page result from the view model's response stream. A response with data is
     * stored in the helper, with the initial flag true when no channel is set or the channel id is
     * 0, and load-more is re-armed from isLastPage. A null response or null data ends load-more,
     * updates the footer and calls setDataLoaded(false) when the helper holds no items. The host
     * listener hears about refreshing only when the filter is off.
     */
    public Observer<RecommendResponse> recommendObserver = new Observer<RecommendResponse>() {
        @Override
        public void onChanged(@Nullable RecommendResponse response) {
            if (response != null && response.getData() != null) {
                boolean initial = viewModel.getCurrentChannel() == null || viewModel.getCurrentChannel().getId() == 0;
                viewModel.getDataHelper().setRecommendData(response.getData(), viewModel.isFilterOn(), initial);
                if (!viewModel.isFilterOn() && listener != null) {
                    listener.setRefreshing(true);
                }
                recyclerView.resetLoadMoreState(false, !viewModel.isLastPage());
                refreshAdapter();
            } else {
                if (!viewModel.isFilterOn() && listener != null) {
                    listener.setRefreshing(false);
                }
                recyclerView.onNoMoreData();
                updateLoadMoreState();
                if (viewModel.getDataHelper().getItemCount() <= 0) {
                    setDataLoaded(false);
                }
            }
        }
    };

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        // Each scroll event re-evaluates both the load-more footer and the back-to-top button,
        // since both depend on the visible positions.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateLoadMoreState();
            updateBackToTopButton();
        }
    };

    /**
     * Handlers for column cards inside the feed, registered on the adapter in bindListeners.
     */
    public ColumnListener columnListener = new ColumnListener() {
        @Override
        public void onMoreClick(RecommendData item) {
            WebViewerLauncher.openFromFragment(RecommendFragment.this, "", item.getMoreLink());
        }

        @Override
        public void onColumnClick(ColumnData item) {
            // The fast-click guard keeps a double tap from opening the resource twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Resource resource = item.getResource();
            openResourceDirect(resource);
        }

        @Override
        public void onColumnLongPress(ColumnData item) {
            openColumnResource(item);
        }

        // Toggles a column using its status: 1 asks ResourceCollector to confirm removal, any
        // other value lets the user pick a cloud folder and passes the chosen folder on. A blank
        // source data string ends the call, since both paths send it. The status itself changes
        // only in the success callbacks of quitColumn and attachCloudFile.
        @Override
        public void onColumnSelected(final ColumnData item) {
            if (!CommonUtils2.isNotBlank(item.getSourceData())) {
                return;
            }
            if (item.getStatus() == 1) {
                quitColumn(item);
            } else {
                CloudChooseHelper.launch(mActivity, new CloudChooseHelper.FolderChooseCallback() {
                    @Override
                    public void onChosen(DalneTiaFile1 folder, DalneTiaFile1 file) {
                        attachCloudFile(item, folder);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }

        @Override
        public void onColumnDetail(ColumnData item) {
            joinGroup(item);
        }
    };

    /**
     * Handlers for recommendation cards, registered on the adapter in bindListeners.
     */
    public RecommendListener recommendListener = new RecommendListener() {
        @Override
        public void onRecommendSelected(RecommendData item) {
            String url = item.getSourceUrl();
            if (item.getScholarStyle() == 1) {
                url = item.getOther() == null ? "" : item.getOther().getAvatarUrl();
            } else if (TextUtils.equals("CHAPTER", item.getResourceType())) {
                Resource resource = item.getResource();
                if (resource != null) {
                    Object contents = resource.getContents();
                    if (contents instanceof ResWeb) {
                        ResWeb web = (ResWeb) contents;
                        SourceConfig sourceConfig = web.getSourceConfig();
                        if (sourceConfig != null) {
                            url = sourceConfig.getSubjectLink();
                        }
                    }
                }
            }
            if (CommonUtils2.isBlank(url)) {
                return;
            }
            WebViewerLauncher.openFromFragment(RecommendFragment.this, "", url);
        }

        @Override
        public void onRecommendViewClick(View anchor, RecommendData item) {
            // Remembered so positionListener knows which item the popup's choice applies to.
            selectedData = item;
            showPopup(anchor);
        }

        @Override
        public void onRecommendUrl(String url) {
            UserInfoLauncher.openUserInfoForResult(RecommendFragment.this, url, REQUEST_CODE_USER_INFO);
        }

        @Override
        public void onRecommendLongPress(RecommendData item) {
            RecommendJumper.openResource(getContext(), item);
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
        public void onRecommendPosition(RecommendData item, int position) {
            openFriendValidation("" + item.getCreatorPuid(), position == 0);
        }
    };

    /**
     * Forwards the chosen popup index together with the remembered selectedData to
     * deleteRecommend.
     */
    public UninterestedPopup.UninterestedListener positionListener = new UninterestedPopup.UninterestedListener() {
        @Override
        public void onAction(int index) {
            deleteRecommend(index, selectedData);
        }
    };

    /**
     * Gives every web card's WebView the same five JavaScript bridges (forward, copy, delete,
     * subscribe and user info), each tied to this fragment.
     */
    public WebCardViewHolder.WebBridgeAttacher menuFactory = new WebCardViewHolder.WebBridgeAttacher() {
        @Override
        public void attach(WebView view, List<JsNotificationHandler> bridges) {
            bridges.add(new ForwardMenuItem(getActivity(), RecommendFragment.this, view));
            bridges.add(new CopyMenuItem(RecommendFragment.this, view));
            bridges.add(new DeleteMenuItem(RecommendFragment.this, view));
            bridges.add(new SubscribeResJsBridge(getActivity(), RecommendFragment.this, view));
            bridges.add(new UserInfoJsBridge(getActivity(), view));
        }
    };

    /**
     * Called from onCreate, so the view model and threshold exist before onCreateView builds the
     * adapter over the view model's data helper. Example: a 1920-pixel screen gives a threshold of
     * 3840 pixels.
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RecommendViewModel.class);
        scrollThreshold = ScreenUtils.getScreenHeightPixels(AppManager.getInstance().getApp()) * 2;
    }

    /**
     * Reads the channel stored under the same key newInstance uses; with no arguments the view
     * model's current channel is left as it was. Banner state is cleared in both cases, so the
     * adapter must already exist.
     */
    private void loadChannelArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            ChannelItem item = arguments.getParcelable("channelInfo");
            viewModel.setCurrentChannel(item);
        }
        adapter.clearBannerStates();
    }

    /**
     * Must run after initView, which creates every view and the adapter used here.
     */
    private void bindListeners() {
        backToTopButton.setOnClickListener(this);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.setListener(this);
        adapter.setActionListener(columnListener);
        adapter.setClickListener(recommendListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * RecyclerView throws if notifyDataSetChanged is called while it computes a layout, so in that
     * case the call is deferred to the next message on the view's queue.
     */
    private void refreshAdapter() {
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

    /**
     * Fills the list from the view model's cached response on first load, with the filter and
     * initial flags false; it does not touch load-more or refresh state, which the main response
     * observer handles.
     */
    private void observeRecommendList() {
        viewModel.loadCachedResponse().observe(this, new Observer<RecommendResponse>() {
            @Override
            public void onChanged(@Nullable RecommendResponse response) {
                if (response.getData() != null) {
                    viewModel.getDataHelper().setRecommendData(response.getData(), false, false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The first tick runs 5 s after start, then every 5 s. Stopping first keeps at most one timer
     * running when visibility callbacks repeat.
     */
    private void startTimer() {
        stopTimer();
        timer = new Timer();
        timerTask = new PollTask();
        timer.schedule(timerTask, 5000, 5000);
    }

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

    private void observeRecommendResponse() {
        viewModel.getResponseLiveDataView().observe(this, recommendObserver);
    }

    /**
     * Shows the footer only when the list has more positions than fit on screen. Example: 20
     * adapter items give a last position of 19; with positions 3 to 9 visible the span is 6, so
     * the footer shows. With 5 items all on screen, 4 is not greater than 4 and it hides. It
     * always hides on the last page, and NO_POSITION means nothing is laid out yet.
     */
    private void updateLoadMoreState() {
        if (loadMoreFooter == null) {
            return;
        }
        if (viewModel.isLastPage()) {
            loadMoreFooter.hide();
            return;
        }
        if (recyclerView.getAdapter() != null) {
            int itemCount = recyclerView.getAdapter().getItemCount() - 1;//取到最后的position
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int first = layoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = lastVisibleItemPosition - first;
            if (itemCount > visibleItemCount && lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    /**
     * Estimates scroll distance as the first visible position times that row's height, minus its
     * top offset, taking rows above to share that height. Example: position 10, height 400, top
     * -100 gives 4100, which passes a 3840 threshold. Between zero and the threshold the button
     * keeps its current state, so it does not flicker near the threshold.
     */
    private void updateBackToTopButton() {
        int first = layoutManager.findFirstVisibleItemPosition();
        View item = layoutManager.findViewByPosition(first);
        if (item != null) {
            int scrollDy = first * item.getHeight() - item.getTop();
            if (scrollDy >= scrollThreshold) {
                backToTopButton.show();
            } else if (scrollDy == 0) {
                backToTopButton.hide();
            }
        } else {
            backToTopButton.hide();
        }
    }

    /**
     * Uses viewModel, so onCreate must have run. The footer is both added as a footer and set as
     * the load-more view, and it starts hidden until updateLoadMoreState decides. Zero animation
     * durations make data changes redraw without animating rows.
     */
    private void initView(View rootView) {
        backToTopButton = rootView.findViewById(R.id.iv_to_top);
        containerLayout = rootView.findViewById(R.id.rl_container);
        recyclerView = rootView.findViewById(R.id.rv_home_page);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hide();
        recyclerView.setOnItemClickListener(this);
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
            recyclerView.getItemAnimator().setAddDuration(0);
        }
        adapter = new RecommendAdapter(getContext(), viewModel.getDataHelper());
        adapter.setWebCallback(menuFactory);
        recyclerView.setAdapter(adapter);
    }

    /**
     * First load when LazyFragment decides the page is shown: cached data first, then the page
     * counter reset, then a fresh first-page request.
     */
    @Override
    public void onLazyLoad() {
        observeRecommendList();
        viewModel.restoreLoadPage();
        refreshRecommend(false, false);
    }

    /**
     * forced picks a smooth scroll over an instant jump; the host listener, when set, is then
     * asked to reload.
     */
    public void scrollToTop(boolean forced) {
        scrollListToTop(forced);
        if (listener != null) {
            listener.reload();
        }
    }

    /**
     * Does nothing when the fragment is not attached, since the views and arguments may not be
     * ready.
     */
    public void refreshOnShow() {
        if (isAdded()) {
            scrollToTop(false);
            loadChannelArguments();
            loadIfReady();
        }
    }

    /**
     * Empties the shared data helper and redraws, then calls setDataLoaded(false); skipped when
     * the fragment is not attached.
     */
    public void clearAndRefresh() {
        if (isAdded()) {
            viewModel.getDataHelper().clear();
            refreshAdapter();
            setDataLoaded(false);
        }
    }

    /**
     * The channel is stored under channelInfo, the key loadChannelArguments reads on view creation
     * and in refreshOnShow.
     */
    public static RecommendFragment newInstance(ChannelItem item) {
        RecommendFragment recommendFragment = new RecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("channelInfo", item);
        recommendFragment.setArguments(bundle);
        return recommendFragment;
    }

    /**
     * Both known request codes only redraw the list; anything else, including a cancelled result,
     * goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
            refreshAdapter();
        } else if (requestCode == REQUEST_CODE_USER_INFO && resultCode == Activity.RESULT_OK && data != null) {
            refreshAdapter();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    /**
     * Only the back-to-top button is handled here; it jumps instantly to the top and triggers the
     * host reload.
     */
    @Override
    public void onClick(View view) {
        if (CommonUtils.isFastClick()) return;
        if (view.getId() == R.id.iv_to_top) {
            scrollToTop(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
    }

    /**
     * Order matters: views and adapter first, then the response observer, then listeners, then the
     * channel arguments, which need the adapter.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_page_recommend, container, false);
        initView(rootView);
        observeRecommendResponse();
        bindListeners();
        loadChannelArguments();
        return rootView;
    }

    /**
     * Stops the timer so no PollTask tick runs after the view is gone, then unregisters from the
     * config manager and releases the resource opener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HomePageConfigManager.getInstance().removeConfigListener(this);
        stopTimer();
        ResourceOpener.getInstance(getContext()).release();
    }

    /**
     * Pull-to-refresh path: banner states are cleared, the page counter reset and the first page
     * requested with the second flag true, which onLazyLoad and onLoadMore pass as false.
     */
    public void onRefresh() {
        if (!isAdded()) {
            return;
        }
        if (adapter != null) {
            adapter.clearBannerStates();
        }
        viewModel.restoreLoadPage();
        refreshRecommend(false, true);
    }

    /**
     * Called by the list when it reaches the end; requests the next page with the first flag true.
     */
    @Override
    public void onLoadMore() {
        refreshRecommend(true, false);
    }

    /**
     * Only RESOURCE items react to a tap: the resource opens, the item is marked read in the
     * helper, just that row is redrawn, and the click is reported. Other data types and
     * non-RecommendData rows are ignored.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if (CommonUtils.isFastClick()) return;
        Object item = viewModel.getDataHelper().getItem(position);
        if (item instanceof RecommendData) {
            RecommendData data = (RecommendData) item;
            if ("RESOURCE".equals(data.getDataType())) {
                Resource resource = data.getResource();
                openResourceDirect(resource);
                viewModel.getDataHelper().markRead(data);
                adapter.notifyItemChanged(position);
                logDotClick(data);
            }
        }
    }

    /**
     * The timer runs only while the fragment is the visible page; hiding it stops polling.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    /**
     * Restarts polling when the host comes back, but only if this fragment is still the visible
     * page; onHostHidden stops it in every case.
     */
    public void onHostVisible(Activity host) {
        if (getUserVisibleHint()) {
            startTimer();
        }
    }

    public void onHostHidden(Activity host) {
        stopTimer();
    }

    public void scrollListToTop(boolean forced) {
        if (forced) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * The popup is created once on first use and reused; later calls only change the anchor it
     * shows at.
     */
    private void showPopup(View anchor) {
        if (popup == null) {
            popup = new UninterestedPopup();
            popup.init(anchor.getContext());
            popup.setListener(positionListener);
        }
        popup.showAt(anchor);
    }

    private void openColumnResource(ColumnData column) {
        Resource resource = column.getResource();
        openResourceDirect(resource);
    }

    /**
     * Status 1 in the result marks success: the server message is shown and the column's status
     * becomes 1 so the card redraws with it. The callback is dropped once the fragment is
     * detached.
     */
    private void attachCloudFile(final ColumnData column, DalneTiaFile1 file) {
        ResourceCollector.openResourceFile(mActivity, column.getSourceData(), file, new ResourceCollector.ActionCallback() {
            @Override
            public void onLoading(String loading, String requestId) {

            }

            @Override
            public void onResult(String requestId, Result result) {
                if (!isAdded()) {
                    return;
                }
                if (result.getStatus() == 1) {
                    String message = result.getMessage();
                    ToastUtils2.showToast(mActivity, message, true);
                    column.setStatus(1);
                    refreshAdapter();
                }
            }
        });
    }

    /**
     * Mirrors attachCloudFile: a success result sets status 0 and redraws; a null result or a
     * detached fragment is ignored.
     */
    private void quitColumn(final ColumnData column) {
        ResourceCollector.confirmAndRemove(mActivity, column.getSourceData(), new ResourceCollector.ActionCallback() {
            @Override
            public void onLoading(String loading, String requestId) {

            }

            @Override
            public void onResult(String requestId, Result result) {
                if (!isAdded() || result == null) {
                    return;
                }
                if (result.getStatus() == 1) {
                    String message = result.getMessage();
                    ToastUtils2.showToast(mActivity, message, true);
                    column.setStatus(0);
                    refreshAdapter();
                }
            }
        });
    }

    /**
     * The resource contents must be a Group, since they are cast directly. The same callback is
     * set on the joiner and also passed to join. Every branch checks isAdded first, because
     * results may arrive after the fragment is detached; fallback toast text fills in for blank
     * messages.
     */
    private void joinGroup(final ColumnData data) {
        Resource resource = data.getResource();
        if (resource == null) {
            return;
        }
        Group group = (Group) resource.getContents();
        GroupJoiner joiner = GroupJoiner.create(mActivity, group, getLoaderManager(), 1);
        ResourceActionCallback callback = new ResourceActionCallback() {
            @Override
            public void onGroupAction(Group group, String message) {
                if (!isAdded()) {
                    return;
                }
                if (CommonUtils2.isBlank(message)) {
                    message = "您的申请已发送成功";
                }
                ToastUtils2.showToast(mActivity, message);
            }

            @Override
            public void onFirstAction(String message) {
                if (!isAdded()) {
                    return;
                }
                if (!CommonUtils2.isEmpty(message)) {
                    ToastUtils2.showToast(mActivity, message);
                }
                // The equals call is made on the literal, so a null message is handled here too.
                if ("已加入过该小组".equals(message) && data.getStatus() == 0) {
                    // The status moves to 1 only if it was 0, so a column already at another
                    // status is not redrawn.
                    data.setStatus(1);
                    refreshAdapter();
                }
            }

            @Override
            public void onSecondAction(String message) {
                if (!isAdded()) {
                    return;
                }
                if (CommonUtils2.isBlank(message)) {
                    message = "请求发送失败";
                }
                ToastUtils2.showToast(mActivity, message);
            }

            // Final success: status becomes 1, a welcome toast uses the column info's title, and
            // the group list is reloaded in REFRESH mode.
            @Override
            public void onDone() {
                if (!isAdded()) {
                    return;
                }
                data.setStatus(1);
                String message = "欢迎加入" + data.getInfo().getTitle() + "小组，快去留下你的足迹吧";
                ToastUtils2.showToast(mActivity, message);
                refreshAdapter();
                GroupManager.getInstance(mActivity).loadGroups(mActivity, GroupManager.LoadMode.REFRESH);
            }
        };
        joiner.setCallback(callback);
        joiner.join(containerLayout, callback);
    }

    /**
     * A null resource is ignored; opening goes through the shared ResourceOpener, which
     * onDestroyView releases.
     */
    private void openResourceDirect(Resource resource) {
        if (resource != null) {
            ResourceOpener.getInstance(getContext()).openResource(getActivity(), this, resource);
        }
    }

    /**
     * Null data means no item is remembered, so nothing is reported. The row is removed only when
     * the response succeeds and its body reports status true; selectedData is cleared on any
     * successful response.
     */
    private void deleteRecommend(final int index, final RecommendData data) {
        if (data == null) {
            return;
        }
        viewModel.reportRecommend(index, data).observe(this, new Observer<Resource2<ResponseData>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseData> response) {
                if (response.isSuccess()) {
                    ResponseData responseData = response.data;
                    if (responseData != null && responseData.isStatus()) {
                        viewModel.getDataHelper().removeRecommend(data);
                        refreshAdapter();
                    }
                    selectedData = null;
                }
            }
        });
    }

    /**
     * page is true only for load-more and time only for pull-to-refresh; the result arrives
     * through recommendObserver, not a return value.
     */
    private void refreshRecommend(boolean page, boolean time) {
        viewModel.loadRecommendPage(page, time);
    }

    /**
     * display is inverted before it reaches startByPid.
     */
    private void openFriendValidation(String pid, boolean display) {
        ValidateFriendActivity.startByPid(getActivity(), REQUEST_CODE_VALIDATE_FRIEND, pid, !display);
    }

    /**
     * Praise toggle for NOTE items: the flag and count change and redraw before the request, and
     * the view model is told only when the server result is 1. Example: a note at PRAISE_NO with 4
     * praises shows PRAISE_YES and 5 at once. A flag that is neither PRAISE_NO nor PRAISE_YES
     * changes nothing.
     */
    private void togglePraise(final RecommendData recommend) {
        if (!"NOTE".equals(recommend.getResourceType())) {
            return;
        }
        ResNote note = (ResNote) ResourceClassBridge.toResourceInfo(recommend.getResource());
        if (recommend.getIsPraise() == RecommendData.PRAISE_NO) {
            recommend.setIsPraise(RecommendData.PRAISE_YES);
            recommend.setPraiseCount(recommend.getPraiseCount() + 1);
            refreshAdapter();
            viewModel.praiseNote(note).observe(this, new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<PraiseResult>> response) {
                    if (response.isSuccess()) {
                        TData<PraiseResult> praiseResult = response.data;
                        if (praiseResult != null && praiseResult.getResult() == 1) {
                            viewModel.praiseRecommend(recommend);
                        }
                    }
                }
            });
        } else if (recommend.getIsPraise() == RecommendData.PRAISE_YES) {
            recommend.setIsPraise(RecommendData.PRAISE_NO);
            recommend.setPraiseCount(recommend.getPraiseCount() - 1);
            refreshAdapter();
            viewModel.getNotePraise(note).observe(this, new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<PraiseResult>> response) {
                    if (response.isSuccess()) {
                        TData<PraiseResult> praiseResult = response.data;
                        if (praiseResult != null && praiseResult.getResult() == 1) {
                            viewModel.dislikeRecommend(recommend);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports a tapped item; a successful response is only logged.
     */
    private void logDotClick(RecommendData data) {
        viewModel.trackRecommendClick(data).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> response) {
                if (response.isSuccess()) {
                    Logger.debug("click dot" + response.data);
                }
            }
        });
    }

    /**
     * Runs on the main thread via the handler, as observeForever requires. The observer is not
     * tied to the fragment's lifecycle, so it receives the result even after the view is gone.
     */
    private void observeDots(final List<RecommendData> adds) {
        LiveData<Resource2<String>> data = viewModel.reportViewedItems(adds);
        data.observeForever(new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> response) {
                if (response.isSuccess()) {
                    Logger.debug("dot", response.data);
                }
            }
        });
    }

    /**
     * The host sets this to receive refresh and reload calls; it may stay null.
     */
    public void setListener(LoadStateListener listener) {
        this.listener = listener;
    }
}
