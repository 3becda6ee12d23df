/*
 * Shows a home screen with a swipeable list of recently used resource records above a tabbed pager
 * of channel pages. onCreate gets the view model and registers an activity callback. onCreateView
 * then builds the views, attaches the EventBus and LiveData observers, binds the listeners and
 * starts loading, in that order. Channel lists from the view model go through buildChannelPages,
 * and records from getRecentLogs fill the record adapter. Pull-to-refresh, sign-in and sign-out,
 * and the host activity starting or stopping all fan out to the RecommendFragment pages. The
 * static configChecked flag limits the micro config fetch to once per signed-in session across all
 * instances.
 */
package app.home.channelfilter;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.config.HomePageConfigManager;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage.RecommendType;
import com.elnoren.mobile.study.home.mainpage.Viewmodel.MainPage2ViewModel;
import com.elnoren.mobile.study.home.mainpage.adapter.MainPageRecordAdapter;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage.view.HomePageHeader;
import com.elnoren.mobile.study.home.mainpage.view.HomePageSwipeRecyclerView;
import com.elnoren.mobile.study.home.mainpage.view.ScalePagerTitleView;
import com.elnoren.mobile.study.record.ui.CommonRecordSortActivity;
import com.elnoren.study.account.AccountManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.umeng.analytics.MobclickAgent;

import app.core.AppConfig;
import app.account.login.AccountAdapter;
import app.network.Resource2;
import app.widget.ToastUtils2;
import app.lifecycle.ActivityCallbacks;
import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.AppManager;
import app.lifecycle.CustomDialog;
import app.lifecycle.WeakHandlerFragment;
import app.util2.CommonUtils2;
import app.speech.ScreenUtils;
import app.note.detail2.DynamicListFragment;
import app.verify.reserved.ReservedPlaceholder;
import e.g.u.f2.location.WebViewerLauncher;
import app.home.ads.MicroConfigCallback;
import app.home.flag.ToggleState;
import app.home.mainpage.callback.LoadStateListener;
import app.home.mainpage.callback.ResourceListener;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own listener for the record list and the list button: item clicks,
 * swipe-menu clicks, long clicks, list-button clicks and pull-to-refresh all come back to methods
 * on this instance.
 */
