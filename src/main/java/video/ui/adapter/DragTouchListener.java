/*
 * Lets the user drag the player around its FrameLayout by rewriting its left and top margins from
 * raw screen coordinates. On press it records the start point and the finger's offset from the
 * current margins. Each move places the view at the finger position minus that offset, clamped to
 * 0..maxX and 0..maxY. On release, movement under 5 pixels on both axes returns false so the touch
 * can still count as a tap, while a real drag is consumed. The player's layout params must be
 * FrameLayout params, or the casts fail.
 */
package video.ui.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;

public class DragTouchListener implements View.OnTouchListener {

    public int maxX;
    public int maxY;


    /**
     * Finger position minus the view's margins at press time, kept so the view does not jump to
     * the finger during the drag.
     */
    public int marginOffsetX, marginOffsetY;
    public int downX, downY;
    public ABSBaseVideoPlayer player;

    public DragTouchListener(ABSBaseVideoPlayer player, int maxX, int maxY) {
        this.maxX = maxX;
        this.maxY = maxY;
        this.player = player;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer-index bits before the switch.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                FrameLayout.LayoutParams withoutRLP = (FrameLayout.LayoutParams) player.getLayoutParams();
                marginOffsetX = x - withoutRLP.leftMargin;//计算一下手指相对于View的位置
                marginOffsetY = y - withoutRLP.topMargin;

                break;
            case MotionEvent.ACTION_MOVE:

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) player.getLayoutParams();// 通过View的layoutParams 来设置View的位置信息

                layoutParams.leftMargin = x - marginOffsetX;
                layoutParams.topMargin = y - marginOffsetY;
                // Example: maxX 300, finger at 500, offset 100 gives 400, which is clamped to 300.
                if (layoutParams.leftMargin >= maxX) {
                    layoutParams.leftMargin = maxX;
                }
                if (layoutParams.topMargin >= maxY) {
                    layoutParams.topMargin = maxY;
                }
                if (layoutParams.leftMargin <= 0) {
                    layoutParams.leftMargin = 0;
                }
                if (layoutParams.topMargin <= 0) {
                    layoutParams.topMargin = 0;
                }
                player.setLayoutParams(layoutParams);

                break;
            case MotionEvent.ACTION_UP:

                int diffY = Math.abs(downY - y);
                int diffX = Math.abs(downX - x);

                // Tap threshold: both axes must move less than 5 pixels between down and up.
                if (diffY < 5 && diffX < 5) {

                    return false;
                }
                return true;
        }
        return false;
    }
}
