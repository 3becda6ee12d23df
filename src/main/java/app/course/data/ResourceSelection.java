/*
 * Keeps a process-wide list of selected Resources and a single result listener in static fields.
 * This lets the code that starts folder browsing and FolderChildListActivity share them, while the
 * Intent carries only the CourseArgs. Starting a folder list installs the listener and empties the
 * list first. Selection changes then edit the list, with removal matching by resource key.
 * notifyResult hands a list to the listener once and then drops it, so only one selection flow can
 * be active; a new start replaces the previous listener.
 */
package app.course.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.misavio.aphone.ui.course.CourseArgs;
import com.elnoren.misavio.aphone.ui.course.FolderChildListActivity;
import com.elnoren.mobile.resource.Resource;

import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourceSelection {

    /**
     * Static and mutable; setResources swaps the reference, so later adds go into the caller's
     * list.
     */
    public static List<Resource> resources = new ArrayList<>();

    /**
     * The single receiver for notifyResult; it is set by the start methods and cleared after each
     * delivery.
     */
    public static ResultCallback2 listener;
    public interface ResultCallback2{
        void onResult(List<Resource> list);
    }

    /**
     * No duplicate check is made: adding the same resource twice keeps two entries, and
     * removeResource then needs two calls to drop both.
     */
    public static void addResource(Resource resource) {
        resources.add(resource);
    }

    /**
     * Accepts null. clearResources tolerates a null list, but add and remove would then fail.
     */
    public static void setResources(List<Resource> rs) {
        resources = rs;
    }

    public static List<Resource> getResources() {
        return resources;
    }

    /**
     * A true flag appends even if the resource is already present. A false flag removes the first
     * entry with the same key.
     */
    public static void addOrRemoveResource(boolean selected, Resource resource) {
        if (selected) {
            resources.add(resource);
        } else {
            removeResource(resource);
        }
    }

    public static void removeResource(Resource resource) {
        Iterator<Resource> it = resources.iterator();
        while (it.hasNext()) {
            Resource r = it.next();
            // Entries match by getKey, not object identity. The loop breaks after the first match,
            // so at most one entry is removed per call.
            if (StringUtils3.equals(resource.getKey(), r.getKey())) {
                it.remove();
                break;
            }
        }
    }

    public static void clearResources() {
        if (resources != null) {
            resources.clear();
        }
    }

    /**
     * Starts the folder screen with a plain startActivity, so the selection comes back only
     * through the listener. Note that isMul is passed to setJustShow.
     */
    public static void startFolderList(Context context,
                                       String rootId,
                                       String courseId, String imageurl,
                                       boolean isTeacher, String title, int isMul, int selectMode, boolean isShowQuoteBtnFlag, int isMirror,
                                       ResultCallback2 listener) {
        Intent intent = new Intent(context, FolderChildListActivity.class);

        CourseArgs args = new CourseArgs();
        args.setTitle(title);
        args.setCourseId(courseId);
        args.setCourseName(imageurl);
        args.setShowToolBar(true);
        args.setShowSearchBar(true);
        args.setRootId(rootId);
        args.setShowQuoteButton(isShowQuoteBtnFlag);
        args.setIsMirror(isMirror);
        args.setTeacher(isTeacher);
        args.setJustShow(isMul);
        args.setSelectMode(selectMode);
        args.setTeacher(isTeacher);

        intent.putExtra("courseArgs", args);

        // The listener is stored and the list emptied before the screen starts, so the new screen
        // never sees an earlier flow's selection.
        ResourceSelection.listener = listener;

        ResourceSelection.clearResources();

        context.startActivity(intent);
    }

    public static void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Same setup as startFolderList, but started for a result. The activity also receives
     * requestCode on return, besides the listener.
     */
    public static void startFolderListForResult(Activity activity,
                                                String rootId,
                                                String courseId, String imageurl,
                                                boolean isTeacher, String title, int isMul,
                                                int selectMode, boolean isShowQuoteBtnFlag, int requestCode, int isMirror, ResultCallback2 listener) {
        Intent intent = new Intent(activity, FolderChildListActivity.class);

        CourseArgs args = new CourseArgs();
        args.setTitle(title);
        args.setCourseId(courseId);
        args.setCourseName(imageurl);
        args.setRootId(rootId);

        args.setShowQuoteButton(isShowQuoteBtnFlag);
        args.setIsMirror(isMirror);
        args.setTeacher(isTeacher);
        args.setJustShow(isMul);
        args.setShowToolBar(true);
        args.setShowSearchBar(true);

        args.setSelectMode(selectMode);
        args.setTeacher(isTeacher);

        intent.putExtra("courseArgs", args);

        ResourceSelection.listener = listener;
        ResourceSelection.clearResources();

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The listener is cleared even when none was set. A second call without a new start therefore
     * delivers nothing.
     */
    public static void notifyResult(List<Resource> list) {
        if (listener != null) {
            listener.onResult(list);
        }

        listener = null;
    }
}
