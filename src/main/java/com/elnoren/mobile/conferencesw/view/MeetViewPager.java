/*
 * A ViewPager that picks out quick single-finger taps and hands them to a ViewTouchListener, and
 * stops intercepting drags while the shared zoom scale is above 1.1. dispatchTouchEvent records
 * the down time and raw position. On a release within 500 ms and 5 pixels per axis, it either lets
 * the pages handle the release first or asks the listener directly. The scale read in
 * onInterceptTouchEvent is the one ScaleRootView stores in LessonOnlineManager, so a zoomed video
 * can be dragged without turning the page.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;

public class MeetViewPager extends ViewPager {
    public int downX, downY;
    public long downTime;
    /**
     * When shouldDispatchToChildren returns false, the tap's up event goes straight to every page,
     * and onSingleTap runs only if no page consumed it. When it returns true, onSingleTap runs
     * first, and a true result consumes the up event.
     */
    public interface ViewTouchListener{
        boolean onSingleTap();
        boolean shouldDispatchToChildren();
    }

    public MeetViewPager(@NonNull Context context) {
        super(context);
    }

    public MeetViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewTouchListener touchListener;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a listener the pager behaves as a plain ViewPager.
        if (touchListener == null){
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getPointerCount() == 1){
            if (ev.getAction() == MotionEvent.ACTION_DOWN){
                downTime = SystemClock.elapsedRealtime();
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
            }else if (ev.getAction() == MotionEvent.ACTION_MOVE){

            }else if (ev.getAction() == MotionEvent.ACTION_UP){
                // Tap test: released within 500 ms of the down and within 5 raw pixels on each
                // axis. For example, a release 3 px right and 2 px down after 200 ms counts as a
                // tap.
                if (SystemClock.elapsedRealtime() - downTime <= 500){
                    if (Math.abs(ev.getRawX() - downX) <= 5 &&
                            Math.abs(ev.getRawY() - downY) <= 5){
                        if (touchListener != null){
                            if (!touchListener.shouldDispatchToChildren()){
                                boolean result = false;
                                for (int i = 0; i < getChildCount(); i++) {
                                    // The up event is given to every page, not only the one under
                                    // the finger, and any page consuming it counts. The pager's
                                    // own super dispatch is skipped for this event.
                                    result |=  getChildAt(i).dispatchTouchEvent(ev);
                                }
                                if (!result){
                                   touchListener.onSingleTap();
                                }
                                return result;
                            }else if(touchListener.onSingleTap()){
                                // Returning true skips super, so the ViewPager never gets this up
                                // event.
                                return true;
                            }
                        }
                    }else {//移动大于5个像素
                        return super.dispatchTouchEvent(ev);
                    }
                }else {//抬起时间超过500ms
                    return super.dispatchTouchEvent(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //画面放大时不拦截滑动
        if (ev.getAction() == MotionEvent.ACTION_MOVE && LessonOnlineManager.getInstance(getContext()).getScale() > 1.1f){
            // Only moves are exempt, and returning false leaves them to the children, so a zoomed
            // ScaleRootView gets the drag; down and up still reach the normal intercept logic.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }




    public void setViewTouchListener(ViewTouchListener viewTouchListener){
        touchListener = viewTouchListener;
    }

}
