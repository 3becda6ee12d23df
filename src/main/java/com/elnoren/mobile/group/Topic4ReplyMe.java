package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class Topic4ReplyMe implements Parcelable {

    private String content;
    private List<TopicImage> content_imgs;
    private String create_time;
    private String creater_id;
    private String img_data;
    private String name;
    private String tId;
    private String tTitle;

    public String getContent() {
        return content;
    }

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCreater_id() {
        return creater_id;
    }

    public String getImg_data() {
        return img_data;
    }

    public String getName() {
        return name;
    }

    public String gettId() {
        return tId;
    }

    public String gettTitle() {
        return tTitle;
    }

    public Topic4ReplyMe() {
    }

    protected Topic4ReplyMe(Parcel in) {
        content = in.readString();
        content_imgs = (List<TopicImage>) in.readValue(Topic4ReplyMe.class.getClassLoader());
        create_time = in.readString();
        creater_id = in.readString();
        img_data = in.readString();
        name = in.readString();
        tId = in.readString();
        tTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeValue(content_imgs);
        dest.writeString(create_time);
        dest.writeString(creater_id);
        dest.writeString(img_data);
        dest.writeString(name);
        dest.writeString(tId);
        dest.writeString(tTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
