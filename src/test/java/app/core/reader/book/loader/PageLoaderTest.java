/*
 * Checks PageLoader: submit and execute both run a Callback2's compute and hand its return value
 * to onSuccess, or its exception to onError, on the main thread, in the order the loads were
 * given. After shutdown, a submitted load is never delivered. Each callback records whether it ran
 * on the main looper, and waitForResults drives that looper until the expected number of results
 * has arrived.
 */
package app.core.reader.book.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** A reader load runs in the background and reports on the main thread; a failure reaches onError. */
@RunWith(RobolectricTestRunner.class)
public class PageLoaderTest {

    /**
     * Shared by every callback that load makes; results and onMain grow in step, one entry per
     * delivery.
     */
    private final List<Object> results = new ArrayList<>();
    private final List<Boolean> onMain = new ArrayList<>();

    /**
     * Builds a callback whose compute throws failure when it is not null and otherwise returns
     * value.
     */
    private PageLoader.Callback2<String> load(final String value, final Exception failure) {
        return new PageLoader.Callback2<String>() {
            @Override
            public String compute() throws Exception {
                if (failure != null) {
                    throw failure;
                }
                return value;
            }

            @Override
            public void onSuccess(String result) {
                // The thread check is recorded rather than asserted inside the callback, so the
                // test thread reports it.
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
                results.add(result);
            }

            @Override
            public void onError(Throwable error) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
                results.add(error);
            }
        };
    }

    private void waitForResults(int count) throws InterruptedException {
        // Waits at most 5 s of wall time; each round sleeps 10 ms for the background work and
        // advances the main looper 10 ms so that posted deliveries run.
        long end = System.currentTimeMillis() + 5000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void resultAndErrorArriveOnTheMainThreadInOrder() throws Exception {
        PageLoader loader = new PageLoader();
        IllegalStateException failure = new IllegalStateException("no file");
        loader.submit(load("page", null));
        // The failing load is given second, so the asserts also require its error to arrive after
        // the first load's result.
        loader.execute(load(null, failure));
        waitForResults(2);
        assertEquals("page", results.get(0));
        // assertSame requires the very exception compute threw, not a wrapper around it.
        assertSame(failure, results.get(1));
        assertEquals(2, onMain.size());
        assertTrue(onMain.get(0) && onMain.get(1));
    }

    @Test
    public void nothingRunsAfterShutdown() throws Exception {
        PageLoader loader = new PageLoader();
        loader.shutdown();
        loader.submit(load("late", null));
        // Sleeping and then idling the looper gives a wrongly accepted load time to deliver, so an
        // empty list means none ran.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }
}
