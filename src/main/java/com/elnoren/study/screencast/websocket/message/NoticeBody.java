/*
 * Wraps a socket message body with an int message type so it can be passed in an Android Parcel.
 * writeToParcel writes the int and then the WSBody through Java serialization, and the Parcel
 * constructor reads them back in that same order.
 */
package com.elnoren.study.screencast.websocket.message;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeBody implements Parcelable {
    public enum MsgType {
        TEACH_PLAN
    }

    public int msgType;
    public WSBody msgBody;

    public NoticeBody(int msgType, WSBody msgBody) {
        this.msgType = msgType;
        this.msgBody = msgBody;
    }

    public WSBody getMsg() {
        return msgBody;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsg(WSBody msgBody) {
        this.msgBody = msgBody;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.msgType);
        // The body goes through Java serialization, so it and everything it refers to, content
        // included, must be Serializable or this write throws.
        dest.writeSerializable(this.msgBody);
    }

    public NoticeBody(Parcel in) {
        this.msgType = in.readInt();
        // Reads must mirror writeToParcel, int first and then the serialized body; swapping them
        // misreads the stream.
        this.msgBody = (WSBody) in.readSerializable();
    }

    public static final Parcelable.Creator<NoticeBody> CREATOR = new Parcelable.Creator<NoticeBody>() {
        @Override
        public NoticeBody createFromParcel(Parcel source) {
            return new NoticeBody(source);
        }

        @Override
        public NoticeBody[] newArray(int size) {
            return new NoticeBody[size];
        }
    };


}
