// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMultiDeviceListener;
import com.hyphenate.util.PathUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry of the IM service. There is no IM server here: a login with a user name and a password
 * opens that user's local message store ({@link EMChatManager}) and counts as connected; the user
 * stays logged in across restarts until logout, as with the real service.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private Context context;
    private EMOptions options;
    private String currentUser;
    private boolean connected;
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final EMPushManager pushManager = new EMPushManager(this);
    private final EMCallManager callManager = new EMCallManager(this);
    private final EMConferenceManager conferenceManager = new EMConferenceManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<EMMultiDeviceListener> multiDeviceListeners = new CopyOnWriteArrayList<>();
    private boolean debugMode;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Starts the service; a user who logged in before and never logged out is logged in again. */
    public synchronized void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
        String user = prefs().getString("user", null);
        if (user != null && currentUser == null) {
            open(user);
        }
    }

    /**
     * Only stores the flag, which nothing in this stub reads; the real SDK uses it to turn its
     * debug logging on or off.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("standin_im", Context.MODE_PRIVATE);
    }

    String packageName() {
        return context != null ? context.getPackageName() : "";
    }

    private void open(String user) {
        currentUser = user;
        PathUtil.getInstance().initDirs(options != null ? options.getAppKey() : null, user, context);
        chatManager.open(context, user);
        groupManager.loadAllGroups();
        connected = true;
    }

    /** Logs in: any user with a password is accepted; the service must have been initialised. */
    public void login(String username, String password, EMCallBack callback) {
        synchronized (this) {
            if (context == null) {
                callback.onError(EMError.GENERAL_ERROR, "not initialised");
                return;
            }
            if (username == null || username.isEmpty()) {
                callback.onError(EMError.INVALID_PARAM, "no user name");
                return;
            }
            if (password == null || password.isEmpty()) {
                callback.onError(EMError.USER_AUTHENTICATION_FAILED, "no password");
                return;
            }
            if (currentUser != null && !currentUser.equals(username)) {
                callback.onError(EMError.USER_ALREADY_LOGIN, "another user is logged in");
                return;
            }
            prefs().edit().putString("user", username).apply();
            open(username);
        }
        // Here the callback runs synchronously on the caller's thread, after the lock is released,
        // whereas the real SDK answers login later from its own worker thread.
        callback.onSuccess();
        for (EMConnectionListener l : connectionListeners) {
            l.onConnected();
        }
    }

    /**
     * The unbindToken argument is ignored in this stub; the real SDK uses it to decide whether to
     * unbind the device's push token on logout.
     */
    public int logout(boolean unbindToken) {
        synchronized (this) {
            if (context != null) {
                prefs().edit().remove("user").apply();
            }
            currentUser = null;
            connected = false;
            chatManager.close();
            groupManager.clear();
            pushManager.clear();
        }
        return EMError.EM_NO_ERROR;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public EMConferenceManager conferenceManager() {
        return conferenceManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void addMultiDeviceListener(EMMultiDeviceListener listener) {
        if (listener != null && !multiDeviceListeners.contains(listener)) {
            multiDeviceListeners.add(listener);
        }
    }
}
