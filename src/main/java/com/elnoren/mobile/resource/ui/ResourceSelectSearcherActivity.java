package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;

/**
 * Searches the collection while picking resources: a ResourceSelectorFragment opened with the
 * selector's settings and "from" set to search, taken from the intent's extras.
 */
public class ResourceSelectSearcherActivity extends BaseActivity {

    public ResourceSelectorFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState == null) {
            fragment = new ResourceSelectorFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        } else {
            fragment = (ResourceSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        }
    }
}
