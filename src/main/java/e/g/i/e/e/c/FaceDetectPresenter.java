/*
 * Runs a background detection loop over camera preview frames while recording the camera to video,
 * and reports hints, progress and face results through LiveData fields of the base presenter.
 * attachView registers camera callbacks and creates the recorder. Camera open or preview start
 * calls restart, which on a new thread resets state, starts recording and queues detectRunnable on
 * the executor. Each loop pass grabs the preview bitmap, scales it, runs engine.detectFace,
 * dispatches the result and may start a liveness action. Once enough faces are collected, stop
 * runs on a worker thread and the trimmed video path is posted; restart's locked block and stop
 * share the presenter's monitor.
 */
package e.g.i.e.e.c;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.elnoren.facedetection.R;
import com.elnoren.facedetection.rw.FaceDetectAction;
import com.elnoren.facedetection.widget.CameraView;
import com.reconova.processor.ImageHolder;

import face.liveness.LivenessConfig;
import face.liveness.LivenessResult;
import app.account.login.ErrorCodes;
import app.net.http2.BitmapUtils;
import e.g.i.f.VideoUtils;
import app.util2.CommonUtils2;

import java.io.File;

public class FaceDetectPresenter extends face.detect.base.FaceDetectPresenter {
    public static final String TAG = "a";

    public VideoRecorder recorder;
    /**
     * Volatile so the detection loop and the unlocked pre-check in restart read the latest value
     * written under the presenter's lock.
     */
    public volatile boolean recording;
    /**
     * Replaced with a fresh instance in restart when the old one is inactive; the loop compares
     * against the instance it started on.
     */
    public TaskExecutor executor;

    public FaceDetectPresenter(Context context, LivenessConfig config) {
        super(context, config);
        executor = new TaskExecutor();
    }

    /**
     * 绑定CameraView
     *
     * @param view CameraView
     * @param previewRect 人脸预览区域：CameraView内
     */
    @Override
    public void attachView(CameraView view, RectF previewRect) {
        super.attachView(view, previewRect);
        // The callback calls restart on camera open and preview start and stop on camera close, so
        // detection follows the camera lifecycle.
        cameraView.addCallback(cameraListener);
        // The recorder needs the attached CameraView, so restart depends on attachView having run
        // first.
        recorder = new VideoRecorder(cameraView);
    }

    @Override
    public void restart(boolean clearPicture) {
        // Fast unlocked check; the same condition is rechecked under the lock so concurrent calls
        // start at most one recording.
        if (!recording) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (FaceDetectPresenter.this) {
                        if (!recording) {
                            reset(clearPicture);
                            recorder.start();
                            // After stop has shut the executor down it cannot take new work, so a
                            // new one is made; a loop still bound to the old one exits when it
                            // sees the swap.
                            if (!executor.isActive()) {
                                executor = new TaskExecutor();
                            }
                            // Set before the loop is queued so the loop sees it; stop() does
                            // nothing while this is false.
                            recording = true;
                            executor.execute(detectRunnable);
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public synchronized void stop() {
        if (recording) {
            // Teardown runs first and recording is cleared last, so restart's locked recheck
            // cannot begin a new recording until the recorder is stopped.
            engine.stopLiveness();
            executor.shutdown();
            recorder.stop();
            recording = false;
        }
    }

    /**
     * 以异步方式停止检测，完成后返回结果
     *
     * @return 停止完成后发送 true
     */
    public LiveData<Boolean> stopWithResult() {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();

        // stop may wait on the presenter lock and recorder teardown, so it runs on a worker
        // thread; postValue delivers true on the main thread once stop returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                stop();
                liveData.postValue(true);
            }
        }).start();

        return liveData;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        if (executor != null) {
            executor.stopAll();
        }
    }

    @Override
    public void clearPictures() {
    }

    public CameraView.Callback cameraListener = new CameraView.Callback() {

        @Override
        public void onCameraClosed2(CameraView cameraView) {
            stop();
        }

        @Override
        public void onCameraOpened(CameraView cameraView) {
            // Once the base presenter is stopped, camera events no longer restart detection.
            if (stopped) return;

            // Both open and preview-start events may arrive; while a recording runs, restart's
            // recording check makes the later call do nothing.
            if (cameraView.isCameraOpened()) {
                restart(false);
            }
        }

        @Override
        public void onPreviewStarted(CameraView cameraView) {
            if (stopped) return;

            if (cameraView.isCameraOpened()) {
                restart(false);
            }
        }
    };

