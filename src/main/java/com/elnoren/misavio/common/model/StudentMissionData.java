/*
 * Pairs one group with its missions; both fields are mutable, and childList may be null.
 */
package com.elnoren.misavio.common.model;

import java.util.List;

/**
 * 一个分组和它下面的任务
 */
public class StudentMissionData {
	private StudentMissionGroup group;
	private List<StudentMission> childList;

	public StudentMissionGroup getGroup() {
		return group;
	}

	public void setGroup(StudentMissionGroup group) {
		this.group = group;
	}

	public List<StudentMission> getChildList() {
		return childList;
	}

	public void setChildList(List<StudentMission> childList) {
		this.childList = childList;
	}
}
