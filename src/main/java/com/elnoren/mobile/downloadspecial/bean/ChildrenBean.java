package com.elnoren.mobile.downloadspecial.bean;

import java.util.List;

/**
 * A chapter of a special topic, with its sub-chapters: its id, depth (layer 1 is the top) and the
 * address of its download, when it has one.
 */
public class ChildrenBean {
    private int id;
    private int layer;
    private String downUrl;
    private List<ChildrenBean> children;

    public int getId() {
        return id;
    }

    public int getLayer() {
        return layer;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }
}
