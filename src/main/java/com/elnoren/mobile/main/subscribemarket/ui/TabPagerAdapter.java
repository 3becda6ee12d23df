package com.elnoren.mobile.main.subscribemarket.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The pages of a market screen: one page of its kind of resources (T).
 */
public abstract class TabPagerAdapter<T> extends FragmentPagerAdapter {
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 1;
    }
}
