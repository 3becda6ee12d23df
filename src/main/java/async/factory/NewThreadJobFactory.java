package async.factory;

import com.elnoren.library.async.job.NewThreadAsyncJob;

import app.core.library.async.AsyncJob;
import app.core.library.async.BackgroundTask;

/**
 * 启动简单线程
 *
 */
public class NewThreadJobFactory implements AsyncJob.JobFactory {
    @Override
    public <T> AsyncJob<T> create(BackgroundTask<T> bgTask) {
        // Each job gets its own new thread and no pool, so thread count is not capped.
        return new NewThreadAsyncJob<T>(bgTask);
    }
}
