/*
 * Hosts RedPacketOpenFragment in a frame built in code, passing the intent's extras, or an empty
 * bundle, as the fragment's arguments.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import app.chat.adapter.RedPacketOpenFragment;
import app.lifecycle.BaseActivity;

/**
 * Opens a red packet (extra "redPacketId") over the chat, in RedPacketOpenFragment.
 */
public class OpenRedPacketActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fl_open_red_packet);
        setContentView(container);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            RedPacketOpenFragment fragment = new RedPacketOpenFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_open_red_packet, fragment).commit();
        }
    }
}
