/*
 * Holder for a list of Resource items together with two integers, page and count. The list is kept
 * by reference as given and is null until it is set.
 */
package com.elnoren.mobile.resource.bean;

import com.elnoren.mobile.resource.Resource;
import java.util.List;

/**
 * One page of recommended resources.
 */
public class RecommendResourceList {
    public int page;
    public int count;
    public List<Resource> resourceList;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Resource> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<Resource> resourceList) {
        this.resourceList = resourceList;
    }
}
