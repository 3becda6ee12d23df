package com.elnoren.mobile.webapp;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.widget.StiffSearchBar;

/**
 * The search bar heading a course list. On the root list it sits with wide spacing; inside a
 * folder (or the "my courses" page) it is tighter, as part of the folder's page.
 */
public class WebViewSearchBar extends StiffSearchBar {

    public WebViewSearchBar(Context context) {
        super(context);
    }

    public WebViewSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAsRoot() {
        setSpacing(15, 10);
        show();
    }

    public void showAsFolder() {
        setSpacing(15, 5);
        show();
    }
}
