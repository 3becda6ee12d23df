package com.elnoren.mobile.notify.widget;

import android.content.Context;

/**
 * Header row of a notice's read list: how many readers outside the receivers (external accounts)
 * have read it; a tap opens their list. Hidden until the count is known and above zero.
 */
public class NoticeOutsidersReadHeader extends NoticeDraftsHeader {

    public NoticeOutsidersReadHeader(Context context) {
        super(context);
        setLabel("外部人员已读");
    }

    public void setReaderCount(String count) {
        setNumber(count);
    }
}
