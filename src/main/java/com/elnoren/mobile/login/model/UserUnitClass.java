/*
 * Serializable holder of a person's unit id and up to three group names. It does nothing beyond
 * get and set, so a group level that was never given is simply null.
 */
package com.elnoren.mobile.login.model;

/**
 * A person's class in their unit: the unit and up to three group levels.
 */
public class UserUnitClass implements java.io.Serializable {
    /**
     * The unit id is kept as a String and never parsed. Any of the four fields may be null when it
     * was not set.
     */
    private String schoolid;
    private String group1Name;
    private String group2Name;
    private String group3Name;

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public String getGroup1Name() {
        return group1Name;
    }

    public void setGroup1Name(String group1Name) {
        this.group1Name = group1Name;
    }

    public String getGroup2Name() {
        return group2Name;
    }

    public void setGroup2Name(String group2Name) {
        this.group2Name = group2Name;
    }

    public String getGroup3Name() {
        return group3Name;
    }

    public void setGroup3Name(String group3Name) {
        this.group3Name = group3Name;
    }
}
