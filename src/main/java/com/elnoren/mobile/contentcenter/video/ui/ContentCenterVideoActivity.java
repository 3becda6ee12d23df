/*
 * Shows a two-level video browser: a category list on the root page and, for a tapped category, a
 * pushed sub-page of channels whose rows open a video player. Pages are stacked in pageViews with
 * the visible one last; a push animation runs before the channel request starts through
 * loadCallback, and back, swipe or fling pops the top page and releases its SubPageHolder.
 * Channels arrive one at a time through task progress callbacks, and scrolling to the list end
 * requests the next page while the holder's loading flag is clear. Subscribing and unsubscribing
 * channels go through the bound ResourceCloudService.
 */
package com.elnoren.mobile.contentcenter.video.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.fanzhou.image.loader.LoadingException;
import com.fanzhou.widget.GestureRelativeLayout;

import app.base.BaseActivity;
import app.util2.CommonUtils2;
import app.api.ApiUrls2;
import app.widget.SimpleAnimationListener;
import app.mobile.module.content.LoadCallback;
import app.mobile.module.content.adapter.CataAdapter;
import app.mobile.module.content.adapter.ChannelAdapter;
import app.mobile.module.content.task.CataListTask;
import app.mobile.module.content.task.ChannelLoadTask;
import app.course.list.ResourceLauncher;
import app.bookpage.loader.LoadResult;
import rss.subscription.SubscriptionDao;
import app.core.AppConfig;
import app.async.DefaultTaskCallback;
import app.core.data.loader.PendingLoader;
import app.core.data.task.PageLoadTask;
import app.common.storage.PathUtils;
import app.util2.ImageLoader2;
import app.core.image.loader.ImageLoadingListener;
import app.net.http2.BitmapUtils;
import app.net.http2.GestureCallback;
import app.net.http2.RssUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频内容中心
 * 
 */
