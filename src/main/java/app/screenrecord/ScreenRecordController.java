/*
 * Drives one screen-recording session across permissions, the float window, logging and cloud
 * saving. startRecording checks the OS version, overlay and runtime permissions, then asks
 * ScreenRecordManager for capture with request code 2001 and registers recordCallback.
 * onActivityResult shows the float window and passes the grant on. The callback reports status
 * events to the web client and writes logs; on stop it releases everything and offers a save
 * dialog, folder picker, save and upload. release clears the singleton, so the next getInstance
 * builds a fresh controller.
 */
package app.screenrecord;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.course.screenRecorder.ScreenCaptureFloatWindow;
import com.elnoren.mobile.course.suke.FunConfig;
import com.fanzhou.ui.WebClient;

import app.cloud.upload.CloudChooseHelper;
import app.cloud.upload.DalneTiaSaver;
import app.iclass.sync.ClassLogSync;
import app.lifecycle.ActivityCallbacks;
import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.AppManager;
import app.lifecycle.CustomDialog;
import app.util2.ImageLoader2;
import app.net.http2.FileUtils2;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import app.util2.OverlayPermission;
import app.voice.CurrentUser;
import app.widget.ToastUtils2;
import com.tbruyelle.rxpermissions2.RxPermissions;
import json.gson.GsonProvider;
import io.reactivex.functions.Consumer;

import java.io.File;

import org.json.JSONObject;

public class ScreenRecordController {


    /**
     * Parsed in setConfigFromJson. Its ppt name becomes the record name and its JSON goes into the
     * start log. It stays null if no non-blank JSON was given.
     */
    private FunConfig config;

    private ScreenCaptureFloatWindow floatWindow;

    /**
     * Used as the log-sync unique id when recording starts and as the name for the cloud upload.
     */
    private String fileName;
    /**
     * Application context saved in startRecording, so it is null until that call.
     */
    private Context context;
    /**
     * Set to null by release.
     */
    private static ScreenRecordController instance;

    /**
     * Receives status events. While it is null, reportStatus sends nothing.
     */
    private WebClient webClient;

    //录制时常状态
    private int recordStatus = 1;

    /**
     * Refreshes the float window whenever any activity starts or stops. It is added in
     * startFloatWindow and removed in release.
     */
    private ActivityCallbacks activityListener = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityStarted(Activity activity) {
            if (floatWindow != null) {
                updateFloatWindow();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (floatWindow != null) {
                updateFloatWindow();
            }
        }
    };


    /**
     * Returns silently when there is no current activity or it is finishing. Confirming shows the
     * paused state and asks the manager to pause, which stops the service only while it is
     * recording.
     */
    private void showStopDialog() {
        Activity activity = AppManager.getInstance().getCurrentActivity();
        if (activity == null || ImageLoader2.isActivityFinished(activity)) {
            return;
        }
        new CustomDialog(activity)
                .setMessage("结束录制?")
                .setPositiveButton("结束", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (floatWindow != null) {
                            floatWindow.showPaused();
                        }
                        ScreenRecordManager.getInstance().pauseRecording();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Cancelling clears the current user's pending log and resets the unique id set in onStarted.
     * Saving goes on to the folder picker.
     */
    private void showSaveDialog(final String recordPath) {

        final Activity activity = AppManager.getInstance().getCurrentActivity();
        if (activity == null || ImageLoader2.isActivityFinished(activity)) {
            return;
        }
        new CustomDialog(activity)
                .setMessage("是否保存速课至云盘?")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pickCloudDirectory(activity,recordPath);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ClassLogSync.getInstance().clearPendingLog(activity, CurrentUser.getInstance().getUserId());
                ClassLogSync.getInstance().setUniqueId("");
            }
        }).show();

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists.
     */
    public static ScreenRecordController getInstance() {

        if (instance == null) {
            synchronized (ScreenRecordController.class) {
                if (instance == null) {
                    instance = new ScreenRecordController();
                }
            }
        }
        return instance;
    }

    //上传场指内录logType = 1
    //保存本地logType = 0

