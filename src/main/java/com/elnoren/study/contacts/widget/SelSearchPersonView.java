package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The picker's header part that lists the persons picked so far (a list that grows up to a
 * maximum height, then scrolls). The list is reached as lv_personSearch and as list.
 */
public class SelSearchPersonView extends LinearLayout {

    public MaxHeightListView lv_personSearch;
    public MaxHeightListView list;

    public SelSearchPersonView(Context context) {
        this(context, null);
    }

    public SelSearchPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        lv_personSearch = new MaxHeightListView(context);
        lv_personSearch.setMaxHeight((int) (160 * getResources().getDisplayMetrics().density));
        list = lv_personSearch;
        addView(lv_personSearch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
