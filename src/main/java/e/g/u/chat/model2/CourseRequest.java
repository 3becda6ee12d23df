/*
 * Bundles a Context, a name, an integer type and an optional AttChatCourse. All values are set at
 * construction and read through getters, with no setters.
 */
package e.g.u.chat.model2;

import android.content.Context;

import com.elnoren.mobile.attachment.model.AttChatCourse;

public class CourseRequest {

    public Context context;
    public String name;
    public int type;
    public AttChatCourse course;

    public CourseRequest(Context context, String name, AttChatCourse course, int type) {
        this.context = context;
        this.name = name;
        this.course = course;
        this.type = type;
    }

    public AttChatCourse getCourse() {
        return course;
    }

    /**
     * This constructor omits the course, so getCourse returns null for requests built with it.
     */
    public CourseRequest(Context context, String name, int type) {
        this.context = context;
        this.name = name;
        this.type = type;
    }
    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
