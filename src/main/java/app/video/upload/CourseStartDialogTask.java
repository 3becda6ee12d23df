/*
 * Shows the course-start confirm/cancel dialog on the given activity; showCourseStartDialog runs
 * it through runOnUiThread. Confirming passes the task to CourseStartClickListener, which reads
 * its handler, activity, info and chatId fields; cancel has no listener.
 */
package app.video.upload;

import android.app.Activity;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.fanzhou.R;

/**
 * 开课提示弹窗任务：确认后进入课程聊天页面。
 */
class CourseStartDialogTask implements Runnable {
    final ChatCmdHandler handler;
    final Activity activity;
    final ChatCourseInfo info;
    final String chatId;

    CourseStartDialogTask(ChatCmdHandler handler, Activity activity, ChatCourseInfo info, String chatId) {
        this.handler = handler;
        this.activity = activity;
        this.info = info;
        this.chatId = chatId;
    }

    @Override
    public void run() {
        CustomerDialog customerDialog = new CustomerDialog(activity);
        // The prompt wraps the course name in 《》, so a course named X reads "《X》开始上课了，是否进入学习？".
        String message = "《" + info.getCoursename() + "》开始上课了，是否进入学习？";
        customerDialog
                .setMessageText(message)
                .setConfirmButton(R.string.dialog_confirm_button, new CourseStartClickListener(this))
                .setCancelButton(R.string.dialog_cancel_button, null);
        customerDialog.show();
    }
}
