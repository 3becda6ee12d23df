/*
 * Shows a floating assistant window while course screens are in front, and opens the robot screen
 * when its icon is tapped. attach must run first: it stores the context, checks overlay
 * permission, registers lifecycle callbacks and creates or re-shows the window. release undoes
 * this and drops the singleton. pendingOpen is set by either click on the window and keeps
 * lifecycle events from bringing the window back until attach shows it again.
 */
package app.course.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.misavio.aphone.ui.course.StudentCourseActivity;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.course.SmartAssistantFloatWindow;
import com.elnoren.mobile.course.ui.TeacherUnitActivity;
import com.elnoren.mobile.misavio.ui.TeacherCourseActivity;
import com.elnoren.mobile.robot.RobotActivity;
import com.elnoren.study.account.AccountManager;

import app.lifecycle.ActivityCallbacks;
import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.AppManager;
import app.util2.OverlayPermission;
import app.util2.SharedPrefs;

public class SmartAssistantManager {
    public Context context;
    public SmartAssistantFloatWindow floatWindow;
    public boolean pendingOpen = false;
    public static SmartAssistantManager instance;

    public ActivityCallbacks lifecycleListener = new ActivityLifecycleAdapter() {
        // The latest started activity is remembered so that a later stop of that same activity
        // clears the course flag.
        private Activity lastStarted;
        private boolean lastStartedIsCourse;

        @Override
        public void onActivityStarted(Activity activity) {
            lastStarted = activity;
            lastStartedIsCourse = activity instanceof FragmentContainerActivity
                    || activity instanceof TeacherUnitActivity
                    || activity instanceof StudentCourseActivity
                    || activity instanceof TeacherCourseActivity;
            if (floatWindow != null) {
                // Only these course screens bring the window back; a stop hides it unless a
                // course screen was started last.
                if (lastStartedIsCourse
                        && !pendingOpen) {
                    floatWindow.showAssistant();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Android starts the next activity before stopping the previous one, so moving between
            // course screens finds the flag still true and leaves the window up. Going to any
            // other screen, or to the background, hides it.
            if (activity == lastStarted) {
                lastStarted = null;
                lastStartedIsCourse = false;
            }
            if (floatWindow != null && !lastStartedIsCourse) {
                floatWindow.hideAssistant();
            }
        }
    };

    public static SmartAssistantManager getInstance() {
        if (instance == null) {
            synchronized (SmartAssistantManager.class) {
                if (instance == null) {
                    instance = new SmartAssistantManager();
                }
            }
        }
        return instance;
    }

    private void startRobotActivity() {
        Intent intent = new Intent(context, RobotActivity.class);
        // Required because the stored context need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        hideFloatWindow();
    }

    private void showFloatWindow() {
        pendingOpen = false;
        floatWindow.showAssistant();
    }

    public void attach(Context context) {
        this.context = context;


        // Without overlay permission only the request is made: no callbacks are registered and no
        // window is created until a later attach.
        if (!OverlayPermission.canDrawOverlays(context)) {
            OverlayPermission.requestOverlayPermission(this.context);
            return;
        }

        AppManager.getInstance().addActivityCallback(lifecycleListener);

        // The window is built once and reused on later attach calls; either path clears
        // pendingOpen through showFloatWindow.
        if (floatWindow == null) {
            floatWindow = new SmartAssistantFloatWindow(this.context);
            floatWindow.setup(true);
            showFloatWindow();
        } else {
            showFloatWindow();
        }

        floatWindow.setOnClickListener(new SmartAssistantFloatWindow.OnAssistantClickListener() {
            @Override
            public void onIconClick() {
                pendingOpen = true;
                startRobotActivity();
            }

            @Override
            public void onCloseClick() {
                pendingOpen = true;
                floatWindow.hideAssistant();
            }
        });
    }

    public boolean isFloatShowing() {
        return floatWindow != null
                && floatWindow.isAssistantShowing();
    }

    /**
     * Callbacks are unregistered only when a window exists; clearing instance makes the next
     * getInstance build a fresh manager.
     */
    public void release() {
        if (floatWindow != null) {
            floatWindow.removeFromWindow();
            floatWindow = null;
            AppManager.getInstance().removeActivityCallback(lifecycleListener);
        }
        instance = null;
        context = null;
    }


    public boolean isAssistantEnabled(Context context) {
        // The key is the current account's puid followed by this suffix, so the setting is per
        // account and reads false when unset.
        String keySuffix = "course_assistant";
        boolean enabled = SharedPrefs.getDefaultBoolean(context,
                AccountManager.getInstance().getAccount().getPuid() + keySuffix, false);

        return enabled;
    }

    public void hideFloatWindow() {
        if (floatWindow != null) {
            floatWindow.hideAssistant();
        }
    }
}
