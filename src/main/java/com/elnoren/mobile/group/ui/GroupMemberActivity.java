/*
 * Hosts a GroupChatFragment, built from the intent's "args" bundle, in one container. On
 * recreation it looks up the fragment already in fl_container and adds a new one only when none is
 * found, so one instance is kept. Back presses go to the fragment first and are then handled
 * normally.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.base.BaseActivity2;
import topic.body.GroupChatFragment;

public class GroupMemberActivity extends BaseActivity2 {
    public GroupChatFragment memberFragment;

    @Override
    public void onBackPressed() {
        memberFragment.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState != null) {
            memberFragment = (GroupChatFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        if (memberFragment == null) {
            Bundle args = getIntent().getBundleExtra("args");
            memberFragment = new GroupChatFragment();
            memberFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, memberFragment).commitAllowingStateLoss();
        }
    }
}
