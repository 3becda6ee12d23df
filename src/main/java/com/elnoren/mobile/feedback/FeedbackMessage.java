/*
 * Describes one feedback message as a Serializable bean, so a message can be passed or stored
 * whole through Java serialization. Every field is a private value with a plain getter and setter.
 * Nothing here checks or derives values, so the meaning of the int codes lives with the code that
 * fills them.
 */
package com.elnoren.mobile.feedback;

/**
 * A message of the feedback conversation (stored locally): text or image (mediaType 1), who sent it (sign), its send state.
 */
public class FeedbackMessage implements java.io.Serializable {
    /**
     * _id and id are independent fields with their own accessors (get_id/set_id versus
     * getId/setId); setting one never changes the other, so callers must pick the right pair.
     */
    private int _id;
    private int id;
    private String content;
    private String info;
    private int mediaType;
    private int messageType;
    private int sign;
    private int state;
    /**
     * The three image fields are independent strings: a name, a path and a URL may each be null on
     * their own, since nothing here keeps them in step.
     */
    private String imageName;
    private String imagePath;
    private String imageUrl;
    private String owner;
    private String schoolId;
    /**
     * A long that stays 0 until set; this class does not fix its unit.
     */
    private long time;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
