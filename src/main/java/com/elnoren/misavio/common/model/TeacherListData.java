/*
 * A reply holding a result code, a message, and two lists of StudentClassMember, one for teachers
 * and one for assistants. Only result can be changed after construction.
 */
package com.elnoren.misavio.common.model;

import java.util.List;

/**
 * 课程教师团队：教师和助教
 */
public class TeacherListData {
	private int result;
	private String msg;
	private List<StudentClassMember> teamTeacherData;
	private List<StudentClassMember> teamAssistantData;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public List<StudentClassMember> getTeamTeacherData() {
		return teamTeacherData;
	}

	public List<StudentClassMember> getTeamAssistantData() {
		return teamAssistantData;
	}
}
