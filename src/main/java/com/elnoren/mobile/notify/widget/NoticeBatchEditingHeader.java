package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The head of a batch-editing list: tells that pinned rows can be dragged into another order.
 * It can hide (nothing to reorder) and its hint is greyed while it does not apply.
 */
public class NoticeBatchEditingHeader extends LinearLayout {
    private final TextView hintView;

    public NoticeBatchEditingHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        hintView = new TextView(context);
        hintView.setText(R.string.batch_edit_drag_hint);
        hintView.setTextColor(0xFF666666);
        addView(hintView);
    }

    public void show() {
        hintView.setVisibility(View.VISIBLE);
    }

    /** Hides the head; as a list header it keeps its place but shows nothing. */
    public void hide() {
        hintView.setVisibility(View.GONE);
    }

    public void enableButtons() {
        setEnabled(true);
        hintView.setTextColor(0xFF666666);
    }

    public void disableButtons() {
        setEnabled(false);
        hintView.setTextColor(0xFFBBBBBB);
    }
}
