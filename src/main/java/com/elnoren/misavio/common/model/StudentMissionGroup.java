/*
 * A mission group with a long id; only the name can be changed.
 */
package com.elnoren.misavio.common.model;

/**
 * 学生任务列表的分组
 */
public class StudentMissionGroup {
	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
