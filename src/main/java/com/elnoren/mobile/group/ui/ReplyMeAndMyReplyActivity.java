/*
 * Hosts the reply list fragment in a frame built in code. The launching intent's extras pass
 * straight through as the fragment's arguments, or an empty bundle when there are none.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import app.group.ReplyMeFragment;
import app.lifecycle.BaseActivity;

/**
 * The replies to me and my replies (ReplyMeFragment); the extras ("isShowTopBar", "from" ...) are
 * its arguments.
 */
public class ReplyMeAndMyReplyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fl_chat_container);
        setContentView(container);
        // On recreation the fragment manager restores the fragment itself, and replacing it again
        // would discard that fragment's state.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_chat_container, ReplyMeFragment.newInstance(args)).commit();
        }
    }
}
