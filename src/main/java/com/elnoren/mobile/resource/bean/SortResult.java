package com.elnoren.mobile.resource.bean;

import java.util.List;

/**
 * Reply to saving a new order: the items (catalog, key, order) whose order was saved.
 */
public class SortResult {
    public List<SortResource> successList;

    public List<SortResource> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<SortResource> successList) {
        this.successList = successList;
    }
}
