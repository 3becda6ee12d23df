/*
 * Carries a shared topic, and optionally one of its chapters, as sixteen mutable fields and
 * parcels them so the object can move between Android components. Fourteen scalar fields go
 * through writeString and writeInt, while the image list and the SubjectSettings object go through
 * the generic writeValue and readValue pair, which tags each value with its type. The Parcel
 * constructor and writeToParcel must keep the same order, and CREATOR joins them into the
 * Parcelable contract.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.SubjectSettings;

import java.util.List;

/**
 * A special topic (subject) or one of its chapters shared as an attachment: titles, links, logos and descriptions of both, its category and settings.
 */
public class AttSubject implements Parcelable {
    private String aid;
    /**
     * The only primitive field, defaulting to 0 when never set. categoryName and unifiedCateID are
     * stored separately, and nothing here keeps them in step with it.
     */
    private int category;
    private String categoryName;
    private String unifiedCateID;
    private String subjectTitle;
    private String subjectLink;
    private String subjectLogo;
    private String subjectDescription;
    private String chapterTitle;
    private String chapterLink;
    private String chapterLogo;
    private String chapterDescription;
    private String transferKey;
    /**
     * Held as a string rather than a boolean and passed through unchanged by this class.
     */
    private String tabBarShowFlag;
    /**
     * May be null. The setter stores the caller's list itself, so later changes to that list show
     * through getImgs.
     */
    private List<String> imgs;
    private SubjectSettings settings;

    public AttSubject() {
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getUnifiedCateID() {
        return unifiedCateID;
    }

    public void setUnifiedCateID(String unifiedCateID) {
        this.unifiedCateID = unifiedCateID;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public String getSubjectLink() {
        return subjectLink;
    }

    public void setSubjectLink(String subjectLink) {
        this.subjectLink = subjectLink;
    }

    public String getSubjectLogo() {
        return subjectLogo;
    }

    public void setSubjectLogo(String subjectLogo) {
        this.subjectLogo = subjectLogo;
    }

    public String getSubjectDescription() {
        return subjectDescription;
    }

    public void setSubjectDescription(String subjectDescription) {
        this.subjectDescription = subjectDescription;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getChapterLink() {
        return chapterLink;
    }

    public void setChapterLink(String chapterLink) {
        this.chapterLink = chapterLink;
    }

    public String getChapterLogo() {
        return chapterLogo;
    }

    public void setChapterLogo(String chapterLogo) {
        this.chapterLogo = chapterLogo;
    }

    public String getChapterDescription() {
        return chapterDescription;
    }

    public void setChapterDescription(String chapterDescription) {
        this.chapterDescription = chapterDescription;
    }

    public String getTransferKey() {
        return transferKey;
    }

    public void setTransferKey(String transferKey) {
        this.transferKey = transferKey;
    }

    public String getTabBarShowFlag() {
        return tabBarShowFlag;
    }

    public void setTabBarShowFlag(String tabBarShowFlag) {
        this.tabBarShowFlag = tabBarShowFlag;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public SubjectSettings getSettings() {
        return settings;
    }

    public void setSettings(SubjectSettings settings) {
        this.settings = settings;
    }

    /**
     * Reads in the same order as writeToParcel: aid, the int category, twelve strings, then the
     * two tagged values. Reordering only one of the two methods shifts every later field.
     */
    protected AttSubject(Parcel in) {
        aid = in.readString();
        category = in.readInt();
        categoryName = in.readString();
        unifiedCateID = in.readString();
        subjectTitle = in.readString();
        subjectLink = in.readString();
        subjectLogo = in.readString();
        subjectDescription = in.readString();
        chapterTitle = in.readString();
        chapterLink = in.readString();
        chapterLogo = in.readString();
        chapterDescription = in.readString();
        transferKey = in.readString();
        tabBarShowFlag = in.readString();
        // readValue rebuilds a written List as a new ArrayList, so the restored imgs is never the
        // same list object that was parcelled. The cast is unchecked, and a null list comes back
        // as null.
        imgs = (List<String>) in.readValue(getClass().getClassLoader());
        // Uses AttSubject's class loader to resolve the settings class. The cast holds because
        // writeToParcel only ever writes a SubjectSettings or null here.
        settings = (SubjectSettings) in.readValue(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeInt(category);
        dest.writeString(categoryName);
        dest.writeString(unifiedCateID);
        dest.writeString(subjectTitle);
        dest.writeString(subjectLink);
        dest.writeString(subjectLogo);
        dest.writeString(subjectDescription);
        dest.writeString(chapterTitle);
        dest.writeString(chapterLink);
        dest.writeString(chapterLogo);
        dest.writeString(chapterDescription);
        dest.writeString(transferKey);
        dest.writeString(tabBarShowFlag);
        dest.writeValue(imgs);
        // writeValue throws for types a Parcel cannot write, so SubjectSettings has to be a
        // supported type, such as a Parcelable or a Serializable.
        dest.writeValue(settings);
    }

    public static final Creator<AttSubject> CREATOR = new Creator<AttSubject>() {
        @Override
        public AttSubject createFromParcel(Parcel in) {
            return new AttSubject(in);
        }

        @Override
        public AttSubject[] newArray(int size) {
            return new AttSubject[size];
        }
    };
}
