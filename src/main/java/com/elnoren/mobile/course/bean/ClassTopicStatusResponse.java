package com.elnoren.mobile.course.bean;

import com.elnoren.mobile.misavio.model.CourseBaseResponse;

/**
 * 班级讨论的状态
 */
public class ClassTopicStatusResponse extends CourseBaseResponse {
}
