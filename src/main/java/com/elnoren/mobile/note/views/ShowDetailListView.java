/*
 * A ListView marked as a ScrollTarget, adding only the two standard constructors and no behaviour
 * of its own.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import app.scroll.ScrollTarget;

public class ShowDetailListView extends ListView implements ScrollTarget {

    public ShowDetailListView(Context context) {
        super(context);
    }

    public ShowDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
