/*
 * Entry point that packs the class id, course id, title (stored under "className") and mirror flag
 * into extras and starts this activity. All screen behaviour comes from ClassGroupListActivity.
 */
package com.elnoren.mobile.misavio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 教师的班级管理：班级的分组和每组的学生。页面就是班级分组列表，这里只是课程页、群聊和网页用的入口。
 */
public class TeacherClassManagerActivity extends ClassGroupListActivity {

    public static void launch(Context context, String classId, String courseId, String title, int isMirror) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        bundle.putString("className", title);
        bundle.putInt("isMirror", isMirror);
        Intent intent = new Intent(context, TeacherClassManagerActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
