/*
 * Lets the user pinch-zoom and drag one TextureView child, the meeting surface. While a pinch is
 * in progress, the zoom is applied as the view's scaleX/scaleY on top of currentScale. On
 * finger-up, that factor is multiplied into currentScale, written into the layout size, and the
 * view scale is reset to 1. Every move passes through moveMeetingSurface, which clamps the
 * translation so the surface stays inside this view, or covers it fully when larger. The combined
 * scale is reported to LessonOnlineManager whenever it changes.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;

import app.log.Logger;

public class ScaleRootView extends FrameLayout {

    //获得最小缩放数（ > 1说明 进行了缩放）
    public static final float MIN_SCALE = 1.0f;
    //获得最大缩放数
    public static final float MAX_SCALE = 3.0f;
    //记录上次两指之间距离
    public float lastSpacing;
    /**
     * True between a second finger going down and a finger lifting; it also switches getMidPoint
     * to averaging two pointers.
     */
    public boolean isPinching = false;//是否为多指移动
    //触发器  标记中点
    public Point lastPoint = new Point();
    public TextureView meetingSurface;
    /**
     * The scale already written into the layout size. The scale shown on screen is this times the
     * view's scaleX, kept within MIN_SCALE..MAX_SCALE.
     */
    public float currentScale = 1.0f;//当前缩放比例

    public ScaleRootView(@NonNull Context context) {
        this(context,null);

    }

    public ScaleRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Publishes the starting scale of 1 so the manager matches a fresh view.
        LessonOnlineManager.getInstance(getContext()).setScale(currentScale);
    }


    public TextureView getMeetingSurfaceView(){
        return meetingSurface;
    }

    /**
     * Resets the committed scale and translation before adding, so a new surface starts unzoomed
     * and centred.
     */
    public void addMeetingSurface(TextureView surfaceView, ViewGroup.MarginLayoutParams lp){
        meetingSurface = surfaceView;
        currentScale = 1.0f;
        LessonOnlineManager.getInstance(getContext()).setScale(currentScale);
        meetingSurface.setTranslationX(0);
        meetingSurface.setTranslationY(0);
        super.addView(surfaceView,lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a surface, events are not consumed.
        if (meetingSurface == null){
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action){
            case MotionEvent.ACTION_DOWN:
                Point point = getMidPoint(event);
                lastPoint.set(point.x,point.y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Logger.info("ScaleRootView","MotionEvent.ACTION_POINTER_DOWN...");
                //当屏幕上已经有一个点被按住，此时再按下其他点时触发。说明两点触摸模式开始
                if (event.getPointerCount() >= 2){
                    isPinching = true;
                    lastSpacing = getFingerSpacing(event);
                    Point midPoint = getMidPoint(event);
                    lastPoint.set(midPoint.x,midPoint.y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Point midPointTemp = getMidPoint(event);//新的中点
                // The first move after a pointer change only records the point, so the remaining
                // finger does not make the surface jump.
                if (lastPoint.x == Integer.MIN_VALUE){//初始化中点
                    lastPoint.set(midPointTemp.x,midPointTemp.y);
                    return true;
                }
                // A non-finite translation is treated as 0, so the arithmetic below stays finite.
                float rightBottomOffsetX = meetingSurface.getTranslationX();//x轴方向的平移
                if(Float.isNaN(rightBottomOffsetX) || Float.isInfinite(rightBottomOffsetX))
                    rightBottomOffsetX = 0;
                float rightBottomOffsetY = meetingSurface.getTranslationY();//y轴方向的平移
                if(Float.isNaN(rightBottomOffsetY) || Float.isInfinite(rightBottomOffsetY))
                    rightBottomOffsetY = 0;
                if (isPinching){
                    // A move with a single pointer ends the pinch and re-bases like
                    // ACTION_POINTER_UP.
                    if (event.getPointerCount() < 2){
                        isPinching = false;
                        lastSpacing = 0;
                        lastPoint.set(Integer.MIN_VALUE,Integer.MIN_VALUE);
                        return true;
                    }
                    float newSpacing = getFingerSpacing(event);   //求新的两指之间的距离
                    float lastScale = meetingSurface.getScaleX();
                    // The spacing ratio is applied to the current view scale, then clamped so
                    // currentScale * scale stays in 1..3. Example: with currentScale 2 and scale
                    // 1.8 the product 3.6 is too large, so scale becomes 3 / 2 = 1.5.
                    float scale = newSpacing / lastSpacing * lastScale;      //计算两指之间的缩放倍数
                    if (currentScale * scale > MAX_SCALE){
                        scale = MAX_SCALE / currentScale;
                    }else if(currentScale * scale < MIN_SCALE){
                        scale = MIN_SCALE / currentScale;
                    }
                    meetingSurface.setScaleX(scale);                //设置缩放
                    meetingSurface.setScaleY(scale);
                    LessonOnlineManager.getInstance(getContext()).setScale(currentScale * scale);
                    //缩放后起始中心点的位置
                    PointF center = new PointF(meetingSurface.getWidth() / 2,meetingSurface.getHeight() / 2);
                    center.offset(- meetingSurface.getLeft(),- meetingSurface.getTop());
                    //中点相对于图片x,y的位置
                    PointF pinchPoint = new PointF(this.lastPoint);
                    pinchPoint.offset(- meetingSurface.getLeft(),- meetingSurface.getTop());


                    float x0 = pinchPoint.x;
                    float x1 = center.x;
                    float dx0 = x0 - x1;  //中心点到拖动点的x轴距离
                    float dsx = scale/lastScale;
                    // Shifts the translation so the pinch point stays roughly under the fingers
                    // while scaling about the centre. Example: x0 = 300, x1 = 200, dsx = 1.1 gives
                    // 300 - (200 + 110) = -10, a 10 px shift left.
                    rightBottomOffsetX += x0-(x1+(dx0*dsx));

                    float y0 = pinchPoint.y;
                    float y1 = center.y;
                    float dy0 = y0 - y1;  //中心点到拖动点y轴距离
                    float dsy = scale/lastScale;
                    rightBottomOffsetY += y0-(y1+(dy0*dsy));  //修正y方向偏移量



                    //重置两指之间距离
                    lastSpacing = newSpacing;
                }
                // Adds the midpoint's movement since the last event, so pinching and two-finger
                // panning happen together; moveMeetingSurface then clamps the result.
                moveMeetingSurface(rightBottomOffsetX + (midPointTemp.x - lastPoint.x),rightBottomOffsetY + (midPointTemp.y - lastPoint.y));
                //触发器重置
                lastPoint.set(midPointTemp.x,midPointTemp.y);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Logger.info("ScaleRootView","MotionEvent.ACTION_POINTER_UP...");
                isPinching = false;
                lastSpacing = 0;
                // Ends the pinch and sets the sentinel so the next move re-bases.
                lastPoint.set(Integer.MIN_VALUE,Integer.MIN_VALUE);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the last finger commits any pending pinch scale into the layout.
                onTouchUp();
                break;
        }
        // Consuming every event while a surface exists keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    /**
     * 获取双指所共同触发的中点
     */
    private Point getMidPoint(MotionEvent event) {
        Point point = new Point();
        // Averages pointers 0 and 1 only during a pinch; otherwise uses the first pointer.
        if (isPinching && event.getPointerCount() > 1) {
            float x = (event.getX(0) + event.getX(1)) / 2;
            float y = (event.getY(0) + event.getY(1)) / 2;
            point.set((int) x, (int) y);
        } else {
            point.set((int) event.getX(), (int) event.getY());
        }
        // Makes the point relative to the surface's layout position.
        point.offset(-meetingSurface.getLeft(), -meetingSurface.getTop());
        return point;
    }


    private void onTouchUp() {
        Logger.info("ScaleRootView","onTouchUp1.....");
        float scaleX = meetingSurface.getScaleX();
        //没有缩放，说明不是双手缩放操作的抬起，因此不处理
        if(scaleX == 1)
            return;
        // A scaleX of exactly 1 means no pinch happened since the last commit. Otherwise the
        // factor is folded into currentScale here.
        currentScale *= scaleX;
        LessonOnlineManager.getInstance(getContext()).setScale(currentScale);
        // The new size is this view's size times currentScale, centred by margins that go negative
        // when larger. Example: 1000×600 at scale 2 gives 2000×1200 with margins -500 and -300.
        MarginLayoutParams surfarceLayoutParams = (MarginLayoutParams) meetingSurface.getLayoutParams();
        //缩放后重置缩放倍数，然后设置新的宽高为缩放后的宽高，设置缩放中心点
        surfarceLayoutParams.width  = (int) (getWidth()*currentScale);         //设置新的宽高为原始宽高*缩放倍数
        surfarceLayoutParams.height = (int) (getHeight()*currentScale);
        surfarceLayoutParams.leftMargin = (getWidth()- surfarceLayoutParams.width)/2;
        surfarceLayoutParams.topMargin = (getHeight() - surfarceLayoutParams.height)/2;
       //设置控件的宽高(以父布局的中点)
       meetingSurface.setLayoutParams(surfarceLayoutParams);
       // The view scale goes back to 1 because it is now part of the layout size; the translation
       // is kept.
       meetingSurface.setScaleX(1);
       meetingSurface.setScaleY(1);
        Logger.info("ScaleRootView","onTouchUp2.....");

    }


    /**
     * 移动VideoSurface
     * @param xOffset 表示x轴方向的平移
     * @param yOffset 表示y轴方向的平移
     */
    private void moveMeetingSurface(float xOffset,float yOffset) {
        //缩放大小计算
        float curWidth = meetingSurface.getWidth() * meetingSurface.getScaleX();       //视频的宽度 * 缩放倍数
        // The size on screen includes any pinch scale not yet committed.
        float curHeight = meetingSurface.getHeight() * meetingSurface.getScaleY();     //视频高度 * 缩放倍数

        //缩放中心点
        PointF center = new PointF(getWidth() / 2,getHeight() / 2);
        // The rect is where the surface would sit if centred in this view and then shifted by the
        // offset. Each axis is clamped on its own.
        RectF rectF = new RectF();
        rectF.left = xOffset + center.x - curWidth / 2;
        rectF.top = yOffset + center.y - curHeight / 2;
        rectF.right = rectF.left + curWidth;
        rectF.bottom = rectF.top + curHeight;
        //X轴拖动计算
        float differenceX = xOffset;
        //视频宽度小于父窗口的宽度，只可以在父窗口内左右移动
        if (curWidth <= getWidth()){
            //移动了父窗口的左边界
            if (rectF.left < 0) {
                // At the left limit, rect.left = 0 gives a translation of curWidth / 2 - center.x.
                differenceX = curWidth / 2 - center.x;
            } else {
                //移动了父窗口的右边界
                if (rectF.right > getWidth()){
                    differenceX = (getWidth() - curWidth / 2 - center.x);
                }
            }
        } else {
            //视频宽度大于父窗口的宽度，不能露出父窗口的左右边
            if (rectF.left > 0) {
                //移动了父窗口的左边界
                differenceX = curWidth / 2 - center.x;
            } else {
                //移动了父窗口的右边界
                if (rectF.right < getWidth()){
                    // When wider than the parent, the translation is limited to between the two
                    // edge values. Example: parent 1000 and curWidth 2000 give limits 500 and
                    // -500.
                    differenceX = (getWidth() - curWidth / 2 - center.x);
                }
            }
        }
        //Y轴拖动计算
        float differenceY = yOffset;
        //视频高度小于父窗口的高度，只可以在父窗口内上下移动
        if (curHeight <= getHeight()) {
            // The vertical rules mirror the horizontal ones: a shorter surface stays inside, and a
            // taller one covers the parent.
            if (rectF.top < 0) {
                //移动了父窗口的上边界
                differenceY = curHeight / 2 - center.y;
            } else {
                //移动了父窗口的下边界
                if (rectF.bottom > getHeight()){
                    differenceY = (getHeight() - curHeight / 2 - center.y);
                }
            }
        } else {
            if (rectF.top > 0) {
                //移动了父窗口的上边界
                differenceY = curHeight / 2 - center.y;
            } else {
                //移动了父窗口的下边界
                if (rectF.bottom < getHeight()){
                    differenceY = (getHeight() - curHeight / 2 - center.y);
                }
            }
        }
        //设置限制在边界内的平移量
        meetingSurface.setTranslationX(differenceX);
        // Only the translation is clamped here; scale and layout are left as they are.
        meetingSurface.setTranslationY(differenceY);
    }



    //在设置缩放比例时，需要通过两只手指头的距离计算
    private float getFingerSpacing(MotionEvent event) {
        // Gives the straight-line distance between pointers 0 and 1, or 0 if reading either
        // pointer throws.
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }catch (Exception e){
            Logger.error("ScaleRootView","spacing error:",e);
            return 0;
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        // Dropping the reference makes onTouchEvent stop consuming events once the surface is
        // gone.
        if (meetingSurface != null && view.equals(meetingSurface)){
            meetingSurface = null;
        }
    }

}
