// Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo:android-image-cropper 2.7.x, not served):
// the crop screen. Reads the source uri and CropImageOptions from CropImage.CROP_IMAGE_EXTRA_BUNDLE, shows the image
// in a CropImageView, and on "done" writes the crop to options.outputUri and returns a CropImage.ActivityResult.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

public class CropImageActivity extends Activity implements CropImageView.OnCropImageCompleteListener {

    protected CropImageView mCropImageView;
    protected Uri mCropImageUri;
    protected CropImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        if (bundle != null) {
            bundle.setClassLoader(CropImageOptions.class.getClassLoader());
            mCropImageUri = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
            mOptions = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        }
        if (mOptions == null) {
            mOptions = new CropImageOptions();
        }
        if (!TextUtils.isEmpty(mOptions.activityTitle)) {
            setTitle(mOptions.activityTitle);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mCropImageView = new CropImageView(this);
        root.addView(mCropImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> setResultCancel());
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> cropImage());
        bar.addView(cancel);
        bar.addView(done);
        root.addView(bar);
        setContentView(root);

        mCropImageView.setCropShape(mOptions.cropShape);
        mCropImageView.setGuidelines(mOptions.guidelines);
        mCropImageView.setBorderAndGuidelines(mOptions.borderLineColor, mOptions.guidelinesColor, mOptions.guidelinesThickness);
        mCropImageView.setOnCropImageCompleteListener(this);
        if (mCropImageUri != null) {
            mCropImageView.setImageUriAsync(mCropImageUri);
        }
        if (mOptions.fixAspectRatio) {
            mCropImageView.setAspectRatio(mOptions.aspectRatioX, mOptions.aspectRatioY);
        }
    }

    /** Writes the crop to the output uri (a temp file in the cache when none was given). */
    protected void cropImage() {
        mCropImageView.saveCroppedImageAsync(getResultUri(), mOptions.outputCompressFormat,
                mOptions.outputCompressQuality, mOptions.outputRequestWidth, mOptions.outputRequestHeight);
    }

    protected Uri getResultUri() {
        Uri outputUri = mOptions.outputUri;
        if (outputUri != null && "file".equals(outputUri.getScheme()) && outputUri.getPath() != null
                && (outputUri.getPath().endsWith("/") || new File(outputUri.getPath()).isDirectory()
                || !new File(outputUri.getPath()).getName().contains("."))) {
            // a folder was given (Uri.fromFile drops a folder's trailing "/"; a name without an extension is one, as for
            // the palette): the crop gets a new file in it
            File dir = new File(outputUri.getPath());
            dir.mkdirs();
            String ext = mOptions.outputCompressFormat == android.graphics.Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
            return Uri.fromFile(new File(dir, "cropped" + System.currentTimeMillis() + ext));
        }
        if (outputUri == null || Uri.EMPTY.equals(outputUri)) {
            String ext = mOptions.outputCompressFormat == android.graphics.Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
            outputUri = Uri.fromFile(new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ext));
        }
        return outputUri;
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        setResult(result.getUri(), result.getError());
    }

    protected void setResult(Uri uri, Exception error) {
        int resultCode = error == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
        CropImage.ActivityResult result = new CropImage.ActivityResult(mCropImageUri, uri, error,
                mCropImageView.getCropRect(), 0);
        Intent intent = new Intent();
        intent.putExtras(getIntent());
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result);
        setResult(resultCode, intent);
        finish();
    }

    protected void setResultCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResultCancel();
    }
}
