/*
 * Mutable option holder that defaults to single mode with a count of one; setters return this so
 * calls can be chained.
 */
package config;

public class TaskOptionsImpl implements TaskOptions {
    public boolean single = true;
    public int maxCount = 1;

    @Override
    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public boolean isSingle() {
        return single;
    }

    @Override
    public TaskOptionsImpl setMaxCount(int maxCount) {
        // Any int is stored as given, with no range check.
        this.maxCount = maxCount;
        return this;
    }

    @Override
    public TaskOptionsImpl setSingle(boolean single) {
        this.single = single;
        return this;
    }
}
