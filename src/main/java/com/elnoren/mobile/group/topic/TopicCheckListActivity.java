/*
 * Acts as a thin host screen. start wraps the caller's bundle under "args" and launches the
 * activity, and onCreate places a TopicCheckListFragment built from that bundle into the
 * container.
 */
package com.elnoren.mobile.group.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;

import app.group.classid.TopicCheckListFragment;
import app.lifecycle.BaseActivity;

/**
 * The group's topics waiting for review: hosts TopicCheckListFragment with the "args" bundle
 * (the group under "group").
 */
public class TopicCheckListActivity extends BaseActivity {

    public static void start(Context context, Bundle args) {
        Intent intent = new Intent(context, TopicCheckListActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the one already added, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, TopicCheckListFragment.newInstance(getIntent().getBundleExtra("args")))
                    .commitAllowingStateLoss();
        }
    }
}
