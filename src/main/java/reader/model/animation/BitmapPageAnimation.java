package reader.model.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.elnoren.reader.epub.animation.PageAnimation;

/**
 * Page turn of the EPUB book page view between two bitmaps: the page on screen is drawn into
 * {@link #getNextBitmap()}; when a turn starts it moves to the current bitmap and the turned-to
 * page is drawn into the next one, and the subclass animates from one to the other.
 */
public abstract class BitmapPageAnimation extends PageAnimation {

    public static final int FULL_TURN_DURATION = 300;

    public Bitmap currentBitmap;
    public Bitmap nextBitmap;
    /** While false a finished turn stays at rest and shows the next bitmap. */
    public boolean enabled;
    /** The drag went back against the turn: on release the turn is cancelled. */
    public boolean cancelled;
    public boolean moved;
    public boolean turnStarted;
    public int touchSlop;

    public BitmapPageAnimation(int w, int h, View view, AnimationListener listener, boolean enabled) {
        super(w, h, view, listener);
        this.enabled = enabled;
        currentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        nextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled && scroller.isFinished()) {
            animating = false;
        }
    }

    /** The page on screen becomes the current bitmap before the next page is drawn. */
    public void resetBitmaps() {
        Canvas canvas = new Canvas(currentBitmap);
        canvas.drawBitmap(nextBitmap, 0, 0, null);
    }

    @Override
    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (animating) {
            drawMoving(canvas);
        } else {
            canvas.drawBitmap(nextBitmap, 0, 0, null);
        }
    }

    /** Draws the turn at the current offset. */
    public abstract void drawMoving(Canvas canvas);

    /** Offset at which the turn is complete (or, when cancelled, undone). */
    public abstract int getEndOffset();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                abortScroll();
                startTouch(x, y);
                moved = false;
                turnStarted = false;
                cancelled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.abs(x - startX) <= touchSlop) {
                    break;
                }
                moved = true;
                if (!turnStarted) {
                    Direction d = x < startX ? Direction.NEXT : Direction.PRE;
                    boolean has = d == Direction.NEXT ? animationListener.hasNext() : animationListener.hasPrevPage();
                    if (!has) {
                        return true;
                    }
                    turnStarted = true;
                    setDirection(d);
                }
                cancelled = direction == Direction.NEXT ? x > touchX : x < touchX;
                updatePoint(x, y);
                animating = true;
                view.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (turnStarted) {
                    if (cancelled) {
                        new Canvas(nextBitmap).drawBitmap(currentBitmap, 0, 0, null);
                        animationListener.pageCanceled();
                    }
                    startScroll();
                    view.invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void startScroll() {
        super.startScroll();
        int end = getEndOffset();
        int distance = end - (int) offset;
        int duration = Math.abs(distance) * FULL_TURN_DURATION / Math.max(screenWidth, 1);
        scroller.startScroll((int) offset, 0, distance, 0, duration);
    }

    @Override
    public void abortScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        animating = false;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            updatePoint(scroller.getCurrX(), scroller.getCurrY());
            if (scroller.isFinished()) {
                animating = false;
            }
            view.postInvalidate();
        }
    }
}
