/*
 * Builds one dialog that stacks a date picker over a 24-hour time picker, both starting at the
 * given time. On OK it joins the two into a Date at whole-minute precision and hands it to the
 * listener. The dialog is built once in the constructor, and show only displays it.
 */
package e.g.a0.d;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and a time of day in one dialog, starting at the given time.
 */
public class DateTimePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(Date date);
    }

    private final AlertDialog dialog;

    public DateTimePickerDialog(Context context, Date start, final OnDateSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        final DatePicker datePicker = new DatePicker(context);
        // The month is 0-based in both Calendar and DatePicker, so it passes through unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        // TimePicker.setHour and setMinute exist from API level 23 on.
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        dialog = new AlertDialog.Builder(context).setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar picked = Calendar.getInstance();
                        // Seconds are set to 0 here and milliseconds on the next line, so picking
                        // 14:30 gives exactly 14:30:00.000.
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute(), 0);
                        picked.set(Calendar.MILLISECOND, 0);
                        // Cancel has no handler, so only OK reports a date, and a null listener is
                        // tolerated.
                        if (listener != null) {
                            listener.onDateSet(picked.getTime());
                        }
                    }
                }).create();
    }

    public void show() {
        dialog.show();
    }
}
