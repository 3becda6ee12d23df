package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import app.chat.adapter.GroupSelectFragment;
import app.lifecycle.BaseActivity;

/**
 * The user's group chats, to open one or (in choice mode) to pick chats or their members; the
 * intent's extras are the list's arguments and it returns the pick as this screen's result.
 */
public class MyChatGroupsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fl_chat_groups);
        setContentView(container);
        if (savedInstanceState == null) {
            GroupSelectFragment fragment = new GroupSelectFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_chat_groups, fragment).commit();
        }
    }
}
