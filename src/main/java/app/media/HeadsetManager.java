/*
 * Tracks whether a wired or Bluetooth headset is attached and tells registered listeners when that
 * changes. The first register call installs a broadcast receiver and, on API 23 and up, an audio
 * device callback. Device changes call scheduleCheck, which merges them into a single MSG_CHECK on
 * the main thread. handleCheck then re-reads the state through refreshConnected, routes audio to
 * the headset or away from the speaker, and notifies every listener. headsetConnected, the
 * listener set and the handler are static, so all callers share one state, and unregistering the
 * last listener tears the registrations down.
 */
package app.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnoren.mobile.common.receiver.HeadsetReceiver;

import java.util.HashSet;
import java.util.Set;

import app.base.AppContext;

public class HeadsetManager {

    public static final int MSG_CHECK = 1;
    public static HeadsetReceiver receiver;
    public static AudioDeviceCallback deviceCallback;
    /**
     * Registered listeners; being a HashSet, adding the same listener twice keeps one entry, and
     * notification order is not fixed.
     */
    public static Set<HeadsetListener> listeners = new HashSet<HeadsetListener>();
    /**
     * Result of the last refreshConnected call; handleCheck compares against it to tell a removal
     * apart from a check where no headset was present before either.
     */
    public static boolean headsetConnected = false;

    /**
     * Bound to the main looper, so handleCheck runs on the main thread whenever it is triggered
     * through MSG_CHECK.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK) {
                handleCheck();
            }
            super.handleMessage(msg);
        }

    };

    /**
     * The receiver and device callback are installed only while receiver is null, so only the
     * first registration after startup or full teardown touches the system. The callback object is
     * created once, kept across teardowns, and registered again together with the receiver.
     */
    public static void register(HeadsetListener listener) {
        if (deviceCallback == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    super.onAudioDevicesAdded(addedDevices);
                    // Any added or removed device, of any type, only schedules a check; the
                    // headset state is recomputed later, not from addedDevices.
                    scheduleCheck();
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    super.onAudioDevicesRemoved(removedDevices);
                    scheduleCheck();
                }
            };
        }
        if (receiver == null) {
            receiver = new HeadsetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            AppContext.getContext().registerReceiver(receiver, filter);
            if (deviceCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AudioManager am = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
                // A null handler makes the framework deliver device callbacks on the main looper.
                am.registerAudioDeviceCallback(deviceCallback, null);
            }
        }
        listeners.add(listener);
    }

    public static void unregister(HeadsetListener listener) {
        listeners.remove(listener);
        // Teardown happens only when the last listener leaves; clearing headsetConnected and
        // pending checks means the next registration starts as if no headset had been seen.
        if (listeners.isEmpty() && receiver != null) {
            AppContext.getContext().unregisterReceiver(receiver);
            receiver = null;
            handler.removeMessages(MSG_CHECK);
            headsetConnected = false;
            if (deviceCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AudioManager am = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
                am.unregisterAudioDeviceCallback(deviceCallback);
            }
        }
    }

    public static boolean refreshConnected() {
        // Bluetooth is checked first; the wired check runs only when no Bluetooth output is found.
        headsetConnected = isBluetoothHeadsetConnected() || isWiredHeadsetConnected();
        return headsetConnected;
    }

    public static boolean isWiredHeadsetConnected() {
        AudioManager mAudioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        boolean isOn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] audioDevices = null;
            audioDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (audioDevices != null) {
                for (int i = 0; i < audioDevices.length; i++) {
                    AudioDeviceInfo device = audioDevices[i];
                    // An output counts as wired when its type is a wired headset or wired
                    // headphones, or when its product name contains HEADSET in any letter case,
                    // whatever its type.
                    if (AudioDeviceInfo.TYPE_WIRED_HEADSET == device.getType() ||
                            AudioDeviceInfo.TYPE_WIRED_HEADPHONES == device.getType() ||
                            (device.getProductName() != null && device.getProductName().toString().toUpperCase().contains("HEADSET"))) {
                        isOn = true;
                        break;
                    }
                }
            }
        } else {
            // Before API 23 the output device list is unavailable, so the AudioManager wired flag
            // is used instead.
            isOn = mAudioManager.isWiredHeadsetOn();
        }
        return isOn;
    }

    // 延迟检查，合并短时间内的多次设备变化
    public static void scheduleCheck() {
        // Removing the pending message first restarts the 1200 ms delay, so three device events
        // 300 ms apart yield one check, 1200 ms after the last of them.
        handler.removeMessages(MSG_CHECK);
        handler.sendEmptyMessageDelayed(MSG_CHECK, 1200);
    }

    public static boolean routeAudioToHeadset() {
        AudioManager am = ((AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE));
        // 关闭外放
        if (am.isSpeakerphoneOn()) {
            am.setSpeakerphoneOn(false);
        }
        // Never changed below, so the method returns true on every path, including when SCO setup
        // throws.
        boolean enabled = true;
        if (isBluetoothHeadsetConnected()) {
            // SCO setup is skipped when SCO is already on, so repeated checks while a Bluetooth
            // headset stays connected do not restart it.
            if (!am.isBluetoothScoOn()) {
                try {
                    // 注意以下代码执行顺序
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    am.startBluetoothSco();
                    am.setBluetoothScoOn(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (isWiredHeadsetConnected()) {
                am.setWiredHeadsetOn(true);
            }
        }
        return enabled;
    }

    public static boolean isBluetoothHeadsetConnected() {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] audioDevices = ((AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE)).
                    getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (audioDevices != null) {
                for (int i = 0; i < audioDevices.length; i++) {
                    AudioDeviceInfo device = audioDevices[i];
                    // Both SCO (call audio) and A2DP (media) outputs count as a Bluetooth headset.
                    if (AudioDeviceInfo.TYPE_BLUETOOTH_SCO == device.getType() ||
                            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == device.getType()) {
                        ret = true;
                        break;
                    }
                }
            }
        } else {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // 查看蓝牙设备是否连接
            ret = mBluetoothAdapter != null && BluetoothAdapter.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        }
        return ret;
    }

    public static void handleCheck() {
        // Clears any check still queued, so a direct call is not followed by a duplicate run.
        handler.removeMessages(MSG_CHECK);
        // 先保存当前耳机的状态
        boolean pre = headsetConnected;
        boolean currentConnected = refreshConnected();
        // A connected headset is routed and reported on every check, even if it was already
        // connected at the last one, so listeners may receive onHeadsetConnected repeatedly.
        if (currentConnected) {
            // 接入耳机
            routeAudioToHeadset();
            notifyListeners(true);
            return;
        } else {
            // 拔出耳机
            if (!pre) {
                // No headset now and none before means nothing changed, so there is no mode change
                // and no notification.
                return;
            }
            AudioManager am = ((AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE));
            if (am.isSpeakerphoneOn()) {
                am.setSpeakerphoneOn(false);
            }
            // 设置为通讯模式
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            notifyListeners(false);
        }
    }

    /**
     * Runs on the caller's thread; when reached through handleCheck via the handler, that is the
     * main thread.
     */
    public static void notifyListeners(boolean connected) {
        for (HeadsetListener listener : listeners) {
            if (connected) {
                listener.onHeadsetConnected();
            } else {
                listener.onHeadsetDisconnected();
            }
        }
    }

    public interface HeadsetListener {
        void onHeadsetDisconnected();

        void onHeadsetConnected();
    }

}
