/*
 * Hosts a CommentValidateFragment built from the intent's "args" bundle inside the flContainer
 * view of the topic-list layout.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.core.mobile.group.ui.CommentValidateFragment;

public class CommentValidateMsgActivity extends BaseActivity {


    public CommentValidateFragment contentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        contentFragment = CommentValidateFragment.newInstance(getIntent().getBundleExtra("args"));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace is used rather than add, so any fragment already in the container is swapped out
        // for this one.
        ft.replace(R.id.flContainer, contentFragment).commit();
    }
}
