package com.elnoren.misavio.common.model;

import java.io.Serializable;

/**
 * An attachment of a course chapter (knowledge): a video, document or other object stored on the
 * course's file server. The chapter list downloads video attachments by their objectid.
 */
public class Attachment implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String TYPE_VIDEO = "video";

    public String objectid; // id of the file on the file server
    public String type; // video, document, ...
    public String jobid; // task point id when the attachment is a task point
    public String name;
    public String property; // raw json of extra properties

    public Attachment() {
    }

    public Attachment(String objectid, String type) {
        this.objectid = objectid;
        this.type = type;
    }

    public boolean isVideo() {
        return TYPE_VIDEO.equals(type);
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
