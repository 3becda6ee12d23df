/*
 * Carries a single LiveControlConfig, set at construction, and exposes it through a getter.
 */
package e.g.u.p0.livepush.model;

import com.elnoren.mobile.exam.bean.LiveControlConfig;

public class LiveControlHolder {

    private LiveControlConfig config;

    public LiveControlHolder(LiveControlConfig config) {
        this.config = config;
    }

    public LiveControlConfig getConfig() {
        return config;
    }
}
