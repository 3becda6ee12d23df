/*
 * Activity base that behaves exactly like the swipe-back one. A GestureDetector sees each touch
 * first, and a GestureCallback's onSwipe passes this activity to ActivitySwipeHelper.swipeBack.
 * Touches the detector reports as consumed never reach child views. Both finish and the back key
 * add the same named enter and exit animations.
 */
package app.webview;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.base.BaseActivity2;
import app.base.ResourceUtils;
import app.net.http2.ActivitySwipeHelper;
import app.net.http2.GestureCallback;

public class SwipeBackFallbackActivity extends BaseActivity2 {

    public GestureDetector gestureDetector;

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This depends on onCreate having installed the detector; a touch that arrives before then
        // finds the field unset.
        if (getGestureDetector().onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "scale_in_left"),
                ResourceUtils.getResourceId(this, "anim", "slide_out_right"));
    }

    @Override
    // 按back键时启用动画
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "scale_in_left"),
                ResourceUtils.getResourceId(this, "anim", "slide_out_right"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate so that this detector exists before any touch
        // arrives.
        setGestureDetector(new GestureDetector(this, new GestureCallback(this) {
            @Override
            public void onSwipe() {
                ActivitySwipeHelper.swipeBack(SwipeBackFallbackActivity.this);
            }
        }));
    }

}
