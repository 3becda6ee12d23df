/*
 * Watches a WebView's content height and notifies a ContentChangeListener on the main thread after
 * the height changes, with a short debounce. attach records the current height and registers for
 * global layout callbacks. Each layout pass with a new height reposts one delayed task that calls
 * the listener. The constructor ties cleanup to the lifecycle owner: on ON_DESTROY the pending
 * task is cancelled, the layout listener removed, and the task, listener and WebView references
 * cleared.
 */
package com.elnoren.webkit.layer;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

public class WebContentObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    public WebView webView;
    public boolean attached;
    public ContentChangeListener listener;
    public int lastContentHeight;
    public Handler handler;
    public Runnable refreshTask;

    public WebContentObserver(LifecycleOwner lifecycleOwner, WebView webView) {
        handler = new Handler(Looper.getMainLooper());
        refreshTask = () -> notifyListener();
        this.webView = webView;
        observeLifecycle(lifecycleOwner);
    }

    private void observeLifecycle(LifecycleOwner lifecycleOwner) {

        // If there is no WebView or owner, or the owner is already destroyed, no cleanup observer
        // is added, so the caller must detach and cancel pending work.
        if (webView == null
                || lifecycleOwner == null
                || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }

        lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Order matters here: callbacks are removed while refreshTask still refers to
                    // the posted Runnable, and detach runs before webView is cleared because it
                    // needs the view to unregister.
                    handler.removeCallbacks(refreshTask);
                    detach();
                    refreshTask = null;
                    listener = null;
                    webView = null;
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });

    }

    public void attach() {
        // The attached flag stops a second registration; after destroy webView is null, so attach
        // does nothing.
        if (webView != null && !attached) {
            lastContentHeight = webView.getContentHeight();
            webView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            attached = true;
        }
    }

    public void detach() {
        if (webView != null) {
            webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            attached = false;
        }
    }

    public void setListener(ContentChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        if (webView == null) {
            return;
        }
        int contentHeight = webView.getContentHeight();

        if (lastContentHeight != contentHeight) {
            lastContentHeight = contentHeight;
            // If the height goes 800, 1200, 1500 within 50 ms, each change cancels and reposts the
            // task, so the listener fires once, about 50 ms after the last change.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 50l);
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onContentChanged();
        }
    }

    public interface ContentChangeListener {

        void onContentChanged();
    }
}
