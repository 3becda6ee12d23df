/*
 * Holds one course discussion's id, title and body text.
 */
package com.elnoren.mobile.course.bean;

/**
 * 课程讨论的详情
 */
public class DiscussionDetail {
    private String id;
    private String title;
    private String content;
}
