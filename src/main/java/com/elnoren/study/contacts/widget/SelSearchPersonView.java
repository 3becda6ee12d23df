package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * The picker's header part that lists the persons picked so far (a list that grows up to a
 * maximum height, then scrolls), under the search bar whose click opens the person search. The list
 * is reached as lv_personSearch and as list.
 */
public class SelSearchPersonView extends LinearLayout {

    public View searchBar;
    public MaxHeightListView lv_personSearch;
    public MaxHeightListView list;

    public SelSearchPersonView(Context context) {
        this(context, null);
    }

    public SelSearchPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        searchBar = LayoutInflater.from(context).inflate(R.layout.search_bar_normal, this, false);
        addView(searchBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lv_personSearch = new MaxHeightListView(context);
        lv_personSearch.setMaxHeight((int) (160 * getResources().getDisplayMetrics().density));
        list = lv_personSearch;
        addView(lv_personSearch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
