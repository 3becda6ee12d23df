/*
 * Runs one photo-based face check for a punch: loadFaceData fetches the user's enrolled face
 * record and asks the PhotoHelper to take a photo, handleCameraResult turns the returned photo
 * into a file, and verifyFace or matchFace sends it with an MD5-signed parameter set from
 * buildQueryParams. The object is a shared singleton and acts as its own LifecycleOwner. start,
 * restart and handleCameraResult mark it RESUMED so LiveData observers bound to it are active, and
 * reportSuccess, reportFailure and finishTask mark it DESTROYED, which detaches those observers.
 * remoteImageUrl, taken from the face record, chooses between the verify and match paths and is
 * part of the signed string. Errors wait 200 ms on the main thread before the dialog is shown and
 * finishTask runs.
 */
package com.elnoren.mobile.wifi.utils;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.exam.bean.FaceData;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.wifi.apiresponse.CommonResponse;
import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.FaceDataUploadResult;
import com.elnoren.mobile.wifi.viewmodel.PunchViewModel;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.util2.Md5Utils;
import app.network.Resource2;
import app.util2.CommonUtils2;
import cloud.belrafen.upload.CloudUploadLiveManager;
import app.main.mobile.media.ResourceManager;
import app.welvatix.TimeUtils;
import app.welvatix.PhotoHelper;
import app.welvatix.DialogManager;
import app.welvatix.WelvaTixHelper;
import app.welvatix.ObjectUtils;
import e.g.u.attendance.PunchCaptureListener;
import app.punch.daily.WfwFidResolver;
import e.g.u.p0.face.FaceRepository;
import app.attendance.stats.AttendanceRepository;
import app.net.http2.StringUtils2;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * 处理拍照识别
 */

public class FaceCaptureRecognition implements LifecycleOwner {

    public static final String TAG = "FaceCaptureRecognition";

    /**
     * Shared object returned by getInstance; release sets it back to null, so the next getInstance
     * builds a fresh one with a new lifecycle and handler.
     */
    public static FaceCaptureRecognition instance;

    /**
     * Owner for every observe(this, ...) call here; LiveData ignores observers added while the
     * owner is DESTROYED and removes them once it reaches DESTROYED.
     */
    public LifecycleRegistry lifecycleRegistry;
    /**
     * Main-looper handler that holds the delayed error runnables from showErrorAndFinish; clearing
     * it drops any that have not run yet.
     */
    public Handler handler;

    /**
     * Set from loadFaceData or setRemoteImageUrl; empty selects matchFace, non-empty selects
     * verifyFace and adds a remoteImage segment to the signed string.
     */
    public String remoteImageUrl;
    /**
     * Not read by the checks themselves; it is passed back in every callback call and handed on to
     * FaceMatchInitialization.
     */
    public boolean uploadEnabled;
    /**
     * Receives the outcome: onSuccess(true, ...) from reportSuccess, onSuccess(false, ...) from
     * reportFailure and onFailure(false, ...) from finishTask.
     */
    public PunchCaptureListener callback;
    /**
     * Drives the camera: takePhoto opens it, uriToFile turns the returned URI into a file, and
     * onCaptureFinished marks the end of a run.
     */
    public PhotoHelper listener;

