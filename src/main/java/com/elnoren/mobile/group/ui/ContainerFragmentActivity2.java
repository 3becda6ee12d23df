/*
 * Builds a fragment from the "class" and "data" intent extras, like ContainerFragmentActivity, but
 * it always creates a new instance and has no back-press delegation. Any failure to create it is
 * printed.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;

public class ContainerFragmentActivity2 extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        String clazz = getIntent().getStringExtra("class");
        try {
            Class fragmentClass = Class.forName(clazz);
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            Bundle bundle = getIntent().getBundleExtra("data");
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            // On recreation the fragment manager restores the earlier fragment, and the instance
            // just created is discarded unused.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
