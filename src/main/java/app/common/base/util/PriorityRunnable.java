package app.common.base.util;

/**
 * A task that says how its pool thread is made: its thread priority and whether the thread is a
 * daemon (the shared pool of HttpModule reads both).
 */
public abstract class PriorityRunnable implements Runnable {

    private final int priority;
    private final boolean daemon;

    protected PriorityRunnable() {
        this(Thread.NORM_PRIORITY, true);
    }

    protected PriorityRunnable(int priority, boolean daemon) {
        this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
        this.daemon = daemon;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isDaemon() {
        return daemon;
    }
}
