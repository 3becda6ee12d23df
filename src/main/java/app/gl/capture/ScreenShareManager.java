/*
 * Runs screen sharing inside ScreenSharingService through a bound remote interface and passes the
 * service's start, stop and error callbacks to a single ScreenShareListener. The first
 * startScreenSharing call binds the service and sends the session and encoder settings as intent
 * extras. Sharing begins in onServiceConnected, after the callback is registered. While the static
 * service handle is set, start, pause, renew and stop go straight to it, and stopScreenSharing
 * also clears the handle and unbinds. Each callback calls the listener with no null check, so
 * setListener has to run before sharing starts.
 */
package app.gl.capture;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.elnoren.mobile.conferencesw.impl.ScreenSharingService;

import app.conference.ipc.Notification;
import app.conference.ipc.ScreenSharing;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class ScreenShareManager {
    public static final String TAG = "j";

    /**
     * Declared volatile so the unlocked first check in getInstance never sees a partly constructed
     * object.
     */
    public static volatile ScreenShareManager instance;
    /**
     * Static remote handle, set on connect and cleared on disconnect or stop; whether it is null
     * decides if startScreenSharing binds or reuses the running service.
     */
    public static ScreenSharing service;

    public ScreenShareListener listener;
    /**
     * True only when bindService reported success, so stopScreenSharing unbinds only a live
     * binding.
     */
    public boolean bound;

    public interface ScreenShareListener {
        void onStarted();
        void onStopped();
        void onError(int error);
    }

    /**
     * Checks again inside the lock, so two threads that both pass the first check still create
     * only one instance.
     */
    public static ScreenShareManager getInstance() {
        if (instance == null) {
            synchronized (ScreenShareManager.class) {
                if (instance == null) {
                    instance = new ScreenShareManager();
                }
            }
        }

        return instance;
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = ScreenSharing.Stub.asInterface(iBinder);
            try {
                // The listener is registered before startSharing, so the start notification from
                // the service has a receiver.
                service.registerListener(serviceCallback);
                service.startSharing();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    };

    /**
     * Receives calls from the service side and forwards each one unchanged to the listener field.
     */
    public Notification serviceCallback = new Notification.Stub() {
        @Override
        public void onSharingStarted() {
            listener.onStarted();
        }

        @Override
        public void onSharingStopped() {
            listener.onStopped();
        }

        @Override
        public void onError(int error) {
            listener.onError(error);
        }
    };

    @TargetApi(21)
    public void startScreenSharing(
            Context context,
            String appId,
            String accessToken,
            String channelName,
            int uid,
            VideoEncoderConfiguration configuration) {
        // Already connected: the service is asked to start again with no rebind and no new
        // settings.
        if (service != null) {
            try {
                service.startSharing();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // The extras carry the channel credentials and the encoder width, height, frame rate,
            // bitrate and orientation mode (as its int value) to the service.
            Intent intent = new Intent(context, ScreenSharingService.class);
            intent.putExtra("app_id", appId);
            intent.putExtra("access_token", accessToken);
            intent.putExtra("channel", channelName);
            intent.putExtra("uid", uid);

            intent.putExtra("width", configuration.dimensions.width);
            intent.putExtra("height", configuration.dimensions.height);
            intent.putExtra("frame_rate", configuration.frameRate);
            intent.putExtra("bit_rate", configuration.bitrate);
            intent.putExtra("orientation_mode", configuration.orientationMode.getValue());

            // Binding is asynchronous, so sharing starts later in onServiceConnected;
            // BIND_AUTO_CREATE creates the service if it is not running.
            bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @TargetApi(21)
    public void stopScreenSharing(Context context) {
        if (service != null) {
            try {
                // Stopping comes before unregistering, so the stopped notification can still reach
                // the listener.
                service.stopSharing();
                service.unregisterListener(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                // The handle is cleared even if a remote call throws, so the next start binds
                // afresh.
                service = null;
            }
        }

        // Unbinding a connection that was never bound throws IllegalArgumentException, hence the
        // bound check.
        if (bound && serviceConnection != null) {
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    @TargetApi(21)
    public void renewToken(String token) {
        // The token goes to the service through setShareUrl; while not connected nothing happens.
        if (service != null) {
            try {
                service.setShareUrl(token);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(21)
    public void pauseScreenSharing() {
        // Does nothing while not connected; a RemoteException is only printed.
        if (service != null) {
            try {
                service.pauseSharing();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(21)
    public void setListener(ScreenShareListener listener) {
        this.listener = listener;
    }
}
