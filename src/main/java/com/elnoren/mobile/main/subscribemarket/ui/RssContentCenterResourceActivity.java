/*
 * Shows a paged list of subscribable resources loaded from a URL, adds each item as the background
 * load task reports it, and fetches missing channel logos into the cache. onCreate reads the url,
 * title, resType and isCata extras, builds the adapter, starts loading page 1 and binds to the
 * cloud service. Scrolling to the last row loads the next page while hasMore is true, and the load
 * callback advances page, hasMore and the footer. A channel screen opened from a row reports back
 * through onActivityResult to mark the channel added, while the adapter's add/remove callbacks
 * sync the cloud binder, the content manager and local logo files.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.resource.ResourceCloudService.CloudBinder;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.fanzhou.image.loader.LoadingException;
import com.fanzhou.widget.GestureRelativeLayout;

import app.base.BaseActivity;
import com.android.common.utils.CommonUtils;
import app.misavio.settings.ApiUrls;
import app.core.mobile.contentcenter.resource.ContentResourceManager;
import app.core.mobile.resource.ResourceLoadTask;
import app.core.mobile.resource.adapter.ResourceAdapter;
import app.core.mobile.resource.adapter.ResourceAdapter.ResourceActionListener;
import app.bookpage.loader.LoadResult;
import rss.subscription.SubscriptionDao;
import app.async.DefaultTaskCallback;
import app.common.storage.PathUtils;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.net.http2.BitmapUtils;
import app.net.http2.RssUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click, item-click, scroll, service-connection and resource-action listener, so
 * every callback runs on this instance and shares its fields.
 */
