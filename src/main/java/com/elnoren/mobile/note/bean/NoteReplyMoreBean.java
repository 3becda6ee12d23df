/*
 * Wraps a single TopicReply so it can be passed through a Parcel as one Parcelable value.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicReply;

public class NoteReplyMoreBean implements Parcelable {
    public TopicReply topicReply;

    public TopicReply getTopicReply() {
        return topicReply;
    }

    public void setTopicReply(TopicReply topicReply) {
        this.topicReply = topicReply;
    }

    public NoteReplyMoreBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class name before its data (or a null marker). The
        // Parcel constructor reads it back with TopicReply's class loader so that class can be
        // resolved.
        dest.writeParcelable(this.topicReply, flags);
    }

    public NoteReplyMoreBean(Parcel in) {
        this.topicReply = in.readParcelable(TopicReply.class.getClassLoader());
    }

    public static final Creator<NoteReplyMoreBean> CREATOR = new Creator<NoteReplyMoreBean>() {
        @Override
        public NoteReplyMoreBean createFromParcel(Parcel source) {
            return new NoteReplyMoreBean(source);
        }

        @Override
        public NoteReplyMoreBean[] newArray(int size) {
            return new NoteReplyMoreBean[size];
        }
    };
}
