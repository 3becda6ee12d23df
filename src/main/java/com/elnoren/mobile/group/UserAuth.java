/*
 * Bundles three authorization objects, GroupAuth, OperationAuth and ReplyAuth, into one
 * Parcelable. writeToParcel writes them with writeValue, and the Parcel constructor reads them
 * back with readValue in the same order, so the two methods must stay in step.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAuth implements Parcelable {

    private GroupAuth groupAuth;
    private OperationAuth operationAuth;
    private ReplyAuth replyAuth;

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    public OperationAuth getOperationAuth() {
        return operationAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public ReplyAuth getReplyAuth() {
        return replyAuth;
    }

    public void setReplyAuth(ReplyAuth replyAuth) {
        this.replyAuth = replyAuth;
    }

    public UserAuth() {
    }

    protected UserAuth(Parcel in) {
        // readValue needs a class loader to rebuild the nested objects. Each cast assumes the
        // value in that slot was written as the matching type, and a null written by writeValue
        // reads back as null.
        groupAuth = (GroupAuth) in.readValue(UserAuth.class.getClassLoader());
        operationAuth = (OperationAuth) in.readValue(UserAuth.class.getClassLoader());
        replyAuth = (ReplyAuth) in.readValue(UserAuth.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue accepts only types a Parcel supports, such as Parcelable or Serializable
        // objects. Each auth class must be one of these, or writing fails at runtime.
        dest.writeValue(groupAuth);
        dest.writeValue(operationAuth);
        dest.writeValue(replyAuth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserAuth> CREATOR = new Creator<UserAuth>() {
        @Override
        public UserAuth createFromParcel(Parcel in) {
            return new UserAuth(in);
        }

        @Override
        public UserAuth[] newArray(int size) {
            return new UserAuth[size];
        }
    };
}
