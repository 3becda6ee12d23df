package com.elnoren.mobile.resource.bean;

/**
 * A resource with its new order number, sent when the user reorders the collection.
 */
public class SortResource {
    public String cataid;
    public String key;
    public int norder;

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getNorder() {
        return norder;
    }

    public void setNorder(int norder) {
        this.norder = norder;
    }
}
