/*
 * Stores each course as JSON in one private SharedPreferences file, keyed by the course id.
 */
package app.course.api.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.misavio.common.model.Course;

import json.gson.GsonProvider;

/**
 * The last loaded state of each course, kept on the device so a course page can show it before
 * the server answers.
 */
public class CourseCache {

    private static final String PREFS = "course_cache";
    private static CourseCache instance;

    private final SharedPreferences prefs;

    /**
     * One instance per process, built from the application context so no activity is held.
     */
    public static synchronized CourseCache getInstance(Context context) {
        if (instance == null) {
            instance = new CourseCache(context.getApplicationContext());
        }
        return instance;
    }

    CourseCache(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void save(Course course) {
        // Courses without an id are not saved, since the id is the key.
        if (course == null || course.id == null) {
            return;
        }
        // apply writes to disk in the background, while a following get already sees the new
        // value.
        prefs.edit().putString(course.id, GsonProvider.toJson(course)).apply();
    }

    /** The saved course, or null. */
    public Course get(String courseId) {
        String json = courseId == null ? null : prefs.getString(courseId, null);
        if (json == null) {
            return null;
        }
        try {
            return GsonProvider.fromJson(json, Course.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void remove(String courseId) {
        prefs.edit().remove(courseId).apply();
    }
}
