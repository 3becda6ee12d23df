/*
 * Shows one channel's article list and, on tap, a swipeable detail pager over the same items,
 * inside a ViewFlipper whose first child is the list and whose second, added on the first tap, is
 * the pager. For RSS and newspaper channels alike, cached items load first when read records
 * exist, then page 1 is fetched online; online items, if any, replace the cached ones, and later
 * pages then come from online. Each task buffers items from onUpdateProgress and hands them to
 * both adapters in onPostExecute. Further pages load when the list or pager hits its end, gated by
 * canLoadMore, onlineLoading and reachedEnd.
 */
package com.elnoren.mobile.rss.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.mobile.rss.RssSiteInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.GestureRelativeLayout;
import com.fanzhou.widget.PullToRefreshListView;

import app.common.storage.PathUtils;
import app.lib.image.loader.ImageLoadListener;
import app.async.DefaultTaskCallback;
import app.async.TaskCallback;
import app.net.http2.GestureCallback;
import app.util2.ImageLoader2;
import app.log.Logger;
import app.net.http2.RssUtils;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.BaseActivity2;
import app.util2.CommonUtils2;
import app.api.ApiUrls3;
import app.group.ProtocolCodes;
import app.course.list.AddSubDialogBuilder;
import app.resource.list.ResourceSelectCallbacks;
import app.core.feature.rss.FontConfig;
import app.bookpage.loader.LoadResult;
import app.mobile.main.rss.RssCacheTask;
import app.mobile.main.rss.RssChannelTask;
import app.mobile.main.rss.RssNewspaperTask;
import app.mobile.main.rss.RssOnlineTask;
import lib.app.main.rss.RssSubscribeTask;
import app.mobile.main.rss.adapter.RssChannelAdapter;
import app.mobile.main.rss.adapter.RssChannelPagerAdapter;
import rss.subscription.FontConfigDao;
import rss.subscription.ReadRecordManager;
import rss.subscription.ResourceTimeStore;
import rss.subscription.SubscriptionDao;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 订阅频道内容列表
 */
