package app.stomp.listener;

import classroom.socket.SocketState;

/**
 * Hears the state of the STOMP session (connecting, connected, closed, failed).
 */
public interface StatusListener {
    void onStatusChanged(SocketState state);
}
