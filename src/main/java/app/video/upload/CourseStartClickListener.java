/*
 * Handles confirmation of the course-start dialog by opening the course chat for the task's chat
 * id: CourseChatActivity with the course info when it is present, otherwise ChattingActivity. The
 * chat intent is launched after a MainTabActivity intent through the handler's startActivities, so
 * the main tab comes up first and the chat opens above it.
 */
package app.video.upload;

import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;

/**
 * 开课提示弹窗点击确认后跳转课程聊天页面。
 */
class CourseStartClickListener implements DialogInterface.OnClickListener {
    private final CourseStartDialogTask task;

    CourseStartClickListener(CourseStartDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        if (task.info != null) {
            intent = new Intent(task.handler.appContext(), CourseChatActivity.class);
            intent.putExtra("chatCourseInfo", task.info);
        } else {
            intent = new Intent(task.handler.appContext(), ChattingActivity.class);
        }
        intent.putExtra("imGroupName", task.chatId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent intentMainTab = new Intent(task.handler.appContext(), MainTabActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainTabActivity in the task has the
        // activities above it finished and receives the intent in onNewIntent instead of being
        // recreated.
        intentMainTab.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentMainTab.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        task.handler.startActivities(task.activity, new Intent[]{intentMainTab, intent});
    }
}
