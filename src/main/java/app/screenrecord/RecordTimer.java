/*
 * Counts recording time in whole seconds and reports it on the main thread. start() lazily creates
 * a java.util.Timer and its task and schedules the task at a fixed one-second rate. Each run adds
 * 1000 ms to a shared counter and posts a tick carrying the milliseconds and a formatted string.
 * reset() cancels the timer and task, nulls both and zeroes the counter, so the next start()
 * builds fresh ones and counts from zero.
 */
package app.screenrecord;

import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * used to calculate record video during time
 */
public class RecordTimer {
    private Handler handler = new Handler(Looper.getMainLooper());
    private SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    private Timer timer;
    private TimerTask timerTask;
    private long elapsedMillis = 0;
    private TickListener listener;

    private String formatTime(long millis) {
        // From 3,600,000 ms the hour is shown, so 3,725,000 formats as "1:02:05", while 125,000
        // formats as "02:05".
        if (millis >= 1000 * 60 * 60) {
            timeFormat.applyPattern("H:mm:ss");
        } else {
            timeFormat.applyPattern("mm:ss");
        }
        // UTC keeps the device time zone offset from being added when a duration is formatted as a
        // time of day.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return timeFormat.format(millis);
    }

    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        elapsedMillis = 0;
    }

    public interface TickListener {
        public void onTick(long millis, String time);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The first run comes at delay 0 after this increment, so the first tick
                    // reports 1000 ms rather than 0.
                    elapsedMillis += 1000;
                    dispatchTick(elapsedMillis);
                }
            };
        }
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    private void dispatchTick(final long millis) {
        if (listener != null) {
            handler.post(() -> {
                // The listener is read again on the main thread, so a listener cleared after
                // posting is not called.
                TickListener current = listener;
                if (current != null) {
                    current.onTick(millis, formatTime(millis));
                }
            });
        }
    }
}
