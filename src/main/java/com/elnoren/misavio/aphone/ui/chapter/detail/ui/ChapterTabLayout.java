/*
 * A TabLayout subclass that adds nothing: the three constructors pass their arguments straight to
 * the parent, so it behaves exactly as TabLayout does.
 */
package com.elnoren.misavio.aphone.ui.chapter.detail.ui;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The tabs (one per card) above a chapter's card pager.
 */
public class ChapterTabLayout extends TabLayout {

    public ChapterTabLayout(Context context) {
        super(context);
    }

    public ChapterTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChapterTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
