package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ScheduleActionParm implements Parcelable {

    public String account ;
    public String puid ;
    public int clientSource = 0 ;
    public List<ServerScheduleData> todos;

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
        dest.writeString(account);
        dest.writeString(puid);
        dest.writeInt(clientSource);
        dest.writeTypedList(todos);
    }

    public void readFromParcel(Parcel source) {
        account = source.readString();
        puid = source.readString();
        clientSource = source.readInt();
        todos = source.createTypedArrayList(ServerScheduleData.CREATOR);
    }

    public static final Creator<ScheduleActionParm> CREATOR = new Creator<ScheduleActionParm>() {
        // 重写接口中的两个方法
        @Override
        public ScheduleActionParm createFromParcel(Parcel source) {
            return new ScheduleActionParm(source);
        }

        @Override
        public ScheduleActionParm[] newArray(int size) {
            return new ScheduleActionParm[size];
        }
    };

    /**
     * Used by CREATOR. The parcel's read position must be at the account string this object wrote
     * first.
     */
    public ScheduleActionParm(Parcel parcel) {
        readFromParcel(parcel);
    }
    public ScheduleActionParm() {

    }
}
