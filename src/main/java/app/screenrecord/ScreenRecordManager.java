/*
 * Drives screen recording through a bound ScreenRecordService from one process-wide instance.
 * requestScreenCapture stores the record name. If the service is already prepared, it starts
 * recording at once. Otherwise it launches the system capture-permission activity, and the caller
 * must pass the result to onCaptureGranted. That method binds the service, and on connection the
 * service gets its recorder, the projection grant and the stored name, then starts. Registered
 * callbacks receive events that outside code pushes through the notify methods, and release()
 * unbinds and drops every callback.
 */
package app.screenrecord;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.elnoren.mobile.course.screenRecorder.ScreenRecordService;

import app.lifecycle.AppManager;

import java.util.ArrayList;
import java.util.List;

public class ScreenRecordManager {

    private ScreenRecordService service;
    /**
     * volatile lets getInstance's unlocked first check see a fully built instance in
     * double-checked locking.
     */
    private static volatile ScreenRecordManager instance;
    private ServiceConnection serviceConnection;
    private List<RecordCallback> callbacks = new ArrayList<>();
    private String recordName;

    public static ScreenRecordManager getInstance() {
        if (instance == null) {
            synchronized (ScreenRecordManager.class) {
                if (instance == null) {
                    instance = new ScreenRecordManager();
                }
            }
        }
        return instance;
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) AppManager.getInstance().getApp().getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the service class name against up to 1000 running services; unbindRecordService
        // relies on this so it unbinds only while the service is running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(1000)) {
            if (ScreenRecordService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 绑定录制服务
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void bindRecordService(final int resultCode, final Intent data) {
        // Any earlier connection is dropped first, so at most one binding is held.
        unbindRecordService();
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ScreenRecordService.RecordBinder binder = (ScreenRecordService.RecordBinder) iBinder;
                service = binder.getService();
                // Order matters: the recorder is initialised before the projection grant is handed
                // over, and only then does recording start.
                service.initRecorder();
                service.setMediaProjection(resultCode, data);
                startRecordingService();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the connection is cleared here; the service field keeps its old reference.
                serviceConnection = null;
            }
        };

        Context context = AppManager.getInstance().getApp();
        Intent intent = new Intent(context, ScreenRecordService.class);

        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }


    public void onCaptureGranted(int code, Intent data) {
        if (!isSupported()) {
            return;
        }

        // A denied permission or a missing result Intent ends here without binding.
        if (code != Activity.RESULT_OK || data == null) {
            return;
        }
        bindRecordService(code, data);
    }

    public boolean isRecording() {
        if (!isSupported() || service == null) {
            return false;
        }
        return service.isRecording();
    }

    public boolean isPaused() {
        if (!isSupported() || service == null) {
            return false;
        }
        // Reports the service's prepared state, the same state requestScreenCapture uses to
        // restart without asking for permission again.
        return service.isPrepared();
    }

    public void notifyStarted() {
        if (callbacks.size() > 0) {
            for (RecordCallback callback : callbacks) {
                callback.onStarted();
            }
        }
    }

    public void pauseRecording() {
        if (!isSupported()) {
            return;
        }
        if (service != null && service.isRecording()) {
            // Stopping keeps the binding, so a later requestScreenCapture can restart through the
            // prepared service.
            service.stopRecord();
        }
    }

    private void startRecordingService() {
        if (!isSupported()) {
            return;
        }
        // No service, or a recording already running, makes this a no-op, so a repeated request
        // never starts a second recording.
        if (service == null || service.isRecording()) {
            return;
        }
        service.setRecordName(recordName);
        service.startRecord();
    }

    private void unbindRecordService() {
        // The connection field is cleared whether or not unbinding happened.
        if (serviceConnection != null && isServiceRunning()) {
            AppManager.getInstance().getApp().unbindService(serviceConnection);
        }
        serviceConnection = null;
    }

    /**
     * Dispatches onPptChanged to each listener.
     */
    public void notifyPptChanged(String pptName) {
        if (callbacks.size() > 0) {
            for (RecordCallback callback : callbacks) {
                callback.onPptChanged(pptName);
            }
        }
    }

    public void requestScreenCapture(Activity activity, String pptName, int code) {
        this.recordName = pptName;
        if (!isSupported()) {
            return;
        }
        // A prepared service is reused, which skips the permission dialog.
        if (service != null && service.isPrepared()) {
            startRecordingService();
        } else {
            MediaProjectionManager pr = (MediaProjectionManager) activity.getSystemService(
                    Context.MEDIA_PROJECTION_SERVICE);
            if (pr == null) {
                return;
            }
            Intent intent = pr.createScreenCaptureIntent();
            // When no activity can handle the capture intent, a short toast is shown instead of
            // launching it.
            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                activity.startActivityForResult(intent, code);
            } else {
                Toast.makeText(activity, "暂时无法录制", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void removeCallback(RecordCallback callback) {
        if (callback != null && callbacks.contains(callback)) {

            callbacks.remove(callback);
        }
    }

    /**
     * The progress string is delivered through each callback's onStopped.
     */
    public void notifyProgress(String progress) {
        if (callbacks.size() > 0) {
            for (RecordCallback callback : callbacks) {
                callback.onStopped(progress);
            }
        }
    }

    public String getRecordName() {
        // Returns an empty string until a service has connected.
        return service == null ? "" : service.getRecordName();
    }

    public void notifyError(String error) {
        if (callbacks.size() > 0) {
            for (RecordCallback callback : callbacks) {
                callback.onError(error);
            }
        }
    }

    public void release() {
        if (isSupported()) {
            if (service != null) {
                unbindRecordService();
                service = null;
            }
        }
        // Callbacks are cleared even on versions below Lollipop, where no unbinding is attempted.
        if (callbacks != null && callbacks.size() > 0) {
            callbacks.clear();
        }
    }

    public void addCallback(RecordCallback callback) {
        // Null and already-registered callbacks are ignored, so each callback receives each event
        // once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public interface RecordCallback {
        void onStarted();

        void onError(String error);

        void onPptChanged(String current);

        void onStopped(String path);
    }

}
