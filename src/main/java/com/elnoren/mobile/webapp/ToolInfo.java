/*
 * Holds the settings of one tool entry. These are a display title and logo with English variants,
 * a URL and option string, integer flags for camera, selection limits, toolbar, display and folder
 * behaviour, course and class identifiers, and two string lists. Callers fill it through the
 * public fields, the setters or the four-argument constructor, and it moves between components as
 * a Parcel. writeToParcel and the Parcel constructor define one fixed binary layout, and CREATOR
 * rebuilds instances from it, so both must list the same fields in the same order with the same
 * int, string or list calls.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is public and also has a getter and setter; the setters store the value as given, so
 * any holder of the object can put any int or string into it.
 */
public class ToolInfo implements Parcelable {
    public int camera;
    public int maxSelectLimitCount;
    public int from = 0;
    public String title;
    public String enTitle;
    public String logo;
    public String enLogo;
    public String url;
    public String option;
    public int toolbarType;
    public int optionType;
    public int showType;
    public int show;
    /**
     * The non-zero initial values here and below (folderEnable 1, maxSize 10, both selection flags
     * -1) hold only for objects built with a plain constructor; the Parcel constructor overwrites
     * every field with the parceled value.
     */
    public int folderEnable = 1;
    public int titleClick = 0;
    public int maxSize = 10;
    /**
     * Both lists start empty for constructed objects, but a list that was null when written comes
     * back null after a Parcel round trip, so readers of supports or cataInfoList cannot assume
     * non-null.
     */
    public List<String> supports = new ArrayList<>();
    public String courseName;
    public String courseId;
    public String clazzName;
    public String clazzId;
    /**
     * These start at -1 rather than the int default 0, so a fresh object reports -1 for both until
     * a value is set.
     */
    public int isSelectSuke = -1;
    public int isSelectRes = -1;
    public List<String> cataInfoList = new ArrayList<>();

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public int getMaxSelectLimitCount() {
        return maxSelectLimitCount;
    }

    public void setMaxSelectLimitCount(int maxSelectLimitCount) {
        this.maxSelectLimitCount = maxSelectLimitCount;
    }

    /**
     * Returns the live list, not a copy; changes made through it are seen by this object and by
     * the next writeToParcel.
     */
    public List<String> getCataInfoList() {
        return cataInfoList;
    }

    public void setCataInfoList(List<String> cataInfoList) {
        this.cataInfoList = cataInfoList;
    }

    public int getIsSelectRes() {
        return isSelectRes;
    }

    public void setIsSelectRes(int isSelectRes) {
        this.isSelectRes = isSelectRes;
    }

    public int getIsSelectSuke() {
        return isSelectSuke;
    }

    public void setIsSelectSuke(int isSelectSuke) {
        this.isSelectSuke = isSelectSuke;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getEnLogo() {
        return enLogo;
    }

    public void setEnLogo(String enLogo) {
        this.enLogo = enLogo;
    }

    public String getEnTitle() {
        return enTitle;
    }

    public void setEnTitle(String enTitle) {
        this.enTitle = enTitle;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public List<String> getSupports() {
        return supports;
    }

    public void setSupports(List<String> supports) {
        this.supports = supports;
    }

    public int getTitleClick() {
        return titleClick;
    }

    public void setTitleClick(int titleClick) {
        this.titleClick = titleClick;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getFolderEnable() {
        return folderEnable;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    /**
     * Returns 0 because no field holds a file descriptor, the only content flag this method
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format and differs from declaration order; for example,
        // folderEnable, titleClick, maxSize and showType come before supports and show. The Parcel
        // constructor repeats it exactly, so a new field must be appended in both places with
        // matching types, or every later value lands in the wrong field.
        dest.writeInt(this.camera);
        dest.writeInt(this.maxSelectLimitCount);
        dest.writeInt(this.from);
        dest.writeString(this.title);
        dest.writeString(this.enTitle);
        dest.writeString(this.logo);
        dest.writeString(this.enLogo);
        dest.writeString(this.url);
        dest.writeString(this.option);
        dest.writeInt(this.toolbarType);
        dest.writeInt(this.folderEnable);
        dest.writeInt(this.titleClick);
        dest.writeInt(this.maxSize);
        dest.writeInt(this.showType);
        // writeStringList records null as well as a list, so a null list stays null rather than
        // becoming empty.
        dest.writeStringList(this.supports);
        dest.writeInt(this.show);
        dest.writeString(this.courseName);
        dest.writeString(this.courseId);
        dest.writeString(this.clazzName);
        dest.writeString(this.clazzId);
        dest.writeInt(this.isSelectSuke);
        dest.writeInt(this.isSelectRes);
        dest.writeStringList(this.cataInfoList);
        dest.writeInt(this.optionType);

    }

    public ToolInfo() {

    }

    /**
     * Sets only these four fields; the rest keep their initial values, e.g. new ToolInfo("Scan",
     * "a", "b", 2) still has maxSize 10, folderEnable 1 and empty lists.
     */
    public ToolInfo(String title, String logo, String url, int toolbarType) {
        this.title = title;
        this.logo = logo;
        this.url = url;
        this.toolbarType = toolbarType;
    }

    /**
     * Reads in exactly the order writeToParcel wrote; a mismatch in order or in int versus string
     * type shifts every following field.
     */
    public ToolInfo(Parcel in) {
        this.camera = in.readInt();
        this.maxSelectLimitCount = in.readInt();
        this.from = in.readInt();
        this.title = in.readString();
        this.enTitle = in.readString();
        this.logo = in.readString();
        this.enLogo = in.readString();
        this.url = in.readString();
        this.option = in.readString();
        this.toolbarType = in.readInt();
        this.folderEnable = in.readInt();
        this.titleClick = in.readInt();
        this.maxSize = in.readInt();
        this.showType = in.readInt();
        // createStringArrayList builds a new ArrayList from the parceled strings, or returns null
        // when null was written.
        this.supports = in.createStringArrayList();
        this.show = in.readInt();
        this.courseName = in.readString();
        this.courseId = in.readString();
        this.clazzName = in.readString();
        this.clazzId = in.readString();
        this.isSelectSuke = in.readInt();
        this.isSelectRes = in.readInt();
        this.cataInfoList = in.createStringArrayList();
        this.optionType = in.readInt();
    }

    /**
     * Required by the Parcelable contract: the platform calls createFromParcel to rebuild an
     * instance and newArray to allocate typed arrays.
     */
    public static final Creator<ToolInfo> CREATOR = new Creator<ToolInfo>() {
        @Override
        public ToolInfo createFromParcel(Parcel source) {
            return new ToolInfo(source);
        }

        @Override
        public ToolInfo[] newArray(int size) {
            return new ToolInfo[size];
        }
    };
}