public class ContentCenterVideoActivity extends BaseActivity
		implements View.OnClickListener, 
		AbsListView.OnScrollListener, GestureDetector.OnGestureListener, ServiceConnection, ChannelAdapter.FlowerCallback {
	/**
	 * Fling thresholds used by onFling: the rightward travel in pixels and the horizontal speed in
	 * pixels per second must both exceed 50.
	 */
	public final static int SWIPE_DISTANCE = 50;
    public final static int SWIPE_VELOCITY = 50;

	
	private int loadPageIndex = 1;

	private ListView cataListView;
	

	/**
	 * Stack of page views: index 0 is the root contentLayout and the last entry is the visible
	 * page; animatePage reads the top two entries, so it needs at least two.
	 */
	private ArrayList<View> pageViews;	

	private List<RssCataInfo> cataList;
	private CataAdapter cataAdapter;
	
	private ResourceCloudService.CloudBinder cloudService;
	
	private GestureDetector gestureDetector;
	private ChannelAdapter channelAdapter;
	private List<RssChannelInfo> channelList;
	
	private LoadCallback loadCallback;
	private ChannelLoadTask loadTask = null;

	private Animation pushInAnim;
	private Animation pushOutAnim;
	private Animation popInAnim;
	private Animation popOutAnim;
	
	/**
	 * Blocks a new page animation while one runs; set when a push or pop starts and cleared when a
	 * push ends or in closePage.
	 */
	private boolean animating;

	private TextView titleView;	
	private View contentLayout;
	private ImageView backButton;
	private ImageView searchButton;
	private SubscriptionDao resourceManager;
	private ImageLoader2 imageLoader = ImageLoader2.getInstance();
	/**
	 * rootCata comes from the "cata" intent extra; currentCata is the category last tapped and
	 * supplies the id for every channel page URL.
	 */
	private RssCataInfo rootCata;
	private RssCataInfo currentCata;
	private GestureRelativeLayout addContent;
	private Context context;
	private View waitView;

	@Override
	public void onCreate(Bundle savedInstanceState2) {
		super.onCreate(savedInstanceState2);
		setContentView(R.layout.content_center);
		context = this;
		injectViews();

		resourceManager = SubscriptionDao.getInstance(getApplicationContext());

		pushInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		pushOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		popInAnim = AnimationUtils.loadAnimation(this, R.anim.scale_in_left);
		popOutAnim = AnimationUtils.loadAnimation(this, R.anim.scale_out_left);

		backButton.setOnClickListener(this);
		pageViews = new ArrayList<View>();
		
		// Without the extra, setup stops here: no gesture detector is created and the service is
		// not bound, which is why onDestroy unbinds only when rootCata is set.
		rootCata = (RssCataInfo)getIntent().getParcelableExtra("cata");
		if(rootCata == null) return;
				
		// Only resource type 3 loads the category list; other types show just the title over an
		// empty list.
		if (rootCata.getResourceType() == 3) {
			SubPageHolder holder = initCataList();
			holder.waitView = waitView;
			loadCataList(holder, false);
		}
		titleView.setText(rootCata.getCataName());
		// The root view enters the stack first so it stays at index 0 under every pushed page.
		pageViews.add(contentLayout);				
		
		// 手势初始化
		gestureDetector = new GestureDetector(this, new GestureCallback(this) {
			@Override
			public boolean onSwipeRight() {
				// A swipe pops a page only when a sub-page is above the root.
				if (pageViews.size() > 1) {
					animatePage(false);
				}
				return super.onSwipeRight();
			}
		});
	
		addContent.setGestureDetector(gestureDetector);	
		// With flags 0 the bind does not create the service, so cloudService stays null until the
		// service is running and connects; the channel callbacks check for null.
		bindService(new Intent(this, ResourceCloudService.class), this, 0);
		
	}
	

	@Override
	public void onDestroy() {
		if (rootCata != null) {
			unbindService(this);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left,R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		// The running channel load is cancelled before the pop so its results do not fill a page
		// that is closing.
		if (pageViews.size() > 1) {
			if(loadCallback != null){
				loadCallback.cancelLoad();
			}
			animatePage(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnMore:
			break;
		case R.id.btnSearch:
			Intent intent = new Intent(this, ContentSearchActivity.class);
			intent.putExtra("channel", 11);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_in, R.anim.hold);
			break;
		default:
			break;
		}
	}

	private void injectViews() {
		addContent = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
		contentLayout = findViewById(R.id.llContentCenter);
		findViewById(R.id.pbContentWait);
		titleView = (TextView) contentLayout.findViewById(R.id.tvTitle);
		cataListView = (ListView) contentLayout.findViewById(R.id.lvContent);		
		backButton = (ImageView) this.findViewById(R.id.btnBack);
		backButton.setVisibility(View.VISIBLE);
		searchButton = (ImageView) this.findViewById(R.id.btnSearch);
		// The search button is shown and wired only when search is enabled in AppConfig.
		if (AppConfig.searchEnabled) {
			searchButton.setVisibility(View.VISIBLE);
			searchButton.setOnClickListener(this);
		}
		waitView = findViewById(R.id.pbContentWait);
		((TextView)findViewById(R.id.tvLoading)).setText(R.string.loading_videos_please_wait);		
	}

	

	

	@Override
	public void onPause() {
		super.onPause();
		RssUtils.pauseStatistics(context);
	}

	@Override
	public void onResume() {
		super.onResume();
		RssUtils.resumeStatistics(context);
	}

	private void loadNextPage(SubPageHolder holder) {
		// Paging applies only to type 3 roots and only after a category has been chosen.
		if(rootCata != null && rootCata.getResourceType() == 3){
			if (currentCata != null) {
				loadPage(holder);
			}
		}
	}

	/**
	 * Fetches the next channel page for the holder's list, with the footer spinner showing while
	 * it loads. onPostExecute clears holder.loading only while more pages remain, which is what
	 * lets onScroll ask again. Example: page goes from 1 to 2 before the request; with pageCount
	 * 5, 5 > 2 clears loading, while at page 5 loading stays true and paging stops.
	 */
	private void loadPage(final SubPageHolder holder) {
		if (holder.moreWaitLayout != null) {
			holder.moreWaitLayout.setVisibility(View.VISIBLE);
		}
		ChannelLoadTask task = new ChannelLoadTask(this.context);
		task.setCallback(new DefaultTaskCallback() {
			@Override
			public void onPostExecute(Object obj) {			
				// Results for a page closed by releaseHolder are dropped.
				if (holder.cancelled) {
					return;
				}
				channelAdapter.notifyDataSetChanged();
				LoadResult result = (LoadResult)obj;
				int pageCount = result.getPageCount();
				if (pageCount > holder.page) {
					holder.loading = false;
				} 
				if (holder.moreWaitLayout != null) {
					holder.moreWaitLayout.setVisibility(View.GONE);
				}
				
				holder.totalItems = result.getTotalItems();
			}
			
			@Override
			public void onUpdateProgress(Object obj){
				if (!holder.cancelled) {
					handleChannelItem(obj);
				}
			}
			
		});
		// The counter is increased before the URL is built, so the first call after the initial
		// load requests page 2.
		holder.page++; 
		task.execute(new String[] { ApiUrls2.channelListUrl(currentCata.getCataId(), 3, holder.page) });
	}

	/**
	 * Prepares the first channel page for a new sub-page and then pushes it. The request is not
	 * sent here: loadCallback.loadNext runs it when the push animation ends, and cancelLoad stops
	 * it on back. A previous loadTask is cancelled first because one field holds the single active
	 * initial load.
	 */
	private void startCataLoad(final SubPageHolder holder) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new ChannelLoadTask(this.context);		
		loadTask.setCallback(new DefaultTaskCallback() {
			@Override
			public void onPreExecute() {
				channelAdapter.clear();
			}
			@Override
			public void onPostExecute(Object obj) {
				channelAdapter.notifyDataSetChanged();
				LoadResult result = (LoadResult)obj;
				int pageCount = result.getPageCount();
				// Example: with pageCount 1 and page 1 there is nothing more, so the footer is
				// removed and loading stays true, which keeps onScroll from paging.
				if (pageCount > holder.page) {
					holder.loading = false;
				} else {
					holder.listView.setFooterDividersEnabled(true);
					holder.listView.removeFooterView(holder.footerView);
				}
				if (holder.waitView != null) {
					holder.waitView.setVisibility(View.GONE);
				}				
				holder.totalItems = result.getTotalItems();
			}
			@Override
			public void onUpdateProgress(Object obj){
				handleChannelItem(obj);
			}
		});		
		loadTask.setDao(resourceManager);
		loadCallback = new LoadCallback(){

			@Override
			public void loadNext() {
				loadTask.execute(new String[] { ApiUrls2.channelListUrl(currentCata.getCataId(), 3, holder.page) });								
			}

			@Override
			public void cancelLoad() {
				loadTask.cancel(true);				
			}
			
		};
		animatePage(true);		
	}
	
	/**
	 * forward animates the top view in over the one below it, and on completion clears animating
	 * and starts the pending load; backward animates the top view out and calls closePage when it
	 * ends. Both directions assume pageViews holds at least two views.
	 */
	private void animatePage(boolean forward) {
		if (animating)
			return;
		// 获取最上层的View
		final View currentView = pageViews.get(pageViews.size() - 1);
		// 获取下一层的View
		final View lastView = pageViews.get(pageViews.size() - 2);

		if (forward) {
			currentView.setVisibility(View.VISIBLE);
			currentView.startAnimation(pushInAnim);
			pushInAnim.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
					if(loadCallback != null){
						loadCallback.loadNext();
					}
				}
			});
			lastView.startAnimation(popOutAnim);
		} else {
			currentView.clearAnimation();
			currentView.startAnimation(pushOutAnim);
			pushOutAnim.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					closePage(currentView);
				}
			});
			lastView.startAnimation(popInAnim);
		}
	}

	/**
	 * Marks the holder released so late task callbacks are ignored, then drops the view from the
	 * stack at once, so the next size check sees one page fewer.
	 */
	private void closePage(final View view) {
		releaseHolder((SubPageHolder) view.getTag());
		// The view is removed from its parent on a later turn of the message loop, not inside the
		// animation end callback that is still running for it.
		new Handler().post(new Runnable() {
			public void run() {
				addContent.removeView(view);
			}
		});
		animating = false;
		pageViews.remove(view);
	}

	/**
	 * Cancels the holder's tasks and loaders and sets cancelled, which the callbacks in loadPage
	 * and loadCataList check before touching the views.
	 */
	public void releaseHolder(SubPageHolder holder) {
		if (holder.imageTask != null && !holder.imageTask.isCancelled()) {
			holder.imageTask.cancel(true);
		}

		if (holder.refreshTask != null && !holder.refreshTask.isCancelled()) {
			holder.refreshTask.cancel(true);
		}

		if (holder.pendingLoader != null) {
			holder.pendingLoader.cancel();
		}

		holder.loading = false;
		holder.waitView = null;
		holder.moreWaitLayout = null;
		holder.cancelled = true;
	}

	private SubPageHolder currentHolder() {
		return (SubPageHolder) pageViews.get(pageViews.size() - 1).getTag();
	}

	/**
	 * Per-page state kept as the tag of both the page view and its ListView. page starts at 1 to
	 * match the first request, and loading starts true so no scroll paging happens before the
	 * first result arrives.
	 */
	public class SubPageHolder {
		public String title;
		public TextView titleView;
		public Button opdsHomeButton;
		public Button moreButton;
		public Button addLibraryButton;
		public ImageView searchButton;
		public ListView listView;
		public View waitView;
		public ImageView backButton;
		public View footerView;
		public RelativeLayout moreWaitLayout;
		public PageLoadTask refreshTask;
		public PendingLoader pendingLoader;
		public PageLoadTask imageTask;
		
		public boolean cancelled = false;
		public int page = 1;
		public boolean loading = true;
		public int totalItems;
		
	}

	/**
	 * Returns true when there is no network, after showing a no-network toast, and false when a
	 * network is available.
	 */
	public boolean checkNetworkAndNotify() {
		boolean isOk = CommonUtils2.isNetworkAvailable(context);
		if (!isOk) {
			ToastUtils2.showNoNetwork(context);
		}
		return !isOk;
	}

	/**
	 * Every touch goes to the gesture detector first; an event it consumes never reaches the
	 * views.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			if (gestureDetector.onTouchEvent(ev))
				return true;
		}
		return super.dispatchTouchEvent(ev);
	}	

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (pageViews.size() > 0) {
			if (e1 == null || e2 == null)
				return false;

			// The swipe must be more horizontal than vertical and rightward. Example: dx 80, dy 20
			// and velocityX 300 pass all checks and pop a page, while dx 40 falls under the 50
			// pixel distance.
			if (e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY())) {
				if ((e2.getX() - e1.getX() > SWIPE_DISTANCE)
						&& (Math.abs(velocityX) > SWIPE_VELOCITY)) {
					onBackPressed();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}	

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Requests the next page when the last row, which is the footer, becomes visible and no load
	 * is pending. Lists without a SubPageHolder tag are skipped.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		SubPageHolder holder = (SubPageHolder) view.getTag();
		if (totalItemCount > 1 
				&& holder != null 
				&& (firstVisibleItem > 0 || (totalItemCount - 1) == holder.totalItems) 
				&& firstVisibleItem + visibleItemCount == totalItemCount && !holder.loading) {
			// Setting loading before the request keeps repeated scroll events from sending the
			// same page twice.
			holder.loading = true;
			loadNextPage(holder);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		cloudService = (ResourceCloudService.CloudBinder) service;
		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
		
	}
	//目录列表初始化
	private SubPageHolder initCataList() {
		// The holder is not added to the stack; it carries only the wait view, which onCreate
		// replaces with the activity's own spinner.
		SubPageHolder subPageHolder = createSubPage(false);
		cataList = new ArrayList<RssCataInfo>();
		cataAdapter = new CataAdapter(context, cataList, R.layout.video_audio_cata_list_item);
		cataAdapter.setResourceType(3);
		cataListView.setAdapter(cataAdapter);
		cataListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a category records it, builds a fresh channel page and starts its load.
				currentCata = cataList.get(position);
				startCataLoad(initChannelList());
			}			
		});
		cataListView.setOnScrollListener(this);		
	
		return subPageHolder;
	}
	//频道列表初始化
	private SubPageHolder initChannelList() {
		// Each category visit gets a new channel list and adapter, replacing the ones from an
		// earlier visit.
		channelList = new ArrayList<RssChannelInfo>();
		if (cataAdapter.getResourceType() == 3) {
			channelAdapter = new ChannelAdapter(context, channelList, R.layout.rss_channel_big_list_item2);
		} else {
			channelAdapter = new ChannelAdapter(context, channelList, R.layout.rss_channel_list_item);
		}
		channelAdapter.setResourceType(cataAdapter.getResourceType());
		channelAdapter.setDao(resourceManager);
		channelAdapter.setCallback(this);
		SubPageHolder holder = createSubPage(true);
		holder.titleView.setText(currentCata.getCataName());				
		holder.listView.setAdapter(channelAdapter);
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past channelList.size() belong to the footer row and are
				// ignored.
				if (position < channelList.size()) {
					RssChannelInfo channelInfo = channelList.get(position);
					if (cataAdapter.getResourceType() == 3) {
				  		VideoSeriesInfo series = new VideoSeriesInfo();
						series.setSerid(channelInfo.getUuid());
						series.setTitle(channelInfo.getChannel());
						//点击播放视频
						Intent intent = new Intent(ContentCenterVideoActivity.this, SsvideoPlayerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("SeriesInfo", series);
						bundle.putInt("videoType", 1);
						bundle.putInt("resourceType", channelInfo.getResourceType());
						bundle.putString("from", "subscription");
						bundle.putInt("moduleId", 3);
						intent.putExtras(bundle);
						startActivity(intent);
				  		// Besides starting the player, the channel is also handed to
				  		// ResourceLauncher as a Resource for the current account.
				  		Resource resource = ResourceClassBridge.toResource(channelInfo, AccountManager.getInstance().getUid());
						ResourceLauncher.openSilently(ContentCenterVideoActivity.this, resource);
					}
				}
			}			
		});
		return holder;
	}
	
	/**
	 * Inflates a sub-page with its footer, binds it as its own tag and as the tag of its ListView,
	 * and when add is true pushes it onto both the container and pageViews.
	 */
	private SubPageHolder createSubPage(boolean add) {
		SubPageHolder holder = new SubPageHolder();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.content_center_sublist, null);			
		holder.titleView = (TextView)view.findViewById(R.id.tvTitle);
		holder.opdsHomeButton = (Button)view.findViewById(R.id.btnOpdsHome);
		holder.listView = (ListView)view.findViewById(R.id.lvContent);
		holder.searchButton = (ImageView)view.findViewById(R.id.btnSearch);
		holder.addLibraryButton = (Button)view.findViewById(R.id.addLibrary);
		holder.waitView = view.findViewById(R.id.pbSubContentWait);
		holder.waitView.setVisibility(View.VISIBLE);
		holder.backButton = (ImageView)view.findViewById(R.id.btnBack);
		holder.backButton.setVisibility(View.VISIBLE);
		holder.backButton.setOnClickListener(this);				
		holder.footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
		holder.moreWaitLayout = (RelativeLayout)holder.footerView.findViewById(R.id.rlWaitMore);
		Button moreButton = (Button)holder.footerView.findViewById(R.id.btnMore);
		moreButton.setVisibility(View.GONE);
		holder.moreWaitLayout.setVisibility(View.GONE);
		// The footer is added here, before initChannelList sets the adapter.
		holder.listView.addFooterView(holder.footerView);
		holder.listView.setTag(holder);
		holder.listView.setFooterDividersEnabled(false);
		holder.listView.setOnScrollListener(this);	
					
		view.setTag(holder);
		if(add){
			// The page must be in pageViews before animatePage runs, since that method animates
			// the last two entries.
			addContent.addView(view);
			pageViews.add(view);
		}
		return holder;
	}
	
	/**
	 * Loads the category list into cataAdapter, clearing it first and adding each category as it
	 * arrives; onCreate passes animated false because the root page is already showing.
	 */
	private void loadCataList(final SubPageHolder holder, boolean animated) {		
		CataListTask task = new CataListTask(this.context);
		task.setCallback(new DefaultTaskCallback() {
			@Override
			public void onPreExecute() {
				cataAdapter.clear();
			}
			@Override
			public void onUpdateProgress(Object obj){
				if(!holder.cancelled){
					cataAdapter.addItem((RssCataInfo)obj);
				}
 			}	
			@Override
			public void onPostExecute(Object loadResult){
				if(!holder.cancelled){
					cataAdapter.notifyDataSetChanged();
					if (holder.waitView != null) {
						holder.waitView.setVisibility(View.GONE);			
					}
				}					
			}
		});	
		if(animated){
			animatePage(true);
		}		
		task.execute(new String[] { ApiUrls2.cataListUrl(3) });
	}

	@Override
	public void onChannelAction(RssChannelInfo channelInfo, long cataId) {
		// The channel is saved only while the service is connected, but statistics are refreshed
		// either way.
		if (cloudService != null) {
			cloudService.saveChannel(channelInfo, cataId);		
		}
		RssUtils.refreshStatistics(context);
	}

	@Override
	public void onChannelRemoved(RssChannelInfo channelInfo) {
		if (cloudService != null && channelInfo != null) {
			cloudService.removeChannel(channelInfo);
			// After the channel is removed, its cached cover image file is deleted if one exists.
			String _id = PathUtils.getImageCachePath(channelInfo.getImgUrl());
			if (!StringUtils3.isBlank(_id)) {
				File fileId = new File(_id);
				if (fileId.exists()) {
					fileId.delete();
				}
			}				
		}		
	}
	
	/**
	 * Updates the adapter with each channel as it arrives, and downloads its cover only when the
	 * image URL and uuid are non-empty and no cached file exists yet.
	 */
	private void handleChannelItem(Object item){
		final RssChannelInfo channelInfo = (RssChannelInfo)item;
		channelAdapter.updateItem(channelInfo);
		if(channelInfo.getImgUrl() != null 
				&& !channelInfo.getImgUrl().equals("")
				&& channelInfo.getUuid() != null 
				&& !channelInfo.getUuid().equals("")){
			final String cachePath = PathUtils.getImageCachePath(channelInfo.getImgUrl());
			if (!StringUtils3.isEmpty(cachePath)) {
				File fileId = new File(cachePath);
				if (!fileId.exists()) {
					 imageLoader.display(channelInfo.getImgUrl(), new ImageLoadingListener() {
						@Override
						public void onComplete(String url, View view, Bitmap loadedImage) {
							// A loaded image is written to the cache path and the list is redrawn
							// so rows can show it.
							if (loadedImage != null) {
								BitmapUtils.saveBitmap(loadedImage, cachePath);
								channelAdapter.notifyDataSetChanged();
							}
						}
						@Override
						public void onCancelled(String url, View view) {
						}

						@Override
						public void onFailed(String url, View view, LoadingException failReason) {
						}

						@Override
						public void onStarted(String url, View view) {
						}
					});
				}
			}	
		}	
	}
}
