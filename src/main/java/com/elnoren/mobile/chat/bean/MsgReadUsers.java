package com.elnoren.mobile.chat.bean;

import java.util.ArrayList;

/**
 * The members who must read a group message; those with a read time have read it.
 */
public class MsgReadUsers extends ArrayList<MsgReadUserInfo> {

    public int getReadUserCount() {
        int count = 0;
        for (MsgReadUserInfo info : this) {
            if (info != null && info.getTime() > 0) {
                count++;
            }
        }
        return count;
    }
}
