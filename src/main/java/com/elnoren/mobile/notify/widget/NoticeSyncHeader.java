/*
 * Shows one centred grey line and toggles only its text view; the outer layout stays in place. The
 * line starts hidden from the constructor, and setStatus shows it only for 0, while 1 or any other
 * value hides it.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The line at the top of the notice list while notices are being synchronized: status 0 shows it,
 * 1 (done) hides it.
 */
public class NoticeSyncHeader extends LinearLayout {

    private final TextView textView;

    public NoticeSyncHeader(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setText("正在同步通知…");
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        hide();
    }

    public void setStatus(int status) {
        textView.setVisibility(status == 0 ? VISIBLE : GONE);
    }

    public void hide() {
        textView.setVisibility(GONE);
    }
}
