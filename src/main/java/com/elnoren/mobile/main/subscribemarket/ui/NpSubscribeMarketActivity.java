/*
 * Shows the newspaper market inside the content-center shell, using its own pager adapter whose
 * pages are area-list fragments. injectViews runs the base setup first and then sets the title and
 * hides the right button. Every position gets the same request URL, built by
 * ApiUrls2.scribeCatasUrl with argument 2, so every page shows the same list. onCreate and the
 * market callbacks add nothing beyond the base class.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity.AreaListFragment;

import app.api.ApiUrls2;
import app.core.mobile.contentcenter.resource.ui.ContentCenterActivity;
import app.core.mobile.market.MarketContract.MarketCallback;

import java.util.Objects;

public class NpSubscribeMarketActivity extends ContentCenterActivity implements MarketCallback {

    @Override
    public TabPagerAdapter<?> createAdapter(FragmentManager fm) {
        return new NpMarketPagerAdapter(fm);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        titleView.setText("报纸市场");
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public class NpMarketPagerAdapter extends TabPagerAdapter<Objects> {

        public NpMarketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = new AreaListFragment();
            Bundle args = new Bundle();
            // The argument key here is requestUrl rather than the url key used by the other market
            // adapters, which pass ContentCenterFragment its URL.
            args.putString("requestUrl", ApiUrls2.scribeCatasUrl(2));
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
