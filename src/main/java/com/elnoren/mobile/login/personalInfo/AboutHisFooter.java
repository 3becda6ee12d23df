package com.elnoren.mobile.login.personalInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The footer of a person's page (below their activity list).
 */
public class AboutHisFooter extends LinearLayout {

    public AboutHisFooter(Context context) {
        super(context);
    }

    public AboutHisFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
