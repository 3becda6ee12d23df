/*
 * One row of a flattened mission list, where type decides whether group or mission is meant. Both
 * references are plain fields, and nothing here enforces that only the matching one is set.
 */
package com.elnoren.misavio.common.model;

/**
 * 学生任务列表的一行：分组标题(type 24720)或任务(type 24721)
 */
public class CourseMissionItem {
	private int type;
	private StudentMissionGroup group;
	private StudentMission mission;
	/**
	 * The fold state is stored here; this class does not hide or show any rows based on it.
	 */
	private boolean fold;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public StudentMissionGroup getGroup() {
		return group;
	}

	public void setGroup(StudentMissionGroup group) {
		this.group = group;
	}

	public StudentMission getMission() {
		return mission;
	}

	public void setMission(StudentMission mission) {
		this.mission = mission;
	}

	public boolean isFold() {
		return fold;
	}

	public void setFold(boolean fold) {
		this.fold = fold;
	}
}
