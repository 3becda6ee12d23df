/*
 * Gathers everything a group forward form sends: a title and text, a file URL string, the album
 * images, a remind flag, and the source and destination descriptions as nested objects. All of
 * these are plain fields behind getters and setters, with no checks.
 */
package com.elnoren.mobile.forward;

import com.fanzhou.common.AlbumItem;
import java.util.List;

/**
 * The form that forwards content to groups as a new topic.
 */
public class FormParams4Group {
    private String title;
    private String content;
    private String files_url;
    /**
     * The list is held by reference as given, so later changes to the caller's list show up here.
     */
    private List<AlbumItem> images;
    /**
     * remind is an int code kept as given; it reads 0 until set.
     */
    private int remind;
    private SourceInfo sourceInfo;
    private DestinationInfo4Group destinationInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFiles_url() {
        return files_url;
    }

    public void setFiles_url(String files_url) {
        this.files_url = files_url;
    }

    public List<AlbumItem> getImages() {
        return images;
    }

    public void setImages(List<AlbumItem> images) {
        this.images = images;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public DestinationInfo4Group getDestinationInfo() {
        return destinationInfo;
    }

    public void setDestinationInfo(DestinationInfo4Group destinationInfo) {
        this.destinationInfo = destinationInfo;
    }
}
