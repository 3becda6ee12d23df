/*
 * Adds a name and a URL to BaseGearBean, with a fixed serialVersionUID.
 */
package com.elnoren.misavio.common.model;

/**
 * 教学课堂(课程下的一次课)
 */
public class TeachClass extends BaseGearBean {
	public static final long serialVersionUID = 7769251052356021418L;
	public String name;
	public String url;
}
