/*
 * Wraps one LiveParams so it can be passed around and replaced in place; the held value may be
 * null.
 */
package app.course.chapter.url;

import com.elnoren.mobile.live.LiveParams;

public class LiveParamsHolder {
    public LiveParams params;

    public LiveParamsHolder(LiveParams params) {
        this.params = params;
    }

    public LiveParams getParams() {
        return params;
    }

    public void setParams(LiveParams params) {
        this.params = params;
    }
}
