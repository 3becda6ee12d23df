/*
 * Single-method callback interface for signalling that an action has finished.
 */
package app.media;

public interface ActionCallback {
    void onDone();
}
