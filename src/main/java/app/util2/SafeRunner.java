/*
 * Runs caller code and prints any Throwable it raises instead of propagating it. runOrDefault
 * returns the fallback when the supplier is null or throws, but passes through a null result
 * unchanged.
 */
package app.util2;

public class SafeRunner {
    public static void runSafely(ThrowingRunnable runnable) {
        if (runnable == null) return;
        try {
            runnable.run();
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    public static <E> E runOrDefault(final E defaultValue, ThrowingSupplier<E> supplier) {
        if (supplier != null) {
            try {
                return supplier.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return defaultValue;
    }
}
