/*
 * Builds async jobs that run a background task on a java.util.concurrent Executor, using the
 * shared one from AsyncExecutors unless a caller supplies its own.
 */
package async.factory;

import com.elnoren.library.async.job.JavaAsyncJob;

import app.core.library.async.AsyncExecutors;
import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;

import java.util.concurrent.Executor;

/**
 * java.util.concurrent 执行执行异步任务的简单示例.
 *
 */
public class JavaExecutorJobFactory implements AsyncJob.JobFactory {

    @Override
    public <T>  AsyncJob<T> create(BackgroundTask<T> bgTask) {
        return createWithExecutor(bgTask, AsyncExecutors.getExecutor());
    }

    /**
     * Each call wraps the task in a new job, and the factory caches nothing.
     */
    public <T> AsyncJob<T> createWithExecutor(BackgroundTask<T> bgTask, Executor executor) {
        return new JavaAsyncJob<T>(bgTask, executor);
    }
}
