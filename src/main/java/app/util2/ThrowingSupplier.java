/*
 * A value supplier whose run may throw any Throwable, checked or not.
 */
package app.util2;

/**
 * 可抛出异常的取值接口
 */

public interface ThrowingSupplier<E> {
    E run() throws Throwable;
}
