/*
 * Hosts ScheduleListFragment in fl_container, reusing an instance already restored there, and
 * gives the fragment first say on back presses.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.schedule2.ScheduleListFragment;

public class ScheduleListActivity extends BaseActivity {

    public ScheduleListFragment fragment;

    @Override
    public void onBackPressed() {
        // A true return means the fragment handled the press, so the activity stays open.
        if(fragment.onBackPressed()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        fragment = (ScheduleListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Skips adding a second fragment when one is already attached after recreation.
        if (fragment == null) {
            fragment = ScheduleListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container,fragment).commit();
        }
    }


}
