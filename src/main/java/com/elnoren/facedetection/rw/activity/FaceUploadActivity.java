/*
 * Shows the captured face from the detector screen and lets the user upload it or go back to
 * capture again. Upload sends the CollectFile through FaceCollector's uploader, reports a
 * CollectResult and finishes with RESULT_OK, which makes FaceDetectorActivity3 finish as well.
 * Retry finishes without a result, so the detector screen resumes and restarts its camera. Back is
 * ignored while an upload is running.
 */
package com.elnoren.facedetection.rw.activity;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.R;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.library.widget.CToolbar;

import face.callback.FaceUploader;
import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.util2.CommonUtils2;
import app.util2.ImageLoader2;

import java.io.File;

public class FaceUploadActivity extends BaseActivity implements View.OnClickListener {

  public CollectFile collectFile;
  public int collectType;

  public CToolbar toolbar;
  public ImageView previewView;
  public TextView uploadButton;
  public TextView retryButton;
  public View loadingView;

  public boolean uploading;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarHelper.with(this).setLightMode(false);
    setContentView(R.layout.face_activity_face_upload);
    readIntentExtras();
    initViews();
    initListener();
  }

  private void readIntentExtras() {
    collectType = getIntent()
        .getIntExtra("collect_type", FaceDetectorActivity3.COLLECT_TYPE_UPLOAD);
    collectFile = getIntent().getParcelableExtra("collect_file");
  }

  private void initViews() {
    toolbar = findViewById(R.id.toolbar);
    // Hidden so that leaving goes through the retry button or back, not the toolbar.
    toolbar.getLeftAction().setVisibility(View.GONE);
    toolbar.setTitle(R.string.face_upload_face_collect);
    previewView = findViewById(R.id.iv_face);

    uploadButton = findViewById(R.id.tv_upload);
    retryButton = findViewById(R.id.tv_retry);

    loadingView = findViewById(R.id.view_loading);

    // The preview loads only for a non-blank path to an existing file; otherwise the image stays
    // empty.
    if (collectFile != null && CommonUtils2.isNotBlank(collectFile.getPath())) {
      File file = new File(collectFile.getPath());
      if (file.exists()) {
        ImageLoader2
            .with(this)
            .load(Uri.fromFile(file))
            .into(previewView);
      }
    }
  }

  private void initListener() {
    uploadButton.setOnClickListener(this);
    retryButton.setOnClickListener(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    if (!uploading) {
      super.onBackPressed();
    }
  }

  private void startUpload() {
    // Stops a second tap from starting a second upload. The flag is not cleared, because both
    // branches finish the activity.
    if (uploading) {
      return;
    }
    uploading = true;
    showLoading();
    FaceUploader uploader = FaceCollector.getInstance().getFailureListener();
    // If the uploader, the file or its path is missing, a bare result carrying only the collect
    // type is reported. RESULT_OK is still returned.
    if (uploader != null && collectFile != null
        && CommonUtils2.isNotBlank(collectFile.getPath())) {
      LiveData<UploadResult> resultLiveData = uploader.upload(collectFile);
      resultLiveData.observe(this, new Observer<UploadResult>() {
        @Override
        public void onChanged(@Nullable UploadResult uploadResult) {
          handleUploadResult(uploadResult);
        }
      });
    } else {
      finishWithResult();
    }
  }

  private void finishWithResult() {
    hideLoading();
    CollectResult collectResult = new CollectResult();
    collectResult.setCollectType(collectType);
    FaceCollector.getInstance().notifyResult(collectResult);
    setResult(Activity.RESULT_OK);
    finish();
  }

  private void handleUploadResult(UploadResult uploadResult) {
    hideLoading();
    CollectResult collectResult = new CollectResult();
    // Reported as 1 whatever the upload's status, with the live-detection state and path copied
    // from the file passed in.
    collectResult.setResult(1);
    collectResult.setCollectType(collectType);
    if (collectFile != null) {
      collectResult.setLiveDetectionStatus(collectFile.getCollectState());
      collectResult.setImagePath(collectFile.getPath());
    }
    collectResult.setUploadResult(uploadResult);
    FaceCollector.getInstance().notifyResult(collectResult);
    setResult(Activity.RESULT_OK);
    finish();
  }

  private void showLoading() {
    loadingView.setVisibility(View.VISIBLE);
  }

  private void hideLoading() {
    loadingView.setVisibility(View.GONE);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.tv_upload) {
      startUpload();
    } else if (id == R.id.tv_retry) {
      // No setResult here, so the detector screen gets RESULT_CANCELED and stays open for another
      // capture.
      finish();
    }
  }
}
