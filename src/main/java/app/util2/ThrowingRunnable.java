package app.util2;

/**
 * 可抛出异常的执行接口
 */
public interface ThrowingRunnable {
    /**
     * Unlike java.lang.Runnable, this may throw any Throwable, checked or not.
     */
    void run() throws Throwable;
}
