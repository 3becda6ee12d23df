/*
 * Serves face detection, enrollment, liveness and recognition requests from a web page and reports
 * each outcome back to it as JSON through triggerEvent. execute reads funTag from the page's JSON
 * and picks a flow: plain detection (0), enrollment after loading the stored face (1), liveness
 * only (2), capture plus verification (3) or recognition against a given interface (4). The bridge
 * is its own LifecycleOwner: RESUMED from construction until destory marks it DESTROYED, and
 * uploaders and retries check that state first. Captured images are uploaded by
 * CollectUploadCallback; a failed upload is retried up to three times after growing delays, and a
 * retry's result reaches the page through reportUploadResult. uploadParams and retryCount are
 * bridge fields shared by every request, so a newer request replaces the values an earlier one
 * depends on.
 */
package app.exam.bridge;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.bean.FaceInfo;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.exam.bean.FaceData;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import json.gson.GsonProvider;
import app.network.Resource2;
import app.util2.CommonUtils2;
import face.callback.FaceCollectListener;
import face.callback.FaceUploader;
import cloud.belrafen.upload.CloudUploadLiveManager;
import e.g.u.p0.face.FaceRepository;
import app.capture.task.FaceCollectManager2;
import app.chat.mediapick.BaseProtocol;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体识别 接口拦截桥接
 */
@Protocol(name = "CLIENT_FACE_RECOGNITION_BLINK")
public class FaceRecognitionBridge extends BaseProtocol implements LifecycleOwner {

    /**
     * Runs delayed upload retries on the main thread; destory clears everything queued here.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    LifecycleRegistry lifecycleRegistry;

    public FaceRecognitionBridge(Activity activity, WebClient webView) {
        super(activity, webView);
        this.client = webView;
        lifecycleRegistry = new LifecycleRegistry(this);
        // Marking RESUMED at once makes observers registered with this owner active immediately
        // and lets retryUpload schedule retries.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Set on every execute call and read only when an upload actually starts, so a later call
     * changes the parameters of an upload still to come.
     */
    String uploadParams;

    /**
     * Counts retries for the upload in progress; it is reset whenever uploadCollectedFile begins a
     * new upload.
     */
    private int retryCount;

