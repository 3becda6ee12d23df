/*
 * Posted to the main handler when an UnzipTask fails; it passes the task's key to the callback's
 * onError if a callback was given.
 */
package app.valsazo.ui;

public final class UnzipErrorRunnable implements Runnable {

    private final UnzipTask task;

    public UnzipErrorRunnable(UnzipTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onError(task.key);
        }
    }

}
