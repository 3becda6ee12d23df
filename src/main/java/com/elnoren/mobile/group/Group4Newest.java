/*
 * A group as listed in a feed, with ids, logo, name, isCheck and a parent Group. Only attention
 * has a setter, so it can be updated in place while every other field keeps its value.
 */
package com.elnoren.mobile.group;

public class Group4Newest {

    private int attention;
    private String bbsid;
    private String id;
    private int isCheck;
    private String logo;
    private String name;
    private Group parent;

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getId() {
        return id;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public Group getParent() {
        return parent;
    }
}
