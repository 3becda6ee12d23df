/*
 * Declares lookup and removal by String key; DEFAULT returns null from every get and removes
 * nothing.
 */
package app.bridge.api;

public interface KeyValueStore {

    Object get(String key);

    void remove(String key);

    KeyValueStore DEFAULT = new NoOpKeyValueStore();

    class NoOpKeyValueStore implements KeyValueStore {
        @Override public Object get(String key) { return null; }
        @Override public void remove(String key) { /* no-op */ }
    }
}
