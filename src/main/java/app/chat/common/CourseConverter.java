package app.chat.common;

import com.elnoren.misavio.common.model.Course;

import app.chat.model.util.CourseUtils;

/**
 * Turns a loaded course into the light copy passed between screens.
 */
public final class CourseConverter {

    private CourseConverter() {
    }

    public static Course convert(Course course) {
        return CourseUtils.copyCourseBasic(course);
    }
}
