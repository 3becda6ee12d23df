package app.core.library.async;

import java.util.concurrent.Executor;

import app.base2.ThreadPools;

/** The shared executor of background jobs (the app's background pool). */
public final class AsyncExecutors {

    private AsyncExecutors() {}

    public static Executor getExecutor() {
        return ThreadPools.getBackgroundExecutor();
    }
}
