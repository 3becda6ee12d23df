package com.elnoren.mobile.course.bean;

import com.elnoren.mobile.misavio.model.CourseBaseResponse;

/**
 * 课程备课(使用次数)的响应
 */
public class CoursePrepareResponse extends CourseBaseResponse {
}
