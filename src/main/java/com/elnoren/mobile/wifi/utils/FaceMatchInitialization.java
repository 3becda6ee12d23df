/*
 * Runs live face collection for a punch: start marks the object RESUMED and builds a FaceInfo
 * whose openUpload is 1 only when no remote image URL is given. startFaceCollect then launches
 * FaceCollector with FaceDetectorActivity3, a fixed CollectConfig and a FaceMatchImageUploader.
 * The collect result decides what is sent to callback, and each non-retry branch marks the shared
 * singleton DESTROYED, at once or after a 200 ms delay. The constructor's lifecycle observer calls
 * reset on each ON_DESTROY, which clears retryCount, uploadEnabled and queued runnables before the
 * next run.
 */
package com.elnoren.mobile.wifi.utils;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.FaceInfo;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.FaceMatchImageUploader;

import face.callback.FaceCollectListener;
import app.welvatix.DialogManager;
import app.welvatix.ObjectUtils;
import e.g.u.attendance.PunchCaptureListener;
import app.net.http2.StringUtils2;

public class FaceMatchInitialization implements LifecycleOwner {

    /**
     * Shared object; release sets it to null so getInstance builds a new one.
     */
    public static FaceMatchInitialization instance;
    /**
     * Retry limit and reset value: with 0, the first failed upload raises retryCount to 1, and 1
     * <= 0 is false, so no retry happens and the error is shown.
     */
    public static final int DEFAULT_COUNT = 0;
    /**
     * Counts failed uploads since the last reset; only reset and a new instance set it back.
     */
    public int retryCount = DEFAULT_COUNT;
    public LifecycleRegistry lifecycleRegistry;
    public Handler handler;

    public boolean uploadEnabled;
    public PunchCaptureListener callback;

    public FaceMatchInitialization() {
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        lifecycleRegistry.addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // This observer stays registered, so reset runs on every ON_DESTROY, including the
                // one marked by showErrorAndFinish.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    reset();
                }
            }
        });
        handler = new Handler(Looper.getMainLooper());
    }

    public static FaceMatchInitialization getInstance() {
        if (ObjectUtils.isNull(instance)) {
            synchronized (FaceMatchInitialization.class) {
                if (ObjectUtils.isNull(instance)) {
                    instance = new FaceMatchInitialization();
                }
            }
        }
        return instance;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * RESUMED is marked first so this object is an active owner when passed to FaceCollector; an
     * empty remoteImageUrl gives openUpload 1, and any other value gives 0.
     */
    public void start(Context context, boolean uploadEnabled, String remoteImageUrl) {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        this.uploadEnabled = uploadEnabled;
        FaceInfo faceInfo = new FaceInfo();
        faceInfo.setOpenUpload(StringUtils2.isEmpty(remoteImageUrl) ? 1 : 0);
        startFaceCollect(context, remoteImageUrl, faceInfo);
    }

    /**
     * Dismisses all dialogs, drops the callback and queued runnables and clears the static
     * instance; retryCount is not reset, but a new instance starts at DEFAULT_COUNT.
     */
    public void release() {
        DialogManager.getInstance().dismissAll();
        setCallback(null);
        uploadEnabled = false;
        handler.removeCallbacksAndMessages(null);
        instance = null;
    }

    /**
     * The config values are passed through unchanged; upload support follows faceInfo's openUpload
     * flag, and a null faceInfo counts as off.
     */
    private void startFaceCollect(Context context, String remoteImageUrl, FaceInfo faceInfo) {
        CollectConfig config = new CollectConfig();
        config.setCollectType(1);
        config.setCollectTimeoutType(1);
        config.setSupportOpenUpload((ObjectUtils.isNotNull(faceInfo) && faceInfo.getOpenUpload() == 1));
        config.setCollectStep(2);
        FaceCollector.getInstance()
                .startCollectWithConfig(
                        context,
                        this,
                        FaceDetectorActivity3.class,
                        config,
                        new FaceCollectListener() {
                            @Override
                            public void onCollectResult(CollectResult result) {
                                // openUpload 1 on the returned face info means success with true;
                                // the callback runs before DESTROYED because the ON_DESTROY reset
                                // clears uploadEnabled.
                                if (ObjectUtils.isNotNull(result.getUploadResult())
                                        && ObjectUtils.isNotNull(result.getUploadResult().getFaceInfo())
                                        && result.getUploadResult().getFaceInfo().getOpenUpload() == 1) {
                                    if (ObjectUtils.isNotNull(FaceMatchInitialization.this.callback)) {
                                        FaceMatchInitialization.this.callback.onSuccess(true, uploadEnabled);
                                    }
                                    lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
                                } else {
                                    // Upload status 1 without openUpload 1 reports
                                    // onSuccess(false, ...).
                                    if (ObjectUtils.isNotNull(result.getUploadResult()) && result.getUploadResult().getStatus() == 1) {
                                        if (ObjectUtils.isNotNull(FaceMatchInitialization.this.callback)) {
                                            FaceMatchInitialization.this.callback.onSuccess(false, uploadEnabled);
                                        }
                                        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
                                    } else {
                                        // Status 0 counts toward the retry limit; a null upload
                                        // result or any other status goes to the last branch.
                                        if (ObjectUtils.isNotNull(result.getUploadResult()) && result.getUploadResult().getStatus() == 0) {
                                            retryCount++;
                                            if (retryCount <= DEFAULT_COUNT) {
                                                FaceMatchInitialization.this.start(context, uploadEnabled, remoteImageUrl);
                                            } else {
                                                // Uses the raw data and falls back to
                                                // face_match_failed when it is empty.
                                                String rawData = ObjectUtils.isNotNull(result.getUploadResult()) && StringUtils2.isEmpty(result.getUploadResult().getRawData()) ?
                                                        context.getResources().getString(R.string.face_match_failed) :
                                                        result.getUploadResult().getRawData();
                                                showErrorAndFinish(context, rawData);
                                            }
                                        } else {
                                            // Raw data is used as it is, even when empty;
                                            // face_match_failed is used only when there is no
                                            // upload result.
                                            String rawData = ObjectUtils.isNotNull(result.getUploadResult()) ?
                                                    result.getUploadResult().getRawData() :
                                                    context.getResources().getString(R.string.face_match_failed);
                                            showErrorAndFinish(context, rawData);
                                        }
                                    }
                                }
                            }
                        },
                        new FaceMatchImageUploader(1, remoteImageUrl, faceInfo));
    }

    /**
     * Shows the dialog and sends onFailure before marking DESTROYED, because the reset that
     * DESTROYED triggers clears uploadEnabled; emptying the handler within the 200 ms cancels all
     * of this.
     */
    private void showErrorAndFinish(Context context, String msg) {
        handler.postDelayed(() -> {
            DialogManager.getInstance().showMessageDialog(context, msg);
            if (ObjectUtils.isNotNull(callback)) {
                callback.onFailure(false, uploadEnabled);
            }
            lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        }, 200);
    }

    public void setCallback(PunchCaptureListener callback) {
        this.callback = callback;
    }

    /**
     * Called from the ON_DESTROY observer so the singleton is ready for the next start.
     */
    public void reset() {
        retryCount = DEFAULT_COUNT;
        uploadEnabled = false;
        handler.removeCallbacksAndMessages(null);
    }

}
