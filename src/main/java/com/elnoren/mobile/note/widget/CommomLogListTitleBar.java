/*
 * A title bar that inflates its layout into itself and keeps handles on the title text, its
 * container and a menu panel. The menu starts hidden, toggleMenu opens or closes it, and a tap on
 * the panel closes it. The group listener is only stored in its field here.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.CommonLog;

/**
 * The title bar of the shared-notes log list: a title that opens a menu of note groups.
 */
public class CommomLogListTitleBar extends RelativeLayout {
    public TextView titleView;
    public View menuView;
    public View titleContainer;
    public NoteGroupListener noteGroupListener;

    public CommomLogListTitleBar(Context context) {
        this(context, null);
    }

    public CommomLogListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root adds the layout's views as children of the bar, so the
        // lookups below must come after it.
        LayoutInflater.from(context).inflate(R.layout.view_common_log_list_title_bar, this);
        titleContainer = findViewById(R.id.rl_title);
        titleView = findViewById(R.id.tv_title);
        menuView = findViewById(R.id.ll_menu);
        menuView.setVisibility(View.GONE);
        menuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the open panel itself dismisses it.
                closeMenu();
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleBackgroundColor(int resId) {
        // Takes a resource id, not a colour value.
        titleContainer.setBackgroundResource(resId);
    }

    public void setNoteGroupListener(NoteGroupListener noteGroupListener) {
        this.noteGroupListener = noteGroupListener;
    }

    public void toggleMenu() {
        // Any state other than VISIBLE, GONE or INVISIBLE alike, counts as closed and opens the
        // menu.
        if (menuView.getVisibility() == View.VISIBLE) {
            closeMenu();
        } else {
            menuView.setVisibility(View.VISIBLE);
        }
    }

    public void closeMenu() {
        menuView.setVisibility(View.GONE);
    }

    /** Told which log group is picked in the menu. */
    public interface NoteGroupListener {
        void onLogChanged(CommonLog log);
    }
}
