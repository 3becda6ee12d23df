/*
 * Observer attached as a MediatorLiveData source on the verification path. Each value it receives,
 * null included, is reposted unchanged to the LiveData that CollectUploadCallback returned to the
 * collector.
 */
package app.exam.bridge;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.facedetection.UploadResult;

public class PostResultObserver implements Observer<UploadResult> {
    private final FaceRecognitionBridge.CollectUploadCallback parent;
    private final MediatorLiveData<UploadResult> liveData;

    public PostResultObserver(FaceRecognitionBridge.CollectUploadCallback parent, MediatorLiveData<UploadResult> liveData) {
        this.parent = parent;
        this.liveData = liveData;
    }

    @Override
    public void onChanged(@Nullable UploadResult result) {
        liveData.postValue(result);
    }
}
