/*
 * Holds a red packet as seen by the person opening it: ids of the packet and its sender, display
 * texts, a picture, and three int codes (packetType, status, statustag) whose values come from the
 * server. There are no setters, so every field stays null or 0 unless filled reflectively.
 */
package com.elnoren.mobile.chat;

/**
 * A red packet as the server gives it to the one who opens it.
 */
public class RedPacketForOpen {
    private String id;
    private String uid;
    private String name;
    private String title;
    private String content;
    private String picture;
    private int packetType;
    private int status;
    private int statustag;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPicture() {
        return picture;
    }

    public int getPacketType() {
        return packetType;
    }

    public int getStatus() {
        return status;
    }

    public int getStatustag() {
        return statustag;
    }
}
