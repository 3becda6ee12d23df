/*
 * Holds one class's data as public fields, with a nested Course. appendUrlParms adds the course's
 * field names to a field list, and parseJsonData builds that Course from the class's JSON and
 * attaches any coursesetting found beside it. The object moves between Android components as a
 * Parcelable, so writeToParcel and the Parcel constructor must read and write the same fields in
 * the same order. Two instances count as equal when their ids match.
 */
package com.elnoren.misavio.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.misavio.json.JsonBeanParser;
import json.JsonParser;

import org.json.JSONObject;

/**
 * 班级信息
 */
public class Clazz extends BaseGearBean implements Parcelable,Cloneable{
	public static final long serialVersionUID = -4848907305129775300L;
	public String name; // 班级名称
	public String courseid;
	public String creatorname;
	public String speakerid;
	public String speakername;	
	public String bbsid;
	public String chatid; // 聊天室id
	public int studentcount; // 学生数量
	public int isretire; // 学生是否可以转出该班
	public int isthirdaq; // 是否支持第三方签到 0：不支持，1支持
	public boolean isstart; // 直播是否开始
	public Course course = new Course();
	public long begindate; // 班级开课时间
	public int state; // 1: 期末考试开始,0: 期末考试未开始 (老师)
	public long lastUnreadTime; // 班级最后一个未读时间
	public int unReadNum;// 未读条数
	public boolean hasSign; // 是否签过到
	public int visiblescore;	//是否显示班级教学活动评价
	public boolean showThesis;  // 是否显示论文功能
	public String knowledgeId; // 事件触发节点，知识点id
	public int comeFrom; // 1:选修课，2:其他部分
	public int classscore; //是否展示评分
	public int information; //是否展示信息
	public int discuss; //是否展示讨论
	public int jobfinishcount; //已结束的章节任务点的数量
	public int roletype;
	public String invitecode; //邀请码
	public String cls2DbCUrl;
	public int indexorder; //排序
	public int allowdownload;
	public String cpi;
	public int isfiled; //班级是否归档

	public Clazz(){}
	@Override
	public String appendUrlParms() {
		// The suffix is ",course.fields(" plus whatever JsonBeanParser reports as Course's field
		// names, closed with ")".
		return ",course.fields("+new JsonBeanParser<>(Course.class).getFieldNames()+")";
	}

