package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The conversation list's {@link SwipeListView}: load-more can be switched off while a search
 * runs (with an optional footer text), the footer can be reset, and the list follows the theme.
 */
public class SwipeListView2 extends SwipeListView {

    public SwipeListView2(Context context) {
        this(context, null);
    }

    public SwipeListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns loading the next page on or off; a text, if given, is shown in the footer. */
    public void setLoadMoreEnabled(boolean enabled, String footerText) {
        setLoadMoreEnabled(enabled);
        if (footerText != null) {
            getFooter().showMessage(footerText);
        }
    }

    /** A page has come: hasMore tells whether another follows; a text, if given, shows in the footer. */
    public void finishLoading(boolean hasMore, String footerText) {
        setLoadFinished(hasMore, footerText);
    }

    /** Puts the footer back to its ready state. */
    public void resetFooter() {
        getFooter().resetFooter();
    }

    public void setThemeMode(int mode) {
        invalidateViews();
    }
}
