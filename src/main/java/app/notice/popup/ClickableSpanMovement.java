/*
 * Turns touches on a TextView into clicks on the ClickableSpan under the finger. One instance is
 * created lazily by getInstance and shared by every caller.
 */
package app.notice.popup;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableSpanMovement extends BaseMovementMethod {

    public static ClickableSpanMovement instance;

    public static ClickableSpanMovement getInstance() {
        if (instance == null) {
            synchronized (ClickableSpanMovement.class) {
                if (instance == null) {
                    instance = new ClickableSpanMovement();
                }
            }
        }
        return instance;
    }


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Touch coordinates are moved from view space into layout space by removing padding
            // and adding scroll, so the line and offset lookups find the character actually under
            // the finger.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            // Both down and up are resolved to a span, but only up fires the click, and only on
            // the first span found at that offset.
            if (link.length != 0 && action == MotionEvent.ACTION_UP) {
                link[0].onClick(widget);
            }
        }
        // Every event returns true, including moves and cancels, so the widget treats all touches
        // as handled here.
        return true;
    }
}
