/*
 * Shows a stack of paged resource lists (RSS categories, RSS channels and apps) fetched from a URL
 * template, fetching further pages as the user scrolls to the end of a list. Each page's state
 * lives in a PageHolder set as the tag of its views, and pageViews is the stack whose last entry
 * is the current page. onCreateView builds the views before onActivityCreated builds the root
 * holder, starts the first fetch and binds the cloud service, which onDestroy unbinds. Loader
 * callbacks stream items through loadImage into the adapter and save missing logos to disk.
 * Adapter add/delete callbacks sync the cloud service and ResourceManager, and channel screen
 * results mark rows as added.
 */
package app.contentcenter.resource.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.main.subscribemarket.ui.RssContentCenterResourceActivity;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.fanzhou.image.loader.LoadingException;
import com.fanzhou.widget.GestureRelativeLayout;

import app.api.ApiUrls2;
import app.async.DefaultTaskCallback;
import app.contentcenter.resource.ResourceManager;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.market.PageCallback;
import app.market.PageLoader;
import app.core.mobile.resource.adapter.ResourceAdapter;
import app.net.http2.BitmapUtils;
import app.net.http2.DisplayUtils;
import app.net.http2.GestureCallback;
import app.net.http2.RssUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.common.storage.PathUtils;
import app.bookpage.loader.LoadResult;
import rss.subscription.SubscriptionDao;
import app.util2.CommonUtils2;
import app.widget.SimpleAnimationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContentCenterFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        ServiceConnection, ResourceAdapter.Listener {

    /**
     * Logo size used in loadImage when the fragment is not attached and dimension resources cannot
     * be read.
     */
    public static final int DEFAULT_LOGO_WIDTH = 50;
    public static final int DEFAULT_LOGO_HEIGHT = 50;

    public Activity activity;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public Animation scaleInAnimation;
    public Animation scaleOutAnimation;

    public ListView listView;
    public Button backButton;
    public View progressBar;
    public TextView titleView;
    public ImageView doneButton;
    public ResourceAdapter adapter;
    public View contentLayout;
    public GestureDetector gestureDetector;

    /**
     * Backing list of the root adapter; pages made by createPage get their own lists.
     */
    public List<IResourceInfo> resources;
    public SubscriptionDao resourceManager;
    public ResourceCloudService.LocalBinder cloudService;
    /**
     * Stack of page views: index 0 is contentLayout, the root page, and the last entry is the page
     * shown on top.
     */
    public ArrayList<View> pageViews;
    public GestureRelativeLayout gestureLayout;
    /**
     * Set by the animation listeners and cleared at the end of a slide-in or in removePage; while
     * true animatePage ignores further calls.
     */
    public boolean animating;
    public boolean loading;
    /**
     * Rebuilt by each setupLoader call, so it always refers to the most recently set up holder;
     * run after a forward slide-in ends.
     */
    public PageCallback loadCallback;
    public String cataId;
    public final int resType = 0;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();

    public ContentCenterFragment() {
    }

    /**
     * Per-page state, reached through the tag of the page's root view (getCurrentPage) or of its
     * ListView (onScroll).
     */
    public class PageHolder {

        /**
         * One-based number of the last page requested; loadNextPage increments it before building
         * the next URL.
         */
        public int page = 1;
        public ResourceAdapter adapter;
        public ListView listView;
        public String url;
        public View waitView;
        public TextView titleTextView;
        public View footerView;
        public RelativeLayout footerWaitView;
        public PageLoader loader;
        public int resType;
        public int isCata;
        public ImageView backButton;
        /**
         * When false, reaching the list end in onScroll starts a next-page fetch; onScroll sets it
         * true first, so one scroll fires one fetch, and loader results set it false again only
         * while pages remain.
         */
        public boolean hasMore = true;
        public PageLoader moreLoader;
        /**
         * Set by resetPage when the page is popped off the stack.
         */
        public boolean released = false;
        public String pageFlag;
        public int pageCount;
        public TextView emptyView;

    }

    /**
     * Reads the holder from the top of the stack. The root view's tag is set in onActivityCreated,
     * so before that this returns null.
     */
    private PageHolder getCurrentPage() {
        View contentView = pageViews.get(pageViews.size() - 1);
        return (PageHolder) contentView.getTag();
    }

    /**
     * Builds a sublist page whose ListView and root view both carry the new holder, so scroll
     * events and getCurrentPage find the same state. With the flag false the page is only built
     * and not pushed onto pageViews or the layout.
     */
    private PageHolder createPage(boolean addToLayuot) {
        List<IResourceInfo> resources = new ArrayList<IResourceInfo>();
        ResourceAdapter adapter = new ResourceAdapter(activity, resources);

        adapter.setDao(resourceManager);
        adapter.setListener(this);

        PageHolder newPage = new PageHolder();

        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.content_center_sublist, null);
        newPage.titleTextView = (TextView) contentView.findViewById(R.id.tvTitle);
        newPage.emptyView = (TextView) contentView.findViewById(com.fanzhou.R.id.tv_moreAppIsmaking);
        newPage.listView = (ListView) contentView.findViewById(R.id.lvContent);
        newPage.waitView = contentView.findViewById(R.id.pbSubContentWait);
        newPage.waitView.setVisibility(View.VISIBLE);
        newPage.backButton = (ImageView) contentView.findViewById(R.id.btnBack);
        newPage.backButton.setVisibility(View.VISIBLE);
        newPage.backButton.setOnClickListener(this);

        // The footer holds the next-page spinner; its "more" button stays hidden because fetching
        // is driven by scrolling.
        newPage.footerView = LayoutInflater.from(activity).inflate(R.layout.listview_footer_more,
                newPage.listView, false);
        newPage.footerWaitView = (RelativeLayout) newPage.footerView.findViewById(R.id.rlWaitMore);
        Button moreButton = (Button) newPage.footerView.findViewById(R.id.btnMore);
        moreButton.setVisibility(View.GONE);
        newPage.footerWaitView.setVisibility(View.GONE);
        // The footer is added before setAdapter, which older ListView versions require.
        newPage.listView.addFooterView(newPage.footerView);

        newPage.listView.setTag(newPage);
        newPage.listView.setFooterDividersEnabled(false);
        newPage.listView.setOnScrollListener(this);
        newPage.listView.setAdapter(adapter);
        newPage.listView.setOnItemClickListener(this);
        newPage.adapter = adapter;
        contentView.setTag(newPage);

        if (addToLayuot) {
            gestureLayout.addView(contentView);
            pageViews.add(contentView);
        }

        return newPage;
    }

    /**
     * Needs at least two stacked pages, since it animates the top one against the one below.
     * Forward slides the top page in and shrinks the one below, then runs loadCallback; backward
     * slides the top page out, grows the one below and pops it in removePage.
     */
    private void animatePage(boolean forward) {
        if (animating) {
            return;
        }

        final View contentView = pageViews.get(pageViews.size() - 1);
        final View contentViewBelow = pageViews.get(pageViews.size() - 2);
        if (forward) {
            contentView.setVisibility(View.VISIBLE);
            contentView.startAnimation(slideInAnimation);
            slideInAnimation.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    if (loadCallback != null) {
                        loadCallback.onLoad();
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }
            });
            contentViewBelow.startAnimation(scaleOutAnimation);
        } else {
            // Drops any running animation on the page so the slide-out starts from its current
            // state.
            contentView.clearAnimation();
            contentView.startAnimation(slideOutAnimation);
            slideOutAnimation.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    removePage(contentView);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }
            });
            contentViewBelow.startAnimation(scaleInAnimation);
        }
    }

    /**
     * Returns true when there is no network and shows a toast. Callers
     * abort on true.
     */
    public boolean isOffline() {
        boolean connected = CommonUtils2.isNetworkConnected(activity);
        if (!connected) {
            ToastUtils2.showNoNetworkToast(activity);
        }
        return !connected;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reuses createPage for the holder and its footer, then points the holder at the
        // fragment's own list, progress bar and adapter so the root view is driven like any other
        // page.
        PageHolder contentPage = createPage(false);
        contentLayout.setTag(contentPage);
        String url = getArguments().getString("url");
        String title = getArguments().getString("title");
        // An empty url argument falls back to the catalogue URL and an empty title to the fixed
        // default title.
        url = StringUtils3.isEmpty(url) ? ApiUrls2.resourceCatasUrl(activity) : url;
        titleView.setText(StringUtils3.isEmpty(title) ? "域市场" : title);
        contentPage.listView = listView;
        listView.setTag(contentPage);
        listView.setOnScrollListener(this);
        contentPage.waitView = progressBar;
        contentPage.adapter = adapter;
        contentPage.url = url;
        // Missing arguments give resType -1 and isCata 1; both are passed to the loader as strings
        // after the page-1 URL.
        contentPage.resType = getArguments().getInt("resType", -1);
        contentPage.isCata = getArguments().getInt("isCata", 1);

        setupLoader(contentPage);
        contentPage.loader.execute(
                new String[]{buildPageUrl(url, 1), contentPage.resType + "", contentPage.isCata + ""});

        // Flags 0 means binding does not create the service, so cloudService stays null until the
        // service is running; every use checks for null.
        activity.bindService(new Intent(activity, ResourceCloudService.class), this, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 is the one openChannel uses, so only results from the channel screen are
        // handled here.
        if (requestCode == 0 && data != null) {
            boolean isAdded = data.getBooleanExtra("isAdded", false);
            int position = data.getIntExtra("position", -1);
            RssChannelInfo rci = (RssChannelInfo) data.getParcelableExtra("channelInfo");
            if (isAdded) {
                List<IResourceInfo> resources = getCurrentPage().adapter.getResources();
                // A valid position marks that row directly; otherwise the first channel whose uuid
                // matches the returned channel is marked. Both act on the current page's adapter.
                if (position > -1) {
                    RssChannelInfo item = (RssChannelInfo) resources.get(position);
                    item.setAddState(2);
                } else if (rci != null) {
                    String uuid = rci.getUuid();
                    for (IResourceInfo ri : resources) {
                        if (ri instanceof RssChannelInfo) {
                            RssChannelInfo tmpRci = (RssChannelInfo) ri;
                            if (tmpRci.getUuid().equals(uuid)) {
                                tmpRci.setAddState(2);
                                break;
                            }
                        }
                    }
                }
                getCurrentPage().adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The done button and every page's back button share this handler and all map to the
        // activity's back navigation.
        switch (v.getId()) {
            case R.id.btnDone:
            case R.id.btnBack: {
                activity.onBackPressed();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_center_main, null);
        activity = getActivity();
        initViews(rootView);
        // The DAO must exist before the adapter below is given it via setDao.
        resourceManager = SubscriptionDao.getInstance(activity);
        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
        scaleInAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_in_left);
        scaleOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_out_left);

        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The root layout is pushed first so it stays at index 0 under any pages stacked later.
        pageViews = new ArrayList<View>();
        pageViews.add(contentLayout);

        resources = new ArrayList<IResourceInfo>();
        adapter = new ResourceAdapter(activity, resources);

        adapter.setDao(resourceManager);
        adapter.setListener(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        gestureDetector = new GestureDetector(activity, new GestureCallback(activity) {

            @Override
            public boolean onBackSwipe() {
                // Only pops when a page sits above the root; the swipe is then still handed to the
                // base callback.
                if (pageViews.size() > 1) {
                    animatePage(false);
                }
                return super.onBackSwipe();
            }

        });
        gestureLayout.setGestureDetector(gestureDetector);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onActivityCreated.
        activity.unbindService(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isOffline()) {
            return;
        }

        // The position is resolved against the current page's adapter; category rows open a new
        // screen with the child URL and isCata 0, channel rows open the channel screen.
        PageHolder contentPage = getCurrentPage();
        IResourceInfo resourceInfo = contentPage.adapter.getItem(position);

        if (resourceInfo instanceof RssCataInfo) {
            RssCataInfo info = (RssCataInfo) resourceInfo;
            Intent intent = new Intent(activity, RssContentCenterResourceActivity.class);
            intent.putExtra("url", info.getChildUrl());
            intent.putExtra("title", info.getCataName());
            intent.putExtra("resType", info.getResourceType());
            intent.putExtra("isCata", 0);
            startActivity(intent);
        } else if (resourceInfo instanceof RssChannelInfo) {
            openChannel(contentPage, position, resourceInfo);
        } else if (resourceInfo instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) resourceInfo;
        }
    }

    @Override
    public void onPause() {
        // Pauses RSS work while hidden; onResume resumes it.
        super.onPause();
        RssUtils.pauseRss(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        RssUtils.resumeRss(activity);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        PageHolder holder = (PageHolder) view.getTag();
        // True when the last visible row is the last row, footer included: for example first 10,
        // visible 5, total 15 triggers a fetch, total 16 does not.
        if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)
                && !holder.hasMore) {
            holder.hasMore = true;
            loadNextPage(holder);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void initViews(View rootView) {
        gestureLayout = (GestureRelativeLayout) rootView.findViewById(R.id.subscriptionContentConter);
        contentLayout = rootView.findViewById(R.id.llContentCenter);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        listView = (ListView) rootView.findViewById(R.id.lvContent);
        doneButton = (ImageView) rootView.findViewById(R.id.btnDone);
        progressBar = rootView.findViewById(R.id.pbContentWait);
        backButton = (Button) rootView.findViewById(R.id.btnBack);
        rootView.findViewById(R.id.topBar).setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cloudService = (ResourceCloudService.LocalBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Marks the page released and updates pageViews at once, so getCurrentPage already returns the
     * page below. Removal from the layout is posted to a later message on this thread's looper.
     */
    private void removePage(final View contentView) {
        PageHolder holder = (PageHolder) contentView.getTag();
        resetPage(holder);
        new Handler().post(new Runnable() {
            public void run() {
                gestureLayout.removeView(contentView);
            }
        });
        animating = false;
        pageViews.remove(contentView);
    }

    /**
     * Used by loader results and image-load completions; runOnUiThread runs the refresh at once
     * when already on the UI thread and queues it otherwise.
     */
    private void refreshAdapter(final PageHolder holder) {
        // 此处应当在UI线程中调用
        activity.runOnUiThread(new Runnable() {
            public void run() {
                holder.adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Drops the spinner references; the result callbacks check waitView or footerWaitView for null
     * before hiding them, so a fetch that completes after the pop skips that step.
     */
    public void resetPage(PageHolder holder) {
        holder.hasMore = false;
        holder.waitView = null;
        holder.footerWaitView = null;
        holder.released = true;
    }

    /**
     * One PageLoader per holder for page 1. onPreExecute clears the adapter, each onUpdateProgress
     * item is added through loadImage, and onPostExecute decides whether more pages may be
     * fetched.
     */
    private void setupLoader(final PageHolder holder) {
        PageLoader loader = new PageLoader(activity);
        holder.loader = loader;
        loader.setDao(resourceManager);
        loader.setCallback(new DefaultTaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                refreshAdapter(holder);
                LoadResult loadResult = (LoadResult) result;
                // Example: totalPages 3 and page 1 leaves fetching open; totalPages 1 removes the
                // footer and blocks further fetches by setting hasMore true.
                if (loadResult.getTotalPages() > holder.page) {
                    holder.hasMore = false;
                } else {
                    holder.listView.setFooterDividersEnabled(true);
                    holder.listView.removeFooterView(holder.footerView);
                    holder.hasMore = true;
                }
                if (holder.waitView != null) {
                    holder.waitView.setVisibility(View.GONE);
                }
                holder.pageCount = loadResult.getPageCount();

                String pageFlag = holder.pageFlag;
                // The footer check runs only when pageFlag is "0", using the row count after the
                // items were added.
                if (pageFlag != null && pageFlag.equals("0")) {
                    updateFooter(holder, holder.adapter.getCount());
                }
            }

            @Override
            public void onPreExecute() {
                holder.adapter.clear();
                holder.footerWaitView.setVisibility(View.GONE);
                holder.listView.setFooterDividersEnabled(false);
            }

            @Override
            public void onUpdateProgress(Object progress) {
                loadImage(holder, progress);
            }
        });

        loadCallback = new PageCallback() {

            @Override
            public void onLoad() {
                // Restarts at page 1 of the holder's URL template with the same type and category
                // flags.
                holder.loader.execute(
                        new String[]{buildPageUrl(holder.url, 1), holder.resType + "", holder.isCata + ""});
            }

            @Override
            public void onRetry() {
                holder.loader.cancel(true);
            }
        };

    }

    /**
     * Each next-page fetch gets a fresh PageLoader kept in moreLoader; unlike the first load it
     * does not clear the adapter, so rows are appended.
     */
    private void loadNextPage(final PageHolder holder) {
        holder.footerWaitView.setVisibility(View.VISIBLE);
        PageLoader loader = new PageLoader(activity);
        holder.moreLoader = loader;
        loader.setDao(resourceManager);
        loader.setCallback(new DefaultTaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                refreshAdapter(holder);
                holder.listView.setFooterDividersEnabled(false);
                LoadResult loadResult = (LoadResult) result;
                // Example with totalPages 3: after page 2 fetching stays open; after page 3
                // hasMore stays true from onScroll, so no further fetch starts.
                if (loadResult.getTotalPages() > holder.page) {
                    holder.hasMore = false;
                }
                if (holder.footerWaitView != null) {
                    holder.footerWaitView.setVisibility(View.GONE);
                }
                holder.pageCount = loadResult.getPageCount();
            }

            @Override
            public void onPreExecute() {
                holder.listView.setFooterDividersEnabled(true);
            }

            @Override
            public void onUpdateProgress(Object progress) {
                loadImage(holder, progress);
            }
        });

        // Incremented before the URL is built: a holder on page 1 requests page 2.
        holder.page++;
        loader.execute(
                new String[]{buildPageUrl(holder.url, holder.page), holder.resType + "", holder.isCata + ""});
    }

    @Override
    public void onAddResource(String from, IResourceInfo ri, long critialTime) {
        if (cloudService != null) {
            cloudService.add(ri, critialTime);
        }
        ResourceManager.getInstance().addResource(ri);
        RssUtils.refreshSubscription(activity);
    }

    @Override
    public void onDeleteResource(String from, IResourceInfo ri) {
        String logoPath = null;
        // The cached logo path depends on the type: channels use their image URL, apps their logo
        // URL, and any other type leaves the path null so no file is touched.
        if (ri instanceof RssChannelInfo) {
            RssChannelInfo rci = (RssChannelInfo) ri;
            logoPath = PathUtils.getFilePath(rci.getImgUrl());
        } else if (ri instanceof AppInfo) {
            AppInfo ai = (AppInfo) ri;
            logoPath = PathUtils.getFilePath(ai.getLogoUrl());
        }
        if (cloudService != null) {
            cloudService.remove(ri);
        }
        ResourceManager.getInstance().addResource(ri);

        if (!StringUtils3.isEmpty(logoPath)) {
            File logoFile = new File(logoPath);
            if (logoFile.exists()) {
                logoFile.delete();
            }
        }
    }

    /**
     * Shows the empty/info view when the row count plus one fits in the computed count. Example: a
     * 720 px wide screen gives (720 - 48) / 80 = 8, so it shows for up to 7 rows and hides from 8.
     */
    private void updateFooter(PageHolder holder, int appCount) {
        int maxThisPage = (DisplayUtils.getScreenWidth(activity) - 48) / 80;
        if (maxThisPage >= (appCount + 1)) {
            holder.emptyView.setVisibility(View.VISIBLE);
        } else {
            holder.emptyView.setVisibility(View.GONE);
        }

    }

    // Fills the page number into the "p_a_g_e" placeholder of the url template
    private String buildPageUrl(String oldUrl, int page) {
        // Example: "list?p=p_a_g_e" with page 3 becomes "list?p=3"; every occurrence is replaced,
        // and a URL without the placeholder comes back unchanged.
        return oldUrl.replace("p_a_g_e", page + "");
    }

    /**
     * Each streamed item is added to the adapter first, so it is listed even when its logo is
     * skipped. Only channels and apps get a logo; for other types savePath stays empty and nothing
     * is downloaded.
     */
    private void loadImage(PageHolder holder, Object progress) {
        IResourceInfo ri = (IResourceInfo) progress;
        holder.adapter.addResource(ri);
        String logoUrl = "";
        String savePath = "";

        if (ri instanceof RssChannelInfo) {
            RssChannelInfo rci = (RssChannelInfo) ri;
            // Channels are stamped with this fragment's cataId; those without a logo URL or uuid
            // are listed without a logo download.
            rci.setCataId(cataId);
            if (StringUtils3.isBlank(rci.getLogoUrl()) || StringUtils3.isBlank(rci.getUuid())) {
                return;
            }
            logoUrl = rci.getLogoUrl();
            savePath = PathUtils.getFilePathForUrl(logoUrl);
        } else if (ri instanceof AppInfo) {
            AppInfo ai = (AppInfo) ri;
            // Resource dimensions are read only while the fragment is attached; otherwise the 50 x
            // 50 defaults are used.
            int width = isAdded() ? getResources().getDimensionPixelSize(R.dimen.home_image_size_width)
                    : DEFAULT_LOGO_WIDTH;
            int height = isAdded() ? getResources().getDimensionPixelSize(R.dimen.home_image_size_height)
                    : DEFAULT_LOGO_HEIGHT;
            logoUrl = ai.getLogoUrl().replace("{WIDTH}", width + "").replace("{HEIGHT}", height + "");
            // The cache path comes from the template URL, not the sized one, so the saved file
            // does not depend on the size filled in.
            savePath = PathUtils.getFilePathForUrl(ai.getLogoUrl());
        }
        if (!StringUtils3.isBlank(savePath)) {
            boolean exists = new File(savePath).exists();
            // A logo already on disk is not fetched again; a new download is saved to that path
            // and the list refreshed so the row can show it.
            if (!exists) {
                final String path = savePath;
                imageLoader.load(logoUrl, new ImageLoadListener() {

                    @Override
                    public void onStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onFailed(String imageUri, View view, LoadingException exp) {
                    }

                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            BitmapUtils.saveBitmap(loadedImage, path);
                            refreshAdapter(holder);
                        }
                    }

                    @Override
                    public void onCancelled(String imageUri, View view) {
                    }
                });
            }
        }
    }

    /**
     * Passes the row position and cataId so the result returned under request code 0 can mark the
     * row in onActivityResult.
     */
    private void openChannel(PageHolder holder, int position, IResourceInfo resourceInfo) {
        RssChannelInfo rci = (RssChannelInfo) resourceInfo;

        Intent intent = new Intent(activity, RssChannelContentActivity.class);
        intent.putExtra("channelInfo", rci);
        intent.putExtra("from", "contentCenter");
        intent.putExtra("position", position);
        intent.putExtra("cataId", cataId);
        startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    /**
     * Copies the added flag onto the first app in the current page with the same app id; null or
     * non-app input and a missing match leave the list unrefreshed.
     */
    public void updateAppState(IResourceInfo ri) {
        boolean shouldRefreshAdapter = false;
        PageHolder contentPage = getCurrentPage();
        List<IResourceInfo> resources = contentPage.adapter.getResources();
        if (ri != null && ri instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) ri;
            String appId = appInfo.getAppId();
            for (IResourceInfo tmpRi : resources) {
                if (tmpRi instanceof AppInfo) {
                    AppInfo tmpAppInfo = (AppInfo) tmpRi;
                    if (tmpAppInfo.getAppId().equals(appId)) {
                        tmpAppInfo.setAdded(appInfo.isAdded());
                        shouldRefreshAdapter = true;
                        break;
                    }
                }
            }
        }
        if (shouldRefreshAdapter) {
            contentPage.adapter.notifyDataSetChanged();
        }
    }

}
