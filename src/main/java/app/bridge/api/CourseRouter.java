/*
 * Declares the pages the note editors and member pickers open for course tasks, media and file
 * pickers, group selection and member picks, plus a no-op DEFAULT. Most calls take an Activity or
 * Object host, an optional Fragment, a Bundle of extras and a request code. The opened page
 * answers the component that started it, so CourseRouterImpl leaves onActivityResult empty. For
 * Object hosts, CourseRouterImpl resolves an Activity through BridgeStarter.activityOf, preferring
 * the fragment's activity.
 */
package app.bridge.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import java.util.ArrayList;
import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * Seam: Opens course, resource and attachment-picker pages from the editors and member pickers.
 * DEFAULT does nothing and answers false/0/null.
 */
public interface CourseRouter {

    /**
     * The four course-page calls share one shape: courseId and classId pick the course and bundle
     * carries extra keys. In CourseRouterImpl only openCourseList replaces a null bundle with an
     * empty one.
     */
    void openClassCourse(Activity activity, Fragment fragment, String courseId, String classId, Bundle bundle, int requestCode);
    void openRecordPage(Activity activity, Fragment fragment, String courseId, String classId, Bundle bundle, int requestCode);
    void openCameraPage(Activity activity, Fragment fragment, String courseId, String classId, Bundle bundle, int requestCode);
    void openCourseList(Activity activity, Fragment fragment, String courseId, String classId, Bundle bundle, int requestCode);
    /**
     * With a fragment attached to an activity, that activity is used; otherwise host must be an
     * Activity, or null is handed on.
     */
    void openTorviLin(Object host, Fragment fragment, Bundle bundle, int requestCode);
    /**
     * There is no request code, so results reach listener. CourseRouterImpl accepts it only as a
     * ContactCallback, and opens nothing for any other listener or for a host that is not an
     * Activity.
     */
    void openGroupSelect(Object host, Object listener);
    /**
     * maxSelect, existing, pos and left pass to the launcher unchanged, and how they are read is
     * left to it.
     */
    void openImagePicker(Object host, Fragment fragment, int requestCode, int maxSelect, ArrayList<Parcelable> existing, int pos, int left);
    /**
     * callback is untyped; CourseRouterImpl passes null when it is not a ChooserCallback, and the
     * page still opens.
     */
    void openFilePicker(Object host, Fragment fragment, int requestCode, Object callback);
    void openAudioPicker(Object host, Fragment fragment, Bundle bundle, int requestCode);
    void openPicker(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    /**
     * This is the Context variant without a Fragment. CourseRouterImpl needs an Activity context
     * and non-null args, reads "courseId" and "classId" from args and always uses request code 0.
     */
    void open(Context context, Bundle args);
    /**
     * CourseRouterImpl ignores args and uses only the person's puid; a null person or an
     * unresolved activity opens nothing.
     */
    void pickMember(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle args, int requestCode);
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Holds no state, so one shared instance serves all callers.
     */
    CourseRouter DEFAULT = new NoOpCourseRouter();

    /**
     * Every body is empty, so no page opens and every argument, null included, is ignored.
     */
    class NoOpCourseRouter implements CourseRouter {
        @Override public void openClassCourse(Activity activity, Fragment fragment, String courseId, String classId, Bundle bundle, int requestCode) { }
        @Override public void openRecordPage(Activity activity, Fragment fragment, String courseId, String classId, Bundle bundle, int requestCode) { }
        @Override public void openCameraPage(Activity activity, Fragment fragment, String courseId, String classId, Bundle bundle, int requestCode) { }
        @Override public void openCourseList(Activity activity, Fragment fragment, String courseId, String classId, Bundle bundle, int requestCode) { }
        @Override public void openTorviLin(Object host, Fragment fragment, Bundle bundle, int requestCode) { }
        @Override public void openGroupSelect(Object host, Object listener) { }
        @Override public void openImagePicker(Object host, Fragment fragment, int requestCode, int maxSelect, ArrayList<Parcelable> existing, int pos, int left) { }
        @Override public void openFilePicker(Object host, Fragment fragment, int requestCode, Object callback) { }
        @Override public void openAudioPicker(Object host, Fragment fragment, Bundle bundle, int requestCode) { }
        @Override public void openPicker(Activity activity, Fragment fragment, Bundle bundle, int requestCode) { }
        @Override public void open(Context context, Bundle args) { }
        @Override public void pickMember(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle args, int requestCode) { }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    }
}
