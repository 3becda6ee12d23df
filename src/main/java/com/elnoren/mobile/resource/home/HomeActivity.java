package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.support.annotation.Nullable;

import app.lifecycle.BaseActivity;

/**
 * The home page as a screen of its own (HomeFragment over the whole window); the fragment turns its
 * swipe-back gesture off here.
 */
public class HomeActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            HomeFragment fragment = new HomeFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
