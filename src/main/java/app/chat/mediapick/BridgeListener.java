/*
 * Listener interface whose single method, onCheck, receives a BackInterceptCallback.
 */
package app.chat.mediapick;

public interface BridgeListener {
    void onCheck(BackInterceptCallback callback);
}
