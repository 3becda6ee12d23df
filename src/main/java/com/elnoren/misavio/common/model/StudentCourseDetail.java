/*
 * One group on the "more" page, holding a title, right-hand text and its list of Content rows.
 */
package com.elnoren.misavio.common.model;

import java.util.List;

/**
 * 学生课程"更多"页的一组内容：标题、右侧说明和子项
 */
public class StudentCourseDetail {
	private String title;
	private String right;
	private List<Content> subtitle;

	public String getTitle() {
		return title;
	}

	public String getRight() {
		return right;
	}

	public List<Content> getSubtitle() {
		return subtitle;
	}
}
