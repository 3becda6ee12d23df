package app.im.client.callback;

import com.ndk.cxim.CXIMClient;

/**
 * Connection state of the chat-room IM client (4 = subscribed, 3 / -1 = failed).
 */
public interface ConnectionListener extends CXIMClient.CXIMClientDelegate {
    @Override
    void onConnectStateChanged(int state);

    @Override
    void onDisconnected(int error);

    /** The connection dropped without a logout. */
    void onConnectionLost();
}
