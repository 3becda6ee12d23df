package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;

import com.fanzhou.widget.ListFooter;

/**
 * The load-more footer of the app's paged lists, under the name the reward list uses: a
 * {@link ListFooter}.
 */
public class BaseFooter extends ListFooter {

    public BaseFooter(Context context) {
        super(context);
    }

    public BaseFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
