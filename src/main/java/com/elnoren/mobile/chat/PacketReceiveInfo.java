/*
 * Records which red packet was opened, who created it, and the receiver's id and name, plus
 * receiveOver as an int from the server. With no setters, the fields stay null or 0 unless a
 * reflective deserializer fills them.
 */
package com.elnoren.mobile.chat;

/**
 * Who opened a red packet (a chat command tells the sender).
 */
public class PacketReceiveInfo {
    private String packetId;
    private String createId;
    private String receiveId;
    private String receiveName;
    private int receiveOver;

    public String getPacketId() {
        return packetId;
    }

    public String getCreateId() {
        return createId;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public int getReceiveOver() {
        return receiveOver;
    }
}
