package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;

/**
 * Picks resources of the user's collection (ResourceSelectorFragment); the selector's settings
 * come in the "args" bundle of the intent. The back key first goes up a folder.
 */
public class ResourceSelectorActivity extends BaseActivity {

    public ResourceSelectorFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getBundleExtra("args");
            fragment = new ResourceSelectorFragment();
            fragment.setArguments(args != null ? args : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        } else {
            fragment = (ResourceSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.canGoBack()) {
            fragment.onBackPressed();
            return;
        }
        super.onBackPressed();
    }
}
