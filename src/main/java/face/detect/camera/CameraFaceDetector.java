/*
 * Runs face detection and liveness checks on camera preview frames. The camera callback drops
 * frames that arrive within 100 ms of the last accepted one, or while a detection is running or
 * the detector is stopped. It copies each accepted frame and its geometry into the shared
 * FrameParams and posts the single DetectTask to a dedicated handler thread. That task scales and
 * rotates the NV21 data into the reused ImageHolder, runs the engine, turns the result into hints
 * and progress, and starts liveness once a face is found. When enough faces are collected, a
 * picture is taken on the main thread, mirrored, rotated if it is landscape, and saved as a JPEG
 * in a cache folder.
 */
package face.detect.camera;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.elnoren.facedetection.R;
import com.elnoren.facedetection.rw.FaceDetectAction;
import com.elnoren.facedetection.rw.util.CameraYuvUtil;
import com.elnoren.facedetection.widget.CameraView;
import com.reconova.processor.ImageHolder;

import face.detect.base.FaceDetectPresenter;
import face.liveness.LivenessConfig;
import face.liveness.LivenessResult;

import app.util2.CommonUtils2;
import app.net.http2.FileUtils2;
import app.account.login.ErrorCodes;

import java.io.File;

/**
 * 摄像头人脸检测
 */
public class CameraFaceDetector extends FaceDetectPresenter {

    /**
     * Holds only the latest accepted frame: the camera callback writes it and the detect thread
     * reads it.
     */
    public FrameParams frameParams;
    /**
     * Started in the constructor and quit in release; its queue runs DetectTask and the stop
     * cleanup one after another.
     */
    public HandlerThread detectThread;
    public Handler detectHandler;
    public Handler mainHandler;
    public CameraView.Callback cameraListener;
    /**
     * Volatile because the detect thread writes it while the camera callback thread reads it.
     */
    public volatile boolean detecting;
    /**
     * One Runnable instance, reposted for every accepted frame.
     */
    public DetectTask detectTask;
    public File pictureDir;
    /**
     * Output buffer reused across frames; DetectTask reallocates it only when the expected byte
     * length changes.
     */
    public ImageHolder imageHolder = new ImageHolder(null, 0, 0, 0);

    public CameraFaceDetector(Context context, LivenessConfig config) {
        super(context, config);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.cameraListener = new CameraView.Callback() {
            // Time of the last frame handed to detection, used for the 100 ms throttle.
            private long lastFrameTime;

            @Override
            public void onCameraClosed2(CameraView view) {
                stop();
            }

            @Override
            public void onCameraOpened(CameraView view) {
                // A reopened camera restarts detection only if the detector has not been stopped,
                // and passes false as the self flag.
                if (!stopped) {
                    restart(false);
                }
            }

            @Override
            public void onPictureTaken2(CameraView view, byte[] data) {
                // Decoding and saving run on a background thread; the LiveData emits once, with
                // the saved path or an empty string, and that value is forwarded to errorMessage.
                detectPicture(data).observeForever(new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String pictureUrl) {
                        errorMessage.postValue(pictureUrl);
                    }
                });
            }

