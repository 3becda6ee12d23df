/*
 * Carries a web comment's text, logo, reply details, title, URL and type strings between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the fields in the
 * same fixed order, which differs from their declaration order. Any change to one must be mirrored
 * in the other, or fields will be read into the wrong slots. reply_time is a boxed Long written
 * with writeValue, so a null survives the round trip.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class WebComment implements Parcelable {

    public String content;
    public String logo;
    public String reply_content;
    public Long reply_time;
    public String title;
    public String url;
    public String replyType;
    public String toolbarType;


    /**
     * Required by Parcelable. It rebuilds instances through the Parcel constructor and makes typed
     * arrays.
     */
    public static final Parcelable.Creator<WebComment> CREATOR = new Parcelable.Creator<WebComment>() {
        @Override
        public WebComment createFromParcel(Parcel in) {
            return new WebComment(in);
        }

        @Override
        public WebComment[] newArray(int size) {
            return new WebComment[size];
        }
    };

    public String getContent() {
        return content;
    }

    public String getLogo() {
        return logo;
    }

    public String getReply_content() {
        return reply_content;
    }

    public Long getReply_time() {
        return reply_time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }

    public void setReply_time(Long reply_time) {
        this.reply_time = reply_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReplyType() {
        return replyType;
    }

    public void setReplyType(String replyType) {
        this.replyType = replyType;
    }

    public String getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(String toolbarType) {
        this.toolbarType = toolbarType;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.logo);
        dest.writeString(this.replyType);
        dest.writeString(this.reply_content);
        // writeValue records a type marker, so a null Long is preserved instead of failing on
        // unboxing.
        dest.writeValue(this.reply_time);
        dest.writeString(this.title);
        dest.writeString(this.toolbarType);
        dest.writeString(this.url);
    }

    public WebComment() {
    }

    public WebComment(Parcel in) {
        this.content = in.readString();
        this.logo = in.readString();
        this.replyType = in.readString();
        this.reply_content = in.readString();
        // The Long class loader lets readValue resolve the boxed type; a null written by
        // writeValue comes back as null.
        this.reply_time = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.toolbarType = in.readString();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
