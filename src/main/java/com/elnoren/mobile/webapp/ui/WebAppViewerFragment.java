/*
 * Hosts a web page in a WebView inside a fragment and connects it to a native toolbar, the status
 * bar, system broadcasts and a JavaScript bridge. onCreateView reads WebViewerParams from the
 * arguments and parses toolbar flags from the URL query. It then builds the views, the web client,
 * the protocol registry, the toolbar and the listeners, and starts the load. The webViewClient
 * callbacks filter navigations by host and scheme, keep a title stack in step with the WebView's
 * back/forward list, and refresh the back, home, close and share buttons after each page load.
 * Pages reach native code through JsInterfaceBridge.postNotification, which dispatches on the main
 * handler to protocols found by name in jsHandlerRegistry; onDestroyView unregisters what
 * setupListeners registered.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.common.utils.DateUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.rss.ui.RssImageActivity;
import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.webapp.ForceOprationMsgEvent;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.widget.ReaderEx4Phone;
import com.fanzhou.ui.ScrollWebView;
import com.fanzhou.ui.WebClient;

import app.core.AppConfig;
import json.JsonHelper;
import app.capture.task.BookUtils;
import app.net.http2.HttpHelper;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.webview.WebViewCallback;
import app.web.scroll.ScrollGestureListener;
import app.web.settings.ExternalDownloadListener;
import app.web.settings.WebSettingsConfigurator;
import app.web.view.FileChooserClient;
import app.web.view.ResourceInterceptClient;
import app.web.view.WebContentView;
import app.web.view.WebContentBase;
import app.account.login.VoidCallback;
import app.lifecycle.AppManager;
import app.lifecycle.MessageBus;
import app.lifecycle.MessageReceiver;
import app.study.base.log.DebugLog;
import permission.BroadcastPermission;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.SafeRunner;
import app.speech.ScreenUtils;
import app.log.Logger;
import app.api.ApiUrls2;
import app.base2.ThreadPools;
import app.forward.AttachmentFactory;
import app.schedule.CourseScheduleManager;
import app.security.whitelist.host.UserInfoUploader;
import app.core.mobile.theme.ThemeManager;
import app.search.ui.BaseFragment2;
import app.capture.task.AudioPanel;
import app.capture.task.FaceCollectHelper;
import app.study.mobile.webapp.ProtocolRegistry;
import app.capture.task.ReadSubjectFloatManager;
import app.capture.task.WebAppNavigator;
import app.chat.mediapick.BaseProtocol;
import app.webapp.clientprotocol.OpenUrlProtocol;
import app.web.callback.PairCallback;
import app.study.mobile.webapp.view.callback.WebViewScrollListener;
import app.web.slide.ViewSlideHelper;
import app.web.toolbar.StatusBarHelper;
import app.web.toolbar.ToolbarController;
import app.reader.net.ActivityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础wap渲染器
 */
