/*
 * Holds the shared state of a face-liveness detection session and publishes it to observers. The
 * constructor builds the liveness engine and the result mapper from the context and config, and
 * attachView records the camera view and the preview rectangle. reset draws a random subset of the
 * configured actions and zeroes the progress counter, while subclasses drive detection, stopping
 * and picture handling through the abstract methods. collectedCount indexes into actions, so
 * getCurrentAction walks the chosen actions in order as faces are collected.
 */
package face.detect.base;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.RectF;

import com.elnoren.facedetection.rw.FaceDetectAction;
import com.elnoren.facedetection.widget.CameraView;

import face.liveness.LivenessChecker;
import face.liveness.LivenessConfig;
import face.liveness.LivenessResult;
import face.liveness.LivenessResultMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 人脸检测
 */
public abstract class FaceDetectPresenter {

    public Context context;
    public LivenessChecker engine;
    public LivenessConfig config;
    public LivenessResultMapper checker;

    public CameraView cameraView;
    public RectF previewRect;

    /**
     * Volatile so that writes from callers are seen by other threads, such as the detection thread
     * that reads stopped.
     */
    public volatile int retryCount;
    public volatile boolean stopped;

    /**
     * All of these are updated with postValue, so updates may come from background threads;
     * observers read them through the read-only LiveData getters.
     */
    public MutableLiveData<String> hint = new MutableLiveData<>();
    public MutableLiveData<Integer> progress = new MutableLiveData<>();
    public MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public MutableLiveData<LivenessResult> detectResult = new MutableLiveData<>();

    public List<FaceDetectAction> actions = new ArrayList<>();
    public AtomicInteger collectedCount = new AtomicInteger(0);

    public FaceDetectPresenter(Context context, LivenessConfig config) {
        this.context = context;
        this.config = config;
        this.checker = new LivenessResultMapper();
        this.engine = new LivenessChecker(this.context);
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Returns null once every chosen action has been collected, for example when two actions were
     * chosen and collectedCount is 2.
     */
    public FaceDetectAction getCurrentAction() {
        int count = this.collectedCount.get();
        if (count < this.actions.size()) {
            return this.actions.get(count);
        }
        return null;
    }

    /**
     * 释放资源
     */
    public abstract void release();

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public LiveData<LivenessResult> getDetectResult() {
        return detectResult;
    }

    public LiveData<Integer> getProgress() {
        return progress;
    }

    public LiveData<String> getHint() {
        return hint;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void releaseEngine() {
        this.engine.initEngine();
    }

    public void attachView(CameraView cameraView, RectF rect) {
        this.cameraView = cameraView;
        this.previewRect = rect;
    }

    public void reset(boolean self) {
        // With self true, the current actions and count are kept, and only the retries are cleared
        // and the progress is posted again.
        if (!self) {
            // Arrays.asList gives a fixed-size list that shuffle reorders in place. subList then
            // keeps the first getLevel() entries, so 4 actions at level 2 yield 2 random ones, and
            // a level above the action count throws.
            this.actions = Arrays.asList(this.config.getActions());
            Collections.shuffle(this.actions);
            this.actions = this.actions.subList(0, this.config.getLevel());
            this.collectedCount.set(0);
        }
        this.retryCount = 0;
        this.progress.postValue(this.collectedCount.get());
    }

    /**
     * 清除截图
     */
    public abstract void clearPictures();


    public abstract void restart(boolean self);

    public abstract void stop();
}
