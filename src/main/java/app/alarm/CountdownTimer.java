/*
 * Counts up once a second on the main thread's Handler and reports each count to a listener,
 * through a single shared instance from getInstance. tickTask increments count, calls the
 * listener, then reposts itself 1000 ms later, so the chain runs until stop removes it. Neither
 * start nor stop resets count, so a restarted timer continues from the last value.
 */
package app.alarm;

import android.os.Handler;
import android.os.Looper;

public class CountdownTimer {
    public Handler handler = new Handler(Looper.getMainLooper());
    public static CountdownTimer instance;
    public int count = 0;
    public CountdownTickListener listener;

    public static CountdownTimer getInstance() {
        if (instance == null) {
            synchronized (CountdownTimer.class) {
                // Checked again inside the lock so two threads racing past the first check do not
                // both construct an instance.
                if (instance == null) {
                    instance = new CountdownTimer();
                }
            }
        }
        return instance;
    }

    public Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            count++;
            // The listener is called with no null check, so setListener must run before start and
            // again after each stop, which clears it.
            listener.onTick(count);
            handler.postDelayed(this, 1000);
        }
    };

    public void start() {
        // Any pending tick is removed first, so calling start twice keeps a single chain.
        handler.removeCallbacks(tickTask);
        handler.post(tickTask);
    }

    public void stop() {
        handler.removeCallbacks(tickTask);
        listener = null;
    }

    public interface CountdownTickListener {
        void onTick(int seconds);
    }

    public CountdownTickListener getListener() {
        return listener;
    }

    public void setListener(CountdownTickListener listener) {
        this.listener = listener;
    }
}
