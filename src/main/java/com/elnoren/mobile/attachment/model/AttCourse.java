/*
 * Carries a nested ForwardSetting, the knowledge-prefixed strings, courseName, comeFrom and
 * cardId, and moves them between Android components as a Parcelable. writeToParcel writes the
 * nested object, seven strings and one int in a fixed sequence, and the Parcel constructor reads
 * them back in that same sequence. CREATOR hands that constructor to the framework when
 * unparceling. The getters and setters only expose the public fields, so both access paths see the
 * same state.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.ForwardSetting;

public class AttCourse implements Parcelable {
    public ForwardSetting forwardCourse;
    public String knowledgeId; // 知识卡片
    public String knowledgeLogo;
    public String knowledgeLabel;
    public String knowledgeUrl;
    public String knowledgeContent;
    public String courseName;
    public int comeFrom;
    public String cardId;
    /**
     * Leaves every field at its default (null references, comeFrom 0); values are filled in later
     * through the setters or the public fields.
     */
    public AttCourse() {
    }

    public String getCardId() {
        return cardId;
    }

    public int getComeFrom() {
        return comeFrom;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getKnowledgeContent() {
        return knowledgeContent;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public String getKnowledgeLabel() {
        return knowledgeLabel;
    }

    public String getKnowledgeLogo() {
        return knowledgeLogo;
    }

    public String getKnowledgeUrl() {
        return knowledgeUrl;
    }

    public ForwardSetting getforwardCourse() {
        return forwardCourse;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setKnowledgeContent(String knowledgeContent) {
        this.knowledgeContent = knowledgeContent;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public void setKnowledgeLabel(String knowledgeLabel) {
        this.knowledgeLabel = knowledgeLabel;
    }

    public void setKnowledgeLogo(String knowledgeLogo) {
        this.knowledgeLogo = knowledgeLogo;
    }

    public void setKnowledgeUrl(String knowledgeUrl) {
        this.knowledgeUrl = knowledgeUrl;
    }

    public void setforwardCourse(ForwardSetting forwardCourse) {
        this.forwardCourse = forwardCourse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested object goes first. writeParcelable records its class name before its data,
        // and a null forwardCourse is written as a null marker that reads back as null.
        dest.writeParcelable(this.forwardCourse, flags);
        dest.writeString(this.knowledgeId);
        dest.writeString(this.knowledgeLogo);
        dest.writeString(this.knowledgeLabel);
        dest.writeString(this.knowledgeUrl);
        dest.writeString(this.knowledgeContent);
        dest.writeString(this.courseName);
        // comeFrom is the only primitive here. If its write position moves, the matching read in
        // the constructor must move too, or every later string is read from the wrong offset.
        dest.writeInt(this.comeFrom);
        dest.writeString(this.cardId);
    }

    public AttCourse(Parcel in) {
        // Reads in exactly the order writeToParcel wrote. ForwardSetting's class loader is passed
        // so the class name stored for the nested object can be resolved.
        this.forwardCourse = in.readParcelable(ForwardSetting.class.getClassLoader());
        this.knowledgeId = in.readString();
        this.knowledgeLogo = in.readString();
        this.knowledgeLabel = in.readString();
        this.knowledgeUrl = in.readString();
        this.knowledgeContent = in.readString();
        this.courseName = in.readString();
        this.comeFrom = in.readInt();
        this.cardId = in.readString();
    }

    /**
     * The Parcelable contract requires this: the framework looks up this static field to rebuild
     * AttCourse objects and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<AttCourse> CREATOR = new Parcelable.Creator<AttCourse>() {
        @Override
        public AttCourse createFromParcel(Parcel source) {
            return new AttCourse(source);
        }

        @Override
        public AttCourse[] newArray(int size) {
            return new AttCourse[size];
        }
    };
}
