package app.attachment.select;

import android.app.Activity;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

import app.course.data.ResourceSelection;

/**
 * Lets the user pick one folder (or resource) of a course's resource library: the library opens
 * in pick mode and the first picked item comes back to the callback.
 */
public final class ResourcePicker {

    public interface ResourceCallback {
        void onPicked(Resource resource);
    }

    /** Pick mode: single choice. */
    public static final int SELECT_MODE_SINGLE = TeacherResourceFragment.MODE_SELECT;

    private ResourcePicker() {
    }

    public static void pickResource(Activity activity, String courseId, String courseName, final ResourceCallback callback) {
        ResourceSelection.startFolderList(activity, "0", courseId, "", true, courseName, 0, SELECT_MODE_SINGLE, true, 0,
                new ResourceSelection.ResultCallback2() {
                    @Override
                    public void onResult(List<Resource> list) {
                        if (callback != null && list != null && !list.isEmpty()) {
                            callback.onPicked(list.get(0));
                        }
                    }
                });
    }
}
