/*
 * A category name with an ispublic int. It is Serializable, so it can be put into an Intent or a
 * Bundle as a whole.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

public class GroupCate implements Serializable {

    private String cateName;
    private int ispublic;

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public int getIspublic() {
        return ispublic;
    }

    public void setIspublic(int ispublic) {
        this.ispublic = ispublic;
    }
}
