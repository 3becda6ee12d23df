package app.mobile.forward;

import android.content.Context;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.forward.SourceData;

import app.forward.AttachmentFactory;

/**
 * Shares a course for copying: a "course clone" card (attachment type 40) forwarded to a chat,
 * whose receiver can copy the course (CourseCloneMiddleActivity).
 */
public final class CourseForwarder {

    private CourseForwarder() {
    }

    /** The card for the course; null without a course. */
    public static Attachment buildCloneAttachment(Course course, CourseCloneJson cloneJson) {
        if (course == null) {
            return null;
        }
        AttCourseCloneInfo info = new AttCourseCloneInfo();
        info.setCourseId(course.id);
        info.setCourseName(course.name);
        info.setCourseLogo(course.imageurl);
        info.setCourseTeacher(course.teacherfactor);
        info.setCourseDescription(course.description);
        info.setCloneJson(cloneJson);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_COURSE_CLONE);
        attachment.setAttCourseCloneInfo(info);
        return attachment;
    }

    /** Opens the forward picker with the course card. type is kept for the caller (0: a chat). */
    public static void forwardCourse(Context context, Course course, CourseCloneJson cloneJson, int type) {
        Attachment attachment = buildCloneAttachment(course, cloneJson);
        if (attachment == null) {
            return;
        }
        SourceData data = new SourceData();
        // 9: a chat attachment.
        data.setSourceType(9);
        data.setChatAttachment(attachment);
        AttachmentFactory.forward(context, data);
    }
}
