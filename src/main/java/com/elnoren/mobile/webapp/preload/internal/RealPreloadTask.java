/*
 * Wraps a PreloadTask in a Runnable with a volatile state: idle, then queued (set by
 * PreloadDispatcher), then running, then success or failed. Other threads read this state while
 * run executes on a pool thread.
 */
package com.elnoren.mobile.webapp.preload.internal;

import com.elnoren.mobile.webapp.preload.PreloadTask;

/** Runs a PreloadTask once at a time and remembers whether it succeeded. */
public class RealPreloadTask implements Runnable {
    public static final int STATE_IDLE = 0;
    public static final int STATE_QUEUED = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_FAILED = 4;

    private volatile PreloadTask task;
    private volatile int state = STATE_IDLE;

    public RealPreloadTask(PreloadTask task) {
        this.task = task;
    }

    public PreloadTask getTask() {
        return task;
    }

    public void setTask(PreloadTask task) {
        this.task = task;
    }

    public int getState() {
        return state;
    }

    /**
     * These package-private setters are used by PreloadDispatcher, which marks a task queued and
     * sets it back to idle when the pool rejects it.
     */
    void markIdle() {
        state = STATE_IDLE;
    }

    void markQueued() {
        state = STATE_QUEUED;
    }

    /** Can be (re)loaded when it is not queued or running and did not already succeed. */
    public boolean canLoad() {
        return state == STATE_IDLE || state == STATE_FAILED;
    }

    @Override
    public void run() {
        // The volatile field is read once, so a setTask during the run cannot swap the task
        // halfway.
        PreloadTask current = task;
        if (current == null) {
            state = STATE_FAILED;
            return;
        }
        state = STATE_RUNNING;
        try {
            Object data = current.getData();
            // A Boolean result counts by its value and any other object by being non-null; for
            // example, Boolean.FALSE fails but "" succeeds.
            boolean ok = data instanceof Boolean ? (Boolean) data : data != null;
            state = ok ? STATE_SUCCESS : STATE_FAILED;
        } catch (Throwable t) {
            state = STATE_FAILED;
        }
    }
}
