/*
 * Initializes and logs in the native IM client and reacts to its connection callbacks. The
 * constructor configures the client with the app's data directory and registers this object as its
 * delegate, so state changes arrive in onConnectStateChanged and onConnectionLost. State 4
 * broadcasts a "success" action, while states 3 and -1 queue a retry that waits one second and
 * logs in again with the current account uid. A lost connection broadcasts "failure".
 */
package app.video.upload;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elnoren.study.account.AccountManager;
import com.ndk.cxim.CXIMChatManager;
import com.ndk.cxim.CXIMClient;
import com.ndk.cxim.CXIMConfig;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.room.CXIMChatRoomManager;

import app.log.Logger;
import app.im.client.callback.ConnectionListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChatConnectionManager implements ConnectionListener {

    private static final String TAG = "f";

    /**
     * Declared volatile for the double-checked locking in getInstance, so concurrent callers get
     * one fully built instance.
     */
    private static volatile ChatConnectionManager instance;

    private Context context;

    /**
     * Runs retry logins with at most 10 threads and 100 queued tasks; with DiscardPolicy, retries
     * beyond that are dropped without an exception.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(
            5,
            10,
            30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(100),
            new ThreadPoolExecutor.DiscardPolicy()
    );

    public static ChatConnectionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatConnectionManager.class) {
                if (instance == null) {
                    instance = new ChatConnectionManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Building the instance initializes the client at once, so getChatManager and
     * getChatRoomManager rely on this constructor having run.
     */
    public ChatConnectionManager(Context context) {
        this.context = context.getApplicationContext();
        initClient();
    }

    private void initClient() {
        CXIMConfig config = new CXIMConfig();
        config.Device = CXIMDefines.CXDevice.CXDevice_android;
        String dbPath = this.getFilesDirPath();
        config.fileDir = dbPath;
        Logger.error(TAG, "=======the chat db path is : " + dbPath);

        // The delegate is set before init, so callbacks raised during initialization reach this
        // object.
        CXIMClient.getInstance().delegate = this;
        CXIMClient.getInstance().init(config);
    }

    public CXIMChatManager getChatManager() {
        return CXIMClient.getInstance().chatManager;
    }

    public CXIMChatRoomManager getChatRoomManager() {
        return CXIMClient.getInstance().chatRoomManager;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * The parent of the app's files directory, which initClient passes to the client as its file
     * directory.
     */
    public String getFilesDirPath() {
        return context.getFilesDir().getParent();
    }

    public boolean isConnected() {
        return CXIMClient.getInstance().isConnect();
    }

    public void logout() { // 退出登录
        Logger.error(TAG, "===========log out");
        CXIMClient.getInstance().logout();
    }

    public void login(String id) {
        Logger.error(TAG, "===========login");
        CXIMClient.getInstance().login(id);
        CXIMClient.getInstance().setIsAutoLoginObj(true); // 是否自动登录
    }

    public void shutdownExecutor() {
        // After shutdown, failure states no longer schedule retries, because onConnectStateChanged
        // checks isShutdown first.
        executor.shutdown(); // 关闭线程池
    }

    @Override
    public void onConnectStateChanged(int state) {
        Logger.info(TAG, "=========connect state | state: " + state);

        if (state == 4) {

            Logger.info(TAG, "=======subscribe success");

            Intent intent = new Intent();
            intent.setAction("success");
            context.sendBroadcast(intent);
        } else if (
                state == 3 ||
                state == -1) {
            Logger.info(TAG, "=======subscribe failure");

            // 若线程池已关闭，则忽略任务
            if (!executor.isShutdown()) {
                executor.execute(() -> {
                    try {
                        // The one-second pause spaces out repeated failure callbacks; an interrupt
                        // restores the flag, logs, and still goes on to the login.
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        Logger.error(getTag(), Log.getStackTraceString(e));
                    }

                    CXIMClient.getInstance().login(AccountManager.getInstance().getAccount().getUid());
                });
            }
        }
    }

    @Override
    public void onDisconnected(int error) {
        Logger.info(TAG, "=======disconnect state | state : " + error);
    }

    @Override
    public void onConnectionLost() {
        Logger.info(TAG, "=======lost connect");

        Intent intent = new Intent();
        intent.setAction("failure");
        context.sendBroadcast(intent);
    }
}
