/*
 * Contract for job options: a count limit and a single flag, with chainable setters.
 */
package config;

public interface TaskOptions {
    int getMaxCount();
    boolean isSingle();
    TaskOptionsImpl setMaxCount(int maxCount);
    TaskOptionsImpl setSingle(boolean single);
}
