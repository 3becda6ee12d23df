/*
 * Plain data holder for one downloaded chapter, with a getter and setter for each field and no
 * checks of its own, so sizes, flags and paths stay consistent only as far as the callers that set
 * them keep them so.
 */
package com.elnoren.mobile.valsazo;

/**
 * A downloaded (offline) chapter of a classroom live: course, chapter, teacher, its files and download state (startDownload 1 = downloading).
 */
public class RkChapterEntity {
    private int chapterIndex;
    private String chapterName;
    private String teacher;
    /**
     * Both this and currentSize are longs set independently; nothing here keeps currentSize at or
     * below totalSize.
     */
    private long totalSize;
    private String courseName;
    private String filePath;
    private String classify;
    private long currentSize;
    /**
     * An int flag rather than a boolean; it stays 0 until set, like every numeric field here.
     */
    private int startDownload;
    /**
     * A boolean field defaults to false until set.
     */
    private boolean enable;
    private String tag;
    private String downloadUrl;
    /**
     * A long, unlike the String timeStamp of RkCourseInfoEntity, so the two can't be compared
     * without converting one of them.
     */
    private long timeStamp;
    private String courseId;
    private String share;
    private String subRoomId;

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    /**
     * Named like a boolean getter but returns the int flag, so callers compare it with 1 instead
     * of using it as a condition.
     */
    public int isStartDownload() {
        return startDownload;
    }

    public void setStartDownload(int startDownload) {
        this.startDownload = startDownload;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getSubRoomId() {
        return subRoomId;
    }

    public void setSubRoomId(String subRoomId) {
        this.subRoomId = subRoomId;
    }
}
