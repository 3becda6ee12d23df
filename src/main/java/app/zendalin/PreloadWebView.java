/*
 * Keeps a static pool of preloaded WebViews that can be handed from one Activity to another. Each
 * WebView is created around a MutableContextWrapper, so its base context can be switched between
 * an Activity and the application context. An instance counts as idle when it has no Activity or
 * its Activity is finishing. preloadInto creates an idle instance, attaches it to a window's decor
 * view and starts loading the URL. obtainPooled hands out an idle instance, or a new one, and
 * preloads a replacement when none is left idle. release detaches and destroys an instance;
 * keep-alive instances then preload a new one of the same class.
 */
package app.zendalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.support.annotation.MainThread;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnoren.mobile.note.widget.NoteDetailWebView;

import app.lifecycle.AppManager;
import app.editor.html.EditorUpdateListener;
import app.editor.html.EditorUpdateManager;
import app.log.Logger;
import app.note.editor.BaseJsInterface;
import app.web.view.ReportingWebViewClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Semaphore;

public class PreloadWebView {

    public static final String TAG = "PreloadWebView";

    /**
     * 维护 WebView 实例
     */
    public static final CopyOnWriteArraySet<PreloadWebView> INSTANCES = new CopyOnWriteArraySet<PreloadWebView>();

    /**
     * Set only for pooled instances. When true, release preloads a replacement into the current
     * Activity.
     */
    public boolean keepAlive;
    /**
     * Set by onPageFinished and cleared by reload, release and destroyView. loadIfNotLoaded checks
     * it to skip a second load.
     */
    public boolean loaded;
    /**
     * 许可，保证 preloadInCurrentActivity 只执行一次
     */
    public static Semaphore creationPermit = new Semaphore(1);

    /**
     * 当前关联的 Activity，空闲时为 null
     */
    public Activity activity;

    public WebView webView;

    public UrlProvider urlProvider;

    public JsBridgeSource bridgeSource;

    public BaseJsInterface bridge;

    public static void preloadInCurrentActivity() {
        // The permit is taken before the Activity check, so a missing or finishing Activity still
        // uses it up.
        if (creationPermit.tryAcquire()) {
            AppManager appManager = AppManager.getInstance();
            Activity activity = appManager.getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Window window = activity.getWindow();
            preloadInto(activity,
                (ViewGroup) window.getDecorView(),
                NoteDetailWebView.class,
                JsBridgeSources.create("javaJs"),
                UrlProviders.startProvider(activity));
        }
    }

    /**
     * Preloads into the current Activity's decor view. It does nothing when there is no current
     * Activity or it is finishing.
     */
    public static void preloadCurrent(Class<? extends WebView> clazz, JsBridgeSource bridgeSource,
                                      UrlProvider urlProvider) {
        AppManager appManager = AppManager.getInstance();
        Activity activity = appManager.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        preloadInto(activity, (ViewGroup) window.getDecorView(), clazz, bridgeSource, urlProvider);
    }


    /**
     * 启动预热
     */
    public static void preloadInto(Activity activity,
                                   ViewGroup rootView,
                                   Class<? extends WebView> clazz,
                                   JsBridgeSource bridgeSource,
                                   UrlProvider urlProvider) {
        // At most one idle instance is kept ready; if one exists, no new WebView is created.
        PreloadWebView preloadWebView = findIdle();
        if (preloadWebView != null) {
            return;
        }

        preloadWebView = create(activity, clazz, bridgeSource, urlProvider);
        preloadWebView.setKeepAlive(true);
        INSTANCES.add(preloadWebView);

        WebView webView = preloadWebView.getWebView();

        WebSettings settings = webView.getSettings();
        // A null Activity marks the new instance as idle, so findIdle can return it.
        preloadWebView.attachActivity(null);

        logCount();
        settings.setJavaScriptEnabled(true);
        // 设置可以访问文件
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);

