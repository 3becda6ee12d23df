/*
 * Inflates a swipe layout in onCreate and attaches it to this activity; when the layout reports a
 * swipe back, the subclass hook runs and then the activity finishes.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.fanzhou.widget.SwipeBackLayout;
import com.fanzhou.R;

/**
 * 可向右滑动关闭的Activity。
 */
public class SwipeBackActivity extends BaseActivity implements SwipeBackLayout.CallBackListener {

    public SwipeBackLayout swipeBackLayout;
    /**
     * Only works after onCreate, since the layout field is null until then.
     */
    public void setSlideForbidden(boolean forbidden){
        swipeBackLayout.setForbidSlide(forbidden);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.swipe_back_layout, null);
        swipeBackLayout.attach(this);
    }

    @Override
    public void onSwipeBack() {
        onBeforeSwipeFinish();
        // The hook may already have finished the activity, so finish is skipped in that case.
        if(!isFinishing()){
            finish();
        }
    }
    /**
     * Empty by default; subclasses override it to act before the swipe closes the activity.
     */
    public void onBeforeSwipeFinish() {

    }
}
