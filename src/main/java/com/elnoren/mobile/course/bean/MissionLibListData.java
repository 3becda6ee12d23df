/*
 * One page of a personal task library from the server: a result code, a message, the total page
 * count and the tasks on this page.
 */
package com.elnoren.mobile.course.bean;

import com.elnoren.mobile.misavio.ClassTask;

import java.util.List;

/**
 * 个人任务库的一页
 */
public class MissionLibListData {
    private int result;
    private String msg;
    private int totalPage;
    private List<ClassTask> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<ClassTask> getData() {
        return data;
    }
}
