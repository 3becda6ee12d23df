/*
 * Stack fragment whose view is its subclass's content wrapped in a swipe-back layout; a swipe runs
 * onBeforeBack and then pops the manager's back stack. The wrapper is built once, with the swipe
 * listener set before the content view is created. Later onCreateView calls reuse it.
 */
package app.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fanzhou.widget.SwipeBackLayout;
import com.fanzhou.R;

/**
 * 可向右滑动关闭的Fragment
 */
public abstract class SwipeBackStackFragment extends StackFragment implements SwipeBackLayout.CallBackListener {
    public SwipeBackLayout swipeBackLayout;

    public static final int SLIDE_FORBID    =0;
    public static final int SLIDE_EDGE_OFF  =1;
    public static final int SLIDE_EDGE_ON  =2;

    @Override
    public void onSwipeBack() {
        try{
            onBeforeBack();
            // Skipped when the fragment is finishing or has no manager; any error is printed
            // rather than thrown.
            if(!isFinishing() && getFragmentManager() != null){
                getFragmentManager().popBackStack();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because the wrapper is reused, createContentView is called only on the first view
        // creation.
        if(swipeBackLayout == null){
            //inflate a swipeBackLayout
            swipeBackLayout = (SwipeBackLayout)inflater.inflate(R.layout.swipe_back_layout, null);
            swipeBackLayout.setCallBackListener(this);
            //创建内容view
            View contentView = createContentView(inflater, container, savedInstanceState);
            swipeBackLayout.addView(contentView);
        }
        return swipeBackLayout;
    }
    public void onBeforeBack() {

    }

    public abstract View createContentView(LayoutInflater inflater,
                                              @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

     public void setSlideMode(int mode){
         if(swipeBackLayout == null)return;
         // SLIDE_EDGE_OFF and SLIDE_EDGE_ON differ only in the screen-edge flag. SLIDE_FORBID
         // leaves that flag unchanged, and unknown modes do nothing.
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
}
