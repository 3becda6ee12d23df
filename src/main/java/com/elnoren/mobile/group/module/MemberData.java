package com.elnoren.mobile.group.module;

import com.fanzhou.loader.ListData;

/**
 * One page of a group's members (ListData paging fields), with the cursor of the next page: the
 * last member's id and lastJoinTime (1 on the last page).
 */
public class MemberData<T> extends ListData<T> {
    private String lastId;
    private int lastJoinTime;

    public String getLastId() {
        return lastId;
    }

    public int getLastJoinTime() {
        return lastJoinTime;
    }
}
