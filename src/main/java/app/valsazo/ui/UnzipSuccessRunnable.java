/*
 * Posted to the main handler after an UnzipTask finishes; it passes the task's key to the
 * callback's onSuccess when a callback was given.
 */
package app.valsazo.ui;

public final class UnzipSuccessRunnable implements Runnable {

    private final UnzipTask task;

    public UnzipSuccessRunnable(UnzipTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onSuccess(task.key);
        }
    }

}
