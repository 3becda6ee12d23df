/*
 * Builds a vertical header in code with a rounded search box and a text entry below it. The search
 * box forwards taps to the registered HeaderClickListener, and the entry shows the WeiServer's
 * title and opens its link in a web viewer. Each setter stores its state and calls refresh, which
 * derives both views' visibility from searchVisible and weiServer, so the setters may be called in
 * any order.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.study.home.config.bean.MicroConfig;

import e.g.u.f2.location.WebViewerLauncher;

/**
 * The head of the home page list: a search box (a tap goes to the HeaderClickListener) and, when
 * the unit's home config names one, the entry of its service page, which opens in the web viewer.
 */
public class HomePageHeader extends LinearLayout {

    public interface HeaderClickListener {
        void onSearchClick();
    }

    private final TextView searchView;
    private final TextView serverView;
    private HeaderClickListener listener;
    /**
     * Null until setWeiServer is called; while it is null or has an empty title, the entry stays
     * hidden.
     */
    private MicroConfig.WeiServer weiServer;
    private boolean searchVisible = true;

    public HomePageHeader(Context context) {
        this(context, null);
    }

    public HomePageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // padding is 12 dp; the vertical padding uses half of it.
        int padding = dp(12);
        setPadding(padding, padding / 2, padding, padding / 2);

        searchView = new TextView(context);
        searchView.setText(android.R.string.search_go);
        searchView.setTextColor(Color.parseColor("#999999"));
        searchView.setGravity(Gravity.CENTER_VERTICAL);
        searchView.setPadding(padding, 0, padding, 0);
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.parseColor("#F2F2F2"));
        box.setCornerRadius(dp(18));
        searchView.setBackground(box);
        addView(searchView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(36)));
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (listener != null) {
                    listener.onSearchClick();
                }
            }
        });

        serverView = new TextView(context);
        serverView.setTextColor(Color.parseColor("#333333"));
        serverView.setPadding(0, padding / 2, 0, 0);
        addView(serverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        serverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // refresh checks only the title, so the entry can be visible with an empty link;
                // such taps do nothing.
                if (weiServer != null && !TextUtils.isEmpty(weiServer.getLink())) {
                    WebViewerLauncher.openWebViewer(getContext(), weiServer.getTitle(), weiServer.getLink());
                }
            }
        });
        // Applies the initial state, search shown and entry hidden, before any setter runs.
        refresh();
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 12 dp at density 2.625 is
        // 31.5, plus 0.5 gives 32.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnHomeHeaderClickListener(HeaderClickListener listener) {
        this.listener = listener;
    }

    public void setSearchVisible(boolean visible) {
        this.searchVisible = visible;
        refresh();
    }

    public void setWeiServer(MicroConfig.WeiServer weiServer) {
        this.weiServer = weiServer;
        refresh();
    }

    /** Shows the search box and the service entry as last set. */
    public void refresh() {
        searchView.setVisibility(searchVisible ? VISIBLE : GONE);
        // The entry is shown only when a title is present, and the title is its text.
        if (weiServer != null && !TextUtils.isEmpty(weiServer.getTitle())) {
            serverView.setText(weiServer.getTitle());
            serverView.setVisibility(VISIBLE);
        } else {
            serverView.setVisibility(GONE);
        }
    }
}