public class MainPageFragment extends WeakHandlerFragment implements OnItemClickListener,
        OnItemMenuClickListener, View.OnClickListener, OnRefreshListener, OnItemLongClickListener {

    /**
     * Captured on attach and later used as the context for the toast shown after a record is
     * pinned.
     */
    public Activity activity;

    public MainPage2ViewModel viewModel;
    public HomePageSwipeRecyclerView homeRecyclerView;
    public SmartRefreshLayout refreshLayout;
    public AppBarLayout appBarLayout;
    public TextView listButton;
    public LinearLayoutManager layoutManager;
    public HomePageHeader header;
    public ChannelPagerAdapter pagerAdapter;
    public MainPageRecordAdapter recordAdapter;
    public MagicIndicator magicIndicator;
    public ViewPager viewPager;
    /**
     * Static, so it is shared by every instance. It is set once the micro config has been
     * requested for a signed-in user, and cleared on sign-out so the next sign-in requests it
     * again.
     */
    public static boolean configChecked;
    /**
     * Main-looper handler used to delay the records reload that follows clearing a record.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        // Drops a second tap that comes too quickly, so the channel screen is not opened twice.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (v == listButton) {
            // Builds a new list holding the adapter's channels, so the channel screen gets its own
            // list. If the pager adapter is not built yet, an empty list is passed.
            ArrayList<ChannelItem> list = new ArrayList<>();
            if (pagerAdapter != null) {
                list.addAll(pagerAdapter.getChannels());
            }
            RecommendJumper.openChannels(getActivity(), list);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before onCreateView, because observeData and loadHomeData use
        // it right away.
        initViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_page, container, false);
        // The views must be found first, because observeData, bindListeners and loadHomeData all
        // use the header, record adapter, refresh layout and pager. Loading runs last so its
        // results reach observers that are already attached.
        initView(view);
        observeData();
        bindListeners();
        loadHomeData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in observeData, bindListeners and initViewModel.
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeAccountListener(this);
        HomePageConfigManager.getInstance().removeConfigListener(this);
        AppManager.getInstance().removeActivityCallback(activityListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads recent records on each resume; recordsObserver puts the result into the list.
        viewModel.loadRecentUse();
    }

    /**
     * When homeType is nonzero, a signed-in user gets the micro config fetched once, with
     * configChecked as the guard. When homeType is 0, only the header is refreshed.
     */
    @Subscribe
    public void onUpdateConfig(ReservedPlaceholder reservedPlaceholder) {
        if (AppConfig.homeType != 0) {
            if (!AccountManager.getInstance().isGuest() && !configChecked) {
                HomePageConfigManager.getInstance().fetchMicroConfig();
                configChecked = true;
            }
        } else {
            header.refresh();
        }
    }

    /**
     * Decides how pages react to the refresh check. needFresh is true only when the result
     * succeeded, its status is true and updateLoadTag returns true. In that case the current
     * RecommendFragment refreshes now and every other one is marked not loaded. Otherwise a
     * pull-to-refresh (needRefresh true) still refreshes the current page, and a plain check just
     * finishes the refresh indicator. Example: with 3 pages, page 1 current and needFresh true,
     * page 1 gets onRefresh and pages 0 and 2 get setDataLoaded(false).
     */
    public void fetchRefreshData(boolean needRefresh) {
        viewModel.fetchRefreshData().observe(this, new Observer<Resource2<ResponseData<RefreshData>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseData<RefreshData>> listResource) {
                // Loading emissions are skipped, so the decision waits for the final result.
                if (listResource.isLoading()) {
                    return;
                }
                boolean needFresh = false;
                if (listResource.isSuccess()) {
                    ResponseData<RefreshData> response = listResource.data;
                    if (response != null && response.isStatus()) {
                        RefreshData content = response.getData();
                        needFresh = viewModel.updateLoadTag(content);
                    }
                }
                if (needFresh) {
                    int currentPage = viewPager.getCurrentItem();
                    Fragment fragment;
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        fragment = pagerAdapter.getItem(i);
                        if (currentPage == i) {
                            if (fragment instanceof RecommendFragment) {
                                ((RecommendFragment) fragment).onRefresh();
                            }
                        } else {
                            if (fragment instanceof RecommendFragment) {
                                ((RecommendFragment) fragment).setDataLoaded(false);
                            }
                        }
                    }

                } else {
                    // needRefresh is true only when the call comes from refreshCurrentPage,
                    // meaning the user pulled to refresh.
                    if (needRefresh) {
                        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                        if (fragment instanceof RecommendFragment) {
                            ((RecommendFragment) fragment).onRefresh();
                        }
                    } else {
                        // Without this, a check that finds nothing new would leave the
                        // pull-to-refresh spinner running.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                    }
                }
            }
        });
    }


    @Subscribe
    public void refreshRecords(ToggleState toggleState) {
        if (toggleState != null && toggleState.enabled) {
            viewModel.loadRecentUse();
        }
    }

    /**
     * Scrolls the selected page back to its top, passing false to RecommendFragment pages and
     * calling backToTop on the dynamic list. Other page types are left alone.
     */
    public void reloadCurrentPage() {
        Fragment fragment = ((ChannelPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        if (fragment instanceof RecommendFragment) {
            ((RecommendFragment) fragment).scrollToTop(false);
        } else if (fragment instanceof DynamicListFragment) {
            ((DynamicListFragment) fragment).backToTop();
        }
    }

    /**
     * Puts the app bar back at offset 0 through its behavior. Nothing happens when the offset is
     * already 0 or when the layout params carry no AppBarLayout.Behavior.
     */
    public void resetAppBarOffset() {
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarBehavior = (AppBarLayout.Behavior) behavior;
            if (appBarBehavior.getTopAndBottomOffset() != 0) {
                appBarBehavior.setTopAndBottomOffset(0);
            }
        }
    }


    @Override
    public void onItemLongClick(View itemView, int position) {
        Object object = recordAdapter.getItem(position);
        if (object instanceof ResourceLog) {
            ResourceLog record = (ResourceLog) object;
            if (record.getTopSign() == 1) {
                CommonRecordSortActivity.start(getContext());
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        viewModel.loadRecentUse();
        refreshIfEnabled();
        refreshCurrentPage();
    }

    /**
     * Forwards ViewPager scroll and selection events to the tab indicator so the tabs follow
     * swipes. It is registered in initView.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            magicIndicator.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            magicIndicator.onPageSelected(position);
        }
    };

    /**
     * Builds one title view per pager page. The count is read from the pager's adapter, so
     * initPager sets that adapter before attaching this navigator adapter.
     */
    public CommonNavigatorAdapter tabAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return viewPager.getAdapter().getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ScalePagerTitleView scalePagerTitleView = new ScalePagerTitleView(context);
            scalePagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
            scalePagerTitleView.setTextSize(17);
            scalePagerTitleView.setNormalColor(context.getResources().getColor(R.color.color_333333));
            scalePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.elnoren_blue));
            // index is final and captured, so each tab selects its own page.
            scalePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            return scalePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // A line of fixed width (16dp wide, 3dp high, 2dp corner radius) drawn in the selected
            // color; MODE_EXACTLY makes the indicator use the set line width.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(context.getResources().getColor(R.color.elnoren_blue));
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setRoundRadius(ScreenUtils.dpToPx(context,2));
            indicator.setLineHeight(ScreenUtils.dpToPx(context,3));
            indicator.setLineWidth(ScreenUtils.dpToPx(context,16));
            return indicator;
        }
    };

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MainPage2ViewModel.class);
        // Registered here in onCreate and removed in onDestroyView.
        AppManager.getInstance().addActivityCallback(activityListener);
    }

    /**
     * Runs on view creation and again on sign-in. It refreshes the header, requests the micro
     * config once for signed-in users when homeType is nonzero, loads ads and channels, then runs
     * a refresh check without forcing a page refresh.
     */
    private void loadHomeData() {
        header.refresh();
        if (!AccountManager.getInstance().isGuest() && !configChecked) {
            if (AppConfig.homeType != 0) {
                HomePageConfigManager.getInstance().fetchMicroConfig();
                configChecked = true;
            }
        }
        refreshIfEnabled();
        // The observer is attached before loadChannelData, so the list from loadLastChannel and
        // the list later delivered to channelObserver both rebuild the pages.
        observeChannels();
        viewModel.loadChannelData();
        fetchRefreshData(false);
    }

    private void refreshIfEnabled() {
        // homeType 0 turns off the recommend ads request, so adsObserver gets nothing from this
        // path.
        if (AppConfig.homeType == 0) {
            return;
        } else {
           viewModel.loadRecommendAds();
        }
    }

    // Recommend pages reload through the refresh check, the dynamic list refreshes itself
    private void refreshCurrentPage() {
        Fragment fragment = ((ChannelPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        if (fragment instanceof RecommendFragment) {
            fetchRefreshData(true);
        } else if (fragment instanceof DynamicListFragment) {
            ((DynamicListFragment) fragment).refreshData();
        }
    }

    /**
     * The account and config listeners are registered against this fragment, which is the key
     * onDestroyView uses to remove them.
     */
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        recordAdapter.setItemClickListener(recordListener);
        recordAdapter.setExpandListener(recordAdapterListener);
        header.setOnHomeHeaderClickListener(searchListener);
        AccountManager.getInstance().addAccountListener(this, accountListener);
        HomePageConfigManager.getInstance().addConfigListener(this, microConfigListener);
        listButton.setOnClickListener(this);
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_home_page);
        // The layout is used only for pull-to-refresh; loading more from the bottom is off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        homeRecyclerView = view.findViewById(R.id.rv_home_page);
        layoutManager = new LinearLayoutManager(getContext());
        homeRecyclerView.setLayoutManager(layoutManager);
        header = new HomePageHeader(getContext());
        homeRecyclerView.addHeaderView(header);
        homeRecyclerView.setAutoLoadMore(true);
        homeRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        homeRecyclerView.setOnItemClickListener(this);
        homeRecyclerView.setOnItemMenuClickListener(this);
        // Zero durations make the wholesale notifyDataSetChanged updates redraw at once, with no
        // change, add or remove animations.
        if (homeRecyclerView.getItemAnimator() != null) {
            homeRecyclerView.getItemAnimator().setChangeDuration(0);
            homeRecyclerView.getItemAnimator().setRemoveDuration(0);
            homeRecyclerView.getItemAnimator().setAddDuration(0);
        }
        // Starts with no data; recordsObserver and the expand listener fill it later.
        recordAdapter = new MainPageRecordAdapter(getContext(), null);
        homeRecyclerView.setAdapter(recordAdapter);
        magicIndicator = view.findViewById(R.id.tabs_home_page);
        viewPager = view.findViewById(R.id.vp_home_page);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Needs viewPager and magicIndicator, so it must come after both are found.
        initPager();
        appBarLayout = view.findViewById(R.id.ab_layout_home);
        listButton = view.findViewById(R.id.tv_list);
    }

    private void initPager() {
        // The child fragment manager makes the channel pages children of this fragment.
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(tabAdapter);
        // With adjust mode off, tabs keep their own width instead of being spread evenly. The
        // indicator is placed on top.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setIndicatorOnTop(true);
        magicIndicator.setNavigator(commonNavigator);
        // Marks tab 0 as selected at the start, before any page-change event arrives.
        magicIndicator.onPageSelected(0);
    }

    private void observeChannels() {
        LiveData<ChannelData> liveData = viewModel.loadLastChannel();
        liveData.observe(this, new Observer<ChannelData>() {

            @Override
            public void onChanged(@Nullable ChannelData channelData) {
                // A null channel list is ignored, so existing pages stay.
                if(channelData!=null){
                    List<ChannelItem> channels = channelData.getSubscribed();
                    buildChannelPages(channels);
                }
            }
        });
    }


    private void notifyRecordChanged() {
        // RecyclerView throws an IllegalStateException if notifyDataSetChanged is called while it
        // computes layout, so in that case the call is posted to run afterward.
        if (homeRecyclerView.isComputingLayout()) {
            homeRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recordAdapter.notifyDataSetChanged();
                }
            });
        } else {
            recordAdapter.notifyDataSetChanged();
        }
    }

    private void launchMicroApp() {
        // Logs an analytics event, then opens the micro app page in the web viewer under the
        // localized title.
        MobclickAgent.onEvent(AppManager.getInstance().getApp(), "home_mApp");
        String title = getString(R.string.string_home_micro_app);
        String url = "https://home-yd.portal.example/home/getHomePage?incode=app&v=1";
        WebViewerLauncher.openWebViewer(getContext(), title, url);
    }

    private void observeData() {
        // The EventBus registration here pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        viewModel.getRecentLogs().observe(this, recordsObserver);
        viewModel.getRecommendAdsLiveData().observe(this, adsObserver);
        viewModel.getChannelLiveDataView().observe(this, channelObserver);
    }

    public ResourceListener recordListener = new ResourceListener() {
        @Override
        public void onResourceLog(ResourceLog resourceLog) {
            // topSign 0 pins the record straight away; topSign 1 asks for confirmation before
            // unpinning. Any other value does nothing.
            if (resourceLog.getTopSign() == 0) {
                applyRecordTop(resourceLog, 1);
            } else if (resourceLog.getTopSign() == 1) {
                showUnsignDialog(resourceLog);
            }
        }

        @Override
        public void onDataChanged() {

        }

        @Override
        public void onRefresh() {
            // The adapter's refresh callback opens the micro app page.
            launchMicroApp();
        }
    };


    public MainPageRecordAdapter.OnExpandToggleListener recordAdapterListener = new MainPageRecordAdapter.OnExpandToggleListener() {
        @Override
        public void onExpandToggle(int expandType) {
            // Rebuilds the record list for the chosen expand type, replaces the adapter contents,
            // and resets the app bar so the list is not left scrolled off.
            List<ResourceLog> logs = viewModel.buildRecentList(expandType);
            recordAdapter.replaceRecords(logs);
            recordAdapter.notifyDataSetChanged();
            resetAppBarOffset();
        }
    };

    /**
     * Uses the subscribed list when the response status is true and the list is non-null.
     * Otherwise it may fall back to a fixed two-channel list.
     */
    public Observer<ResponseData<ChannelData>> channelObserver = new Observer<ResponseData<ChannelData>>() {
        @Override
        public void onChanged(@Nullable ResponseData<ChannelData> response) {
            if (response != null && response.isStatus()) {
                ChannelData channelData = response.getData();
                if (channelData != null && channelData.getSubscribed() != null) {
                    List<ChannelItem> channels = channelData.getSubscribed();
                    buildChannelPages(channels);
                    return;
                }
            }
            // The fallback applies only when no pages exist yet, so a failed reload keeps the
            // pages already shown. It has two channels: recommend (id 0) and focus (id -1), and
            // buildChannelPages turns id -1 into a DynamicListFragment.
            if (pagerAdapter.getChannels().isEmpty()) {
                List<ChannelItem> subscribedList = new ArrayList<>();
                ChannelItem recommendItem = new ChannelItem(0, getString(R.string.string_home_recommend));
                ChannelItem focusItem = new ChannelItem(-1, getString(R.string.string_home_Focus));
                subscribedList.add(recommendItem);

                subscribedList.add(focusItem);
                buildChannelPages(subscribedList);
            }

        }
    };

    public MicroConfigCallback microConfigListener = new MicroConfigCallback() {
        @Override
        public void onMicroConfig(MicroConfig microConfig) {
            // The config can arrive before the header exists or with no data; either case is
            // skipped.
            if (header != null && microConfig != null) {
                header.setWeiServer(microConfig.getWeiSever());
            }
        }
    };

    public AccountAdapter accountListener = new AccountAdapter() {

        @Override
        public void onSignedIn() {
            // isAdded guards against account events that arrive while the fragment is detached.
            if (isAdded()) {
                loadHomeData();
                // Every RecommendFragment is told to refresh when it is next shown, after the home
                // data reloads.
                for (int x = 0; x < pagerAdapter.getCount(); x++) {
                    Fragment fragment = pagerAdapter.getItem(x);
                    if (fragment instanceof RecommendFragment) {
                        ((RecommendFragment) fragment).refreshOnShow();
                    }
                }
            }
        }

        @Override
        public void onSignedOut() {
            // Cleared before the isAdded check, so even a detached fragment makes the next sign-in
            // fetch the config again.
            configChecked = false;
            if (isAdded()) {
                // The records are cleared first, and notifyRecordChanged then redraws without
                // breaking an ongoing layout pass. Each RecommendFragment is then cleared and
                // reloaded.
                recordAdapter.clearRecords();
                notifyRecordChanged();
                for (int x = 0; x < pagerAdapter.getCount(); x++) {
                    Fragment fragment = pagerAdapter.getItem(x);
                    if (fragment instanceof RecommendFragment) {
                        ((RecommendFragment) fragment).clearAndRefresh();
                    }
                }
            }
        }

    };

    public Observer<List<ResourceLog>> recordsObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> recentLogs) {
            // A null list is ignored; otherwise the whole record list is replaced.
            if (recentLogs != null) {
                recordAdapter.replaceRecords(recentLogs);
                recordAdapter.notifyDataSetChanged();
            }
        }
    };

    public Observer<RecommendAdsData> adsObserver = new Observer<RecommendAdsData>() {
        @Override
        public void onChanged(@Nullable RecommendAdsData data) {
            if (data != null) {
                // The search entry is shown only when isSearch equals 1.
                header.setSearchVisible(data.isSearch == 1);
            }
        }
    };

    public HomePageHeader.HeaderClickListener searchListener = new HomePageHeader.HeaderClickListener() {
        @Override
        public void onSearchClick() {
            MobclickAgent.onEvent(AppManager.getInstance().getApp(), "home-search");
            RecommendAdsData data = viewModel.getRecommendAds();
            String title = getString(R.string.string_home_search_information);
            String url = "https://m.portal.example/mobile/searchbox";
            // A non-blank searchUrl from the ads data replaces the default search page; the title
            // is the same either way.
            if (data != null && !CommonUtils2.isBlank(data.searchUrl)) {
                url = data.searchUrl;
                WebViewerLauncher.openWebViewer(getContext(), title, url);
            } else {
                WebViewerLauncher.openWebViewer(getContext(), title, url);
            }
        }
    };

    /**
     * Gives only record rows a swipe menu: a single delete item on the right. Rows of other types
     * get no menu.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // One Paint is reused only to measure the menu text width.
        public Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            if (recordAdapter.getItemViewType(viewType) == RecommendType.AdapterType.ITEM_TYPE_RECORD.ordinal()) {
                //right
                SwipeMenuItem clearItem = createMenuItem(getString(R.string.public_delete_record), getResources().getColor(com.fanzhou.R.color.common_delete));
                rightMenu.addMenuItem(clearItem);
            }
        }

        private SwipeMenuItem createMenuItem(String title, int color) {
            paint.setTextSize(ScreenUtils.spToPx(getContext(), 14));
            // The width is the title measured at 14sp plus 24dp. Example: on a density-2 screen, a
            // 56px title gives 56 + 48 = 104px.
            int itemWidth = (int) paint.measureText(title) + ScreenUtils.dpToPx(getContext(), 24);
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(color)
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(itemWidth)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

    };


    /**
     * Given to every RecommendFragment in buildChannelPages. setRefreshing finishes
     * pull-to-refresh with the page's success flag, and reload resets the app bar.
     */
    public LoadStateListener recordItemListener = new LoadStateListener() {
        @Override
        public void setRefreshing(boolean isRefresh) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(isRefresh);
            }
        }

        @Override
        public void reload() {
            resetAppBarOffset();
        }
    };

    public ActivityCallbacks activityListener = new ActivityLifecycleAdapter() {

        @Override
        public void onActivityStarted(Activity activity) {
            // Each RecommendFragment is told the host activity started. Channels are reloaded only
            // if the view model has none, and a refresh check then runs without forcing a refresh.
            for (int x = 0; x < pagerAdapter.getCount(); x++) {
                Fragment fragment = pagerAdapter.getItem(x);
                if (fragment instanceof RecommendFragment) {
                    ((RecommendFragment) fragment).onHostVisible(activity);
                }
            }
            if (viewModel.getChannelData() == null) {
                viewModel.loadChannelData();
            }
            fetchRefreshData(false);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            super.onActivityStopped(activity);
            // Each RecommendFragment is told the host activity stopped.
            for (int x = 0; x < pagerAdapter.getCount(); x++) {
                Fragment fragment = pagerAdapter.getItem(x);
                if (fragment instanceof RecommendFragment) {
                    ((RecommendFragment) fragment).onHostHidden(activity);
                }
            }
        }
    };


    /**
     * Asks for confirmation before unpinning a record; the negative button does nothing, so the
     * record stays pinned.
     */
    private void showUnsignDialog(final ResourceLog resourceLog) {
        String title = getString(R.string.string_home_unsign_record);
        String positive = getString(R.string.string_home_unsign);
        String negative = getString(R.string.validate_listview_Cancel);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // -1 is DialogInterface.BUTTON_POSITIVE, so only the confirm button sets topSign
                // back to 0.
                if (which == -1) {
                   applyRecordTop(resourceLog, 0);
                }
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        showConfirmDialog(title, positive, negative, positiveListener, negativeListener);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        Object object = recordAdapter.getItem(position);
        if (object instanceof ResourceLog) {
            ResourceLog record = (ResourceLog) object;
            if ("id_footer_recent_use".equals(record.getCataid())) {
                return;
            } else {
                ResourceOpener.getInstance(getContext()).openResource(getActivity(), this, record.getResource());
            }
        }
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int position) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        Object object = recordAdapter.getItem(position);
        if (object instanceof ResourceLog) {
            showClearDialog(menuBridge, (ResourceLog) object);
        }
    }

    /**
     * Shared confirmation dialog. It is marked not cancelable, and the caller's listeners handle
     * the two buttons.
     */
    private void showConfirmDialog(String message, String positiveText, String negativeText,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener) {
        CustomDialog customDialog = new CustomDialog(getContext());
        customDialog.setMessage(message);
        customDialog.setPositiveButton(positiveText, positiveListener);
        customDialog.setNegativeButton(negativeText, negativeListener);
        customDialog.setCancelable(false);
        customDialog.show();
    }

    /**
     * Both buttons close the swipe menu; only the positive one also starts clearing the record.
     */
    private void showClearDialog(final SwipeMenuBridge menuBridge, final ResourceLog resourceLog) {
        String title = getString(R.string.string_home_clear_record);
        String positive = getString(R.string.string_home_clear);
        String negative = getString(R.string.validate_listview_Cancel);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                observeRecordState(resourceLog);
                menuBridge.closeMenu();
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               menuBridge.closeMenu();
            }
        };
        showConfirmDialog(title, positive, negative, positiveListener, negativeListener);
    }

    /**
     * Clears a record. When updateRecentLogState reports TRUE, the records reload after 200ms
     * through the main handler.
     */
    private void observeRecordState(ResourceLog resourceLog) {
        LiveData<Boolean> updateSign = viewModel.updateRecentLogState(resourceLog);
        updateSign.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean signFlag) {
                if (signFlag == Boolean.TRUE) {
                    handler.postDelayed(() -> viewModel.loadRecentUse(), 200);
                }
            }
        });
        // A pinned record is also submitted with topSign 0, so its pin is dropped along with it.
        // The result of that submission is not used.
        if (resourceLog.getTopSign() == 1) {
            viewModel.submitRecentLog(resourceLog, 0).observe(this, new Observer<Resource2<String>>() {
                @Override
                public void onChanged(@Nullable Resource2<String> stringResource) {

                }
            });
        }
    }


    /**
     * Pins (1) or unpins (0) a record. An analytics event is logged only when pinning. When the
     * local update reports TRUE, a toast shows and the records reload. The change is submitted
     * regardless, and that result is not used.
     */
    private void applyRecordTop(ResourceLog resourceLog, int topSign) {
        if (topSign == 1) {
            MobclickAgent.onEvent(AppManager.getInstance().getApp(), "home_top");
        }
        LiveData<Boolean> updateTopSign = viewModel.updateRecentLog(resourceLog, topSign);
        updateTopSign.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean topFlag) {
                if (topFlag == Boolean.TRUE) {
                    ToastUtils2.showToast(activity, "");
                    viewModel.loadRecentUse();
                }
            }
        });
        viewModel.submitRecentLog(resourceLog, topSign).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> stringResource) {

            }
        });

    }

    /**
     * Builds one page per channel: id -1 becomes a DynamicListFragment, and every other id a
     * RecommendFragment wired to recordItemListener. A null or empty list leaves the current pages
     * alone.
     */
    private void buildChannelPages(List<ChannelItem> channels) {
        if (channels != null && !channels.isEmpty()) {
            // The offscreen limit equals the channel count, so every page stays alive. This lets
            // the loops over pagerAdapter reach pages that are not on screen.
            viewPager.setOffscreenPageLimit(channels.size());
            List<Fragment> fragments = new ArrayList<>();
            for (ChannelItem channel : channels) {
                if (channel.getId() == -1) {
                    DynamicListFragment fragment = new DynamicListFragment();
                    fragments.add(fragment);
                } else {
                    RecommendFragment fragment = RecommendFragment.newInstance(channel);
                    fragment.setListener(recordItemListener);
                    fragments.add(fragment);
                }
            }
            pagerAdapter.setPages(fragments, channels);
            // The tab navigator is notified after the pager adapter so the tab titles match the
            // new pages.
            tabAdapter.notifyDataSetChanged();
        }
    }
}