public class RssChannelContentActivity extends BaseActivity2 implements ServiceConnection,
        AbsListView.OnScrollListener, RssChannelAdapter.ChannelAdapterListener, ViewPager.OnPageChangeListener,
        View.OnClickListener, PullToRefreshListView.OnRefreshListener,
        NewRssArticleFragment.OnAddRssSubscriptionListener {

    protected final String logTag = "RssChannelContentActivity";

    private GestureDetector gestureDetector;
    private Context context;

    private ViewFlipper viewFlipper; //仅用于视图切换动画
    private ViewPager viewPager;
    private View viewPagerContainer; //用于添加进ViewFlipper
    private PullToRefreshListView listView;
    private View headerView;
    private View footerView;
    private LinearLayout dateLayout;
    private TextView monthView, yearView, dayView;
    private Button footerMoreButton;
    private RelativeLayout footerLoading;
    private View progressWait;
    private GestureRelativeLayout gestureContainer;

    private RssChannelAdapter adapter; //展示当前RssChannelItemInfo列表的adapter类型
    private RssChannelPagerAdapter pagerAdapter;
    private ArrayList<RssChannelItemInfo> pagerItems;

    /** adapter working content */
    private List<RssChannelItemInfo> channelItems;
    private RssChannelInfo channelInfo;

    private View titleBar;
    private ImageView doneButton;
    private ImageView imageView;
    private TextView addButton;
    private TextView titleView;
    private Button backButton;

    private FontConfigDao fontConfigDao;
    private FontConfig fontConfig;

    private SubscriptionDao subscriptionDao;
    private ReadRecordManager readRecordManager;

    /**
     * 1-based index of the last page requested. Each load-more step increments it before building
     * its request and decrements it again when the task returns no result, so a later attempt asks
     * for the same page.
     */
    private int pageIndex = 1;
    /**
     * Acts as a latch rather than a permission: true means no automatic load-more may start.
     * onScroll and onPageScrolled start a load only while it is false, and they set it true first.
     * A load-more result sets it back to false only when the reported page count exceeds
     * pageIndex. Example: pageIndex 2 and a page count of 5 give false, so the next scroll to the
     * bottom fetches page 3.
     */
    private boolean canLoadMore = true;
    private boolean reachedEnd = false;  //已经到当前频道末端了
    private boolean firstPageHintShown = false;
    private boolean articleShown;
    /**
     * Set by cancelTasks once online page 1 has produced items. From then on, load-more goes to
     * the online RSS or newspaper endpoints instead of the local cache tasks.
     */
    private boolean useOnlineSource = false;
    /**
     * Set in finishWithResult. Every load callback returns early when it is true, so results that
     * arrive late no longer touch the adapters.
     */
    private boolean finishing = false;
    private boolean showingSubView = false;
    private boolean pageDragging; //正在拖动ViewPager

    private View contentView;    //用于添加进ViewFlipper
    private View contentFrame;

    //异步任务
    private RssChannelTask refreshChannelTask;
    private RssChannelTask loadMoreChannelTask;
    private RssCacheTask cacheRefreshTask;
    private RssCacheTask cacheLoadMoreTask;
    //在线加载标志
    private boolean onlineLoading;
    private RssNewspaperTask newspaperTask;
    private RssNewspaperTask newspaperLoadMoreTask;
    private RssOnlineTask rssOnlineTask;
    private RssOnlineTask loadMoreOnlineTask;

    /**
     * Folder id copied from the launching intent when it comes from the content center. It is
     * handed to the pager adapter, so it must be read before initPagerAdapter runs.
     */
    public String cataId;
    private String dateString;

    /**
     * Last list position tapped, exposed to the adapter through getOnItemClickPosition.
     */
    private int itemPosition;
    private RssNewsDetailInfo newsDetail;
    private boolean subscriptionAdded = false;
    /**
     * Launch-time position from the intent, defaulting to -1, returned unchanged to the caller in
     * finishWithResult.
     */
    private int position;

    /**
     * Null until the service connection reports in. Every use checks it first, because the binding
     * is made without auto-create and only delivers a binder while the service is running.
     */
    private ResourceCloudService.CloudServiceBinder cloudService;

    private static final int channelTypeRss = 1;  //即普通订阅号
    private static final int channelTypeNewspaper = 2; //即报纸频道

    /**
     * Cleared when request code 200 returns.
     */
    private boolean pendingRefresh = false;

    /**
     * Most recent non-blank reVersion seen by addItemWithCover. It is URL-encoded and passed as
     * the third argument of the newspaper load-more URL.
     */
    private String lastReVersion = "";
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    /**
     * Inflates the list page separately and adds it as the flipper's first child. It then
     * initializes views and adapters, starts the first load and binds the cloud service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(this).inflate(R.layout.rss_channel_content, null);
        setContentView(R.layout.rss_channel_content_viewflipper);
        viewFlipper = (ViewFlipper) findViewById(R.id.vfRssContent);
        viewFlipper.addView(contentView);
        this.context = this;
        subscriptionDao = SubscriptionDao.getInstance(getApplicationContext());

        // Order matters. injectViews provides gestureContainer and listView for the next two
        // calls. initAdapter reads channelInfo and creates readRecordManager, which everything
        // after it uses. initTopBar sets cataId before initPagerAdapter passes it on.
        injectViews();
        setupGestureDetector();
        initAdapter();
        initTopBar();
        initPagerAdapter();
        loadChannelContent();

        addButton.setOnClickListener(this);

        // Flags of 0 omit BIND_AUTO_CREATE, so onServiceConnected fires only while the service is
        // running; onDestroy unbinds.
        bindService(new Intent(this, ResourceCloudService.class), this, 0);
    }

    /**
     * Creates the back-swipe detector only when none exists. onItemClick nulls it so a swipe does
     * not close the activity while an article is shown, and onBackPressed calls this method again
     * to restore it.
     */
    private void setupGestureDetector() {
        if (gestureDetector == null) {

            gestureDetector = new GestureDetector(this, new GestureCallback(this) {

                @Override
                public void onGestureBack() {
                    finishWithResult();
                }
            });
            gestureContainer.setGestureDetector(gestureDetector);
        }
    }

    /**
     * Looks up views, shows the back button, prepares the pull-to-refresh list and attaches the
     * load-more footer with both of its parts hidden. Each load-more path shows footerLoading
     * while it runs.
     */
    private void injectViews() {
        listView = (PullToRefreshListView) findViewById(R.id.lvRssChannelContent);
        progressWait = findViewById(R.id.pbRssChannelContentWait);
        gestureContainer = (GestureRelativeLayout) findViewById(R.id.mrlContainer);

        titleBar = findViewById(R.id.activityTitle);
        titleBar.setVisibility(View.VISIBLE);
        doneButton = (ImageView) findViewById(R.id.btnDone);
        doneButton.setVisibility(View.GONE);
        addButton = (TextView) findViewById(R.id.btnAdd);
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        headerView = LayoutInflater.from(this).inflate(R.layout.rss_channel_content_header, null);
        dateLayout = (LinearLayout) headerView.findViewById(R.id.llDate);
        monthView = (TextView) headerView.findViewById(R.id.tvMonth);
        yearView = (TextView) headerView.findViewById(R.id.tvYear);
        dayView = (TextView) headerView.findViewById(R.id.tvDay);

        listView.setOnRefreshListener(this);
        listView.prepareForRefresh();

        footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, listView, false);
        footerLoading = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
        footerMoreButton = (Button) footerView.findViewById(R.id.btnMore);
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(false);
        // the 'load more' button is not shown
        footerMoreButton.setVisibility(View.GONE);
        footerLoading.setVisibility(View.GONE);
    }

    /**
     * Reads channelInfo from the intent and gives the list adapter channelItems as its backing
     * list. onItemClick checks tapped positions against that list.
     */
    private void initAdapter() {
        channelInfo = getIntent().getParcelableExtra("channelInfo");
        readRecordManager = ReadRecordManager.getInstance(getApplicationContext(), channelInfo.getUuid());

        channelItems = new ArrayList<RssChannelItemInfo>();
        adapter = new RssChannelAdapter(this, channelItems);
        adapter.setChannelName(channelInfo.getChannel());
        adapter.setReadRecordManager(readRecordManager);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    /**
     * The pager adapter gets its own list. Items are added to both adapters together through
     * refreshAdapters or mergeAdapters, so that list positions match pager pages when onItemClick
     * opens the tapped one.
     */
    private void initPagerAdapter() {
        pagerItems = new ArrayList<>();
        pagerAdapter = new RssChannelPagerAdapter(getSupportFragmentManager(), pagerItems, this);
        pagerAdapter.setChannelUuid(channelInfo.getUuid());
        pagerAdapter.setCataId(cataId);
    }

    /**
     * Sets the title and decides whether the add button stays visible. An addState of 0 means the
     * local subscription table is checked for this channel and the current account; any other
     * state hides the button. Position and cataId are read only when the from extra equals
     * contentCenter.
     */
    private void initTopBar() {
        titleView.setText(channelInfo.getChannel());
        String from = getIntent().getStringExtra("from");
        if (from != null && !from.equals("")) {
            if (from == "contentCenter" || from.equals("contentCenter")) {
                position = getIntent().getIntExtra("position", -1);
                cataId = getIntent().getStringExtra("cataId");
            }
        }
        int addState = channelInfo.getAddState();
        addButton.setVisibility(View.VISIBLE);
        if (addState == 0) {
            boolean exist = SubscriptionDao.getInstance(this).exists(channelInfo.getUuid(), AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid());
            if (exist) {
                hideAddButton();
            } else {
                addButton.setText("收藏");
            }
        } else {
            hideAddButton();
        }
    }

    /**
     * Runs on the first article tap. It loads the current user's font setting, creating and
     * storing one with size 2 when none exists. It then inflates the pager and attaches this
     * activity as the page listener, along with the shared pager adapter.
     */
    private void initViewPager() {
        fontConfigDao = FontConfigDao.getInstance(getApplicationContext());
        fontConfig = fontConfigDao.getConfig(AccountManager.getInstance().getAccount().getUid());
        if (fontConfig == null) {
            fontConfig = new FontConfig();
            fontConfig.setFontSize(2);
            fontConfig.setUid(AccountManager.getInstance().getAccount().getUid());
            fontConfigDao.insert(fontConfig);
        }

        viewPagerContainer = LayoutInflater.from(this).inflate(R.layout.rss_channel_content_viewpager, null);
        viewPager = (ViewPager) viewPagerContainer.findViewById(R.id.vpReadContent);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 启动之后第一次加载频道内容
     */
    private void loadChannelContent() {
        if (channelInfo.getResourceType() == channelTypeNewspaper) {
            Logger.d(logTag, "now channel is newspaper");
            loadNewspaperContent();
        } else {
            Logger.d(logTag, "now channel is rss");
            loadRssContent();
        }
    }

    /**
     * Dispatches to the newspaper or RSS load-more path by resource type, and then by
     * useOnlineSource.
     */
    public void loadMore() {
        if (channelInfo.getResourceType() == channelTypeNewspaper) {
            loadMoreNewspaper();
        } else {
            loadMoreRss();
        }
    }

    private void loadMoreRss() {
        if (useOnlineSource) {
            loadMoreRssOnline();
        } else {
            loadMoreRssChannel();
        }
    }

    /**
     * Load-more from the local cache for RSS channels, reusing RssChannelTask with the next page
     * number.
     */
    private void loadMoreRssChannel() {
        footerLoading.setVisibility(View.VISIBLE);
        pageIndex++;

        loadMoreChannelTask = new RssChannelTask();
        loadMoreChannelTask.setCallback(new DefaultTaskCallback() {

            // Each callback owns a buffer created fresh when its task starts, so items from
            // concurrent tasks do not mix before onPostExecute.
            private List<RssChannelItemInfo> pendingItems;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                pendingItems = new ArrayList<>();
            }

            @Override
            public void onPostExecute(Object result) {
                if (finishing) {
                    return;
                }
                mergeAdapters(pendingItems);
                LoadResult lr = (LoadResult) result;
                // A page count above pageIndex re-enables loading, a positive count at or below it
                // marks the end, and zero changes neither. A null result steps pageIndex back and
                // leaves canLoadMore as the caller set it.
                if (lr != null) {
                    if (lr.getPageCount() > pageIndex) {
                        canLoadMore = false;
                    } else if (lr.getPageCount() > 0) {
                        reachedEnd = true;
                    }
                } else {
                    pageIndex--;
                }
                footerLoading.setVisibility(View.GONE);
            }

            @Override
            public void onUpdateProgress(Object paramProgress) {
                addValidItem(pendingItems, paramProgress);
            }
        });
        loadMoreChannelTask.setReadRecordManager(readRecordManager);
        loadMoreChannelTask.setPage(pageIndex);
        loadMoreChannelTask.execute(new String[]{});
    }

    private void loadMoreNewspaper() {
        if (useOnlineSource) {
            loadMoreNewspaperTask();
        } else {
            loadMoreNewspaperCache();
        }
    }

    /**
     * Online newspaper load-more. The request carries the channel uuid, the incremented page and
     * the last seen reVersion.
     */
    private void loadMoreNewspaperTask() {
        footerLoading.setVisibility(View.VISIBLE);
        pageIndex++;
        newspaperLoadMoreTask = new RssNewspaperTask(context);
        String para = "";
        // If UTF-8 encoding is reported unavailable, the raw reVersion is used unencoded.
        try {
            para = URLEncoder.encode(lastReVersion, "utf-8");
        } catch (UnsupportedEncodingException e) {
            para = lastReVersion;
            e.printStackTrace();
        }
        String url = String.format(ApiUrls3.NEWSPAPER_CHANNEL_CONTENT_URL, channelInfo.getUuid(),
                pageIndex, para);
        newspaperLoadMoreTask.setCallback(new DefaultTaskCallback() {

            private List<RssChannelItemInfo> pendingItems;

            @Override
            public void onPreExecute() {
                pendingItems = new ArrayList<RssChannelItemInfo>();
            }

            @Override
            public void onPostExecute(Object result) {
                if (finishing) {
                    return;
                }
                refreshAdapters(pendingItems);
                LoadResult lr = (LoadResult) result;
                if (lr != null) {
                    // Works as in the cache path, with two additions. When more pages remain but
                    // there is no network, a toast says the data came from cache. A null result
                    // with no network shows the no-network toast.
                    if (lr.getPageCount() > pageIndex) {
                        canLoadMore = false;
                        if (!CommonUtils2.isNetworkConnected(context)) {
                            ToastUtils2.showToast(context, R.string.message_cache_without_network);
                        }
                    } else if (lr.getPageCount() > 0) {
                        reachedEnd = true;
                    }
                } else {
                    pageIndex--;
                    if (!CommonUtils2.isNetworkConnected(context)) {
                        ToastUtils2.showToast(context, R.string.message_no_network);
                    }
                }
                footerLoading.setVisibility(View.GONE);
            }

            @Override
            public void onUpdateProgress(Object paramProgress) {
                addItemWithCover(pendingItems, paramProgress);
            }

        });
        newspaperLoadMoreTask.setReadRecordManager(readRecordManager);
        newspaperLoadMoreTask.setPage(pageIndex);
        newspaperLoadMoreTask.execute(new String[]{url, channelInfo.getChannel()});
    }

    /**
     * Newspaper load-more from the local cache via RssCacheTask. Items pass through
     * addItemWithCover, which also tracks reVersion.
     */
    private void loadMoreNewspaperCache() {
        footerLoading.setVisibility(View.VISIBLE);
        pageIndex++;
        cacheLoadMoreTask = new RssCacheTask();
        cacheLoadMoreTask.setCallback(new DefaultTaskCallback() {

            private List<RssChannelItemInfo> pendingItems;

            @Override
            public void onPreExecute() {
                pendingItems = new ArrayList<RssChannelItemInfo>();
            }

            @Override
            public void onPostExecute(Object result) {
                if (finishing) {
                    return;
                }
                refreshAdapters(pendingItems);
                LoadResult lr = (LoadResult) result;
                if (lr != null) {
                    if (lr.getPageCount() > pageIndex) {
                        canLoadMore = false;
                    } else if (lr.getPageCount() > 0) {
                        reachedEnd = true;
                    }
                } else {
                    pageIndex--;
                }
                footerLoading.setVisibility(View.GONE);
            }

            @Override
            public void onUpdateProgress(Object paramProgress) {
                addItemWithCover(pendingItems, paramProgress);
            }
        });
        cacheLoadMoreTask.setReadRecordManager(readRecordManager);
        cacheLoadMoreTask.setPage(pageIndex);
        cacheLoadMoreTask.execute(new String[]{});
    }

    /**
     * First load for RSS channels. When read records exist, the cache load starts; the online load
     * then also starts if a network is available, so both may run at once. Online items, when they
     * arrive, clear the list and cancel the cache tasks. Offline with no cache, the spinner is
     * hidden and a toast is shown.
     */
    private void loadRssContent() {
        boolean cached = readRecordManager.getCount() > 0;
        if (cached) {
            loadRssCache();
        }
        if (CommonUtils2.isNetworkConnected(context)) {
            loadRssOnline();
        } else {
            if (!cached) {
                ToastUtils2.showToast(context, R.string.message_no_network);
                progressWait.setVisibility(View.GONE);
            }
        }
    }

    private void loadRssCache() {
        refreshChannelTask = new RssChannelTask();
        refreshChannelTask.setCallback(new DefaultTaskCallback() {

            private List<RssChannelItemInfo> pendingItems;

            @Override
            public void onPreExecute() {
                // Only the list adapter is cleared here; the pager adapter keeps its items.
                adapter.clearItems();
                pendingItems = new ArrayList<RssChannelItemInfo>();
            }

            @Override
            public void onPostExecute(Object result) {
                if (finishing) {
                    return;
                }
                boolean hasItems = pendingItems.size() > 0;
                mergeAdapters(pendingItems);
                LoadResult lr = (LoadResult) result;
                // After the cache load, canLoadMore is false, so reaching the end of the list may
                // request page 2 from the cache. The spinner is hidden only when the result
                // reports items.
                canLoadMore = false;
                if (lr != null && lr.getItemCount() > 0) {
                    progressWait.setVisibility(View.GONE);
                    if (hasItems) {
                        listView.setFooterDividersEnabled(true);
                    }
                }
            }

            @Override
            public void onUpdateProgress(Object paramProgress) {
                addValidItem(pendingItems, paramProgress);
            }

        });
        refreshChannelTask.setReadRecordManager(readRecordManager);
        refreshChannelTask.execute(new String[]{});
    }

    /**
     * Online page 1 for RSS channels. Resource types 16 and 17 use the channel's image URL field
     * as the request URL; other types format the content URL with page 1. onlineLoading holds off
     * automatic load-more until the result arrives.
     */
    private void loadRssOnline() {
        Logger.d(logTag, "loadRssChannelContentOnLine");
        onlineLoading = true;
        String url;
        if (channelInfo.getResourceType() == 17
                || channelInfo.getResourceType() == 16) {
            url = channelInfo.getImgUrl();
        } else {
            url = String.format(ApiUrls3.RSS_CHANNEL_CONTENT_URL, channelInfo.getUuid(),
                    1);
        }
        Logger.d(logTag, "" + url);

        rssOnlineTask = new RssOnlineTask(context);
        rssOnlineTask.setCallback(new TaskCallback() {

            private List<RssChannelItemInfo> pendingItems;

            @Override
            public void onPreExecute() {
                pendingItems = new ArrayList<RssChannelItemInfo>();
            }

            @Override
            public void onPostExecute(Object result) {
                if (finishing) {
                    return;
                }
                LoadResult lr = (LoadResult) result;
                // The no-data toast appears only when the result is empty and the list is also
                // empty, for example when no cache was shown.
                if (lr != null && lr.getItemCount() == 0) {
                    if (adapter.getCount() == 0) {
                        ToastUtils2.showToast(context, R.string.message_no_data);
                    }
                }

                // A non-empty online result replaces everything. cancelTasks clears both adapters,
                // resets paging and switches to online sources before the new items are merged.
                if (pendingItems.size() > 0) {
                    cancelTasks();
                    mergeAdapters(pendingItems);
                    listView.setFooterDividersEnabled(true);
                }

                // Runs for every result, so the spinner and any pull-to-refresh indicator are
                // dismissed even when the result is null.
                canLoadMore = false;
                progressWait.setVisibility(View.GONE);
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                onlineLoading = false;
                Logger.d(logTag, "loadRssChannelContentOnLine onPostExecute");
            }

            @Override
            public void onUpdateProgress(Object paramProgress) {
                addValidItem(pendingItems, paramProgress);
            }
        });

        rssOnlineTask.setReadRecordManager(readRecordManager);
        rssOnlineTask.execute(new String[]{url, channelInfo.getChannel()});
    }

    /**
     * Online RSS load-more for page pageIndex+1.
     */
    private void loadMoreRssOnline() {
        Logger.d(logTag, "loadMoreRssChannelContentOnLine");
        footerLoading.setVisibility(View.VISIBLE);
        pageIndex++;
        loadMoreOnlineTask = new RssOnlineTask(context);
        String url = String.format(ApiUrls3.RSS_CHANNEL_CONTENT_URL,
                channelInfo.getUuid(), pageIndex);
        loadMoreOnlineTask.setCallback(new DefaultTaskCallback() {

            private List<RssChannelItemInfo> pendingItems;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                pendingItems = new ArrayList<RssChannelItemInfo>();
            }

            @Override
            public void onPostExecute(Object result) {
                if (finishing) {
                    return;
                }
                mergeAdapters(pendingItems);
                LoadResult lr = (LoadResult) result;
                if (lr != null) {
                    if (lr.getPageCount() > pageIndex) {
                        canLoadMore = false;
                        if (!CommonUtils2.isNetworkConnected(context)) {
                            ToastUtils2.showToast(context, R.string.message_cache_without_network);
                        }
                    } else if (lr.getPageCount() > 0) {
                        reachedEnd = true;
                    }
                } else {
                    // Unlike the cache paths, a null result here sets canLoadMore to false, so the
                    // next scroll to the bottom retries the same page.
                    pageIndex--;
                    canLoadMore = false;
                    if (!CommonUtils2.isNetworkConnected(context)) {
                        ToastUtils2.showToast(context, R.string.message_no_network);
                    }
                }
                footerLoading.setVisibility(View.GONE);
                Logger.d(logTag, "loadMoreRssChannelContentOnLine onPostExecute");
            }

            @Override
            public void onUpdateProgress(Object paramProgress) {
                addValidItem(pendingItems, paramProgress);
            }

        });
        loadMoreOnlineTask.setReadRecordManager(readRecordManager);
        loadMoreOnlineTask.setPage(pageIndex);
        loadMoreOnlineTask.execute(new String[]{url, channelInfo.getChannel()});
    }

    /**
     * First load for newspaper channels, following the same pattern as loadRssContent but with the
     * newspaper cache and online tasks.
     */
    private void loadNewspaperContent() {
        boolean cached = readRecordManager.getCount() > 0;
        if (cached) {
            loadNewspaperCache();
        }
        if (CommonUtils2.isNetworkConnected(context)) {
            loadNewspaperOnline();
        } else {
            if (!cached) {
                ToastUtils2.showToast(context, R.string.message_no_network);
                progressWait.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Streams cached newspaper items after clearing the list adapter. The items pass through
     * addItemWithCover, so lastReVersion is picked up from cached items too.
     */
    private void loadNewspaperCache() {
        cacheRefreshTask = new RssCacheTask();
        cacheRefreshTask.setCallback(new DefaultTaskCallback() {

            private List<RssChannelItemInfo> pendingItems;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                adapter.clearItems();
                pendingItems = new ArrayList<RssChannelItemInfo>();
            }

            @Override
            public void onPostExecute(Object result) {
                if (finishing) {
                    return;
                }
                boolean hasItems = pendingItems.size() > 0;
                refreshAdapters(pendingItems);
                LoadResult lr = (LoadResult) result;
                canLoadMore = false;
                if (lr != null && lr.getItemCount() > 0) {
                    progressWait.setVisibility(View.GONE);
                    if (hasItems) {
                        listView.setFooterDividersEnabled(true);
                    }
                }
            }

            @Override
            public void onUpdateProgress(Object paramProgress) {
                addItemWithCover(pendingItems, paramProgress);
            }
        });
        cacheRefreshTask.setReadRecordManager(readRecordManager);
        cacheRefreshTask.execute(new String[]{});
    }

    /**
     * Online page 1 for newspaper channels, requested with an empty reVersion argument. Any
     * previous first-page task is cancelled and detached first, so only the newest one delivers
     * items.
     */
    private void loadNewspaperOnline() {
        cancelNewspaperTask(newspaperTask); //先停止之前的任务
        onlineLoading = true;
        String url = String.format(ApiUrls3.NEWSPAPER_CHANNEL_CONTENT_URL, channelInfo.getUuid(), 1, "");
        Logger.d(logTag, "loadNPChannelContentOnLine url:" + url);
        newspaperTask = new RssNewspaperTask(this);
        newspaperTask.setCallback(new DefaultTaskCallback() {

            private List<RssChannelItemInfo> pendingItems;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                pendingItems = new ArrayList<RssChannelItemInfo>();
            }

            @Override
            public void onPostExecute(Object result) {
                if (finishing) {
                    return;
                }
                LoadResult lr = (LoadResult) result;
                if (lr != null) {
                    if (lr.getItemCount() == 0) {
                        if (adapter.getCount() == 0) {
                            ToastUtils2.showToast(context, R.string.message_no_data);
                        }
                    }
                    // The result's date fills the header date views only for channels whose
                    // addState is 2, the value set after a subscription completes.
                    dateString = lr.getDate();
                    if (channelInfo.getAddState() == 2 && dateString != null && !dateString.equals("")) {
                        updateDateViews(dateString);
                        dayView.setVisibility(View.VISIBLE);
                        dateLayout.setVisibility(View.VISIBLE);
                    }
                    if (pendingItems.size() > 0) {
                        listView.setFooterDividersEnabled(true);
                    }
                } else {
                    if (adapter.getCount() == 0) {
                        if (!CommonUtils2.isNetworkConnected(context)) {
                            ToastUtils2.showToast(context, R.string.message_no_network);
                        }
                    }
                }
                // Spinner and refresh state are reset for every result. As with RSS, a non-empty
                // result replaces the cached items through cancelTasks before merging.
                canLoadMore = false;
                progressWait.setVisibility(View.GONE);
                if (pendingItems.size() > 0) {
                    cancelTasks();
                    mergeAdapters(pendingItems);
                }
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                onlineLoading = false;

            }

            @Override
            public void onUpdateProgress(Object paramProgress) {
                addItemWithCover(pendingItems, paramProgress);
            }

        });
        newspaperTask.setReadRecordManager(readRecordManager);
        newspaperTask.execute(new String[]{url, channelInfo.getChannel()});

    }

    /**
     * Cancels with interruption and then clears the task's callback; null is ignored.
     */
    private void cancelNewspaperTask(RssNewspaperTask task) {
        if (task != null) {
            if (!task.isCancelled()) {
                task.cancel(true);
            }
            task.setCallback((TaskCallback) null);
        }
    }

    //仅限onRefresh过程使用
    private void cancelRssOnlineTask(RssOnlineTask task) {
        if (task != null) {
            Logger.d(logTag, "cancelRssOnlineLoadTask");
            if (!task.isCancelled()) {
                task.cancel(true);
            }
            task.setCallback((TaskCallback) null);
        }
    }

    /**
     * Called when online page 1 has items. It switches load-more to online sources, empties both
     * adapters and resets pageIndex to 1 and reachedEnd. It then cancels the two channel tasks and
     * the two cache tasks, leaving the online tasks untouched.
     */
    private void cancelTasks() {
        useOnlineSource = true;
        adapter.clearItems();
        pagerAdapter.clearItems();
        adapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
        pageIndex = 1;
        reachedEnd = false;
        if (refreshChannelTask != null) {
            refreshChannelTask.cancel(true);
        }
        if (loadMoreChannelTask != null) {
            loadMoreChannelTask.cancel(true);
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
        }
        if (cacheLoadMoreTask != null) {
            cacheLoadMoreTask.cancel(true);
        }
    }

    /**
     * Adds the buffered items to both adapters, notifies each, then empties the buffer.
     * mergeAdapters does the same but sends both notifications after both additions.
     */
    private void refreshAdapters(List<RssChannelItemInfo> pendingItems) {
        adapter.addItems(pendingItems);
        adapter.notifyDataSetChanged();
        pagerAdapter.addItems(pendingItems);
        pagerAdapter.notifyDataSetChanged();
        pendingItems.clear();
    }

    private void mergeAdapters(List<RssChannelItemInfo> pendingItems) {
        adapter.addItems(pendingItems);
        pagerAdapter.addItems(pendingItems);
        adapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
        pendingItems.clear();
    }

    /**
     * Newspaper item handler. It buffers the item and remembers its reVersion when present. When
     * no file exists at the item's cover path, it downloads the cover there. Unlike addValidItem,
     * it does not refresh the list after the cover is saved.
     */
    private void addItemWithCover(List<RssChannelItemInfo> pendingItems, Object paramProgress) {
        RssChannelItemInfo item = (RssChannelItemInfo) paramProgress;
        pendingItems.add(item);
        if (!StringUtils2.isBlank(item.getReVersion())) {
            lastReVersion = item.getReVersion();
        }
        String iph = item.getIphCover();
        final String cachePath = PathUtils.getCoverPath(item.getId());
        if (!StringUtils3.isEmpty(cachePath)) {
            File f = new File(cachePath);
            if (!f.exists()) {
                imageLoader.loadImage(iph, new ImageLoadListener() {

                    @Override
                    public void onComplete(String imageUri, View view,
                                           Bitmap loadedImage) {
                        if (loadedImage != null) {
                            ImageLoader2.saveBitmap(loadedImage, cachePath);
                        }
                    }
                });
            }
        }
    }

    /**
     * RSS item handler. A null item or buffer is ignored; otherwise the item is buffered and a
     * missing cover is fetched. The list is refreshed once the cover is saved, so the new image
     * shows.
     */
    private void addValidItem(List<RssChannelItemInfo> pendingItems, Object paramProgress) {
        RssChannelItemInfo item = (RssChannelItemInfo) paramProgress;
        if (item == null) {
            return;
        }
        if (pendingItems == null) {
            return;
        }
        pendingItems.add(item);
        final String path = PathUtils.getCoverPath(item.getId());
        if (!StringUtils3.isEmpty(path)) {
            File f = new File(path);
            if (!f.exists()) {
                imageLoader.loadImage(item.getIphCover(), new ImageLoadListener() {

                    @Override
                    public void onComplete(String imageUri, View view,
                                           Bitmap loadedImage) {
                        if (loadedImage != null) {
                            ImageLoader2.saveBitmap(loadedImage, path);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Triggers load-more when the last row, counting the footer, is visible. Example:
     * firstVisibleItem 10 plus visibleItemCount 8 equals a totalItemCount of 18, so the bottom is
     * reached.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Requiring more than 2 rows keeps nearly empty lists from triggering loads. The
        // onlineLoading check holds off until the first online page has arrived.
        if (totalItemCount == firstVisibleItem + visibleItemCount && totalItemCount > 2 && !canLoadMore && !onlineLoading) {
            Logger.d(logTag, "onScroll totalItemCount:" + totalItemCount +
                    ", firstVisibleItem:" + firstVisibleItem + ", visibleItemCount:" + visibleItemCount);
            canLoadMore = true;
            loadMore();
        } else if (totalItemCount == firstVisibleItem + visibleItemCount && reachedEnd) {
            ToastUtils2.showToast(context, R.string.message_last_article);
        }
    }

    /**
     * Pull-to-refresh reloads page 1 online without the cache. First-page online tasks are
     * cancelled only while onlineLoading is set, but load-more tasks for online newspapers and RSS
     * are cancelled every time.
     */
    @Override
    public void onRefresh() {
        Logger.d(logTag, "onRefresh");
        canLoadMore = false;
        pageIndex = 1;
        if (onlineLoading) {
            onlineLoading = false;
            cancelNewspaperTask(newspaperTask);
            cancelRssOnlineTask(rssOnlineTask);
        }
        cancelNewspaperTask(newspaperLoadMoreTask);
        cancelRssOnlineTask(loadMoreOnlineTask);
        if (channelInfo.getResourceType() == channelTypeNewspaper) {
            Logger.d(logTag, "now channel is newspaper");
            loadNewspaperOnline();
        } else {
            Logger.d(logTag, "now channel is rss");
            loadRssOnline();
        }
    }

    /**
     * Ignores null items and positions outside channelItems. It marks the article read for the
     * current user unless the user is already listed, then builds the pager on first use. Finally,
     * it disables the back swipe and opens the detail page at the tapped position.
     */
    @Override
    public void onItemClick(RssChannelItemInfo item, int position) {
        if (item == null) {
            return;
        }
        if (position < 0 || position >= channelItems.size()) {
            return;
        }
        itemPosition = position;
        String itemId = item.getId();
        if (readRecordManager != null) {
            RssSiteInfo rssSiteInfo = readRecordManager.getSiteInfo(itemId);
            String alreadyReadedUsers = null;
            if (rssSiteInfo != null) {
                alreadyReadedUsers = rssSiteInfo.getAlreadyReadedUsers();
            }
            // A missing site record or a missing reader list counts as unread.
            if (alreadyReadedUsers == null || !alreadyReadedUsers.contains(AccountManager.getInstance().getAccount().getUid())) {
                readRecordManager.markRead(itemId, AccountManager.getInstance().getAccount().getUid());
            }
        }

        articleShown = true;
        if (viewPager == null) {
            initViewPager();
            viewFlipper.addView(viewPagerContainer);
        }
        // setupGestureDetector only rebuilds the detector when this field is null, which is how
        // onBackPressed brings the swipe back.
        gestureDetector = null;
        gestureContainer.setGestureDetector(null);
        viewPager.setCurrentItem(position);
        showDetailPage();
    }

    /**
     * The argument is the pager scroll state. Dragging sets the flag, settling clears it, and idle
     * leaves it unchanged.
     */
    @Override
    public void onPageScrollStateChanged(int position) {
        if (position == ViewPager.SCROLL_STATE_DRAGGING) {
            pageDragging = true;
        } else if (position == ViewPager.SCROLL_STATE_SETTLING) {
            pageDragging = false;
        }
    }

    /**
     * Handles three cases when a drag stops against an edge: the first-article hint, load-more at
     * the last page and the last-article hint.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // A drag held at page 0 with zero offset shows the hint once. firstPageHintShown stays
        // true until the timer or a move off page 0 resets it.
        if (position == 0 && positionOffsetPixels == 0 && articleShown && pageDragging
                && !firstPageHintShown) {
            ToastUtils2.showTextToast(this, getString(R.string.message_fisrt_article));
            firstPageHintShown = true;
            scheduleFirstHintReset();
        } else if (position == (pagerItems.size() - 1) && positionOffsetPixels == 0
                && canLoadMore == false) {
            // At the last page with loading not latched, this latches loading and fetches the next
            // page, so new pages are appended behind the current one.
            canLoadMore = true;
            loadMore();
        } else if (position == (pagerItems.size() - 1) && positionOffsetPixels == 0
                && canLoadMore == true && reachedEnd && pageDragging) {
            // Shown only when the end is known and the user is actively dragging.
            ToastUtils2.showToast(context, R.string.message_last_article);
        }
        // Leaving page 0 rearms the first-article hint.
        if (position != 0) {
            firstPageHintShown = false;
        }
    }

    /**
     * Each hint creates a new Timer, which clears the flag after 2000 ms on the timer's own
     * thread.
     */
    private void scheduleFirstHintReset() {
        // allow the first-article hint again after 2 seconds
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                firstPageHintShown = false;
            }
        }, 2000);
    }

    @Override
    public void onPageSelected(int position) {
        // position must be a valid index into pagerItems. A missing site record is treated as
        // not yet read.
        String itemId = pagerItems.get(position).getId();
        RssSiteInfo rssSiteInfo = readRecordManager.getSiteInfo(itemId);
        String alreadyReadedUsers = null;
        if (rssSiteInfo != null) {
            alreadyReadedUsers = rssSiteInfo.getAlreadyReadedUsers();
        }
        if (alreadyReadedUsers == null || !alreadyReadedUsers.contains(AccountManager.getInstance().getAccount().getUid())) {
            readRecordManager.markRead(itemId, AccountManager.getInstance().getAccount().getUid());
        }
    }

    /**
     * btnMore is the footer button that injectViews hides.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnMore) {
            loadMore();
        } else if (id == R.id.btnAdd) {
            // If the add button shows the group-discussion label, this opens the topic list.
            // Otherwise it asks for a target folder and subscribes the channel into that folder.
            if (StringUtils3.isEqual(addButton.getText().toString(), getString(R.string.discuss_to_group))) {
                openTopicList();
            } else {
                AddSubDialogBuilder builder = new AddSubDialogBuilder(this);
                builder.setFolderListener(new ResourceSelectCallbacks.FolderSelectCallback() {
                    @Override
                    public void onFolderSelected(long cataId, Resource parentResource) {
                        subscribeChannel(cataId);
                    }
                });
                builder.showDialog();
            }
        } else if (id == R.id.btnBack) {
            onBackPressed();
        }
    }

    /**
     * Opens the topic list for this channel, passing a JSON descriptor built from the uuid, the
     * channel type and the name, with from set to 5.
     */
    private void openTopicList() {
        Intent intent = new Intent(this, TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupInfo4Res", ProtocolCodes.buildJson(channelInfo.getUuid(), ProtocolCodes.TYPE_CHANNEL, channelInfo.getChannel()));
        bundle.putInt("from", 5);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns to the previous flipper child with a fade; used when leaving a sub view.
     */
    private void showListWithFade() {
        viewFlipper.setInAnimation(this, R.anim.alpha_in);
        viewFlipper.setOutAnimation(this, R.anim.alpha_out);
        viewFlipper.showPrevious();
    }

    /**
     * Returns from the detail pager to the list, reversing the slide used by showDetailPage.
     */
    private void showListFromDetail() {
        viewFlipper.setInAnimation(this, R.anim.scale_in_left);
        viewFlipper.setOutAnimation(this, R.anim.slide_out_right);
        viewFlipper.showPrevious();
    }

    public void showDetailWithFade() {
        viewFlipper.setInAnimation(this, R.anim.alpha_in);
        viewFlipper.setOutAnimation(this, R.anim.alpha_out);
        viewFlipper.showNext();
    }

    /**
     * Slides the pager in. The page listener is detached for the animation's duration, so offsets
     * reported while the pager moves to the new page do not trigger hints or load-more. It is
     * restored when the animation ends.
     */
    private void showDetailPage() {
        Animation slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideInRight.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                viewPager.setOnPageChangeListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewPager.setOnPageChangeListener(RssChannelContentActivity.this);
            }
        });
        viewFlipper.setInAnimation(slideInRight);
        viewFlipper.setOutAnimation(this, R.anim.scale_out_left);
        viewFlipper.showNext();
    }

    /**
     * Returns RESULT_OK with three extras: whether a subscription was added, the channel with its
     * current addState, and the launch position. finishing is set after finish() returns, and any
     * load callback that runs afterwards sees it.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("isAdded", subscriptionAdded);
        intent.putExtra("channelInfo", channelInfo);
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
        // The exit animation mirrors showListFromDetail.
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        // 阻止之后的loadMoreTask更新pagerAdapter
        finishing = true;
    }

    /**
     * Back unwinds one level. A sub view returns to the article, an article returns to the list,
     * and the list finishes with a result.
     */
    @Override
    public void onBackPressed() {
        if (showingSubView) {
            showingSubView = false;
            articleShown = true;
            showListWithFade();
        } else if (articleShown) {
            articleShown = false;
            showListFromDetail();
            // Redraws the list so that changes made while the pager was shown are reflected.
            adapter.notifyDataSetChanged();

            setupGestureDetector();
        } else {
            finishWithResult();
        }
    }

    /**
     * Request code 100 redraws the list for both cancelled and OK results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && (resultCode == RESULT_CANCELED || resultCode == RESULT_OK)) {
            adapter.notifyDataSetChanged();
        }
        if (requestCode == 200) {
            pendingRefresh = false;
        }
    }

    /**
     * Hides the add button and sets addState to 1 at once, then runs the subscribe task. On
     * completion, addState becomes 2, the header date is shown when known and the resource time is
     * saved. If bound, the cloud service is told about the channel under the chosen folder.
     */
    private void subscribeChannel(final long cataId) {
        ToastUtils2.showToast(context, R.string.add_subscription);
        hideAddButton();
        channelInfo.setAddState(1);
        RssSubscribeTask subscribeTask = new RssSubscribeTask(this, subscriptionDao);
        subscribeTask.setCallback(new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                channelInfo.setAddState(2);
                if (dateString != null && !dateString.equals("")) {
                    updateDateViews(dateString);
                    dateLayout.setVisibility(View.VISIBLE);
                    dayView.setVisibility(View.VISIBLE);
                }
                ResourceTimeStore.saveTime(context, System.currentTimeMillis());
                subscriptionAdded = true;

                if (cloudService != null) {
                    cloudService.addChannel(channelInfo, cataId);
                }
            }
        });
        subscribeTask.execute(new RssChannelInfo[]{channelInfo});
        RssUtils.onSubscribe(context);
    }

    private void hideAddButton() {
        addButton.setVisibility(View.GONE);
    }

    /**
     * Expects three dot-separated parts: the year first, then the month shown with 月 appended,
     * then the day. Any other number of parts leaves the views unchanged.
     */
    private void updateDateViews(String date) {
        String dates[] = date.split("\\.");
        if (dates.length == 3) {
            monthView.setText(dates[1] + "月");
            yearView.setText(dates[0]);
            dayView.setText(dates[2]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        RssUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        RssUtils.onPause(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the bindService call in onCreate.
        unbindService(this);
    }

    /**
     * Called when an article fragment subscribes a channel. The timestamp and the cloud service
     * are always updated. The add button and header change only when the uuid matches this
     * activity's channel.
     */
    @Override
    public void onAddChannel(RssChannelInfo channelInfo, String sessionId, int index, long cataId) {
        ResourceTimeStore.saveTime(context, System.currentTimeMillis());
        subscriptionAdded = true;
        if (cloudService != null) {
            cloudService.addChannel(channelInfo, cataId);
        }
        if (channelInfo.getUuid().equals(this.channelInfo.getUuid())) {
            this.channelInfo.setAddState(2);
            // Posting to a view runs the button and header changes on the main thread.
            dateLayout.post(new Runnable() {
                @Override
                public void run() {
                    hideAddButton();
                    if (dateString != null && !dateString.equals("")) {
                        updateDateViews(dateString);
                        dateLayout.setVisibility(View.VISIBLE);
                        dayView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The cast assumes the bound service returns its CloudServiceBinder.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cloudService = (ResourceCloudService.CloudServiceBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Supplies the adapter with the last tapped list position.
     */
    @Override
    public int getOnItemClickPosition() {
        return itemPosition;
    }
}
