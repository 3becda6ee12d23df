/*
 * Callback with one no-argument method, onAction, for signalling that an action happened.
 */
package app.user.detail;

public interface Callback2 {
    void onAction();
}
