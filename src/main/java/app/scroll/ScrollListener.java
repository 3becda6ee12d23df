/*
 * Callback told when a fling reaches a given view and when the fling ends.
 */
package app.scroll;

import android.view.View;

public interface ScrollListener {

    /**
     * 滑动至某条item
     */
    void onFlingView(View scrollToView);

    /**
     * 滑动结束
     */
    void onFlingEnd();
}
