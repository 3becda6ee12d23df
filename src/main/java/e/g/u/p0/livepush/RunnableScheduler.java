/*
 * Posts one stored task one second later, first removing any pending post, so repeated schedule
 * calls leave only the latest pending.
 */
package e.g.u.p0.livepush;

import android.os.Handler;

public class RunnableScheduler {

    private final Handler handler = new Handler();
    private Runnable task;

    public void setTask(Runnable task) {
        this.task = task;
    }

    public void schedule() {
        handler.removeCallbacks(task);
        handler.postDelayed(task, 1000L);
    }

    public void cancel() {
        handler.removeCallbacks(task);
    }
}
