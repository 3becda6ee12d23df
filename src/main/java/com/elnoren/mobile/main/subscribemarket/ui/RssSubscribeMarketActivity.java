/*
 * Shows the network-reading market in the content-center shell. Its adapter builds a
 * content-center fragment for every position and gives each one the RSS catalogue list URL and
 * resource type 5. The base injectViews runs first, so titleView and rightButton are set up before
 * the title is changed and the right button hidden. onCreate and the market callbacks add no
 * behaviour beyond the base class.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import app.misavio.settings.ApiUrls;
import app.core.mobile.contentcenter.resource.ui.ContentCenterActivity;
import app.contentcenter.resource.ui.ContentCenterFragment;
import app.core.mobile.market.MarketContract.MarketCallback;

import java.util.Objects;

public class RssSubscribeMarketActivity extends ContentCenterActivity implements MarketCallback {
    @Override
    public TabPagerAdapter<?> createAdapter(FragmentManager fm) {
        return new RssMarketPagerAdapter(fm);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        titleView.setText("网络阅读市场");
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public class RssMarketPagerAdapter extends TabPagerAdapter<Objects> {

        public RssMarketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = new ContentCenterFragment();
            Bundle args = new Bundle();
            args.putString("url", ApiUrls.rssCataList());
            // Unlike the app market adapter, this one supplies no isCata argument.
            args.putInt("resType", 5);
            f.setArguments(args);
            return f;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onDataChanged(Object data) {
    }
}
