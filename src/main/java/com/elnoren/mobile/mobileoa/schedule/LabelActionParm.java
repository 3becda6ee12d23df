package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LabelActionParm  implements Parcelable {

    public int id ;
    public String account ;
    public String puid ;
    /**
     * Stays 0 unless a setter or a parcel supplies another value.
     */
    public int clientSource = 0 ;
    public List<ServerScheduleData> todos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public List<ServerScheduleData> getTodos() {
        return todos;
    }

    public void setTodos(List<ServerScheduleData> todos) {
        this.todos = todos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(account);
        dest.writeString(puid);
        dest.writeInt(clientSource);
        // A null list is written as a -1 length marker, which createTypedArrayList turns back into
        // null rather than into an empty list.
        dest.writeTypedList(todos);
    }

    public void readFromParcel(Parcel source) {
         id = source.readInt();
         account = source.readString();
         puid = source.readString();
         clientSource = source.readInt();
        todos = source.createTypedArrayList(ServerScheduleData.CREATOR);
    }

    public static final Creator<LabelActionParm> CREATOR = new Creator<LabelActionParm>() {
        // 重写接口中的两个方法
        @Override
        public LabelActionParm createFromParcel(Parcel source) {
            return new LabelActionParm(source);
        }

        @Override
        public LabelActionParm[] newArray(int size) {
            return new LabelActionParm[size];
        }
    };

    public LabelActionParm(Parcel parcel) {
        // Expects the parcel's read position at the id int that writeToParcel wrote first.
        readFromParcel(parcel);
    }

    public LabelActionParm() {

    }
}
