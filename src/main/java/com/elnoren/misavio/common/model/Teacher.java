/*
 * Adds a person id and a name to BaseGearBean, with a fixed serialVersionUID.
 */
package com.elnoren.misavio.common.model;

/**
 * 课程的教师团队成员
 */
public class Teacher extends BaseGearBean {
	public static final long serialVersionUID = 5170338170046271431L;
	public String personid;
	public String personname;
}
