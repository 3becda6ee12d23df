package com.elnoren.study.contacts;

import com.elnoren.mobile.notify.bean.SelReceiverInfo;

import java.util.ArrayList;

/**
 * The receivers of a selection in the order they were picked, as the receiver views show them.
 */
public class SelDataInfo extends ArrayList<SelReceiverInfo> {

    /** Adds the receiver once; a receiver already held is left where it is. */
    public boolean addItem(SelReceiverInfo info) {
        if (info == null || contains(info)) {
            return false;
        }
        return add(info);
    }
}
