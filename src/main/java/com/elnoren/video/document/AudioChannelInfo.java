package com.elnoren.video.document;

import java.io.Serializable;

/**
 * An audio book to play: its id (dxid) and name.
 */
public class AudioChannelInfo implements Serializable {
    private String dxid;
    private String name;

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
