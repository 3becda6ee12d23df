package com.elnoren.mobile.player.resource.model;

import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.video.document.VideoSeriesInfo;

import java.util.List;

/**
 * What loading a video or a series gives: result 1 with the addresses (hd, md, sd) or the series and its items, else a message; timeTag says when the addresses were fetched.
 */
public class VideoData {
    private int result;
    private String msg;
    private String objectid;
    private String resId;
    private String hd;
    private String md;
    private String sd;
    private long timeTag;
    private VideoSeriesInfo video;
    private List<VideoSeriesItem> itemList;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public String getMd() {
        return md;
    }

    public void setMd(String md) {
        this.md = md;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    public VideoSeriesInfo getVideo() {
        return video;
    }

    public void setVideo(VideoSeriesInfo video) {
        this.video = video;
    }

    public List<VideoSeriesItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<VideoSeriesItem> itemList) {
        this.itemList = itemList;
    }
}
