/*
 * Browses a tree of resource categories as a stack of list pages layered inside a gesture layout.
 * Each page's PageState holds its list, adapter, URL template and paging flags. ResourceLoadTask
 * fills the adapter one item at a time through addLoadedItem, and reaching the bottom of a list
 * fetches the next page through loadMore. Tapping a category pushes a new page and animates it in,
 * and its load starts only when the animation ends through navigationCallback. The back key, the
 * back buttons or a swipe pop the page again. Channels open a content screen for result, and adds
 * or removals are forwarded to the bound ResourceCloudService when it is connected.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.app.Activity;
import android.content.ComponentName;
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

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.fanzhou.image.loader.LoadingException;
import com.fanzhou.widget.GestureRelativeLayout;

import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.common.storage.PathUtils;
import app.async.DefaultTaskCallback;
import app.net.http2.BitmapUtils;
import app.net.http2.DisplayUtils;
import app.net.http2.GestureCallback;
import app.net.http2.RssUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.BaseActivity;
import app.api.ApiUrls2;
import app.widget.SimpleAnimationListener;
import app.main.module.resource.PageActionListener;
import app.main.module.resource.ResourceLoadTask;
import app.main.module.resource.adapter.ResourceListAdapter;
import app.bookpage.loader.LoadResult;
import rss.subscription.SubscriptionDao;
import app.util2.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContentCenterResourceActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, ServiceConnection, ResourceListAdapter.ResourceActionListener {
	
	public Activity context;
	public final int baseIndex = 0;
	public List<IResourceInfo> resources;
	public ResourceListAdapter adapter;
	public SubscriptionDao resourceManager;
	public ResourceCloudService.CloudBinder serviceBinder;	
	public String currentCataId;	// 当前选中的分类Id，随着层级进入而变化
	
	/**
	 * Views of the open pages, root first. Each view's tag is its PageState, and the last entry is
	 * the visible page.
	 */
	public ArrayList<View> viewStack;
	public boolean animating;			//子页面正在做进出动画
	public Animation slideInAnimation, slideOutAnimation;
	public Animation scaleInAnimation, scaleOutAnimation;
	/**
	 * Points at the loader of the most recently bound page, because each bindPageLoader call
	 * replaces it.
	 */
	public PageActionListener navigationCallback;
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();
	
	public View rootView;
	public TextView titleView;
	public ImageView doneView;
	public Button backButton;
	public ListView contentList;
	public View waitView;
	public GestureDetector gestureDetector;
	public GestureRelativeLayout gestureLayout;
	public boolean gestureEnabled;	 //启用滑动返回手势
	
	/**
	 * Per-page state. pageIndex starts at 1 and is the last page requested. hasMore is false while
	 * another page may be fetched, and loadMore sets it to true to block duplicate requests.
	 */
	public class PageState{
		public ListView listView;
		public ResourceListAdapter adapter;
		public String requestUrl;
		public int resType, isCata;
		public String cataId;	
		public ResourceLoadTask loadTask;
		public ResourceLoadTask moreTask;
		public boolean released = false;
		public View waitView;
		public int pageIndex = 1;
		public int total;
		public boolean hasMore = true;
		public RelativeLayout loadMoreLayout;
		public View footerView;
		public TextView titleView,emptyHintView;
		public ImageView backButton;
	}
	
	private PageState getCurrentPage(){
		// Relies on every stacked view carrying a PageState tag; the root view gets its tag in
		// onCreate.
		return (PageState)viewStack.get(viewStack.size()-1).getTag();
	}

	/**
	 * Creates the first-page loader for a page and makes it the target of navigationCallback, so
	 * onLoadPage and onCancelPage act on this page.
	 */
	private void bindPageLoader(final PageState page){
		ResourceLoadTask loadTask = new ResourceLoadTask(context);
		page.loadTask = loadTask;
		loadTask.setResourceManager(resourceManager);
		loadTask.setCallback(new DefaultTaskCallback() {

			@Override
			public void onPreExecute() {
				// Each full load starts from an empty list, so reloading never appends duplicates.
				page.adapter.clear();
				page.loadMoreLayout.setVisibility(View.GONE); 
				page.listView.setFooterDividersEnabled(false);
			}

			@Override
			public void onUpdateProgress(Object progress) {
				addLoadedItem(page, progress);
			}

			@Override
			public void onPostExecute(Object result) {
				notifyAdapterChanged(page);
				LoadResult loadResult = (LoadResult) result;
				int pageCount = loadResult.getPageCount();
				// If pageCount is 3 and pageIndex is 1, hasMore becomes false, so the next scroll
				// to the bottom fetches page 2. With a single page, the load-more footer is
				// removed instead.
				if (pageCount > page.pageIndex) {
					page.hasMore = false;
				} else {
					page.listView.setFooterDividersEnabled(true);
					page.listView.removeFooterView(page.footerView);
				}
				// The null check covers pages already released by popPage before their task
				// finished.
				if(page.waitView != null)
					page.waitView.setVisibility(View.GONE);
				
				page.total = loadResult.getTotal();
				// The empty hint is only evaluated for pages whose category id is "0".
				if(page.cataId != null && page.cataId.equals("0"))
					updateEmptyHint(page, page.adapter.getCount());
			}
		});
		this.navigationCallback = new PageActionListener() {
			@Override
			public void onLoadPage() {
				// The task gets three strings: the page-1 URL, the resource type and the category
				// flag, for example "-1" and "1" for the root defaults.
				page.loadTask.execute(buildPageUrl(page.requestUrl, 1), ""+page.resType, ""+page.isCata);
			}
			@Override
			public void onCancelPage() {
				page.loadTask.cancel(true);
			}
		};
	}

	private void injectViews(){
		gestureLayout = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
		rootView = findViewById(R.id.llContentCenter);
		titleView = (TextView) findViewById(R.id.tvTitle);
		contentList = (ListView) findViewById(R.id.lvContent);
		doneView = (ImageView) findViewById(R.id.btnDone);
		waitView = findViewById(R.id.pbContentWait);
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setVisibility(View.VISIBLE);
		doneView.setVisibility(View.GONE);
	}

	/**
	 * Inflates a sub-list page with its own adapter, footer and listeners. The list and the view
	 * are both tagged with the PageState so that onScroll and getCurrentPage can find it. Only
	 * when pushToStack is true is the view added to the layout and the stack.
	 */
	private PageState createPage(boolean pushToStack){
		ArrayList<IResourceInfo> resources = new ArrayList<IResourceInfo>();
		ResourceListAdapter adapter = new ResourceListAdapter(context, resources);
		adapter.setResourceManager(resourceManager);
		adapter.setActionListener(this);
		final PageState page = new PageState();
		View view = LayoutInflater.from(this).inflate(R.layout.content_center_sublist, null);
		page.titleView = (TextView) view.findViewById(R.id.tvTitle);
		page.emptyHintView = (TextView) view.findViewById(R.id.tv_moreAppIsmaking);
		page.listView = (ListView) view.findViewById(R.id.lvContent);
		page.waitView = view.findViewById(R.id.pbSubContentWait);
		page.waitView.setVisibility(View.VISIBLE);
		page.backButton = (ImageView) view.findViewById(R.id.btnBack);		
		page.backButton.setVisibility(View.VISIBLE);
		page.backButton.setOnClickListener(this);

		// The footer is added before setAdapter; it holds the spinner shown while more items load,
		// and its button stays hidden.
		page.footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, page.listView, false);
		page.loadMoreLayout = (RelativeLayout)page.footerView.findViewById(R.id.rlWaitMore);
		((Button)page.footerView.findViewById(R.id.btnMore)).setVisibility(View.GONE);
		page.loadMoreLayout.setVisibility(View.GONE);
		page.listView.addFooterView(page.footerView);
		page.listView.setTag(page);
		page.listView.setFooterDividersEnabled(false);
		page.listView.setOnScrollListener(ContentCenterResourceActivity.this);
		page.listView.setAdapter(adapter);
		page.listView.setOnItemClickListener(this);
		page.adapter = adapter;
		view.setTag(page);

		if(pushToStack){
			gestureLayout.addView(view);
			viewStack.add(view);
		}
		return page;
	}

	/**
	 * Needs at least two stacked views: the top one slides in or out while the one below scales in
	 * the opposite direction. The shared animations get a new listener on every call. Forward ends
	 * by loading the new page, and backward ends by popping it.
	 */
	private void switchPage(boolean intoNextPage){
		if(animating){
			return;
		}
		final View current = viewStack.get(viewStack.size()-1);
		final View previous = viewStack.get(viewStack.size()-2);

		if(intoNextPage){
			current.setVisibility(View.VISIBLE);
			current.startAnimation(slideInAnimation);
			slideInAnimation.setAnimationListener(new SimpleAnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
					if(navigationCallback != null){
						navigationCallback.onLoadPage();
					}
				}
			});
			previous.startAnimation(scaleOutAnimation);
		} else {
			// Clears any unfinished slide-in so the slide-out replaces it.
			current.clearAnimation();
			current.startAnimation(slideOutAnimation);
			slideOutAnimation.setAnimationListener(new SimpleAnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					popPage(current);
				}
			});
			previous.startAnimation(scaleInAnimation);
		}
	}

	/**
	 * Releases the page and drops it from the stack at once. Removing the view is posted to the
	 * handler, so it happens after the animation-end callback has returned.
	 */
	private void popPage(final View page){
		releasePage((PageState)page.getTag());

		new Handler().post(new Runnable() {
			public void run() {

				gestureLayout.removeView(page);
			}
		});
		animating = false;
		viewStack.remove(page);
	}

	/**
	 * Nulling the wait and load-more views makes the tasks' null checks skip them if they finish
	 * after the page is gone.
	 */
	public void releasePage(PageState page){
		page.hasMore = false;
		page.waitView = null;
		page.loadMoreLayout = null;
		page.released = true;
	}

	/**
	 * Returns true when there is no connection, after showing a toast, so callers abort on true.
	 */
	public boolean checkNetwork() {
		if (!CommonUtils2.isNetworkConnected(context)) {
			ToastUtils2.showNoNetwork(context);
			return true;
		}

		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The swipe detector is fed only while the root page alone is shown.
		if (gestureEnabled && viewStack.size() == 1 ){
			gestureDetector.onTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from openChannel. A valid position indexes the current page's items
		// directly; otherwise the returned channel is matched by uuid. Either way the add state is
		// set to 2 and the list refreshed.
		switch (requestCode) {
			case 0:
				if (data != null) {
					boolean isAdded = data.getBooleanExtra("isAdded", false);
					int position = data
							.getIntExtra("position", -1);
					RssChannelInfo channelInfo = (RssChannelInfo) data
							.getParcelableExtra("channelInfo");

					if (isAdded) {
						List<IResourceInfo> subscriptions = getCurrentPage().adapter.getResources();
						if (position > -1) {
							RssChannelInfo subscription = (RssChannelInfo) subscriptions
									.get(position);
							subscription.setAddState(2);
						} else {
							if (channelInfo != null) {
								String id = channelInfo.getUuid();
								for (IResourceInfo obj : subscriptions) {
									if (obj instanceof RssChannelInfo) {
										RssChannelInfo subscription = (RssChannelInfo) obj;
										if (subscription.getUuid().equals(
												id)) {
											subscription.setAddState(2);
											break;
										}
									}
								}
							}
						}
						getCurrentPage().adapter.notifyDataSetChanged();
					}
				}
				break;
		}
	} 

	@Override
	public void onBackPressed() {
		// Sub-pages are popped instead of leaving the activity. Presses during an animation are
		// dropped, and the running load is cancelled before sliding out.
		if(viewStack.size() > 1) {
			if(animating){
				return;
			}
			if(navigationCallback != null){
				navigationCallback.onCancelPage();
			}
			switchPage(false);
		} else
			super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			// The done and back buttons both act like the back key.
			case R.id.btnDone:
			case R.id.btnBack:
				onBackPressed();
				break;
		}
	}

	/**
	 * The root page reuses the activity's own list, spinner and adapter in place of the ones
	 * createPage inflated, and its view is never stacked. The activity's rootView is tagged with
	 * it so getCurrentPage works at the root. When the intent gives no URL or title, the default
	 * category URL and a fixed title are used.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_center_main);
		context = this;
		
		injectViews();
		resourceManager = SubscriptionDao.getInstance(getApplicationContext());
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		scaleInAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in_left);
		scaleOutAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_out_left);

		doneView.setOnClickListener(this);
		backButton.setOnClickListener(this);

		viewStack = new ArrayList<View>();
		viewStack.add(rootView);
		
		resources = new ArrayList<IResourceInfo>();
		adapter = new ResourceListAdapter(this, resources);
		adapter.setResourceManager(resourceManager);
		adapter.setActionListener(this);
		contentList.setAdapter(adapter);
		contentList.setOnItemClickListener(this);

		gestureDetector = new GestureDetector(this, new GestureCallback(this) {
			@Override
			public boolean onSwipeBack() {
				if (viewStack.size() > 1){
					switchPage(false);
				}
				// Only pages above the root are popped by a swipe; the base GestureCallback result
				// is returned in every case.
				return super.onSwipeBack();
			}
		});
		gestureLayout.setGestureDetector(gestureDetector);
		
		PageState rootPage = createPage(false);
		rootView.setTag(rootPage);

		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		if(StringUtils3.isEmpty(url)){
			url = ApiUrls2.resourceCatasUrl(context);
		}
		if(StringUtils3.isEmpty(title)){
			title = "域市场";
		}
		titleView.setText(title);

		rootPage.listView = contentList;
		rootPage.waitView = waitView;
		rootPage.adapter = adapter;
		rootPage.requestUrl = url;
		rootPage.resType = getIntent().getIntExtra("resType", -1);
		rootPage.isCata = getIntent().getIntExtra("isCata", 1);

		bindPageLoader(rootPage);
		// The root loads right away, without waiting for an animation.
		rootPage.loadTask.execute(buildPageUrl(rootPage.requestUrl, 1), ""+rootPage.resType, ""+rootPage.isCata);
		// With flag 0 the binding does not create the service, so serviceBinder stays null until
		// the service runs. Every use of serviceBinder is null-checked.
		bindService(new Intent(this, ResourceCloudService.class), this, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindService(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(checkNetwork()){
			return;
		}

		PageState top = getCurrentPage();
		IResourceInfo res = top.adapter.getItem(position);
		// For a category, the new page is pushed before switchPage so it becomes the top view. The
		// category id is stored on both the parent page and the new page. bindPageLoader then
		// points navigationCallback at the new page, whose load runs when the slide-in ends.
		if(res instanceof RssCataInfo){
			final RssCataInfo cata = (RssCataInfo)res;

			PageState subPage = createPage(true);
			top.cataId = cata.getCataId();
			currentCataId = cata.getCataId();
			subPage.adapter.setCataId(cata.getCataId());
			subPage.requestUrl = cata.getChildUrl();
			subPage.resType = cata.getResourceType();
			subPage.cataId = currentCataId;
			subPage.isCata = 0;
			bindPageLoader(subPage);
			subPage.titleView.setText(cata.getCataName());
			switchPage(true);

		} else if (res instanceof RssChannelInfo) {
			openChannel(top, position, res);

		} else if (res instanceof AppInfo) {
			AppInfo info = (AppInfo) res;
			int count = info.getAvailable();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		RssUtils.pauseMonitor(context);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		RssUtils.resumeMonitor(context);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The scroll listener is attached only in createPage, so the tag here is always a
		// PageState.
		PageState pageState = (PageState)view.getTag();
		if(totalItemCount <= 0){
			return;
		}

		// Fires when the last row, the footer included, is visible and the page has flagged
		// another page as available.
		if(firstVisibleItem + visibleItemCount == totalItemCount){
			if(!pageState.hasMore){
				pageState.hasMore = true;
				loadMore(pageState);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		serviceBinder = (ResourceCloudService.CloudBinder)service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	/**
	 * Substitutes the page number into the "p_a_g_e" placeholder, so "list?p=p_a_g_e" with 2
	 * becomes "list?p=2". URLs without the placeholder come back unchanged.
	 */
	private String buildPageUrl(String url, int pageNum){
		return url.replace("p_a_g_e", ""+pageNum);
	}
	
	/**
	 * Posts the refresh to the UI thread, so callers on any thread, such as the image callback,
	 * can use it.
	 */
	private void notifyAdapterChanged(final PageState page){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				page.adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Fetches the next page and appends its items without clearing. pageIndex is incremented
	 * before the request. With pageCount 3, finishing page 2 sets hasMore to false again, while
	 * finishing page 3 leaves it true, so loading stops.
	 */
	private void loadMore(final PageState page){
		page.loadMoreLayout.setVisibility(View.VISIBLE); 
		ResourceLoadTask load = new ResourceLoadTask(context);
		page.moreTask = load;
		load.setResourceManager(resourceManager);
		load.setCallback(new DefaultTaskCallback() {

			@Override
			public void onPreExecute(){
				page.listView.setFooterDividersEnabled(true);
			}

			@Override
			public void onUpdateProgress(Object progress) {
				addLoadedItem(page, progress);
			}

			@Override
			public void onPostExecute(Object result) {
				notifyAdapterChanged(page);
				page.listView.setFooterDividersEnabled(false);
				LoadResult loadResult = (LoadResult) result;
				int pageCount = loadResult.getPageCount();
				if(pageCount > page.pageIndex){
					page.hasMore = false;
				} 
				if(page.loadMoreLayout != null)
					page.loadMoreLayout.setVisibility(View.GONE);
				page.total = loadResult.getTotal();
			}
		});

		page.pageIndex ++;
		load.execute(buildPageUrl(page.requestUrl, page.pageIndex), ""+page.resType, ""+page.isCata);
	}

	@Override
	public void onResourceAdded(String from, IResourceInfo resourceInfo, long timestamp) {
		// The subscription refresh runs even when the service is not bound.
		if (serviceBinder != null) {
			serviceBinder.addResource(resourceInfo, timestamp);
		}
		RssUtils.refreshSubscription(context);
	}

	@Override
	public void onResourceRemoved(String from, IResourceInfo resourceInfo) {
		if(resourceInfo instanceof RssChannelInfo){
			RssChannelInfo channel = (RssChannelInfo)resourceInfo;
			String imagePath = null;
			// The image path is only computed when the service is bound, so the local image file
			// is deleted only in that case.
			if (serviceBinder != null && channel != null) {
				serviceBinder.removeResource(resourceInfo);
				imagePath = PathUtils.getLocalImagePath(channel.getImgUrl());
			}

			//删除图片
			if(!StringUtils3.isEmpty(imagePath)){
				File imageFile = new File(imagePath);
				if(imageFile.exists()){
					imageFile.delete();
				}
			}
		}else if(resourceInfo instanceof AppInfo){
			AppInfo app = (AppInfo)resourceInfo;
			String imagePath = null;
			if (serviceBinder != null && app != null) {
				serviceBinder.removeResource(resourceInfo);
				imagePath = PathUtils.getLocalImagePath(app.getLogoUrl());
			}

			//删除图片
			if(!StringUtils3.isEmpty(imagePath)){
				File imageFile = new File(imagePath);
				if(imageFile.exists()){
					imageFile.delete();
				}
			}
		}
	}
	
	/**
	 * 控制descriptions提示的显示
	 * @param adapterCount
	 */
	private void updateEmptyHint(PageState page, int adapterCount){
		// Shows the hint while the items still fit across the screen. With a width of 480 px, (480
		// - 48) / 80 = 5 in integer division, so the hint shows for up to 4 items.
		if((DisplayUtils.getScreenWidth(context) - 48) / 80 >= adapterCount + 1){
			page.emptyHintView.setVisibility(View.VISIBLE);
		} else {
			page.emptyHintView.setVisibility(View.GONE);
		}
	}
	
	// 载入进度更新回调
	private void addLoadedItem(final PageState page, Object progress){
		String imageUrl = "";
		String imagePath = "";
		IResourceInfo item = (IResourceInfo)progress;
		page.adapter.addResource(item);
		if (item instanceof RssChannelInfo) {

			RssChannelInfo channel = (RssChannelInfo) item;
			channel.setCataId(currentCataId);

			if (StringUtils3.isBlank(channel.getLogoUrl())
					|| StringUtils3.isBlank(channel.getUuid())) {
				return;
			}
			imageUrl = channel.getLogoUrl();
			imagePath = PathUtils.getImagePath(imageUrl);

		} else if (item instanceof AppInfo) {

			AppInfo appInfo = (AppInfo) item;
			int width = getResources().getDimensionPixelSize(R.dimen.home_image_size_width);
			int height = getResources().getDimensionPixelSize(R.dimen.home_image_size_height);
			// The download URL fills the {WIDTH} and {HEIGHT} placeholders with the dimension
			// values in pixels. The cache path is built from the unfilled template URL.
			imageUrl = appInfo.getLogoUrl().replace("{WIDTH}", width + "").replace("{HEIGHT}",
					height + "");
			imagePath = PathUtils.getImagePath(appInfo.getLogoUrl());
		}

		if (StringUtils3.isBlank(imagePath)) {
			return;
		}
		File imageFile = new File(imagePath);
		if (!imageFile.exists()) {
			final String path = imagePath;
			imageLoader.loadImage(imageUrl, new ImageLoadListener(){
				@Override
				public void onStarted(String imageUri, View view) {
				}
				@Override
				public void onFailed(String imageUri, View view,
						LoadingException failCause) {
				}
				@Override
				public void onComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (loadedImage != null) {
						// The refresh after saving lets the list show the cached image. Failed or
						// cancelled loads do nothing.
						BitmapUtils.saveBitmap(loadedImage, path);
						notifyAdapterChanged(page);
					}
				}
				@Override
				public void onCancelled(String imageUri, View view) {
				}});
		}
	}

	/**
	 * Started for result with request code 0, so onActivityResult can update this item's add state
	 * using the position or the uuid.
	 */
	private void openChannel(PageState page, int position, IResourceInfo resourceInfo) {
		RssChannelInfo channel = (RssChannelInfo) resourceInfo;
		Intent itent = new Intent(context, RssChannelContentActivity.class);
		itent.putExtra("channelInfo", channel);
		itent.putExtra("from", "contentCenter");
		itent.putExtra("position", position);
		itent.putExtra("cataId", currentCataId);
		startActivityForResult(itent, 0);

		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
}
