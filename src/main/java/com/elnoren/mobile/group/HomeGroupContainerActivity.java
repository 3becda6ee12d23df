package com.elnoren.mobile.group;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fanzhou.R;

import app.group.select.GroupHomeFragment;
import app.lifecycle.BaseActivity;

/**
 * The groups home on a screen of its own (opened from the Me tab): hosts the GroupHomeFragment.
 */
public class HomeGroupContainerActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            GroupHomeFragment fragment = GroupHomeFragment.newInstanceWithArgs(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }
}
