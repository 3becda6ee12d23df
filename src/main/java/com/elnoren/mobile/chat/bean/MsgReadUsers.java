package com.elnoren.mobile.chat.bean;

import java.util.ArrayList;
import java.util.List;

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

    /** The uids of the members who have not read the message yet. */
    public List<String> getUnReadUserIds() {
        List<String> uids = new ArrayList<>();
        for (MsgReadUserInfo info : this) {
            if (info != null && info.getTime() <= 0) {
                uids.add(info.getFromUid());
            }
        }
        return uids;
    }
}
