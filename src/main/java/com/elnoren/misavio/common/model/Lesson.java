/*
 * Adds a name and a URL to BaseGearBean, with a fixed serialVersionUID.
 */
package com.elnoren.misavio.common.model;

/**
 * 课程的一节课(教案)
 */
public class Lesson extends BaseGearBean {
	public static final long serialVersionUID = -4301739017528312946L;
	public String name;
	public String url;
}
