package com.elnoren.mobile.group.ui;

import com.theartofdev.edmodo.cropper.CropImageActivity;

/**
 * The app's crop screen (ImageCropHelper starts it with the cropper library's source/options bundle):
 * the library's crop screen, with the options' title ("裁剪") as the screen title.
 */
public class CxCropImageActivity extends CropImageActivity {
}
