package com.elnoren.mobile.downloadcenter.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.base.BaseActivity2;

/**
 * The download center screen (opened when a special is added to the downloads): holds a
 * DownloadCenterFragment.
 */
public class DownloadCenterActivity extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContainer, new DownloadCenterFragment())
                    .commit();
        }
    }
}
