/*
 * Exposes whether something is ready, and a count it holds.
 */
package app.lifecycle;

public interface Countable {

    boolean isReady();

    int getCount();
}
