/*
 * Holder for one offline course, filled and read through plain getters and setters; nothing here
 * computes a value, so remainingTime holds only what a caller stored.
 */
package com.elnoren.mobile.valsazo;

/** An offline (downloaded) classroom-live course (table tb_cc_course): name, cover, classify json, chapter count, expiry; remainingTime is worked out for display. */
public class RkCourseInfoEntity {
    private String id;
    /**
     * The classify JSON is kept as raw text, and parsing it is left to the reader.
     */
    private String classify;
    private String courseName;
    private String coverImg;
    /**
     * Both expiryTime and timeStamp are strings, so any comparison or countdown needs parsing by
     * the reader.
     */
    private String expiryTime;
    /**
     * Set on its own and not counted from any chapter list here, so it reflects only the value
     * last stored.
     */
    private int chapterCount;
    private String timeStamp;
    private String share;
    private String puid;
    private String remainingTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }
}
