/*
 * Runs one exam live-stream session. launchLive checks for an already enabled live flag or an
 * active audio recording, asks for camera and microphone permissions, then shows a floating
 * preview and starts pushing through a new LivePushController. Each status code from the
 * controller goes as JSON to the bound ControlCallback; status 12 starts the elapsed-time task, 30
 * tears the session down and 23 stops and releases. All state sits in the singleton's fields and
 * the static LiveFlags, which the exam screen reads through isLiving and isWithinTimeLimit.
 */
package com.elnoren.mobile.exam.live;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.bean.LiveControlConfig;
import com.elnoren.mobile.exam.view.ExamLiveFloatView;
import com.elnoren.mobile.live.LiveParams;
import com.google.common.collect.Lists;

import app.lifecycle.BaseActivity;
import app.log.Logger;
import app.widget.ToastUtils2;
import app.voice.AudioRecordManager;
import e.g.u.p0.livepush.LivePushController;
import e.g.u.p0.livepush.RunnableScheduler;
import app.live.player.PuidFlagStore;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamLiveManager implements LifecycleOwner {
    public static ExamLiveManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The flags are static AtomicBooleans, so this holder and any reader share the same values;
     * only this outer class can call activate and deactivate.
     */
    public static final LiveFlags liveFlags = new LiveFlags();

    public static class SingletonHolder {
        public static final ExamLiveManager instance = new ExamLiveManager();

        public static ExamLiveManager getInstance() {
            return instance;
        }
    }

    public static final class LiveFlags {
        // 默认未激活
        public static final AtomicBoolean active = new AtomicBoolean();
        /**
         * Set from outside through setPaused; when status 30 arrives, active and paused both true
         * is the only case that keeps elapsedTime.
         */
        public static final AtomicBoolean paused = new AtomicBoolean();

        private LiveFlags() {
        }

        /**
         * 激活
         */
        private void activate() {
            // Starting a session always clears a leftover paused flag.
            setActive(true);
            setPaused(false);
        }

        /**
         * 注销
         */
        private void deactivate() {
            setActive(false);
            setPaused(false);
        }

        private void setActive(boolean isActive) {
            active.set(isActive);
        }

        public boolean isActive() {
            return active.get();
        }

        public void setPaused(boolean isPaused) {
            paused.set(isPaused);
        }

        public boolean isPaused() {
            return paused.get();
        }
    }

    /**
     * Empty means no session is running, and applyControlConfig then rejects every config.
     */
    public String liveId = "";
    public ExamLiveFloatView floatView;
    public boolean living = false;
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Grows by 1000 per timer run and is compared against liveMaxTime in the same units.
     */
    public long elapsedTime = 0L;
    public long liveMaxTime;
    public RunnableScheduler liveSession;
    public ElapsedTimeTask timerTask = new ElapsedTimeTask();
    /**
     * Set only by applyControlConfig when enable is 0; the status 30 handler then zeroes
     * elapsedTime even if the flags would keep it, and clears this flag.
     */
    public boolean stopRequested = false;
    // 直播控制回调
    public ControlCallback controlCallback;
    // 直播状态监听器
    public StateListener stateListener;
    public LivePushController liveController;
    /**
     * A single shared observer: when any owner it was added to reaches ON_DESTROY, it removes
     * itself from that owner and drops controlCallback.
     */
    public GenericLifecycleObserver lifecycleObserver = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
                controlCallback = null;
            }
        }
    };

    private ExamLiveManager() {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    private boolean hasLiveController() {
        return liveController != null;
    }

    /**
     * Stops streaming first, then releases the controller's resources.
     */
    private void stopAndRelease() {
        stopLive();
        pauseLive();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    // 创建直播会话，开始直播
    public void launchLive(Activity activity, LiveParams params) {
        this.liveId = params.getLiveId();
        checkConflictsThenStart(activity, params);
    }

    private void checkConflictsThenStart(Activity activity, LiveParams params) {
        // 当前已经开启一个直播会话，再次开启直播
        if (PuidFlagStore.getEnabledFlag()) {
            ToastUtils2.showToast(activity, R.string.vl_is_living);
            sendLiveStatus(liveId, 21);
        } else if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
            ToastUtils2.showToast(activity, R.string.vl_is_recording);
            sendLiveStatus(liveId, 21);
        } else {
            requestPermissions(activity, params);
        }
    }

    private void requestPermissions(Activity activity, LiveParams params) {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // requestEach emits one result per permission, so results are gathered here until both
        // have arrived.
        List<Permission> resultContainer = Lists.newArrayListWithCapacity(permissions.length);
        new RxPermissions((BaseActivity) activity)
                .requestEach(permissions)
                .subscribe(permissionResult -> {
                    resultContainer.add(permissionResult);
                    if (resultContainer.size() == permissions.length) {
                        if (resultContainer.get(0).granted && resultContainer.get(1).granted) {
                            if (stateListener != null) {
                                stateListener.onStart();
                            }
                            startFloatingLive(activity, params);
                        } else if (!resultContainer.get(0).granted && !resultContainer.get(1).granted) {
                            sendLiveStatus(liveId, 22);
                        } else {
                            // Exactly one denied: 2201 if index 0 is the denied one and is CAMERA,
                            // 2202 if index 1 is the denied one and is RECORD_AUDIO, else it stays
                            // 22; e.g. camera granted, audio denied gives 2202.
                            int liveStatus = 22;
                            if (!resultContainer.get(0).granted) {
                                if (Manifest.permission.CAMERA.equals(resultContainer.get(0).name)) {
                                    liveStatus = 2201;
                                    ToastUtils2.showToast(activity, R.string.public_permission_camera);
                                }
                            } else if (!resultContainer.get(1).granted && Manifest.permission.RECORD_AUDIO.equals(resultContainer.get(1).name)) {
                                liveStatus = 2202;
                                ToastUtils2.showToast(activity, R.string.public_permission_record_audio);
                            }
                            sendLiveStatus(liveId, liveStatus);
                        }
                        // Clearing lets a later batch of results be counted from zero.
                        resultContainer.clear();
                    }
                });
    }

    // 开启一个直播会话
    private void startFloatingLive(Activity activity, LiveParams params) {
        liveMaxTime = params.getLiveMaxTime();

        // An existing float view is reused; it is set to null only when a session ends.
        if (floatView == null) {
            floatView = new ExamLiveFloatView(activity);
        }
        floatView.show();

        liveController = new LivePushController();
        // The listener reads the liveId field at call time, so status 30 is still sent with the
        // old id before the field is reset.
        liveController.setListener(liveStatus -> {
            sendLiveStatus(liveId, liveStatus);
            if (liveStatus == 12) {
                // 开启一个定时任务来计时，记录直播时长
                living = true;
                liveSession = new RunnableScheduler();
                liveSession.setTask(timerTask);
                liveSession.schedule();
                liveFlags.activate();
            } else if (liveStatus == 30) {
                // 结束直播，做清理工作，结束掉该直播会话
                liveId = "";
                living = false;
                if (liveSession != null) {
                    liveSession.cancel();
                }
                liveSession = null;
                // Example: active true and paused true keep elapsedTime, so isWithinTimeLimit can
                // still report true; any other flag state resets it to 0.
                if (!liveFlags.isActive() || !liveFlags.isPaused()) elapsedTime = 0;
                if (stopRequested) {
                    elapsedTime = 0;
                    stopRequested = false;
                }
                if (floatView != null) {
                    floatView.hide();
                    floatView = null;
                }
                liveController = null;
                // The manager's lifecycle is marked DESTROYED only when no elapsed time is kept,
                // and deactivate runs after the check because it clears paused.
                if (elapsedTime == 0) lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
                liveFlags.deactivate();
                // 回调onStop()
                if (stateListener != null) {
                    stateListener.onStop();
                }
            } else if (liveStatus == 23) {
                stopAndRelease();
            }
        });
        // The streamer is set up and bound to the float view's TextureView before startPush.
        liveController.initStreamer(activity);
        liveController.setPreviewView(floatView.getPreviewView());
        liveController.startPush(params);
    }

    // 考试界面用户操作直播
    public void startLive() {
        if (hasLiveController()) {
            liveController.pause();
        }
    }

    // 考试界面切换前后置摄像头
    public void switchCamera() {
        if (hasLiveController()) {
            liveController.switchCamera();
        }
    }

    // 考试界面获取用户直播状态
    public boolean isLiving() {
        // Also true between sessions while kept elapsed time is still under the limit.
        return living || isWithinTimeLimit();
    }

    public void setFloatVisibility(int visibility) {
        if (floatView != null) {
            floatView.setVisibility(visibility);
        }
    }

    // 从考试界面返回，恢复直播
    public void resumeLive() {
        if (hasLiveController()) {
            liveController.resume();
        }
    }

    // 考试界面用户操作结束考试，停止直播、相关资源
    public void stopLive() {
        if (hasLiveController()) {
            // 结束直播
            liveController.stopStreaming();
        }
    }

    // 离开考试界面，释放直播相关资源
    public void pauseLive() {
        if (hasLiveController()) {
            // 释放直播资源
            liveController.release();
        }
    }

    // 未在直播，但已有计时且未超过最大时长
    public boolean isWithinTimeLimit() {
        // Example: liveMaxTime 60000, elapsedTime 5000, not living gives true; elapsedTime 0 or
        // 60000 gives false.
        return !living && elapsedTime > 0 && elapsedTime < liveMaxTime;
    }

    /**
     * Nothing is sent when no callback is bound; a JSONException is only printed, and the JSON
     * built so far is still sent.
     */
    private void sendLiveStatus(String liveId, int liveStatus) {
        if (controlCallback != null) {
            JSONObject statusJson = new JSONObject();
            try {
                statusJson.put("liveId", liveId);
                statusJson.put("liveStatus", liveStatus);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            controlCallback.onControlEvent("CLIENT_EXAM_LIVE_CONTROL", statusJson.toString());
        }
    }

    public void applyControlConfig(Activity activity, LiveControlConfig controlConfig) {
        if (controlConfig == null) {
            return;
        }
        int liveId = controlConfig.getLiveId();
        boolean isSwitchCamera = controlConfig.isSwitchCamera();
        int enable = controlConfig.getEnable();
        // The config's numeric id must match the current string id, e.g. current "123" and config
        // 123 match; an empty current id always rejects.
        if (TextUtils.isEmpty(this.liveId) || !this.liveId.equals(String.valueOf(liveId))) {
            if (activity != null) {
                Logger.error(activity.getResources().getString(R.string.exam_same_live));
            }
            return;
        }
        // 修改摄像头
        if (isSwitchCamera) switchCamera();
        // 是否停止直播
        if (enable == 0) {
            // Must be set before stopAndRelease so the status 30 handler sees it and resets
            // elapsedTime.
            stopRequested = true;
            stopAndRelease();
        }
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    // 绑定事件回调与某个LifeCyclerOwner，在这个LifeCyclerOwner销毁时解注册
    public void bindControlCallback(LifecycleOwner lifecycleOwner, ControlCallback controlCallback) {
        // A null or already destroyed owner leaves the current callback unchanged; otherwise the
        // new callback replaces any earlier one.
        if (lifecycleOwner == null || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        this.controlCallback = controlCallback;
    }

    public interface ControlCallback {
        // 事件回调
        void onControlEvent(String type, String message);
    }

    public interface StateListener {
        // 直播开始
        void onStart();

        // 直播结束
        void onStop();
    }

    /**
     * Each run adds 1000 to elapsedTime; reaching liveMaxTime stops and releases, otherwise it
     * reschedules only while a session exists. Example: liveMaxTime 3000 stops on the third run.
     */
    public class ElapsedTimeTask implements Runnable {
        private ElapsedTimeTask() {
        }

        @Override
        public void run() {
            ExamLiveManager.this.elapsedTime += 1000;
            if (ExamLiveManager.this.elapsedTime >= ExamLiveManager.this.liveMaxTime) {
                stopAndRelease();
            } else if (ExamLiveManager.this.liveSession != null) {
                ExamLiveManager.this.liveSession.schedule();
            }
        }
    }
}
