package lib.app.reminder.helper;

import android.content.Context;

import e.g.a0.f.ReminderDao;

/**
 * The reminders of the reminder box, as the alarm receiver, the group editor and the search name
 * them: ReminderDao under another name.
 */
public class NetErrorLogger extends ReminderDao {

    public NetErrorLogger(Context context) {
        super(context);
    }
}
