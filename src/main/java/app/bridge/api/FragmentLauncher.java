/*
 * Declares a launcher for many screens; most methods take the Activity and Fragment to launch
 * from. Most also end in an int request code, while the group variants insert a group id and tag
 * before the Bundle. Others carry a JCameraConfig, an anchor View, a picker selection or a typed
 * callback instead. observeResults takes a Fragment and an Observer of a List of Object. DEFAULT
 * is a shared implementation that does nothing.
 */
package app.bridge.api;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import app.callback.ChooserCallback;
import app.callback.ContactCallback;
import app.callback.CourseChapterCallback;

import com.elnoren.mobile.group.bean.JCameraConfig;

import java.util.ArrayList;
import java.util.List;

public interface FragmentLauncher {

    /**
     * Base form: an extras Bundle plus an int request code, the same shape used by launchDetail,
     * launchEditor, launchViewer and launchShare.
     */
    void launchWithBundle(Activity activity, Fragment fragment, Bundle extras, int requestCode);

    void launchDetail(Activity activity, Fragment fragment, Bundle extras, int requestCode);

    /**
     * Group form of launchDetail, with groupId and tag before the Bundle and request code.
     * launchEditorGroup, launchViewerGroup, launchShareGroup, launchNotice, launchSettings,
     * launchProfile and launchGroup use this exact order, and since both are Strings a swapped
     * groupId and tag still compiles.
     */
    void launchDetailGroup(Activity activity, Fragment fragment,
                          String groupId, String tag, Bundle extras, int requestCode);

    void launchEditor(Activity activity, Fragment fragment, Bundle params, int requestCode);

    void launchEditorGroup(Activity activity, Fragment fragment,
                          String groupId, String tag, Bundle params, int requestCode);

    void launchViewer(Activity activity, Fragment fragment, Bundle extras, int requestCode);

    void launchViewerGroup(Activity activity, Fragment fragment,
                          String groupId, String tag, Bundle extras, int requestCode);

    void launchShare(Activity activity, Fragment fragment, Bundle params, int requestCode);

    void launchShareGroup(Activity activity, Fragment fragment,
                         String groupId, String tag, Bundle extras, int requestCode);

    /**
     * Takes a JCameraConfig in place of the extras Bundle.
     */
    void launchCamera(Activity activity, Fragment fragment,
                     JCameraConfig config, int requestCode);

    /**
     * Requires a FragmentActivity rather than a plain Activity, and takes an id and title instead
     * of a request code.
     */
    void launchFromActivity(FragmentActivity activity, Fragment fragment,
                           String id, String title);

    /**
     * cameraId is an int here, while launchGroupWithCallback takes its cameraId as a String.
     */
    void launchFromView(Activity activity, Fragment fragment,
                       View anchorView, int cameraId, int mode);

    /**
     * Picker inputs: a maximum selection count, a mode, the already selected items as a Parcelable
     * list, flags and a request code; all are ints except the list.
     */
    void launchPicker(Activity activity, Fragment fragment, int maxSelect,
                     int mode, ArrayList<Parcelable> selected,
                     int flags, int requestCode);

    void launchNotice(Activity activity, Fragment fragment,
                     String groupId, String tag, Bundle extras, int requestCode);

    void launchSettings(Activity activity, Fragment fragment,
                       String groupId, String tag, Bundle extras, int requestCode);

    void launchProfile(Activity activity, Fragment fragment,
                      String groupId, String tag, Bundle extras, int requestCode);

    void launchGroup(Activity activity, Fragment fragment,
                    String groupId, String tag, Bundle extras, int requestCode);

    /**
     * Reports through a ChooserCallback rather than a request code; launchGroupChooser is the
     * group form with groupId, tag and a Bundle.
     */
    void launchChooser(Activity activity, Fragment fragment,
                      int mode, ChooserCallback callback);

    /**
     * Results come through the Observer as an untyped List of Object, so receivers must cast each
     * element themselves.
     */
    void observeResults(Fragment fragment, Observer<List<Object>> observer);

