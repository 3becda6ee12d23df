/*
 * Calls a single replaceable listener at a fixed period. A java.util.Timer runs TickTask on its
 * own thread, starting immediately when start is called. Each run posts to a Handler bound to the
 * thread that first called getInstance, where the current listener is invoked. start does nothing
 * while a timer exists, and stop drops the timer so start can create a new one.
 */
package exam.face.capture;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 周期性地在主线程回调监听器
 */
public class TickTimer {

    public static TickTimer instance;

    public Timer timer;
    public TickTask tickTask;

    public TickListener listener;
    public Handler handler = new Handler();

    public interface TickListener {
        void onTick();
    }

    public static TickTimer getInstance() {
        if (instance == null) {
            instance = new TickTimer();
        }
        return instance;
    }

    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    public void start(long period) {
        if (period <= 0L) return;

        if (timer == null) {
            timer = new Timer();
            tickTask = new TickTask();
            timer.schedule(tickTask, 0, period);
        }
    }

    public void stop() {
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public TickListener getListener() {
        return listener;
    }

    public class TickTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the post runs, so clearing it also silences ticks
                    // already queued.
                    if (listener != null) {
                        listener.onTick();
                    }
                }
            });
        }
    }
}
