/*
 * Holds a snapshot of a quoted message's content for a reply. content holds text, while the four
 * path fields locate the picture and its thumbnail on the device and on the server. These are
 * plain get/set pairs with no checks.
 */
package com.elnoren.mobile.chat.bean;

/**
 * The quoted message of a reply: its text, or the file of a picture.
 */
public class ChatMsgBody {
    private String content;
    private String localUrl;
    private String remoteUrl;
    private String remotePath;
    private String thumbnailUrl;
    private String thumbnailLocalPath;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * This getter has no get prefix, so bean-style tools that look for getX do not see it as a
     * property. Gson reads fields directly and is unaffected.
     */
    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public void setThumbnailLocalPath(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath;
    }
}
