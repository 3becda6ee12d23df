/*
 * Holds one page of a folder listing as the server returns it: the entries in data plus curDir,
 * shareCount and the folder's FolderShare, on top of the result and msg of CloudBaseResponse.
 */
package com.elnoren.mobile.dalnetia.bean;

import java.util.List;

/**
 * One page of a cloud-disk folder listing.
 */
public class CloudListResponse extends CloudBaseResponse {
    /**
     * May be null even when the reply parses; CloudFragment checks getResult and then getData for
     * null before copying the entries.
     */
    public List<DalneTiaFile1> data;
    public String curDir;
    public int shareCount;
    public FolderShare shareInfo;

    public List<DalneTiaFile1> getData() {
        return data;
    }

    public void setData(List<DalneTiaFile1> data) {
        this.data = data;
    }

    public String getCurDir() {
        return curDir;
    }

    public void setCurDir(String curDir) {
        this.curDir = curDir;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public FolderShare getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(FolderShare shareInfo) {
        this.shareInfo = shareInfo;
    }
}
