package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewAnimator;

/**
 * Shows one of its children at a time (the shelf of a "my resources" screen or its empty tip);
 * switching fades between them.
 */
public class GLViewSwitcher extends ViewAnimator {

    public GLViewSwitcher(Context c) {
        this(c, null);
    }

    public GLViewSwitcher(Context c, AttributeSet a) {
        super(c, a);
        setInAnimation(c, android.R.anim.fade_in);
        setOutAnimation(c, android.R.anim.fade_out);
    }

    /** Shows the given child (adding it first when it is not a child yet). */
    public void show(View child) {
        int index = indexOfChild(child);
        if (index < 0) {
            addView(child);
            index = indexOfChild(child);
        }
        if (getDisplayedChild() != index) {
            setDisplayedChild(index);
        }
    }

    public View getCurrentContent() {
        return getCurrentView();
    }
}
