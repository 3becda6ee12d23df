/*
 * Periodically turns ExamFaceCollector's front capture back on. A java.util.Timer runs PollTask on
 * its own thread. Each run posts to a Handler bound to the thread that first called getInstance,
 * and setFrontEnabled(true) runs there.
 */
package exam.face.capture;

import android.os.Handler;

import com.elnoren.mobile.exam.collect.ExamFaceCollector;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时在主线程重新开启前置采集
 */
public class CollectTimer {

    public static CollectTimer instance;

    public Timer timer;
    public PollTask pollTask;

    public Handler handler = new Handler();

    public static CollectTimer getInstance() {
        if (instance == null) {
            instance = new CollectTimer();
        }
        return instance;
    }

    /**
     * Uses a fixed 1500 ms first delay; with period 3000 the task fires at 1.5 s, 4.5 s, 7.5 s and
     * so on.
     */
    public void startWithPeriod(long period) {
        schedule(1500,  period);
    }

    /**
     * delay 毫秒后开始，之后每 period 毫秒执行一次；period 不大于 0 或已启动时不处理
     */
    public void schedule(long delay, long period) {
        if (period <= 0L) return;

        // While a timer exists, further calls are ignored, so changing the period needs stop
        // first.
        if (timer == null) {
            timer = new Timer();
            pollTask = new PollTask();
            timer.schedule(pollTask, delay, period);
        }
    }

    /**
     * Nulling both fields lets schedule build a new Timer, since a cancelled Timer cannot take new
     * tasks.
     */
    public void stop() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    public class PollTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ExamFaceCollector.getInstance().setFrontEnabled(true);
                }
            });
        }
    }
}
