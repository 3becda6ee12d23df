package com.elnoren.mobile.course.bean;

import com.elnoren.mobile.misavio.model.CourseBaseResponse;

/**
 * 课程状态(开放或结课)的响应
 */
public class CourseMoocResponse extends CourseBaseResponse {
}
