package com.elnoren.mobile.notify.widget;

import android.content.Context;

/**
 * The row of the notices the account sent, at the top of the notice list, with their count.
 */
public class NoticeListMySendHeader extends NoticeDraftsHeader {

    public NoticeListMySendHeader(Context context) {
        super(context);
    }

    /** The text at the right (the count of sent notices, e.g. "10000+"). */
    public void setTvTime(String text) {
        numberView.setText(text);
    }

    public void showTime() {
        numberView.setVisibility(VISIBLE);
    }
}
