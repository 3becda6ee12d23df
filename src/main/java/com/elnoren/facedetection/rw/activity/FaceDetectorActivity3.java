/*
 * Runs the face-capture screen. It reads a CollectConfig from the launching intent, builds a
 * LivenessConfig and a matching presenter, and feeds the front camera into that presenter while
 * FaceOverlayView times each attempt. The presenter's LiveData streams drive the screen: hints go
 * to tipsView, step progress goes to stepLayout, frame results go to the overlay, and a captured
 * image path leads either to FaceUploadActivity or to an upload done here. Every resume rechecks
 * permissions, resets the presenter and restarts the camera. Outcomes are reported through
 * FaceCollector.getInstance().notifyResult before the activity finishes.
 */
package com.elnoren.facedetection.rw.activity;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.R;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.rw.FaceDetectAction;
import com.elnoren.facedetection.rw.view.FaceDetectStepLayout;
import com.elnoren.facedetection.rw.view.FaceOverlayView;
import com.elnoren.facedetection.widget.AspectRatio;
import com.elnoren.facedetection.widget.CameraView;
import com.elnoren.library.widget.CToolbar;

import face.callback.FaceUploader;
import face.sdk.core.camera.Size2;
import face.liveness.LivenessConfig;
import face.liveness.LivenessResult;
import face.detect.base.FaceDetectPresenter;
import face.detect.camera.CameraFaceDetector;
import app.welvatix.PermissionHelper;
import app.lifecycle.BaseActivity;
import app.lifecycle.CustomDialog;
import app.web.toolbar.StatusBarHelper;
import app.widget.ToastUtils2;
import app.widget.ToolbarClickAdapter;

public class FaceDetectorActivity3 extends BaseActivity {
  public static final String TAG = FaceDetectorActivity3.class.getSimpleName();

  public static final int REQUEST_CODE_PERMISSION = 0xCA01;
  public static final int REQUEST_CODE_SETTINGS = 0xCA02;
  public static final int REQUEST_CODE_UPLOAD = 0xCA03;

  /**
   * 只需人脸采集
   */
  public static final int COLLECT_TYPE_SELF = 0;
  /**
   * 人脸采集 + 活检
   */
  public static final int COLLECT_TYPE_UPLOAD = 1;

  /**
   * Used as the attempt limit in overlayCallback. For liveness types the first timeout raises
   * attemptCount 0→1, and since 1 < 2 the overlay is reset. The second timeout raises it 1→2,
   * which is not below 2, so the collector stops.
   */
  public static final int TIMEOUT_TYPE_RETRY = 2;

  /**
   * The camera only starts when all three are held. The same array is passed to the request, the
   * grant check and the rationale check.
   */
  public static final String[] PERMISSIONS = {
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.CAMERA,
      Manifest.permission.READ_PHONE_STATE
  };

  public CToolbar toolbar;
  public CameraView cameraView;
  public FaceOverlayView faceOverlayView;
  public AppCompatTextView tipsView;
  public AppCompatTextView actionTipView;
  public FaceDetectStepLayout stepLayout;
  public View loadingView;
  public TextView promptView;

  public CollectConfig collectConfig;
  public LivenessConfig detectConfig;

  /**
   * Assigned in initCollector: the other FaceDetectPresenter type for COLLECT_TYPE_SELF, otherwise
   * CameraFaceDetector. overlayCallback branches on which one it is.
   */
  public FaceDetectPresenter collector;

  /**
   * 下一步处理中，禁止返回
   */
  public boolean finishing;
  /**
   * Number of overlay timeouts in the current session. It is reset to 0 by
   * checkPermissionsAndStart and by the retry button of the timeout dialog.
   */
  public int attemptCount;
  /**
   * Keeps onResume from requesting permissions again while a request is already pending. It is
   * cleared once the permissions are held.
   */
  public boolean permissionRequested;

  public CToolbar.ToolbarActionListener toolbarListener = new ToolbarClickAdapter() {
    @Override
    public void onLeftActionClick(CToolbar toolbar, View leftAction) {
      onBackPressed();
    }
  };

