/*
 * Shows subscribed web-reading channels in a grid built on ResourceManager. Unlike the newspaper
 * shelf, it adds no search header and never sets autoLoad, so it keeps whatever value it inherits.
 * loadData replaces any running ResourceLoadTask with one for TYPE_RSS. Items are drawn by
 * RssGridAdapter, and tapping one opens it in RssChannelContentActivity.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.view.LayoutInflater;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.study.account.AccountManager;

import app.net.http2.RssUtils;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;
import app.core.main.home.resource.ui.RssGridAdapter;
import app.core.main.apps.ResourceLoadTask;

/**
 * 网络阅读
 */
public class MyRss extends ResourceManager {
    @Override
    public String getNoDataTip() {
        return getResources().getString(R.string.tip_rss_no_data);
    }

    @Override
    public void onResourceClick(IResourceInfo resourceInfo) {
        // The whole resource is sent as the channelInfo extra. The transition and
        // RssUtils.afterActivityStarted run after startActivity.
        Intent rssChannelIntent = new Intent(MyRss.this, RssChannelContentActivity.class);
        rssChannelIntent.putExtra("channelInfo", resourceInfo);
        startActivity(rssChannelIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        RssUtils.afterActivityStarted(MyRss.this);
    }

    @Override
    public void openMarket() {
        // Without a network connection, shows a toast and returns before opening the market.
        if (!CommonUtils2.isNetworkConnected(this)) {
            ToastUtils2.showNoNetwork(this);
            return;
        }
        Intent intent = new Intent(this, RssSubscribeMarketActivity.class);
        startActivity(intent);
    }

    @Override
    public void createAdapter() {
        // RssGridAdapter draws the items in this shelf.
        adapter = new RssGridAdapter(this, items);
    }

    @Override
    public void loadData() {
        // Cancels only a task that is still running, then replaces it.
        if (loadTask != null && !loadTask.isCancelled() && !loadTask.isFinished()) {
            loadTask.cancel(true);
        }
        loadTask = new ResourceLoadTask(this);
        loadTask.setTaskListener(new ResourceProgressListener());
        loadTask.setLoadCallback(loadCallback);
        // No autoLoad is passed to this task, unlike the newspaper shelf. It loads TYPE_RSS, the
        // type that getResType reports.
        loadTask.execute(new Integer[]{TYPE_RSS});
    }

    @Override
    public int[] getItemCounts() {
        return new int[]{adapter.getCount()};
    }

    @Override
    public void showLoading() {
        // The wait toast appears only while the account is syncing.
        if (AccountManager.getInstance().isSyncing())
            ToastUtils2.showToast(MyRss.this, R.string.loading_content_please_wait);
    }

    @Override
    public int getResType() {
        return TYPE_RSS;
    }

    @Override
    public void injectViews() {
        super.injectViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Uses its own my_rss_grid layout and gvRss grid, and adds no header view.
        contentView = layoutInflater.inflate(R.layout.my_rss_grid, null);
        gridView = (GridView) contentView.findViewById(R.id.gvRss);
        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleText.setText("网络阅读");
    }

    @Override
    public boolean isCataEnabled() {
        return false;
    }
}