    @Override
    public void execute(final String json) {
        if (StringUtils3.isBlank(json)) return;
        try {
            JSONObject object = new JSONObject(json);
            // A missing funTag gives -1, which matches no branch, so nothing happens.
            int funTag = object.optInt("funTag", -1);
            uploadParams = object.optString("uploadParams");
            if (funTag == 0) {
                //人脸检测
                startFaceDetect();
            } else if (funTag == 1) {
                //人脸录入
                loadCollectedFace();
            } else if (funTag == 2) {
                //开启活体识别
                startCollect(2);
            } else if (funTag == 3) {
                //采集人脸并识别是否存在
                startCollect(3);
            } else if (funTag == 4) {
                //识别人脸
                String recInterface = object.optString("recInterface");
                // An empty recInterface starts no recognition and sends nothing back.
                if (!CommonUtils2.isEmpty(recInterface)) {
                    recognizeFace(recInterface);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新人脸识别
     */
    private void recognizeFace(String recInterface) {
        // Only an upload with status 1 is reported; its raw data goes to FaceCollectManager2 as a
        // parsed ResponseResult and to the page unchanged, and other outcomes send nothing.
        FaceCollectManager2.getInstance().startCollect(getFragment().getContext(), this, recInterface, collectResult -> {
            UploadResult uploadResult = collectResult.getUploadResult();
            if (uploadResult != null && uploadResult.getStatus() == 1) {
                FaceCollectManager2.getInstance().notifyResult(GsonProvider.fromJson(uploadResult.getRawData(), ResponseResult.class));
                triggerEvent(uploadResult.getRawData());
            }
        });
    }

    private void loadCollectedFace() {
        // Looks up the stored face of the current user, then always starts enrollment collection
        // with the FaceInfo built here, even when the lookup fails.
        String uid = AccountManager.getInstance().getCurrentUser().getPuid();
        FaceRepository.getInstance().getFaceData(uid)
                .observe(this::getLifecycle, new Observer<Resource2<DataModel<FaceData>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<FaceData>> response) {
                        // While loading, a spinner is shown and the flow waits for the next
                        // emission.
                        if (response.isLoading()) {
                            getWebClient(FaceRecognitionBridge.this).showLoading("请稍后...");
                            return;
                        } else {
                            getWebView(FaceRecognitionBridge.this).hideLoading();
                        }
                        FaceInfo result = new FaceInfo();
                        if (response.isSuccess()) {
                            DataModel<FaceData> storeFaceResult = response.data;
                            // With result 1, the stored object id is copied; an empty id sets
                            // openUpload to 1, which lets enrollment upload the new capture.
                            if (storeFaceResult != null && storeFaceResult.getResult() == 1) {
                                String collectedObjectStr = storeFaceResult.getData().getObjectId();
                                result.setCollectedObjectStr(collectedObjectStr);
                                if (CommonUtils2.isEmpty(collectedObjectStr)) {
                                    result.setOpenUpload(1);
                                }
                            }
                        }
                        dispatchCollect(FaceRecognitionBridge.this, 1, result);
                    }
                });
    }

    private void startCollect(int funType) {
        // Liveness (2) and capture-and-verify (3) start from an empty FaceInfo.
        collectFace(funType, new FaceInfo());
    }

    private void collectFace(int funType, FaceInfo faceInfo) {
        // Collect type is always 1. funType 1 enables open upload only when the FaceInfo says so,
        // 3 forces it, 4 supports it with timeout type 1, and 2 keeps the defaults.
        CollectConfig collectConfig = new CollectConfig();
        collectConfig.setCollectType(1);
        switch (funType) {
            case 1:
                collectConfig.setSupportOpenUpload(faceInfo != null && faceInfo.getOpenUpload() == 1);
                collectConfig.setCollectTimeoutType(2);
                break;
            case 3:
                collectConfig.setForceOpenUpload(true);
                collectConfig.setCollectTimeoutType(2);
                break;
            case 4:
                collectConfig.setSupportOpenUpload(true);
                collectConfig.setCollectTimeoutType(1);
                break;
            default:
                break;
        }
        // The capture screen reports the capture through reportCollectResult, while the image
        // upload is handled by CollectUploadCallback with the same funType and FaceInfo.
        FaceCollector.getInstance().startCollectWithConfig(getFragment().getContext(), getFragment(), FaceDetectorActivity3.class, collectConfig,
                new FaceCollectListener() {
                    @Override
                    public void onCollectResult(CollectResult collectResult) {
                        notifyCollectResult(FaceRecognitionBridge.this, collectResult, funType);
                    }
                }, new CollectUploadCallback(this, funType, faceInfo));
    }

    /**
     * 简单接口只上报不重试人脸采集图片结果给h5
     */
    private void reportCollectResult(CollectResult collectResult, int funType) {
        //后台反馈数据
        String collectedFaceId = "";
        String collectFaceId = "";
        int collectStatus = 0;
        UploadResult uploadResult = collectResult.getUploadResult();
        if (uploadResult != null) {
            if (uploadResult.getFaceInfo() != null) {
                collectedFaceId = uploadResult.getFaceInfo().getCollectedObjectStr();
            }
            collectFaceId = uploadResult.getObjectIdStr();
            collectStatus = uploadResult.getStatus();
        }

        // Only -1 and 1 pass through, so any other reported status, for example 2, is sent as 0.
        int LiveDetectionStatus = 0; //活体检测 1：开启并通过；0：未开启；-1：开启失败
        if (collectResult.getLiveDetectionStatus() == -1) {
            LiveDetectionStatus = -1;
        } else if (collectResult.getLiveDetectionStatus() == 1) {
            LiveDetectionStatus = 1;
        }
        try {
            JSONObject object = new JSONObject();
            // funType 1 sends all four fields, 3 omits collectedFaceId, 2 sends only liveness, and
            // any other value sends an empty object.
            switch (funType) {
                case 1:
                    object.put("collectedFaceId", collectedFaceId); //采集的人脸信息
                    object.put("currentFaceId", collectFaceId);  //当前人脸id
                    object.put("collectStatus", collectStatus); //人脸录入状态
                    object.put("LiveDetectionStatus", LiveDetectionStatus); //活体检测 1：开启并通过； -1：开启失败
                    break;
                case 2:
                    object.put("LiveDetectionStatus", LiveDetectionStatus); //活体检测 1：开启并通过； -1：开启失败
                    break;
                case 3:
                    object.put("currentFaceId", collectFaceId);  //当前人脸id
                    object.put("collectStatus", collectStatus); //人脸录入状态
                    object.put("LiveDetectionStatus", LiveDetectionStatus); //活体检测 1：开启并通过； -1：开启失败
                    break;
                default:
                    break;
            }
            triggerEvent(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 简单接口只上报不重试人脸上传图片结果给h5
     */
    private void reportUploadResult(UploadResult uploadResult, int funType) {
        //后台反馈数据
        String collectedFaceId = "";
        String collectFaceId = "";
        int collectStatus = 0;
        if (uploadResult != null) {
            if (uploadResult.getFaceInfo() != null) {
                collectedFaceId = uploadResult.getFaceInfo().getCollectedObjectStr();
            }
            collectFaceId = uploadResult.getObjectIdStr();
            collectStatus = uploadResult.getStatus();
        }

        int LiveDetectionStatus = 0; //活体检测 1：开启并通过；0：未开启；-1：开启失败
        try {
            JSONObject object = new JSONObject();
            switch (funType) {
                case 1:
                    object.put("collectedFaceId", collectedFaceId); //采集的人脸信息
                    object.put("currentFaceId", collectFaceId);  //当前人脸id
                    object.put("collectStatus", collectStatus); //人脸录入状态
                    object.put("LiveDetectionStatus", LiveDetectionStatus); //活体检测 1：开启并通过； -1：开启失败
                    break;
                case 2:
                    object.put("LiveDetectionStatus", LiveDetectionStatus); //活体检测 1：开启并通过； -1：开启失败
                    break;
                case 3:
                    object.put("currentFaceId", collectFaceId);  //当前人脸id
                    object.put("collectStatus", collectStatus); //人脸录入状态
                    object.put("LiveDetectionStatus", LiveDetectionStatus); //活体检测 1：开启并通过； -1：开启失败
                    break;
                default:
                    break;
            }
            triggerEvent(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploader for plain detection (funTag 0): one attempt, no retry and no verification; status 0
     * means the owner was destroyed or the file is missing.
     */
    public static class CollectFileCallback implements FaceUploader {

        private LifecycleOwner owner;

        public CollectFileCallback(LifecycleOwner owner) {
            this.owner = owner;
        }

        @Override
        public LiveData<UploadResult> upload(CollectFile collectFile) {
            MutableLiveData<UploadResult> liveData = new MutableLiveData<>();
            // A destroyed owner gets a failure at once, so no upload starts after destory.
            if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(0);
                liveData.postValue(uploadResult);
                return liveData;
            }
            File file = null;
            if (collectFile != null && CommonUtils2.isNotEmpty(collectFile.getPath())) {
                file = new File(collectFile.getPath());
            }
            if (file != null && file.exists() && file.isFile()) {
                CloudUploadLiveManager.getInstance().
                        uploadImage(owner, file, fileResult -> {
                            UploadResult uploadResult = new UploadResult();
                            // Success needs a Result with status 1 and non-null data; the object
                            // id is then copied into the upload result.
                            if (fileResult instanceof Result) {
                                Result result = (Result) fileResult;
                                if (result.getStatus() == 1) {
                                    DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) result.getData();
                                    if (dalneTiaFile != null) {
                                        uploadResult.setStatus(1);
                                        uploadResult.setObjectIdStr(dalneTiaFile.getObjectId());
                                    }
                                }
                            }
                            liveData.postValue(uploadResult);
                        });
            } else {
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(0);
                liveData.postValue(uploadResult);
            }
            return liveData;
        }

    }

    /**
     * Detection reports only a successful upload, as objectIdStr; failures send nothing to the
     * page.
     */
    private void startFaceDetect() {
        FaceCollector.getInstance().startCollectIn(getFragment().getContext(), getFragment(), FaceDetectorActivity3.class,
                new FaceCollectListener() {
                    @Override
                    public void onCollectResult(CollectResult collectResult) {
                        UploadResult result = collectResult.getUploadResult();
                        if (result != null && result.getStatus() == 1) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("objectIdStr", result.getObjectIdStr());
                                triggerEvent(object.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new CollectFileCallback(this));
    }

    /**
     * Inner class, so it reads the bridge's current uploadParams and retryCount. Statuses: 1
     * success, 10001 missing file, 10002 failed upload, 10003 destroyed owner.
     */
    public class CollectUploadCallback implements FaceUploader {
        private int funType;
        private FaceInfo faceInfo;
        private LifecycleOwner owner;

        public CollectUploadCallback(LifecycleOwner owner, int funType, FaceInfo faceInfo) {
            this.funType = funType;
            this.faceInfo = faceInfo;
            this.owner = owner;
        }

        @Override
        public LiveData<UploadResult> upload(CollectFile collectFile) {
            if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                MutableLiveData<UploadResult> liveData = new MutableLiveData<>();
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(10003);
                liveData.postValue(uploadResult);
                return liveData;
            }
            // Liveness-only collection uploads nothing and reports success at once.
            if (funType == 2) {
                MutableLiveData<UploadResult> liveData = new MutableLiveData<>();
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(1);
                liveData.postValue(uploadResult);
                return liveData;
            } else {
                return uploadCollectedFile(collectFile);
            }
        }

        private LiveData<UploadResult> uploadCollectedFile(CollectFile collectFile) {
            File file = null;
            if (collectFile != null && CommonUtils2.isNotEmpty(collectFile.getPath())) {
                file = new File(collectFile.getPath());
            }
            if (file != null && file.exists() && file.isFile()) {
                MediatorLiveData<UploadResult> liveData = new MediatorLiveData<>();
                CloudUploadConfig cconfig = new CloudUploadConfig();
                retryCount = 0;
                // Without page-supplied params, the upload goes out as uploadtype "examkeeper".
                // Otherwise the page's JSON map is used, with each value sent as text.
                if (CommonUtils2.isEmpty(getUploadParams())) {
                    cconfig.putRequestParams("uploadtype", "examkeeper");
                } else {
                    // Gson parses JSON numbers in a raw Map as Double, which paramValue turns back
                    // into text.
                    Map params = GsonProvider.fromJson(getUploadParams(), Map.class);
                    Iterator iterator = params.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = paramValue(params.get(key));
                        cconfig.putRequestParams(key, value);
                    }
                }
                // Read and write timeouts are 15000 ms each, 15 seconds.
                cconfig.setReadTimeOut(15000);
                cconfig.setWriteTimeOut(15000);
                File finalFile = file;
                CloudUploadLiveManager.getInstance().
                        uploadImageWithConfig(owner, cconfig, file, fileResult -> {
                            UploadResult uploadResult = new UploadResult();
                            if (fileResult instanceof Result) {
                                Result result = (Result) fileResult;
                                // Every failure branch schedules a retry, and the failure is still
                                // posted below as 10002 right away; the retry's own result goes to
                                // the page through retryUpload, not through this LiveData.
                                if (result.getStatus() == 1) {
                                    DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) result.getData();
                                    if (dalneTiaFile != null && CommonUtils2.isNotEmpty(dalneTiaFile.getObjectId())) {
                                        uploadResult.setStatus(1);
                                        uploadResult.setObjectIdStr(dalneTiaFile.getObjectId());
                                    } else { //上传失败重试
                                        retryUpload(owner, cconfig, finalFile, faceInfo, funType, collectFile);
                                    }
                                } else { //上传失败重试
                                    retryUpload(owner, cconfig, finalFile, faceInfo, funType, collectFile);
                                }
                            } else { //上传失败重试
                                retryUpload(owner, cconfig, finalFile, faceInfo, funType, collectFile);
                            }
                            if (uploadResult.getStatus() == 0) {
                                uploadResult.setStatus(10002);
                                liveData.postValue(uploadResult);
                            } else {
                                uploadResult.setFaceInfo(faceInfo);
                                // Verification runs for enrollment with openUpload 1 and collect
                                // state 1, or for any funType 3; the mediator then gets its value
                                // through PostResultObserver once verifyUploadFor emits.
                                if ((funType == 1 && faceInfo != null && faceInfo.getOpenUpload() == 1 &&
                                        collectFile.getCollectState() == 1) ||
                                        funType == 3) {
                                    liveData.addSource(verifyUploadFor(owner, uploadResult), new PostResultObserver(CollectUploadCallback.this, liveData));
                                } else {
                                    liveData.postValue(uploadResult);
                                }
                            }
                        });
                // Returned before the upload finishes; the value is posted later by the callback
                // above.
                return liveData;
            } else {
                MutableLiveData<UploadResult> liveData = new MutableLiveData<>();
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(10001);
                liveData.postValue(uploadResult);
                return liveData;
            }
        }

        private String getUploadParams() {
            return uploadParams;
        }

        /**
         * Whole numbers drop the fraction Gson adds: 5.0 becomes "5", 2.5 stays "2.5", and null
         * stays null.
         */
        private String paramValue(Object raw) {
            if (raw instanceof Double && ((Double) raw) % 1 == 0) {
                return String.valueOf(((Double) raw).longValue());
            }
            return raw == null ? null : String.valueOf(raw);
        }
    }

    private void retryUpload(LifecycleOwner owner, CloudUploadConfig cconfig,
                             File finalFile, FaceInfo faceInfo, int funType, CollectFile collectFile) {
        // retryCount belongs to the bridge and is reset when a new upload starts, so each upload
        // gets at most three retries.
        retryCount++;
        // The counter keeps rising on each failure; the fourth call stops without telling the
        // page.
        if (retryCount > 3) {
            return;
        }
        // Delays grow with each attempt: first retry 60000 ms (1 minute), second 300000 ms (5
        // minutes), third 600000 ms (10 minutes).
        long delayTime = 0;
        if (retryCount == 1) {
            delayTime = 60000;
        } else if (retryCount == 2) {
            delayTime = 5 * 60000;
        } else if (retryCount == 3) {
            delayTime = 10 * 60000;
        }
        // A retry is only scheduled while the owner is RESUMED; otherwise this attempt is used up
        // with no upload.
        if (owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CloudUploadLiveManager.getInstance().
                            uploadImageWithConfig(owner, cconfig, finalFile, fileResult -> {
                                UploadResult uploadResult = new UploadResult();
                                if (fileResult instanceof Result) {
                                    Result result = (Result) fileResult;
                                    if (result.getStatus() == 1) {
                                        DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) result.getData();
                                        if (dalneTiaFile != null) {
                                            uploadResult.setStatus(1);
                                            uploadResult.setObjectIdStr(dalneTiaFile.getObjectId());
                                        }
                                    }
                                }
                                //上传失败重试
                                if (uploadResult.getStatus() == 0) {
                                    // The 10002 status is not sent anywhere; the failure only
                                    // leads to the next retry.
                                    uploadResult.setStatus(10002);
                                    retryUpload(owner, cconfig, finalFile, faceInfo, funType, collectFile);
                                } else {
                                    // This mediator is observed by the owner, so the addSource
                                    // below delivers.
                                    MediatorLiveData<UploadResult> liveData = new MediatorLiveData<>();
                                    uploadResult.setFaceInfo(faceInfo);
                                    if ((funType == 1 && faceInfo != null && faceInfo.getOpenUpload() == 1 &&
                                            collectFile.getCollectState() == 1) ||
                                            funType == 3) {
                                        // After verification, ReturnResultObserver gets the
                                        // bridge, the result and funType.
                                        liveData.addSource(verifyUploadFor(owner, uploadResult), new ReturnResultObserver(FaceRecognitionBridge.this, uploadResult, funType));
                                        liveData.observe(owner, ignored -> { });
                                    } else {
                                        // Without verification, a successful retry reaches the
                                        // page through reportUploadResult.
                                        notifyUploadResult(FaceRecognitionBridge.this, uploadResult, funType);
                                    }
                                }
                            });
                }
            }, delayTime);
        }
    }

    public static void notifyUploadResult(FaceRecognitionBridge bridge, UploadResult uploadResult, int funType) {
        bridge.reportUploadResult(uploadResult, funType);
    }

    /**
     * Verifies the uploaded object id and fills in the FaceInfo attached to uploadResult before
     * passing the same result on. Both callers attach a non-null FaceInfo first. Status 1 needs a
     * successful response with data status 1, and it also records the uploaded id as the collected
     * face; any other outcome sets -1. Loading emissions are skipped.
     */
    private LiveData<UploadResult> verifyUploadFor(LifecycleOwner owner, UploadResult uploadResult) {
        MutableLiveData<UploadResult> liveData = new MutableLiveData<>();
        FaceRepository.getInstance().verifyFace(uploadResult.getObjectIdStr()).
                observe(owner, verifyFaceResultResource -> {
                    if (verifyFaceResultResource.isLoading()) {
                        return;
                    }
                    FaceInfo faceInfo = uploadResult.getFaceInfo();
                    boolean collectStatus = (verifyFaceResultResource.isSuccess() && verifyFaceResultResource.data != null
                            && verifyFaceResultResource.data.getStatus() == 1);
                    int status = -1; //-1: 人脸检测失败 1:人脸检测一致
                    if (collectStatus) {
                        status = 1;
                    }
                    if (status == 1) {
                        faceInfo.setCollectedObjectStr(uploadResult.getObjectIdStr());
                    }
                    faceInfo.setUpdateFaceStatus(status);
                    liveData.postValue(uploadResult);
                });
        return liveData;
    }

    /**
     * Static helpers let nested callbacks reach instance methods through an explicit bridge
     * reference.
     */
    private static void notifyCollectResult(FaceRecognitionBridge bridge, CollectResult collectResult, int funType) {
        bridge.reportCollectResult(collectResult, funType);
    }

    private static void dispatchCollect(FaceRecognitionBridge bridge, int funType, FaceInfo faceInfo) {
        bridge.collectFace(funType, faceInfo);
    }

    private static WebClient getWebClient(FaceRecognitionBridge bridge) {
        return bridge.client;
    }

    private static WebClient getWebView(FaceRecognitionBridge bridge) {
        return bridge.client;
    }

    @Override
    public void destory() {
        // DESTROYED is set first so observers tied to this owner stop and the uploaders fail fast,
        // then pending retries are removed before the base teardown.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        mainHandler.removeCallbacksAndMessages(null);
        super.destory();
    }
}
