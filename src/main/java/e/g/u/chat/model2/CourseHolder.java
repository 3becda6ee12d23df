/*
 * Wraps one AttChatCourse value passed at construction and hands it back through getCourse.
 */
package e.g.u.chat.model2;

import com.elnoren.mobile.attachment.model.AttChatCourse;

public class CourseHolder {
    public AttChatCourse course;

    public CourseHolder(AttChatCourse course) {
        this.course = course;
    }


    public AttChatCourse getCourse() {
        return course;
    }
}