public class RssContentCenterResourceActivity extends BaseActivity implements OnClickListener, OnItemClickListener, ServiceConnection, OnScrollListener,
        ResourceActionListener {

    public View contentCenterLayout;
    public Button backButton;
    public ImageView doneButton;
    public TextView titleView;
    public ListView contentList;
    public ResourceAdapter adapter;
    public View waitProgress;
    public GestureRelativeLayout gestureLayout;

    /**
     * Holds only contentCenterLayout, which onCreate adds.
     */
    public ArrayList<View> views;
    public ResourceLoadTask task;
    public Context context;

    public SubscriptionDao resourceHelper;
    public List<IResourceInfo> resources;
    /**
     * Stays null until onServiceConnected runs; the resource callbacks check for null before using
     * it.
     */
    public CloudBinder cloudService;

    /**
     * May contain the placeholder p_a_g_e, which fillPageUrl replaces with the current page
     * number.
     */
    public String listUrl;
    public int resType;
    /**
     * Passed to the load task as strings; the intent defaults are -1 for resType and 1 for isCata.
     */
    public int isCata;

    public ImageLoader2 imageLoader = ImageLoader2.getInstance();


    /**
     * Must run after setContentView. The footer is added here, before onCreate calls setAdapter,
     * which older ListView versions require.
     */
    private void injectViews() {
        gestureLayout = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
        contentCenterLayout = findViewById(R.id.llContentCenter);
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentList = (ListView) findViewById(R.id.lvContent);
        doneButton = (ImageView) findViewById(R.id.btnDone);
        waitProgress = findViewById(R.id.pbContentWait);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);

        // The footer starts hidden and is shown only when onScroll requests another page.
        footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
        footerView.setVisibility(View.GONE);
        contentList.addFooterView(footerView);
        contentList.setFooterDividersEnabled(true);
        contentList.setOnScrollListener(this);
    }

    /**
     * Returns true after showing a toast when offline, so callers can simply return.
     */
    public boolean hasNoNetwork() {

        if (!CommonUtils.isNetworkConnected(context)) {
            ToastUtils2.showNoNetworkToast(context);
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 matches the startActivityForResult call in openChannel.
        if (0 == requestCode && null != data) {
            boolean isAdded = data.getBooleanExtra("isAdded", false);
            int position = data.getIntExtra("position", -1);
            RssChannelInfo channelInfo = data.getParcelableExtra("channelInfo");

            if (isAdded) {

                List<IResourceInfo> resources = adapter.getResources();

                // A valid row position is preferred. Without one, the channel is found by uuid,
                // and only the first match is changed because of the break.
                if (position > -1) {
                    // The cast relies on openChannel being launched only for RssChannelInfo rows.
                    RssChannelInfo channel = (RssChannelInfo) resources.get(position);
                    channel.setAddState(2);
                } else if (null != channelInfo) {
                    String uuid = channelInfo.getUuid();
                    for (IResourceInfo r : resources) {
                        if (r instanceof RssChannelInfo) {
                            RssChannelInfo channel = (RssChannelInfo) r;
                            if (channel.getUuid().equals(uuid)) {
                                channel.setAddState(2);
                                break;
                            }
                        }
                    }
                }

                // The list is redrawn only when the channel was added; other results change
                // nothing.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the screen, although the done button is hidden in injectViews.
        switch (v.getId()) {
            case R.id.btnDone:
            case R.id.btnBack:
                onBackPressed();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_center_main);
        context = this;

        injectViews();

        resourceHelper = SubscriptionDao.getInstance(getApplicationContext());

        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        views = new ArrayList<View>();
        views.add(contentCenterLayout);

        resources = new ArrayList<IResourceInfo>();
        adapter = new ResourceAdapter(this, resources);
        adapter.setDao(resourceHelper);
        adapter.setListener(this);

        contentList.setAdapter(adapter);
        contentList.setOnItemClickListener(this);

        listUrl = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // A blank or missing url falls back to the resource category URL from ApiUrls.
        if (StringUtils3.isBlank(listUrl)) {
            listUrl = ApiUrls.resourceCatasUrl(context);
        }
        if (StringUtils3.isBlank(title)) {
            titleView.setText("域市场");
        } else {
            titleView.setText(title);
        }
        resType = getIntent().getIntExtra("resType", -1);

        isCata = getIntent().getIntExtra("isCata", 1);


        // Loading starts before the service is bound, so items can appear while cloudService is
        // still null.
        loadPage();

        // Flag 0 omits BIND_AUTO_CREATE, so the connection succeeds only if the service is already
        // running.
        bindService(new Intent(this, ResourceCloudService.class), this, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the bindService call in onCreate.
        unbindService(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while offline.
        if (hasNoNetwork())
            return;

        IResourceInfo info = adapter.getItem(position);

        if (info instanceof RssChannelInfo) {

            openChannel(position, info);

        } else if (info instanceof AppInfo) {

            AppInfo app = (AppInfo) info;
            app.getAvailable();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        RssUtils.onPause(context);

    }

    @Override
    public void onResume() {
        super.onResume();
        RssUtils.onResume(context);

    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row, which counts the footer, is visible. For example, first 10, 5
        // visible and 15 in total gives 10 + 5 == 15.
        if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            if (hasMore) {
                // Cleared before loading so repeated scroll events don't start duplicate loads;
                // onPostExecute sets it again if more pages remain.
                hasMore = false;
                footerView.setVisibility(View.VISIBLE);
                loadPage(); // 自动加载下一页
            }
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cloudService = (CloudBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    public final int startPage = 0;
    public int totalPages;
    /**
     * Begins at 1 and is incremented in onPostExecute each time the server reports more pages.
     */
    public int page = 1;

    private void loadPage() {
        ResourceLoadTask loadTask = new ResourceLoadTask(context);
        loadTask.setDao(resourceHelper);
        ResourceLoadTaskCallback callback = new ResourceLoadTaskCallback();
        loadTask.setCallback(callback);
        // The task receives the page URL, resType and isCata as string parameters.
        loadTask.execute(fillPageUrl(listUrl, page), "" + resType, "" + isCata);
    }

    private String fillPageUrl(String url, int page) {
        // For example, a url ending in page=p_a_g_e becomes page=3 when page is 3.
        return url.replace("p_a_g_e", "" + page);
    }

    private class ResourceLoadTaskCallback extends DefaultTaskCallback {

        public void onPreExecute() {
            // The full-screen spinner is used only for the first page; later pages show the list
            // footer instead.
            if (page == 1) {
                waitProgress.setVisibility(View.VISIBLE);
            } else {
                waitProgress.setVisibility(View.GONE);
            }
        }

        public void onPostExecute(Object result) {
            // Runs even when the result is null, so rows added through progress updates are always
            // shown.
            adapter.notifyDataSetChanged();

            LoadResult loadResult = (LoadResult) result;
            if (null != loadResult) {
                if (waitProgress != null) {
                    waitProgress.setVisibility(View.GONE);
                }
                // A page count of -1 marks a failed load, and the toast shown depends on the
                // connectivity check.
                if (loadResult.getPages() == -1) {
                    if (CommonUtils.isNetworkConnected(context)) {
                        ToastUtils2.showNoNetworkToast(context);
                    } else {
                        ToastUtils2.showToast(context, R.string.exception_data_get_error);
                    }
                }
                // With 3 pages and page 1, hasMore becomes true and page becomes 2. When page
                // reaches 3, 3 > 3 is false, so the footer is removed and paging stops.
                if (loadResult.getPages() > page) {
                    hasMore = true;
                    page++;
                } else {
                    contentList.removeFooterView(footerView);
                    hasMore = false;
                }
                totalPages = loadResult.getPages();
            }
        }

        /**
         * Each loaded resource arrives as a progress update and is appended at once, before the
         * page completes.
         */
        public void onUpdateProgress(Object resource) {
            addResourceAndLoadLogo(resource);
        }
    }

    public boolean hasMore = false;

    public View footerView;

    /**
     * Appends the resource, then downloads its logo only when both the logo URL and uuid are set
     * and the cache file is not already there.
     */
    private void addResourceAndLoadLogo(Object data) {
        IResourceInfo resource = (IResourceInfo) data;
        adapter.addResource(resource);

        // Every resource reported by the task is treated as an RSS channel here.
        final RssChannelInfo channel = (RssChannelInfo) resource;
        if (!StringUtils3.isEmpty(channel.getLogoUrl()) && !StringUtils3.isEmpty(channel.getUuid())) {
            final String logoPath = PathUtils.getCachePath(channel.getLogoUrl());
            if (!StringUtils3.isEmpty(logoPath) && !new File(logoPath).exists()) {

                imageLoader.loadImage(channel.getLogoUrl(), new ImageLoadListener() {
                    public void onStarted(String uri, View view) {
                    }

                    public void onFailed(String uri, View view, LoadingException error) {
                    }

                    public void onComplete(String uri, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            // The bitmap is saved to the cache path, and the list is redrawn so
                            // the row can pick up the new logo.
                            BitmapUtils.saveBitmap(bitmap, logoPath);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    public void onCancelled(String uri, View view) {
                    }
                });
            }
        }
    }

    @Override
    public void onResourceAdded(String type, IResourceInfo resource, long timePosi) {

        if (cloudService != null) {
            cloudService.addToCloud(resource, timePosi);
        }
        ContentResourceManager.getInstance().updateState(resource);
        RssUtils.refresh(context);
    }

    @Override
    public void onResourceRemoved(String type, IResourceInfo resource) {
        // Stays null when the service is unbound or the type is neither channel nor app, and then
        // no file is deleted.
        String logoPath = null;
        if (resource instanceof RssChannelInfo) {
            RssChannelInfo channel = (RssChannelInfo) resource;
            if (cloudService != null && channel != null) {
                cloudService.removeFromCloud(resource);
                // Channels use their image URL for the local logo path, while apps use their logo
                // URL.
                logoPath = PathUtils.getLocalPath(channel.getImgUrl());
            }
        } else if (resource instanceof AppInfo) {
            AppInfo app = (AppInfo) resource;
            if (cloudService != null && app != null) {
                cloudService.removeFromCloud(resource);
                logoPath = PathUtils.getLocalPath(app.getLogoUrl());
            }
        }
        ContentResourceManager.getInstance().updateState(resource);

        // The local logo file is deleted only if a path was found and the file exists.
        if (!StringUtils3.isBlank(logoPath)) {
            File logo = new File(logoPath);
            if (logo.exists()) {
                logo.delete();
            }
        }

    }

    // 打开频道文章列表Activity
    private void openChannel(int position, IResourceInfo resource) {
        // The channel and its row position are passed so onActivityResult can find the same row
        // again; request code 0 ties the result to that handler.
        RssChannelInfo channel = (RssChannelInfo) resource;
        Intent intent = new Intent(context, RssChannelContentActivity.class);
        intent.putExtra("channelInfo", channel);
        intent.putExtra("from", "contentCenter");
        intent.putExtra("position", position);
        intent.putExtra("cataId", channel.getCataId());
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }


}
