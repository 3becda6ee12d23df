/*
 * Parcelable holder of eight int values named after operations (add, update, delete, top, score
 * and folder moves) plus the user's role. All eight are written and read in one fixed order, so
 * the Parcel constructor and writeToParcel must change together. delete is the only field with a
 * setter.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class OperationAuth implements Parcelable {

    private int addTopicToFolder;
    private int delTopicFromFolder;
    private int delete;
    private int topSet;
    private int update;
    private int add;
    private int scoreSet;
    /** The user's role (1: manager), for UserAuthManager. */
    private int role;

    public int getAddTopicToFolder() {
        return addTopicToFolder;
    }

    public int getDelTopicFromFolder() {
        return delTopicFromFolder;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getTopSet() {
        return topSet;
    }

    public int getUpdate() {
        return update;
    }

    public int getAdd() {
        return add;
    }

    public int getScoreSet() {
        return scoreSet;
    }

    public int getRole() {
        return role;
    }

    public OperationAuth() {
    }

    /**
     * Reads the ints back in the order writeToParcel wrote them; since every slot is an int, a
     * swap here would move one value into another field without any error.
     */
    protected OperationAuth(Parcel in) {
        addTopicToFolder = in.readInt();
        delTopicFromFolder = in.readInt();
        delete = in.readInt();
        topSet = in.readInt();
        update = in.readInt();
        add = in.readInt();
        scoreSet = in.readInt();
        role = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(addTopicToFolder);
        dest.writeInt(delTopicFromFolder);
        dest.writeInt(delete);
        dest.writeInt(topSet);
        dest.writeInt(update);
        dest.writeInt(add);
        dest.writeInt(scoreSet);
        dest.writeInt(role);
    }

    /**
     * 0 means the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OperationAuth> CREATOR = new Creator<OperationAuth>() {
        @Override
        public OperationAuth createFromParcel(Parcel in) {
            return new OperationAuth(in);
        }

        @Override
        public OperationAuth[] newArray(int size) {
            return new OperationAuth[size];
        }
    };
}
