/*
 * Holds one member of a lesson in a plain bean with paired getters and setters and no logic. The
 * audio and video flags are ints, stored exactly as they are set.
 */
package com.elnoren.mobile.conferencehx;

/**
 * A member of an online lesson: ids, names, avatar, role and whether its audio / video are off.
 */
public class LessonMember {
    /**
     * There are two id fields (puid and uid) and two name fields (username and name). They are
     * separate and nothing here keeps them in step.
     */
    private String puid;
    /**
     * role is an int passed through unchanged. No values are defined in this class.
     */
    private int role;
    private String username;
    private String pic;
    /**
     * audioOff and videoOff default to 0 until set, as ints do in Java. The class does not
     * interpret them.
     */
    private int audioOff;
    private int videoOff;
    private String uid;
    private String name;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getAudioOff() {
        return audioOff;
    }

    public void setAudioOff(int audioOff) {
        this.audioOff = audioOff;
    }

    public int getVideoOff() {
        return videoOff;
    }

    public void setVideoOff(int videoOff) {
        this.videoOff = videoOff;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
