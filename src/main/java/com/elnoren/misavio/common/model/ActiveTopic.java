/*
 * Read-only holder for a topic tied to a class activity; it has no setters, and LessonActive holds
 * one as otherinfo.
 */
package com.elnoren.misavio.common.model;

/**
 * 课堂活动关联的话题
 */
public class ActiveTopic {
	private String xzid; // 小组id
	private String htid; // 话题id
	private int type;
	private int sfbt;

	public String getXzid() {
		return xzid;
	}

	public String getHtid() {
		return htid;
	}

	public int getType() {
		return type;
	}

	public int getSfbt() {
		return sfbt;
	}
}
