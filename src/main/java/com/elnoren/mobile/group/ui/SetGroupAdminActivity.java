/*
 * Hosts GroupAdminFragment in a plain container, handing it the Bundle stored under the "args"
 * intent extra as its arguments.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.base.BaseActivity2;
import topic.body.GroupAdminFragment;

public class SetGroupAdminActivity extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        Intent intent = getIntent();
        Bundle extras = intent.getBundleExtra("args");
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // a new one here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = new GroupAdminFragment();
        fragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction()
        .add(R.id.fl_container, fragment)
        .commitAllowingStateLoss();
    }

}
