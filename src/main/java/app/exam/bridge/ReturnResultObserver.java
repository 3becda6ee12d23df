/*
 * Observer used on the retry path. On any change from the verification LiveData, whatever its
 * value, it reports the stored upload result and funType to the page through
 * FaceRecognitionBridge.notifyUploadResult.
 */
package app.exam.bridge;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.facedetection.UploadResult;

public class ReturnResultObserver implements Observer<UploadResult> {
    private final FaceRecognitionBridge parent;
    private final UploadResult uploadResult;
    private final int funType;

    public ReturnResultObserver(FaceRecognitionBridge parent, UploadResult uploadResult, int funType) {
        this.parent = parent;
        this.uploadResult = uploadResult;
        this.funType = funType;
    }

    @Override
    public void onChanged(@Nullable UploadResult result) {
        FaceRecognitionBridge.notifyUploadResult(parent, uploadResult, funType);
    }
}
