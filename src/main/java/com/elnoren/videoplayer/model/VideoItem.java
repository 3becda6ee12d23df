package com.elnoren.videoplayer.model;

/**
 * A video to play: its id and owner, name and file name, introduction, subtitles and addresses.
 */
public class VideoItem {
    private String id;
    private String puid;
    private String name;
    private String fileName;
    private String introduction;
    private String subtitleUrl;
    private VideoAddress address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    public VideoAddress getAddress() {
        return address;
    }

    public void setAddress(VideoAddress address) {
        this.address = address;
    }
}
