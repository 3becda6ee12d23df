package app.callback;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;

import java.util.ArrayList;

/**
 * Hears the chapters the user picked in a course.
 */
public interface CourseChapterCallback {

    void onChapterSelected(Course course, ArrayList<Knowledge> chapters);
}
