package app.bridge.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;

import java.util.ArrayList;

import app.bridge.api.CourseRouter;
import app.bridge.api.FragmentLauncher;
import app.callback.ChooserCallback;
import app.callback.ContactCallback;
import app.note.detail2.MicroCourseListFragment;
import app.registry.ServiceRegistry;

/**
 * The editors' course/attachment pickers. Most calls are the course navigator's (slot N, CourseNavigator)
 * under the editors' names; the result of each page comes back to the fragment by its request code.
 */
public class CourseRouterImpl implements CourseRouter {

    private static FragmentLauncher launcher() {
        return ServiceRegistry.getFragmentLauncher();
    }

    /** Grading task page ("mark task"): the task-settings page of the course. */
    @Override
    public void openClassCourse(Activity activity, Fragment fragment, String courseId, String classId, Bundle bundle, int requestCode) {
        launcher().launchSettings(activity, fragment, courseId, classId, bundle, requestCode);
    }

    /** Record task page of the course (bundle "url_append" is appended to the page URL). */
    @Override
    public void openRecordPage(Activity activity, Fragment fragment, String courseId, String classId, Bundle bundle, int requestCode) {
        launcher().launchEditorGroup(activity, fragment, courseId, classId, bundle, requestCode);
    }

    /** Camera task page of the course (bundle "url_append" is appended to the page URL). */
    @Override
    public void openCameraPage(Activity activity, Fragment fragment, String courseId, String classId, Bundle bundle, int requestCode) {
        launcher().launchShareGroup(activity, fragment, courseId, classId, bundle, requestCode);
    }

    @Override
    public void openCourseList(Activity activity, Fragment fragment, String courseId, String classId, Bundle bundle, int requestCode) {
        launcher().launchGroup(activity, fragment, courseId, classId, bundle == null ? new Bundle() : bundle, requestCode);
    }

    /** Red packet ("attachs" = TorviLinParam): SendRedPacketFragment. */
    @Override
    public void openTorviLin(Object host, Fragment fragment, Bundle bundle, int requestCode) {
        launcher().launchViewer(BridgeStarter.activityOf(host, fragment), fragment, bundle, requestCode);
    }

    /** Group selector; the listener gets the selected groups (GroupSelectorHelper). */
    @Override
    public void openGroupSelect(Object host, Object listener) {
        Activity activity = BridgeStarter.activityOf(host, null);
        if (activity == null || !(listener instanceof ContactCallback)) {
            return;
        }
        launcher().launchWithListener(activity, (ContactCallback) listener);
    }

    @Override
    public void openImagePicker(Object host, Fragment fragment, int requestCode, int maxSelect, ArrayList<Parcelable> existing, int pos, int left) {
        launcher().launchPicker(BridgeStarter.activityOf(host, fragment), fragment, requestCode, maxSelect, existing, pos, left);
    }

    /** Cloud/resource chooser; the chosen resources go to the callback. */
    @Override
    public void openFilePicker(Object host, Fragment fragment, int requestCode, Object callback) {
        launcher().launchChooser(BridgeStarter.activityOf(host, fragment), fragment, requestCode,
                callback instanceof ChooserCallback ? (ChooserCallback) callback : null);
    }

    /** Video picker (VideoSelectActivity); the result carries "video_uri". */
    @Override
    public void openAudioPicker(Object host, Fragment fragment, Bundle bundle, int requestCode) {
        launcher().launchShare(BridgeStarter.activityOf(host, fragment), fragment, bundle == null ? new Bundle() : bundle, requestCode);
    }

    /** Micro-course/resource picker ("choiceModel", "selectedItems"), as HtmlEditorFragment opens it. */
    @Override
    public void openPicker(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        BridgeStarter.startFragment(activity, fragment, MicroCourseListFragment.class, bundle, requestCode);
    }

    /** Course activity page: the course's task-settings page for courseId/classId of the args. */
    @Override
    public void open(Context context, Bundle args) {
        if (!(context instanceof Activity) || args == null) {
            return;
        }
        launcher().launchSettings((Activity) context, null, args.getString("courseId"), args.getString("classId"), args, 0);
    }

    /** Course member pick ("validate friend"): the add-friend validation page for the member's puid. */
    @Override
    public void pickMember(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle args, int requestCode) {
        Activity host = BridgeStarter.activityOf(activity, fragment);
        if (host == null || person == null) {
            return;
        }
        ValidateFriendActivity.startByPid(host, requestCode, person.getPuid(), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pages opened here deliver their results to the calling fragment directly.
    }
}
