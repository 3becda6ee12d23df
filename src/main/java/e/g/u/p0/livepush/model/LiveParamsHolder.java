/*
 * Carries one LiveParams value, set at construction and read through a getter.
 */
package e.g.u.p0.livepush.model;

import com.elnoren.mobile.live.LiveParams;

public class LiveParamsHolder {

    private LiveParams params;

    public LiveParamsHolder(LiveParams params) {
        this.params = params;
    }

    public LiveParams getParams() {
        return params;
    }
}
