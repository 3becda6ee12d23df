package com.elnoren.mobile.wifi;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.bean.FaceInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.fanzhou.loader.Result;

import java.io.File;

import app.cloud.upload.UploadListener;
import cloud.belrafen.upload.CloudUploadManager;
import face.callback.FaceUploader;

/**
 * Uploads the face photo collected for a punch (type 1: attendance) to the cloud. The result
 * carries the photo's object id and the face info of this collection, whose openUpload tells the
 * caller the photo became the user's face (no remote face to compare with). Status 1: uploaded;
 * 0: no photo or the upload failed, with the server's message as raw data.
 */
public class FaceMatchImageUploader implements FaceUploader {

    public final int type;
    public final String remoteImageUrl;
    public final FaceInfo faceInfo;

    public FaceMatchImageUploader(int type, String remoteImageUrl, FaceInfo faceInfo) {
        this.type = type;
        this.remoteImageUrl = remoteImageUrl;
        this.faceInfo = faceInfo;
    }

    @Override
    public LiveData<UploadResult> upload(CollectFile collectFile) {
        final MutableLiveData<UploadResult> liveData = new MutableLiveData<>();
        File file = collectFile != null && collectFile.getPath() != null ? new File(collectFile.getPath()) : null;
        if (file == null || !file.isFile()) {
            UploadResult result = new UploadResult();
            result.setStatus(0);
            liveData.postValue(result);
            return liveData;
        }
        CloudUploadManager.getInstance().uploadFile(file, new UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onResult(Result result) {
                UploadResult uploadResult = new UploadResult();
                if (result != null && result.getStatus() == 1 && result.getData() instanceof DalneTiaFile1) {
                    uploadResult.setStatus(1);
                    uploadResult.setObjectIdStr(((DalneTiaFile1) result.getData()).getObjectId());
                    uploadResult.setFaceInfo(faceInfo);
                } else {
                    uploadResult.setStatus(0);
                    uploadResult.setRawData(result != null ? result.getMessage() : null);
                }
                liveData.postValue(uploadResult);
            }
        });
        return liveData;
    }
}