    public FaceCaptureRecognition() {
        lifecycleRegistry = new LifecycleRegistry(this);
        // Starts RESUMED so observers can be attached even before start is called.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        lifecycleRegistry.addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // The observer removes itself here, so only the first ON_DESTROY this registry
                // sees clears the handler; later DESTROYED marks leave queued runnables in place.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    clearPending();
                }
            }
        });
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazy creation; the second null check inside the lock stops two threads that both saw null
     * from each building an instance.
     */
    public static FaceCaptureRecognition getInstance() {
        if (ObjectUtils.isNull(instance)) {
            synchronized (FaceCaptureRecognition.class) {
                if (ObjectUtils.isNull(instance)) {
                    instance = new FaceCaptureRecognition();
                }
            }
        }
        return instance;
    }

    /**
     * RESUMED must be marked before loadFaceData, or its observe call would be ignored after a
     * previous run left the lifecycle DESTROYED.
     */
    public void start(Context context, boolean uploadEnabled) {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        this.uploadEnabled = uploadEnabled;
        loadFaceData(context);
    }

    /**
     * Ends a run as a failure: onFailure is sent first, then the photo is deleted and the listener
     * told, and DESTROYED is marked last so observers bound to this object stop receiving late
     * emissions.
     */
    public void finishTask(File file) {
        if (ObjectUtils.isNotNull(callback)) {
            callback.onFailure(false, uploadEnabled);
        }
        if (ObjectUtils.isNotNull(file) && file.exists()) {
            file.delete();
        }
        if (ObjectUtils.isNotNull(listener)) {
            listener.onCaptureFinished();
        }
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    /**
     * Result 1 with a blank objectId means the user has no enrolled face: a hint dialog is shown
     * before the camera opens. Any result other than 1, or missing data, shows an error and ends
     * the run. Any non-loading, non-success state shows an error and ends the run.
     */
    private void loadFaceData(Context context) {
        // Keyed by the current account's puid; the observer stays attached until the lifecycle is
        // marked DESTROYED, so a later emission from the same LiveData runs this block again.
        FaceRepository.getInstance()
                .getFaceData(AccountManager.getInstance().getAccount().getPuid())
                .observe(this, resource -> {
                    // Loading emissions are ignored; only terminal states act.
                    if (resource.isLoading()) {

                    } else if (resource.isSuccess()) {
                        DataModel<FaceData> dataModel = resource.data;
                        if (ObjectUtils.isNotNull(dataModel)) {
                            if (dataModel.getResult() == 1) {
                                String faceObjectId = dataModel.getData().getObjectId();
                                // Stored before the objectId check, so the URL is kept even when
                                // the hint dialog is shown, and it later chooses verifyFace or
                                // matchFace in handleCameraResult.
                                remoteImageUrl = dataModel.getData().getHttp();
                                if (CommonUtils2.isBlank(faceObjectId)) {
                                    showCollectHint(context);
                                } else {
                                    if (ObjectUtils.isNotNull(listener)) {
                                        listener.takePhoto();
                                    }
                                }
                            } else {
                                showErrorAndFinish(context, context.getResources().getString(R.string.not_face_data_and_retry), null);
                            }
                        } else {
                            showErrorAndFinish(context, context.getResources().getString(R.string.not_face_data_and_retry), null);
                        }
                    } else {
                        showErrorAndFinish(context, context.getResources().getString(R.string.not_face_data_and_retry), null);
                    }
                });
    }

    /**
     * Only a click on the view with id textTv dismisses all dialogs and opens the camera; this
     * listener does nothing for clicks on other views.
     */
    private void showCollectHint(Context context) {
        DialogManager
                .getInstance()
                .showCollectDialog(context, context.getResources().getString(R.string.collect_face_hint), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.textTv) {
                            DialogManager.getInstance().dismissAll();
                            if (ObjectUtils.isNotNull(listener)) {
                                listener.takePhoto();
                            }
                        }
                    }
                });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * dateTime, deptId and uid are set on the params first, and enc is the MD5 hex of a string
     * rebuilt from those same values plus the photo data.
     */
    private ASQueryParams buildQueryParams(String base64Data) {
        ASQueryParams params = new ASQueryParams();
        params.setDateTime(TimeUtils.formatDateTime(System.currentTimeMillis()));
        params.setDeptId(WfwFidResolver.resolveFid());
        // Integer.parseInt throws NumberFormatException for a non-numeric puid; both callers build
        // the params inside their try, so that case becomes a failure dialog.
        params.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        StringBuilder buffer = new StringBuilder();
        // Segments are appended in a fixed order: datetime, deptId, image, optional remoteImage,
        // sign, uid, then the MD5 tag; changing the order or any text changes the digest.
        buffer.append("[datetime=").append(params.getDateTime()).append("]");
        buffer.append("[deptId=").append(params.getDeptId()).append("]");
        buffer.append("[image=").append(base64Data).append("]");
        // The three ternaries add the whole segment or nothing: with remoteImageUrl "u" they add
        // [remoteImage=u], and with an empty URL they add no characters.
        buffer.append(StringUtils2.isEmpty(remoteImageUrl) ? "" : "[remoteImage=");
        buffer.append(StringUtils2.isEmpty(remoteImageUrl) ? "" : remoteImageUrl);
        buffer.append(StringUtils2.isEmpty(remoteImageUrl) ? "" : "]");
        buffer.append("[sign=officeApp]");
        buffer.append("[uid=").append(params.getUid()).append("]");
        buffer.append(WelvaTixHelper.getMd5Tag());
        params.setEnc(Md5Utils.md5Hex(buffer.toString()));
        return params;
    }

    /**
     * Used when a remote face image already exists. Both errorCode 0 and verifyResult 1 are
     * required before result decides anything: result 1 goes to reportSuccess, which sends
     * onSuccess(true, ...), and any other value shows the message. If verifyResult is not 1,
     * control passes to FaceMatchInitialization and this run finishes.
     */
    private void verifyFace(Context context, File file) {
        try {
            // Any Throwable from reading or encoding the file or from building the params lands in
            // the catch below, which reports face_match_failed and deletes the photo.
            String base64Data = ResourceManager.encodeToString(FileUtils.readFileToByteArray(file));
            AttendanceRepository.getInstance()
                    .fetchCommonByParams(buildQueryParams(base64Data), remoteImageUrl, base64Data)
                    .observe(this, new Observer<Resource2<CommonResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CommonResponse> result) {
                            if (result.isLoading()) {
                                // 加载中
                            } else {
                                // A missing body or missing inner data counts as a failed match;
                                // error states end up here too.
                                if (ObjectUtils.isNotNull(result.data) && ObjectUtils.isNotNull(result.data.getData())) {
                                    if (result.data.getData().getErrorCode() == 0) {
                                        if (result.data.getData().getVerifyResult() == 1) {
                                            if (result.data.getData().getResult() == 1) {
                                                reportSuccess(file);
                                            } else {
                                                String msg = StringUtils2.isEmpty(result.data.getMsg()) ?
                                                        context.getResources().getString(R.string.face_match_failed) :
                                                        result.data.getMsg();
                                                showErrorAndFinish(context, msg, file);
                                            }
                                        } else {// 否则进入人脸识别并上传
                                            // The hand-off starts live collection with the same
                                            // uploadEnabled and URL; finishTask still sends
                                            // onFailure to this object's callback, deletes the
                                            // photo and marks this lifecycle DESTROYED.
                                            FaceMatchInitialization.getInstance()
                                                    .start(context, uploadEnabled, remoteImageUrl);
                                            finishTask(file);
                                        }
                                    } else {// 人脸识别出现异常
                                        String msg = StringUtils2.isEmpty(result.data.getMsg()) ?
                                                context.getResources().getString(R.string.face_match_failed) :
                                                result.data.getMsg();
                                        showErrorAndFinish(context, msg, file);
                                    }
                                } else {
                                    showErrorAndFinish(context, context.getResources().getString(R.string.face_match_failed), file);
                                }
                            }
                        }
                    });
        } catch (Throwable throwable) {
            showErrorAndFinish(context, context.getResources().getString(R.string.face_match_failed), file);
        }
    }

    /**
     * Used when no remote image URL is stored; the request carries the signed params and the
     * encoded photo, and FaceVerifyObserver receives this object, the context and the file to
     * handle the response. Any Throwable before the request starts reports
     * collect_face_failed_and_retry.
     */
    private void matchFace(Context context, File file) {
        try {
            String base64Data = ResourceManager.encodeToString(FileUtils.readFileToByteArray(file));
            AttendanceRepository.getInstance()
                    .fetchAttendanceStatus(buildQueryParams(base64Data), base64Data)
                    .observe(this, new FaceVerifyObserver(this, context, file));
        } catch (Throwable throwable) {
            showErrorAndFinish(context, context.getResources().getString(R.string.collect_face_failed_and_retry), file);
        }
    }

    /**
     * Returns a LiveData for a two-stage result: a failed upload posts status 0 with a retry
     * message, and a successful one chains bindUploadStatus to check the new objectId. Values go
     * out through postValue, so observers get them later on the main thread.
     */
    LiveData<FaceDataUploadResult> uploadFaceImage(Context context, File file) {
        MediatorLiveData<FaceDataUploadResult> faceDataUploadResult = new MediatorLiveData<>();
        CloudUploadLiveManager.getInstance().uploadImage(this, file, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object object) {
                FaceDataUploadResult result = new FaceDataUploadResult();
                // Status 1 is set only for a Result with status 1 and non-null file data; anything
                // else keeps the result's initial status.
                if (object instanceof Result) {
                    Result mResult = (Result) object;
                    if (mResult.getStatus() == 1) {
                        DalneTiaFile1 file = (DalneTiaFile1) mResult.getData();
                        if (ObjectUtils.isNotNull(file)) {
                            result.setStatus(1);
                            result.setObjectId(file.getObjectId());
                        }
                    }
                }
                // Status 0 posts the failure directly; any other status adds a new mediator source
                // each time the upload observer fires, and that source's values are forwarded.
                if (result.getStatus() == 0) {
                    result.setStatus(0);
                    result.setMsg(context.getResources().getString(R.string.collect_face_failed_and_retry));
                    faceDataUploadResult.postValue(result);
                } else {
                    LiveData<FaceDataUploadResult> liveData = bindUploadStatus(context, FaceCaptureRecognition.this, result);
                    faceDataUploadResult.addSource(liveData, new Observer<FaceDataUploadResult>() {
                        @Override
                        public void onChanged(@Nullable FaceDataUploadResult result) {
                            faceDataUploadResult.postValue(result);
                        }
                    });
                }
            }
        });
        return faceDataUploadResult;
    }

    /**
     * Asks FaceRepository.verifyFace about the uploaded objectId and sets uploadStatus to 1 only
     * when the request succeeded with non-null data of status 1. The same result object is changed
     * and posted, so its status stays 1 from the upload while uploadStatus carries this check.
     */
    private LiveData<FaceDataUploadResult> bindUploadStatus(Context context, LifecycleOwner owner, FaceDataUploadResult result) {
        MutableLiveData<FaceDataUploadResult> faceDataUploadResult = new MutableLiveData<>();
        FaceRepository.getInstance()
                .verifyFace(result.getObjectId())
                .observe(owner, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {

                        } else {
                            int uploadStatus = 0;
                            if (resource.isSuccess()
                                    && ObjectUtils.isNotNull(resource.data)
                                    && resource.data.getStatus() == 1) {
                                uploadStatus = 1;
                            }
                            result.setUploadStatus(uploadStatus);
                            if (uploadStatus != 1) {
                                result.setMsg(context.getResources().getString(R.string.collect_face_failed_and_retry));
                            }
                            faceDataUploadResult.postValue(result);
                        }
                    }
                });
        return faceDataUploadResult;
    }

    /**
     * Success ending, in the same order as finishTask but with onSuccess(true, uploadEnabled).
     */
    public void reportSuccess(File file) {
        if (ObjectUtils.isNotNull(callback)) {
            callback.onSuccess(true, uploadEnabled);
        }
        if (ObjectUtils.isNotNull(file) && file.exists()) {
            file.delete();
        }
        if (ObjectUtils.isNotNull(listener)) {
            listener.onCaptureFinished();
        }
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    /**
     * Sends onSuccess(false, ...), unlike finishTask's onFailure(false, ...); the cleanup and the
     * DESTROYED mark follow in the same order.
     */
    public void reportFailure(File file) {
        if (ObjectUtils.isNotNull(callback)) {
            callback.onSuccess(false, uploadEnabled);
        }
        if (ObjectUtils.isNotNull(file) && file.exists()) {
            file.delete();
        }
        if (ObjectUtils.isNotNull(listener)) {
            listener.onCaptureFinished();
        }
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    /**
     * The dialog and finishTask run 200 ms later on the main thread; if clearPending or release
     * empties the handler first, neither runs and the callback is never called.
     */
    void showErrorAndFinish(Context context, String msg, File file) {
        handler.postDelayed(() -> {
            DialogManager.getInstance().showMessageDialog(context, msg);
            finishTask(file);
        }, 200);
    }

    private void clearPending() {
        handler.removeCallbacksAndMessages(null);
    }

    public void setRemoteImageUrl(String remoteImageUrl) {
        this.remoteImageUrl = remoteImageUrl;
    }

    public void setCallback(PunchCaptureListener callback) {
        this.callback = callback;
    }

    public void setListener(PhotoHelper listener) {
        this.listener = listener;
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    /**
     * Reads the JCameraResult from the extra "data"; only opt mode 1 with at least one image URI
     * gives a file, taken from the first URI. An empty URI list returns before the punch flag is
     * touched; otherwise punch is disabled, then enabled again only when the file exists.
     */
    public void handleCameraResult(Intent data, Context context, PunchViewModel model) {
        File file = null;
        JCameraResult result = data.getParcelableExtra("data");
        if (ObjectUtils.isNotNull(result) && result.getOptMode() == 1) {
            List<Uri> optUris = result.getImageUris();
            if (ObjectUtils.isNull(optUris) || optUris.isEmpty()) {
                return;
            }
            file = listener.uriToFile(context, optUris.get(0).toString());
        }
        model.setPunchEnabled(false);
        if (ObjectUtils.isNotNull(file) && file.exists()) {
            model.setPunchEnabled(true);
            // Marked RESUMED before the request so the observer that the chosen path attaches is
            // accepted.
            lifecycleRegistry.markState(Lifecycle.State.RESUMED);
            if (StringUtils2.isEmpty(remoteImageUrl)) {
                matchFace(context, file);
            } else {
                verifyFace(context, file);
            }
        }
    }

    /**
     * Same as start, but the run always uses uploadEnabled false.
     */
    public void restart(Context context) {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        uploadEnabled = false;
        loadFaceData(context);
    }

    /**
     * Drops queued runnables and every reference, then clears the static instance; the lifecycle
     * state is left unchanged.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        setCallback(null);
        setListener(null);
        setRemoteImageUrl(null);
        setUploadEnabled(false);
        instance = null;
    }

}
