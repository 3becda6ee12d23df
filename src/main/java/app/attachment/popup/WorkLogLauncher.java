package app.attachment.popup;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShareCommonLogListActivity;

/**
 * Opens the work-log list, from the unit's work-log app and from a web page's log-list command.
 */
public class WorkLogLauncher {

    public static void open(Context context) {
        context.startActivity(new Intent(context, ShareCommonLogListActivity.class));
    }

    public static void openWorkLog(Context context) {
        open(context);
    }
}
