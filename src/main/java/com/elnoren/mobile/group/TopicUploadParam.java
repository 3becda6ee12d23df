/*
 * Gathers the values for a topic upload in one bean. Only attachment, content, puid, title and
 * uuid have setters. files, filesUrl, folderId, groupBBSId and maxW have getters only, so they
 * keep their defaults (null or 0) unless they are filled by means outside these methods.
 */
package com.elnoren.mobile.group;

import java.util.List;

public class TopicUploadParam {

    private String attachment;
    private String content;
    /**
     * getFiles hands out this list reference itself, so any change a caller makes to the list
     * shows up in this object.
     */
    private List<String> files;
    private String filesUrl;
    private String folderId;
    private String groupBBSId;
    /**
     * maxW is a plain int and reads as 0 when it was never assigned.
     */
    private int maxW;
    private String puid;
    private String title;
    private String uuid;

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getFiles() {
        return files;
    }

    public String getFilesUrl() {
        return filesUrl;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public int getMaxW() {
        return maxW;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
