/*
 * Fragment that wraps its subclass's content view in a swipe-back layout and pops its fragment
 * manager's back stack when a swipe is reported. The wrapper is built once and returned again on
 * later onCreateView calls. setSlideMode switches sliding off or limits it to the screen edge.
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
public abstract class SwipeBackFragment extends BaseFragment implements SwipeBackLayout.CallBackListener {
    public SwipeBackLayout swipeBackLayout;

    public static final int SLIDE_FORBID    =0;
    public static final int SLIDE_EDGE_OFF  =1;
    public static final int SLIDE_EDGE_ON  =2;

    @Override
    public void onSwipeBack() {
        // onBeforeBack runs first. The pop is skipped when the fragment is finishing or has no
        // manager, and errors are printed.
        try{
            onBeforeBack();
            if(!isFinishing() && getFragmentManager() != null){
                getFragmentManager().popBackStack();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls reuse the existing wrapper, so createContentView runs only on the first view
        // creation.
        if(swipeBackLayout == null){
            //inflate a swipeBackLayout
            swipeBackLayout = (SwipeBackLayout)inflater.inflate(R.layout.swipe_back_layout, null);
            //创建内容view
            View contentView = createContentView(inflater, container, savedInstanceState);
            // A null content view leaves an empty wrapper with no swipe listener, so swiping
            // triggers nothing.
            if(swipeBackLayout != null && contentView != null){
                swipeBackLayout.setCallBackListener(this);
                swipeBackLayout.addView(contentView);
            }

        }
        return swipeBackLayout;
    }
    public void onBeforeBack() {

    }

    public abstract View createContentView(LayoutInflater inflater,
                                              @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

     public void setSlideMode(int mode){
         if(swipeBackLayout == null)return;
         // Unknown modes are ignored, and SLIDE_FORBID leaves the edge setting as it was.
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
