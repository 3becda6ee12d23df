package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.app.FragmentContainerActivity;

import app.contacts.select.FollowerListFragment;

/** Picks among the people who follow the account (FollowerListFragment, with the intent's extras). */
public class AttentionMemberActivity extends FragmentContainerActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("fragment", FollowerListFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