	/**
	 * Relies on clone, so with the default Object.clone the copy shares course and every other
	 * reference with the original. Null is returned only when clone throws.
	 */
	public Clazz copy(){
		try {
			return (Clazz) this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 班级状态的枚举描述
	 */
	public enum ClazzStatus {
		ClazzStatusOver("已结束");

		public String _value;

		private ClazzStatus(String value) {
			_value = value;
		}

		/**
		 * Matches on the display text, case-sensitively. A null or unmatched code finds no
		 * constant and returns null.
		 */
		public static ClazzStatus newInstance(String code) {
			for (ClazzStatus t : ClazzStatus.values()) {
				if (t._value.equals(code)) {
					return t;
				}
			}
			return null;
		}

	}

	/**
	 * 班级类型的枚举描述
	 */
	public enum ClazzType {
		ClazzTypeFree("FREE"), // 直接加入班级
		ClazzTypeApply("APPLY"), // 请求加入班级 需要审批
		ClazzTypeInviation("INVIATION"), // 邀请加入班级
		ClazzTypeImport("IMPORT"), // 以被别的班级导入
		ClazzTypeGlobal("GLOBAL"), // 全局班级
		ClazzTypeDefault("DEFAULT"); // 默认班级

		public String _value;

		private ClazzType(String value) {
			_value = value;
		}

		/**
		 * Exact, case-sensitive match on the code: "APPLY" yields ClazzTypeApply, while "apply" or
		 * null yields null.
		 */
		public static ClazzType newInstance(String code) {
			for (ClazzType t : ClazzType.values()) {
				if (t._value.equals(code)) {
					return t;
				}
			}
			return null;
		}

	}
	
	/**
	 * Only id is compared. TextUtils.equals treats two null ids as equal, so two classes without
	 * ids are equal whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		} else if (object == null || Clazz.class != object.getClass()) {
			return false;
		} else {
			Clazz clazz = (Clazz) object;
			return TextUtils.equals(this.id, clazz.id);
		}
	}
	public static final Parcelable.Creator<Clazz> CREATOR = new Creator<Clazz>() {

		@Override
		public Clazz createFromParcel(Parcel source) {
			return new Clazz(source);
		}

		@Override
		public Clazz[] newArray(int size) {
			return new Clazz[size];
		}
	};
	/**
	 * course is replaced by the parser result, so the default new Course() is lost and course may
	 * end up null. The "coursesetting" key is read from this class's JSON, not from the nested
	 * course, and it is attached only when a course was parsed.
	 */
	@Override
	public void parseJsonData() {
		JsonBeanParser<Course> courseParser = new JsonBeanParser<>(Course.class);
		JSONObject jsonObject = getJsonData();
		course = courseParser.parseFirstField(jsonObject, "course");
		if(jsonObject != null && jsonObject.has("coursesetting")){
			CourseSetting cs = JsonParser.getInstance().fromJson(jsonObject.optString("coursesetting").toString(), CourseSetting.class);			
			if(course!=null){
				course.coursesetting = cs;
			}
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Every write here has a matching read in the Parcel constructor below. Adding, removing or
	 * reordering a field on one side only shifts every later read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.courseid);
		dest.writeString(this.creatorname);
		dest.writeString(this.speakerid);
		dest.writeString(this.speakername);
		dest.writeString(this.bbsid);
		dest.writeString(this.chatid);
		dest.writeInt(this.studentcount);
		dest.writeInt(this.isretire);
		dest.writeInt(this.isthirdaq);
		dest.writeByte(isstart ? (byte) 1 : (byte) 0);
		dest.writeLong(this.begindate);
		dest.writeInt(this.state);
		dest.writeLong(this.lastUnreadTime);
		dest.writeInt(this.unReadNum);
		dest.writeByte(this.hasSign ? (byte) 1 : (byte) 0);
		dest.writeInt(visiblescore);
		dest.writeByte(this.showThesis ? (byte) 1 : (byte) 0);
		dest.writeString(this.knowledgeId);
		dest.writeInt(this.comeFrom);
		dest.writeInt(classscore);
		dest.writeInt(information);
		dest.writeInt(discuss);
		dest.writeInt(jobfinishcount);
		dest.writeInt(roletype);
		// Course.writeToParcel writes its clazzList of Clazz objects, and each of those writes its
		// course again, so the list is cleared first to stop that recursion. This also empties
		// clazzList on the live course object.
		if(course!=null)
			course.clazzList = null; // 除去clazzlist 避免死循环
		dest.writeParcelable(this.course, flags);
		dest.writeString(invitecode);
		dest.writeString(cls2DbCUrl);
		dest.writeInt(indexorder);
		dest.writeInt(allowdownload);
		dest.writeString(cpi);
		dest.writeInt(isfiled);
	}
	/**
	 * Booleans were written as single bytes, so any nonzero byte reads back as true.
	 */
	public Clazz(Parcel parcel) {
		this.id = parcel.readString();
		this.name = parcel.readString();
		this.courseid = parcel.readString();
		this.creatorname = parcel.readString();
		this.speakerid = parcel.readString();
		this.speakername = parcel.readString();
		this.bbsid = parcel.readString();
		this.chatid = parcel.readString();
		this.studentcount = parcel.readInt();
		this.isretire = parcel.readInt();
		this.isthirdaq = parcel.readInt();
		this.isstart = parcel.readByte() != 0;
		this.begindate = parcel.readLong();
		this.state = parcel.readInt();
		this.lastUnreadTime = parcel.readLong();
		this.unReadNum = parcel.readInt();
		this.hasSign = parcel.readByte() != 0;
		this.visiblescore = parcel.readInt();
		this.showThesis = parcel.readByte() != 0;
		this.knowledgeId = parcel.readString();
		this.comeFrom = parcel.readInt();
		this.classscore = parcel.readInt();
		this.information = parcel.readInt();
		this.discuss = parcel.readInt();
		this.jobfinishcount = parcel.readInt();
		this.roletype = parcel.readInt();
		// Yields null when a null course was written.
		this.course = parcel.readParcelable(Course.class.getClassLoader());
		this.invitecode = parcel.readString();
		this.cls2DbCUrl = parcel.readString();
		this.indexorder = parcel.readInt();
		this.allowdownload = parcel.readInt();
		this.cpi = parcel.readString();
		this.isfiled = parcel.readInt();
	}
	
}
