/*
 * Opens the topic selection screen for a result and suppresses the screen transition animation.
 */
package app.topic.select;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.topic.SelectSmailAndTransBgActivity;

import app.launcher.ActivityLauncher;

/**
 * 话题选择启动器实现
 */
public class TopicSelectLauncher implements ActivityLauncher {

    @Override
    public void startTopicSelect(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectSmailAndTransBgActivity.class), requestCode);
        if (activity instanceof Activity) {
            // Zero for both the enter and exit animations, called right after starting the
            // activity, makes the new screen appear without a transition.
            activity.overridePendingTransition(0, 0);
        }
    }
}
