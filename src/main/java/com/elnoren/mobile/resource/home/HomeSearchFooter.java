package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The end of the home search results: "more results" when something was found, "nothing found"
 * otherwise; a tap searches further.
 */
public class HomeSearchFooter extends TextView {

    public HomeSearchFooter(Context context) {
        this(context, null);
    }

    public HomeSearchFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setResultMode();
    }

    public void setEmptyMode() {
        setText(R.string.home_search_none);
        setTextColor(Color.parseColor("#999999"));
    }

    public void setResultMode() {
        setText(R.string.home_search_more);
        setTextColor(Color.parseColor("#3F9CFA"));
    }
}
