/*
 * Stand-in for the ImageLoader of the image selector library com.yancy.imageselector (not served by
 * Maven Central): how the selector shows a picture.
 */
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}
