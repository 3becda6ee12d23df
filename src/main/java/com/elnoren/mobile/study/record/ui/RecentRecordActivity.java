package com.elnoren.mobile.study.record.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import app.lifecycle.BaseActivity;
import home.recent.adapter.RecentRecordFragment;

/**
 * The recent records on their own screen. Asked to show the commonly used apps too
 * (showCommonUsed 1), it opens HomeManageActivity, whose tabs hold both.
 */
public class RecentRecordActivity extends BaseActivity {

    public RecentRecordFragment fragment;

    public static void start(Context context, int showCommonUsed) {
        if (showCommonUsed == 1) {
            HomeManageActivity.start(context);
            return;
        }
        Intent intent = new Intent(context, RecentRecordActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            fragment = new RecentRecordFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        } else {
            fragment = (RecentRecordFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        // An unsaved new order is saved first, as on the tab of HomeManageActivity.
        if (fragment != null && fragment.isOrderChanged()) {
            fragment.observeStatus();
        } else {
            super.onBackPressed();
        }
    }
}
