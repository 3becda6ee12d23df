/*
 * Swipe-to-close activity like SwipeBackActivity, but it extends BaseActivity2 directly and adds
 * slide modes. The layout is attached in onCreate, and a reported swipe runs onBeforeSwipeFinish
 * before finishing.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.fanzhou.widget.SwipeBackLayout;
import com.fanzhou.R;

/**
 * 可向右滑动关闭的Activity。
 */
public class SwipeBackPlainActivity extends BaseActivity2 implements SwipeBackLayout.CallBackListener {


    public static final int SLIDE_FORBID    =0;
    public static final int SLIDE_EDGE_OFF  =1;
    public static final int SLIDE_EDGE_ON  =2;


    public SwipeBackLayout swipeBackLayout;

    public void setSlideMode(int mode){
        // Before onCreate the layout is null and the call does nothing. Unknown modes are also
        // ignored.
        if(swipeBackLayout == null)return;
        if(mode == SLIDE_FORBID){
            swipeBackLayout.setForbidSlide(true);
        }else if(mode == SLIDE_EDGE_OFF){
            swipeBackLayout.setScreenEdge(false);
            swipeBackLayout.setForbidSlide(false);
        }else if(mode == SLIDE_EDGE_ON){
            swipeBackLayout.setForbidSlide(false);
            swipeBackLayout.setScreenEdge(true);
        }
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
        if(!isFinishing()){
            finish();
        }
    }

    public void onBeforeSwipeFinish() {

    }
}
