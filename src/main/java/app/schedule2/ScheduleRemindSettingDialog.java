/*
 * Starts from the item's reminder state and advance, and shows date and time pickers with a
 * reminder button; the dialog is built once and reused on later show() calls. The reminder button
 * opens RemindTimeDialog, whose answer replaces remind and advance. OK reads the pickers into a
 * whole-minute time and reports the reminder as that time less the advance, while "不设置" reports
 * all zeros.
 */
package app.schedule2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

import java.util.Calendar;

/**
 * Sets the time of a to-do item and its reminder: a date and a time of day, and how long before
 * it the reminder rings (RemindTimeDialog). The listener gets the time, whether to remind, and the
 * time the reminder rings.
 */
public class ScheduleRemindSettingDialog {

    public interface OnRemindSettingListener {
        void onRemindSet(long happenTime, boolean isRemind, long remindTime);
    }

    private final Context context;
    private final ScheduleInfo schedule;
    private OnRemindSettingListener listener;
    private AlertDialog dialog;
    private boolean remind;
    /**
     * Milliseconds between the reminder and the item's time.
     */
    private long advance;

    public ScheduleRemindSettingDialog(Context context, ScheduleInfo schedule) {
        this.context = context;
        this.schedule = schedule;
        remind = schedule.getRemindState() == 1;
        // Example: an item at 10:00 with its reminder at 09:45 gives an advance of 15 minutes;
        // with the reminder off or no time set, the advance is 0.
        advance = remind && schedule.getHappentime() > 0 ? schedule.getHappentime() - schedule.getRemindtime() : 0;
    }

    public ScheduleRemindSettingDialog setListener(OnRemindSettingListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // A reused dialog keeps the picker values and reminder choice from the last opening
        // instead of reading the item again.
        if (dialog != null) {
            dialog.show();
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // With no time set, the pickers start at the current moment.
        if (schedule.getHappentime() > 0) {
            calendar.setTimeInMillis(schedule.getHappentime());
        }
        final DatePicker datePicker = new DatePicker(context);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        Button remindButton = new Button(context);
        remindButton.setText("提醒");
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemindTimeDialog remindDialog = new RemindTimeDialog(context);
                remindDialog.setListener(new RemindTimeDialog.RemindListener() {
                    @Override
                    public void onRemindChanged(boolean isRemind, long remindTime) {
                        remind = isRemind;
                        // Turning the reminder off also resets the advance to 0.
                        advance = isRemind ? remindTime : 0;
                    }
                });
                remindDialog.show();
                // Passes -1 when the reminder is off, else the current advance.
                remindDialog.setRemindTime(remind ? advance : -1);
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        layout.addView(remindButton);
        dialog = new AlertDialog.Builder(context).setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton("不设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // Clears both the time and the reminder.
                            listener.onRemindSet(0, false, 0);
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute(), 0);
                        // Seconds and milliseconds are zeroed so the time is a whole minute.
                        picked.set(Calendar.MILLISECOND, 0);
                        long happenTime = picked.getTimeInMillis();
                        if (listener != null) {
                            // Example: 09:30 picked with a 15-minute advance reports the reminder
                            // at 09:15. With no reminder the ring time is 0, and
                            // ScheduleManager.setAlarm cancels any reminder whose time has already
                            // passed.
                            listener.onRemindSet(happenTime, remind, remind ? happenTime - advance : 0);
                        }
                    }
                }).create();
        dialog.show();
    }
}
