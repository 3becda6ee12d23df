package exam.face.capture;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.mobile.exam.bean.FaceCollectResult;
import com.elnoren.mobile.exam.collect.ExamFaceCollector;

import app.lifecycle.AppManager;
import face.callback.FaceUploader;
import exam.face.frame.PreviewFrame;

import java.io.File;

/**
 * Samples preview frames, saves them as JPEG in a temp cache directory, uploads them and reports
 * the results to ExamFaceCollector.
 */
public class FaceCaptureController {

    public LifecycleOwner lifecycleOwner;

    public int frameSkipCount = 0;
    public int sampleSkipCount = 0;

    public static final String TEMP_DIR = "face_detect_temp";
    public static final String FILE_PREFIX = "face_exam_";


    public FaceCaptureController(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        // Removes files left over from an earlier session before capturing starts.
        clearTempDir();
    }

    private void clearTempDir() {
        Context context = AppManager.getInstance().getApp();
        File dir = new File(context.getExternalCacheDir(), TEMP_DIR);
        if (dir.exists()) {
            FaceImageSaver.deleteRecursively(dir);
        }
    }

    public synchronized void onFrame(PreviewFrame frame) {
        // Only every 16th frame is handled: 15 are skipped, then the counter resets.
        if (sampleSkipCount < 15) {//不到15帧不处理
            sampleSkipCount++;
            return;
        }
        // This path turns off the back capture, then reports the frame.
        ExamFaceCollector.getInstance().setBackEnabled(false);
        ExamFaceCollector.getInstance().notifyCollectFinished();
        sampleSkipCount = 0;

        FaceCollectResult result = ExamFaceCollector.getInstance().getFaceResult();

        if (result == null) {//采集结果为空，按失败状态通知
            FaceCollectResult faceCollectResult = new FaceCollectResult();
            // A status of 5 is sent on every failure path in this class.
            faceCollectResult.setRecognizeStatus(5);
            ExamFaceCollector.getInstance().notifyResultChanged(faceCollectResult);
            return;
        }
        saveFrame(frame, result);
    }

    public synchronized void onFallbackFrame(PreviewFrame frame) {
        if (frameSkipCount < 15) {//不到15帧不处理
            frameSkipCount++;
            return;
        }
        // Front capture is turned off after one frame; CollectTimer turns it back on.
        ExamFaceCollector.getInstance().setFrontEnabled(false);
        frameSkipCount = 0;
        saveFrame(frame, new FaceCollectResult());
    }

    public void resetFrameSkip() {
        frameSkipCount = 0;
    }

    public void resetSampleSkip() {
        sampleSkipCount = 0;
    }

    private void saveFrame(PreviewFrame frame, FaceCollectResult result) {
        // Without external storage the internal cache directory is used.
        File cacheDir = AppManager.getInstance().getApp().getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = AppManager.getInstance().getApp().getCacheDir();
        }
        String dir = cacheDir.getAbsolutePath() + File.separator + TEMP_DIR;
        // A millisecond timestamp gives unique names as long as two frames are not saved in the
        // same millisecond.
        String name = FILE_PREFIX + System.currentTimeMillis() + ".jpg";

        LiveData<File> saveLiveData = FaceImageSaver.saveFrameAsync(frame, dir, name);
        // The callback runs only while lifecycleOwner is active; a save that finishes after it is
        // destroyed is dropped.
        saveLiveData.observe(lifecycleOwner, file -> uploadFaceImage(file, result, frame.frontCamera));
    }

    private void uploadFaceImage(File file, FaceCollectResult result, boolean frontCamera) {
        if (file == null || !file.exists()) {
            result.setRecognizeStatus(5);
            ExamFaceCollector.getInstance().notifyResultChanged(result);
            return;
        }

        if (frontCamera) {
            result.setPicCollectTime(System.currentTimeMillis());
        }

        FaceUploader faceUploader = ExamFaceCollector.getInstance().getUploader();
        if (faceUploader == null) {
            result.setRecognizeStatus(5);
            ExamFaceCollector.getInstance().notifyResultChanged(result);
            return;
        }

        CollectFile collectFile = new CollectFile();
        collectFile.setPath(file.getAbsolutePath());

        LiveData<UploadResult> uploadLiveData = faceUploader.upload(collectFile);
        uploadLiveData.observe(lifecycleOwner, uploadResult -> {

            // A front result is sent with notifyResultReceived with status 4 and similarity 0; a
            // back result is sent with notifyResultChanged.
            if (frontCamera) {

                result.setSimilarity(0);
                result.setRecognizeStatus(4);

                // A null upload result is stored as an empty object id, not null.
                String picObjId = uploadResult != null ? uploadResult.getObjectIdStr() : "";
                result.setObjectId(picObjId);

                ExamFaceCollector.getInstance().notifyResultReceived(result);
            } else {
                result.setCompleteTime(System.currentTimeMillis());

                String picObjId = uploadResult != null ? uploadResult.getObjectIdStr() : "";
                result.setBackObjectId(picObjId);

                ExamFaceCollector.getInstance().notifyResultChanged(result);
            }
        });
    }

    public void reset() {
        resetFrameSkip();
        resetSampleSkip();

        clearTempDir();// 清理临时文件
    }
}
