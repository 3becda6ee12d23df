/*
 * Hosts a SubscriptSearchFragment in the common single-fragment layout and passes it the launching
 * intent's extras whole. A fresh launch creates and adds the fragment; a recreated activity looks
 * up the restored one instead.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.resource.list.SubscriptSearchFragment;

/**
 * Searches the user's collection (SubscriptSearchFragment); a chosen folder id in the extras limits the search to that folder.
 */
public class MySubDataSearchActivity extends BaseActivity {

    public Fragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState == null) {
            // An intent with no extras still yields an empty bundle, so the fragment never
            // receives null here.
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            fragment = SubscriptSearchFragment.newInstance(extras);
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        } else {
            fragment = getSupportFragmentManager().findFragmentById(R.id.flContainer);
        }
    }
}
