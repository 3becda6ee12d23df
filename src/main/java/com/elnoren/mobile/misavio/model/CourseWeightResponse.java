package com.elnoren.mobile.misavio.model;

/**
 * 课程成绩权重的响应
 */
public class CourseWeightResponse extends CourseBaseResponse {
}
