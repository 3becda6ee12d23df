/*
 * Bridges a WebView page and native attachment views that are laid over it. The class is its own
 * LifecycleOwner, held at RESUMED from construction until destroy(), so every LiveData it observes
 * stays active for that whole span. evaluateScript asks the page for authorization and rewrites
 * the script through the converter when granted. observeDomViews chains several steps: fetch
 * attachment records, build views off the main thread, push their sizes to the page, then read
 * back DOM bounds. The content observer's listener calls syncViewBounds to move existing child
 * views when page bounds change.
 */
package app.attachment.layer;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.elnoren.webkit.layer.WebContentObserver;
import com.elnoren.webkit.layer.bean.AttDOMRect;
import com.elnoren.webkit.layer.bean.AttDom;
import com.elnoren.webkit.layer.bean.AttDomSize;
import com.elnoren.webkit.layer.view.AttDomView;
import com.elnoren.webkit.layer.view.AttVideoDomView;

import app.attachment.layer.html.AttachmentHtmlConverter;
import app.lifecycle.AppManager;
import app.speech.ScreenUtils;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class AttachmentLayer implements LifecycleOwner {

    public WebView webView;
    public Context context;
    public WebContentObserver observer;

    public AttachmentHtmlConverter transformer;


    // 页面（js）是否授权
    public boolean authorized;
    public AttDomViewManager bridge;

    /**
     * Marked RESUMED in the constructor so observers registered with this owner receive values
     * right away.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public AttachmentLayer(Context context, WebView webView) {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        this.context = context;
        this.webView = webView;
        this.bridge = new AttDomViewManager();
        this.transformer = new AttachmentHtmlConverter();
        this.observer = new WebContentObserver(this, webView);
        // Page content changes reach syncViewBounds only between startObserving and stopObserving,
        // which attach and detach this observer.
        this.observer.setListener(() -> syncViewBounds());
    }

    public boolean isAuthorized() {
        return authorized;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public void evaluateScript(String originScript, ValueCallback<String> callback) {
        // With no WebView the callback gets the original script unchanged and authorization is
        // cleared.
        if (webView == null) {
            authorized = false;
            if (callback != null) {
                callback.onReceiveValue(originScript);
            }
            return;
        }
        // 首先询问页面是否授权
        AttachmentJsBridge.getInstance()
                .queryAuthority(webView).observe(this,
                authorized -> {
                    String script = originScript;
                    // Comparing against Boolean.TRUE makes a null result read as unauthorized
                    // instead of throwing on unboxing.
                    this.authorized = Boolean.TRUE == authorized;
                    if (this.authorized) {
                        // 重写标签
                        script = transformer.encode(script);
                    }
                    if (callback != null) {
                        callback.onReceiveValue(script);
                    }
                });
    }

    /**
     * 显示标签，观察获得的 AttDomView
     * a.读取附件信息，创建附件视图
     */
    public LiveData<List<AttDomView>> observeDomViews() {
        LiveData<List<AttDomView>> originViewsLiveData = queryDomViews();
        // Each new view list from queryDomViews starts a fresh resize round, and switchMap drops
        // the previous inner source. Views are emitted with page bounds only if changeSize reports
        // success; otherwise they are emitted as they are.
        LiveData<List<AttDomView>> viewListLiveData = Transformations.switchMap(originViewsLiveData, new Function<List<AttDomView>, LiveData<List<AttDomView>>>() {
            @Override
            public LiveData<List<AttDomView>> apply(List<AttDomView> input) {
                // b. 通知 JavaScript 调整占位标签大小
                LiveData<Boolean> resizeLiveData = authorizeSizes(input);
                LiveData<List<AttDomView>> viewListLiveData = Transformations.switchMap(resizeLiveData, authorized -> {
                  if (authorized) {
                      return mapBounds(input);
                  } else {
                      // Wraps the unchanged input in LiveData so both branches have the same type
                      // for switchMap.
                      MediatorLiveData<List<AttDomView>> mediatorLiveData = new MediatorLiveData<>();
                      mediatorLiveData.postValue(input);
                      return mediatorLiveData;
                  }
                });
                return viewListLiveData;
            }
        });
        return viewListLiveData;
    }

    /**
     * 同步视图位置到WebView中
     */
    private void syncViewBounds() {
        // Skips the bridge call when the WebView has no children, since there would be no
        // attachment views to move.
        if (webView != null && webView.getChildCount() > 0) {
            LiveData<List<AttDom>> attDomsListLd = AttachmentJsBridge.getInstance()
                    .fetchBounds(webView);
            attDomsListLd.observe(this, newDomList -> {
                if (webView == null || newDomList == null || newDomList.isEmpty()) {
                    return;
                }
                // 获取webView的子视图中类型为AttDomView的视图，并保存到列表currentViews中。
                List<AttDomView> currentViews = new ArrayList<>();
                for (int i = 0; i < webView.getChildCount(); i++) {
                    View childAt = webView.getChildAt(i);
                    if (childAt instanceof AttDomView) {
                        currentViews.add((AttDomView)childAt);
                    }
                }
                // Each view takes the first record with its attId. Its layout is updated only when
                // isBoundsChanged reports a difference, which avoids relayouts for unchanged
                // positions.
                for (AttDomView currentDomView : currentViews) {
                    for (AttDom dom : newDomList) {
                        if (currentDomView.getAttId().equals(dom.getAttId())) {
                            AttDOMRect newDomBounds = dom.getDomBounds();
                            if (currentDomView.isBoundsChanged(newDomBounds)) {
                                currentDomView.setAttachmentBounds(newDomBounds);

                                // AbsoluteLayout params are width, height, x, y. Fractional x and
                                // y are truncated, so an x of 12.8 is placed at 12.
                                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(newDomBounds.getWidth(),
                                        newDomBounds.getHeight(),
                                        (int)newDomBounds.getX(),
                                        (int)newDomBounds.getY());
                                webView.updateViewLayout(currentDomView, layoutParams);
                            }
                            break;
                        }
                    }
                }

            });
        }
    }

    public AttDomViewManager getBridge() {
        return this.bridge;
    }

    public void destroy() {
        // Moving to DESTROYED makes LiveData remove every observer registered with this owner, so
        // bridge callbacks still pending no longer touch the views.
        this.lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        bridge.reset();
    }

    public void startObserving() {
        if (this.observer != null) {
            this.observer.attach();
        }
    }

    public void stopObserving() {
        if (this.observer != null) {
            this.observer.detach();
        }
    }




    private LiveData<List<AttDomView>> queryDomViews() {
        LiveData<List<AttDom>> attDomLiveData = AttachmentJsBridge.getInstance().fetchAttachments(webView);
        LiveData<List<AttDomView>> newAttDomViewListLd = Transformations.switchMap(attDomLiveData, new Function<List<AttDom>, LiveData<List<AttDomView>>>() {
            @Override
            public LiveData<List<AttDomView>> apply(List<AttDom> input) {
                // Views built from each attachment list pass through ViewCommitFunction before
                // they reach observeDomViews.
                return Transformations.map(createViews(input), ViewCommitFunction.INSTANCE);
            }
        });
        return newAttDomViewListLd;
    }

    private LiveData<List<AttDomView>> createViews(final List<AttDom> doms) {
        final MutableLiveData<List<AttDomView>> viewListLiveData = new MutableLiveData<>();
        // A null or empty list posts an empty view list at once, with no worker thread.
        if (doms == null || doms.isEmpty()) {
            viewListLiveData.postValue(new ArrayList<>());
            return viewListLiveData;
        }

        // Views are built on a worker thread. postValue delivers the finished list on the main
        // thread.
        new Thread(() -> {
            List<AttDomView> attDomViewList = new ArrayList<>();
            for (AttDom attDom : doms) {
                AttDomView generatedView = null;
                try {
                    generatedView = AttDomView.create(context, attDom);
                } catch (Exception e) {
                    // If normal creation throws, a detached view is created instead, so the output
                    // still has one view per record, in input order.
                    generatedView = AttDomView.createDetached(context, attDom);
                }


                attDomViewList.add(generatedView);
            }
            viewListLiveData.postValue(attDomViewList);
        }).start();
        return viewListLiveData;
    }

    /**
     * Binds every view and returns the same list. Null or empty input passes through untouched.
     */
    public static List<AttDomView> refreshViews(List<AttDomView> views) {
        if (views != null && !views.isEmpty()) {
            for (AttDomView view : views) {
                view.bindAttachment();
            }
        }
        return views;
    }


    private LiveData<Boolean> authorizeSizes(List<AttDomView> views) {
        AppManager appManager = AppManager.getInstance();
        Application application = appManager.getApp();
        List<AttDomSize> sizes = new ArrayList<AttDomSize>();
        for (AttDomView view : views) {
            // A video view is only sized once it is prepared with a positive width. Its height is
            // taken as 1.5 times the video width, rounded up: a width of 401 gives ceil(601.5) =
            // 602 px, which is then converted to dp.
            if (view.getAttachmentView() instanceof AttVideoDomView) {
                AttVideoDomView videoView = (AttVideoDomView) view.getAttachmentView();
                if (videoView.isPrepared() && videoView.getVideoWidth() > 0) {
                    int newDp = (int) Math.ceil(videoView.getVideoWidth() * 1.5);
                    sizes.add(AttDomSize.create(view.getAttId(), ScreenUtils.pxToDp(application, newDp)));
                }

            } else {

                // Non-video views measure themselves against their DOM bounds, and the measured
                // height is reported.
                view.measureToDomBounds();
                int newDp = view.getMeasuredHeight();
                sizes.add(AttDomSize.create(view.getAttId(), ScreenUtils.pxToDp(application, newDp)));
            }

        }
        // If no view produced a size, this emits false, so observeDomViews skips the bounds fetch
        // and emits the views as they are.
        if (sizes.isEmpty()) {
            MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();
            mutableLiveData.postValue(false);
            return mutableLiveData;
        }
        String resizeJson = JsonParser.getInstance().toJson(sizes);
        return AttachmentJsBridge.getInstance()
                .changeSize(webView, resizeJson);
    }


    private LiveData<List<AttDomView>> mapBounds(List<AttDomView> viewList) {
        // Bounds are read only after the resize step reports success, so they reflect the resized
        // placeholders.
        return Transformations.map(AttachmentJsBridge.getInstance()
                .fetchBounds(webView), new BoundsApplier(viewList));
    }

    /**
     * Changes the given views in place and returns the same list. A view with no matching attId
     * keeps its current bounds.
     */
    public static List<AttDomView> applyBounds(List<AttDomView> viewList, List<AttDom> attDomList) {
        for (AttDomView view : viewList) {
            for (AttDom attDom : attDomList) {
                if (view.getAttId().equals(attDom.getAttId())) {
                    view.setAttachmentBounds(attDom.getDomBounds());
                    break;
                }
            }
        }
        return viewList;
    }


}
