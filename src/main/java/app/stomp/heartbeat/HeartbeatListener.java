package app.stomp.heartbeat;

/**
 * Told when the server has sent nothing for longer than the negotiated heart-beat allows.
 */
public interface HeartbeatListener {
    void onTimeout();
}
