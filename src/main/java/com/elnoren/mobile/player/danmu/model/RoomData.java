package com.elnoren.mobile.player.danmu.model;

/**
 * The danmaku chat room of a video: whether the server gave one, and its id.
 */
public class RoomData {
    private String roomid;
    private boolean result;

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
