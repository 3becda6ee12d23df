package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.view.widget.AttBadgeView;

/**
 * The count badge of list rows (homework, note groups, course chat cards): the attachment badge
 * under the name these lists use.
 */
public class BadgeView extends AttBadgeView {

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