    public Runnable detectRunnable = new Runnable() {
        @Override
        public void run() {
            // The executor this loop runs on; if restart swaps in a new one, this loop returns at
            // the next check so the old loop ends.
            final TaskExecutor owner = executor;
            // 循环检测，直到停止或当前没有动作
            while (true) {
                Bitmap sourceBitmap = null;
                Bitmap scaleBitmap = null;
                try {
                    if (stopped || !recording || executor != owner) return;

                    if (engine.isInitialized() && cameraView != null) {
                        sourceBitmap = cameraView.getTextureView().getBitmap();
                        // A null frame skips to the next pass; continue still runs the finally
                        // block.
                        if (sourceBitmap == null) continue;

                        // The frame width is divided into a config value chosen by orientation,
                        // e.g. a 1080-wide frame with a value of 360 gives scale 1/3, and its
                        // inverse 3 is passed to detectFace.
                        float scale;
                        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                            scale = config.getTimeoutMs() * 1.0f / sourceBitmap.getWidth();
                        } else {
                            scale = config.getQuality() * 1.0f / sourceBitmap.getWidth();
                        }
                        scaleBitmap = BitmapUtils.scale(sourceBitmap, scale);
                        // Recycled as soon as the scaled copy exists and nulled so the finally
                        // block skips it.
                        sourceBitmap.recycle();
                        sourceBitmap = null;
                        ImageHolder holder = ImageHolder.createFromBitmap(scaleBitmap);
                        scaleBitmap.recycle();

                        LivenessResult result = engine.detectFace(holder, 1 / scale);
                        // The result carries the action current at detection time, which
                        // handleResult reads for the hint text.
                        result.setAction(getCurrentAction());

                        // 分发人脸检测结果
                        handleResult(result);

                        // 向外发送面部数据
                        detectResult.postValue(result);

                        FaceDetectAction action = getCurrentAction();
                        // With no current action the loop ends.
                        if (action == null) return;
                        // No face, or status 3, skips starting liveness and goes to the next
                        // frame.
                        if (result.getFaceCount() <= 0 || result.getStatus() == 3) {
                            continue;
                        }
                        int threshold = config.getThreshold(action);
                        engine.startLiveness(action, threshold);
                    }
                } catch (Exception e) {
                    // Any exception is logged and the loop carries on with the next frame.
                    e.printStackTrace();
                } finally {
                    if (sourceBitmap != null) {
                        sourceBitmap.recycle();
                    }
                    if  (scaleBitmap != null) {
                        scaleBitmap.recycle();
                    }
                }
            }
        }
    };

    private void handleResult(LivenessResult result) {
        // 检查检测结果
        int statusCode = checker.toResultCode(result, previewRect);
        // Checker code 1000 takes the success branch: the action description becomes the hint, and
        // face-count code 2000 counts as one collected face.
        if (statusCode == 1000) {
            // 人脸活检检测成功
            hint.postValue(context.getString(result.getAction().getDesc()));

            int code = checker.toFaceCountCode(result);
            if (code == 2000) {
                // 收取人脸信息
                onFaceCollected();
            }
        } else {
            // 错误消息提示
            String msg = ErrorCodes.getMessage(statusCode);
            // Blank messages are not posted, so the previous hint stays.
            if (CommonUtils2.isNotBlank(msg)) {
                hint.postValue(msg);
            }
        }
    }

    private void onFaceCollected() {
        if (stopped) return;

        collectedCount.getAndIncrement();
        int count = collectedCount.get();
        progress.postValue(count);
        // Once the count reaches the configured level, recording stops and the video path is sent
        // through errorMessage, which the screen's upload observer reads.
        if (count >= config.getLevel()) {
            hint.postValue(context.getString(R.string.face_collecting));
            final LiveData<String> videoPath = getVideoPathLive();
            // observeForever must be called on the main thread, and this runs on the loop thread,
            // hence the post to the main Looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // With no lifecycle owner the observer stays registered and forwards the path
                    // once it is posted.
                    videoPath.observeForever(new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable String s) {
                            errorMessage.postValue(s);
                        }
                    });
                }
            });
        }
    }

    private LiveData<String> getVideoPathLive() {
        final MutableLiveData<String> liveData = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // stop runs before the path is built so the recorder has finished the file; it
                // also clears recording, which ends the detection loop.
                stop();
                String path = buildVideoPath();
                liveData.postValue(path);
            }
        }).start();
        return liveData;
    }

    private String buildVideoPath() {
        // 截取录像的最后 3 秒
        File file = new File(recorder.getOutputPath());
        // The trimmed clip sits beside the recording under a timestamp name; a duration of 3000 or
        // less, or a failed cut, returns the full recording instead. E.g. a duration of 7500 cuts
        // the span 4500 to 7500.
        File output = new File(file.getParentFile(), System.currentTimeMillis() + ".mp4");
        long duration = VideoUtils.getVideoDuration(file.getAbsolutePath());
        if (duration > 3000) {
            try {
                VideoUtils.cutVideo(file.getAbsolutePath(), output.getAbsolutePath(), duration - 3000, duration);
                return output.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return file.getAbsolutePath();
    }
}
