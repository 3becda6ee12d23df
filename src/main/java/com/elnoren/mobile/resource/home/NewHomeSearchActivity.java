package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;

/**
 * The home search screen: searches the collection, notes, groups, courses and contacts (NewHomeSearchFragment).
 */
public class NewHomeSearchActivity extends BaseActivity {

    public Fragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            fragment = NewHomeSearchFragment.newInstance(extras);
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        } else {
            fragment = getSupportFragmentManager().findFragmentById(R.id.flContainer);
        }
    }
}
