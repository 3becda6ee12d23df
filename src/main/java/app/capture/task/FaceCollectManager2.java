/*
 * Provides a lazily created singleton that starts face collection and relays results to one
 * registered FaceResultListener. startCollect fills a CollectConfig and hands FaceCollector a
 * FaceUploadCallback. That callback uploads each captured image with the encKey value passed in,
 * then turns the server's JSON reply into an UploadResult delivered through LiveData. handleRawUrl
 * builds a small JSON holding the image url and result 2, and passes it to the listener through
 * notifyResult.
 */
package app.capture.task;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.mobile.main.branch.model.ResponseResult;

import account.api.UserRepository;
import app.util2.CommonUtils2;
import face.callback.FaceCollectListener;
import face.callback.FaceUploader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceCollectManager2 {
    /**
     * Only one listener is held at a time; setListener replaces any previous one.
     */
    private FaceResultListener listener;

    public static FaceCollectManager2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setListener(FaceResultListener listener) {
        this.listener = listener;
    }

    /**
     * This clears whatever listener is currently set, not only the one passed in.
     */
    public void clearListener(FaceResultListener listener) {
        this.listener = null;
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, when the JVM initializes the holder class; class
         * initialization also makes this creation thread-safe.
         */
        private static final FaceCollectManager2 INSTANCE = new FaceCollectManager2();
    }

    private FaceCollectManager2() {
    }

    public void notifyResult(ResponseResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public interface FaceResultListener {
        void onResult(ResponseResult result);
    }

    public void startCollect(Context context, LifecycleOwner lifecycleOwner, String encKey, FaceCollectListener collectListener) {
        CollectConfig config = new CollectConfig();
        config.setCollectType(1);
        config.setSupportOpenUpload(true);
        config.setCollectTimeoutType(1);
        // Uploads go through the callback built here, bound to the same lifecycle owner and key.
        FaceCollector.getInstance().startCollectWithConfig(context,lifecycleOwner,
                FaceDetectorActivity3.class,config,collectListener,new FaceUploadCallback(lifecycleOwner,encKey));
    }

    private static class FaceUploadCallback implements FaceUploader {
        private LifecycleOwner owner;
        private String key;

        public FaceUploadCallback(LifecycleOwner owner, String encKey) {
            this.owner = owner;
            this.key = encKey;
        }

        @Override
        public LiveData<UploadResult> upload(CollectFile file) {
            MutableLiveData<UploadResult> data = new MutableLiveData<>();
            // A missing or destroyed owner gets status 0 without any upload, since observing with
            // a destroyed owner would never deliver.
            if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(0);
                data.postValue(uploadResult);
                return data;
            }
            File uploadFile = null;
            if (file != null && CommonUtils2.isNotBlank(file.getPath())) {
                uploadFile = new File(file.getPath());
            }
            // A blank path, a missing file or a directory also gets status 0.
            if (uploadFile == null || !uploadFile.exists() || !uploadFile.isFile()) {
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(0);
                data.postValue(uploadResult);
                return data;
            }
            // The observer is tied to owner, so replies arriving after it is destroyed are not
            // delivered.
            new UserRepository().uploadImage(key, uploadFile).observe(owner, s -> {
                UploadResult uploadResult = new UploadResult();
                if (!CommonUtils2.isBlank(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int anInt = jsonObject.optInt("result");
                        String url = jsonObject.optString("url");
                        String objectId = jsonObject.optString("objectId");
                        String msg = jsonObject.optString("msg");
                        // Status, objectId and raw data are set only when result is 1. Any other
                        // reply, a parse failure or a blank response posts an UploadResult left at
                        // its defaults.
                        if (anInt == 1) {
                            uploadResult.setStatus(anInt);
                            uploadResult.setObjectIdStr(objectId);
                            uploadResult.setRawData(s);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // postValue is used so the result can be posted from any thread.
                data.postValue(uploadResult);
            });

            return data;
        }
    }

    /**
     * For example, {"url":"a"} is forwarded as {"url":"a","result":2}. A missing url becomes "",
     * and unparseable input is printed and never reaches the listener.
     */
    public void handleRawUrl(String rawData) {
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            String imageUrl = jsonObject.optString("url");
            ResponseResult responseResult = new ResponseResult();
            JSONObject tempResult = new JSONObject();
            tempResult.put("url",imageUrl);
            tempResult.put("result",2);
            responseResult.setRawData(tempResult.toString());
            notifyResult(responseResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
