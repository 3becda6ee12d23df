/*
 * Wraps the cropper library's entry points. activity(uri) returns a builder whose setters fill one
 * CropImageOptions. getIntent validates those options and nests the source and the options in a
 * bundle under the library's extra keys. start launches the library's CropImageActivity for a
 * result, using the library's own request code. getActivityResult later reads the crop outcome
 * back out of the returned Intent through the library.
 */
package com.elnoren.imageeditlibrary.coper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;

/**
 * The image editor's crop entry (the editor library's copy of Android-Image-Cropper): builds the crop options
 * and starts the crop screen, whose result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
 */
public final class CropImage {

    /**
     * Taken from the library, so the result check in onActivityResult uses the same code that
     * start sends.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE =
            com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static com.theartofdev.edmodo.cropper.CropImage.ActivityResult getActivityResult(Intent data) {
        return com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
    }

    /** Options of one crop; start() opens the crop screen for a result. */
    public static final class ActivityBuilder {
        private final Uri source;
        /**
         * A new options object for each builder, so one crop's setters never touch another's;
         * fields left unset keep whatever CropImageOptions starts with.
         */
        private final CropImageOptions options = new CropImageOptions();

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setBorderColor(int color) {
            options.borderLineColor = color;
            return this;
        }

        public ActivityBuilder setGuidelinesColor(int color) {
            options.guidelinesColor = color;
            return this;
        }

        public ActivityBuilder setBorderOffset(float offset) {
            options.borderCornerOffset = offset;
            return this;
        }

        public ActivityBuilder setBorderLength(float length) {
            options.borderCornerLength = length;
            return this;
        }

        public ActivityBuilder setGuidelinesThickness(float thickness) {
            options.guidelinesThickness = thickness;
            return this;
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            options.outputUri = outputUri;
            return this;
        }

        public Intent getIntent(Context context) {
            // Checked before the Intent is built, so bad option values show up at the caller
            // rather than inside the crop screen.
            options.validate();
            Intent intent = new Intent(context, CropImageActivity.class);
            Bundle bundle = new Bundle();
            // Source and options travel nested in one bundle under CROP_IMAGE_EXTRA_BUNDLE.
            bundle.putParcelable(com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_EXTRA_SOURCE, source);
            bundle.putParcelable(com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_EXTRA_OPTIONS, options);
            intent.putExtra(com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle);
            return intent;
        }

        public void start(Activity activity) {
            // The result comes back to this activity's onActivityResult under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE; pass its data Intent to getActivityResult.
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
