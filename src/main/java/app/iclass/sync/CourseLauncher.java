/*
 * Parses the course info JSON of an attachment and starts a course screen from it. openCourse
 * passes a Course to the teacher course activity. openStudentCourse wraps the same Course in a
 * Clazz with the class and forum ids for the student course activity. When parsing fails, nothing
 * is started.
 */
package app.iclass.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.misavio.aphone.ui.course.StudentCourseActivity;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.misavio.ui.TeacherCourseActivity;

import json.JsonParser;

/**
 * Opens the course of a course attachment from its course info JSON (course and class ids, name,
 * cover): a teacher gets the course page, a student the class of the course.
 */
public class CourseLauncher {

    public static void openCourse(Context context, String courseInfoJson) {
        AttCourseInfo info = parse(courseInfoJson);
        // A RuntimeException while parsing makes parse return null, so nothing is started.
        if (info == null) {
            return;
        }
        Intent intent = new Intent(context, TeacherCourseActivity.class);
        // The cast selects the Parcelable overload of putExtra for the course built by toCourse.
        intent.putExtra("course", (Parcelable) toCourse(info));
        context.startActivity(intent);
    }

    public static void openStudentCourse(Context context, String courseInfoJson) {
        AttCourseInfo info = parse(courseInfoJson);
        if (info == null) {
            return;
        }
        Clazz clazz = new Clazz();
        clazz.id = info.getClassid();
        clazz.courseid = info.getCourseid();
        clazz.bbsid = info.getBbsid();
        clazz.course = toCourse(info);
        Intent intent = new Intent(context, StudentCourseActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        context.startActivity(intent);
    }

    private static AttCourseInfo parse(String json) {
        try {
            return JsonParser.fromJson(json, AttCourseInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Course toCourse(AttCourseInfo info) {
        Course course = new Course();
        course.id = info.getCourseid();
        course.name = info.getCoursename();
        course.imageurl = info.imageurl;
        course.teacherfactor = info.getTeacherfactor();
        return course;
    }
}
