/*
 * Holds one shared note as public fields with plain accessors. Nothing is validated or derived,
 * and unset fields are null or 0.
 */
package com.elnoren.mobile.resource;

import java.util.List;

/**
 * A note shared as a resource.
 */
public class ResNote {
    public String cid;
    public String createrId;
    public String createrName;
    public String title;
    public String shareUrl;
    /**
     * An int flag rather than a boolean; this class gives its values no meaning, so readers
     * compare it themselves.
     */
    public int isRtf;
    /**
     * Null until set; the getter returns the stored list reference itself, so a caller that
     * changes the returned list changes this note's list too.
     */
    public List<String> imgs;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }
}
