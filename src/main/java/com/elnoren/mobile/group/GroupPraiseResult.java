package com.elnoren.mobile.group;

/** The answer to a group praise or its cancel: the group's praise count after it. */
public class GroupPraiseResult {
    private int count;

    public int getCount() {
        return count;
    }
}
