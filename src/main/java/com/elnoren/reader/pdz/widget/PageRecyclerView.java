/*
 * A RecyclerView with two scroll modes. Page mode 1 uses horizontal paging snapped one item at a
 * time by a PagerSnapHelper. Every other mode uses plain vertical scrolling with the snap helper
 * detached. A NoteConfig decides whether the list intercepts touches, and onInterceptTouchEvent
 * reads it without a null check, so setConfig must be called before touches arrive.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.reader.lib.pdz.note.config.NoteConfig;

public class PageRecyclerView extends RecyclerView {

    public NoteConfig pageConfig;
    public SnapHelper snapHelper;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void enablePageSnap() {
        if (snapHelper == null) {
            // Created lazily and reused, so switching modes back and forth reattaches the same
            // helper.
            snapHelper = new PagerSnapHelper();
        }
        snapHelper.attachToRecyclerView(this);
        super.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    private void enableLinearScroll() {
        if (snapHelper != null) {
            // Detaching stops snapping, so vertical flings settle anywhere.
            snapHelper.attachToRecyclerView(null);
        }
        super.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Needs an item animator to be present. Zero durations make adds, removes, moves and changes
     * instant, and turning off change animations stops the crossfade on item updates.
     */
    public void disableItemAnimations() {
        ItemAnimator animator = getItemAnimator();
        animator.setAddDuration(0);
        animator.setChangeDuration(0);
        animator.setMoveDuration(0);
        animator.setRemoveDuration(0);
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (pageConfig.isTouchDisabled()) {
            // 不拦截触摸事件，交给子控件处理
            return false;
        }
        // When touch is allowed, RecyclerView's normal interception of scroll drags applies.
        return super.onInterceptTouchEvent(e);
    }

    public void setConfig(NoteConfig config) {
        pageConfig = config;
    }

    /**
     * Each call installs a fresh LinearLayoutManager. Only the value 1 selects paging.
     */
    public void setPageLayoutManager(int pageMode) {
        if (pageMode == 1) {
            enablePageSnap();
        } else {
            enableLinearScroll();
        }
    }
}
