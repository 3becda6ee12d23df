package com.elnoren.mobile.rss.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppWebViewer;
import com.elnoren.study.account.AccountManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;
import app.misavio.AppConstants;
import app.widget.SimpleAnimationListener;
import app.fragment.LoadStateFragment;
import lib.app.main.rss.CollectArticleTask;
import app.core.feature.rss.FontConfig;
import lib.app.main.rss.RssArticleLoadTask;
import lib.app.main.rss.RssSubscribeTask;
import rss.subscription.FontConfigDao;
import rss.subscription.ReadRecordManager;
import rss.subscription.ResourceTimeStore;
import rss.subscription.RssChannelDataSource;
import rss.subscription.SubscriptionDao;
import app.log.Logger;
import app.util2.CommonUtils2;
import app.net.http2.ToastUtil;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.common.storage.PathUtils;
import app.async.DefaultTaskCallback;
import app.async.TaskCallback;
import app.net.http2.BitmapUtils;
import app.net.http2.HttpHelper;
import app.net.http2.RssUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.web.view.ReportingWebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the TaskCallback of its own RssArticleLoadTask and as the retry listener of the attached
 * load-state fragment, so a failed load can be restarted from that fragment.
 */
public class NewRssArticleFragment extends Fragment
                        implements OnLongClickListener,
                        OnClickListener,
                        LoadStateFragment.RetryListener,
                        TaskCallback{

	/**
	 * Pages signal the app by navigating to URLs with this prefix; shouldOverrideUrlLoading
	 * consumes them so the WebView never actually loads them.
	 */
	public static final String JS_BRIDGE_PREFIX = "jsbridge://";
	public static final String NOTIFICATION_READY = "NotificationReady";
	public static final String FONT_SIZE_EVENT = "CLIENT_WEB_TEXT_FONT";
	/**
	 * Matched with endsWith against the notification name passed to JsBridge.postNotification, so
	 * any name with this suffix opens a web viewer.
	 */
	public static final String OPEN_URL_EVENT = "CLIENT_OPEN_URL";
	public static final int MAX_FONT_LEVEL = 20;
	/**
	 * Base of the pixel size sent to the page; updateFontSize adds fontLevel times
	 * defaultFontLevel to it.
	 */
	public static final int FONT_SIZE_BASE = 14;
	public static final int MIN_SCROLL_DISTANCE = 50;
    public static final String TAG = NewRssArticleFragment.class.getSimpleName();
    
    /**
     * Argument keys written by newInstance and read back in onActivityCreated and
     * loadArticleDetail.
     */
    public static String ARG_COLLECT_UUID = "curUUID";
	public static String ARG_POSITION = "position";
    public static String ARG_CATA_ID = "cataId";
    public static String ARG_CHANNEL_ITEM_INFO = "rssChannelItemInfo";
    public WebView webView;
    public View loadingView;
	public View topBar;
	public ImageView textSizeButton;
	public ImageView collectButton;
	public ImageView backButton;
	public ImageView shareButton;

	public int scrollSlopDown = MIN_SCROLL_DISTANCE;
	public int scrollSlopUp = 200;
	public int scrollThreshold = 20;

    public ImageLoader2 imageLoader = ImageLoader2.getInstance();

    public Activity activity;
	public Animation showTopBarAnimation;
	public Animation hideTopBarAnimation;
	public int touchStartY;
	public boolean topBarAnimating = false;

    public LoadSateCallback loadStateCallback;
	public int fontSize;
    /**
     * Read-record store scoped to the collect uuid argument; handed to each RssArticleLoadTask.
     */
    public ReadRecordManager channelDao;
	public FontConfig fontConfig;
	public String collectUuid;
	/**
	 * Favorites store for the current account's uid; used both for the initial collect icon and by
	 * CollectArticleTask.
	 */
	public RssChannelDataSource collectDao;
	public String cataId;
	public RssNewsDetailInfo newsDetail;
	public RssArticleLoadTask articleLoadTask;
	/**
	 * Set false in onPreExecute and true in onPostExecute just before the article HTML is loaded,
	 * so onPageFinished can tell the placeholder from the real article.
	 */
	public boolean pageLoaded = false;
    public RssChannelItemInfo rssChannelItemInfo;
	public boolean visibleToUser = false;
	public View loadStateView;
    /**
     * True from onPreExecute until onPostExecute; onRetry ignores retries while it is set.
     */
    public boolean loadingArticle = false;
	/**
	 * Gates the text-size button and adding a favorite, so neither acts on the placeholder page.
	 */
	public boolean articleReady = false;
	/**
	 * Bound to the thread that constructs the fragment; JsBridge posts page notifications onto it.
	 */
	public Handler handler = new Handler();
	public OnAddRssSubscriptionListener addSubscriptionListener;
	public FontConfigDao fontDao;
	public SubscriptionDao subscriptionDao;
	public boolean subscribed = false;
	public int itemPosition;
	/**
	 * Also used as the multiplier in updateFontSize, so changing it changes both the starting
	 * level and the size step.
	 */
	public int defaultFontLevel = 2;
	public int fontLevel = defaultFontLevel;
	public RxPermissions permissionHelper;

	public static NewRssArticleFragment newInstance(String collectUuid, int position,
													RssChannelItemInfo rssChannelItemInfo, String cataId) {
		// Everything the fragment needs is packed into the arguments bundle, so it survives
		// re-creation by the fragment manager.
		NewRssArticleFragment fragment = new NewRssArticleFragment();
		Bundle args = new Bundle();
		args.putString(ARG_COLLECT_UUID, collectUuid);
		args.putInt(ARG_POSITION, position);
		args.putParcelable(ARG_CHANNEL_ITEM_INFO, rssChannelItemInfo);
		args.putString(ARG_CATA_ID, cataId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup only runs in the granted branch. A denial shows a toast and finishes the host
		// activity, and a stream error also finishes it.
		permissionHelper = new RxPermissions(this);
		permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.subscribe(granted -> {
					if (granted){
						// The scripts are unpacked before the article loads, so onPostExecute
						// finds the local files it rewrites script references to.
						initWebCache();
						itemPosition = getArguments().getInt(ARG_POSITION);
						collectDao = RssChannelDataSource.getInstance(getActivity().getApplicationContext(), AccountManager.getInstance().getAccount().getUid());
						collectUuid = getArguments().getString(ARG_COLLECT_UUID);
						cataId = getArguments().getString(ARG_CATA_ID);
						channelDao = ReadRecordManager.getInstance(getActivity().getApplicationContext(), collectUuid);
						subscriptionDao = SubscriptionDao.getInstance(getActivity());
						rssChannelItemInfo = (RssChannelItemInfo) getArguments().getParcelable(ARG_CHANNEL_ITEM_INFO);
						subscribed = checkSubscribed();
						// Attached only once, so re-running this setup reuses the existing
						// load-state fragment.
						if (loadStateCallback == null) {
							loadStateCallback = (LoadSateCallback) LoadStateFragment.attachWithIconAndColor(this, getChildFragmentManager(), R.id.loadStateContainer, 0, 0);
						}
						// Font level is loaded before initViews and loadArticleDetail because
						// onPageFinished sends fontSize to the page.
						loadFontLevel();
						initViews();
						subscriptionDao = SubscriptionDao.getInstance(getActivity());
						loadArticleDetail();
					} else {
						ToastUtil.showToast(getContext(), R.string.public_permission_external_storage_failed);
						getActivity().finish();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						getActivity().finish();
					}
				});
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnAddRssSubscriptionListener) {
			addSubscriptionListener = (OnAddRssSubscriptionListener) activity;
		}
	}

	/**
	 * Creates fontDao lazily. loadFontLevel relies on this call having set fontDao before it calls
	 * save.
	 */
	public FontConfig getFontConfig() {
    	if (fontDao == null) {
    		fontDao = FontConfigDao.getInstance(getActivity().getApplicationContext());
    	}
		return fontDao.getFontConfig(AccountManager.getInstance().getAccount().getUid());
	}

	/**
	 * With no stored config, a level-2 config is created and saved for the current uid. The config
	 * is kept in fontConfig so saveFontLevel can later compare against the stored level.
	 */
	private void loadFontLevel() {
		FontConfig config = getFontConfig();
		if (config == null) {
			config = new FontConfig();
			config.setFontLevel(2);
			config.setUid(AccountManager.getInstance().getAccount().getUid());
			fontDao.save(config);
			fontLevel = 2;
		} else {
			fontLevel = config.getFontLevel();
		}
		fontConfig = config;
		Logger.debug(TAG, "curFontLevel=" + fontLevel);
		updateFontSize();
	}

	/**
	 * Does nothing unless the fragment is attached and its views exist.
	 */
	public void refreshFontLevel() {
		if (getActivity() != null && webView != null) {
			loadFontLevel();
		}
	}

	/**
	 * Checks the collect uuid first and then the item's channel uuid. The second check runs only
	 * while subscribed is still false and the item has a channel uuid.
	 */
	private boolean checkSubscribed() {
		String uuid = collectUuid;
		if (uuid != null && subscriptionDao.isSubscribed(uuid, AccountManager.getInstance().getAccount().getFid(),
				AccountManager.getInstance().getAccount().getUid())) {
			return true;
		}
		RssChannelItemInfo itemInfo = rssChannelItemInfo;
		return itemInfo != null && itemInfo.getChnlUuid() != null && !subscribed
				&& subscriptionDao.isSubscribed(rssChannelItemInfo.getChnlUuid(),
				AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid());
	}

	/**
	 * Only moves subscribed from false to true; a false result leaves the current value as it is.
	 */
	public void refreshSubscribeState() {
		boolean isSubscribed = checkSubscribed();
		if (isSubscribed) {
			subscribed = isSubscribed;
			ensureWebView();
		}
	}

    /*
     * 缓存图片
     */
	private String cacheImageFromHtml(String imgTag) {
		// Pulls the src value out of one tag. For <img src="a.png">, indexOf gives 5, plus 5 is
		// 10, the next quote is at 15, giving "a.png". The tag is returned unchanged.
		int start = imgTag.indexOf("src=\"");
		if (start > 0) {
			start += 5;
			int end = imgTag.indexOf("\"", start);
			String imgUrl = imgTag.substring(start, end);
			// Images are cached by URL-derived path. A download starts only when that file is
			// missing, and the bitmap is written asynchronously when the loader completes.
			final String path = PathUtils.getCachePath(imgUrl);
			if (!StringUtils3.isEmpty(path)) {
				File file = new File(path);
				if (!file.exists()) {// 文件不存在 就重新加载
					imageLoader.loadImage(imgUrl, new ImageLoadListener() {
						@Override
						public void onComplete(String imageUri,
											   View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								BitmapUtils.saveBitmap(loadedImage, path);
							}
						}
					});// 缓存图片
				}
			}
		}
		return imgTag;
	}

	private void cacheAllImages(String html) {
		// Matches each <img ...> tag up to its first '>'; each match is cached independently.
		Pattern p = Pattern.compile("<img[^>]*>");
		Matcher matcher = p.matcher(html);
		while (matcher.find()) {
			String group = matcher.group();
			cacheImageFromHtml(group);
		}
	}

	/**
	 * Needs newsDetail to be loaded. Uses the same src extraction as cacheImageFromHtml and skips
	 * tags where the closing quote is not after the value start.
	 */
	public String[] getImageUrls() {
		ArrayList<String> list = new ArrayList<>();
		Matcher matcher = Pattern.compile("<img[^>]*>").matcher(newsDetail.getArticle());
		while (matcher.find()) {
			String imgTag = matcher.group();
			int start = imgTag.indexOf("src=\"") + 5;
			int end = imgTag.indexOf("\"", start);
			if (end > start && start > 0) {
				list.add(imgTag.substring(start, end));
			}
		}
		String[] urls = new String[list.size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = list.get(i);
		}
		return urls;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The collect icon starts as uncollected until the stored state or the load result sets
		// it. The load-state container stays hidden until a load fails.
		View v = inflater.inflate(R.layout.rss_channel_content_scrollview, null);
		webView = (WebView) v.findViewById(R.id.rss_read_txt);
	    loadingView =  v.findViewById(R.id.pbRssReadWait);
		topBar = v.findViewById(R.id.top_bar);
		textSizeButton = (ImageView) topBar.findViewById(R.id.rss_read_text);
		textSizeButton.setImageResource(R.drawable.rss_img_text);
		collectButton = (ImageView) topBar.findViewById(R.id.rss_read_collect);
		collectButton.setImageResource(R.drawable.rss_img_uncollect);
		backButton = (ImageView)topBar.findViewById(R.id.rss_read_back);
		backButton.setImageResource(R.drawable.navigation_img_back);
		backButton.setVisibility(View.VISIBLE);
		shareButton = (ImageView)topBar.findViewById(R.id.rss_read_share);
		shareButton.setImageResource(R.drawable.rss_img_share);
		loadStateView = v.findViewById(R.id.loadStateContainer);
		loadStateView.setVisibility(View.GONE);
		return v;
	}


	private void setupTouchListener() {
			webView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int yGap;
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							touchStartY = (int) event.getRawY();
							break;
						case MotionEvent.ACTION_UP:
							break;
						case MotionEvent.ACTION_MOVE:
							int touchCurY = (int) event.getRawY();
							yGap = touchCurY - touchStartY;
							if (yGap < 0 && Math.abs(yGap) > scrollSlopUp && webView.getScrollY() > scrollThreshold) {
								System.out.println("<<<<<<<<<<<<<<<<<<<<<      &&&&&&&    " + webView.getScrollY());
								setTopBarVisible(false);
								return false;
							}
							if (yGap > 0 && Math.abs(yGap) > scrollSlopDown && webView.getScrollY() > scrollThreshold) {
								System.out.println(">>>>>>>>>>>>>>>>>>>>      &&&&&&&      " + webView.getScrollY());
								setTopBarVisible(true);
							}
							break;
						default:
							break;
					}
					return false;
				}
			});
	}

	@Override
	public void onDetach() {
		// Cancels a load still in flight when the fragment leaves its activity.
		if (articleLoadTask != null && !articleLoadTask.isCancelled()) {
			articleLoadTask.cancel(true);
		}
		super.onDetach();
	}

	/**
	 * Both scripts must be present to skip extraction. If either is missing, both are deleted and
	 * the whole bundled archive is extracted again, so a partial pair is replaced. Returns true
	 * only when nothing had to be extracted.
	 */
	private boolean initWebCache() {
		File webCacheDir = new File(AppConstants.baseDir, "webCache");
		if (!webCacheDir.exists()) {
			webCacheDir.mkdirs();
		}

		File bridgeFile = new File(webCacheDir, "CXJSBridge.js");
		File jQueryFile = new File(webCacheDir, "jquery.js");
		if (jQueryFile.exists() && bridgeFile.exists()) {
			return true;
		} else {
			jQueryFile.delete();
			bridgeFile.delete();
			unzipWebCache(getResources().openRawResource(R.raw.webcache), webCacheDir.getAbsolutePath());
			return false;
		}
	}

	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initViews() {
	    WebSettings ws = webView.getSettings();
		ws.setDefaultTextEncodingName("utf-8");
	    ws.setJavaScriptEnabled(true);
	    ws.setSavePassword(false);
	    ws.setAllowFileAccessFromFileURLs(false);
		ws.setSavePassword(false);
		ws.setDomStorageEnabled(true);
		// 设置是否允许 WebView 使用 File 协议
		ws.setAllowFileAccess(true);
	    ws.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
	    // Exposes JsBridge to page scripts as androidjsbridge; only its @JavascriptInterface
	    // method postNotification is callable from the page.
	    webView.addJavascriptInterface(new JsBridge(),"androidjsbridge");
	    webView.setWebChromeClient(new WebChromeClient());
    	webView.setWebViewClient(new ReportingWebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (getActivity() != null && webView != null) {
					triggerJsEvent(FONT_SIZE_EVENT, "font", String.valueOf(fontSize));
				}
				if (pageLoaded && itemPosition == addSubscriptionListener.getOnItemClickPosition()) {
					loadingView.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadingView.setVisibility(View.GONE);
						}
					}, 500);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Bridge URLs are always consumed. The ready notification answers by telling the
				// page it runs on Android.
				if (url.startsWith(JS_BRIDGE_PREFIX)){
					if (url.contains(NOTIFICATION_READY)) {
						webView.loadUrl("javascript:jsBridge.setDevice('android')");
						if (subscribed) {
							ensureWebView();
						}
					}
					return true;
				} else if (url.startsWith("imgclick")) {
					if (CommonUtils2.isNetworkConnected(getActivity())) {
						int index = url.indexOf(":");
						if (index > -1) {
							String imgUrl = url.substring(index + 1, url.length());
							Intent intent = new Intent(getActivity(), RssImageActivity.class);
							intent.putExtra("imgUrl", imgUrl);
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.hold);
						}
					}
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});
    	webView.setFocusable(true);
    	webView.setOnLongClickListener(this);
		textSizeButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
    }
    
	/**
	 * Maps the site fields into an RssChannelInfo and, as a side effect, overwrites the fragment's
	 * cataId. Type 2 and type 5 get differently keyed jsonStr payloads, other types get none, and
	 * malformed JSON yields null.
	 */
	private RssChannelInfo parseChannelInfo(String jsonStr) {
		if (jsonStr == null) {
			return null;
		}
		RssChannelInfo info = new RssChannelInfo();
		try {
			JSONObject json = new JSONObject(jsonStr);
			info.setUuid(json.optString("siteUUID"));
			info.setChannel(json.optString("siteName"));
			info.setImgUrl(json.optString("siteLogoURL"));
			info.setResourceType(json.optInt("scribeType"));
			cataId = json.optString("cataid");
			if (info.getResourceType() == 2) {
				JSONObject uJson = new JSONObject();
				uJson.put("npName", info.getChannel());
				uJson.put("dxid", info.getUuid());
				uJson.put("cover", info.getImgUrl());
				uJson.put("coverUrl", "");
				info.setJsonStr(uJson.toString());
			} else if (info.getResourceType() == 5) {
				JSONObject uJson = new JSONObject();
				uJson.put("channel", info.getChannel());
				uJson.put("uuid", info.getUuid());
				uJson.put("imgUrl", info.getImgUrl());
				uJson.put("cataName", "");
				info.setJsonStr(uJson.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return info;
	}
	
	/**
	 * optString returns an empty string when "cataid" is absent. Null comes back only for null
	 * input or invalid JSON.
	 */
	private String parseCataId(String jsonStr) {
		if (jsonStr == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			return json.optString("cataid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void setTopBarVisible(boolean visible) {
		if (activity == null)
			activity = getActivity();
		if (showTopBarAnimation == null) {
			showTopBarAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_top);
			showTopBarAnimation.setAnimationListener( new SimpleAnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					topBarAnimating = true;
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					topBar.setVisibility(View.VISIBLE);
					topBarAnimating = false;

				}
			});
		}
		if (hideTopBarAnimation == null) {
			hideTopBarAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_top);
			hideTopBarAnimation.setAnimationListener( new SimpleAnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					topBar.setVisibility(View.GONE);
					webView.setPadding(0, 0, 0, 0);
					webView.requestLayout();
					topBarAnimating = false;
				}

				@Override
				public void onAnimationStart(Animation animation) {
					topBarAnimating = true;
				}
			});
		}
		if (visible) {
			if (topBar.getVisibility() == View.GONE && !topBarAnimating) {
				System.out.println("in  animation              &&&&&&&& ");
				topBar.startAnimation(showTopBarAnimation);
			}
		} else {
			if (topBar.getVisibility() == View.VISIBLE && !topBarAnimating) {
				System.out.println("out  animation              &&&&&&&& ");
				topBar.startAnimation(hideTopBarAnimation);
			}
		}
	}


	/**
	 * With no item passed in, a bare item whose id is the collect uuid is loaded instead. The
	 * collect icon is set from the local store before the network result arrives.
	 */
	private void loadArticleDetail() {
		RssChannelItemInfo itemInfo = rssChannelItemInfo;
		if (itemInfo == null ) {
			String uuid = getArguments().getString(ARG_COLLECT_UUID);

			itemInfo = new RssChannelItemInfo();
			itemInfo.setId(uuid);
		}
		if (itemInfo.getId() != null) {
			if (collectDao.isCollected(itemInfo.getId())) {
				collectButton.setImageResource(R.drawable.rss_img_collect);
			} else {
				collectButton.setImageResource(R.drawable.rss_img_uncollect);
			}
		}
		// Any earlier task is cancelled first, so only the newest load reports to this fragment.
		if (articleLoadTask != null && !articleLoadTask.isCancelled()) {
			articleLoadTask.cancel(true);
		}
		articleLoadTask = new RssArticleLoadTask(getActivity());
		articleLoadTask.setReadRecordManager(channelDao);
		articleLoadTask.setChannelDataSource(collectDao);
		articleLoadTask.setCallback(this);
		// Items with version 0 are always fetched without the cache.
		if (itemInfo.getVersion() == 0) {
			articleLoadTask.setUseCache(false);
		}
		articleLoadTask.execute(new RssChannelItemInfo[]{itemInfo});
	}

	private void cacheArticleImages() {
		cacheAllImages(newsDetail.getArticle());
	}

	/**
	 * Returns a one-element array holding the cache path derived from the given string.
	 */
	public String[] getImagePaths(String html) {
		String path = PathUtils.getCachePath(html);
		return new String[]{path};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rss_read_text:
			// The size cycles by comparing fontSize with 20. Level 1 gives 16, so the level
			// becomes 2 (18). Then it becomes 3 (20). Since 20 is not below 20, the next tap goes
			// back to level 1.
			if (!articleReady) {
				return;
			}
			if (fontSize < MAX_FONT_LEVEL) {
				fontLevel ++;
			} else {
				fontLevel = 1;
			}
			// Recomputes the size, persists the level only if it changed, then pushes the new size
			// to the page.
			updateFontSize();
			saveFontLevel();
			notifyFontChanged();
			break;
		case R.id.rss_read_collect:
			if (newsDetail == null) {
				return;
			}
			// Removing a favorite is allowed before the article is ready; adding one waits for
			// articleReady.
			if (newsDetail.isFavorite()) {
				uncollectArticle();
			} else {
				if (articleReady) {
					collectArticle();
				}
			}
			break;
		case R.id.rss_read_back:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Writes through fontDao only when the level differs from the stored config, avoiding a save
	 * on every visibility change.
	 */
	private void saveFontLevel() {
		if (fontConfig.getFontLevel() != fontLevel) {
			fontConfig.setFontLevel(fontLevel);
			fontDao.save(fontConfig);
		}
	}

	/**
	 * The icon flips at once and flips back if the task reports false. On success the update time
	 * is recorded and newsDetail is marked favorite. The task result must be a Boolean.
	 */
	private void collectArticle() {
		collectButton.setImageResource(R.drawable.rss_img_collect);
		CollectArticleTask collectTask = new CollectArticleTask(collectDao, true);
		collectTask.setCallback(new DefaultTaskCallback() {
			@Override
			public void onPostExecute(Object summary) {
				boolean success = (Boolean) summary;
				if (success) {
					ResourceTimeStore.saveUpdateTime(collectButton.getContext(), System.currentTimeMillis());
					setFavoriteState(true);
				} else {
					collectButton.setImageResource(R.drawable.rss_img_uncollect);
				}
			}
		});
		collectTask.execute(new RssNewsDetailInfo[]{newsDetail});
	}

	/**
	 * Mirror of collectArticle: flips the icon to uncollected immediately and restores it on
	 * failure.
	 */
	private void uncollectArticle() {
		collectButton.setImageResource(R.drawable.rss_img_uncollect);
		CollectArticleTask collectTask = new CollectArticleTask(collectDao, false);
		collectTask.setCallback(new DefaultTaskCallback() {
			@Override
			public void onPostExecute(Object summary) {
				boolean success = (Boolean) summary;
				if (success) {
					ResourceTimeStore.saveUpdateTime(collectButton.getContext(), System.currentTimeMillis());
					setFavoriteState(false);
				} else {
					collectButton.setImageResource(R.drawable.rss_img_collect);
				}
			}
		});
		collectTask.execute(new RssNewsDetailInfo[]{newsDetail});
	}
	
	/**
	 * The favorite flag is updated even when detached; the toast is shown only while an activity
	 * is present.
	 */
	private void setFavoriteState(boolean favorite) {
		if (newsDetail == null) {
			return;
		}
		newsDetail.setFavorite(favorite);
		if (getActivity() == null) {
			return;
		}
		if (favorite) {
			ToastUtils2.showToast(getActivity(), getActivity().getString(R.string.message_add_to_favorite));
		} else {
			ToastUtils2.showToast(getActivity(), getActivity().getString(R.string.message_remove_from_favorite));
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// On API 5 and below, emulateShiftHeld(boolean) is called reflectively with false, and the
		// click is consumed. On API 6 to 12 the no-argument form is called and the click is
		// consumed. From API 13 on, false is returned so the WebView handles the long press
		// itself. Reflection failures are only logged.
		if(Build.VERSION.SDK_INT<=5){  
	        try {  
	            Method method= WebView.class.getMethod("emulateShiftHeld",new Class[]{boolean.class});  
	            method.invoke(v, false);  
	        } catch (Exception e) {  
	        	e.printStackTrace();
	        }  
	        return true;
	    }  else {
	    	if (android.os.Build.VERSION.SDK_INT >= 13){
	    		return false;
	    	} else {
				try {
					Method m = WebView.class.getMethod("emulateShiftHeld", new Class[0]);
					m.invoke(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	return true;
	    }
	}

    @Override
	public void onPreExecute() {
		// Resets the load flags so the buttons and onPageFinished treat the coming page as not yet
		// ready. The placeholder text is shown only when item info was supplied.
		pageLoaded = false;
		loadingArticle = true;
		articleReady = false;
		loadStateView.setVisibility(View.GONE);
    	if (rssChannelItemInfo != null) {
			loadHtmlContent(webView, null,
					"正在载入...");
    	}
		loadingView.setVisibility(View.VISIBLE);
		loadingView.bringToFront();
	}

	@Override
	public void onPostExecute(Object result) {
		newsDetail = (RssNewsDetailInfo) result;
		loadingArticle = false;
		if (newsDetail != null) {
    		loadStateView.setVisibility(View.GONE);
			// A cataId from the arguments, or one overwritten by parseChannelInfo, takes
			// precedence over whatever the task returned.
			if (cataId != null) {
				newsDetail.setCataId(cataId);
			}
			boolean collected = newsDetail.isFavorite();
			if (collected) {
				collectButton.setImageResource(R.drawable.rss_img_collect);
			} else {
				collectButton.setImageResource(R.drawable.rss_img_uncollect);
			}
			String article = newsDetail.getArticle();
			if (loadStateCallback != null && getActivity() != null) {
				loadStateCallback.loadSuccess(getChildFragmentManager());
			}
			cacheArticleImages();
			// Same location that initWebCache extracts to. The reference is rewritten only when
			// the local file exists, so the remote script is kept as a fallback.
			File cacheBridge = new File(AppConstants.baseDir + File.separator + "webCache/CXJSBridge.js");
			if (article.contains("http://mc.m.5read.com/CXJSBridge.js") && cacheBridge.exists()) {
				article = article.replace("http://mc.m.5read.com/CXJSBridge.js", "file://" +AppConstants.baseDir + File.separator + "webCache/CXJSBridge.js");
			}
			File cacheJqueryFile = new File(AppConstants.baseDir + File.separator + "webCache/jquery.js");
			if (article.contains("/js/jquery/jquery.js") && cacheJqueryFile.exists()) {
				article = article.replace("/js/jquery/jquery.js", "file://" + AppConstants.baseDir + File.separator + "webCache/jquery.js");
			}
			// Set before loadHtmlContent so that onPageFinished for this page sees pageLoaded as
			// true.
			pageLoaded = true;
			articleReady = true;
			// The base URL comes from the item's link through HttpHelper.stripPath, so relative
			// references in the article resolve against it. Without item info the base URL is
			// null.
			loadHtmlContent(webView, rssChannelItemInfo != null ? HttpHelper.stripPath(rssChannelItemInfo.getLink()) : null,
					article);
			// A visible page hides its spinner after 300 ms. A hidden page leaves it to
			// setUserVisibleHint or onPageFinished.
			if (visibleToUser) {
				loadingView.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
					}
				}, 300);
			}
		} else {
    		loadingView.setVisibility(View.GONE);
    		loadStateView.setVisibility(View.VISIBLE);
            if (loadStateCallback != null) {
                loadStateCallback.loadFailed(getString(R.string.retry_load), 0);
            }
		}
	}

    @Override
	public void onUpdateProgress(Object param) {
	}

	private void loadHtmlContent(WebView articleView, String baseUrl, String html) {
		articleView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
	}

    private void updateFontSize() {
		// Level 2 gives 14 + 2 × 2 = 18; level 3 gives 20.
		fontSize = FONT_SIZE_BASE + fontLevel * defaultFontLevel;
    }

    /**
     * Methods for javascript bridge
     */
    public class JsBridge {
    	/**
    	 * Bridge methods are called off the UI thread, so work is posted to the handler. It is
    	 * dropped if the fragment is no longer added or the activity is finishing.
    	 */
    	@JavascriptInterface
    	public void postNotification(final String name, final String param) {
    		handler.post(new Runnable() {
    			@Override
    			public void run() {
    	    		if (!isAdded() || getActivity() == null ||
    	    				getActivity().isFinishing()) {
    	    			return;
    	    		}
    	    		if (name.endsWith(OPEN_URL_EVENT)) {
    	    			WebViewerParams params = parseWebViewerParams(param);
    	    			if (params != null) {
    	    				Intent intent = new Intent(getActivity(), WebAppWebViewer.class);
						// The page's loadType is replaced with 0 before the viewer starts.
						params.setLoadType(0);
    	    				intent.putExtra("webViewerParams", params);
    	    				getActivity().startActivity(intent);
    	    			}
    	    		}
    			}
    		});
    	}
    	
    	private void executeAddSubscription(final String jsonStr, final long folderId) {
			final RssChannelInfo info = parseChannelInfo(jsonStr);
			final String cataId = parseCataId(jsonStr);
			if (info != null && cataId != null) {
				webView.post(new Runnable() {

					@Override
					public void run() {
						RssSubscribeTask subscribeTask = new RssSubscribeTask(getActivity(), subscriptionDao);
    		    		subscribeTask.setCallback(new DefaultTaskCallback() {
    		    			@Override
    		    			public void onPostExecute(Object result) {
    		    				if (addSubscriptionListener != null) {
									addSubscriptionListener.onAddChannel(info, cataId, itemPosition, folderId);
    		    				}
    		    				subscribed = true;
    		    				ensureWebView();
    		    			}
    		    		});
    		    		subscribeTask.execute(new RssChannelInfo[]{info});
						RssUtils.notifyChannelListChanged(getActivity());
					}

				});
    		}
    	}

    }

    private void loadJsUrl(String action, String json) {
		// The JSON is inserted unquoted as the second argument. triggerJsEvent(FONT_SIZE_EVENT,
		// "font", "18") produces javascript:jsBridge.trigger('CLIENT_WEB_TEXT_FONT',
		// {'font':'18'}).
		String url = "javascript:jsBridge.trigger('" + action + "', " + json + ")";
    	webView.loadUrl(url);
    }

	private void ensureWebView() {
		if (getActivity() == null) {
			return;
		}
		if (webView == null){
		}
    }

	@Override
	public void onRetry() {
		if (!loadingArticle) {
			loadArticleDetail();
		}
	}

	/**
	 * Missing keys become "" or 0 through optString and optInt. Invalid JSON returns null, and
	 * postNotification then opens nothing.
	 */
	private WebViewerParams parseWebViewerParams(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			WebViewerParams params = new WebViewerParams();
			params.setUrl(json.optString("webUrl"));
			params.setLoadType(json.optInt("loadType"));
			params.setCheckLogin(json.optInt("checkLogin"));
			params.setTitle(json.optString("title"));
			return params;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Before onCreateView runs, only super is called. visibleToUser is only ever set to true
		// here.
		if (loadingView != null) {
            if (isVisibleToUser) {
            	this.visibleToUser = isVisibleToUser;
            	if (pageLoaded) {
            		loadingView.setVisibility(View.GONE);
            	}
            	// On becoming visible, the stored level is re-read so a size chosen on another
            	// article page is applied. The page is notified only when the level actually
            	// differs.
            	FontConfig config = getFontConfig();
            	int newFontLevel = config != null ? config.getFontLevel() : fontLevel;
            	if (fontLevel != newFontLevel) {
            		fontLevel = newFontLevel;
            		updateFontSize();
            		notifyFontChanged();
            	}
            }
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void notifyFontChanged() {
		if (getActivity() == null || webView == null) {
			return;
		}
		triggerJsEvent(FONT_SIZE_EVENT, "font", String.valueOf(fontSize));
	}

	private void triggerJsEvent(String event, String paramName, String param) {
    	// Builds a one-key object literal with single quotes, for example {'font':'18'}.
    	loadJsUrl(event, String.format("{'%s':'%s'}", paramName, param));
    }

    private void triggerJsEventPair(String event, String paramName1, String param1, String paramName2, String param2) {
    	// Same as triggerJsEvent but produces a two-key object literal.
    	loadJsUrl(event, String.format("{'%s':'%s','%s':'%s'}", paramName1, param1, paramName2, param2));
    }

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Throws ClassCastException for any drawable that is not a BitmapDrawable.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	/**
	 * 解压web缓存文件
	 */
	private void unzipWebCache(InputStream inputStream, String destDirPath) {
		// IO errors are only logged, so extraction can stop partway. initWebCache retries on the
		// next start only if either script file is still missing.
		try {
			ZipInputStream zins = new ZipInputStream(inputStream);
			File destDir = new File(destDirPath);
			if (!destDir.exists()) {
				destDir.mkdir();
			}
			ZipEntry zipEntry;
			while ((zipEntry = zins.getNextEntry()) != null) {
				String name = zipEntry.getName();
				// Entries whose name contains "../" are skipped, keeping every written path under
				// destDirPath.
				if (name == null || name.indexOf("../") >= 0) {
					continue;
				}
				if (!zipEntry.isDirectory()) {
					// Each file entry is copied in 1 KB chunks. An existing file is overwritten,
					// because FileOutputStream truncates it.
					File newFile = new File(destDirPath + File.separator + name);
					newFile.createNewFile();
					FileOutputStream outs = new FileOutputStream(newFile);
					byte[] buffer = new byte[1024];
					int len;
					while ((len = zins.read(buffer)) != -1) {
						outs.write(buffer, 0, len);
					}
					outs.close();

				} else {
					// Directory entry names end in '/', which is dropped here. mkdir creates only
					// the last level of the path.
					String folderPath = name.substring(0, name.length() - 1);
					new File(destDirPath + File.separator + folderPath).mkdir();
				}
			}
			zins.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Implemented by the host activity. getOnItemClickPosition is compared with itemPosition in
	 * onPageFinished to decide which page hides its spinner.
	 */
	public interface OnAddRssSubscriptionListener {
		public void onAddChannel(RssChannelInfo info, String cataId, int position, long folderId);
		public int getOnItemClickPosition();
	}

    public interface RssImgOnClickListener{
        void onClick(String imgUrl);
    }
}
