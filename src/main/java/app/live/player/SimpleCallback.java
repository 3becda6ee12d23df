/*
 * A callback with no arguments, invoked through onCallback.
 */
package app.live.player;

public interface SimpleCallback {
    void onCallback();
}
