// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.media;

import android.content.Context;

import com.superrtc.sdk.VideoView;

/** The view a call's or conference's remote picture is drawn in. */
public class EMCallSurfaceView extends VideoView {
    public EMCallSurfaceView(Context context) {
        super(context);
    }
}
