/*
 * A RecyclerView header that shows a date, a late or leave-early count with the number tinted, and
 * an error panel. The lateEntry flag decides which label setCount uses, so setLateEntry must be
 * called before setCount to get the right text.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class LateEarlyHeaderView extends LinearLayout {
    public TextView dateText;
    public TextView countText;
    public ASErrorLayout errorLayout;
    /**
     * False by default, which selects the leave-early label.
     */
    public boolean lateEntry;

    public LateEarlyHeaderView(Context context) {
        this(context, null);
    }

    public LateEarlyHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LateEarlyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_late_early_header, this);
        setOrientation(VERTICAL);
        setBackgroundColor(getContext().getResources().getColor(R.color.out_bg));
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        dateText = findViewById(R.id.dateTv);
        countText = findViewById(R.id.countTv);
        errorLayout = findViewById(R.id.errorLayout);
    }

    public LateEarlyHeaderView setDate(String date) {
        dateText.setText(date);
        return this;
    }

    public LateEarlyHeaderView setCount(int count) {
        String result;
        if (lateEntry) {
            // Label, one space, then the number; the span below depends on this layout.
            result = getContext().getResources().getString(R.string.wf_late_count) + " " + count;
        } else {
            result = getContext().getResources().getString(R.string.wf_early_count) + " " + count;
        }
        SpannableString content = new SpannableString(result);
        // Starts one character before the digits, so the tint covers the space and the number:
        // with a four-character label and count 12 the text is 7 long, so the span runs from 7 - 2
        // - 1 = 4 to 7.
        int countStartIndex = result.length() - String.valueOf(count).length() - 1;
        int countEndIndex = result.length();
        content.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.elnoren_blue)),
                countStartIndex, countEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        countText.setText(content);

        return this;
    }

    public void updateErrorState(boolean isAdapterEmpty, boolean isErrorMsg, boolean isError) {
        if (isErrorMsg) {
            if (isError) {
                errorLayout.setIcon(R.drawable.as_nodata_icon)
                        .setMessage(R.string.wf_data_error)
                        .setVisibility(View.VISIBLE);
            } else {
                errorLayout.setIcon(R.drawable.as_nodata_icon)
                        .setMessage(R.string.wf_no_data)
                        .setVisibility(View.VISIBLE);
            }
        } else {
            errorLayout.setVisibility(GONE);
        }

        // Relies on the RecyclerView params set in initView; the cast fails if they are replaced
        // by another type.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
        layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
        // Here an empty adapter makes the header fill the parent; otherwise it wraps its content.
        layoutParams.height = isAdapterEmpty ? RecyclerView.LayoutParams.MATCH_PARENT : RecyclerView.LayoutParams.WRAP_CONTENT;
        setLayoutParams(layoutParams);
    }

    public void setLateEntry(boolean lateEntry) {
        this.lateEntry = lateEntry;
    }

}
