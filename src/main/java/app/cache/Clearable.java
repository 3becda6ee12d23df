/*
 * Declares one operation, clear, for objects that can empty their own contents.
 */
package app.cache;

public interface Clearable {
    void clear();
}
