/*
 * A started foreground service that holds the user's STOMP connection and, while casting is on, a
 * TeacherSession. onStartCommand posts the notification, marks ScreenCastServiceManager as
 * running, connects, and starts the session when ClassCastScreenManager reports status 1.
 * onDestroy undoes these steps in reverse. The service stops itself in two cases: when the socket
 * reports closed, or when the cast client count drops to 0 while classroom sync is not subscribed.
 */
package com.elnoren.study.screencast.websocket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.R;

import app.alarm.ProgressListener;
import app.log.Logger;
import app.stomp.StompClient;
import app.stomp.StompClientManager;
import app.stomp.listener.StatusListener;
import classroom.session.ClassroomSyncManager;
import classroom.session.ScreenCastServiceManager;
import classroom.session.TeacherSession;
import classroom.socket.SocketState;

public class ScreenCastService extends Service {

    public static final String TAG = ScreenCastService.class.getSimpleName();

    public static final String CHANNEL_ID = "elnoren_screen_cast_id";
    public static final String CHANNEL_NAME = "课堂助手";
    /**
     * The same id is used for notify and startForeground, so both calls post the same notification
     * entry.
     */
    public static final int NOTIFICATION_ID = 0x1001;

    public String userPuid;
    public TeacherSession castSession;

    public StompClient connection;

    /**
     * When the client count reaches 0, this ends the cast session. The service also stops unless
     * ClassroomSyncManager still has a subscription that needs the connection.
     */
    public ProgressListener castListener = new ProgressListener() {
        @Override
        public void onProgress(int totalClient) {

            if (totalClient == 0) {
                stopCastSession();

                if (!ClassroomSyncManager.getInstance().isSubscribed()) {
                    stopSelf();
                }
            }
        }
    };

    /**
     * An idle state is only logged, and no reconnect happens here. Only a closed state ends the
     * service.
     */
    public StatusListener socketListener = new StatusListener() {
        @Override
        public void onStatusChanged(SocketState state) {

            if (state.isConnected()) {
                Logger.debug(TAG, "ws connect");
            } else {
                if (state.isIdle()) {
                    Logger.debug(TAG, "ws disconnect:" + state.getReason());
                } else if (state.isClosed()) {
                    stopSelf();
                }
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This runs on every start command, so each start posts the notification again and calls
        // connectWebSocket again.
        showForegroundNotification();
        ScreenCastServiceManager.getInstance().setRunning(true);

        connectWebSocket();

        // After the process is killed, the system does not recreate the service until it is
        // explicitly started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        ScreenCastServiceManager.getInstance().setRunning(false);

        stopForeground(true);
        disconnectWebSocket();

        super.onDestroy();
    }

    private void connectWebSocket() {

        // userPuid must be set before startCastSession, which builds the TeacherSession from it.
        userPuid = AccountManager.getInstance().getAccount().getPuid();
        connection = StompClientManager.getInstance().connect(userPuid);
        connection.addStatusListener(socketListener);

        // 1 表示投屏已开启
        if(ClassCastScreenManager.getInstance().getStatus() == 1){
            startCastSession();
        }
    }

    /**
     * This dereferences connection, so it relies on connectWebSocket having run first.
     */
    private void disconnectWebSocket() {

        if (socketListener != null) {
            connection.removeStatusListener(socketListener);
        }

        stopCastSession();
        StompClientManager.getInstance().disconnect();
        connection = null;
    }

    private void showForegroundNotification() {

        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 onward. On older versions the builder's
        // channel id has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setName(CHANNEL_NAME);
            channel.setDescription("");
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            manager.createNotificationChannel(channel);
        }

        // 创建Notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle("课程服务");
        builder.setContentText("课程服务正在后台运行");
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setShowWhen(true);
        builder.setSmallIcon(R.drawable.study_screencast_ic_launcher);

        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build());
        startForeground(NOTIFICATION_ID, builder.build());
    }

    private void startCastSession() {

        // An existing session is reused, but register and addListener run on every call.
        if (castSession == null) {
            castSession = new TeacherSession(userPuid);
        }

        castSession.register();
        ClassCastScreenManager.getInstance().addListener(castListener);
    }

    private void stopCastSession() {

        // The null check lets this run more than once, for example from castListener and then
        // again from onDestroy.
        if (castSession != null) {
            castSession.release();
            castSession = null;
        }

        ClassCastScreenManager.getInstance().removeListener(castListener);
    }
}
