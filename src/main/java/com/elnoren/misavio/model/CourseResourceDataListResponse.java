/*
 * One page of course resources: a result code, the resource list, and the _from_ value returned as
 * it came.
 */
package com.elnoren.misavio.model;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * 课程资料列表的一页；_from_ 是下一页的游标
 */
public class CourseResourceDataListResponse {
    private int result;
    private String _from_;
    private List<Resource> data;

    public int getResult() {
        return result;
    }

    public String get_from_() {
        return _from_;
    }

    public List<Resource> getData() {
        return data;
    }
}
