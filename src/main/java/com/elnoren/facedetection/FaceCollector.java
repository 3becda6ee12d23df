/*
 * Keeps one shared instance that opens a face-collection screen and holds the caller's result and
 * failure listeners until results come back. Each start method stores both listeners in shared
 * fields, so a later start replaces those of an earlier one. It then adds an observer that clears
 * them when the calling owner is destroyed, and starts the chosen screen class, optionally with a
 * CollectConfig extra. notifyResult passes a result to the stored result listener, and
 * getFailureListener exposes the other listener.
 */
package com.elnoren.facedetection;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.SupportActivity;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;

import face.callback.FaceCollectListener;
import face.callback.FaceUploader;

public class FaceCollector {

    /**
     * Shared by every caller: each start call overwrites it, and the owner's destroy observer may
     * reset it to null.
     */
    public FaceCollectListener resultListener;
    public FaceUploader failureListener;

    /**
     * The holder class is loaded on first call, so the JVM creates the single instance once and on
     * demand.
     */
    public static FaceCollector getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private, so InstanceHolder.instance is the only instance.
     */
    private FaceCollector() {
    }

    public static final class InstanceHolder {
        public static final FaceCollector instance = new FaceCollector();
    }

    public void startCollect(@NonNull SupportActivity activity,
                             @NonNull FaceCollectListener resultListener,
                             @Nullable FaceUploader failureListener) {
        startCollectIn(activity, activity, null, resultListener, failureListener);
    }
    public void startCollectFromFragment(@NonNull Fragment fragment,
                                         @NonNull FaceCollectListener resultListener,
                                         @Nullable FaceUploader failureListener) {
        // The fragment is the lifecycle owner, so the listeners are cleared when the fragment is
        // destroyed, even if its activity lives on.
        startCollectIn(fragment.getContext(), fragment, null, resultListener, failureListener);
    }

    public void startCollectIn(@NonNull Context context,
                               @NonNull LifecycleOwner owner,
                               @Nullable Class<? extends AppCompatActivity> clazz,
                               @NonNull FaceCollectListener resultListener,
                               @Nullable FaceUploader failureListener) {
        // An already destroyed owner gets nothing: no listeners are stored and no screen is
        // started.
        if (null == owner || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        this.resultListener = resultListener;
        this.failureListener = failureListener;
        final FaceCollectListener ownResult = resultListener;
        final FaceUploader ownFailure = failureListener;
        // Clears the listeners this call set when the owner dies, so a result from the collecting
        // screen is not sent to a dead page. The observer is added each time and is never removed.
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // Clears only if the fields still hold this call's listeners. For example, page A
                // starts, then page B starts, then A is destroyed: the fields hold B's listeners,
                // so they are kept.
                if (event == Lifecycle.Event.ON_DESTROY
                        && FaceCollector.this.resultListener == ownResult
                        && FaceCollector.this.failureListener == ownFailure) {
                    FaceCollector.this.resultListener = null;
                    FaceCollector.this.failureListener = null;
                }
            }
        });
        // Without a custom screen class, FaceDetectorActivity3 is used.
        Class<?> cls = clazz != null ? clazz : FaceDetectorActivity3.class;
        Intent i = new Intent(context, cls);
        context.startActivity(i);
    }

    /**
     * Same steps as startCollectIn, but also hands the config to the screen in the intent under
     * CollectConfig.TAG.
     */
    public void startCollectWithConfig(@NonNull Context context,
                                       @NonNull LifecycleOwner owner,
                                       @Nullable Class<? extends AppCompatActivity> clazz,
                                       @Nullable CollectConfig config,
                                       @NonNull FaceCollectListener resultListener,
                                       @Nullable FaceUploader failureListener) {
        if (null == owner || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        this.resultListener = resultListener;
        this.failureListener = failureListener;
        final FaceCollectListener ownResult = resultListener;
        final FaceUploader ownFailure = failureListener;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY
                        && FaceCollector.this.resultListener == ownResult
                        && FaceCollector.this.failureListener == ownFailure) {
                    FaceCollector.this.resultListener = null;
                    FaceCollector.this.failureListener = null;
                }
            }
        });
        Class<?> cls = clazz != null ? clazz : FaceDetectorActivity3.class;
        Intent i = new Intent(context, cls);
        // With a null config no extra is added, so the intent matches the one startCollectIn
        // builds.
        if (config != null) {
            i.putExtra(CollectConfig.TAG, config);
        }
        context.startActivity(i);
    }

    /**
     * 将采集结果回调给结果监听器
     * */
    public void notifyResult(CollectResult result) {
        // The result is dropped when no listener is set, for example after the owner was
        // destroyed.
        if (resultListener != null) {
            resultListener.onCollectResult(result);
        }
    }

    /**
     * Null when the caller passed none or after the owner's destroy event cleared it.
     */
    public FaceUploader getFailureListener() {
        return failureListener;
    }
}
