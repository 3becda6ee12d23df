package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The receiver picker's header: one row per source of receivers (contacts, groups, classes ...),
 * titled by setData. A tap reports the row's title to the OnHeaderClickListener and marks the row
 * as opened (further taps wait) until reset() is called when the opened picker came back empty.
 */
public class SelReceiverHeader extends LinearLayout {

    public interface OnHeaderClickListener {
        void onHeaderClick(String tag);
    }

    private OnHeaderClickListener listener;
    private TextView openedRow;

    public SelReceiverHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    }

    public void setData(String[] titles) {
        removeAllViews();
        if (titles == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        for (final String title : titles) {
            final TextView row = new TextView(getContext());
            row.setText(title);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(Color.parseColor("#333333"));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openedRow != null) {
                        return;
                    }
                    openedRow = row;
                    row.setSelected(true);
                    if (listener != null) {
                        listener.onHeaderClick(title);
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.listener = listener;
    }

    /** The opened picker came back without a choice: rows can be tapped again. */
    public void reset() {
        if (openedRow != null) {
            openedRow.setSelected(false);
            openedRow = null;
        }
    }
}
