/*
 * Shows a channel's articles one per page in a ViewPager and opens at the article whose id came in
 * the intent. onCreate reads that id and the 1-based position, binds the cloud subscription
 * service, builds the adapter and loads the page of 20 items that holds the position. Loaded items
 * stream in through addItem, which jumps to the matching article when it arrives. The scroll
 * callbacks use the loaded, hasMore and userDragging flags to show first- and last-article
 * messages. Selecting a page marks its article read, and subscription requests from article
 * fragments go to the service binder once it is connected.
 */
package com.elnoren.mobile.rss.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssCloudService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.scholarship.ui.BookDetailActivity;

import app.base.BaseActivity2;
import common.app.main.rss.ChannelItemsLoader;
import common.app.main.rss.ContentTask;
import app.bookpage.loader.LoadResult;
import app.mobile.main.rss.adapter.RssChannelPagerAdapter;
import rss.subscription.ReadRecordManager;
import rss.subscription.ResourceTimeStore;
import rss.subscription.RssChannelDataSource;
import app.async.DefaultTaskCallback;
import app.widget.ToastUtils2;

import java.util.ArrayList;

/*
 * 订阅列表阅读全文界面，界面中包含了一个ViewPager，每个ViewPager里面包含1篇文章。
 */
public class RssChannelContentReadActivity extends BaseActivity2 implements View.OnClickListener, ViewPager.OnPageChangeListener,
        NewRssArticleFragment.OnAddRssSubscriptionListener, ServiceConnection {

    // ====================变量声明==========
    public Context context;
    public View rootView;
    public ViewPager viewPager;

    /**
     * Page number handed to ChannelItemsLoader; initPage derives it from the intent position and
     * loadNextPage increments it.
     */
    public int page = 1;
    /**
     * Cleared by loadPageData when the loader reports a current page beyond the one requested;
     * onPageScrolled shows the last-article message only while it is still true.
     */
    public boolean hasMore = true;// 表示Feed列表中是否存在更多文章
    public RssCloudService.CloudBinder cloudService;// 订阅云服务

    public ArrayList<RssChannelItemInfo> channelItems;
    public RssChannelPagerAdapter pagerAdapter;
    public RssChannelDataSource dataSource;
    public ReadRecordManager readRecordManager;

    public String articleId;
    public View waitView;

    /**
     * Set when a drag starts and cleared when the pager settles, so the edge messages in
     * onPageScrolled appear while the user is dragging; the idle state leaves it unchanged.
     */
    public boolean userDragging = true;
    /**
     * Stays false until the first load finishes, which keeps edge messages from showing while the
     * pager is still filling.
     */
    public boolean loaded = false;

    public int initialPosition; // 首次显示的页面
    public int currentPosition; // 当前显示的页面
    /**
     * Incremented once per added item, so it holds the index the next item takes while the adapter
     * only grows.
     */
    public int itemCounter = 0; // item计数器

    public ContentTask pendingTask;
    public String tag = RssChannelContentReadActivity.class.getSimpleName();

    // ==========方法定义部分==========

    @Override
    public void onClick(View v) {
    }

    @Override
    public int getOnItemClickPosition() {
        // Zero-based form of the position extra, e.g. position 5 gives 4, and the default 1 gives
        // 0.
        return initialPosition;
    }

    /**
     * 初始化位置
     */
    private void initPage() {
        // Items come in pages of 20, so a 1-based position maps to its page: position 1 or 20
        // gives page 1, and 21 gives page 2. The default 0 gives (-1)/20 = 0 in integer division,
        // so page 1.
        page = (getIntent().getIntExtra("position", 0) - 1) / 20 + 1;
        loadPageData();
    }

    /**
     * 加载页面数据
     */
    private void loadPageData() {
        ChannelItemsLoader loader = new ChannelItemsLoader(RssChannelContentReadActivity.this);
        loader.setDataSource(dataSource);
        DefaultTaskCallback callback = new DefaultTaskCallback() {
            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
                // Empties the adapter before this page's items stream in through onUpdateProgress.
                pagerAdapter.clear();
            }

            @Override
            public void onPostExecute(Object result) {
                LoadResult loadResult = (LoadResult) result;
                if (!loaded) {
                    loaded = true;
                }

                // run() is called directly, not posted, so the 500 ms sleep happens on the thread
                // delivering onPostExecute before the wait view is hidden.
                new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(500);
                        waitView.setVisibility(View.GONE);
                    }
                }.run();

                // 判断是否存在更多
                if (loadResult.getCurrentPage() > page) {
                    // A loader page past the requested one is read as the end of the list.
                    hasMore = false;
                }
            }

            @Override
            public void onUpdateProgress(Object result) {
                addItem(result);
            }
        };
        loader.setCallback(callback);
        loader.setPage(page);
        loader.load(new String[]{});
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        // Increments page before loading, and unlike loadPageData neither clears the adapter nor
        // shows the wait view, so the next page's items are appended after the current ones.
        page++;
        ChannelItemsLoader loader = new ChannelItemsLoader(RssChannelContentReadActivity.this);
        loader.setCallback(new DefaultTaskCallback() {
            @Override
            public void onUpdateProgress(Object result) {
                addItem(result);
            }

            @Override
            public void onPostExecute(Object result) {
            }
        });
        loader.setDataSource(dataSource);
        loader.setPage(page);
        loader.load(new String[]{});
    }

    /**
     * 添加一篇文章
     */
    private void addItem(Object result) {
        RssChannelItemInfo item = (RssChannelItemInfo) result;
        pagerAdapter.addItem(item);
        pagerAdapter.notifyDataSetChanged();
        // Selects the page whose id matches the intent's id, using itemCounter as the index the
        // item was just added at.
        if (item.getId().equals(articleId)) {
            viewPager.setCurrentItem(itemCounter);
        }
        itemCounter++;
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        // The data source is per account, keyed by the current user's uid.
        dataSource = RssChannelDataSource.getInstance(getApplicationContext(), AccountManager.getInstance().getAccount().getUid());
        channelItems = new ArrayList<RssChannelItemInfo>();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // channelItems is the list given to the adapter; onPageSelected and onPageScrolled read
        // items and size from it by pager position.
        pagerAdapter = new RssChannelPagerAdapter(fragmentManager, channelItems, this);
        pagerAdapter.setItemStyle(1);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    private void injectViews() {
        rootView = LayoutInflater.from(this).inflate(R.layout.rss_channel_content_viewpager, null);
        setContentView(rootView);
        viewPager = (ViewPager) rootView.findViewById(R.id.vpReadContent);
        waitView = rootView.findViewById(R.id.pbRssReadWait);
    }

    // ==========父类方法重写========

    @Override
    public void onBackPressed() {
        finish();
        // Calls finish directly instead of super so the custom slide-out animation applies.
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        articleId = getIntent().getStringExtra("id");
        initialPosition = getIntent().getIntExtra("position", 1) - 1;

        Intent intent = new Intent(RssChannelContentReadActivity.this, RssCloudService.class);
        // Flags 0 do not create the service, so cloudService is set only if the service is already
        // running and connects.
        bindService(intent, this, 0);
        injectViews();
        initAdapter();
        initPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // instantiateItem returns the fragment for the visible page, and the result is forwarded
        // only when that fragment implements the listener.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, currentPosition);
        if (fragment instanceof BookDetailActivity.OnActivityResultListener) {
            ((BookDetailActivity.OnActivityResultListener) fragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            userDragging = true;
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            userDragging = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!loaded) {
            return;
        }
        // A zero pixel offset at page 0 while dragging means the user is pulling past the first
        // article.
        if (position == 0 && positionOffsetPixels == 0 && userDragging) {
            ToastUtils2.showText(this, getString(R.string.message_fisrt_article));
        } else if (position == channelItems.size() - 1 && positionOffsetPixels == 0 && hasMore && userDragging) {
            ToastUtils2.showMessage(context, R.string.message_last_article);
        }

    }

    @Override
    public void onPageSelected(int position) {
        // Stored before any early return, so onActivityResult always targets the selected page.
        currentPosition = position;
        RssChannelItemInfo itemInfo = channelItems.get(position);
        String itemId = itemInfo.getId();
        if (readRecordManager == null) {
            return;
        }

        String uid = AccountManager.getInstance().getAccount().getUid();
        // Marks the article read only when this user is not yet among its readers, so revisiting a
        // page writes nothing.
        if (!readRecordManager.getRecord(itemId).getAlreadyReadedUsers().contains(uid)) {
            // 保存已读
            readRecordManager.markRead(itemId, AccountManager.getInstance().getAccount().getUid());
        }
    }

    @Override
    public void onAddChannel(RssChannelInfo channelInfo, String chapterId, int position, long classID) {
        // The update time is stored even when the service is not bound, and in that case the add
        // request itself is not sent or queued.
        ResourceTimeStore.setLastUpdateTime(context, System.currentTimeMillis());
        if (cloudService != null) {
            cloudService.addChannel(chapterId, channelInfo.getUuid(), channelInfo.getChannel(), channelInfo.getResourceType());
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cloudService = (RssCloudService.CloudBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Do nothing
    }
}
