/*
 * Base activity that builds a SwipeBackLayout in onCreate and listens for its swipe-to-close
 * gesture. Subclasses choose the swipe behaviour with setSlideMode, and a completed swipe calls
 * the beforeFinish hook and then finishes the activity.
 */
package topic.body;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.mobile.R;
import com.fanzhou.widget.SwipeBackLayout;

import app.base.BaseActivity2;

public class SwipeBackActivity extends BaseActivity2 implements SwipeBackLayout.SwipeListener {

    public final static int SLIDE_MODE_FORBID = 0;//关闭右滑功能
    public final static int SLIDE_MODE_EDGE_OFF = 1;//关闭边缘右滑功能
    public final static int SLIDE_MODE_EDGE_ON = 2;//打开边缘右滑功能

    public SwipeBackLayout swipeLayout;

    public void setSlideMode(int mode) {
        // Does nothing before onCreate has built the layout; unknown mode values are ignored.
        if (swipeLayout == null) {
            return;
        }
        if (mode == SLIDE_MODE_FORBID) {
            swipeLayout.setForbidSlide(true);
        } else if (mode == SLIDE_MODE_EDGE_OFF) {
            swipeLayout.setScreenEdge(false);
            swipeLayout.setForbidSlide(false);
        } else if (mode == SLIDE_MODE_EDGE_ON) {
            swipeLayout.setForbidSlide(false);
            swipeLayout.setScreenEdge(true);
        }
    }

    @Override
    public void onSwipeFinish() {
        // The hook runs first, and the isFinishing check skips a second finish if the hook already
        // closed the activity.
        beforeFinish();
        if (!isFinishing()) {
            finish();
        }
    }

    public void beforeFinish() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base_swipe_back_layout, null);
        swipeLayout.setSwipeListener(this);
    }
}
