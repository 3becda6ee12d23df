/*
 * Wraps a process-wide instant-messaging client. The first getInstance call builds the single
 * manager, which configures the client as an Android device storing its data under the app's data
 * directory, attaches an empty connection delegate and initialises it. Later calls reuse that
 * instance, and the login, logout, connection and chat-manager methods all delegate to the same
 * client singleton.
 */
package live.danmaku.chat;

import android.content.Context;

import com.ndk.cxim.CXIMChatManager;
import com.ndk.cxim.CXIMClient;
import com.ndk.cxim.CXIMConfig;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.room.CXIMChatRoomManager;

import app.log.Logger;
import app.im.client.callback.ChatDelegate;

public class ChatClientManager {
    public static final String TAG = "e";
    public static ChatClientManager instance;
    public Context context;
    public ChatDelegate listener = new ChatDelegate() {


        @Override
        public void onDisconnected(int retCode) {

        }

        @Override
        public void onConnectFailed(int retCode) {

        }

        @Override
        public void onConnected() {

        }

    };

    public ChatClientManager(Context context) {
        this.context = context;
        init2();
    }

    /**
     * Only the context passed on the first call is kept; later arguments are ignored once instance
     * exists.
     */
    public static ChatClientManager getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new ChatClientManager(applicationContext);
        }
        return instance;
    }

    private void init2() {
        CXIMConfig config = new CXIMConfig();
        config.Device = CXIMDefines.CXDevice.CXDevice_android;
        String chatDbPath = getDbPath();
        config.fileDir = chatDbPath;
        Logger.error(TAG, "=======the chat db path is : " + chatDbPath);
        CXIMClient.getInstance().delegate = listener;
        CXIMClient.getInstance().init(config);

    }

    public String getDbPath() {
        // Returns the parent of the app's files directory, which is the app's private data
        // directory rather than the files folder itself.
        return context.getFilesDir().getParent();
    }

    public boolean isConnected() {
        return CXIMClient.getInstance().isConnect();
    }

    public void login4(String userName) {
        CXIMClient.getInstance().login(userName);
        CXIMClient.getInstance().setIsAutoLoginObj(true);

    }

    public void logout4() {
        CXIMClient.getInstance().logout();
    }

    public CXIMChatManager getChatManager() {

        return CXIMClient.getInstance().chatManager;
    }


    public CXIMChatRoomManager getChatRoomManager() {
        return CXIMClient.getInstance().chatRoomManager;
    }
}