        settings.setAppCacheEnabled(true);

        settings.setBlockNetworkImage(false);


        settings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewGroup rootContent = rootView;
        // Added at index 0, behind the window's existing content, so it can load without covering
        // visible views.
        rootContent.addView(webView, 0, params);

        // Installs the page client and starts the first load.
        preloadWebView.bindPageListener();
    }

    public static PreloadWebView create(Activity activity,
                                        Class<? extends WebView> clazz,
                                        JsBridgeSource bridgeSource,
                                        UrlProvider urlProvider) {
        WebView webView = null;
        try {

            // The wrapper starts on the Activity and is later moved to the application context or
            // to another Activity without recreating the WebView.
            MutableContextWrapper mutableContextWrapper = new MutableContextWrapper(activity);
            // The WebView class needs a public constructor that takes a single Context. On any
            // reflection failure this returns null.
            Constructor<? extends WebView> constructor = clazz.getConstructor(Context.class);
            webView = constructor.newInstance(mutableContextWrapper);
            return new PreloadWebView(activity, webView, bridgeSource, urlProvider);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }


    @SuppressLint("JavascriptInterface")
    public PreloadWebView(Activity activity,
                          WebView webView,
                          JsBridgeSource bridgeSource,
                          UrlProvider urlProvider) {
        this.activity = activity;
        this.webView = webView;
        this.urlProvider = urlProvider;
        this.bridgeSource = bridgeSource;
        this.bridge = this.bridgeSource.createBridge();
        // The JavaScript interface is registered under the name that the bridge's getContentId
        // returns.
        this.webView.addJavascriptInterface(bridge, bridge.getContentId());
        // All instances register the same static listener, so an editor update releases every
        // detached instance.
        EditorUpdateManager
            .getInstance(activity)
            .setUpdateListener(activityCallback);
    }

    public static EditorUpdateListener activityCallback = new EditorUpdateListener() {
        @Override
        public void onEditorUpdated() {
            PreloadWebView.onHostReleased();
        }
    };

    public static void onHostReleased() {
        releaseDetached();
    }


    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Returns the first instance in set order that has no Activity or whose Activity is finishing,
     * or null if there is none.
     */
    public static PreloadWebView findIdle() {
        for (PreloadWebView preloadWebView : INSTANCES) {
            if (preloadWebView.getActivity() == null
                || preloadWebView.getActivity().isFinishing()) {
                return preloadWebView;
            }
        }
        return null;
    }

    public static int count() {
        return INSTANCES.size();
    }

    public static void logCount() {
        Logger.debug(TAG, " preload WebView Count: " + count());
    }

    @MainThread
    public static void releaseDetached() {
        // The loop only sees instances present at the start, although release removes instances
        // and may add replacements.
        Set<PreloadWebView> webViews = new HashSet<>();
        webViews.addAll(INSTANCES);
        for (PreloadWebView preloadWebView : webViews) {
            if (preloadWebView.getActivity() == null) {
                preloadWebView.release(null);
            }
        }
    }

    /**
     * Clears the Activity, detaches and destroys the WebView and removes this instance from the
     * pool, so it can never be handed out again.
     */
    private void destroyView() {
        activity = null;
        if (webView != null) {
            webView.removeAllViews();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        loaded = false;
        INSTANCES.remove(this);
    }

    public void release(Activity activity) {
        // A release request from a different Activity is ignored. A null argument releases
        // regardless of the attached Activity.
        if (this.activity != null && activity != null && this.activity != activity) {
            return;
        }
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) webView.getContext();
            // Drops the Activity reference held by the wrapper before the view is destroyed.
            mutableContextWrapper.setBaseContext(mutableContextWrapper.getApplicationContext());
        }
        bridge.clear();
        loaded = false;
        // The class is read before destroyView sets webView to null, so a replacement of the same
        // type can be preloaded.
        Class<? extends WebView> clazz = webView.getClass();
        destroyView();
        if (isKeepAlive()) {
            preloadCurrent(clazz, getBridgeSource(), getUrlProvider());
        }
    }

    public UrlProvider getUrlProvider() {
        return urlProvider;
    }

    public JsBridgeSource getBridgeSource() {
        return bridgeSource;
    }

    public BaseJsInterface getBridge() {
        return bridge;
    }

    public static PreloadWebView obtain(Activity activity,
                                        Class<? extends WebView> clazz,
                                        JsBridgeSource bridgeSource,
                                        UrlProvider urlProvider) {
        return obtainPooled(activity, clazz, bridgeSource, urlProvider, true);
    }

    /**
     * 根据Activity找到可用的WebView
     */
    public static PreloadWebView obtainPooled(Activity activity,
                                              Class<? extends WebView> clazz,
                                              JsBridgeSource bridgeSource,
                                              UrlProvider urlProvider,
                                              boolean keepAlive) {
        PreloadWebView preloadWebView;
        // With keepAlive, an idle instance is reused by moving it and its context to the caller's
        // Activity; otherwise a new pooled one is created. Without keepAlive, a standalone
        // instance is created and never added to the pool.
        if (keepAlive) {
            preloadWebView = PreloadWebView.findIdle();
            if (preloadWebView != null) {
                preloadWebView.attachActivity(activity);
                WebView webView = preloadWebView.getWebView();
                MutableContextWrapper wrapper = (MutableContextWrapper) webView.getContext();
                wrapper.setBaseContext(activity);
            } else {
                preloadWebView = PreloadWebView.create(activity, clazz, bridgeSource, urlProvider);
                preloadWebView.setKeepAlive(true);
                PreloadWebView.INSTANCES.add(preloadWebView);
            }
            PreloadWebView.logCount();
        } else {
            preloadWebView = PreloadWebView.create(activity, clazz, bridgeSource, urlProvider);
        }
        // Keeps one instance ready. For example, if the only idle instance was just handed out,
        // findIdle returns null and a new one is preloaded into the current Activity.
        PreloadWebView idle = PreloadWebView.findIdle();
        if (keepAlive && idle == null) {
            PreloadWebView.preloadCurrent(clazz, bridgeSource, urlProvider);
        }
        return preloadWebView;
    }

    /**
     * Returns the live set itself, not a copy, so removals through it change the pool.
     */
    public static CopyOnWriteArraySet getInstances() {
        return INSTANCES;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public WebView getWebView() {
        return webView;
    }

    public Activity getActivity() {
        return activity;
    }


    private void bindPageListener() {
        if (webView != null) {
            webView.setWebViewClient(new ReportingWebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Once loading finishes, a WebView that is not attached to an Activity is
                    // moved to the application context so it holds no Activity while idle.
                    loaded = true;
                    MutableContextWrapper wrapper = (MutableContextWrapper) webView.getContext();
                    Context baseContext = wrapper.getBaseContext();
                    if (!(baseContext instanceof Activity)) {
                        Context applicationContext = wrapper.getApplicationContext();
                        wrapper.setBaseContext(applicationContext);

                    }
                    Logger.debug(TAG, " preload: " + loaded);
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // Removes this instance from the pool so it is not handed out after its
                    // renderer is gone.
                    PreloadWebView.getInstances().remove(PreloadWebView.this);
                    return super.onRenderProcessGone(view, detail);
                }
            });
            reload();
        }
    }


    public void reload() {
        // Always loads, even if a page is already loaded. loadIfNotLoaded skips the load when
        // loaded is set.
        loaded = false;
        if (webView != null) {
            webView.loadUrl(urlProvider.getUrl());
        }
    }


    public void loadIfNotLoaded() {
        if (loaded) {
            return;
        }
        if (webView != null) {
            webView.loadUrl(urlProvider.getUrl());
        }
    }


    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

}
