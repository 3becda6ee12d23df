package com.elnoren.mobile.group.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;

import java.util.List;

/** A folder of the user's group list, as the group-list parser splits it from the groups. */
public class GroupFolder implements Parcelable {

    private long id;
    private int isFolder;
    private String name;
    private Integer sort;
    private List<Group> list;
    private int top;

    public GroupFolder(long id, int isFolder, String name, Integer sort, List<Group> list) {
        this.id = id;
        this.isFolder = isFolder;
        this.name = name;
        this.sort = sort;
        this.list = list;
    }

    public long getId() {
        return id;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public String getName() {
        return name;
    }

    public Integer getSort() {
        return sort;
    }

    public List<Group> getList() {
        return list;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    protected GroupFolder(Parcel in) {
        id = in.readLong();
        isFolder = in.readInt();
        name = in.readString();
        sort = (Integer) in.readValue(Integer.class.getClassLoader());
        list = in.createTypedArrayList(Group.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(isFolder);
        dest.writeString(name);
        dest.writeValue(sort);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupFolder> CREATOR = new Creator<GroupFolder>() {
        @Override
        public GroupFolder createFromParcel(Parcel in) {
            return new GroupFolder(in);
        }

        @Override
        public GroupFolder[] newArray(int size) {
            return new GroupFolder[size];
        }
    };
}
