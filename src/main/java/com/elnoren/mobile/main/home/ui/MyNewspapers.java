/*
 * Shows subscribed newspapers as a grid, using the hooks of ResourceManager. onCreate turns on
 * autoLoad before the base setup. injectViews inflates the grid and adds a search bar header whose
 * click opens NewspaperSearchActivity. loadData replaces any running ResourceLoadTask with one for
 * TYPE_NEWSPAPER, and that task's progress goes through an unfiltered ResourceProgressListener.
 * Tapping an item opens its channel in RssChannelContentActivity; the market entry opens the
 * newspaper subscription market.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;

import app.net.http2.RssUtils;
import app.widget.ToastUtils2;
import app.core.main.home.resource.ui.ResourceGridAdapter;
import app.core.main.apps.ResourceLoadTask;

/**
 * 我的报纸
 */
public class MyNewspapers extends ResourceManager {

    /**
     * 打开报纸搜索
     */
    public View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the searchBar id starts the search screen; any other view id is ignored.
            switch (v.getId()) {
                case R.id.searchBar:
                    Intent intent = new Intent(MyNewspapers.this, NewspaperSearchActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public String getNoDataTip() {
        return getResources().getString(R.string.tip_newspaper_no_data);
    }

    @Override
    public void onResourceClick(IResourceInfo resourceInfo) {
        // The tapped item is passed whole as the channelInfo extra. After starting the activity,
        // the slide animation is set and RssUtils.afterActivityStarted is called.
        Intent rssChannelIntent = new Intent(MyNewspapers.this, RssChannelContentActivity.class);
        rssChannelIntent.putExtra("channelInfo", resourceInfo);
        startActivity(rssChannelIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        RssUtils.afterActivityStarted(MyNewspapers.this);
    }

    @Override
    public void openMarket() {
        // Opens the subscription market without checking the network first.
        Intent intent = new Intent(this, NpSubscribeMarketActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    @Override
    public void createAdapter() {
        adapter = new ResourceGridAdapter(this, items);
    }

    @Override
    public void loadData() {
        // A task that is still running is cancelled before being replaced; a cancelled or finished
        // task is left alone.
        if (loadTask != null && !loadTask.isCancelled() && !loadTask.isFinished()) {
            loadTask.cancel(true);
        }
        loadTask = new ResourceLoadTask(this);
        loadTask.setTaskListener(new ResourceProgressListener());
        loadTask.setLoadCallback(loadCallback);
        // Passes on the autoLoad flag that onCreate set to true.
        loadTask.setAutoLoad(autoLoad);
        // Loads only TYPE_NEWSPAPER, the same type that getResType reports.
        loadTask.execute(new Integer[]{TYPE_NEWSPAPER});
    }

    @Override
    public int[] getItemCounts() {
        return new int[]{adapter.getCount()};
    }

    @Override
    public void showLoading() {
        // Shows a wait toast only while the account is syncing; otherwise this does nothing.
        if (AccountManager.getInstance().isSyncing())
            ToastUtils2.showToast(MyNewspapers.this, R.string.loading_content_please_wait);
    }

    @Override
    public int getResType() {
        return TYPE_NEWSPAPER;
    }

    @Override
    public void injectViews() {
        super.injectViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Reuses the my_newspaper_grid layout and stores the results in the inherited contentView
        // and gridView fields.
        contentView = layoutInflater.inflate(R.layout.my_newspaper_grid, null);
        gridView = (GridView) contentView.findViewById(R.id.gvNewspaper);
        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleText.setText(R.string.my_newspaper);
        View searchBar = layoutInflater.inflate(R.layout.search_bar_normal, null);
        searchBar.setPadding(0, 0, 0, 0);
        searchBar.setBackgroundResource(0);
        // The cast needs the root of search_bar_normal to be a SearchBar, or it throws
        // ClassCastException.
        SearchBar mSearchBar = (SearchBar) searchBar;
        mSearchBar.setSearchText(R.string.journal_search);
        mSearchBar.setOnClickListener(searchClickListener);
        gridView.addHeaderView(searchBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag already holds during the base setup; loadData
        // reads it.
        autoLoad = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isCataEnabled() {
        // Categories are turned off for this shelf.
        return false;
    }
}
