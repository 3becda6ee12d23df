/*
 * Shared touch handling and bitmap buffers for page-turn animations built on PageAnimation.
 * onTouchEvent turns a drag or tap into a direction and calls startFlip, then tracks whether the
 * drag moves back against that direction. On release it asks the page iterator to roll back if the
 * drag was moving back, and then starts the scroller. computeScroll feeds scroller positions back
 * through updatePoint until the end point is reached. draw hands off to the subclass's drawMoving
 * while animating and to drawStatic otherwise, and both share currentBitmap and nextBitmap.
 */
package reader.pagecache.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.elnoren.reader.epub.animation.PageAnimation;

/**
 * 选择翻页动画使用的基类
 */

public abstract class BasePageAnimation extends PageAnimation{
    /**
     * Two screen-sized ARGB_8888 buffers for the shown and the incoming page; swapBitmaps
     * exchanges the references without copying pixels.
     */
    public Bitmap currentBitmap;
    public Bitmap nextBitmap;
    /**
     * True while the latest drag step moved back against the chosen direction; on release it
     * triggers pageIterator.rollback.
     */
    public boolean flipping = false;
    /**
     * Last drag point; both at 0 mark that no drag step has been taken yet, so the first step past
     * touch slop chooses the direction.
     */
    public int downX = 0, downY = 0;
    public boolean moved = true;         //是否划出距离
    public boolean directionNext = true; //true:向前翻页 false:向后翻页
    public boolean reachedEnd = false;       //翻页到头

    /**
     * @param w      view的宽度
     * @param h      view的高度
     * @param view   view的引用.
     */
    public BasePageAnimation(int w, int h, View view, Listener listener) {
        // Delegates with zero margins.
        this(w, h, 0, 0, view, listener);
    }

    public BasePageAnimation(int w, int h, int marginWidth, int marginHeight,
                             View view,Listener listener) {
        super(w, h, marginWidth, marginHeight, view, listener);
        currentBitmap = Bitmap.createBitmap(screenWidth,screenHeight,Bitmap.Config.ARGB_8888);
        nextBitmap = Bitmap.createBitmap(screenWidth,screenHeight,Bitmap.Config.ARGB_8888);
    }

    @Override
    public void draw(Canvas canvas) {
        if (animating) {
            drawMoving(canvas);
        } else {
            if(flipping){
                // When the last drag step went backwards, nextBitmap is replaced by a fresh copy
                // of currentBitmap before static drawing, which allocates a new screen-sized
                // bitmap on each such frame.
                nextBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888,true);
            }
            drawStatic(canvas);
        }
    }

    public abstract void drawMoving(Canvas canvas);

    public abstract void drawStatic(Canvas canvas);

    public void swapBitmaps(){
        Bitmap bitmap = currentBitmap;
        currentBitmap = nextBitmap;
        nextBitmap = bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // The point is updated before the action switch, so every event, including ACTION_DOWN,
        // moves the animation's touch point.
        updatePoint(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // ACTION_DOWN resets all drag state and stops any running scroll, so a new gesture
                // starts with no direction chosen.
                downX = 0;
                downY = 0;
                moved = false;
                directionNext = reachedEnd = false;
                animating = false;
                flipping = false;

                startTouch(x,y);
                abortScroll();
                break;

            case MotionEvent.ACTION_MOVE:
                // A drag counts only once either axis moves further than the system touch slop
                // from the start point; e.g. with a slop of 16 px, 10 px of movement is still
                // treated as a tap.
                int se = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (!moved) {
                    float absMoveX = Math.abs(startX - x);
                    float absMoveY = Math.abs(startY - y);
                    moved = (absMoveX > se || absMoveY > se);
                }
                if (moved) {
                    if (downX == 0 && downY == 0) {
                        // Rightward motion from the start picks the previous page and anything
                        // else the next page; startFlip runs even when no page lies that way, but
                        // reachedEnd then skips animating, and because downX stays 0 the next move
                        // re-enters this branch.
                        if (x - startX > 0) {
                            directionNext = false;
                            boolean has = pageIterator.hasPrevious();
                            startFlip(Direction.PRE);
                            if(!has){
                                reachedEnd = true;
                                break;
                            }
                        } else {
                            directionNext = true;
                            boolean has = pageIterator.hasNext();
                            startFlip(Direction.NEXT);
                            if(!has){
                                reachedEnd = true;
                                break;
                            }
                        }
                    } else {
                        // After the first step, flipping records whether the latest step moved
                        // against the chosen direction relative to the previous point.
                        if (directionNext) {
                            flipping = x - downX > 0;
                        } else {
                            flipping = x - downX < 0;
                        }
                    }
                    downX = x;
                    downY = y;
                    animating = true;
                    view.invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                if(!moved){
                    // A tap without a drag goes to the next page on the right half and the
                    // previous page on the left; with viewWidth 1080, x = 540 goes forward and x =
                    // 539 back. With no page that way the gesture ends without scrolling.
                    directionNext = x >= viewWidth / 2;
                    if(directionNext){
                        boolean has = pageIterator.hasNext();
                        startFlip(Direction.NEXT);
                        if(!has){
                            break;
                        }
                    }
                    else{
                        boolean has = pageIterator.hasPrevious();
                        startFlip(Direction.PRE);
                        if(!has){
                            break;
                        }
                    }
                }
                // Releasing while the last step went backwards asks the iterator to roll back the
                // turn.
                if(flipping){
                    pageIterator.rollback();
                }
                if(!reachedEnd){
                    startScroll();
                    view.invalidate();
                }
                break;
        }
        return true;
    }

    @Override
    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    @Override
    public void abortScroll() {
        // Jumps the touch point to the scroller's final position so a cut-short animation still
        // lands on its end state.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            animating = false;
            updatePoint(scroller.getFinalX(),scroller.getFinalY());
            view.postInvalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            updatePoint(x,y);

            // The animation counts as done only when both coordinates sit on the scroller's final
            // values.
            if (scroller.getFinalX() == x
                    && scroller.getFinalY() == y) {
                animating = false;
            }

            view.postInvalidate();
        }
    }
}
