/*
 * Holds the settings for playing one course video (source URL, timing values, progress-report
 * address and interval, course ids and extra JSON text) and moves them between Android components
 * as a Parcelable. writeToParcel writes the fields in a fixed sequence, and the Parcel constructor
 * reads them back in exactly that sequence. CREATOR connects that constructor to the framework.
 * videoLines and webView are not written, so a copy rebuilt from a Parcel has both null, and the
 * receiving side has to set them again. The getters and setters only read and assign the public
 * fields.
 */
package com.elnoren.mobile.player.course.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.elnoren.misavio.aphone.ui.video.VideoLineBean;

import java.util.List;

/**
 * Fields are public and also have accessors, so callers can set them either way; no value is
 * validated.
 */
public class CourseVideo implements Parcelable {
    public String url;
    public int duration;
    /**
     * Kept only in memory; a parcelled copy loses this list.
     */
    public List<VideoLineBean> videoLines;
    public String screenshot;//截图
    public int vbegin;//开头
    public int vend;//结尾
    public boolean fastforward;
    public String title;
    public String reportUrl;//进度上报地址
    public String objectid;
    public String jobid;
    public int reportTimeInterval;//上报时间间隔
    public int playTime;//播放时间
    public int headOffset;
    public String clazzId;//班级id
    public String courseId;//课程id
    public String knowledgeId;//课程的knowledgeId
    public String jsonStr;//课程json字符串
    public String otherInfo;//其他信息
    public String mid;
    /**
     * Written and read as a double, the only floating-point value in the parcel.
     */
    public double rt;
    /**
     * Stored and parcelled as a String, not as a number.
     */
    public String doubleSpeed;
    public String initDataUrl;//初始化数据接口
    public String captureConfig;//截屏配置
    /**
     * A live view object cannot be flattened into a Parcel, so this field is left out of
     * writeToParcel and the Parcel constructor.
     */
    public WebView webView;


    /**
     * Leaves numbers at 0, fastforward false and references null, for callers that fill the object
     * through setters.
     */
    public CourseVideo() {

    }

    /**
     * Each read must match writeToParcel in order and type. Here screenshot comes before duration,
     * unlike the declaration order, so adding or moving a field means editing both methods the
     * same way, or every later value is read wrongly.
     */
    public CourseVideo(Parcel in) {
        url = in.readString();
        screenshot = in.readString();
        duration = in.readInt();
        vbegin = in.readInt();
        vend = in.readInt();
        fastforward = in.readByte() != 0;
        objectid = in.readString();
        jobid = in.readString();
        reportTimeInterval = in.readInt();
        reportUrl = in.readString();
        playTime = in.readInt();
        headOffset = in.readInt();
        courseId = in.readString();
        clazzId = in.readString();
        knowledgeId = in.readString();
        title = in.readString();
        jsonStr = in.readString();
        otherInfo = in.readString();
        mid = in.readString();
        initDataUrl = in.readString();
        rt = in.readDouble();
        doubleSpeed = in.readString();
        captureConfig = in.readString();
    }

    /**
     * The framework looks up this static field to rebuild instances; newArray only allocates the
     * array and leaves each slot null.
     */
    public static final Creator<CourseVideo> CREATOR = new Creator<CourseVideo>() {
        @Override
        public CourseVideo createFromParcel(Parcel in) {
            return new CourseVideo(in);
        }

        @Override
        public CourseVideo[] newArray(int size) {
            return new CourseVideo[size];
        }
    };

    public String getCaptureConfig() {
        return captureConfig;
    }

    public void setCaptureConfig(String captureConfig) {
        this.captureConfig = captureConfig;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getDoubleSpeed() {
        return doubleSpeed;
    }

    public void setDoubleSpeed(String doubleSpeed) {
        this.doubleSpeed = doubleSpeed;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getHeadOffset() {
        return headOffset;
    }

    public void setHeadOffset(int headOffset) {
        this.headOffset = headOffset;
    }

    public String getInitDataUrl() {
        return initDataUrl;
    }

    public void setInitDataUrl(String initDataUrl) {
        this.initDataUrl = initDataUrl;
    }

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getReportTimeInterval() {
        return reportTimeInterval;
    }

    public void setReportTimeInterval(int reportTimeInterval) {
        this.reportTimeInterval = reportTimeInterval;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public double getRt() {
        return rt;
    }

    public void setRt(double rt) {
        this.rt = rt;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVbegin() {
        return vbegin;
    }

    public void setVbegin(int vbegin) {
        this.vbegin = vbegin;
    }

    public int getVend() {
        return vend;
    }

    public void setVend(int vend) {
        this.vend = vend;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this object.
     */
    public List<VideoLineBean> getVideoLines() {
        return videoLines;
    }

    public void setVideoLines(List<VideoLineBean> videoLines) {
        this.videoLines = videoLines;
    }

    public boolean isFastforward() {
        return fastforward;
    }

    public void setFastforward(boolean fastforward) {
        this.fastforward = fastforward;
    }

    /**
     * The WebView is only held here; it never enters the parcel, so it stays with the object that
     * set it.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor: url, screenshot, then the
        // three ints duration, vbegin and vend, then the flag, and so on down to captureConfig.
        dest.writeString(url);
        dest.writeString(screenshot);
        dest.writeInt(duration);
        dest.writeInt(vbegin);
        dest.writeInt(vend);
        // The boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (fastforward ? 1 : 0));
        dest.writeString(objectid);
        dest.writeString(jobid);
        dest.writeInt(reportTimeInterval);
        dest.writeString(reportUrl);
        dest.writeInt(playTime);
        dest.writeInt(headOffset);
        dest.writeString(courseId);
        dest.writeString(clazzId);
        dest.writeString(knowledgeId);
        dest.writeString(title);
        dest.writeString(jsonStr);
        dest.writeString(otherInfo);
        dest.writeString(mid);
        dest.writeString(initDataUrl);
        // rt sits between initDataUrl and doubleSpeed, matching the reader. An int or string
        // written here instead would shift every value after it.
        dest.writeDouble(rt);
        dest.writeString(doubleSpeed);
        dest.writeString(captureConfig);
    }
}
