/*
 * Shows a paged list of RSS channels, either search results or the channels of one area, inside a
 * host activity that hands back the group position it was opened for. The activity passes its
 * "bundle" extra to ChannelListFragment with the title bar switched on. A swipe, the back key or
 * the title bar's back button all end in returnGroupPosition. The fragment builds a request URL
 * from its arguments and runs ChannelListTask, whose callback appends channels and caches each
 * channel's image. The task is also handed a handler whose count messages set loading and
 * totalCount, which onScroll reads to decide when to fetch the next page.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.fanzhou.image.loader.LoadingException;

import app.async.DefaultTaskCallback;
import app.common.storage.PathUtils;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.net.http2.BitmapUtils;
import app.net.http2.GestureCallback;
import app.net.http2.RssUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.BaseActivity2;
import app.api.ApiUrls2;
import app.core.main.content.newspaper.ChannelListTask;
import app.mobile.module.content.adapter.ChannelAdapter;
import app.core.main.resource.store.FileUtils2;
import app.bookpage.loader.LoadResult;
import rss.subscription.SubscriptionDao;
import app.log.Logger;
import app.util2.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NPCommonListFragmentActivity extends BaseActivity2 {

    public GestureDetector gestureDetector;
    public final static String TITLE_BAR_SHOW_KEY = "isTitleBarShow";

    /**
     * Sends back the groupPosition from the launching intent's "bundle" extra with RESULT_OK, so
     * the caller knows which group this list belonged to, then closes with a slide-out animation.
     * That extra must be present, as onCreate also requires.
     */
    private void returnGroupPosition() {
        Intent intent = new Intent();
        intent.putExtra("groupPosition",
                getIntent().getBundleExtra("bundle").getInt("groupPosition"));
        setResult(android.app.Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    private void setupGestureDetector() {
        // GestureCallback decides what counts as a swipe; each swipe closes the screen the same
        // way the back key does.
        gestureDetector = new GestureDetector(this, new GestureCallback(this) {

            @Override
            public void onSwipe() {
                returnGroupPosition();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches reach the gesture detector before any view; once it consumes an event, the list
        // and its rows never see it.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        returnGroupPosition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = new ChannelListFragment();
        // The intent's bundle becomes the fragment's arguments, so the keys the fragment reads
        // (areaId, areaName, isSearch, keyWord) come from the caller; the title bar flag is added
        // to that same bundle.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        bundle.putBoolean(TITLE_BAR_SHOW_KEY, true);
        fragment.setArguments(bundle);
        /** 添加Fragment **/
        if (savedInstanceState == null) {
            // Only on a fresh start, because after recreation the fragment manager restores the
            // earlier fragment itself and adding again would stack a second list in fl_container.
            fm.beginTransaction().add(R.id.fl_container, fragment)
                    .commit();
        }
        // The detector is built last; dispatchTouchEvent relies on it being set.
        setupGestureDetector();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Paged channel list. loading is true while a page request is outstanding and starts out true,
     * so scrolling cannot ask for a second page until the handler's first count message sets it
     * false.
     */
    public static class ChannelListFragment extends ListFragment
            implements ChannelAdapter.ItemActionListener, ServiceConnection, AbsListView.OnScrollListener {

        /**
         * Views in the custom layout are renumbered to these ids in onCreateView; ListFragment
         * finds its empty view, progress container and list container by these ids, which lets
         * setEmptyText and setListShownNoAnimation work on this layout.
         */
        public static final int EMPTY_VIEW_ID = 0x00ff0001;
        public static final int PROGRESS_ID = 0x00ff0002;
        public static final int LIST_CONTAINER_ID = 0x00ff0003;
        public final static int FIRST_PAGE = 0;
        public final static int FIRST_INDEX = 0;
        /**
         * Argument key recording that the last page was reached; once it is set, a recreated view
         * leaves the "more" footer off.
         */
        public final static String FOOTER_REMOVED_KEY = "footerViewRemoved";
        public final static int PAGE_SIZE = 30;
        /**
         * Default for a missing areaId argument; with it and no search flag, no URL is built and
         * nothing loads.
         */
        public final static int NO_AREA_ID = -10;
        public static final String TAG = ChannelListFragment.class.getSimpleName();
        public ImageLoader2 imageLoader = ImageLoader2.getInstance();

        public ChannelAdapter adapter;
        public SubscriptionDao imageCache;
        public ArrayList<RssChannelInfo> channelInfos;
        public ResourceCloudService.CloudBinder cloudService;
        public int totalCount;
        public String keyword;
        public View footerView;
        public boolean loading = true;
        public int currentPage;

        /**
         * Picks the endpoint from the arguments: a search URL for keyWord when isSearch is true,
         * otherwise a category URL for areaId with the fixed value 2. currentPage goes into either
         * URL, and null is returned when neither case applies.
         */
        private String buildRequestUrl() {
            String requestUrl = null;
            int areaId = getArguments().getInt("areaId", NO_AREA_ID);
            boolean isSearch = getArguments().getBoolean("isSearch", false);
            if (isSearch) {
                String keyWord = getArguments().getString("keyWord");
                requestUrl = ApiUrls2.scribeSearchUrl(keyWord, currentPage);
            } else if (areaId != NO_AREA_ID) {
                requestUrl = ApiUrls2.scribeCataResUrl("" + areaId, 2,
                        currentPage);
            }
            return requestUrl;
        }

        /**
         * Starts one page request. The callback appends the returned channels to channelInfos
         * rather than replacing them, so pages accumulate in scroll order.
         */
        private void loadPage() {
            String requestUrl = buildRequestUrl();
            // With neither a search flag nor an areaId there is nothing to request; called from
            // onActivityCreated, this leaves the list hidden behind the progress view.
            if (StringUtils3.isEmpty(requestUrl)) {
                return;
            }
            ChannelListTask task = new ChannelListTask(getActivity(), new DefaultTaskCallback() {

                @Override
                public void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        channelInfos.addAll((List<RssChannelInfo>) result);
                        adapter.notifyDataSetChanged();
                    }
                    // The task may finish after the fragment has left the screen, so the list is
                    // only switched from progress to content while it is visible.
                    if (isVisible()) {
                        setListShownNoAnimation(true);
                    }
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                public void onUpdateProgress(Object progress) {
                    super.onUpdateProgress(progress);
                    // Progress items are single channels. Only channels with both an image URL and
                    // a uuid get their image cached, at the path PathUtils derives from the URL.
                    if (progress != null) {
                        RssChannelInfo rss = (RssChannelInfo) progress;
                        if (rss.getImgUrl() != null && !rss.getImgUrl().equals("")
                                && rss.getUuid() != null
                                && !rss.getUuid().equals("")) {
                            final String filePath = PathUtils.getImagePath(rss.getImgUrl());
                            if (!StringUtils3.isBlank(filePath)) {
                                File file = new File(filePath);
                                // An image already saved at that path is not fetched again.
                                if (file.exists()) {
                                } else {
                                    imageLoader.loadImage(rss.getImgUrl(), new ImageLoadListener() {
                                        @Override
                                        public void onComplete(String imageUri, View view,
                                                Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                // The bitmap is written to the same path checked
                                                // above, then the rows are redrawn.
                                                BitmapUtils.saveBitmap(loadedImage, filePath);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(String imageUri, View view) {
                                        }

                                        @Override
                                        public void onFailed(String imageUri, View view, LoadingException e) {
                                        }

                                        @Override
                                        public void onStarted(String imageUri, View view) {
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });
            // The handler given here handles message 0 by redrawing and message 1 by reading the
            // paging counts that drive loading and footer removal.
            task.setDao(imageCache);
            task.setHandler(handler);
            // The page number is clamped to at least 1 only after buildRequestUrl ran once for the
            // empty check, so the executed URL is built again. On first load currentPage is 0: the
            // check uses page 0, then currentPage becomes 1 and the request goes out for page 1.
            currentPage = currentPage <= 1 ? 1 : currentPage;
            Logger.info(TAG, "curPage: " + currentPage);
            task.execute(buildRequestUrl());
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setEmptyText(getActivity().getString(R.string.no_data));

            setHasOptionsMenu(true);

            ListView listView = getListView();
            listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // The fragment can outlive its view, so the existing list is emptied rather than
            // replaced; the adapter still holds this same list object.
            if (channelInfos == null) {
                channelInfos = new ArrayList<RssChannelInfo>();
            } else {
                channelInfos.clear();
            }
            // Adapter, DAO and listener are set up only once per fragment instance.
            if (adapter == null) {
                adapter = new ChannelAdapter(getActivity(), channelInfos);
                imageCache = SubscriptionDao.getInstance(getActivity().getApplicationContext());
                adapter.setDao(imageCache);
                adapter.setMode(2);
                adapter.setListener(this);
                setListAdapter(adapter);
            }
            // The progress view shows until onPostExecute reveals the list.
            setListShownNoAnimation(false);
            loadPage();
            // With flags 0 the bind does not create ResourceCloudService, so cloudService is set
            // only if the service is already running; this is why subscribe and remove check it
            // for null.
            getActivity().bindService(new Intent(getActivity(), ResourceCloudService.class), this,
                    0);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request code 0 comes from onListItemClick. A channel added on the content screen
            // gets add state 2. It is found by the returned position, or by uuid when no position
            // came back, and only the first uuid match is marked.
            if (requestCode == 0 && data != null) {
                boolean isAdded = data.getBooleanExtra("isAdded", false);
                int position = data.getIntExtra("position", -1);
                RssChannelInfo info = data
                        .getParcelableExtra("channelInfo");
                if (isAdded) {
                    if (position > -1) {
                        channelInfos.get(position).setAddState(2);
                    } else {
                        if (info != null) {
                            String uuid = info.getUuid();
                            for (int i = 0; i < channelInfos.size(); i++) {
                                RssChannelInfo rssInfo = channelInfos.get(i);
                                if (rssInfo.getUuid() == uuid || rssInfo.getUuid().equals(uuid)) {
                                    rssInfo.setAddState(2);
                                    break;
                                }
                            }
                        }
                    }
                    adapter.setDataChanged(true);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RelativeLayout rootView = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_list_np_common, null);
            View pContainer = rootView.findViewById(R.id.progressContainer);
            pContainer.setId(PROGRESS_ID);

            View lContainer = rootView.findViewById(R.id.listContainer);
            lContainer.setId(LIST_CONTAINER_ID);

            // Tapping the empty view retries the current page when the network is up; otherwise a
            // toast reports the error.
            View empty = rootView.findViewById(R.id.empty);
            empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean netAvalidable = CommonUtils2.isNetworkConnected(
                            getActivity());
                    if (netAvalidable) {
                        loadPage();
                    } else {
                        ToastUtils2.showNetworkError(getActivity());
                        return;
                    }
                }
            });
            empty.setId(EMPTY_VIEW_ID);

            ListView listView = (ListView) rootView.findViewById(android.R.id.list);
            // The footer is added here, before onActivityCreated sets the adapter, and only while
            // the last page has not been reached.
            if (!getArguments().getBoolean(FOOTER_REMOVED_KEY)) {
                LayoutInflater layoutInflater = inflater;
                footerView = layoutInflater.inflate(R.layout.listview_footer_more, null);
                listView.addFooterView(footerView);
            }
            listView.setFooterDividersEnabled(true);
            listView.setOnScrollListener(this);
            // The host activity always sets this flag; without it the title layout keeps the
            // visibility from the layout file.
            if (getArguments().getBoolean(TITLE_BAR_SHOW_KEY)) {
                setupTitleBar(rootView);
            }
            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Logger.info(TAG, "onDestroy");
            // Pairs with the bind in onActivityCreated.
            getActivity().unbindService(this);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Logger.info("LoaderCustom", "Item clicked: " + id);
            // Positions at or past the channel count belong to the footer row: with 30 channels
            // the footer is position 30, and a tap on it is ignored.
            if (position >= channelInfos.size()) {
                return;
            }
            RssChannelInfo channelInfo = channelInfos
                    .get(position);
            Intent intent = new Intent(getActivity(),
                    RssChannelContentActivity.class);
            intent.putExtra("channelInfo", channelInfo);
            intent.putExtra("from", "contentCenter");
            // The position comes back in the result, so onActivityResult can mark the row without
            // searching by uuid.
            intent.putExtra("position", position);
            intent.putExtra("cataId", "-2");
            // Started through this fragment, so the result reaches its onActivityResult.
            startActivityForResult(intent, 0);
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.scale_out_left);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Needs more than one row. When the first row is at the top, the check goes on only if
            // the row count minus one equals totalCount: with totalCount 20, 21 rows pass and 20
            // rows stop.
            if (totalItemCount > 1) {
                if (firstVisibleItem > 0) {
                } else if (totalItemCount - 1 != totalCount) {
                    return;
                }

                // Once the last row is on screen and no request is pending, the next page is
                // requested. loading is set before loadPage, so scroll events that arrive in the
                // meantime do nothing.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!loading) {
                        boolean netAvalidable = CommonUtils2
                                .isNetworkConnected(getActivity());
                        if (!netAvalidable) {
                            ToastUtils2.showNetworkError(getActivity());
                        } else {
                            loading = true;
                            currentPage++;
                            loadPage();
                        }
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // The binder is kept so that subscribe and remove can go through the running service.
            cloudService = (ResourceCloudService.CloudBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }

        /**
         * Created with the fragment, so it is tied to the thread that built the fragment. For
         * message 1, a count above currentPage allows another page, and a positive count equal to
         * currentPage marks the footer as removed and takes it off a visible list. For example,
         * count 3 with currentPage 2 re-enables loading; with currentPage 3 the footer goes and
         * loading stays true.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        Object obj = msg.obj;
                        if (obj != null) {
                            LoadResult result = (LoadResult) obj;
                            if (result.getCount() > currentPage) {
                                loading = false;
                            } else if (result.getCount() > 0
                                    && result.getCount() == currentPage) {
                                // 本页已加载完毕。本页有数据，可能是最后一页
                                getArguments().putBoolean(
                                        FOOTER_REMOVED_KEY, true);
                                if (isVisible()) {
                                    getListView().removeFooterView(footerView);
                                }
                            }
                            totalCount = result.getTotalCount();
                        }
                        break;
                }
            }
        };

        /**
         * Titles the bar with a fixed search label for search results, otherwise with the areaName
         * argument. The back button goes through the activity's onBackPressed, so it returns the
         * group position just as the back key does.
         */
        private void setupTitleBar(RelativeLayout rootView) {
            View titleLayout = rootView.findViewById(R.id.titleLayout);
            titleLayout.setVisibility(View.VISIBLE);
            if (getArguments().getBoolean("isSearch", false)) {
                TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
                tvTitle.setText("搜索结果");
            } else {
                TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
                String title = getArguments().getString("areaName");
                tvTitle.setText(title);
            }
            ImageView btnBack = (ImageView) rootView.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        /**
         * Subscribes through the service only when it is bound, but the channel is saved through
         * FileUtils2 and the change notice is sent every time.
         */
        @Override
        public void onChannelSubscribed(RssChannelInfo channelInfo, long cataId) {
            if (cloudService != null) {
                cloudService.subscribe(channelInfo, cataId);
            }
            FileUtils2.getInstance().saveChannel(channelInfo);
            RssUtils.notifyChannelChanged(getActivity());
        }

        /**
         * Does nothing unless the service is bound and info is non-null. In that case the channel
         * is removed through the service, its cached image at the PathUtils path is deleted and
         * the channel is saved.
         */
        @Override
        public void onChannelRemoved(RssChannelInfo info) {
            if (cloudService != null && info != null) {
                cloudService.remove(info);
                final String filePath = PathUtils.getImagePath(info.getImgUrl());
                if (!StringUtils3.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                FileUtils2.getInstance().saveChannel(info);
            }
        }
    }
}
