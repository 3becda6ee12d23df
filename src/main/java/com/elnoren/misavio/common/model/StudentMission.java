/*
 * One mission as the student sees it, with group, type, state, names and links. Apart from
 * setIsLook, every field is read-only.
 */
package com.elnoren.misavio.common.model;

import java.util.HashMap;

/**
 * 学生看到的一条课程任务(活动)
 */
public class StudentMission {
	private String id;
	private long groupId;
	private int activeType;
	private int status; // 1: 进行中
	private int isLook; // 0: 未读
	private long startTime;
	private String nameOne;
	private String nameTwo;
	private String picUrl;
	private String url;
	private String extraInfo;
	/**
	 * An untyped HashMap, so callers must cast its keys and values themselves.
	 */
	private HashMap description;

	public String getId() {
		return id;
	}

	public long getGroupId() {
		return groupId;
	}

	public int getActiveType() {
		return activeType;
	}

	public int getStatus() {
		return status;
	}

	public int getIsLook() {
		return isLook;
	}

	/**
	 * The only setter, which lets a caller mark the mission as read locally without fetching it
	 * again.
	 */
	public void setIsLook(int isLook) {
		this.isLook = isLook;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getNameOne() {
		return nameOne;
	}

	public String getNameTwo() {
		return nameTwo;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public HashMap getDescription() {
		return description;
	}
}