    private String buildRecordJson() {
        // Produces {"type":4,"data":"..."}, where data is a nested JSON string with logType 1 and
        // the service's record name ("" when unbound). If an exception occurs, what was built so
        // far is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 4);
            JSONObject dataJson = new JSONObject();
            dataJson.put("logType", 1);
            dataJson.put("videoName", ScreenRecordManager.getInstance().getRecordName());
            jsonObject.put("data", dataJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * A final field, so the same object is added and removed on every session; addCallback skips
     * duplicates.
     */
    private final ScreenRecordManager.RecordCallback recordCallback = new ScreenRecordManager.RecordCallback() {

        @Override
        public void onStarted() {
            // The unique id is set before either log is saved, so both logs belong to fileName.
            // Without a config, an empty string is passed as the data log.
            ClassLogSync.getInstance().setUniqueId(fileName);
            //日志描述存储
            String json = "";
            if (config != null) {
                json = GsonProvider.toJson(config);

            }
            ClassLogSync.getInstance().saveLog(AppManager.getInstance().getApp(), ClassLogSync.buildDataLog(json));
            ClassLogSync.getInstance().saveLog(AppManager.getInstance().getApp(), buildRecordJson());
            reportStatus(1);

        }

        @Override
        public void onError(String error) {
            // Reports status 3, clears the id, then tears everything down.
            ToastUtils2.showToast(context, error);
            reportStatus(3);
            //设置id
            ClassLogSync.getInstance().setUniqueId("");
            release();
        }

        @Override
        public void onPptChanged(String current) {
            floatWindow.updateText(current);
        }

        // release runs before the dialog and clears the singleton and the callback list. The
        // dialog and later upload still use this object's fields, such as fileName.
        @Override
        public void onStopped(String path) {
            reportStatus(2);
            release();
            showSaveDialog(path);
        }
    };


    /**
     * The activity callback is added on every call, but the window is created and set up only
     * once. A stop press in the window goes through toggleRecording, and a plain click does
     * nothing.
     */
    private void startFloatWindow() {
        AppManager.getInstance().addActivityCallback(activityListener);
        if (floatWindow == null) {
            floatWindow = new ScreenCaptureFloatWindow(context);
            floatWindow.setup(true);
        }

        floatWindow.setOnClickListener(new ScreenCaptureFloatWindow.FloatWindowListener() {
            @Override
            public void onStop() {
                toggleRecording();
            }

            @Override
            public void onClick() {

            }

        });
        updateFloatWindow();
    }

    private void updateFloatWindow() {
        if (floatWindow != null) {
            //0暂停
            if (recordStatus == 0) {
                floatWindow.showPaused();
            } else {
                floatWindow.showRecording();
            }

        }
    }

    //这里要区分 点击停止与 录制完成
    public void toggleRecording() {
        // Acts only while the manager reports the service prepared. If it is also recording, the
        // stop dialog is shown; otherwise the web client is dropped. With no bound service,
        // nothing happens.
        if (ScreenRecordManager.getInstance().isPaused()) {
            if (ScreenRecordManager.getInstance().isRecording()) {
                showStopDialog();
            } else {
                clearWebClient();
            }
        }
    }

    /**
     * Sends {"status":n} as the CLIENT_SCREEN_RECORDER_STATUS event.
     */
    private void reportStatus(int recordStatus) {
        // 1 启动录制, 2 录制完成, 3 录制失败
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", recordStatus);
            if (webClient != null) {
                webClient.sendEvent("CLIENT_SCREEN_RECORDER_STATUS", jsonObject.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The application context is kept rather than the activity. On old systems, or when storage or
     * audio permission is denied, status 2 is reported with a toast. Without overlay permission,
     * the permission is requested and the method returns without recording, so the caller must
     * start again.
     */
    public void startRecording(final FragmentActivity activity) {
        context = activity.getApplicationContext();
        if (!ScreenRecordManager.isSupported()) {
            reportStatus(2);
            ToastUtils2.showToast(AppManager.getInstance().getApp(), "系统版本太低,暂不支持");
            return;
        }
        if (!OverlayPermission.canDrawOverlays(context)) {
            OverlayPermission.requestOverlayPermission(context);
        } else {
            RxPermissions permissionRequester = new RxPermissions(activity);
            permissionRequester.request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            ).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        ScreenMetrics.measure(activity);
                        // Request code 2001 must match the check in onActivityResult. The callback
                        // is added after the request; if the service is already prepared,
                        // recording starts inside this call.
                        ScreenRecordManager.getInstance().requestScreenCapture(activity, config == null ? "" : config.getPptName(), 2001);
                        ScreenRecordManager.getInstance().addCallback(recordCallback);

                    } else {
                        reportStatus(2);
                        ToastUtils2.showToast(AppManager.getInstance().getApp(), "请获取存储和录音权限");
                    }
                }
            });
        }

    }

