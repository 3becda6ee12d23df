package app.im.client.callback;

import com.ndk.cxim.CXIMClient;

/**
 * Connection events of the chat-room IM client.
 */
public interface ChatDelegate extends CXIMClient.CXIMClientDelegate {
    @Override
    void onConnected();

    @Override
    void onConnectFailed(int retCode);

    @Override
    void onDisconnected(int retCode);
}
