package com.elnoren.mobile.group;

/** The praise state of a group for the signed-in account: isPraise 1 = praised, and the group's praise count. */
public class GroupPraise {
    private int isPraise;
    private int praise_count;

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }
}
