/*
 * Cover-style page turn: the turning page slides over the one beneath while a 30 px gradient
 * shadow follows its moving edge. drawMoving crops and places currentBitmap or nextBitmap through
 * srcRect and dstRect according to the drag offset. startScroll computes how far and how long the
 * scroller must run to finish or undo the turn.
 */
package reader.pagecache.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 覆盖效果的动画效果
 */

public class CoverPageAnimation extends BasePageAnimation{
    /**
     * Reused crop and target rectangles; drawMoving changes only srcRect.left and dstRect.right,
     * leaving the other edges at full screen size.
     */
    public Rect srcRect,dstRect;
    public boolean reversed;

    public GradientDrawable mBackShadowDrawableRL;

    public CoverPageAnimation(int w, int h, View view, Listener listener,boolean reverse) {
        super(w, h, view, listener);
        srcRect = new Rect(0 , 0 , screenWidth , screenHeight);
        dstRect = new Rect(0 , 0 , screenWidth , screenHeight);

        mBackShadowDrawableRL = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { 0x66000000, 0x00000000 });
        mBackShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        reversed = reverse;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    @Override
    public void drawMoving(Canvas canvas) {
        int movedXLength;
        switch (direction) {
            case NEXT :
                // Visible width of the current page during a forward turn, clamped to screenWidth;
                // e.g. screenWidth 1000, startX 800 and offset 500 give 700, so source columns
                // 300-1000 are drawn into 0-700 over the next page.
                movedXLength = (int) ((screenWidth - startX)  + offset);
                if (movedXLength > screenWidth) {
                    movedXLength = screenWidth;
                }

                srcRect.left =  screenWidth - movedXLength;
                dstRect.right = movedXLength;
                canvas.drawBitmap(nextBitmap, 0, 0, null);
                canvas.drawBitmap(currentBitmap, srcRect, dstRect, null);
                drawShadow(movedXLength,canvas);
                break;
            default:
                // Backward turn: the right-hand, offset-wide strip of nextBitmap is drawn at the
                // left edge over currentBitmap.
                srcRect.left = (int) (screenWidth - offset);
                dstRect.right = (int) (offset);
                canvas.drawBitmap(currentBitmap, 0, 0, null);
                canvas.drawBitmap(nextBitmap, srcRect, dstRect, null);
                drawShadow((int)offset,canvas);
                break;
        }

    }

    @Override
    public void drawStatic(Canvas canvas) {
        // While flipping, nextBitmap is refreshed from currentBitmap and the current page is
        // drawn; otherwise nextBitmap is drawn only when not reversed.
        if(flipping){
            nextBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888,true);
            canvas.drawBitmap(currentBitmap, 0, 0, null);
        }else if(!reversed){
            canvas.drawBitmap(nextBitmap,0,0,null);
        }
    }

    @Override
    public void startScroll() {
        super.startScroll();
        int dis = 0;
        int movedXLength;
        switch (direction) {
            case NEXT:
                // Undoing a forward turn scrolls until the current page covers the full width
                // again; finishing it scrolls until its visible width reaches 0.
                if(flipping) {
                    movedXLength = (int) ((screenWidth - startX) + offset);
                    if(movedXLength > screenWidth){
                        movedXLength = screenWidth;
                    }
                    dis = screenWidth -  movedXLength;
                }
                else {
                    dis = (int) -(offset + (screenWidth - startX));
                }
                break;
            default:
                // A backward turn runs offset back to 0 when undone, or on to screenWidth when
                // completed.
                if(flipping) {
                    dis = (int) -offset;
                }
                else {
                    dis = (int) (screenWidth - offset);
                }
                break;
        }
        // Duration scales with distance, 280 ms for a full width; e.g. 500 px on a 1000 px screen
        // takes 140 ms.
        int duration = Math.abs(dis) * 280 / screenWidth;
        scroller.startScroll((int) offset, 0, dis,0, duration);
    }

    public void drawShadow(int x,Canvas canvas){
        // The shadow band is 30 px wide, starts at x and is as tall as the view.
        mBackShadowDrawableRL.setBounds(x, 0,
                x + 30, viewHeight);
        mBackShadowDrawableRL.draw(canvas);
    }
}
