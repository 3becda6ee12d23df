/*
 * Adds a name and a content body to BaseGearBean; serialVersionUID pins its serialized form.
 */
package com.elnoren.misavio.common.model;

/**
 * 课程的静态文章(课程介绍等)
 */
public class Article extends BaseGearBean {
	public static final long serialVersionUID = 2097428316358017762L;
	public String name;
	public String content;
}
