/*
 * Header for a late or leave-early ranking list, made of a date line, a count line whose number is
 * tinted, and an error area for empty or failed loads. setLateEntry chooses which label setCount
 * uses, so it must be called before setCount. updateListState shows or hides the error area and
 * stretches the header to full height when the list is empty.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 出勤排行榜(迟到、早退)
 */
public class MonthlyLateEarlyListHeader extends LinearLayout {

    public TextView dateTv;
    public TextView countTv;
    public ASErrorLayout errorLayout;

    public boolean isLateEntry; //是否迟到排行

    public MonthlyLateEarlyListHeader(Context context) {
        this(context, null);
    }

    public MonthlyLateEarlyListHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthlyLateEarlyListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(),R.layout.view_late_early_monthly_list_header, this);
        setOrientation(VERTICAL);
        setBackgroundColor(getContext().getResources().getColor(R.color.out_bg));
        // RecyclerView params let the header sit in a RecyclerView, and updateListState later
        // edits these same params.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        dateTv = (TextView) findViewById(R.id.dateTv);
        countTv = (TextView) findViewById(R.id.countTv);
        errorLayout = (ASErrorLayout) findViewById(R.id.errorLayout);
    }

    public void setLateEntry(boolean isLateEntry) {
        this.isLateEntry = isLateEntry;
    }

    public MonthlyLateEarlyListHeader setDate(String date) {
        this.dateTv.setText( date );
        return this;
    }

    public MonthlyLateEarlyListHeader setCount(int count) {

        String msg = null;
        if (isLateEntry) {
            msg = getContext().getResources().getString(R.string.wf_late_count) + " " + count;
        } else {
            msg = getContext().getResources().getString(R.string.wf_early_count) + " " + count;
        }

        SpannableString spannable = new SpannableString(msg);
        // The tint starts one character before the digits so that the space is tinted too; with a
        // count of 12, the last three characters are coloured.
        int startIndex = msg.length() - String.valueOf(count).length() - 1;

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.elnoren_blue));
        spannable.setSpan(colorSpan, startIndex, msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        this.countTv.setText(spannable);

        return this;
    }

    public void updateListState(boolean isEmpty, boolean dataUpdate, boolean error) {
        if (dataUpdate) {
            // dataUpdate alone decides visibility: true shows the icon with either the error or
            // the no-data message, and false hides the area.
            if (error)
                errorLayout.setIcon(R.drawable.as_nodata_icon).setMessage(R.string.wf_data_error).setVisibility(View.VISIBLE);
            else
                errorLayout.setIcon(R.drawable.as_nodata_icon).setMessage(R.string.wf_no_data).setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
        }

        // The cast relies on the params still being the RecyclerView.LayoutParams set in
        // initViews.
        RecyclerView.LayoutParams lps = (RecyclerView.LayoutParams) getLayoutParams();
        lps.width = RecyclerView.LayoutParams.MATCH_PARENT;
        // An empty list gives the header MATCH_PARENT height, and otherwise it wraps its content,
        // regardless of whether the error area is showing.
        lps.height = isEmpty ? RecyclerView.LayoutParams.MATCH_PARENT : RecyclerView.LayoutParams.WRAP_CONTENT;
        setLayoutParams(lps);
    }
}
