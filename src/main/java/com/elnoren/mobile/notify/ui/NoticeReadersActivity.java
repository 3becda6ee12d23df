/*
 * Shows two tabs over one container, each backed by its own readers fragment built from a copy of
 * the intent extras plus a "read" flag. Both fragments are added at once and switched with show
 * and hide rather than replaced, so each keeps its state while hidden. Tapping a tab shows its
 * fragment and recolors both labels; the count setters rewrite a label as its word followed by the
 * number.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lifecycle.BaseActivity;
import notice.folder.edit.NoticeReadersFragment;

/**
 * Who has read a notice and who has not (the notice in TempDataCache "notice"): two tabs, each a
 * NoticeReadersFragment; the fragments report the counts shown on the tabs. The fragments are injected fragments
 * (BaseFragment), so the host is the app's injecting BaseActivity.
 */
public class NoticeReadersActivity extends BaseActivity {

    /**
     * ARGB colours for the selected and the unselected tab text.
     */
    private static final int SELECTED = 0xFF0099FF;
    private static final int NORMAL = 0xFF333333;

    private TextView readTab;
    private TextView unreadTab;
    private Fragment readFragment;
    private Fragment unreadFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(this);
        readTab = tab("已读");
        unreadTab = tab("未读");
        tabs.addView(readTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(unreadTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(tabs);
        LinearLayout container = new LinearLayout(this);
        // The container needs an id because fragment transactions find their container by view id.
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        readFragment = readers(true);
        unreadFragment = readers(false);
        getSupportFragmentManager().beginTransaction()
                .add(container.getId(), readFragment)
                .add(container.getId(), unreadFragment)
                .hide(unreadFragment)
                .commit();
        readTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(true);
            }
        });
        unreadTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(false);
            }
        });
        show(true);
    }

    private Fragment readers(boolean read) {
        NoticeReadersFragment fragment = new NoticeReadersFragment();
        // A fresh copy for each fragment, so putting "read" into one bundle does not change the
        // other's or the intent's extras.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        args.putBoolean("read", read);
        fragment.setArguments(args);
        return fragment;
    }

    private TextView tab(String text) {
        TextView tab = new TextView(this);
        tab.setText(text);
        tab.setGravity(android.view.Gravity.CENTER);
        // 12dp in pixels; at density 3.0 this is 36px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        return tab;
    }

    private void show(boolean read) {
        // Show and hide go in one transaction so the two lists swap in a single step.
        getSupportFragmentManager().beginTransaction()
                .show(read ? readFragment : unreadFragment)
                .hide(read ? unreadFragment : readFragment)
                .commit();
        readTab.setTextColor(read ? SELECTED : NORMAL);
        unreadTab.setTextColor(read ? NORMAL : SELECTED);
    }

    public void setReadedCount(int count) {
        // e.g. a count of 12 gives "已读 12"; the label keeps this text when the tab is switched,
        // since show only changes colours.
        readTab.setText("已读 " + count);
    }

    public void setUnreadCount(int count) {
        unreadTab.setText("未读 " + count);
    }
}
