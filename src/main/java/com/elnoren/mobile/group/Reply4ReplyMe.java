/*
 * Parcelable record of a reply with its content, creator name, name, images, attachments and a
 * second content field, rContent. Strings use writeString; the two lists go through writeValue,
 * which tags the kind of value and writes each element in turn, and come back through readValue
 * with this class's loader. The Parcel constructor has to mirror writeToParcel field by field.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.attachment.Attachment;
import java.util.List;

public class Reply4ReplyMe implements Parcelable {

    private String content;
    private String creater_name;
    private List<TopicImage> img_data;
    private String name;
    private List<Attachment> rAttachment;
    private String rContent;

    public String getContent() {
        return content;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public String getName() {
        return name;
    }

    public List<Attachment> getrAttachment() {
        return rAttachment;
    }

    public String getrContent() {
        return rContent;
    }

    public Reply4ReplyMe() {
    }

    protected Reply4ReplyMe(Parcel in) {
        content = in.readString();
        creater_name = in.readString();
        // readValue returns Object, hence the unchecked cast; the class loader lets it find this
        // app's element classes, and a list written as null comes back as null.
        img_data = (List<TopicImage>) in.readValue(Reply4ReplyMe.class.getClassLoader());
        name = in.readString();
        rAttachment = (List<Attachment>) in.readValue(Reply4ReplyMe.class.getClassLoader());
        rContent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(creater_name);
        dest.writeValue(img_data);
        dest.writeString(name);
        dest.writeValue(rAttachment);
        dest.writeString(rContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Reply4ReplyMe> CREATOR = new Creator<Reply4ReplyMe>() {
        @Override
        public Reply4ReplyMe createFromParcel(Parcel in) {
            return new Reply4ReplyMe(in);
        }

        @Override
        public Reply4ReplyMe[] newArray(int size) {
            return new Reply4ReplyMe[size];
        }
    };
}
