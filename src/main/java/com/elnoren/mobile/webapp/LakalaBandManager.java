/*
 * Drives a Bluetooth band and file downloads from numbered commands. dispatchCmd records each
 * command in cmdState, then sends the scan, connect, disconnect, stop-scan, download and
 * check-download codes to local handlers; every other code goes to RunCmdHandler. Results reach
 * the single BandCallback either as onCmdResult(code, 0 or 1) or as JSON strings through
 * onDataReceived. The band listeners read cmdState.cmd to decide which command a connect or
 * disconnect event answers, so that field must be set before the asynchronous work reports back.
 * When the link drops and an address is remembered in deviceInfo, the manager reconnects to it.
 */
package com.elnoren.mobile.webapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.landicorp.android.band.LDBandControllerProxy;
import com.landicorp.android.band.interfaces.BandBtStateListener;
import com.landicorp.robert.comm.api.DeviceInfo;

import app.base.AppContext;
import app.misavio.AppConstants;
import app.log.Logger;
import app.lifecycle.AppManager;
import app.resources.DownloadListener2;
import app.resources.DownloadManager;
import app.capture.task.BookUtils;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;
import json.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LakalaBandManager {
    public static final String TAG = "LakalaBandManager";
    /**
     * Created lazily by getInstance and reset to null by release, so the next getInstance builds a
     * fresh manager.
     */
    public static LakalaBandManager INSTANCE = null;
    public static final String THREAD_NAME = "handerThread";

    public Context context;
    public DeviceInfo deviceInfo;
    public BandCallback callback;
    public LDBandControllerProxy bandController;
    public RunCmdHandler cmdHandler;//命令执行
    /**
     * Holds the command in progress. The listeners read cmd to tag their results, lastCmd keeps
     * the previous code, and data is replayed once a connect succeeds.
     */
    public Cmd cmdState = new Cmd();
    /**
     * Addresses already reported by a scan. onLeScan runs off the main thread, so access is
     * synchronized on the list itself. An address stays ignored for as long as it remains in the
     * list.
     */
    public List<String> scannedAddresses = new ArrayList<>();
    /**
     * Name prefix a scanned device must start with to be reported. handleBtScan sets it; while it
     * is empty, no device matches.
     */
    public String bindName = "";

    public DownloadManager downloader;
    public DownloadTask downloadTask;

    /**
     * Serves both as the dispatch code for connecting and as the request code of the system
     * enable-Bluetooth prompt, which onActivityResult matches against.
     */
    public static final int REQUEST_CODE_ENABLE_BLUETOOTH = 0xFF00;

    public interface BandCallback{
        void onDeviceFound(BluetoothDevice bluetoothDevice);
        void onDataReceived(String data);
        void onCmdResult(int cmd, int result);
    }

    /**
     * Receives what RunCmdHandler reports. A disconnect reconnects to the last connected address,
     * if there is one. Each response string is passed on to the callback unchanged.
     */
    public RunCmdHandler.ResponseCallback commandListener = new RunCmdHandler.ResponseCallback() {
        @Override
        public void onDisconnect() {
            if (isDeviceNull(deviceInfo)) {
                return;
            }
            connectBand(deviceInfo.getIdentifier());
        }

        @Override
        public void onResponse(String data) {
            if (callback != null) {
                callback.onDataReceived(data);
            }
        }
    };


    public BandBtStateListener bandStateListener = new BandBtStateListener() {

        // For an ordinary command, a successful connect replays the stored ExecutorData through
        // dispatchCmd, so the command runs once the link is up. For the connect and disconnect
        // codes, success is reported through onCmdResult. Code 40966 instead gets JSON such as
        // {"cmd":40966,"result":1,"restart":1} through onDataReceived.
        @Override
        public void onConnectBandSucc() {
            if (cmdState.cmd != 65535 && cmdState.cmd != REQUEST_CODE_ENABLE_BLUETOOTH
                    && cmdState.cmd != 40966) {
                dispatchCmd(cmdState.data);
            } else {
                if (cmdState.cmd == 40966) {
                    if (callback != null) {
                        try {
                            JSONObject js = new JSONObject();
                            js.put("cmd", cmdState.cmd);
                            js.put("result", 1);
                            js.put("restart", 1);
                            callback.onDataReceived(js.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    notifyResult(cmdState.cmd, 1);
                }
            }
        }

        @Override
        public void onConnectBandFail() {
            notifyResult(cmdState.cmd, 0);
        }

        // Reconnect outcomes are reported under whichever command is current when they arrive.
        @Override
        public void onBandReconnectSucc() {
            notifyResult(cmdState.cmd, 1);
        }

        @Override
        public void onBandReconnectFail() {
            notifyResult(cmdState.cmd, 0);
        }

        // After the disconnect command, a disconnect is the expected result and is reported as
        // success. After any other command it counts as a dropped link, and the manager reconnects
        // to the remembered address.
        @Override
        public void onBandDisconnect() {
            if (cmdState.cmd == 65535) {
                notifyResult(65535, 1);
            } else {
                if (isDeviceNull(deviceInfo)) {
                    return;
                }
                connectBand(deviceInfo.getIdentifier());
            }
        }

        @Override
        public void onBTSwitchOff() {

        }
    };


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        // Runs on a Bluetooth thread; matching devices are recorded here and reported on the main
        // thread so callbacks touch the UI safely.
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // 已经扫到过的设备丢掉
            synchronized (scannedAddresses) {
                if (scannedAddresses.contains(device.getAddress())) {
                    return;
                }
            }
            Logger.error(TAG, "Find one Le device = " + device.getAddress() + "  name = " + device.getName());
            // Only named devices whose name begins with bindName are reported. The check is
            // repeated under the lock before adding, because two callbacks for the same address
            // can both pass the first check.
            if (device.getName() != null && !TextUtils.isEmpty(bindName) && device.getName().startsWith(bindName)) {
                synchronized (scannedAddresses) {
                    if (scannedAddresses.contains(device.getAddress())) {
                        return;
                    }
                    scannedAddresses.add(device.getAddress());
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null){
                            callback.onDeviceFound(device);
                        }

                    }
                });

            }
        }
    };
    /**
     * Downloads are saved to this directory under the app base directory, and checks look for
     * files there.
     */
    public static final String BIND_DATE_DIR = AppConstants.baseDir + File.separator + "bind_date" + File.separator;

    /**
     * The RunCmdHandler uses the same controller and reports through commandListener, so the
     * commands it runs share the link that connectBand opens.
     */
    public LakalaBandManager(Context context) {
        this.context = context;
        this.bandController = new LDBandControllerProxy(context);
        this.cmdHandler = new RunCmdHandler(THREAD_NAME);
        cmdHandler.attachController(bandController);
        cmdHandler.setCallback(commandListener);
    }

    /**
     * Keeps the application context rather than the caller's, so the shared instance never holds
     * an activity.
     */
    public static LakalaBandManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LakalaBandManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    /**
     * The fields are written before routing so that later listener events can tell which command
     * they answer. For example, dispatching 65535 sets cmdState.cmd to 65535, so the resulting
     * onBandDisconnect reports (65535, 1) instead of reconnecting.
     */
    public void dispatchCmd(ExecutorData data) {
        int cmd = data.getCmd();
        cmdState.lastCmd = cmdState.cmd;
        cmdState.cmd = cmd;
        cmdState.data = data;
        if (cmd == 65281) {
            handleBtScan(data);
        } else if (cmd == 65535) {
            disconnectBand();
        } else if (cmd == 65282) {
            stopScan(true);
        } else if (cmd == REQUEST_CODE_ENABLE_BLUETOOTH) {
            connectBand(data.getAddress());
        } else if (cmd == 65286) {
            handleDownload(data);
        } else if (cmd == 65287) {
            handleCheckDownload(data);
        } else {
            runCmd(cmd, data);
        }
    }

    private void disconnectBand() {
        if (bandController != null && bandController.isDeviceConnect()) {
            bandController.disconnectBand();
        }
    }

    private boolean isDeviceNull(DeviceInfo deviceInfo) {
        return deviceInfo == null;
    }

    /**
     * After release, cmdHandler is null and these commands are dropped with no result.
     */
    private void runCmd(int cmd, ExecutorData data) {
        if (cmdHandler == null) {
            return;
        }
        cmdHandler.dispatchCommand(cmd, data);
    }

    /**
     * Stops any scan first without reporting stop-scan. deviceInfo is replaced before connecting
     * so that a later drop reconnects to this address. An empty address only shows a toast and
     * reports nothing to the callback.
     */
    private void connectBand(String address) {
        if (TextUtils.isEmpty(address)) {
            ToastUtils2.show(context, "服务端传递的设备地址为空!!");
            return;
        }
        stopScan(false);
        deviceInfo = new DeviceInfo();
        deviceInfo.setIdentifier(address);
        if (bandController != null) {
            bandController.connectBand(address, bandStateListener);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void handleBtScan(ExecutorData data) {
        if (context == null) {
            return;
        }
        String name = data.getBindNameTag();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        bindName = name;
        final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter();
        // enable() is asynchronous, so the scan is started once the adapter reports it is on.
        if (!adapter.isEnabled()) {
            // If enable() returns false, nothing is scanned and no result is reported.
            if (adapter.enable()) {
                final Context appContext = context;
                final ExecutorData pending = data;
                appContext.registerReceiver(new BroadcastReceiver() {
                    // The receiver unregisters itself on the first ON or OFF state, so it acts
                    // only once. Only ON restarts the scan, using the saved command data.
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                            appContext.unregisterReceiver(this);
                            if (state == BluetoothAdapter.STATE_ON) {
                                handleBtScan(pending);
                            }
                        }
                    }
                }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            }
            return;
        }
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                adapter.stopLeScan(leScanCallback);
            }
        }, data.getScanTime() * 1000);

        adapter.startLeScan(leScanCallback);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopScan(boolean callback) {
        if (context == null) {
            return;
        }
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter();
        adapter.stopLeScan(leScanCallback);
        if (this.callback != null && callback) {
            this.callback.onCmdResult(65282, 1);
        }
    }

    /**
     * disconnectBand runs while bandController is still set, so a live link is closed before the
     * reference is dropped. An unfinished download is paused before it is cancelled.
     */
    public void release() {
        cmdHandler.quit();
        this.context = null;
        this.cmdHandler = null;
        deviceInfo = null;
        disconnectBand();
        this.bandController = null;
        INSTANCE = null;
        if (downloader != null && downloadTask != null) {
            if (downloadTask.getDownloadState() != DownloadState.FINISHED) {
                downloader.pause(downloadTask);
            }
            downloader.cancel(downloadTask);
        }

    }

    private void notifyResult(int what, int result) {
        if (callback != null) {
            callback.onCmdResult(what, result);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void checkBluetoothEnabled(Activity activity, int request) {
        BluetoothManager mBluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }
        if (mBluetoothAdapter == null) {
            notifyResult(request, 0);
            ToastUtils2.show(activity, "系统版本过低");
        } else {
            if (mBluetoothAdapter.isEnabled()) {
                notifyResult(request, 1);
            } else {
                requestEnableBluetooth(activity, mBluetoothAdapter, request);
            }
        }
    }

    /**
     * If silent enabling fails, the system prompt is shown; its outcome arrives via
     * onActivityResult. A silent enable is reported at once, under the request's code.
     */
    private void requestEnableBluetooth(Activity activity, BluetoothAdapter adapter, int request) {
        boolean suc = adapter.enable();
        if (!suc) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_ENABLE_BLUETOOTH);
        } else {
            notifyResult(request, 1);
        }
    }

    /**
     * Only the enable-Bluetooth prompt is handled here. Its answer is reported under cmdState.cmd,
     * the command current when the answer arrives, not under the request code given to
     * checkBluetoothEnabled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                notifyResult(cmdState.cmd, 1);
            } else {
                notifyResult(cmdState.cmd, 0);
            }
        }
    }

    public void setCallback(BandCallback callback) {
        this.callback = callback;
    }

    /**
     * A missing url or name, or a name that resolves outside BIND_DATE_DIR, is rejected with (cmd,
     * 0). The task id comes from the url, and each listener event compares it with id2. One
     * DownloadResult is reused: each event clears it, then sets status 2 in onProgress, 1 in
     * onPause, 4 in onFinish and 3 in onError.
     */
    private void handleDownload(final ExecutorData data) {
        ExecutorData.DownloadDate downloadDate = data.getDownloadDate();
        if (downloadDate == null ||
                TextUtils.isEmpty(downloadDate.url) ||
                TextUtils.isEmpty(downloadDate.name) ||
                !isInsideBindDir(downloadDate.name)) {
            if (callback != null) {
                callback.onCmdResult(data.getCmd(), 0);
            }
            return;
        }
        final String id = BookUtils.toAppId(downloadDate.url);
        downloadTask = new DownloadTask();
        downloadTask.setId(id);
        // 设置文件下载地址
        downloadTask.setUrl(downloadDate.url);
        String fileName = downloadDate.name;
        // 设置文件保存名称
        downloadTask.setFileName(fileName);
        // 设置文件保存路径
        downloadTask.setFilePath(BIND_DATE_DIR);
        downloadTask.setCateId(-2);
        downloader = DownloadManager.getInstance(AppContext.getContext());
        final DownloadResult result = new DownloadResult();
        downloader.download(downloadTask, new DownloadListener2() {
            @Override
            public void onProgress(long downloadedSize, long totalSize, int progress, String id2) {
                if (callback == null) {
                    return;
                }
                JSONObject js = new JSONObject();
                try {
                    // When id2 belongs to another task, js stays empty and "{}" is still passed to
                    // the callback.
                    if (id.equals(id2)) {
                        result.clear();
                        js.put("cmd", data.getCmd());
                        js.put("result", 1);
                        result.finishedSize = downloadedSize;
                        result.totalSize = totalSize;
                        result.speed = progress;
                        result.status = 2;
                        js.put("data", JsonParser.getInstance().toJson(result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onDataReceived(js.toString());
            }

            @Override
            public void onStart(String id2) {

            }

            @Override
            public void onPause(String id2) {
                if (callback == null) {
                    return;
                }
                JSONObject js = new JSONObject();
                try {
                    if (id.equals(id2)) {
                        result.clear();
                        js.put("cmd", data.getCmd());
                        js.put("result", 1);
                        result.status = 1;
                        js.put("data", JsonParser.getInstance().toJson(result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onDataReceived(js.toString());
            }

            @Override
            public void onCancel(String id2) {


            }

            @Override
            public void onFinish(String s, String id2) {
                if (callback == null) {
                    return;
                }
                JSONObject js = new JSONObject();
                try {
                    if (id.equals(id2)) {
                        result.clear();
                        js.put("cmd", data.getCmd());
                        js.put("result", 1);
                        result.status = 4;
                        js.put("data", JsonParser.getInstance().toJson(result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onDataReceived(js.toString());
            }

            @Override
            public void onError(String id2) {
                if (callback == null) {
                    return;
                }
                JSONObject js = new JSONObject();
                try {
                    if (id.equals(id2)) {
                        result.clear();
                        js.put("cmd", data.getCmd());
                        // result stays 1 even on error; the failure shows only as status 3 inside
                        // "data".
                        js.put("result", 1);
                        result.status = 3;
                        js.put("data", JsonParser.getInstance().toJson(result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onDataReceived(js.toString());
            }
        });
        // Only starts when the file is not already in the directory. On Wi-Fi it starts at once;
        // on another network it waits for the dialog; with no network it only shows a toast. An
        // existing file produces no callback.
        try {
            String filePath = BIND_DATE_DIR + downloadDate.name;
            File file = new File(filePath);
            if (!file.exists()) {
                if (CommonUtils2.isWifi(AppContext.getContext())) {
                    downloader.start(downloadTask);
                } else {
                    if (CommonUtils2.isNetworkConnected(AppContext.getContext())) {
                        showNoWifiDialog();
                    } else {
                        ToastUtils2.show(AppContext.getContext(),
                                AppContext.getContext().getString(R.string.downloadres_Network_connection_exception));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(data.getCmd(), 0);
        }
    }

    /**
     * 检查文件是否存在
     */
    private void handleCheckDownload(ExecutorData data) {
        // Answers with JSON such as {"cmd":65287,"exit":1,"result":1}, where "exit" is 1 only when
        // the file exists. A name that resolves outside the directory counts as absent, and a
        // missing downloadDate gives (cmd, 0).
        ExecutorData.DownloadDate downloadDate = data.getDownloadDate();
        if (downloadDate == null) {
            if (callback != null) {
                callback.onCmdResult(data.getCmd(), 0);
            }
            return;
        }
        String filePath = BIND_DATE_DIR + downloadDate.name;
        if (callback != null) {
            boolean exist = false;
            File file = new File(filePath);
            exist = isInsideBindDir(downloadDate.name) && file.exists();
            JSONObject js = new JSONObject();
            try {
                js.put("cmd", data.getCmd());
                if (exist) {
                    js.put("exit", 1);
                } else {
                    js.put("exit", 0);
                }
                js.put("result", 1);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    js.put("result", 0);
                    js.put("msg", "检查出错");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            callback.onDataReceived(js.toString());
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." and links, and the target must lie
     * strictly below the base. "a.bin" passes; "../x" resolves beside the directory and fails; ""
     * resolves to the base itself, which lacks the trailing separator, so it fails too. An
     * IOException also gives false.
     */
    private static boolean isInsideBindDir(String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = new File(BIND_DATE_DIR).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The dialog opens on the current activity from AppManager. Confirm starts the saved
     * downloadTask; cancel leaves it unstarted and sends no result.
     */
    private void showNoWifiDialog() {
        if (context == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(AppManager.getInstance().getCurrentActivity());
        dialog.setMessageRes(R.string.comment_no_wifi_message_without_size);
        dialog.setConfirmButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (downloadTask != null && downloader != null) {
                    downloader.start(downloadTask);
                }
            }
        });
        dialog.setCancelButton(R.string.comment_cancle, null);
        dialog.show();
    }


    /**
     * Serialized by JsonParser into the "data" field of download events. The Parcel constructor
     * must read fields in writeToParcel's order: two longs, then two ints.
     */
    public static class DownloadResult implements Parcelable {
        public long finishedSize;
        public long totalSize;
        public int speed;
        public int status;

        public void clear() {
            finishedSize = 0;
            totalSize = 0;
            speed = 0;
            status = 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeLong(finishedSize);
            parcel.writeLong(totalSize);
            parcel.writeInt(speed);
            parcel.writeInt(status);
        }

        public DownloadResult() {
        }

        public DownloadResult(Parcel parcel) {
            finishedSize = parcel.readLong();
            totalSize = parcel.readLong();
            speed = parcel.readInt();
            status = parcel.readInt();
        }

        public static final Creator<DownloadResult> CREATOR = new Creator<DownloadResult>() {
            @Override
            public DownloadResult createFromParcel(Parcel parcel) {
                return new DownloadResult(parcel);
            }

            @Override
            public DownloadResult[] newArray(int i) {
                return new DownloadResult[i];
            }
        };

    }

}
