/*
 * Holder of a class's id, name, BBS id and web URL. It has setters only, so values written here
 * cannot be read back through this class.
 */
package com.elnoren.mobile.misavio;

/**
 * 班级的基本信息
 */
public class ClazzInfo {
    private String clazzID;
    private String clazzName;
    private String clazzBBSid;
    private String clazzWebUrl;

    public void setClazzID(String clazzID) {
        this.clazzID = clazzID;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setClazzBBSid(String clazzBBSid) {
        this.clazzBBSid = clazzBBSid;
    }

    public void setClazzWebUrl(String clazzWebUrl) {
        this.clazzWebUrl = clazzWebUrl;
    }
}
