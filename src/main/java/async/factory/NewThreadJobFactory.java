/*
 * Job factory whose create wraps each background task in a new NewThreadAsyncJob, keeping no state
 * between calls.
 */
package async.factory;

import com.elnoren.library.async.job.NewThreadAsyncJob;

import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;

/**
 * 启动简单线程
 *
 */
public class NewThreadJobFactory implements AsyncJob.JobFactory {
    @Override
    public <T> AsyncJob<T> create(BackgroundTask<T> bgTask) {
        return new NewThreadAsyncJob<T>(bgTask);
    }
}
