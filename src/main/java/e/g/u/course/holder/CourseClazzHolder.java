/*
 * Pairs a Course with a Clazz: each one-argument constructor sets only its own field and leaves
 * the other null until its setter runs, while the two-argument constructor sets both.
 */
package e.g.u.course.holder;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;

public class CourseClazzHolder {
    public Course course;
    public Clazz clazz;

    public CourseClazzHolder(Course course) {
        this.course = course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Course getCourse() {
        return course;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public CourseClazzHolder(Clazz clazz) {
        this.clazz = clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public CourseClazzHolder(Course course, Clazz clazz) {
        this.course = course;
        this.clazz = clazz;
    }
}
