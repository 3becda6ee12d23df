/*
 * Shows the newspaper section as a swipeable pager of three channel tabs, each a list fragment
 * that NPTabAdapter builds from a Bundle carrying a requestUrl. onCreate must create the adapter
 * and attach it to the ViewPager before the tabs are added, then jumps to page PAGE_COUNT / 2. The
 * title strip is restyled on a posted Runnable. The Done button, or any other finish, slides the
 * screen out downward.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.net.http2.DisplayUtils;
import app.base.BaseActivity2;
import app.api.ApiUrls2;
import app.api.ApiUrls3;
import app.core.main.content.newspaper.adapter.NPTabAdapter;

public class ContentCenterNPTabActivity extends BaseActivity2 implements View.OnClickListener {

    public Context context;
    public ViewPager viewPager;
    public PagerTitleStrip titleStrip;
    public NPTabAdapter adapter;

    public final String hotTabTitle = "热门";
    public final String allTabTitle = "全部";
    public final String areaTabTitle = "地区";

    /**
     * Overrides finish so every exit, including the Done button, plays the slide-out-bottom
     * animation; the transition is set right after super.finish() so it applies to this close.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.content_center_fragment_tabs);
        findViewById(R.id.btnDone).setOnClickListener(this);
        titleStrip = (PagerTitleStrip) findViewById(R.id.pagerTitle);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.newspaper);
        viewPager = (ViewPager) findViewById(R.id.pager);
        styleTabStrip();
        adapter = new NPTabAdapter(this);
        viewPager.setAdapter(adapter);
        // Tabs are registered in the order All, Area, Hot.
        addAllTab();
        addAreaTab();
        addHotTab();
        viewPager.setCurrentItem(NPTabAdapter.PAGE_COUNT / 2);
    }

    private void addAllTab() {
        Bundle bundle = new Bundle();
        bundle.putString("requestUrl", ApiUrls3.allChannelsUrl);
        adapter.addTab(NPCommonListFragmentActivity.ChannelListFragment.class, bundle, allTabTitle);
    }

    private void addHotTab() {
        Bundle bundle = new Bundle();
        bundle.putString("requestUrl", ApiUrls3.hotChannelsUrl);
        adapter.addTab(NPCommonListFragmentActivity.ChannelListFragment.class, bundle, hotTabTitle);
    }

    /**
     * Unlike the other two tabs, the area tab uses the expandable AreaListFragment and gets its
     * URL from ApiUrls2.scribeCatasUrl(2).
     */
    private void addAreaTab() {
        Bundle bundle = new Bundle();
        bundle.putString("requestUrl", ApiUrls2.scribeCatasUrl(2));
        adapter.addTab(NPExpandableListFragmentActivity.AreaListFragment.class, bundle, areaTabTitle);
    }

    private void styleTabStrip() {
        // Styling is posted to the pager's message queue so it runs after layout, once the
        // PagerTitleStrip's child TextViews are in place to be restyled.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                titleStrip.setBackgroundResource(R.drawable.tab_indicator_holo);
                int childCount = titleStrip.getChildCount();
                for (int a = 0; a < childCount; a++) {
                    TextView textView = (TextView) titleStrip.getChildAt(a);
                    // Child index 1 is the middle title view of the strip; it alone gets half the
                    // screen width, the selected state and the indicator background.
                    if (a == 1) {
                        textView.setWidth(DisplayUtils.getScreenWidth(context) / 2);
                        textView.setSelected(true);
                        textView.setBackgroundResource(R.drawable.tab_indicator_holo);
                    }
                    textView.setGravity(Gravity.CENTER);
                    final float scale = 16;
                    textView.setTextSize(scale);
                    textView.setTextColor(Color.parseColor("#0488BE"));
                    // Padding is 10 dp on every side plus 5 extra pixels at the bottom; the dp
                    // value is converted to pixels for the current screen density.
                    int p = DisplayUtils.dipToPx(ContentCenterNPTabActivity.this,
                            10);
                    textView.setPadding(p, p, p, p + 5);
                }
            }
        });
    }
}
