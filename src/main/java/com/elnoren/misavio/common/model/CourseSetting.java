/*
 * Wraps a list of per-course flag sets so it can cross Android component boundaries as a
 * Parcelable. The outer writeToParcel writes the list with writeTypedList, which calls each
 * Setting's own writeToParcel. The Parcel constructor rebuilds the list through Setting.CREATOR.
 */
package com.elnoren.misavio.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程设置(服务器返回的 coursesetting 字段)
 */
public class CourseSetting implements Parcelable {
	/**
	 * The list may be null; writeTypedList then writes a null marker, and createTypedArrayList
	 * reads that marker back as null rather than an empty list.
	 */
	private List<Setting> data;

	public CourseSetting() {
	}

	public List<Setting> getData() {
		return data;
	}

	/**
	 * Each setting is a 0/1 integer flag, and each is parcelled as one int.
	 */
	public static class Setting implements Parcelable {
		private int hiddencoursecover; // 1: 隐藏课程封面
		private int hiddenwrongset; // 1: 隐藏错题集
		private int coursefacecheck; // 1: 进入课程需要人脸识别

		public Setting() {
		}

		public int getHiddencoursecover() {
			return hiddencoursecover;
		}

		public void setHiddencoursecover(int hiddencoursecover) {
			this.hiddencoursecover = hiddencoursecover;
		}

		public int getHiddenwrongset() {
			return hiddenwrongset;
		}

		public int getCoursefacecheck() {
			return coursefacecheck;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// These three ints must be written in the same order that Setting(Parcel) reads them;
			// swapping two would silently exchange the flags.
			dest.writeInt(hiddencoursecover);
			dest.writeInt(hiddenwrongset);
			dest.writeInt(coursefacecheck);
		}

		protected Setting(Parcel in) {
			// The read order mirrors writeToParcel exactly: cover, wrong set, then face check.
			hiddencoursecover = in.readInt();
			hiddenwrongset = in.readInt();
			coursefacecheck = in.readInt();
		}

		public static final Creator<Setting> CREATOR = new Creator<Setting>() {
			@Override
			public Setting createFromParcel(Parcel source) {
				return new Setting(source);
			}

			@Override
			public Setting[] newArray(int size) {
				return new Setting[size];
			}
		};
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each element is written without its class name, so reading relies on Setting.CREATOR, as
		// the constructor below does.
		dest.writeTypedList(data);
	}

	protected CourseSetting(Parcel in) {
		data = in.createTypedArrayList(Setting.CREATOR);
	}

	public static final Creator<CourseSetting> CREATOR = new Creator<CourseSetting>() {
		@Override
		public CourseSetting createFromParcel(Parcel source) {
			return new CourseSetting(source);
		}

		@Override
		public CourseSetting[] newArray(int size) {
			return new CourseSetting[size];
		}
	};
}
