/* Stand-in for the Agora RTC/RTM SDK (io.agora, proprietary with native media, not served): only the members the app
   calls; no media or messaging service behind it. */
package io.agora.rtc.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/** The SDK's GL video view: a plain GLSurfaceView here. */
public class ViEAndroidGLES20 extends GLSurfaceView {
    public ViEAndroidGLES20(Context context) {
        super(context);
    }

    public ViEAndroidGLES20(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
