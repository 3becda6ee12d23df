/*
 * Builds a reader's top bar from inflated children: after inflation it finds the toolbar, sets
 * back and bookmark icons, and sizes a spacer to the status bar height when the status bar is
 * translucent. It registers itself as the toolbar's action listener and forwards taps on the left
 * or right action to one TopbarClickListener. Callers switch the bookmark icon with setMarking and
 * set the title; both need onFinishInflate to have run, since toolbar is only looked up there.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.reader.R;

import reader.bitmap.StatusBarUtils;

public class BookTopToolbarLayout extends LinearLayout implements CToolbar.ToolbarActionListener {

    public CToolbar toolbar;
    public TopbarClickListener listener;

    public View placeHolder;// 状态栏高度占位

    public BookTopToolbarLayout(Context context) {
        this(context, null);
    }

    public BookTopToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookTopToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindListeners() {
        toolbar.setOnActionClickListener(this);
    }


    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.getLeftAction().setActionIcon(R.drawable.lib_reader_pdz_read_back);
        toolbar.getRightAction().setActionIcon(R.drawable.lib_reader_pdz_bookmark_add);
        placeHolder = findViewById(R.id.view_place_holder);
        // Without a translucent status bar the spacer keeps whatever height its layout gives it.
        boolean hasTranslucent = StatusBarUtils.isTranslucentStatusBar();
        if (hasTranslucent) {
            int statusHeight = StatusBarUtils.getStatusBarHeight(getContext());
            ViewGroup.LayoutParams layoutParams = placeHolder.getLayoutParams();
            // A spacer with no layout params gets a full-width one so its height can still be set.
            if(layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            }
            layoutParams.height = statusHeight;
            placeHolder.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Child views are only findable once inflation has finished, so lookups and listener
        // wiring happen here rather than in the constructors.
        initViews();
        bindListeners();
    }

    /**
     * True shows the added-bookmark icon and false goes back to the add icon set in initViews.
     */
    public void setMarking(boolean isMarking) {
        if (isMarking) {
            toolbar.getRightAction().setActionIcon(R.drawable.lib_reader_pdz_bookmark_added);
        } else {
            toolbar.getRightAction().setActionIcon(R.drawable.lib_reader_pdz_bookmark_add);
        }
    }

    public void setOnPdgTopbarClickListener(TopbarClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        // A null or empty title becomes an empty string, which clears the shown text.
        toolbar.setTitle(TextUtils.isEmpty(title) ? "" : title);
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        if (listener != null) {
            // Actions are matched by identity against the toolbar's left and right actions; any
            // other action, and every tap while no listener is set, is ignored.
            if (toolbar.getLeftAction() == action) {
                listener.onLeftClick();
            } else if (toolbar.getRightAction() == action) {
                listener.onRightClick();
            }
        }
    }


    public interface TopbarClickListener{

        void onLeftClick();

        void onRightClick();

    }
}
