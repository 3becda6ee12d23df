package com.elnoren.mobile.resource.bean;

import java.util.List;

/**
 * Reply to saving a new order: the ids whose order was saved.
 */
public class SortResult {
    public List<String> successList;

    public List<String> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<String> successList) {
        this.successList = successList;
    }
}
