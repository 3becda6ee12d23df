/*
 * One activity page, with its picture path and a linked topic, returned by read-only getters.
 */
package com.elnoren.misavio.common.model;

/**
 * 课堂PPT中的一个活动页
 */
public class LessonActive {
	/**
	 * Kept as a String, so compare it as text (for example "26"), not as an int.
	 */
	private String active_type; // 26: 图片页, 5: 话题
	private String viewPicPath;
	private ActiveTopic otherinfo;

	public String getActive_type() {
		return active_type;
	}

	public String getViewPicPath() {
		return viewPicPath;
	}

	public ActiveTopic getOtherinfo() {
		return otherinfo;
	}
}
