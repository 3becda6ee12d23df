/*
 * Carries a server reply of activity groups: a result code and the groups in data, while msg has
 * no getter.
 */
package com.elnoren.mobile.misavio;

import java.util.List;

/**
 * 课程活动分组列表的响应
 */
public class TaskGroupResponse {
    private int result;
    private String msg;
    private List<TaskGroup> data;

    public int getResult() {
        return result;
    }

    public List<TaskGroup> getData() {
        return data;
    }
}
