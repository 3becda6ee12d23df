package com.elnoren.mobile.webapp.preload.internal;

import com.elnoren.mobile.webapp.preload.PreloadTask;

import app.webapp.preload.PreloadConfig;
import app.webapp.preload.executor.PreloadExecutor;

/** Creates RealPreloadTasks and runs them on the preload thread pool. */
public class PreloadDispatcher {
    private final PreloadConfig config;
    private final PreloadExecutor executor;

    public PreloadDispatcher(PreloadConfig config) {
        this.config = config != null ? config : new PreloadConfig();
        this.executor = new PreloadExecutor(this.config.getCorePoolSize());
        this.executor.executor.setMaximumPoolSize(Math.max(this.config.getMaxPoolSize(), this.config.getCorePoolSize() + 1));
    }

    public PreloadConfig getConfig() {
        return config;
    }

    /** Wraps the task and starts it. */
    public RealPreloadTask createTask(PreloadTask task) {
        RealPreloadTask realTask = new RealPreloadTask(task);
        post(realTask);
        return realTask;
    }

    /** Starts the task unless it is already queued/running; false when the pool refused it. */
    public boolean post(RealPreloadTask task) {
        if (task == null || task.getState() == RealPreloadTask.STATE_QUEUED || task.getState() == RealPreloadTask.STATE_RUNNING) {
            return false;
        }
        task.markQueued();
        boolean accepted = executor.execute(task);
        if (!accepted) {
            task.markIdle();
        }
        return accepted;
    }
}
