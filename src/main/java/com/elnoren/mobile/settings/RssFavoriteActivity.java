/*
 * Shows the user's favorite articles and opens the reader for a tapped one. loadFavorites runs an
 * RssChannelLoader over the per-user RssChannelDataSource. Each progress update buffers one item
 * in loadedItems and may start a cover download, and onPostExecute moves the whole buffer into the
 * adapter in one batch, then decides whether to show the empty view. onResume reloads when the
 * stored favorites update time differs from lastVersion. A swipe gesture caught in
 * dispatchTouchEvent, or the back button, leaves the screen.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentReadActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.GestureRelativeLayout;

import app.common.storage.PathUtils;
import app.async.DefaultTaskCallback;
import app.net.http2.GestureCallback;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.lifecycle.BaseActivity;
import core.mobile.main.GroupVoiceHelper;
import app.bookpage.loader.LoadResult;
import core.mobile.main.rss.RssChannelLoader;
import app.mobile.main.rss.adapter.RssChannelAdapter;
import rss.subscription.ResourceTimeStore;
import rss.subscription.RssChannelDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 收藏列表页面 */
public class RssFavoriteActivity extends BaseActivity implements View.OnClickListener, RssChannelAdapter.ChannelAdapterListener, AbsListView.OnScrollListener {

    public View                  titleView;
    public ListView              contentList;
    public View                  progressView;
    public Button                actionButton;
    public GestureRelativeLayout gestureContainer;
    public TextView              titleText;
    public View                  doneButton;          //完成按钮

    public RssChannelAdapter         adapter;
    /**
     * The adapter is built over this list; onItemClicked and the empty check in onPostExecute read
     * its size.
     */
    public List<RssChannelItemInfo>  items;                //数据集合，文章列表 

    public GestureDetector       gestureDetector;      //手势

