package com.elnoren.imageeditlibrary.coper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image editor's crop view (the editor library's copy of Android-Image-Cropper's view): the cropper's view,
 * with its Guidelines and CropShape.
 */
public class CropImageView extends com.theartofdev.edmodo.cropper.CropImageView {

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
