package com.elnoren.mobile.notify.widget;

import android.content.Context;

/**
 * The row of the notices waiting to be sent, at the top of the notice list.
 */
public class NoticeToBeSendHeader extends NoticeDraftsHeader {

    public NoticeToBeSendHeader(Context context) {
        super(context);
    }
}
