/*
 * Plain field holder for one class on the chapter page; Course2 copies each of these fields into
 * the older Clazz model.
 */
package com.elnoren.misavio.aphone.ui.chapter.detail.bean;

/**
 * 章节详情页的班级
 */
public class Clazz2 {
    public String id;
    public String name;
    public int state; // 1: 已结课
    public boolean isstart; // 是否开课
    public int isfiled; // 1: 已归档
    public String chatid;
    public String bbsid;
    public int studentcount;
    public String invitecode;
}
