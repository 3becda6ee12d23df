/*
 * One feed item that refers to a circle, topic, note and subject, with several int flags and
 * optionally nested items of the same type in list. It travels through a Parcel: writeToParcel
 * writes the ten fields in a fixed order, and the Parcel constructor reads them back in exactly
 * that order. Object fields use writeValue and readValue, which record a type marker before the
 * value, so null fields come back as null.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.note.NoteInfo;
import java.util.ArrayList;

public class DynamicDataInfo implements Parcelable {

    private Group4Newest circle;
    private String createId;
    private DynamicSubject data;
    private int isActivity;
    private int isRecom;
    private NoteInfo note;
    private int recommend;
    private Topic4Newest topic;
    private int type;
    /**
     * Nested items; writeValue writes a list element by element, each through writeValue again, so
     * nesting repeats to any depth.
     */
    private ArrayList<DynamicDataInfo> list;

    public Group4Newest getCircle() {
        return circle;
    }

    public String getCreateId() {
        return createId;
    }

    public DynamicSubject getData() {
        return data;
    }

    public int getIsActivity() {
        return isActivity;
    }

    public int getIsRecom() {
        return isRecom;
    }

    public NoteInfo getNote() {
        return note;
    }

    public int getRecommend() {
        return recommend;
    }

    public Topic4Newest getTopic() {
        return topic;
    }

    public void setTopic(Topic4Newest topic) {
        this.topic = topic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<DynamicDataInfo> getList() {
        return list;
    }

    public void setList(ArrayList<DynamicDataInfo> list) {
        this.list = list;
    }

    public DynamicDataInfo() {
    }

    protected DynamicDataInfo(Parcel in) {
        // The loader of this class is passed so that the app's own types can be found when
        // readValue rebuilds them.
        circle = (Group4Newest) in.readValue(DynamicDataInfo.class.getClassLoader());
        createId = in.readString();
        data = (DynamicSubject) in.readValue(DynamicDataInfo.class.getClassLoader());
        isActivity = in.readInt();
        isRecom = in.readInt();
        note = (NoteInfo) in.readValue(DynamicDataInfo.class.getClassLoader());
        recommend = in.readInt();
        topic = (Topic4Newest) in.readValue(DynamicDataInfo.class.getClassLoader());
        type = in.readInt();
        // Unchecked cast: the element type of the list read back is not verified at runtime.
        list = (ArrayList<DynamicDataInfo>) in.readValue(DynamicDataInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(circle);
        dest.writeString(createId);
        dest.writeValue(data);
        dest.writeInt(isActivity);
        dest.writeInt(isRecom);
        dest.writeValue(note);
        dest.writeInt(recommend);
        dest.writeValue(topic);
        dest.writeInt(type);
        dest.writeValue(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicDataInfo> CREATOR = new Creator<DynamicDataInfo>() {
        @Override
        public DynamicDataInfo createFromParcel(Parcel in) {
            return new DynamicDataInfo(in);
        }

        @Override
        public DynamicDataInfo[] newArray(int size) {
            return new DynamicDataInfo[size];
        }
    };

    public void setNote(NoteInfo note) {
        this.note = note;
    }
}
