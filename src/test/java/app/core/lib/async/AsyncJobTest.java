/*
 * Checks TaskExecutor's jobs through both submit/observe and io().execute/setCallback: a returned
 * result reaches onComplete and a thrown exception reaches onError, on the main looper's thread.
 * It also checks that a job cancelled while its result is still waiting delivers nothing.
 * Main-looper work posted by the jobs runs only when the test idles the looper itself, which
 * waitForMain does.
 */
package app.core.lib.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Background tasks hand their result or failure to the callback on the main thread, unless cancelled. */
@RunWith(RobolectricTestRunner.class)
public class AsyncJobTest {

    /**
     * Polls at most 200 times, 10 ms apart (about 2 s), running main-looper work each round and
     * returning as soon as anything arrives; it never fails on its own, so a timeout shows up in
     * the asserts after it.
     */
    private static void waitForMain(List<?> received) throws InterruptedException {
        for (int i = 0; i < 200 && received.isEmpty(); i++) {
            TimeUnit.MILLISECONDS.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultAndErrorReachTheCallbackOnTheMainThread() throws Exception {
        final List<Object> received = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        TaskExecutor.getInstance().submit(() -> "done").observe(new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                // The thread is recorded so it can be compared with the main looper's thread.
                threads.add(Thread.currentThread());
                received.add(result);
            }
        });
        waitForMain(received);
        assertEquals("done", received.get(0));
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));

        // Clearing the list makes waitForMain wait for the second job's callback instead of
        // returning at once.
        received.clear();
        TaskExecutor.io().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                // The message "no network" must reach onError; if onComplete ran instead, the
                // assert would see "completed".
                throw new IllegalStateException("no network");
            }
        }).setCallback(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                received.add("completed");
            }

            @Override
            public void onError(Throwable error) {
                received.add(error.getMessage());
            }
        });
        waitForMain(received);
        assertEquals("no network", received.get(0));
    }

    @Test
    public void cancelledJobDeliversNothing() throws Exception {
        final List<Object> received = new ArrayList<>();
        // Runnable::run as the executor runs the task on the calling thread, so its result already
        // exists before setCallback and cancel are called.
        AsyncJob<String> job = TaskExecutor.getInstance().prepare(() -> "late", Runnable::run);
        job.setCallback(received::add);
        // The task ran inline and its result is waiting for the main thread: a cancel now drops it.
        job.cancel();
        // Idling the main looper lets any queued delivery run, so an empty list shows that the
        // cancel dropped it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(job.isCanceled());
        assertTrue(received.isEmpty());
    }
}
