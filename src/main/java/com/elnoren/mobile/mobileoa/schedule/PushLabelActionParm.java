/*
 * Wraps account, puid, client source and a list of ServerLabelData labels for passing through a
 * Parcel. Writing and reading follow one order: account, puid, clientSource, then the typed list.
 * CREATOR builds each instance through the Parcel constructor, which runs readFromParcel.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PushLabelActionParm implements Parcelable {
    public String account ;
    public String puid ;
    public int clientSource = 0;
    public List<ServerLabelData> labels;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getClientSource() {
        return clientSource;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public List<ServerLabelData> getLabels() {
        return labels;
    }

    public void setLabels(List<ServerLabelData> labels) {
        this.labels = labels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(puid);
        dest.writeInt(clientSource);
        // A null labels list comes back as null, and an empty one comes back as an empty
        // ArrayList. Each element is flattened by ServerLabelData's own writeToParcel.
        dest.writeTypedList(labels);

    }

    public void readFromParcel(Parcel source) {
        account = source.readString();
        puid = source.readString();
        clientSource = source.readInt();
        labels = source.createTypedArrayList(ServerLabelData.CREATOR);
    }

    public static final Creator<PushLabelActionParm> CREATOR = new Creator<PushLabelActionParm>() {
        // 重写接口中的两个方法
        @Override
        public PushLabelActionParm createFromParcel(Parcel source) {
            return new PushLabelActionParm(source);
        }

        @Override
        public PushLabelActionParm[] newArray(int size) {
            return new PushLabelActionParm[size];
        }
    };

    public PushLabelActionParm(Parcel parcel) {
        readFromParcel(parcel);
    }
    /**
     * Leaves the strings and labels null and clientSource at 0 until the setters fill them.
     */
    public PushLabelActionParm() {

    }
}
