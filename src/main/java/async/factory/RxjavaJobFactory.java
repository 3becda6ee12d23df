/*
 * Job factory that wraps tasks in RxjavaAsyncJob by default, and in an executor-backed
 * JavaAsyncJob when the caller picks the executor.
 */
package async.factory;

import com.elnoren.library.async.job.JavaAsyncJob;
import com.elnoren.library.async.job.RxjavaAsyncJob;

import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;

import java.util.concurrent.Executor;

public class RxjavaJobFactory implements AsyncJob.JobFactory {

    @Override
    public <T> AsyncJob<T> create(BackgroundTask<T> bgTask) {
        return new RxjavaAsyncJob<T>(bgTask);
    }

    /**
     * Gives a JavaAsyncJob, not the RxjavaAsyncJob that create returns.
     */
    public <T> AsyncJob<T> createWithExecutor(BackgroundTask<T> bgTask, Executor executor) {
        return new JavaAsyncJob<T>(bgTask, executor);
    }
}
