/*
 * Builds string keys for a course-group class item from its prefixed class and course ids, joined
 * by commas. buildKey is the entry point: it rejects a null item and dispatches on an int kind to
 * the specific builders. Apart from buildKey, the builders do not check the item for null.
 * buildKeyWithClass takes the class id from the caller instead of from the item.
 */
package app.group.classid;

import android.text.TextUtils;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;

import app.net.http2.StringUtils3;

public class ClassIdHelper {
    
    // Builds the key for the given kind (see KeyKind); unknown kinds give an empty key.
    public static String buildKey(CourseGroupClassItem classItem, int kind) {
        if (classItem == null) return "";
        
        // KIND_CLASS and KIND_ALT share one builder, so both kinds give the same key for the same
        // item.
        switch (kind) {
            case KeyKind.KIND_CLASS:
            case KeyKind.KIND_ALT:
                return buildClassOrCourseKey(classItem);
            case KeyKind.KIND_FULL:
                return buildFullKey(classItem);
            case KeyKind.KIND_DEFAULT:
                return buildDefaultKey(classItem);
            default:
                return "";
        }
    }
    
    // A class id of "-1" means the item has no class, so no full key exists.
    public static String buildFullKey(CourseGroupClassItem classItem) {
        if (StringUtils3.isEqual(classItem.getClassId(), "-1")) return "";
        // Example: class id "7" and course id "3" give "classId0000001,classId7,courseId3".
        return KeyConstants.FULL_CLASS_PREFIX + KeyConstants.SEPARATOR +
               KeyConstants.CLASS_ID_PREFIX + classItem.getClassId() + KeyConstants.SEPARATOR +
               KeyConstants.COURSE_ID_PREFIX + classItem.getCourseId();
    }
    
    public static String buildDefaultKey(CourseGroupClassItem classItem) {
        // The default key is identical to the full key, so an item whose class id is "-1" also
        // gets an empty default key.
        return buildFullKey(classItem);
    }
    
    public static String buildKeyWithClass(CourseGroupClassItem classItem, String classId) {
        if (TextUtils.isEmpty(classId)) return "";
        // A null item or an empty course id leaves the key ending in "courseId" with nothing after
        // it.
        String courseId = classItem != null && !TextUtils.isEmpty(classItem.getCourseId()) 
            ? classItem.getCourseId() : "";
        // Unlike buildFullKey, the class id is inserted without CLASS_ID_PREFIX, so "12" gives
        // "classId0000001,12,courseId3".
        return KeyConstants.FULL_CLASS_PREFIX + KeyConstants.SEPARATOR +
               classId + KeyConstants.SEPARATOR +
               KeyConstants.COURSE_ID_PREFIX + courseId;
    }
    
    // Falls back to the course key when the item has no class ("-1").
    public static String buildClassOrCourseKey(CourseGroupClassItem classItem) {
        // Example: class id "-1" and course id "3" give "courseId3", while class id "7" gives
        // "classId7".
        return StringUtils3.isEqual(classItem.getClassId(), "-1")
            ? KeyConstants.COURSE_ID_PREFIX + classItem.getCourseId()
            : KeyConstants.CLASS_ID_PREFIX + classItem.getClassId();
    }

    public static class KeyType {
        public static final int TYPE_CLASS = 0;
        public static final int TYPE_FULL = 1;
        public static final int TYPE_DEFAULT = 2;
        public static final int TYPE_ALT = 3;
    }
    
    /**
     * Each KeyKind value equals the matching KeyType value, so either set of constants selects the
     * same case in buildKey.
     */
    public static class KeyKind {
        public static final int KIND_CLASS = KeyType.TYPE_CLASS;
        public static final int KIND_FULL = KeyType.TYPE_FULL;
        public static final int KIND_DEFAULT = KeyType.TYPE_DEFAULT;
        public static final int KIND_ALT = KeyType.TYPE_ALT;
    }
    
    public static class KeyConstants {
        public static final String COURSE_ID_PREFIX = "courseId";
        public static final String CLASS_ID_PREFIX = "classId";
        public static final String FULL_CLASS_PREFIX = "classId0000001";
        public static final String SEPARATOR = ",";
    }
}
