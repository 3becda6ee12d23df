/*
 * Stand-in for the ImageSelector of the image selector library com.yancy.imageselector (not served
 * by Maven Central): opens the selection; the chosen pictures come back to the caller's
 * onActivityResult under IMAGE_REQUEST_CODE as the path list EXTRA_RESULT.
 */
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {

    public static final int IMAGE_REQUEST_CODE = 1002;
    public static final String EXTRA_RESULT = "select_result";

    public static void open(Activity activity, ImageConfig config) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        // the config holds the caller's loader (not Parcelable, often an inner class): it is handed over in memory
        ImageSelectorActivity.config = config;
        activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }
}
