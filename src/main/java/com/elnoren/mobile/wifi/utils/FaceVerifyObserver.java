/*
 * Handles the attendance status response that matchFace requests when no remote face image is
 * known. With error code 0 and verify result 1 it starts uploadFaceImage and passes the outcome to
 * UploadResultObserver, observed under the recognition's own lifecycle. Every other finished
 * response shows the server message, or the collect retry text when that is empty, and finishes
 * the run. The fields stay public so UploadResultObserver can reach the same recognition, context
 * and photo.
 */
package com.elnoren.mobile.wifi.utils;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.apiresponse.CommonResponse;

import app.network.Resource2;
import app.welvatix.ObjectUtils;
import app.net.http2.StringUtils2;

import java.io.File;

public class FaceVerifyObserver implements Observer<Resource2<CommonResponse>> {

    public final FaceCaptureRecognition recognition;
    public final Context context;
    public final File file;

    public FaceVerifyObserver(FaceCaptureRecognition recognition, Context context, File file) {
        this.recognition = recognition;
        this.context = context;
        this.file = file;
    }

    @Override
    public void onChanged(@Nullable Resource2<CommonResponse> result) {
        // Loading states are skipped; only finished states lead to an upload or an error.
        if (result.isLoading()) {
            // 请求中
        } else {
            if (ObjectUtils.isNotNull(result.data) && ObjectUtils.isNotNull(result.data.getData())) {
                if (result.data.getData().getErrorCode() == 0) {
                    if (result.data.getData().getVerifyResult() == 1) {
                        recognition.uploadFaceImage(context, file)
                                .observe(recognition, new UploadResultObserver(this));
                    } else {
                        String msg = StringUtils2.isEmpty(result.data.getMsg()) ?
                                context.getResources().getString(R.string.collect_face_failed_and_retry) :
                                result.data.getMsg();
                        recognition.showErrorAndFinish(context, msg, file);
                    }
                } else {// 人脸识别出现异常
                    String msg = StringUtils2.isEmpty(result.data.getMsg()) ?
                            context.getResources().getString(R.string.collect_face_failed_and_retry) :
                            result.data.getMsg();
                    recognition.showErrorAndFinish(context, msg, file);
                }
            } else {
                recognition.showErrorAndFinish(context, context.getResources().getString(R.string.collect_face_failed_and_retry), file);
            }
        }
    }

}
