/*
 * Shows the app market as a content-center screen whose pages are content-center fragments. The
 * activity supplies its own pager adapter in place of the base one. injectViews runs the base
 * setup first, then fills context and cataId. getItem later reads both fields to build the
 * app-info list URL, so no page may be built before injectViews has run. The title is replaced and
 * the right button hidden, and both market callbacks are left empty.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.elnoren.mobile.R;

import app.misavio.settings.ApiUrls;
import app.core.mobile.contentcenter.resource.ui.ContentCenterActivity;
import app.contentcenter.resource.ui.ContentCenterFragment;
import app.core.mobile.market.MarketContract.MarketCallback;

import java.util.ArrayList;

public class AppSubscribeMarketActivity extends ContentCenterActivity implements MarketCallback {

    public Context context;
    public String cataId;

    @Override
    public TabPagerAdapter<?> createAdapter(FragmentManager fm) {
        return new AppMarketPagerAdapter(fm);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        context = this;
        // The catalogue id comes from a string resource, so each page requests the same catalogue.
        cataId = getString(R.string.app_cataid_app);
        titleView.setText("应用市场");
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class AppMarketPagerAdapter extends TabPagerAdapter<ContentCenterFragment> {
        public ArrayList<ContentCenterFragment> fragments = new ArrayList<ContentCenterFragment>();

        public AppMarketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ContentCenterFragment f = new ContentCenterFragment();
            Bundle args = new Bundle();
            // The fragment receives the list URL together with resType 15 and isCata 0 as its
            // arguments.
            args.putString("url", ApiUrls.appInfosUrl(context, cataId));
            args.putInt("resType", 15);
            args.putInt("isCata", 0);
            f.setArguments(args);
            // Each page built is inserted at the head of the list, so index 0 always holds the
            // most recently created fragment.
            fragments.add(0, f);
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
