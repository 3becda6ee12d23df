/*
 * Counts finished runs submitted through runWhenDone and signals once a batch is done: each
 * submitted run calls the listener's onStart, then raises a shared finished count under the
 * counter's lock. The run that completes the batch sets the finished flag and calls onComplete
 * while still holding that lock.
 */
package app.chat.message;

import java.util.concurrent.Executor;

/**
 * 并行任务启动器
 */
public class ParallelTaskRunner {
    private Counter counter;
    private boolean finished;
    private int total;

    public ParallelTaskRunner(int total) {
        finished = false;
        counter = new Counter();
        this.total = total;
    }

    public boolean isFinished() {
        return finished;
    }

    public void runWhenDone(final CompletionListener listener, Executor executor) {
        if (total <= 0) {
            // Runs are only counted as started when no total was given. The count is raised under
            // the lock the finishing runs read it in.
            synchronized (counter) {
                counter.started++;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                synchronized (counter) {
                    counter.finished++;
                    // With total 3, the third run to finish calls onComplete; with no total,
                    // completion means every started run has also finished.
                    boolean allDone = total > 0 ? (counter.finished == total) :
                            counter.finished == counter.started;
                    if (allDone) {
                        finished = true;
                        listener.onComplete();
                    }
                }
            }
        });
    }

    public int getCount() {
        return counter.finished;
    }

    private class Counter {
        int started = 0;         // 开始的任务数
        int finished = 0;        // 结束的任务数
    }

    public static abstract class CompletionListener {
        public abstract void onStart();
        public abstract void onComplete();
    }
}
