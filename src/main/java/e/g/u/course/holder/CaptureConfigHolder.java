/*
 * Wraps one ScreenCaptureConfig reference that setConfig can replace after construction.
 */
package e.g.u.course.holder;

import com.elnoren.mobile.course.screenRecorder.ScreenCaptureConfig;

public class CaptureConfigHolder {
    public ScreenCaptureConfig config;

    public CaptureConfigHolder(ScreenCaptureConfig config) {
        this.config = config;
    }

    public ScreenCaptureConfig getConfig() {
        return config;
    }

    public void setConfig(ScreenCaptureConfig config) {
        this.config = config;
    }
}