    public void clearWebClient() {
        this.webClient = null;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    /**
     * Handles only 2001 with RESULT_OK, so a cancelled capture reports nothing. If overlay
     * permission was lost meanwhile, the grant is dropped after a permission request. The window
     * is shown before the grant is passed on, so it exists when callbacks update it.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (!OverlayPermission.canDrawOverlays(context)) {
                    OverlayPermission.requestOverlayPermission(context);
                    return;
                }
                startFloatWindow();
                ScreenRecordManager.getInstance().onCaptureGranted(resultCode, data);
            } else {
                reportStatus(2);
                ToastUtils2.showToast(AppManager.getInstance().getApp(), "请允许屏幕录制");
            }
        }
    }

    /**
     * The activity callback is removed only if a window existed. The manager's release unbinds the
     * service and clears every registered callback, not just this one.
     */
    public void release() {
        if (floatWindow != null) {
            floatWindow.destroy();
            floatWindow = null;
            AppManager.getInstance().removeActivityCallback(activityListener);
        }
        if (recordCallback != null) {
            ScreenRecordManager.getInstance().removeCallback(recordCallback);
        }
        ScreenRecordManager.getInstance().release();
        instance = null;
    }


    /**
     * Blank JSON leaves the earlier config in place.
     */
    public void setConfigFromJson(String json) {
        if (CommonUtils2.isNotBlank(json)) {
            config = GsonProvider.fromJson(json, FunConfig.class);
        }
    }


    private void pickCloudDirectory(final Activity activity,
                                    final String recordPath) {

        // Request code 119. Choosing a folder continues with this object's fileName; cancelling
        // clears the log state just as the save dialog's cancel does.
        CloudChooseHelper.launchFrom(activity, 119, new CloudChooseHelper.FolderChooseCallback() {
            @Override
            public void onChosen(DalneTiaFile1 selectedFolder, DalneTiaFile1 currentFolder) {
                handleRecordingFile(activity,fileName,selectedFolder,currentFolder,recordPath);
            }

            @Override
            public void onCancel() {
                ClassLogSync.getInstance().clearPendingLog(activity, CurrentUser.getInstance().getUserId());
                ClassLogSync.getInstance().setUniqueId("");
            }
        });
    }

    /**
     * 上传文件到云盘
     */
    public void handleRecordingFile(final Activity activity,
                             final String fileName,
                             final DalneTiaFile1 selectedFolder,
                             final DalneTiaFile1 currFolder,
                             final String recordPath) {

        // The path must be non-empty and name an existing regular file; otherwise a toast is shown
        // and nothing is saved.
        if (StringUtils3.isEmpty(recordPath)) {
            ToastUtils2.showToast(activity, "录屏文件不存在");
            return;
        }
        File recordFile = new File(recordPath);
        if (!recordFile.isFile()) {
            ToastUtils2.showToast(activity, "录音文件不存在");
            return;
        }

        //开始保存云盘
        final File savedFile = recordFile;
        DalneTiaSaver dalneTiaSaver = DalneTiaSaver.getInstance(activity);

        // Status 1 moves on to upload; any other status shows the message. When the file is saved,
        // the local recording is deleted and a log with its object id is written.
        dalneTiaSaver.saveFile(activity, savedFile, selectedFolder, currFolder, new DalneTiaSaver.FileSaveCallback() {
            @Override
            public void onSaveResult(int status, String message) {
                if (status != 1) {
                    ToastUtils2.showToast(activity, message);
                } else {
                    uploadRecording(activity, fileName, savedFile, selectedFolder, currFolder);
                }
            }

            @Override
            public void onFileSaved(int saveType, DalneTiaFile1 diskFile1) {
                FileUtils2.delete(savedFile);
                ClassLogSync.getInstance().saveLog(activity, getCloudFileJson(diskFile1));

            }
        });

    }

    private void uploadRecording(final Activity activity,
                                 final String fileName,
                                 final File recordFile,
                                 final DalneTiaFile1 selectedFolder,
                                 final DalneTiaFile1 currFolder) {
        // The status log is saved before the upload starts.
        ClassLogSync.getInstance().saveLog(activity, ClassLogSync.buildStatusLog());
        ClassLogSync.getInstance().uploadDalneTiaFile(activity, fileName, selectedFolder);
    }


    /**
     * Builds a logType 0, fileType 1 record holding the object id, nested as a string like
     * buildRecordJson. A null diskFile1 throws inside the try, so only {"type":4} is returned.
     */
    private String getCloudFileJson(DalneTiaFile1 diskFile1){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 4);
            JSONObject dataJson = new JSONObject();
            dataJson.put("logType", 0);
            //暂时只处理文件
            dataJson.put("fileType", 1);
            dataJson.put("objectId",diskFile1.getObjectId());
            jsonObject.put("data", dataJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void setWebClient(WebClient webClient) {
        this.webClient = webClient;
    }

    /**
     * 0 shows the paused state; any other value shows recording.
     */
    public void setRecordStatusValue(int value) {
        recordStatus = value;
        updateFloatWindow();
    }

}