public class WebAppViewerFragment extends BaseFragment2
        implements ThemeManager.ThemeListener, AudioPanel, MessageReceiver {
    public static final String AUDIO_PLAY_STATUS_ACTION = "com.elnoren.mobile.broadcast.audio_play_status";
    public static final String MODE_KEY = "m_o_d_e";
    public static final String NIGHT_MODE_VALUE = "nightmode";
    public static final String NIGHT_MODE_EVENT = "CLIENT_NIGHT_MODE";
    public static String lastLoadedUrl;
    public static final String PAGE_ID_ARG = "WebAppViewerFragment_pageId";
    public static final String JS_BRIDGE_SCHEME = "jsbridge://";
    public static final String NOTIFICATION_READY = "NotificationReady";
    public static final String JS_BRIDGE_NAME = "androidjsbridge";
    public static final String JS_FIRST_IMAGE_NAME = "androidjsfirstimg";
    public static final String TAG = WebAppViewerFragment.class.getSimpleName();
    public static final String HIDE_WEB_DIALOG_ACTION = "com.elnoren.mobile.broadcast.hide_web_dialog";
    /**
     * Runs bridge calls, params reloads and the delayed share probe; releaseResources removes all
     * of its pending callbacks, so anything posted here must tolerate being dropped when the view
     * is torn down.
     */
    public Handler handler = new Handler();
    public boolean fullPageMode;////默认不是全屏
    /**
     * Overwritten in onCreateView from the params' full-screen flag; any non-zero value lets
     * canScrollToolbar return true even when toolbarMode is not 1.
     */
    public int fullScreenMode = 1; // 是否全屏。默认全屏
    public CustomerDialog forceDialog;
    public WebClient webClient;
    public WebToolbar toolbar;
    public LinearLayout topContainer;
    public LinearLayout bottomContainer;
    public View rootView;
    public DownloadFinishedBroadcastReceiver downloadReceiver;
    public SendAudioPlayStatusReceiver audioPlayStatusReceiver;
    public HidUserPetalReceiver hideUserPetalReceiver;
    public FragmentActivity hostActivity;
    public WebViewScrollListener webViewListener;
    public PairCallback navigationListener;
    /**
     * When true, canGoBack reports true and onBackPressed consumes back without navigating or
     * finishing, and onPageLoaded does not show the back button.
     */
    public boolean blockBack;
    /** The page set its own left button (CLIENT_CUSTOM_LEFTBTN): page loads leave it as it is. */
    public boolean leftButtonCustomized;
    public WebContentView pullHelper;
    public boolean audioPlaying;
    /**
     * Holds one title per entry of the WebView's back/forward list, so index i matches list index
     * i; onUpdateVisitedHistory and onGoBackOrForward keep that alignment.
     */
    public Stack<String> historyStack;
    public WebViewerParams viewerParams;
    /**
     * pendingHistoryClear is armed before a params or form reload and cleared once the reloaded
     * page's original URL equals the params URL; shareShown is true while updateShareButton's
     * share icon occupies the second right action.
     */
    public boolean pendingHistoryClear, shareShown;
    public WebAppNavigator backHandler;
    /**
     * Filled from page scripts through the bridge's getTitle and getFirstImage; shareWebPage
     * prefers pageTitle and uses firstImageUrl as the logo.
     */
    public String pageTitle, firstImageUrl;
    public ToolbarController toolbarHelper;
    public StatusBarHelper statusBarHelper;
    /**
     * A refresh requested while the page is not resumed; onResume sends it once and resets the
     * type to -1.
     */
    public boolean pendingRefresh;
    public int pendingRefreshType = -1;
    /**
     * Starts at 0, which matches neither portrait nor landscape, so the first configuration change
     * always re-evaluates toolbar visibility.
     */
    public int lastOrientation;
    /**
     * Parsed from the cxs_toolbar query parameter; 1 makes the toolbar slide with the WebView
     * through toolbarScroller, and other values make it show or hide through animateToolbar.
     */
    public int toolbarMode = 0;
    /**
     * Parsed from cxs_toolbar_immersed; 1 together with loadType 0 (or topbar type 0) triggers
     * enterImmersiveMode.
     */
    public int immersedMode = 0;
    // -2 表示使用默认的浅色状态栏颜色
    public int statusBarColor = -2;
    public ProtocolRegistry jsHandlerRegistry;
    public ViewSlideHelper toolbarScroller;

    /**
     * Any dialog already showing is dismissed and replaced by a new one, so only one force dialog
     * exists. Outside touches don't cancel it and the key listener consumes the back key's down
     * event; onShowMessageTip closes it when an event of type 2 arrives.
     */
    private void showForceDialog(String message) {
        if (forceDialog != null && forceDialog.isShowing()) {
            forceDialog.dismiss();
        }
        forceDialog = new CustomerDialog(hostActivity);
        forceDialog.setMessageText(message);
        forceDialog.setCanceledOnTouchOutside(false);
        forceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                }
                return false;
            }
        });
        if (!forceDialog.isShowing()) {
            forceDialog.show();
        }
    }

    /**
     * Receives scroll callbacks from the WebContentView helper. In toolbarMode 1 the slide helper
     * moves the toolbar instead, so distances are ignored here; raw WebView scrolls still reach
     * any listener set by setWebViewListener.
     */
    public WebContentBase.ScrollEventListener scrollToolbarListener = new WebContentBase.ScrollEventListener() {

        @Override
        public void onScrollToolbar(float distance) {
            if (toolbarMode != 1) {
                animateToolbar(distance);
            }
        }


        @Override
        public void onWebViewScroll(WebView webView) {
            if (null != webViewListener) {
                webViewListener.onWebViewScroll(webView);
            }
        }
    };

    /**
     * Business-level WebView callbacks added to the web client in setupWebClient; they filter
     * navigations, track titles and drive the toolbar after each load.
     */
    public WebViewCallback webViewClient = new WebViewCallback() {

        // Looks for js/crawl.js next to the schedule page's file. If that isn't a real file, the
        // path must contain android_asset/, and the part after it (14 characters later) is opened
        // from the APK assets. Example: path /android_asset/schedule/index.html gives asset
        // schedule/js/crawl.js. Returns null when neither applies, and an empty string when
        // reading fails.
        private String loadCrawlJsFile() {
            String js = "";
            try {
                Uri uri = Uri.parse(CourseScheduleManager.getInstance(WebAppViewerFragment.this.getContext()).getScheduleUrl());
                File jsFile = new File(new File(uri.getPath()).getParentFile(), "js/crawl.js");
                InputStream inputStream;
                if (!jsFile.isFile()) {
                    String path = jsFile.getPath();
                    int i = path.indexOf("android_asset/");
                    if (i < 0) {
                        return null;
                    }
                    inputStream = WebAppViewerFragment.this.getContext().getAssets().open(path.substring(i + 14));
                } else {
                    inputStream = new FileInputStream(jsFile);
                }
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                while (true) {
                    int len = inputStream.read(buffer);
                    if (len > 0) {
                        outStream.write(buffer, 0, len);
                    } else {
                        break;
                    }
                }
                // Decodes the bytes with the platform default charset.
                js = outStream.toString();
                inputStream.close();
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return js;
        }

        @Override
        public void onGoBackOrForward(int step) {
            super.onGoBackOrForward(step);
            if (step < 0) {
                try {
                    for (int i = 0; i < -step; i++) {
                        historyStack.pop();
                    }
                    if (!historyStack.empty()) {
                        webClient.setTitle(historyStack.peek());
                    }

                } catch (EmptyStackException e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public boolean onOverridUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (url.startsWith(JS_BRIDGE_SCHEME)) {
                // The page signals through the bridge scheme that its bridge is ready; the reply
                // tells it which platform it runs on. Every other bridge URL is swallowed.
                if (url.contains(NOTIFICATION_READY)) {
                    view.loadUrl("javascript:jsBridge.setDevice('android')");
                }
                return true;
            } else if (url.startsWith("tel:")) {
                dialPhone(url);
                return true;
            } else if (url.startsWith("imgclick")) {
                String editorImgUrl = url;
                openImageViewer(editorImgUrl);
                return true;
            }
            // A blocked host is always redirected to the stop page. Otherwise, unless
            // AppConfig.skipHostCheck is set, any host not on the trusted list is redirected as
            // well. URLs that java.net.URL can't parse, such as custom schemes, throw and fall
            // through to the scheme check.
            try {
                if (!Objects.equals(url, "about:blank")) {
                    String host = new URL(url).getHost();
                    if (host != null && UserInfoUploader.getInstance(getContext()).isBlocked(host)) {
                        redirectToStopPage(view, url);
                        return true;
                    }
                    if (host != null && !AppConfig.skipHostCheck && !UserInfoUploader.getInstance(getContext()).isTrusted(host)) {
                        redirectToStopPage(view, url);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any scheme other than http, https, ftp or file is handed to an external app through
            // openExternalUri. For example, a mailto: link opens the mail app instead of loading
            // in the page.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)
                    && !"ftp".equalsIgnoreCase(scheme) && !"file".equalsIgnoreCase(scheme)) {
                openExternalUri(uri);
                return true;
            }

            // False lets the WebView load ordinary web and file URLs itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the client's current title as soon as loading begins, before onReceivedTitle
            // delivers the new page's own title.
            if (!CommonUtils2.isBlank(webClient.getTitle())) {
                String title = webClient.getTitle();
                setToolbarTitle(title);
            }
            // The client share button belongs to the page it was shown for. A new page starts
            // with the slot free, so its own action can take it, or the share probe below runs
            // again when it finishes.
            if (shareShown) {
                toolbar.getRightWebAction2().setVisibility(View.GONE);
                toolbar.getRightWebAction2().setClickable(false);
                shareShown = false;
            }
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // Returns early once the host is finishing, so no scripts are injected into a page
            // that is going away.
            if (isFinishing()) {
                return;
            }
            // 主动向webview注入课程表脚本
            if (viewerParams != null && viewerParams.getCurriculumJSInsertFlag() == 1) {
                String js = loadCrawlJsFile();
                if (!TextUtils.isEmpty(js)) {
                    view.evaluateJavascript(js, null);
                }
            }
            // evaluateJavascript needs API 19. The 500 ms delay gives the page time to define its
            // bridge. The probe runs only if neither right action has been claimed by the page,
            // and its result string goes to updateShareButton.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && webClient.getJsBridge() != null) {
                handler.postDelayed(() -> {
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        if (!toolbar.getRightWebAction().isActionSet() && !toolbar.getRightWebAction2().isActionSet()) {
                            view.evaluateJavascript("javascript:window['jsBridge']", value -> {
                                if (isFinishing()) {
                                    return;
                                }
                                updateShareButton(view, value);
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 500);
            }

            // Runs immediately, without waiting for the delayed share probe above.
            onPageLoaded(view, url);
        }

        @Override
        public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.onUpdateVisitedHistory(view, url, isReload);
            // After a params or form reload, history is cleared once the loaded page is the params
            // URL, so back no longer returns to pages from before the reload.
            if (pendingHistoryClear) {
                String original = view.getOriginalUrl();
                String target = viewerParams.getUrl();
                if (StringUtils3.isEqual(original, target)) {
                    view.clearHistory();
                    pendingHistoryClear = false;
                }
            }
            // Aligns the title stack with the list index. Example: stack [A,B] and current index 2
            // pushes the new title. Index 4 pushes B twice, then the title, giving [A,B,B,B,T].
            // Size 5 and index 2 pops two entries, leaving three. An empty stack with a larger
            // index falls to the pop branch and stays empty.
            int idx = view.copyBackForwardList().getCurrentIndex();
            if (idx == historyStack.size()) {
                historyStack.push(webClient.getTitle());
            } else if (idx > historyStack.size() && !historyStack.isEmpty()) {
                String lastItem = historyStack.peek();
                for (int i = historyStack.size(); i < idx; i++) {
                    historyStack.push(lastItem);
                }
                historyStack.push(webClient.getTitle());
            } else {
                for (int i = historyStack.size() - 1; i > idx && !historyStack.empty(); i--) {
                    historyStack.pop();
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            setToolbarTitle(title);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors are only logged; the page is left as the WebView shows it.
            Logger.log("received error errorCode=%d, decripiton=%s, failingUrl=%s", errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Debug builds proceed past SSL errors. All other builds always cancel the
            // load.
            if (StudyBuildConfig.DEBUG) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }
    };

    /**
     * Attached to ScrollWebView only in toolbarMode 1, where the vertical drag distance moves the
     * toolbar and a cancelled gesture lets the slide helper animate to a resting position.
     */
    public ScrollGestureListener scrollListener = new ScrollGestureListener() {

        @Override
        public void onScroll(float dx, float dy) {
            if (canScrollToolbar()) {
                toolbarScroller.onScroll(dy);
            }
        }

        @Override
        public void onScrollCancel() {
            if (canScrollToolbar()) {
                toolbarScroller.animateToPosition();
            }
        }
    };

    /**
     * The slide helper reports state 1 as the toolbar shown (expanded) state, which the page
     * receives as full screen off (0), as animateToolbar sends it. Every other state is sent as
     * full screen on (1).
     */
    public ViewSlideHelper.VisibilityListener visibilityListener = state -> sendFullScreenState(state == 1 ? 0 : 1);

    /**
     * Sends control type 2 only when the params enable screen casting; startScreenCast, called
     * from startLoading, casts the params URL under the same condition.
     */
    private void stopScreenCast() {
        if (viewerParams == null) {
            return;
        }
        if (viewerParams.getScreenCastEnable() == 1) {
            ClassCastScreenManager.getInstance().sendTypeControl(2);
        }
    }

    private void startScreenCast() {
        if (viewerParams == null) {
            return;
        }
        if (viewerParams.getScreenCastEnable() == 1) {
            ClassCastScreenManager.getInstance().castResource(viewerParams.getUrl(), 2);
        }
    }

    /**
     * Each receiver is registered on the host activity with the app's broadcast permission, and
     * releaseResources unregisters it from the same activity. A second registration without that
     * release would leave the earlier receiver registered.
     */
    private void registerDownloadReceiver() {
        downloadReceiver = new DownloadFinishedBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.elnoren.reader.action");
        hostActivity.registerReceiver(downloadReceiver, filter, BroadcastPermission.getBroadcastPermission(getContext()), null);
    }

    private void registerHideDialogReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(HIDE_WEB_DIALOG_ACTION);
        hideUserPetalReceiver = new HidUserPetalReceiver();
        hostActivity.registerReceiver(hideUserPetalReceiver, filter, BroadcastPermission.getBroadcastPermission(getContext()), null);
    }

    private void registerAudioReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AUDIO_PLAY_STATUS_ACTION);
        audioPlayStatusReceiver = new SendAudioPlayStatusReceiver();
        hostActivity.registerReceiver(audioPlayStatusReceiver, filter, BroadcastPermission.getBroadcastPermission(getContext()), null);
    }

    private void sendAccessLog(final int nStatus) {
        // Skipped once finishing and for guest accounts. onResume reports status 1 and onPause
        // reports 0.
        if (isFinishing()) {
            return;
        }

        if (!AccountManager.getInstance().isGuest()) {
            String nTimeNow = DateUtils.getDateTimeMillis(System.currentTimeMillis());
            String strUid = AccountManager.getInstance().getAccount().getPuid();
            String strUrl;
            // Online pages log the params URL, offline ones the extra URL, each normalized before
            // signing.
            if (viewerParams.getIsOffline() == 0)//在线
            {
                strUrl = StringUtils2.normalize(viewerParams.getUrl());
            } else {
                strUrl = StringUtils2.normalize(viewerParams.getExtraUrl());
            }
            // The signature is the uppercase MD5 of URL, status, time, uid and a fixed suffix
            // concatenated in that order; the server-side check depends on this exact order.
            final String url = ApiUrls2.logAcEvent(nStatus, strUid, strUrl, nTimeNow,
                    app.util2.Md5Utils.md5(strUrl + nStatus + nTimeNow + strUid + "SIGN_SALT_PLACEHOLDER")
                            .toUpperCase());
            // The request runs on the background pool and failures are ignored, so logging never
            // blocks or breaks the page.
            ThreadPools.BACKGROUND.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpHelper.get(url);
                    } catch (Exception e) {
                        // 上报失败时忽略
                    }
                }
            });
        }
    }

    /**
     * Called once from initView. With the curriculum flag set to 1, a 45 dp step bar is added and
     * the top container shown; otherwise the container is emptied and hidden.
     */
    private void updateCurriculumStep() {
        if (topContainer != null) {
            if (viewerParams.getCurriculumJSInsertFlag() == 1) {
                View view = LayoutInflater.from(hostActivity).inflate(R.layout.view_webapp_step, null);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = ScreenUtils.dpToPx(hostActivity, 45.0f);
                topContainer.addView(view, params);
                view.setVisibility(View.VISIBLE);
                topContainer.setVisibility(View.VISIBLE);
            } else {
                topContainer.removeAllViews();
                topContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tries the data-src of the first image inside the js_content element, then the src of the
     * document's first image, and passes any hit to the bridge's getFirstImage. JS_BRIDGE_NAME
     * must match the name given to addJavascriptInterface.
     */
    private String getFirstImageScript() {
        return "(function(){ var src;  try{" +
                "   src = document.getElementById('js_content').getElementsByTagName('img')[0].getAttribute('data-src');" +
                " }catch(e){} if(!src){     " +
                "try{ src = document.getElementsByTagName('img')[0].getAttribute('src'); } catch(e){}" +
                " }  if(src){ " + JS_BRIDGE_NAME + ".getFirstImage(src); }})()";
    }

    /**
     * Reads the trimmed text of the activity-name element and passes it to the bridge's getTitle;
     * errors and missing elements send nothing.
     */
    private String getTitleScript() {
        return "(function(){ var name; try{" +
                " name = document.getElementById('activity-name').innerText.replace(/(^\\s+)|(\\s+$)/g, '');" +
                "}catch(e){} if(name) { " +
                JS_BRIDGE_NAME + ".getTitle(name); } })()";
    }

    /**
     * Tells the page whether it is full screen: stateFlag 0 means the toolbar is shown and 1 means
     * hidden, as sent by animateToolbar and visibilityListener.
     */
    private void sendFullScreenState(int state) {
        try {
            JSONObject json = new JSONObject();
            json.put("stateFlag", state);
            webClient.sendEvent("CLIENT_FULL_SCREEN", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops topContainer's BELOW rule in the RelativeLayout; called from setupToolbar only for
     * toolbarMode 1, where the toolbar is translated instead of removed from layout.
     */
    private void removeTopRule() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.BELOW);
        topContainer.setLayoutParams(layoutParams);
    }

    /**
     * Keeps the screen on, shows the window over the lock screen and lays content out behind a
     * transparent status bar. Window.setStatusBarColor needs API 21.
     */
    private void enterImmersiveMode() {
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        int statusBarColor = Color.TRANSPARENT;
        getActivity().getWindow().setStatusBarColor(statusBarColor);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     */
    public void dialPhone(String url) {
        Uri uri = Uri.parse(url);
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);

        dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(dialIntent);
    }

    @Override
    public void onThemeChanged() {
        rootView.findViewById(R.id.rlContent).setBackgroundResource(ThemeManager.getResourceId(hostActivity, R.color.homeBottomBar));
        if (viewerParams.getUseClientTool() != 3) {
            toolbar.setBackgroundResource(ThemeManager.getResourceId(hostActivity, R.drawable.top_toolbar_bg));
            toolbar.setTitleColor(ThemeManager.getColor(hostActivity, R.color.CommentTextColor));
            if (ThemeManager.getThemeMode() == 1) {
                toolbar.getLeftWebAction().setActionIcon(R.drawable.navigation_img_white);
            } else {
                toolbar.getLeftWebAction().setActionIcon(R.drawable.navigation_img_back);
            }
        }
        try {
            JSONObject json = new JSONObject();
            if (AppConfig.themeMode == 1) {
                json.put(MODE_KEY, "");
            } else {
                json.put(MODE_KEY, NIGHT_MODE_VALUE);
            }
            webClient.sendEvent(NIGHT_MODE_EVENT, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isToolbarCollapsed() {
        if (canScrollToolbar()) {
            if (toolbarMode == 1) {
                return toolbar.getTranslationY() <= -toolbar.getMeasuredHeight();
            } else {
                if (pullHelper.getScrollDistance() > 0) {
                    return toolbar.getVisibility() == View.GONE;
                } else {
                    return toolbar.getVisibility() != View.VISIBLE || toolbar.getTop() < 0;
                }
            }
        }
        return false;
    }

    /**
     * Every protocol is checked, without stopping at the first unfinished one; null entries are
     * skipped and an empty registry gives true.
     */
    public boolean allRequestsDone() {
        boolean allDone = true;
        List<BaseProtocol> handlers = jsHandlerRegistry.getProtocols();
        for (BaseProtocol handler : handlers) {
            if (handler != null && !handler.isFinished()) {
                allDone = false;
            }
        }
        return allDone;
    }


    public int resolveStatusBarColor() {
        // -2 is the sentinel for the default light status bar color; setStatusBarColor2 stores an
        // explicit color that applyStatusBarStyle later applies.
        if (statusBarColor == -2) {
            return AppManager.getInstance().getApp().getResources().getColor(R.color.cl_lightStatusBarColor);
        } else {
            return statusBarColor;
        }
    }

    public int getToolbarMode() {
        return toolbarMode;
    }

    public View getRootView() {
        return rootView;
    }

    public float getPullProgress() {
        // Reports the pull helper's touch-down Y position.
        return pullHelper.getDownY();
    }

    public PairCallback getNavigationListener() {
        return navigationListener;
    }

    public WebClient getWebClient() {
        return webClient;
    }

    /**
     * (1) 从activity获取启动参数。
     */
    public void initArguments() {
        // Called from onAttach, before onCreateView, so hostActivity and historyStack exist before
        // any WebView callback. The FaceCollectHelper registration keyed by pageId is undone in
        // onDestroyView.
        hostActivity = getActivity();
        historyStack = new Stack<>();
        String pageId = getArguments() != null ? getArguments().getString(PAGE_ID_ARG) : null;
        FaceCollectHelper.getInstance().register(this, pageId);
    }

    /**
     * (3) boot the web
     */
    public void startLoading() {
        startScreenCast();
        load();
    }

    public void setupListeners() {
        // EventBus registration delivers ForceOprationMsgEvent to onShowMessageTip;
        // releaseResources unregisters it, along with the receivers and the theme listener added
        // below.
        EventBus.getDefault().register(this);
        // Tapping the toolbar scrolls the page back to the top.
        toolbar.setOnClickListener(v -> scrollToTop());


        registerDownloadReceiver();
        registerHideDialogReceiver();
        registerAudioReceiver();
        ThemeManager.addListener(this);
    }

    /**
     * 设置展示的渲染的webview的内容。
     */
    public void setupWebClient() {
        // Builds the client from the layout's WebView with the params' cache mode, then attaches
        // the pull helper, the business callbacks, pull-to-refresh (reloadContent) and the
        // JavaScript interface. The pull helper must exist before addScrollHelper, and the
        // interface name must match the injected scripts.
        View webView = rootView.findViewById(R.id.webView);
        webClient = WebClient.from((WebView) webView)
                .setCacheMode(viewerParams.getCacheMode())
                .setWebAppSettings(new WebSettingsConfigurator())
                .setWebViewClient(new ResourceInterceptClient())
                .setWebChromeClient(new FileChooserClient(hostActivity))
                .setWebDownloadListener(new ExternalDownloadListener(hostActivity))
                .create();
        //自定义helper
        pullHelper = new WebContentView(rootView, webClient);
        pullHelper.setRefreshEnabled(viewerParams.isCanPull());
        pullHelper.setListener(scrollToolbarListener);
        // 给client 添加ScrollHelper
        webClient.addScrollHelper(pullHelper);
        // 为client添加业务层监听
        webClient.addWebViewCallback(webViewClient);
        //给下拉刷新控件添加动作
        webClient.setOnRefreshListener(this::reloadContent);
        webClient.getWebView().addJavascriptInterface(new JsInterfaceBridge(), JS_BRIDGE_NAME);
    }

    /**
     * 设置toolBar 相关
     */
    public void setupToolbar() {
        //设置toolbar 隐藏与显示
        boolean visible = !((viewerParams.getUseClientTool() == 0 && (viewerParams.getToolbarType() == -1 || viewerParams.getToolbarType() == 0)) || viewerParams.getToolbarType() == 4); // -1 默认 0 不显示 title 使用web自带的
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        toolbar.getBottomLine().setVisibility(View.GONE);
        if (viewerParams.getUseClientTool() == 3) {
            //3的绘制方式
            toolbar.setBackgroundColor(Color.parseColor("#f35d4c"));
            toolbar.setTitleColor(Color.WHITE);
        } else {
            toolbar.setBackgroundResource(ThemeManager.getResourceId(hostActivity, R.drawable.top_toolbar_bg));
            toolbar.setTitleColor(ThemeManager.getColor(hostActivity, R.color.CommentTextColor));
        }
        String title = viewerParams.getTitle();
        webClient.setTitle(title);
        setToolbarTitle(title);
        // On the first page the back button shows only when showBackBtnOnFrontPage is 0. The home
        // button needs showWebHomeBtn 1 and showWebHomeBtnOnFrontPage 0.
        setBackButton(viewerParams.getShowBackBtnOnFrontPage() == 0);
        boolean homeButton = viewerParams.getShowWebHomeBtn() == 1 && viewerParams.getShowWebHomeBtnOnFrontPage() == 0;
        setHomeButton(homeButton);
        //滚动toosbar
        toolbarScroller = new ViewSlideHelper(toolbar);
        toolbarScroller.setStateListener(visibilityListener);
        // toolbarMode is already parsed in onCreateView, so here it decides whether WebView
        // scrolls drive the slide helper and whether the top container's anchor is removed.
        if (toolbarMode == 1) {
            if (webClient.getWebView() instanceof ScrollWebView) {
                ((ScrollWebView) webClient.getWebView()).setOnScrollListener2(scrollListener);
            }
            removeTopRule();
        }
    }

    @Override
    public boolean canGoBack() {
        // Reports true when back is blocked so the host routes back here, where onBackPressed
        // consumes it; without a client it also reports true.
        if (blockBack) {
            return true;
        }

        if (webClient != null) {
            return webClient.canGoBack();
        }

        return true;
    }

    public boolean isFullPage() {
        return fullPageMode;
    }

    public boolean canPullRefresh() {
        return pullHelper.isScrolling();
    }


    public boolean canShowClose() {
        // Relies on backHandler, which is created in onActivityCreated.
        return !backHandler.isAtFirstPage();
    }

    public void pauseAudio() {
        // Only when a protocol has marked audio as playing: the player's floating window is shown
        // and the flag cleared. Called on back and on view destruction.
        if (audioPlaying) {
            AudioPlayerController.getInstance().showFloatWindows();
            audioPlaying = false;
        }
    }

    /**
     * (2) Creating other views, listeners, resources.
     */
    public void initView(View view) {
        // Runs inside onCreateView after viewerParams is set, which ToolbarController and
        // updateCurriculumStep both read.
        toolbar = (WebToolbar) view.findViewById(R.id.title);
        topContainer = (LinearLayout) view.findViewById(R.id.ll_top_container);
        bottomContainer = (LinearLayout) view.findViewById(R.id.ll_bottom_container);
        // The content starts transparent for the current theme mode; onThemeChanged later replaces
        // it with the themed bar color.
        rootView.findViewById(R.id.rlContent).setBackgroundResource(ThemeManager.getResourceIdForMode(hostActivity, R.color.transparent, ThemeManager.getThemeMode()));
        toolbarHelper = new ToolbarController(toolbar, viewerParams);
        statusBarHelper = new StatusBarHelper();
        updateCurriculumStep();
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }

    @Override
    public boolean isScreenStateOn() {
        android.os.PowerManager power = (android.os.PowerManager) getContext().getSystemService(android.content.Context.POWER_SERVICE);
        return power != null && power.isInteractive();
    }

    public void hideHomeAction() {
        sendRefreshEvent(0);
    }

    public void reloadContent() {
        // Without a URL, the inline HTML is loaded again. Form posts, or a WebView that has no URL
        // yet, reopen through OpenUrlProtocol; form posts also arm the history clear. Otherwise
        // the WebView reloads itself.
        if (viewerParams == null || viewerParams.getUrl() == null || viewerParams.getUrl().trim().equals("")) {
            if (viewerParams != null) {
                loadHtml(viewerParams.getHtml());
            }
        } else {
            // 表单提交刷新
            if (viewerParams.getPostFields() != null || webClient.getWebView().getUrl() == null) {
                if (viewerParams.getPostFields() != null) {
                    pendingHistoryClear = true;
                }
                OpenUrlProtocol ouProtocol = new OpenUrlProtocol(getActivity(), this, webClient, viewerParams.getUseClientTool());
                ouProtocol.openUrl(viewerParams, false);
            } else {
                // h5刷新
                webClient.getWebView().reload();
            }
        }
    }

    public void releaseResources() {
        // Dropping all handler callbacks cancels the pending share probe and any bridge calls or
        // params reloads not yet run.
        handler.removeCallbacksAndMessages(null);
        AccountManager.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
        if (downloadReceiver != null) {
            hostActivity.unregisterReceiver(downloadReceiver);
        }
        if (hideUserPetalReceiver != null) {
            hostActivity.unregisterReceiver(hideUserPetalReceiver);
        }
        if (audioPlayStatusReceiver != null) {
            hostActivity.unregisterReceiver(audioPlayStatusReceiver);
        }

        ThemeManager.removeListener(this);

        if (hostActivity instanceof MessageBus) {
            ((MessageBus) hostActivity).removeMessageReceiver(this);
        }
    }

    public void load() {
        // Unlike reloadContent this doesn't check viewerParams for null, since onCreateView always
        // sets it before startLoading runs.
        if (viewerParams.getUrl() != null && !viewerParams.getUrl().trim().equals("")) {
            OpenUrlProtocol ouProtocol = new OpenUrlProtocol(getActivity(), this, webClient, viewerParams.getUseClientTool());
            ouProtocol.openUrl(viewerParams, false);
        } else {
            loadHtml(viewerParams.getHtml());
        }
    }

    public void scrollToTop() {
        scrollWebViewTo(0, 0);
    }

    @Override
    public void setFullScreenMode(int fullScreenMode) {
        this.fullScreenMode = fullScreenMode;
    }

    public void applyStatusBarStyle() {
        // Client tool 3 gets the default status bar; other modes get resolveStatusBarColor.
        // Immersive mode is entered only for loadType 0 with immersedMode 1.
        if (viewerParams.getUseClientTool() == 3) {
            statusBarHelper.applyDefaultStatusBar(hostActivity.getWindow());
        } else {
            statusBarHelper.applyStatusBar(hostActivity.getWindow(), resolveStatusBarColor());
        }
        if (viewerParams.getLoadType() == 0 && immersedMode == 1) {
            enterImmersiveMode();
        }
    }

    @Override
    public void setAudioPlaying(boolean audioPlaying) {
        this.audioPlaying = audioPlaying;
    }

    @Override
    public boolean canScrollToolbar() {
        // Returns false once the host activity is destroyed. Otherwise the toolbar may scroll when
        // full screen is enabled or toolbarMode is 1, a client toolbar is in use, and the screen
        // is not landscape. Example: fullScreenMode 0 with toolbarMode 0 gives false, so the
        // toolbar never animates.
        if (ImageLoader2.isDestroyed(getActivity())) {
            return false;
        }
        return (fullScreenMode != 0 || toolbarMode == 1) && viewerParams.getUseClientTool() != 0 && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted so the window styling runs after the current layout pass; the host is also
        // registered as a MessageBus receiver here and removed in releaseResources.
        getWeakHandler().post(() -> applyStatusBarStyle());
        if (getActivity() instanceof MessageBus) {
            ((MessageBus) getActivity()).addMessageReceiver(this);
        }
        // Created here because it wraps the web client built in onCreateView; onBackPressed and
        // canShowClose depend on it.
        backHandler = new WebAppNavigator(webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first protocol whose handleActivityResult returns true takes the result and dispatch
        // stops. If none claims it, every protocol gets onActivityResult.
        List<BaseProtocol> handlers = jsHandlerRegistry.getProtocols();
        for (BaseProtocol handler : handlers) {
            if (handler.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        for (BaseProtocol handler : handlers) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initArguments();
    }

    @Override
    public boolean onBackPressed() {
        // The bottom container is hidden on every back press, even a blocked one.
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
        if (blockBack) {
            return true;
        }
        // With form post fields, back reloads the form instead of going back a page. At the first
        // page, MainTabActivity handles back itself, while other hosts are finished and the method
        // returns at once.
        if (backHandler.canGoBack()) {
            //表单提交刷新
            if (viewerParams != null && viewerParams.getPostFields() != null) {
                reloadContent();
            } else {
                //返回上一级
                backHandler.goBack();
            }
        } else {
            if ((getActivity() instanceof MainTabActivity)) {
                getActivity().onBackPressed();
            } else if (!blockBack) {
                getActivity().finish();
                return true;
            }
        }
        // Reached only when the fragment stays on screen: audio is handed to the floating window
        // and the close button follows the navigator's new position.
        pauseAudio();
        setCloseButton(canShowClose());
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Visibility is recomputed only when the orientation actually changes. This rule also
        // hides the toolbar for immersive pages (loadType 0, immersedMode 1) when useClientTool is
        // 0, and does not check toolbar type 4 as setupToolbar does.
        if (lastOrientation != orientation) {
            boolean visible = !((viewerParams != null) && viewerParams.getUseClientTool() == 0 &&
                    (viewerParams.getToolbarType() == -1
                            || viewerParams.getToolbarType() == 0
                            || (viewerParams.getLoadType() == 0 && immersedMode == 1)));
            toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
            lastOrientation = orientation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: params first, then query flags, views, web client, registry, toolbar,
        // listeners and loading. setupToolbar reads toolbarMode, and page callbacks use the
        // registry.
        rootView = inflater.inflate(getLayoutId(), container, false);
        if (getArguments() != null) {
            viewerParams = (WebViewerParams) getArguments().get("webViewerParams");
        }
        viewerParams = viewerParams == null ? new WebViewerParams() : viewerParams;
        fullScreenMode = viewerParams.getFullScreenEnable();
        // Example: a URL ending in ?cxs_toolbar=1 gives toolbarMode 1; a missing or non-numeric
        // value gives 0.
        toolbarMode = parseIntQuery(viewerParams.getUrl(), "cxs_toolbar");
        immersedMode = parseIntQuery(viewerParams.getUrl(), "cxs_toolbar_immersed");
        //(2) Creating other views,listener
        initView(rootView);
        setupWebClient();

        jsHandlerRegistry = new ProtocolRegistry();

        setupToolbar();
        setupListeners();

        // (3) boot the web
        startLoading();

        // (4) onViewCreated
        onContentCreated(rootView);

        return rootView;
    }

    public void onContentCreated(View view) {
        /** No Default Implement **/
    }

    @Override
    public void onDestroyView() {
        // Receivers and the EventBus registration are released first; then the registry is
        // released before the web client is destroyed, and the floating reader is shown again on
        // the host.
        releaseResources();
        WebViewerUtil.getInstance().removeFragment(this);
        pauseAudio();
        stopScreenCast();

        jsHandlerRegistry.release();
        webClient.destroy();
        SafeRunner.runSafely(() -> ReadSubjectFloatManager.getInstance().show(hostActivity));
        FaceCollectHelper.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Logs status 0 before pausing the client and the protocols.
        sendAccessLog(0);
        webClient.onPause();
        jsHandlerRegistry.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Landscape-capable pages let the user's rotation setting decide orientation.
        if (viewerParams.isCanLandscape()) {
            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        // A refresh requested while the page was in the background is delivered once on return,
        // then reset.
        if (pendingRefresh) {
            sendRefreshEvent(pendingRefreshType);
            pendingRefresh = false;
            pendingRefreshType = -1;
        }
        sendAccessLog(1);
        // Registers with WebViewerUtil while resumed; onDestroyView removes it.
        WebViewerUtil.getInstance().addFragment(this);
        webClient.onResume();
        jsHandlerRegistry.onResume();
    }

    @Subscribe
    public void onShowMessageTip(ForceOprationMsgEvent event) {
        // Type 1 shows the force dialog with the event's message, type 2 dismisses it, and other
        // types are ignored.
        if (event.getEventType() == 1) {
            showForceDialog(event.getMessage());
        } else if (event.getEventType() == 2) {
            if (forceDialog != null && forceDialog.isShowing()) {
                forceDialog.dismiss();
            }
        }
    }

    @Override
    public void setBlockBack(boolean blockBack) {
        this.blockBack = blockBack;
    }

    @Override
    public void setFullPage(boolean fullPage) {
        this.fullPageMode = fullPage;
    }

    @Override
    public void setSwipeExitForbidden(boolean forbidden) {
        // Swipe-back on the host is disabled while the page forbids exit by swipe.
        StatusBarHelper.initSwipeBack(hostActivity).setSwipeEnabled(!forbidden);
    }

    @Override
    public void setLeftButtonCustomized(boolean customized) {
        leftButtonCustomized = customized;
    }

    public void setBackButton(boolean visible) {
        // Does nothing once the page has customized the left button.
        if (leftButtonCustomized) {
            return;
        }
        WebActionView backAction = toolbar.getLeftWebAction();
        if (visible) {
            backAction.setVisibility(View.VISIBLE);
            // Client tool 3 uses its own icon, theme mode 1 the white arrow, and others the
            // toolbar's arrow; a tap forwards to the host activity's back handling.
            if (viewerParams.getUseClientTool() == 3) {
                backAction.setActionIcon(R.drawable.navigation_red_packet);
            } else {
                int iconRes = ThemeManager.getThemeMode() == 1 ? R.drawable.navigation_img_white : toolbar.getIconArrowLeft();
                backAction.setActionIcon(iconRes);
            }
            backAction.setOnClickListener(v -> hostActivity.onBackPressed());
        } else {
            backAction.setVisibility(View.GONE);
            backAction.setOnClickListener(null);
        }
    }

    public void setCloseButton(boolean visible) {
        // A tap on close goes through back handling in MainTabActivity and finishes the host
        // elsewhere.
        ImageView closeView = toolbar.getLeftWebClose();
        if (visible) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setImageResource(R.drawable.webapp_close_btn);
            closeView.setOnClickListener(v -> {
                if ((getActivity() instanceof MainTabActivity)) {
                    hostActivity.onBackPressed();
                } else {
                    hostActivity.finish();
                }
            });
        } else {
            closeView.setVisibility(View.GONE);
            closeView.setOnClickListener(null);
        }
    }

    public void setHomeButton(boolean visible) {
        WebActionView rightWebAction3 = toolbar.getRightWebAction3();
        if (visible) {
            rightWebAction3.setVisibility(View.VISIBLE);
            rightWebAction3.setActionIcon(R.drawable.ibtn_web_home);
            rightWebAction3.setOnClickListener(v -> {
                // Read when tapped, so params swapped by reloadWithParams apply. With neither
                // action set, the client goes home. Otherwise the activity action starts with
                // CLEAR_TOP and SINGLE_TOP, the broadcast is sent, or both happen when both are
                // set.
                String action = viewerParams.getHomeAction();
                String broadcastAction = viewerParams.getHomeBroadcastAction();
                if (CommonUtils2.isEmpty(action) && CommonUtils2.isEmpty(broadcastAction)) {
                    webClient.goHome();
                } else {
                    if (CommonUtils2.hasText(action)) {
                        Intent intent = new Intent(viewerParams.getHomeAction());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                    if (CommonUtils2.hasText(broadcastAction)) {
                        Intent localIntent = new Intent(broadcastAction);
                        hostActivity.sendBroadcast(localIntent);
                    }
                }
            });
        } else {
            rightWebAction3.setVisibility(View.GONE);
            rightWebAction3.setOnClickListener(null);
        }
    }

    public void setStatusBarColor2(int color) {
        statusBarColor = color;
    }

    public void loadHtml(String html) {
        webClient.loadHtml(html);
    }

    public void openImageViewer(String editorImgUrl) {
        // Only with a network connection. Everything after the first colon is the image URL:
        // imgclick:pic.png yields pic.png. A URL without a colon is ignored.
        if (CommonUtils2.isNetworkConnected(getActivity())) {
            int index = editorImgUrl.indexOf(":");
            if (index > -1) {
                String imgUrl = editorImgUrl.substring(index + 1, editorImgUrl.length());
                Intent intent = new Intent(getActivity(), RssImageActivity.class);
                intent.putExtra("imgUrl", imgUrl);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.hold);
            }
        }
    }

    public void sendWebMessage(String value) {
        if (webClient != null) {
            webClient.sendSimpleEvent(value);
        }
    }

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        // Creates the fragment without a page id, so FaceCollectHelper registers it under null.
        return newInstanceWithPageId(null, params);
    }

    private void updateShareButton(WebView view, String value) {
        // Returns early when the slot has an action or is still clickable. A click listener makes
        // the view clickable, and onPageStarted clears it, so each page is probed at most once. A
        // result of the string null shows the share icon, and a tap asks for login before sharing;
        // any other result hides a previously shown icon.
        WebActionView shareAction2 = toolbar.getRightWebAction2();
        if (shareAction2.isActionSet() || shareAction2.isClickable()) {
            return;
        }
        if (StringUtils3.isEqual("null", value)) {
            shareShown = true;
            toolbar.getRightWebAction2().setActionIcon(R.drawable.ic_share_24dp);
            toolbar.getRightWebAction2().setVisibility(View.VISIBLE);
            toolbar.getRightWebAction2().setOnClickListener(v -> AccountManager.getInstance().checkLogin(this,
                    (VoidCallback) () -> shareWebPage(view, view.getOriginalUrl())));
        } else {
            if (shareShown) {
                toolbar.getRightWebAction2().setVisibility(View.GONE);
            }
            shareShown = false;
        }
    }

    public void reloadWithParams(WebViewerParams params) {
        if (webClient != null) {
            // Posted to the handler so the swap happens on the main thread after pending work. It
            // is skipped when finishing, replaces the params, and arms the history clear before
            // reopening.
            handler.post(() -> {
                if (isFinishing()) return;
                pendingHistoryClear = true;
                this.viewerParams = params;
                if (this.viewerParams != null) {
                    OpenUrlProtocol ouProtocol = new OpenUrlProtocol(getActivity(), this, webClient, viewerParams.getUseClientTool());
                    ouProtocol.openUrl(this.viewerParams, false);
                }
            });
        }
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbarHelper.setTitle(title);
    }

    @Override
    public void setScreenOrientation(int screenOrientation) {
        // Only inside WebAppViewerActivity: 4 is landscape, 1 portrait, 3 reverse landscape, and
        // any other value is ignored.
        if (getActivity() instanceof WebAppViewerActivity) {
            WebAppViewerActivity webActivity = (WebAppViewerActivity) getActivity();
            if (screenOrientation == 4) {
                webActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (screenOrientation == 1) {
                webActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (screenOrientation == 3) {
                webActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }

    @Override
    public void setTopbarType(int topbarType) {
        toolbarHelper.setToolMode(topbarType);
        // Topbar type 0 on an immersive URL also enters immersive mode.
        if (topbarType == 0 && immersedMode == 1) {
            enterImmersiveMode();
        }
    }

    public void setToolbarTranslucent(boolean translucent) {
        if (toolbarHelper != null)
            toolbarHelper.setTranslucent(translucent);
    }

    public void redirectToStopPage(WebView webView, String url) {
        // The blocked URL is URL-encoded into the stop page's errorUrl query and loaded in place
        // of the original.
        try {
            String stopDeepUrl = String.format("https://web-stop.example/html/web_stop.html?errorUrl=%s", URLEncoder.encode(url, "UTF-8"));
            webView.loadUrl(stopDeepUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void sendWebEvent(String event, String info) {
        if (webClient != null) {
            webClient.sendEvent(event, info);
        }
    }

    public void scrollWebViewBy(int x, int y) {
        if (webClient != null) {
            webClient.getWebView().scrollBy(x, y);
        }
    }

    public static WebAppViewerFragment newInstanceWithPageId(String pageId, WebViewerParams params) {
        // pageId and params are stored as arguments, so they survive fragment recreation.
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        putArguments(pageId, fragment, params);
        return fragment;
    }

    public void shareWebPage(WebView view, String url) {
        // Title order is pageTitle from the page script, then the toolbar's title text, then the
        // WebView's title. The first image becomes the logo and the page is forwarded as source
        // type 25.
        SourceData data = new SourceData();
        data.setSourceType(25);
        AttWebPage webPage = new AttWebPage();
        if (!StringUtils3.isBlank(pageTitle)) {
            webPage.setTitle(pageTitle);
        } else {
            WebToolbar titleBar = toolbar;
            String title;
            if (titleBar != null) {
                title = titleBar.getTitleView().getText().toString();
                if (CommonUtils2.isEmpty(title)) {
                    title = view.getTitle();
                }
            } else {
                title = view.getTitle();
            }

            webPage.setTitle(title);
        }
        webPage.setUrl(url);
        webPage.setLogo(firstImageUrl);
        data.setAttWebPage(webPage);
        AttachmentFactory.forward(hostActivity, data);
    }

    public static void attachParams(Fragment fragment, WebViewerParams params) {
        // Lets another fragment carry the same argument layout, without a page id.
        putArguments(null, fragment, params);
    }

    public void sendRefreshEvent(int type) {
        // Sends CLIENT_REFRESH_EVENT with the given type; hideHomeAction sends type 0.
        if (webClient != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("type", type);
                webClient.sendEvent("CLIENT_REFRESH_EVENT", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void putArguments(String pageId, Fragment fragment, WebViewerParams params) {
        // These keys must match the reads in onCreateView and initArguments.
        Bundle bundle = new Bundle();
        bundle.putString(PAGE_ID_ARG, pageId);
        bundle.putParcelable("webViewerParams", params);
        fragment.setArguments(bundle);
    }

    @Override
    public void setTitleColor(int textColor) {
        toolbarHelper.setTitleColor(textColor);
    }

    private int parseIntQuery(String url, String query) {
        // Returns 0 for a blank URL, a missing parameter, a non-digit value such as -1, or a digit
        // string too large for an int, whose NumberFormatException is caught.
        int result = 0;
        if (CommonUtils2.isNotBlank(url)) {
            try {
                Uri uri = Uri.parse(url);
                String q = uri.getQueryParameter(query);
                if (q != null && TextUtils.isDigitsOnly(q)) {
                    result = Integer.parseInt(q);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void setWebViewListener(WebViewScrollListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    public void scrollWebViewTo(int x, int y) {
        if (webClient != null) {
            webClient.getWebView().scrollTo(x, y);
        }
    }

    public void setNavigationListener(PairCallback callback) {
        this.navigationListener = callback;
    }

    @Override
    public void setUseHomeBack(boolean useHomeBack) {
        toolbarHelper.setUseHomeBack(useHomeBack);
    }

    public void setPendingRefresh(boolean pendingRefresh, int type) {
        this.pendingRefresh = pendingRefresh;
        // Once a pending type of 0 is stored, later calls keep it until onResume resets it to -1.
        // For example, calls with 0 then 2 still send 0.
        if (pendingRefreshType != 0) {
            this.pendingRefreshType = type;
        }
    }

    public void openExternalUri(Uri uri) {
        try {
            // Shows a toast when no activity can handle the URI; otherwise starts it in a new
            // task, and failures are caught.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(getContext().getPackageManager()) == null) {
                ToastUtils2.showToast(getContext(), "Unsupported scheme");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPageLoaded(WebView webView, String url) {
        //添加返回键
        if (webClient.canGoBack()) {
            if (!blockBack) {
                setBackButton(true);
            }
            if (viewerParams.getShowWebHomeBtn() == 1) {
                setHomeButton(true);
            }
        } else {
            if (viewerParams.getShowBackBtnOnFrontPage() == 1) {
                setBackButton(false);
            }
            if (viewerParams.getShowWebHomeBtnOnFrontPage() == 1) {
                setHomeButton(false);
            }
        }
        // The close button shows past the first page only when the params allow it, and is always
        // hidden at the first page.
        if (canShowClose()) {
            if (viewerParams.getShowCloseBtnOnForwardPage() == 1) {
                setCloseButton(true);
            }
        } else {
            setCloseButton(false);
        }
        // These scripts report the first image and title through the bridge, filling firstImageUrl
        // and pageTitle for sharing.
        webView.loadUrl("javascript:" + getFirstImageScript());
        webView.loadUrl("javascript:" + getTitleScript());
    }

    private void animateToolbar(float dx) {
        // A positive distance shows a hidden toolbar and a negative or zero one hides a visible
        // toolbar, each with its animation and the matching full-screen state for the page. On API
        // 27 and lower the window's FULLSCREEN flag is toggled to match.
        if (canScrollToolbar()) {
            if (dx > 0) {
                if (toolbar.getVisibility() == View.GONE) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getActivity().getWindow().setAttributes(attrs);
                    }
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_web_toolbar_in);
                    toolbar.startAnimation(anim);
                    toolbar.setVisibility(View.VISIBLE);
                    sendFullScreenState(0);
                }
            } else {
                if (toolbar.getVisibility() == View.VISIBLE) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        getActivity().getWindow().setAttributes(attrs);
                    }
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_web_toolbar_out);
                    toolbar.startAnimation(anim);
                    toolbar.setVisibility(View.GONE);
                    sendFullScreenState(1);
                }
            }
        }
    }

    @Override
    public void onMessage(Activity sender, int code, Bundle data) {
        // Only this message code, while attached, forwards a non-blank value string to the page as
        // CLIENT_WEB_EXTRAINFO.
        if (code == 0x3980 && webClient != null && isAdded()) {
            if (data != null && !CommonUtils2.isBlank(data.getString("value"))) {
                webClient.sendEvent("CLIENT_WEB_EXTRAINFO", data.getString("value"));
            }
        }
    }

    public int getLayoutId() {
        // Subclasses may supply another layout; it must keep the ids this class looks up, such as
        // webView, title, rlContent and both containers.
        return R.layout.fragment_web_app;
    }

    public class SendAudioPlayStatusReceiver extends BroadcastReceiver {
        private SendAudioPlayStatusReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the broadcast PlayStatus to the page as JSON under CLIENT_AUDIO_STATE, only
            // while attached.
            if (null != webClient && isAdded()) {
                final PlayStatus status = intent.getParcelableExtra("status");
                if (status != null) {
                    webClient.sendEvent("CLIENT_AUDIO_STATE", JsonHelper.getInstance().toJson(status));
                }
            }
        }
    }

    public class HidUserPetalReceiver extends BroadcastReceiver {
        private HidUserPetalReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Tells the page to dismiss its mask when the hide-dialog broadcast arrives.
            if (null != webClient && isAdded()) {
                webClient.sendSimpleEvent("CLIENT_DISMISS_MASK");
            }
        }
    }

    public class DownloadFinishedBroadcastReceiver extends BroadcastReceiver {
        private DownloadFinishedBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the pull loading indicator, then opens the downloaded book from the external
            // cache, named by ssid plus the extension indexed by bookType.
            if ("com.elnoren.reader.action".equals(intent.getAction())) {
                if (null != pullHelper) {
                    pullHelper.hideLoading();
                }
                Book book = (Book) intent.getSerializableExtra("bookinfo");
                File file = new File(context.getExternalCacheDir(), book.ssid + Book.exts[book.bookType]);
                // Types outside 6 to 11 open in the reader, or in the fallback reader activity
                // when no CBook can be built; types 6 to 11 open as files by extension, skipped
                // when none is known.
                if (book.bookType < 6 || book.bookType > 11) {
                    CBook cBook = ActivityUtils.toCBook(book, file);
                    if (cBook != null) {
                        CReader.openBook(hostActivity, cBook);
                    } else {
                        Intent readerIntent = new Intent(hostActivity, ReaderEx4Phone.class);
                        readerIntent.setAction(Intent.ACTION_VIEW);
                        readerIntent.setData(Uri.fromFile(file));
                        hostActivity.startActivity(readerIntent);
                    }

                } else {
                    String ext = ActivityUtils.getExtension(book.bookType);
                    if (!StringUtils3.isEmpty(ext)) {
                        ActivityUtils.openFile(hostActivity, file, ext);
                    }
                }
            }
        }
    }

    /**
     * Methods run on the WebView's JavaScript bridge thread. The two getters only store strings;
     * postNotification moves work to the main handler before touching views or protocols.
     */
    public class JsInterfaceBridge {
        @JavascriptInterface
        public void getFirstImage(String value) {
            firstImageUrl = value;
        }

        @JavascriptInterface
        public void getTitle(String value) {
            pageTitle = value;
        }

        @JavascriptInterface
        public void postNotification(final String name, final String value) {
            DebugLog.print(name);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again on the main thread because the view may have been torn
                        // down before this runs.
                        if (!isAdded() || ImageLoader2.isDestroyed(getActivity())) {
                            return;
                        }
                        // Each call looks up its protocol by notification name and sets its
                        // fragment, params and callback before running it with the page's value;
                        // unknown names are only logged.
                        BaseProtocol protocol = jsHandlerRegistry.getProtocol(name, getActivity(), webClient);
                        if (protocol != null) {
                            protocol.setFragment(WebAppViewerFragment.this);
                            protocol.setParams(viewerParams);
                            protocol.setCallback((AudioPanel) WebAppViewerFragment.this);
                            DebugLog.print(name + " : " + value);
                            protocol.execute(value);
                        } else {
                            DebugLog.printTag("WebAppFragment", "未实现协议:" + name);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
