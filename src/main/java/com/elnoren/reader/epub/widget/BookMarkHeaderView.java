package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.R;

/**
 * Header of the pull-down bookmark view: a bookmark icon and the hint of what a pull does
 * (add the page's bookmark, or delete it when the page has one).
 */
public class BookMarkHeaderView extends LinearLayout {

    public static final int STYLE_NIGHT = 3;

    public ImageView iconView;
    public TextView hintView;
    public boolean hasBookMark;
    public boolean overHeader;

    public BookMarkHeaderView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hintView = new TextView(context);
        hintView.setPadding(padding / 2, 0, 0, 0);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setTheme(0);
        refreshState(false);
    }

    public void setHasBookMark(boolean hasBookMark) {
        this.hasBookMark = hasBookMark;
        refreshState(hasBookMark);
    }

    /** Icon and hint for a page with or without a bookmark, as the pull stands. */
    public void refreshState(boolean hasBookMark) {
        this.hasBookMark = hasBookMark;
        iconView.setImageResource(hasBookMark ? R.mipmap.lib_reader_header_bookmark_add_icon
                : R.mipmap.lib_reader_header_bookmark_unadd_icon);
        updateHint();
    }

    public void onPullWithinHeader() {
        overHeader = false;
        updateHint();
    }

    public void onPullOverHeader() {
        overHeader = true;
        updateHint();
    }

    /** Released past the header: the icon shows the page's state after the add or delete. */
    public void onRelease(boolean hasBookMark) {
        iconView.setImageResource(hasBookMark ? R.mipmap.lib_reader_header_bookmark_unadd_icon
                : R.mipmap.lib_reader_header_bookmark_add_icon);
    }

    public void setHeaderVisible(int visibility) {
        setVisibility(visibility);
    }

    public void setTheme(int theme) {
        hintView.setTextColor(getResources().getColor(theme == STYLE_NIGHT
                ? R.color.lib_reader_pull_down_bookmark_text_color_night
                : R.color.lib_reader_pull_down_bookmark_text_color));
    }

    public void reset() {
        overHeader = false;
        refreshState(false);
    }

    private void updateHint() {
        int text;
        if (hasBookMark) {
            text = overHeader ? R.string.lib_reader_release_delete_bookmark : R.string.lib_reader_pull_down_delete_bookmark;
        } else {
            text = overHeader ? R.string.lib_reader_release_add_bookmark : R.string.lib_reader_pull_down_add_bookmark;
        }
        hintView.setText(text);
    }
}
