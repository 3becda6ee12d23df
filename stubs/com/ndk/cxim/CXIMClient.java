/* Stand-in for the CXIM chat-room SDK (com.ndk.cxim, proprietary JNI, not served): an in-process IM that keeps
   chat-room messages in memory for the signed-in user; only the members the app calls. */
package com.ndk.cxim;

import com.ndk.cxim.room.CXIMChatRoomManager;

public class CXIMClient {

    /** Told of the connection: a state (CXIMDefines.STATE_*) and the plain events. */
    public interface CXIMClientDelegate {
        default void onConnectStateChanged(int state) {
        }

        default void onConnected() {
        }

        default void onConnectFailed(int retCode) {
        }

        default void onDisconnected(int retCode) {
        }
    }

    private static final CXIMClient INSTANCE = new CXIMClient();

    public CXIMClientDelegate delegate;
    public final CXIMChatManager chatManager = new CXIMChatManager(this);
    public final CXIMChatRoomManager chatRoomManager = new CXIMChatRoomManager(this);
    private CXIMConfig config;
    private String uid;
    private boolean autoLogin;

    public static CXIMClient getInstance() {
        return INSTANCE;
    }

    static boolean isMe(String uid) {
        return uid != null && uid.equals(INSTANCE.uid);
    }

    public void init(CXIMConfig config) {
        this.config = config;
    }

    public CXIMConfig getConfig() {
        return config;
    }

    /** Signs in at once (no server to wait for); an empty id fails. */
    public void login(String uid) {
        if (config == null || uid == null || uid.isEmpty()) {
            if (delegate != null) {
                delegate.onConnectStateChanged(CXIMDefines.STATE_FAILED);
                delegate.onConnectFailed(-1);
            }
            return;
        }
        this.uid = uid;
        if (delegate != null) {
            delegate.onConnectStateChanged(CXIMDefines.STATE_CONNECTING);
            delegate.onConnectStateChanged(CXIMDefines.STATE_SUBSCRIBED);
            delegate.onConnected();
        }
    }

    public void logout() {
        if (uid != null) {
            uid = null;
            if (delegate != null) {
                delegate.onConnectStateChanged(CXIMDefines.STATE_DISCONNECTED);
                delegate.onDisconnected(0);
            }
        }
    }

    public boolean isConnect() {
        return uid != null;
    }

    public String getUid() {
        return uid;
    }

    public void setIsAutoLoginObj(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }
}
