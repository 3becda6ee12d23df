/*
 * Both fields are private and have no accessors, so no other class can read them.
 */
package com.elnoren.misavio.common.model;

/**
 * 课程群聊里正在进行的公开课；调用方只判断它是否存在
 */
public class OpenClassInfo {
	private String id;
	private String name;
}
