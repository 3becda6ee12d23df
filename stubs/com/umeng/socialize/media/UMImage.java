// Stand-in for the umeng share SDK 7.x (com.umeng.socialize), which no registry serves: only the members the app calls.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share: an address or a drawable of the app. */
public class UMImage {
    public final String url;
    public final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }
}
