/*
 * Hosts ConversationFolderFragment in a container view built in code and hands it the launch
 * intent's extras, so the fragment reads the folder from them.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import app.chat.adapter.ConversationFolderFragment;
import app.lifecycle.BaseActivity;

/**
 * The conversations of a folder (extra "folder"), in ConversationFolderFragment.
 */
public class ConversationListInFolderActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fl_chat_container);
        setContentView(container);
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment itself and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new ConversationFolderFragment();
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            // The extras, or an empty Bundle, are merged in if the fragment already holds
            // arguments, and otherwise become its arguments.
            if (fragment.getArguments() != null) {
                fragment.getArguments().putAll(args);
            } else {
                fragment.setArguments(args);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_chat_container, fragment).commit();
        }
    }
}
