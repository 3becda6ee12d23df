/*
 * Resizes an activity's content view so it fits above the soft keyboard. The constructor takes the
 * first child of android.R.id.content, keeps its FrameLayout params and registers a global layout
 * listener. On each layout pass, adjustContentHeight compares the visible height with the last one
 * and, only when it changed, sets the child's height and requests a new layout. attach just builds
 * an instance, which the registered listener keeps reachable through the view tree observer.
 */
package app.note.detail2;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardAdjuster {

    public View contentView;

    /**
     * Starts at 0, so the first layout pass recalculates unless the visible height is also 0.
     */
    public int previousHeight;

    public Activity activity;

    public FrameLayout.LayoutParams contentParams;

    public KeyboardAdjuster(Activity activity) {
        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight() {
        int height = getVisibleHeight();
        if (height != previousHeight) {
            int rootContentHeight = contentView.getRootView().getHeight();
            int padding;
            // Below KitKat the status bar top is taken off the root height, matching
            // getVisibleHeight, which does not add it back there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Rect frame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                padding = rootContentHeight - frame.top;
            } else {
                padding = rootContentHeight;
            }
            // Example: root 2000, visible 1200 gives keyboard 800, which is above 500, so height
            // becomes 1200; visible 1900 gives 100, so height stays 2000.
            int keyboard = padding - height;
            // A loss of more than a quarter of the height is taken as the soft keyboard
            if (keyboard > padding / 4) {
                contentParams.height = padding - keyboard;
            } else {
                contentParams.height = padding;
            }
            contentView.requestLayout();
            // Recording the height means later layout passes with the same visible area do no
            // work, which avoids a requestLayout loop.
            previousHeight = height;
        }
    }

    public static void attach(Activity activity) {
        new KeyboardAdjuster(activity);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int statusBarHeight = r.top;
        Rect r2 = new Rect();
        contentView.getWindowVisibleDisplayFrame(r2);

        // From KitKat on, the status bar height is added back so the result is comparable with the
        // full root height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return (r2.bottom - r2.top) + statusBarHeight;
        }

        return r2.bottom - r2.top;
    }
}
