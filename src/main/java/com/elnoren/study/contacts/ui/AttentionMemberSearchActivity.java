/*
 * Search screen for followed members. It uses the base search activity with a follower-list
 * fragment for results, and the same base-view and search-type setup as person search.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import app.contacts.select.FollowerListFragment;
import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;

/**
 * 查找我的关注
 */
public class AttentionMemberSearchActivity extends BaseSearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setNeedBaseView(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }


    @Override
    public BackHandler createSearchFragment() {
        return new FollowerListFragment();
    }

}
