/*
 * A circle message with fields on two sides: u_name, u_photo, u_schoolName, applyTime and joinDesc
 * on one, and checkPersonId, checkPersonName, checkPersonPhoto, check_schoolName and checkTime on
 * the other. It also carries the circle's id, name and logo as a GroupImage. Only isCheck and
 * joinDesc have setters, so those two can be changed in place after the message is built. Every
 * other field can be set only through reflection; otherwise it keeps its Java default.
 */
package com.elnoren.mobile.group;

import java.util.List;

public class GroupMessage {

    /**
     * Times are kept as strings and never parsed here, so their format is whatever was stored.
     */
    private String applyTime;
    private String c_name;
    private int checkPersonId;
    private String checkPersonName;
    private String checkPersonPhoto;
    private String checkTime;
    private String check_schoolName;
    private int circleId;
    private String id;
    private int inviterPuid;
    private int isCheck;
    private String joinDesc;
    /**
     * A GroupImage, so the logo comes with its sizes as well as its URL.
     */
    private GroupImage logo_img;
    private int personId;
    /**
     * Nothing here creates this list, so it can be null.
     */
    private List<String> photoList;
    private int reviewerPuid;
    private int type;
    private String u_name;
    private String u_photo;
    private String u_schoolName;

    public String getApplyTime() {
        return applyTime;
    }

    public String getC_name() {
        return c_name;
    }

    public int getCheckPersonId() {
        return checkPersonId;
    }

    public String getCheckPersonName() {
        return checkPersonName;
    }

    public String getCheckPersonPhoto() {
        return checkPersonPhoto;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getCheck_schoolName() {
        return check_schoolName;
    }

    public int getCircleId() {
        return circleId;
    }

    public String getId() {
        return id;
    }

    public int getInviterPuid() {
        return inviterPuid;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public String getJoinDesc() {
        return joinDesc;
    }

    public void setJoinDesc(String joinDesc) {
        this.joinDesc = joinDesc;
    }

    public GroupImage getLogo_img() {
        return logo_img;
    }

    public int getPersonId() {
        return personId;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public int getReviewerPuid() {
        return reviewerPuid;
    }

    public int getType() {
        return type;
    }

    public String getU_name() {
        return u_name;
    }

    public String getU_photo() {
        return u_photo;
    }

    public String getU_schoolName() {
        return u_schoolName;
    }
}
