package com.elnoren.mobile.resource;

/**
 * Student-number check of a class member: type 2 means the number is not verified.
 */
public class StudentNumberVerify {
    public int type;
    public String schoolname;
    public String uname;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
