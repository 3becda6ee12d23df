/*
 * Library shelf that keeps the grid and loading of MyApps and changes only the title, category id,
 * market action and item counts. It also hides the loading view once creation is done.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentCenterResourceActivity;

import app.widget.ToastUtils2;
import app.util2.CommonUtils2;
import app.api.ApiUrls2;

/**
 * 图书馆
 */
public class MyLibrary extends MyApps {

    private int[] createIndexArray() {
        int[] indexArray = new int[adapter.getCount()];
        for (int i = 0; i < indexArray.length; i++) {
            indexArray[i] = i;
        }
        return indexArray;
    }

    @Override
    public String getCataId() {
        // Category id from a string resource; openMarket uses it to build the market URL.
        return getString(R.string.app_cataid_library);
    }

    @Override
    public void openMarket() {
        // Without a network connection, shows a toast and returns without opening anything.
        if (!CommonUtils2.isNetworkConnected(this)) {
            ToastUtils2.showNoNetwork(this);
            return;
        }
        Intent intent = new Intent(this, ContentCenterResourceActivity.class);
        // The list URL is built from the library category id. resType 15 and isCata 0 go along as
        // plain extras.
        intent.putExtra("url", ApiUrls2.appInfosUrl(this, getCataId()));
        intent.putExtra("title", "应用市场");
        intent.putExtra("resType", 15);
        intent.putExtra("isCata", 0);
        startActivity(intent);
    }

    @Override
    public int[] getItemCounts() {
        // Counts come from getCounts in MyApps, not from a single adapter size.
        return getCounts();
    }

    @Override
    public void injectViews() {
        super.injectViews();
        titleText.setText("图书馆");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so it overrides whatever visibility the base setup left on
        // loadingView.
        loadingView.setVisibility(View.GONE);
    }
}
