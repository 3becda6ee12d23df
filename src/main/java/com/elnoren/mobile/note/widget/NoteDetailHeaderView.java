/*
 * A detail header whose content exists only after loadDetail or loadDetailWithPreload runs. That
 * call inflates header_news_detail, obtains a pooled PreloadWebView for NoteDetailWebView with a
 * "javaJs" bridge, and puts its WebView where the placeholder view was. getPreloadWebView returns
 * null until then.
 */
package com.elnoren.mobile.note.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import app.zendalin.JsBridgeSources;
import app.zendalin.PreloadWebView;
import app.zendalin.UrlProvider;

public class NoteDetailHeaderView extends FrameLayout {
    public PreloadWebView preloadWebView;

    public NoteDetailHeaderView(Context context) {
        this(context, null);
    }

    public NoteDetailHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same as loadDetailWithPreload with usePreload set to true.
     */
    public void loadDetail(UrlProvider webViewBridge) {
        loadDetailWithPreload(webViewBridge, true);
    }

    /**
     * The context must be an Activity for the cast to succeed.
     */
    public void loadDetailWithPreload(UrlProvider webViewBridge, boolean usePreload) {
        inflate(getContext(), R.layout.header_news_detail, this);
        preloadWebView = PreloadWebView.obtainPooled((Activity) getContext(), NoteDetailWebView.class, JsBridgeSources.create("javaJs"), webViewBridge, usePreload);
        View placeHolderView = findViewById(R.id.placeholder_web_view);
        ViewGroup parent = (ViewGroup) placeHolderView.getParent();
        // The placeholder's index is kept so the WebView takes its exact slot among the siblings.
        int index = parent.indexOfChild(placeHolderView);
        parent.removeView(placeHolderView);
        ViewGroup oldParent = (ViewGroup) preloadWebView.getWebView().getParent();
        // A pooled WebView may still be attached elsewhere, and addView throws
        // IllegalStateException for a view that already has a parent.
        if (oldParent != null) {
            oldParent.removeView(preloadWebView.getWebView());
        }

        preloadWebView.getWebView().setHorizontalScrollBarEnabled(false);
        preloadWebView.getWebView().setVerticalScrollBarEnabled(false);
        preloadWebView.getWebView().setBackgroundColor(Color.TRANSPARENT);
        // Full width and content height, so the header grows with the rendered page.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(preloadWebView.getWebView(), index, layoutParams);

    }

    public PreloadWebView getPreloadWebView() {
        return preloadWebView;
    }
}
