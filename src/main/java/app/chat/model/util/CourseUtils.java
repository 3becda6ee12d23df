package app.chat.model.util;

import com.elnoren.misavio.common.model.Course;

/**
 * Course helpers.
 */
public final class CourseUtils {

    private CourseUtils() {
    }

    /**
     * A light copy of the course for passing to another screen: its identity, name, cover, role and
     * settings, without the chapter and class lists.
     */
    public static Course copyCourseBasic(Course course) {
        if (course == null) {
            return null;
        }
        Course c = new Course();
        c.id = course.id;
        c.name = course.name;
        c.imageurl = course.imageurl;
        c.teacherfactor = course.teacherfactor;
        c.createrid = course.createrid;
        c.role = course.role;
        c.roletype = course.roletype;
        c.personid = course.personid;
        c.isMirror = course.isMirror;
        c.mappingcourseid = course.mappingcourseid;
        c.objectid = course.objectid;
        c.bbsid = course.bbsid;
        c.coursesetting = course.coursesetting;
        return c;
    }
}
