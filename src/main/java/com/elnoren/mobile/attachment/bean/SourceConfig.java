/*
 * Holds where a web resource comes from: catalogue id, bibliographic fields, subject title, link
 * and logo, page type and a key string. It copies them through a Parcel. Only cataid has a setter,
 * so outside the Parcel path the other fields stay null or 0.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a web resource comes from (the sourceConfig JSON of a page): its catalogue (cataid, such as 100000001 or 100000006), bibliographic data, and the subject (special topic) chapter it belongs to.
 */
public class SourceConfig implements Parcelable {
    private String id;
    private String chapterId;
    private String cataid;
    private String author;
    private String magname;
    private String year;
    private String issue;
    private String page;
    private String sourceDetail;
    private String subjectLink;
    private String subjectLogo;
    private String subjectTitle;
    /**
     * The only int field; in both Parcel methods it sits between subjectTitle and aidEncKey.
     */
    private int pageType;
    /**
     * Read and written last, after pageType.
     */
    private String aidEncKey;

    public SourceConfig() {
    }

    public String getAidEncKey() {
        return aidEncKey;
    }

    public String getId() {
        return id;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getAuthor() {
        return author;
    }

    public String getMagname() {
        return magname;
    }

    public String getYear() {
        return year;
    }

    public String getIssue() {
        return issue;
    }

    public String getPage() {
        return page;
    }

    public String getSourceDetail() {
        return sourceDetail;
    }

    public String getSubjectLink() {
        return subjectLink;
    }

    public String getSubjectLogo() {
        return subjectLogo;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    /** 0: the subject's own page; otherwise a chapter of it. */
    public int getPageType() {
        return pageType;
    }

    /**
     * Reads twelve strings, then pageType, then aidEncKey, in the order writeToParcel writes them.
     * A field added in the middle of one method but not the other shifts every later value and
     * makes readInt consume string data.
     */
    protected SourceConfig(Parcel in) {
        id = in.readString();
        chapterId = in.readString();
        cataid = in.readString();
        author = in.readString();
        magname = in.readString();
        year = in.readString();
        issue = in.readString();
        page = in.readString();
        sourceDetail = in.readString();
        subjectLink = in.readString();
        subjectLogo = in.readString();
        subjectTitle = in.readString();
        pageType = in.readInt();
        aidEncKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(chapterId);
        dest.writeString(cataid);
        dest.writeString(author);
        dest.writeString(magname);
        dest.writeString(year);
        dest.writeString(issue);
        dest.writeString(page);
        dest.writeString(sourceDetail);
        dest.writeString(subjectLink);
        dest.writeString(subjectLogo);
        dest.writeString(subjectTitle);
        dest.writeInt(pageType);
        dest.writeString(aidEncKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SourceConfig> CREATOR = new Creator<SourceConfig>() {
        @Override
        public SourceConfig createFromParcel(Parcel in) {
            return new SourceConfig(in);
        }

        @Override
        public SourceConfig[] newArray(int size) {
            return new SourceConfig[size];
        }
    };
}