  public CameraView.Callback cameraCallback = new CameraView.Callback() {
    @Override
    public void onError(Exception error) {
      // The dialog cannot be cancelled, so its only button is the way out. That button reports -1
      // and finishes.
      CustomDialog dialog = new CustomDialog(FaceDetectorActivity3.this);
      dialog
          .setMessage(R.string.face_open_camera_error)
          .setPositiveButton(R.string.face_closed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              sendResultAndFinish(-1);
            }
          })
          .setCancelable(false);
      dialog.show();
    }

    @Override
    public void onCameraOpened(CameraView cameraView) {
      if (faceOverlayView != null) {
        faceOverlayView.reset();
      }
    }
  };

  /** 活检提示信息 */
  public Observer<String> promptObserver = new Observer<String>() {
    @Override
    public void onChanged(@Nullable String desc) {
      tipsView.setText(desc);
    }
  };

  /** 已完成的活检次数 */
  public Observer<Integer> stepObserver = new Observer<Integer>() {
    @Override
    public void onChanged(@Nullable Integer step) {
      // Level is 1 for self-only collection, otherwise the configured collect step. With level 3:
      // step 1 shows the next action's text and restarts the overlay timer, while step 3 pauses
      // the overlay.
      if (step >= detectConfig.getLevel()) { // 已完成所有检测
        faceOverlayView.pause();
      } else {
        FaceDetectAction action = collector.getCurrentAction();
        if (action != null) {
          actionTipView.setText(action.getDesc());
        }
        faceOverlayView.reset();
      }
      stepLayout.setStep(step);
    }
  };

  /**
   * Receives the captured image path from the presenter's getErrorMessage stream. The preview is
   * stopped first so no further frames arrive.
   */
  public Observer<String> uploadObserver = new Observer<String>() {
    @Override
    public void onChanged(@Nullable String path) {
      stopPreview();

      int collectType = collectConfig.getCollectType();

      CollectFile collectFile = new CollectFile();
      collectFile.setPath(path);
      // State 0 means the collector had been stopped by a timeout. State 1 means capture happened
      // while it was still running.
      collectFile.setCollectState(collector.isStopped() ? 0 : 1);

      // 人脸采集 + 活检且需要打开采集结果页面
      if (collectType == COLLECT_TYPE_UPLOAD
          && (collectConfig.isSupportOpenUpload() && collectFile.getCollectState() == 1
          || collectConfig.isForceOpenUpload())) {
        // 打开采集结果页面，先不上传人脸
        Intent intent = new Intent(FaceDetectorActivity3.this, FaceUploadActivity.class);
        // Taken only for COLLECT_TYPE_UPLOAD, when either support-open is set and state is 1, or
        // force-open is set (&& binds tighter than ||). With support-open alone, a capture after a
        // timeout (state 0) is uploaded directly instead.
        intent.putExtra("collect_type", collectConfig.getCollectType());
        intent.putExtra("collect_file", collectFile);
        // If the upload screen returns RESULT_OK, onActivityResult finishes this activity as well.
        startActivityForResult(intent, REQUEST_CODE_UPLOAD);
      } else { // 立即上传人脸
        showLoading();
        startUpload(collectFile);
      }
    }
  };

  public Observer<LivenessResult> resultObserver = new Observer<LivenessResult>() {
    @Override
    public void onChanged(@Nullable LivenessResult livenessResult) {
      if (livenessResult != null) {
        faceOverlayView.onFaceDetected(livenessResult);
      }
    }
  };

  public FaceOverlayView.TimingCallback overlayCallback = new FaceOverlayView.TimingCallback() {
    @Override
    public void onTimingFinished() {
      // Only liveness types get a retry and the prompt text. Self-only collection stops at its
      // first timeout.
      if (collectConfig.getCollectType() > COLLECT_TYPE_SELF) {
        attemptCount++;
        promptView.setVisibility(View.VISIBLE);
        if (attemptCount < TIMEOUT_TYPE_RETRY) {
          collector.setRetryCount(attemptCount);
          faceOverlayView.reset();
          return;
        }
      }
      // The presenter built for COLLECT_TYPE_SELF waits for its stopWithResult signal.
      // CameraFaceDetector follows the configured timeout type instead.
      collector.setStopped(true);
      if (collector instanceof e.g.i.e.e.c.FaceDetectPresenter) {
        observeDetectionResult();
      } else {
        handleCollectTimeout();
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarHelper.with(this).setLightMode(false);
    setContentView(R.layout.face_activity_face_detector3);
    // Must run before initViews, which reads both configs and calls collector.attachView.
    // initListener in turn needs the views and the collector.
    initCollector();
    initViews();
    initListener();
  }

  private void initViews() {
    toolbar = findViewById(R.id.toolbar);
    promptView = findViewById(R.id.tv_prompt2);
    cameraView = findViewById(R.id.camera_view);
    cameraView.setFacing(1);
    cameraView.setAspectRatio(AspectRatio.of(4, 3));
    cameraView.setPictureSize(new Size2(1280, 720));
    // 人脸采集 + 活检时可以实时处理预览数据
    cameraView.setEnablePreviewFrame(collectConfig.getCollectType() > COLLECT_TYPE_SELF);

    faceOverlayView = findViewById(R.id.face_view);
    faceOverlayView.setDebug(detectConfig.isVerbose());
    // Liveness types get 10000 per attempt and self-only collection gets 20000. The attempt limit
    // in overlayCallback multiplies the liveness value.
    faceOverlayView.setTimeOutTime(
        collectConfig.getCollectType() > COLLECT_TYPE_SELF ? 10000
            : 20000);

    tipsView = findViewById(R.id.tv_tips);
    actionTipView = findViewById(R.id.tv_action_tip);

    stepLayout = findViewById(R.id.view_step_layout);
    // Uses the same level that stepObserver compares against, so the layout is full exactly when
    // detection pauses.
    stepLayout.setMaxStep(detectConfig.getLevel());
    loadingView = findViewById(R.id.view_loading);

    // The overlay's limit rect tells the presenter which region of the camera frame counts.
    collector.attachView(cameraView, faceOverlayView.getLimitRect());
  }

  private void initCollector() {
    collectConfig = getIntent().getParcelableExtra("collect_config");
    // A missing extra falls back to a default config.
    collectConfig = collectConfig == null ? new CollectConfig() : collectConfig;
    // Any type above 1 is clamped to COLLECT_TYPE_UPLOAD.
    if (collectConfig.getCollectType() > COLLECT_TYPE_UPLOAD) {
      collectConfig.setCollectType(COLLECT_TYPE_UPLOAD);
    }

    detectConfig = new LivenessConfig()
        .setVerbose(false)
        .setLevel(collectConfig.getCollectStep())
        .setTimeoutMs(640)
        .setQuality(480)
        .setEyeThreshold(20)
        .setMouthThreshold(20)
        .setNodThreshold(20)
        .setShakeThreshold(20);

    if (collectConfig.getCollectType() == COLLECT_TYPE_SELF) { // 单纯人脸采集
      // Self-only collection runs a single step, whatever collectStep says.
      detectConfig.setLevel(1);
      collector = new e.g.i.e.e.c.FaceDetectPresenter(this, detectConfig);
    } else { // 人脸采集 + 活检
      collector = new CameraFaceDetector(this, detectConfig);
    }
  }

  /**
   * Each observer is bound to this activity's lifecycle, so it receives values only while the
   * activity is started. It is removed on destroy.
   */
  private void initListener() {
    toolbar.setOnActionClickListener(toolbarListener);
    cameraView.addCallback(cameraCallback);
    faceOverlayView.setOnTimingCallback(overlayCallback);
    collector.getHint().observe(this, promptObserver);
    collector.getProgress().observe(this, stepObserver);
    collector.getErrorMessage().observe(this, uploadObserver);
    collector.getDetectResult().observe(this, resultObserver);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Pairs with onPause, which stops the preview, so the camera runs only while the activity is
    // in the foreground.
    checkPermissionsAndStart();
  }

  @Override
  public void onPause() {
    stopPreview();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    if (collector != null) {
      // Releases the presenter once the activity is gone.
      collector.release();
    }
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQUEST_CODE_PERMISSION) {
      // A grant needs no action here, because the onResume that follows the system dialog starts
      // the camera.
      if (!PermissionHelper.isGranted(PERMISSIONS, permissions, grantResults)) { // 权限没有同意
        // If a rationale may still be shown, the user is asked again. Otherwise further requests
        // are suppressed, so only the app-settings route remains.
        if (PermissionHelper.shouldShowRationale(this, PERMISSIONS)) { // 再次申请所有权限
          checkCameraPermission();
        } else { // 打开应用详情
          showPermissionDialog(true);
        }
      }
    }
  }

  private void checkPermissionsAndStart() {
    if (PermissionHelper.hasPermissions(this, PERMISSIONS)) {
      // 重新配置下算法的状态
      collector.releaseEngine();
      permissionRequested = false;
      promptView.setVisibility(View.GONE);
      attemptCount = 0;
      collector.setStopped(false);
      cameraView.start();
    } else if (!permissionRequested) {
      permissionRequested = true;
      checkCameraPermission();
    }
  }

  private void checkCameraPermission() {
    // When a rationale is due, the explanation dialog comes first and its button issues the
    // request.
    if (PermissionHelper.shouldShowRationale(this, PERMISSIONS)) { // 显示说明
      showPermissionDialog(false);
    } else {
      PermissionHelper.requestPermissions(this, REQUEST_CODE_PERMISSION, PERMISSIONS);
    }
  }

  /**
   * 跳转到应用详情进行设置
   */
  private void openAppSettings() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);
    // The return is handled in onActivityResult under REQUEST_CODE_SETTINGS.
    startActivityForResult(intent, REQUEST_CODE_SETTINGS);
  }

  /**
   * openSettings chooses what the positive button does. The negative button skips capture and
   * reports -1.
   */
  private void showPermissionDialog(boolean openSettings) {
    CustomDialog dialog = new CustomDialog(this);
    dialog
        .setDialogTitle(R.string.face_camera_permission_prompt)
        .setMessage(R.string.face_camera_permission_content)
        .setPositiveButton(R.string.face_camera_permission_to_set,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (openSettings) {
                  openAppSettings();
                } else {
                  PermissionHelper
                      .requestPermissions(FaceDetectorActivity3.this, REQUEST_CODE_PERMISSION,
                          PERMISSIONS);
                }
              }
            })
        .setNegativeButton(R.string.face_camera_permission_jump_over,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                sendResultAndFinish(-1);
              }
            })
        .setCancelable(false);
    dialog.show();
  }

  private void startUpload(CollectFile collectFile) {
    // From here on the back button does nothing. The flag is never cleared, because every path
    // below finishes the activity.
    finishing = true;
    FaceUploader uploader = FaceCollector.getInstance().getFailureListener();
    // Without a registered uploader the activity reports -2 and finishes.
    if (uploader != null) {
      // 开始上传，不能跳转各种页面
      LiveData<UploadResult> resultLiveData = uploader.upload(collectFile);
      resultLiveData.observe(FaceDetectorActivity3.this, new Observer<UploadResult>() {
        @Override
        public void onChanged(@Nullable UploadResult uploadResult) {
          hideLoading();
          // Only status 1 counts as success, and only the self-only toast uses it. The result code
          // is 1 whether or not the upload succeeded.
          boolean result = uploadResult != null && uploadResult.getStatus() == 1;
          CollectResult collectResult = new CollectResult();
          collectResult.setResult(1);
          collectResult.setCollectType(collectConfig.getCollectType());
          collectResult.setLiveDetectionStatus(collectFile.getCollectState() == 1 ? 1 : 0);
          collectResult.setImagePath(collectFile.getPath());
          collectResult.setUploadResult(uploadResult);
          FaceCollector.getInstance().notifyResult(collectResult);
          if (collectConfig.getCollectType() == COLLECT_TYPE_SELF) {
            ToastUtils2
                .showToast(FaceDetectorActivity3.this,
                    getString(result ? R.string.face_collect_success
                        : R.string.face_collect_fail));
          }
          finish();
        }
      });
    } else {
      sendResultAndFinish(-2);
    }
  }

  public void showLoading() {
    loadingView.setVisibility(View.VISIBLE);
  }

  public void hideLoading() {
    loadingView.setVisibility(View.GONE);
  }

  /**
   * The code is stored as the live-detection status: -1 for a camera error or skipped permission,
   * -2 for a missing uploader, 0 for a timeout or cancel.
   */
  private void sendResultAndFinish(int result) {
    CollectResult collectResult = new CollectResult();
    collectResult.setCollectType(collectConfig.getCollectType());
    collectResult.setLiveDetectionStatus(result);
    FaceCollector.getInstance().notifyResult(collectResult);
    finish();
  }

  private void stopPreview() {
    if (cameraView != null) {
      cameraView.stop();
    }
  }

  private void observeDetectionResult() {
    ((e.g.i.e.e.c.FaceDetectPresenter) collector).stopWithResult().observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(@Nullable Boolean aBoolean) {
        stopPreview();
        showTimeoutDialog();
      }
    });
  }

  private void handleCollectTimeout() {
    int timeoutType = collectConfig.getCollectTimeoutType();
    // Type 1 offers a retry dialog. Type 2 takes a picture if the camera is open. Any other value
    // stops the preview and reports 0.
    if (timeoutType == 1) {
      stopPreview();
      showTimeoutDialog();
    } else if (timeoutType == 2) {
      if (cameraView.isCameraOpened()) {
        cameraView.takePicture();
      }
    } else {
      stopPreview();
      sendResultAndFinish(0);
    }
  }

  private void showTimeoutDialog() {
    CustomDialog dialog = new CustomDialog(this);
    dialog
        .setMessage(R.string.face_collect_timeout)
        .setPositiveButton(R.string.face_retry, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Clears the attempt count and the hint, then restarts through
            // checkPermissionsAndStart. That call releases the engine, clears the stopped flag and
            // starts the camera before restart(true) runs.
            attemptCount = 0;
            tipsView.setText(R.string.face_no_face_detected);
            checkPermissionsAndStart();
            collector.restart(true);
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            sendResultAndFinish(0);
          }
        })
        .setCancelable(false);
    dialog.show();
  }

  @Override
  public void onBackPressed() {
    // Back is ignored once an upload has begun.
    if (!finishing) {
      super.onBackPressed();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_SETTINGS) { // 从应用详情回调
      // If the user came back from settings without granting, the request or explanation is shown
      // again.
      if (!PermissionHelper.hasPermissions(this, PERMISSIONS)) {
        checkCameraPermission();
      }
    } else if (requestCode == REQUEST_CODE_UPLOAD && resultCode == RESULT_OK) {
      finish();
    }
  }
}
