/*
 * Read-only record of a featured course with its id, name, image, teacher text and URL; there are
 * no setters.
 */
package com.elnoren.misavio.common.model;

/**
 * 收藏到资源里的精品课程
 */
public class ExcellentCourse {
	private String courseId;
	private String name;
	private String imageurl;
	private String teacherfactor;
	private String url;

	public String getCourseId() {
		return courseId;
	}

	public String getName() {
		return name;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getTeacherfactor() {
		return teacherfactor;
	}

	public String getUrl() {
		return url;
	}
}
