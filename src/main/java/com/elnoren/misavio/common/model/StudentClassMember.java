/*
 * One member row that also serves as a group header, depending on type. uid and userId are kept as
 * separate ids.
 */
package com.elnoren.misavio.common.model;

/**
 * 班级成员(学生、教师或助教)；type为1的成员是分组的标题行
 */
public class StudentClassMember {
	private String uid;
	private String userId;
	private String name;
	private String loginName;
	private String img;
	/**
	 * The integral value is held as a String, not a number.
	 */
	private String integral;
	private int type;

	public String getUid() {
		return uid;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getImg() {
		return img;
	}

	public String getIntegral() {
		return integral;
	}

	public int getType() {
		return type;
	}

	/**
	 * type is the only field with a setter, so callers can turn a row into a header row after it
	 * is built.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
