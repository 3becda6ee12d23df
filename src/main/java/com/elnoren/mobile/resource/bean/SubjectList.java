/*
 * Wraps a list of Subject in a single data field, which is null until it is set.
 */
package com.elnoren.mobile.resource.bean;

import com.elnoren.mobile.resource.Subject;
import java.util.List;

/**
 * The special topics of a course.
 */
public class SubjectList {
    public List<Subject> data;

    public List<Subject> getData() {
        return data;
    }

    public void setData(List<Subject> data) {
        this.data = data;
    }
}