    public RssChannelDataSource                      favoriteStore;
    public RssChannelLoader                          favoriteLoader;
    /**
     * Favorites update time seen at the last load; onResume reloads when the stored value differs.
     */
    public long                                      lastVersion          = 0; //标记数据是否更新
    /**
     * True from onPreExecute until onPostExecute of the current load.
     */
    public boolean                                   loading;
    /**
     * Passed to the loader as the page to load and compared with the result's page count.
     */
    public int                                       pageIndex            = 1;
    /**
     * Holds the items that arrive during one load; recreated in onPreExecute and emptied after
     * each flush.
     */
    public ArrayList<RssChannelItemInfo>             loadedItems;
    public RelativeLayout                            rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_channel_content);

        // Must run before the adapter is attached, because it assigns contentList and titleText.
        injectViews();

        items = new ArrayList<RssChannelItemInfo>();
        adapter = new RssChannelAdapter(this, items);
        adapter.setFavorite(true);
        adapter.setListener(this);

        // The data source is per user, keyed by the account uid.
        favoriteStore = RssChannelDataSource
                .getInstance(getApplicationContext(), AccountManager.getInstance().getAccount().getUid());
        this.contentList.setAdapter(adapter);
        this.contentList.setOnScrollListener(this);
        titleText.setText(R.string.my_favorites);
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        loadFavorites();
        // Recorded right after the first load, so the onResume that follows onCreate sees no
        // change and does not load again.
        lastVersion = ResourceTimeStore.getFavoritesUpdateTime(this);

        btnBack.setOnClickListener(this);

        gestureDetector = new GestureDetector(this,
                                              new GestureCallback(this) {
                                                  @Override
                                                  public boolean onSwipeBack() {
                                                      return super.onSwipeBack();
                                                  }
                                              });

    }

    @Override
    public void onResume() {
        super.onResume();
        long currVersion = ResourceTimeStore.getFavoritesUpdateTime(this);

        if (currVersion != lastVersion) {
            lastVersion = currVersion;
            loadFavorites();
        }
    }

    private void loadFavorites() {
        // A new loader is built for each load and reuses the same data source and page.
        favoriteLoader = new RssChannelLoader(this);
        favoriteLoader.setDataSource(favoriteStore);
        favoriteLoader.setCallback(new DefaultTaskCallback() {
            @Override
            public void onPreExecute() {
                loading = true;
                // Clears the adapter and starts a fresh buffer, so a reload replaces the list
                // instead of appending to it.
                adapter.clearItems();
                loadedItems = new ArrayList<RssChannelItemInfo>();
            }

            @Override
            public void onUpdateProgress(Object object) {
                // Buffers one item per update; the spinner is hidden as soon as the first item
                // arrives.
                handleProgress(RssFavoriteActivity.this, object);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object object) {
                // The buffer is flushed into the adapter before items is checked for emptiness.
                flushFromActivity(RssFavoriteActivity.this);
                LoadResult result = (LoadResult) object;
                // The empty view and toast appear when items is empty and the total count is 0;
                // e.g. a total of 0 with no items shows it, while a total of 3 hides it.
                if ((items.size() <= 0 || result.getPageCount() <= pageIndex)
                        && items.size() <= 0 && result.getTotalCount() <= 0) {
                    findViewById(R.id.view_no_content).setVisibility(View.VISIBLE);
                    ToastUtils2.showToast(RssFavoriteActivity.this, R.string.message_no_favorite); // 没有收藏
                } else {
                    findViewById(R.id.view_no_content).setVisibility(View.GONE);
                }

                progressView.setVisibility(View.GONE);
                loading = false;
            }
        });
        favoriteLoader.setPage(pageIndex);
        favoriteLoader.startLoading(new String[0]);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A gesture the detector consumes is not passed on to the views.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void injectViews() {
        this.titleView = this.findViewById(R.id.activityTitle);
        titleView.setVisibility(View.VISIBLE);
        this.contentList = (ListView) this.findViewById(R.id.lvRssChannelContent);
        this.progressView = this.findViewById(R.id.pbRssChannelContentWait);

        gestureContainer = (GestureRelativeLayout) findViewById(R.id.mrlContainer);
        titleText = (TextView) this.findViewById(R.id.tvTitle);
        doneButton = this.findViewById(R.id.btnDone);
        // The done button is hidden, so closing goes through the back button or a swipe.
        doneButton.setVisibility(View.GONE);
        this.contentList.setHeaderDividersEnabled(false);
        this.contentList.setFooterDividersEnabled(false);
        this.contentList.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                finish();
                break;
            case R.id.btnBack:
                finish();
                // Only leaving through the back button uses the custom exit animation.
                overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
            default:
                break;
        }
    }

    /**
     * Static bridges let the loader callback reach the instance methods.
     */
    private static void flushFromActivity(RssFavoriteActivity activity) {
        activity.flushLoadedItems();
    }

    private static void handleProgress(RssFavoriteActivity activity, Object arg) {
        activity.addLoadedItem(arg);
    }

    private void addLoadedItem(Object arg) {
        RssChannelItemInfo item = (RssChannelItemInfo) arg;
        loadedItems.add(item);
        // Items of resource type 11 never get a cover download.
        if (item.getResourceType() == 11) { // 该类型不下载封面
            return;
        }

        String iphCover = item.getIphCover();
        String path = PathUtils.getCoverPath(item.getId());
        File file = new File(path);
        // A download of [cover URL, local path] starts only when the URL is non-empty and no file
        // exists at the cover path.
        if (null != iphCover && null != path && StringUtils3.isNotEmpty(iphCover)) {
            if (!file.exists()) {
                new GroupVoiceHelper().startDownload(new String[]{iphCover, path});
            }
        }
    }

    private void flushLoadedItems() {
        for (RssChannelItemInfo item : loadedItems) {
            adapter.addItem(item);
        }

        // A single notify after adding the whole buffer; the buffer is then cleared so the next
        // flush does not add items twice.
        adapter.notifyDataSetChanged();
        loadedItems.clear();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Footer dividers are shown only while the list has rows.
        if (totalItemCount == 0) {
            contentList.setFooterDividersEnabled(false);
        }
        else {
            contentList.setFooterDividersEnabled(true);
        }

    }

    @Override
    public void onItemClicked(RssChannelItemInfo item, int position) {
        // Out-of-range positions and null items are ignored.
        if (position < 0 || position >= items.size()) {
            return;
        }

        if (item == null) {
            return;
        }

        Intent intent = new Intent(RssFavoriteActivity.this, RssChannelContentReadActivity.class);
        // The reader receives the position plus one, together with the item id and a favorite
        // flag.
        intent.putExtra("position", position + 1);
        intent.putExtra("id", item.getId());
        intent.putExtra("favorite", true);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

}
