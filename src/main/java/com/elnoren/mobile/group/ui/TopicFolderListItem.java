/*
 * A swipeable row layout with two children. The second child fills the row when closed; the first
 * child, as wide as its measured width, sits just past the right edge and slides in as the row
 * opens. A ViewDragHelper moves whichever child is dragged, and the drag callback shifts the other
 * one by the same amount so the two stay side by side. updateStatus derives Close, Open or Swiping
 * from the second child's left edge and keeps the static openItems list in step, closing other
 * open rows when this one starts to swipe.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.net.http2.DisplayUtils;
import app.log.Logger;

import java.util.ArrayList;

public class TopicFolderListItem extends FrameLayout {
    public static final String TAG = "TopicFolderListItem";
	private ViewDragHelper dragHelper;
    private View contentView;
    private View menuView;

    /**
     * Touch-down point; onInterceptTouchEvent measures each move from it.
     */
    private int downX;
    private int downY;
    /**
     * Cached in onSizeChanged. contentWidth is the first child's width and also how far the second
     * child travels to open; totalWidth and totalHeight are this row's size.
     */
    private int contentWidth;
    private int totalHeight;
    /**
     * Smallest horizontal move, 5dp converted to pixels in the constructor, before a drag can be
     * intercepted.
     */
    private int touchSlop;
    private int totalWidth;
    
    /**
     * When false, tryCaptureView refuses every drag, so the row cannot be swiped.
     */
    private boolean canSlide = true;
    private SwipeListener swipeListener;
    private float slideOffset;
    
    private Status status = Status.Close;

    public static enum Status {
        Close, Open, Swiping
    };

    public void setCanSlide(boolean canSlide) {
		this.canSlide = canSlide;
	}

    public interface SwipeListener {
        void onItemDragStarted(TopicFolderListItem item);
        void onItemClosed(TopicFolderListItem item);
        void onItemOpened(TopicFolderListItem item);
        void onItemSwiping(TopicFolderListItem item);
    }

    /**
     * Static list shared by all rows, holding those currently open. A row is added on Open and
     * removed on Close or Swiping, on every layout pass, and when the row is detached.
     */
    public static ArrayList<TopicFolderListItem> openItems = new ArrayList<TopicFolderListItem>();

    public TopicFolderListItem(Context context) {
        this(context, null);
    }

    public TopicFolderListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicFolderListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = DisplayUtils.dpToPx(context, 5.0F); //5dp
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }
        
    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances a settle started by smoothSlideViewTo and keeps requesting frames until it
        // ends. Each step moves a child, so status is updated through onViewPositionChanged.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
            postInvalidate();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Child order decides the roles: index 0 becomes contentView and index 1 becomes menuView.
        contentView = getChildAt(0);
        menuView = getChildAt(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //判断是否应该拦截该事件
        //1.记录按下的点坐标
        //2.每次move的时候，看x方向和y方向移动的距离，若x方向小，y方向大，为竖向移动，不拦截事件


        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
        } else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Suppose touchSlop is 10px. A move of dx 20, dy 30 is more vertical than horizontal
            // and is left to the parent, while dx -20 on a closed row goes on to the checks below.
            float dex = ev.getX() - downX;
            float dey = ev.getY() - downY;
            Logger.warn(TAG, "onInterceptTouchEvent: dex:"+dex+","+dey+" ; status:"+status.name());
            //x没大于touchSlop，x小于y，不是想要的拦截事件
            if(Math.abs(dex) < touchSlop || Math.abs(dex) < Math.abs(dey)) {
                return false;
            }
            //已关闭时向右划动或已打开时向左划动，不拦截事件
            else if((dex > 0 && status == Status.Close) || dex < 0 && status == Status.Open) {
                return false;
            }
            //拦截事件请求
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Once a horizontal swipe is accepted, asking the parent not to intercept keeps it from
        // taking the gesture; the helper then decides whether the drag starts.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //传递事件给ViewDragHelper来处理
        dragHelper.processTouchEvent(event);
        // Returning true keeps this row receiving the rest of the gesture, so the helper sees
        // every move and the release.
        return true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The children are placed by layoutChildren rather than by FrameLayout's stacking, using
        // the sizes cached in onSizeChanged.
        super.onLayout(changed, left, top, right, bottom);
        //重置布局的Item
        layoutChildren(false);
        // Every layout pass snaps the row closed and removes it from openItems.
        status = Status.Close;
        openItems.remove(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the row from the static list when it leaves the window.
        openItems.remove(this);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        contentWidth = contentView.getMeasuredWidth();
        totalWidth = this.getMeasuredWidth();
        totalHeight = this.getMeasuredHeight();
    }

    private ViewDragHelper.Callback dragCallback=new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
        	// Either child can be captured; canSlide is the only test.
        	return canSlide;
        }

        @Override
        public void onViewDragStateChanged(int state) {
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The helper has already moved the dragged child; the other is shifted by the same dx
            // so the two stay adjacent.
            if(changedView == menuView) { //移动menu
                //如果拖动menu，则让content跟着移动
                contentView.layout(
                        contentView.getLeft() + dx,
                        contentView.getTop(),
                        contentView.getRight() + dx,
                        contentView.getBottom());
            } else if(changedView == contentView) { //移动content
                //如果拖动content，则让menu跟着移动
                menuView.offsetLeftAndRight(dx);
            }

            // Every position change recomputes status, which is how drags and settles keep
            // openItems up to date.
            updateStatus();
            //这里需要请求刷新界面，不然无法更新位置
            invalidate();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            //这个用来控制拖拽过程中松手后，自动滑行的速度
            return contentWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            //这里计算的是，我们即将要滑向的位置，也就是left的地方，因此，我们可以对这个进行一些限制

            if(child == menuView) { //左边的
                // The bounds keep the pair between its two rest positions. With totalWidth 1080
                // and contentWidth 300, menuView's left stays within -300..0 and contentView's
                // left within 780..1080.
                if(left < -contentWidth) return -contentWidth;
                if(left > 0) return 0;
            } else if(child == contentView) {
                if(left < totalWidth - contentWidth) return totalWidth - contentWidth;
                if(left > totalWidth) return totalWidth;
            }
            return left;
        }

        // With zero velocity the row opens only past halfway: with contentWidth 300, a menuView
        // left of -151 opens and -150 closes. Any leftward fling opens and any rightward fling
        // closes, whatever the position.
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            //v > 0 向右滑动，v < 0向左滑动
            if(xvel == 0 && menuView.getLeft() < -contentWidth * 0.5f) {
                //拖动超过一半的时候，就打开
                open();
            } else if(xvel < 0) {
                open();
            } else {
                close();
            }
        }
    };

    /** 关闭Item */
    public void close() {
        closeAnimated(true);
    }

    private Status computeStatus() {
        // Only the exact rest positions count as Close or Open; anything between them is Swiping.
        int curLeft = menuView.getLeft();
        if(curLeft == 0) return Status.Close;
        else if(curLeft == -contentWidth) return Status.Open;
        return Status.Swiping;
    }

    /** 刷新状态 */
    public void updateStatus() {
        Status tempStatus = this.status;
        this.status = computeStatus();
        // Only a change of state touches openItems, so repeated calls during one drag add or
        // remove the row just once.
        if(tempStatus != this.status) {
            //状态发生了变化，维护已打开的列表
            if(status == Status.Open) {
                openItems.add(this);
            } else if(status == Status.Close) {
                openItems.remove(this);
            } else if(status == Status.Swiping) {
                openItems.remove(this);
                //从关闭开始滑动，关闭其它已打开的Item
                if(tempStatus == Status.Close) {
                    if(openItems.size() > 0) {
                        // closeAnimated leaves openItems untouched, so this loop can iterate the
                        // list directly.
                        for(TopicFolderListItem swipeItem : openItems) swipeItem.closeAnimated(true);
                    }
                }
                else if(tempStatus == Status.Open) {
                }
            }
        }
    }

    /** 开启Item */
    public void open() {
        openAnimated(true);
    }

    public void openAnimated(boolean open) {
        int dstX = -contentWidth;
        if(open) {
            if(dragHelper.smoothSlideViewTo(menuView, dstX, 0)) {
                ViewCompat.postInvalidateOnAnimation(TopicFolderListItem.this);
            }
        } else {
            // Without animation the row jumps to the open layout, and updateStatus records the
            // change.
            layoutChildren(true);
            updateStatus();
        }
    }

    public void closeAnimated(boolean closed) {
        if(closed) {
            if(dragHelper.smoothSlideViewTo(menuView, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(TopicFolderListItem.this);
            }
        } else {
            // Without animation the row is laid out closed at once.
            layoutChildren(false);
        }
        // Status becomes Close immediately, before any slide finishes; openItems is not changed
        // here.
        status = Status.Close;
    }

    private Rect computeMenuRect(boolean open) {
        // menuView is totalWidth wide and opening shifts it left by contentWidth, and the content
        // starts at the menu's right edge. With 1080 and 300, open gives menu -300..780 and
        // content 780..1080; closed gives menu 0..1080 and content 1080..1380.
        int menuLeft = open ? - contentWidth : 0;
        return new Rect(menuLeft, 0, menuLeft + totalWidth, 0 + totalHeight);
    }

    private Rect computeContentRect(Rect menuRect) {
        int contentLeft = menuRect.right;
        return new Rect(contentLeft, 0, contentLeft + contentWidth, 0 + totalHeight);
    }

    private void layoutChildren(boolean open) {
        Rect menuRect = computeMenuRect(open);
        menuView.layout(menuRect.left, menuRect.top, menuRect.right, menuRect.bottom);

        Rect contentRect = computeContentRect(menuRect);
        contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);

        // Keeps menuView last in the drawing order.
        bringChildToFront(menuView);
    }
}
