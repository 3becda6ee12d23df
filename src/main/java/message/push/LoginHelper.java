package message.push;

import android.app.Application;
import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import app.video.upload.ChatManager;

/**
 * Keeps the chat service's session and its offline push in step with the app's account and the
 * user's push setting.
 */
public class LoginHelper {
    private static final LoginHelper INSTANCE = new LoginHelper();

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    /** Logs in to the chat service again (after start-up, once the network is there). */
    public static void refreshLogin(Application application) {
        ChatManager.getInstance(application).login();
    }

    /** Messages arrive as notifications while the app is closed. */
    public void enablePush(Context context) {
        new Thread(() -> {
            try {
                EMClient.getInstance().pushManager().enableOfflinePush();
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** No notifications while the app is closed, at any hour. */
    public void disablePush(Context context) {
        new Thread(() -> {
            try {
                EMClient.getInstance().pushManager().disableOfflinePush(0, 24);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
