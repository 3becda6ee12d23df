/*
 * Ends a matchFace run from the upload-and-verify outcome of uploadFaceImage. Upload status 1
 * reports success through the recognition. Any other status or a null result shows the result's
 * message, or the collect retry text when that is empty or absent, then finishes the run; the
 * photo is deleted in both cases.
 */
package com.elnoren.mobile.wifi.utils;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.FaceDataUploadResult;

import app.welvatix.ObjectUtils;
import app.net.http2.StringUtils2;

public class UploadResultObserver implements Observer<FaceDataUploadResult> {

    /**
     * Supplies the recognition, context and photo file used for both endings.
     */
    public final FaceVerifyObserver verifyObserver;

    public UploadResultObserver(FaceVerifyObserver verifyObserver) {
        this.verifyObserver = verifyObserver;
    }

    @Override
    public void onChanged(@Nullable FaceDataUploadResult result) {
        if (ObjectUtils.isNotNull(result)) {
            if (result.getUploadStatus() == 1) {
                verifyObserver.recognition.reportSuccess(verifyObserver.file);
            } else {
                String msg = StringUtils2.isEmpty(result.getMsg()) ?
                        verifyObserver.context.getResources().getString(R.string.collect_face_failed_and_retry) :
                        result.getMsg();
                verifyObserver.recognition.showErrorAndFinish(verifyObserver.context, msg, verifyObserver.file);
            }
        } else {
            verifyObserver.recognition.showErrorAndFinish(verifyObserver.context, verifyObserver.context.getResources().getString(R.string.collect_face_failed_and_retry), verifyObserver.file);
        }
    }

}
