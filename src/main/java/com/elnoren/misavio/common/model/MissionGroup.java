/*
 * A named mission group that can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle id and then name, in the same order.
 */
package com.elnoren.misavio.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 任务分组(课程或小组的任务文件夹)
 */
public class MissionGroup implements Parcelable {
	private String id;
	private String name;

	/**
	 * The no-argument constructor leaves id and name null until their setters are called.
	 */
	public MissionGroup() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null, so an unset id or name goes through the parcel and comes back
		// as null.
		dest.writeString(id);
		dest.writeString(name);
	}

	protected MissionGroup(Parcel in) {
		// The read order must match writeToParcel: id first, then name.
		id = in.readString();
		name = in.readString();
	}

	public static final Creator<MissionGroup> CREATOR = new Creator<MissionGroup>() {
		@Override
		public MissionGroup createFromParcel(Parcel source) {
			return new MissionGroup(source);
		}

		@Override
		public MissionGroup[] newArray(int size) {
			return new MissionGroup[size];
		}
	};
}
