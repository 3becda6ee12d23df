package app.schedule2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleDetailActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleListActivity;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

/**
 * Opens the to-do screens: the list, a new item made from something shared (typeFrom 1 with the
 * attachment as JSON), or a to-do card someone sent (typeFrom -2).
 */
public class ChatLauncher {

    /** Opens the to-do list. */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ScheduleListActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens a new to-do made from an attachment (typeFrom 1: a notice, note or chat message). */
    public static void launch(Context context, int typeFrom, String attContent) {
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtra("typeFrom", typeFrom);
        intent.putExtra("attContent", attContent);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openChat(Context context, int typeFrom, String attContent) {
        launch(context, typeFrom, attContent);
    }

    public static void openChatList(Context context) {
        launch(context);
    }

    /** The to-dos of the account whose reminder has rung and that are still unread. */
    public static int getUnreadCount(Context context) {
        return ScheduleDao.getInstance(context).countDueUnreadSchedules(AccountManager.getInstance().getAccount().getUid());
    }

    /** Opens a to-do card someone sent, to keep it as one's own (typeFrom -2). */
    public static void openSchedule(Context context, AttScheduleInfo card) {
        ScheduleInfo info = new ScheduleInfo();
        info.setTitle(card.getTitle());
        info.setContent(card.getContent());
        Bundle extras = new Bundle();
        extras.putParcelable("cardInfo", info);
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtra("typeFrom", -2);
        intent.putExtras(extras);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A to-do card opens as such; anything else becomes the attachment of a new to-do. */
    public static void openSchedule(Context context, Attachment attachment) {
        if (attachment.getAtt_schedule() != null) {
            openSchedule(context, attachment.getAtt_schedule());
        } else {
            launch(context, 1, new Gson().toJson(attachment));
        }
    }
}
