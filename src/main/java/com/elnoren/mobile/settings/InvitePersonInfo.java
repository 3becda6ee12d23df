/*
 * Plain holder of one invited person's details: each getter returns its field exactly as the
 * matching setter stored it, with no checks or conversion, so nulls and a zero verifytime pass
 * through unchanged.
 */
package com.elnoren.mobile.settings;

/**
 * A person who joined through my invitation: names, avatar, unit and when they were verified.
 */
public class InvitePersonInfo {
    private String name;
    private String nick;
    private String pic;
    private String schoolname;
    /**
     * Kept as a long exactly as set; this class gives it no unit or format.
     */
    private long verifytime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public long getVerifytime() {
        return verifytime;
    }

    public void setVerifytime(long verifytime) {
        this.verifytime = verifytime;
    }
}
