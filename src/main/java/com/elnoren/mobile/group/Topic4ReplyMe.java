/*
 * Holds a piece of content: its text, two lists of images, a creation time, the creator id and
 * name, and a tId and tTitle. The object moves between Android components as a Parcelable. No
 * setters exist, so fields are assigned only by the parcel constructor or left at null and 0.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class Topic4ReplyMe implements Parcelable {

    private String content;
    private List<TopicImage> content_imgs;
    private long create_time;
    private String creater_id;
    private List<TopicImage> img_data;
    private String name;
    private long tId;
    private String tTitle;

    public String getContent() {
        return content;
    }

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getCreater_id() {
        return creater_id;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public String getName() {
        return name;
    }

    public long gettId() {
        return tId;
    }

    public String gettTitle() {
        return tTitle;
    }

    public Topic4ReplyMe() {
    }

    protected Topic4ReplyMe(Parcel in) {
        content = in.readString();
        // readValue returns an untyped object, hence the unchecked cast. A null list written by
        // writeValue reads back as null. The elements are rebuilt with this class's loader, which
        // must be able to find TopicImage.
        content_imgs = (List<TopicImage>) in.readValue(Topic4ReplyMe.class.getClassLoader());
        create_time = in.readLong();
        creater_id = in.readString();
        img_data = (List<TopicImage>) in.readValue(Topic4ReplyMe.class.getClassLoader());
        name = in.readString();
        tId = in.readLong();
        tTitle = in.readString();
    }

    /**
     * Writes fields in exactly the order the Parcel constructor reads them. Adding or moving a
     * field on one side only shifts every later read and corrupts the rebuilt object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeValue(content_imgs);
        dest.writeLong(create_time);
        dest.writeString(creater_id);
        dest.writeValue(img_data);
        dest.writeString(name);
        dest.writeLong(tId);
        dest.writeString(tTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances, and createFromParcel hands
     * the parcel to the protected constructor.
     */
    public static final Creator<Topic4ReplyMe> CREATOR = new Creator<Topic4ReplyMe>() {
        @Override
        public Topic4ReplyMe createFromParcel(Parcel in) {
            return new Topic4ReplyMe(in);
        }

        @Override
        public Topic4ReplyMe[] newArray(int size) {
            return new Topic4ReplyMe[size];
        }
    };
}