            @Override
            public void onPreviewFrame(CameraView view, byte[] data) {
                try {
                    // 采样率(ms/每帧）直接影响设备功耗，具体可调整变量
                    long now = System.currentTimeMillis();
                    if (CameraFaceDetector.this.stopped) {
                        return;
                    }
                    // At about 30 frames per second (33 ms apart), roughly every third frame
                    // passes, so detection runs at most about 10 times per second.
                    if (now - lastFrameTime < 100) {
                        return;
                    }
                    if (detecting) {
                        // 当前正在检测中， 放弃当前帧
                        return;
                    }
                    // The time is recorded only once a frame is accepted, so dropped frames do not
                    // push the throttle window forward.
                    this.lastFrameTime = System.currentTimeMillis();
                    if (view.isCameraOpened() && view.getCamera() != null) {
                        // 保存需要检测的帧数据
                        Camera.Size size = view.getCamera().getParameters().getPreviewSize();
                        CameraFaceDetector.this.frameParams.setMirrored(true);
                        CameraFaceDetector.this.frameParams.setData(data);
                        CameraFaceDetector.this.frameParams.setWidth(size.width);
                        CameraFaceDetector.this.frameParams.setHeight(size.height);
                        CameraFaceDetector.this.frameParams.setFormat(view.getCamera().getParameters().getPreviewFormat());
                        CameraFaceDetector.this.frameParams.setRotation(view.getCameraDisplayOrientation());
                        // Example: a landscape view of 1280x720 with getTimeoutMs() 640 and
                        // getQuality() 480 gives min(2.0, 1.5) = 1.5; in portrait the measured
                        // sides are swapped before dividing.
                        if (view.getMeasuredWidth() > view.getMeasuredHeight()) {
                            // 横屏显示时，标准人脸区域
                            CameraFaceDetector.this.frameParams.setRatio(Math.min(1.0f * view.getMeasuredWidth() / CameraFaceDetector.this.config.getTimeoutMs(),
                                    1.0f * view.getMeasuredHeight() / CameraFaceDetector.this.config.getQuality()));
                        } else {
                            // 竖屏显示，执行旋转操作，需要重新变换标注人脸区域
                            CameraFaceDetector.this.frameParams.setRatio(Math.min(1.0f * view.getMeasuredHeight() / CameraFaceDetector.this.config.getTimeoutMs(),
                                    1.0f * view.getMeasuredWidth() / CameraFaceDetector.this.config.getQuality()));
                        }
                        // Drops any task still queued so that only one detection is pending; it
                        // reads the frame just written, because all frames share one FrameParams.
                        CameraFaceDetector.this.detectHandler.removeCallbacksAndMessages(null);
                        CameraFaceDetector.this.detectHandler.post(CameraFaceDetector.this.detectTask);
                    }
                } catch (Throwable t) {
                    // A failure on one frame is logged and swallowed so the camera keeps
                    // delivering later frames.
                    t.printStackTrace();
                }
            }
        };
        this.frameParams = new FrameParams();
        this.detectThread = new HandlerThread("FaceDetectThread");
        // The thread must be started before getLooper, or no looper would exist for the handler.
        this.detectThread.start();
        this.detectHandler = new Handler(this.detectThread.getLooper());
        this.detectTask = new DetectTask();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is used instead.
        if (context.getExternalCacheDir() != null) {
            this.pictureDir = new File(context.getExternalCacheDir(), "face_detect_picture");
        } else {
            this.pictureDir = new File(context.getCacheDir(), "face_detect_picture");
        }
    }

    @Override
    public void release() {
        if (this.detectHandler != null) {
            this.detectHandler.removeCallbacksAndMessages(null);
        }
        if (this.detectThread != null) {
            this.detectThread.quit();
        }
        // After release the holder and frame parameters are null, so a late frame callback would
        // throw; release should come last.
        this.imageHolder = null;
        this.frameParams = null;
    }

    @Override
    public void attachView(CameraView cameraView, RectF previewRect) {
        super.attachView(cameraView, previewRect);
        // Frames reach the detector only after this registration.
        this.cameraView.addCallback(this.cameraListener);
    }

    /**
     * 重新开始
     *
     * @param self 是否自身调
     */
    @Override
    public void restart(boolean self) {
        // stop is needed only while a detection is in progress; reset in the base class then
        // applies the self flag.
        if (this.detecting) {
            stop();
        }
        reset(self);
    }

    @Override
    public void stop() {
        // Liveness is stopped first, then pending detect tasks are removed so that the cleanup
        // posted below runs next.
        this.engine.stopLiveness();
        this.detectHandler.removeCallbacksAndMessages(null);
        // Captured in locals so the cleanup still releases these objects even if release later
        // clears the fields.
        final ImageHolder holder = this.imageHolder;
        final FrameParams params = this.frameParams;
        // Runs on the detect thread after any running detection has finished.
        this.detectHandler.post(new Runnable() {
            @Override
            public void run() {
                detecting = false;
                holder.release();
                params.clearData();
            }
        });
    }

    public class DetectTask implements Runnable {
        @Override
        public void run() {
            // 未初始化或者正在检测,停止后续检测
            if (!engine.isInitialized() || detecting || stopped) {
                return;
            }
            // Set on the detect thread itself, so it also blocks the callback from queuing more
            // frames until this one ends.
            detecting = true;
            try {
                // 相机是竖屏的，传感器旋转角度为90。 手机或pad竖屏时，应该旋转90,横屏是则为0， 计算机竖屏时，应该旋转270。
                int rotation = (360 - frameParams.getRotation()) % 360;
                // NV21 stores a full-size luma plane plus interleaved chroma at a quarter size, so
                // the buffer is width x height x 3 / 2 bytes; for 640 and 480 that is 460800.
                if (imageHolder.getImageData() == null || imageHolder.getImageData().length != config.getTimeoutMs() * config.getQuality() * 3 / 2) {
                    //分配输出YUV数组空间
                    imageHolder.setImageData(new byte[config.getTimeoutMs() * config.getQuality() * 3 / 2]);
                }
                //以下方法为NV21格式的YUV数据缩放并旋转，可以根据自己的情况传入
                //第四到第六个参数分别为output_NV21，output_Width, output_Height
                CameraYuvUtil.compressNV21(frameParams.getData(), frameParams.getWidth(), frameParams.getHeight(), imageHolder.getImageData(),
                        config.getTimeoutMs(), config.getQuality(), rotation, true);
                // 非竖屏
                if (rotation != 90 && rotation != 270) {
                    // 横屏
                    imageHolder.setSize(config.getTimeoutMs(), config.getQuality());
                } else {
                    // A rotation of 90 or 270 transposes the output, so the two configured sides
                    // are swapped.
                    imageHolder.setSize(config.getQuality(), config.getTimeoutMs());
                }
                // Scaling has already been done by compressNV21, so the holder keeps ratio 1 and
                // the view ratio is passed to detectFace separately.
                imageHolder.setRatio(1);
                // 检测人脸信息
                LivenessResult result = engine.detectFace(imageHolder, frameParams.getRatio());
                // The action must be set before handleResult, which reads it to choose the hint
                // text.
                result.setAction(getCurrentAction());
                handleResult(result);
                FaceDetectAction action = getCurrentAction();
                // 检测到人脸，开始活体校验
                if (action != null && result.getFaceCount() > 0 && result.getStatus() != 3) {
                    // Called on every qualifying frame, with a threshold looked up for the current
                    // action.
                    engine.startLiveness(action, config.getThreshold(action));
                }
                // Posted after handleResult, so hint and progress updates are queued before the
                // result itself.
                detectResult.postValue(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared on both the success and the exception path, so one failing frame does not
            // block the ones after it.
            detecting = false;
        }
    }

    /**
     * 保存当前帧
     */
    private LiveData<String> detectPicture(final byte[] data) {
        // One-shot result holder; it emits one value per call.
        final MutableLiveData<String> data2 = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap srcBitmap = null;
                Bitmap dstBitmap = null;
                try {
                    // 数据转换城位图
                    srcBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    int w = srcBitmap.getWidth();
                    int h = srcBitmap.getHeight();
                    Matrix matrix = new Matrix();
                    // Mirrors horizontally, in line with the mirrored flag set on preview frames;
                    // a landscape image is then turned 90 degrees, so 1920x1080 becomes 1080x1920.
                    matrix.postScale(-1, 1);
                    // 横屏显示，
                    if (w > h) {
                        // 位图旋转90
                        matrix.postRotate(90);
                    }
                    dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
                    // Frees the source pixels before JPEG encoding so that only one full bitmap is
                    // held during the save.
                    srcBitmap.recycle();
                    if (!pictureDir.exists()) {
                        pictureDir.mkdirs();
                    }
                    // Named by the current time in milliseconds, so pictures saved in different
                    // milliseconds do not overwrite each other.
                    File f = new File(pictureDir, System.currentTimeMillis() + ".jpg");
                    // 保存文件
                    boolean saved = FileUtils2.saveBitmapToFile(dstBitmap, f, Bitmap.CompressFormat.JPEG, 70);
                    // 释放
                    dstBitmap.recycle();
                    // 保存成功时返回文件路径
                    if (saved) {
                        data2.postValue(f.getAbsolutePath());
                    } else {
                        data2.postValue("");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    data2.postValue("");
                } finally {
                    // Frees whatever bitmaps are still held when an exception cut the normal path
                    // short.
                    if (srcBitmap != null) {
                        srcBitmap.recycle();
                    }
                    if (dstBitmap != null) {
                        dstBitmap.recycle();
                    }
                }
            }
        }).start();
        return data2;
    }

    /**
     * 处理每一帧数据经过人脸检测的结果
     */
    private void handleResult(LivenessResult result) {
        // The checker maps the result and the preview rectangle to a code; the 1000 branch shows
        // the action description, and any other code is looked up in ErrorCodes.
        int resultCode = this.checker.toResultCode(result, previewRect);
        if (resultCode == 1000) {
            if (result.getAction() != null) {
                hint.postValue(context.getString(result.getAction().getDesc()));
            }
            // A face counts as collected only when the face-count code is 2000 as well.
            if (checker.toFaceCountCode(result) == 2000) {
                onFaceCollected();
            }
        } else {
            String errorString = ErrorCodes.getMessage(resultCode);
            // Blank messages leave the current hint unchanged.
            if (CommonUtils2.isNotBlank(errorString)) {
                hint.postValue(errorString);
            }
        }
    }

    @Override
    public void clearPictures() {
        // Deletes only plain files; subfolders and the folder itself stay.
        if (this.pictureDir.exists()) {
            File[] images = this.pictureDir.listFiles();
            if (images != null) {
                for (File image : images) {
                    if (image.isFile()) {
                        image.delete();
                    }
                }
            }
        }
    }

    private void onFaceCollected() {
        if (!stopped) {
            collectedCount.getAndIncrement();
            // Example: with getLevel() 5, the fifth collected face triggers a picture, and each
            // later one triggers another as long as the detector is not stopped.
            int count = collectedCount.get();
            progress.postValue(count);
            if (count >= this.config.getLevel()) {
                hint.postValue(context.getString(R.string.face_collecting));
                // onFaceCollected runs on the detect thread, so takePicture is posted to the main
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (cameraView != null) {
                                cameraView.takePicture();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed capture reports an empty message instead of throwing back
                            // into the handler.
                            errorMessage.postValue("");
                        }
                    }
                });
            }
        }
    }
}
