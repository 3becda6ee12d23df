/*
 * Holds the people a folder is shared with, in data, with totalCount beside it; totalCount is a
 * separate server value and is not computed from data.
 */
package com.elnoren.mobile.dalnetia.bean;

import java.util.List;

/**
 * The people a folder is shared with.
 */
public class SharePersonListResponse extends CloudBaseResponse {
    public List<SharePerson> data;
    public int totalCount;

    public List<SharePerson> getData() {
        return data;
    }

    public void setData(List<SharePerson> data) {
        this.data = data;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