    /**
     * Takes only an Activity and a ContactCallback, with no Fragment and no request code.
     */
    void launchWithListener(Activity activity, ContactCallback callback);

    /**
     * Takes String cameraId and examId plus a CourseChapterCallback instead of a request code.
     */
    void launchGroupWithCallback(Activity activity, Fragment fragment,
                                String cameraId, String examId,
                                Bundle extras, CourseChapterCallback callback);

    void launchGroupChooser(Activity activity, Fragment fragment,
                           String groupId, String tag,
                           Bundle extras, ChooserCallback callback);

    FragmentLauncher DEFAULT = new NoOpFragmentLauncher();

    /**
     * Every method ignores its arguments, so with DEFAULT no screen starts and no callback or
     * Observer is ever invoked.
     */
    class NoOpFragmentLauncher implements FragmentLauncher {
        @Override public void launchWithBundle(Activity activity, Fragment fragment, Bundle extras, int requestCode) { /* no-op */ }
        @Override public void launchDetail(Activity activity, Fragment fragment, Bundle extras, int requestCode) { /* no-op */ }
        @Override public void launchDetailGroup(Activity activity, Fragment fragment, String groupId, String tag, Bundle extras, int requestCode) { /* no-op */ }
        @Override public void launchEditor(Activity activity, Fragment fragment, Bundle params, int requestCode) { /* no-op */ }
        @Override public void launchEditorGroup(Activity activity, Fragment fragment, String groupId, String tag, Bundle params, int requestCode) { /* no-op */ }
        @Override public void launchViewer(Activity activity, Fragment fragment, Bundle extras, int requestCode) { /* no-op */ }
        @Override public void launchViewerGroup(Activity activity, Fragment fragment, String groupId, String tag, Bundle extras, int requestCode) { /* no-op */ }
        @Override public void launchShare(Activity activity, Fragment fragment, Bundle params, int requestCode) { /* no-op */ }
        @Override public void launchShareGroup(Activity activity, Fragment fragment, String groupId, String tag, Bundle extras, int requestCode) { /* no-op */ }
        @Override public void launchCamera(Activity activity, Fragment fragment, JCameraConfig config, int requestCode) { /* no-op */ }
        @Override public void launchFromActivity(FragmentActivity activity, Fragment fragment, String id, String title) { /* no-op */ }
        @Override public void launchFromView(Activity activity, Fragment fragment, View anchorView, int cameraId, int mode) { /* no-op */ }
        @Override public void launchPicker(Activity activity, Fragment fragment, int maxSelect, int mode, ArrayList<Parcelable> selected, int flags, int requestCode) { /* no-op */ }
        @Override public void launchNotice(Activity activity, Fragment fragment, String groupId, String tag, Bundle extras, int requestCode) { /* no-op */ }
        @Override public void launchSettings(Activity activity, Fragment fragment, String groupId, String tag, Bundle extras, int requestCode) { /* no-op */ }
        @Override public void launchProfile(Activity activity, Fragment fragment, String groupId, String tag, Bundle extras, int requestCode) { /* no-op */ }
        @Override public void launchGroup(Activity activity, Fragment fragment, String groupId, String tag, Bundle extras, int requestCode) { /* no-op */ }
        @Override public void launchChooser(Activity activity, Fragment fragment, int mode, ChooserCallback callback) { /* no-op */ }
        @Override public void observeResults(Fragment fragment, Observer<List<Object>> observer) { /* no-op */ }
        @Override public void launchWithListener(Activity activity, ContactCallback callback) { /* no-op */ }
        @Override public void launchGroupWithCallback(Activity activity, Fragment fragment, String cameraId, String examId, Bundle extras, CourseChapterCallback callback) { /* no-op */ }
        @Override public void launchGroupChooser(Activity activity, Fragment fragment, String groupId, String tag, Bundle extras, ChooserCallback callback) { /* no-op */ }
    }
}
