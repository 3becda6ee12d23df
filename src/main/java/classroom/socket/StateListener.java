/*
 * Callback notified with each new socket state as it is set.
 */
package classroom.socket;

public interface StateListener {

    void onStateChanged(SocketState state);
}
