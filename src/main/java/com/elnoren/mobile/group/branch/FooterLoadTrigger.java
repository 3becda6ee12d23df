package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The footer row of a group search list: a tap on it searches again from the first page (the list
 * listens to its clicks); reset() shows it ready for that.
 */
public class FooterLoadTrigger extends TextView {

    public FooterLoadTrigger(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public void reset() {
        setText(R.string.group_list_load_again);
        setEnabled(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
