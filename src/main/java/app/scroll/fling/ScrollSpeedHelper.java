/*
 * Splits a vertical drag between a web view and the list inside an outer scroll view, and hands
 * leftover momentum to the scroll view as a fling. Touch events go to onTouchEvent, which moves
 * the list directly once the web view can no longer scroll down, and on release flings the scroll
 * view with the tracked lift-off velocity. Over-scroll steps reported through onOverScrollBy are
 * buffered as timed deltas and turned into a fling speed when the web view reaches its edge. Both
 * paths share speedItems, which a touch down clears.
 */
package app.scroll.fling;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ListView;

import com.elnoren.libdetailview.DetailScrollView;
import com.elnoren.libdetailview.DetailWebView;

import java.util.LinkedList;

public class ScrollSpeedHelper {

    public DetailScrollView scrollView;
    public DetailWebView webView;
    public ListView listView;
    /**
     * Recent over-scroll samples, oldest first; it never holds more than ten, because the oldest
     * is dropped before each add once the size reaches ten.
     */
    public LinkedList<SpeedItem> speedItems;

    public VelocityTracker velocityTracker;//测速
    public float maxFlingVelocity;         //最大的滑动速度

    /**
     * Raw screen Y of the previous touch event; 0 marks it as unset, so the first MOVE after a
     * reset yields a delta of 0.
     */
    public float lastTouchY;
    /**
     * Set when the list moved during the current gesture; only then does ACTION_UP start a fling.
     */
    public boolean scrolled = false;

    /**
     * With this constructor webView stays null.
     */
    public ScrollSpeedHelper(DetailScrollView scrollView) {
        this.scrollView = scrollView;
        listView = scrollView.getListView();
        initVelocity(scrollView.getContext());
    }

    public ScrollSpeedHelper(DetailScrollView scrollView, DetailWebView webView) {
        this.scrollView = scrollView;
        this.webView = webView;
        listView = scrollView.getListView();
        initVelocity(scrollView.getContext());
    }

    private void initVelocity(Context context) {
        speedItems = new LinkedList<>();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /**
     * The tracker is created lazily here and released on up or cancel; a copy of the event is
     * moved to screen coordinates and recycled, so the caller's event keeps its own location.
     */
    private void addMovement(MotionEvent event) {
        if (velocityTracker == null) {//注册测速
            velocityTracker = VelocityTracker.obtain();
        }
        MotionEvent e = MotionEvent.obtain(event);
        e.setLocation(event.getRawX(), event.getRawY());//必须是相对于整个屏幕，否则会因为ScrollView滑动导致测速不准
        velocityTracker.addMovement(e);
        e.recycle();
    }

    /**
     * Samples are recorded while the web view stays short of its range end. At the edge, the
     * buffered deltas are averaged over the span between the first and last sample, e.g. deltas
     * 20, 30 and 50 stamped at 0, 20 and 50 ms give 100 px over 50 ms, so 2000 px/s.
     */
    public void onOverScrollBy(int deltaY, int scrollY, int scrollRangeY, boolean isTouchEvent) {
        if(speedItems.size() >= 10) {
            speedItems.removeFirst();
        }
        String log = "overScrollBy:deltaY:" + deltaY + " ; scrollY:" + scrollY + " ; scrollRangeY:" + scrollRangeY;
        //WebView未处于边界，冒泡到ListView，记录其滑动状态
        if(scrollY + deltaY < scrollRangeY) {
            speedItems.add(new SpeedItem(deltaY, SystemClock.uptimeMillis()));
        } else if(speedItems.isEmpty()){
        } else {
            // While the web view can still scroll down, the edge is not final, so sampling
            // continues instead of flinging.
            boolean canScroll = canWebViewScroll(1);
            if(canScroll) {
                speedItems.add(new SpeedItem(deltaY, SystemClock.uptimeMillis()));
                return;
            }

            int totalDeltaY = 0;
            for (SpeedItem item : speedItems) {
                totalDeltaY += item.deltaY;
            }
            int totalTime = (int) (speedItems.getLast().time - speedItems.getFirst().time);
            speedItems.clear();
            // A single sample has a zero time span, so no speed is derived and nothing flings.
            if (totalTime <= 0 || totalDeltaY == 0) {
                return;
            }
            int speed = (totalDeltaY * 1000) / totalTime;//单位变为px/s
            // Flings only for non-touch steps; during a drag, onTouchEvent moves the list itself.
            if ((!canScroll && !isTouchEvent)) {
                log += "overScrollBy:speed:" + speed + " ;";
                scrollView.startFling(speed);
            }
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        addMovement(ev);
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture discards momentum samples left from any earlier fling.
                speedItems.clear();
                lastTouchY = ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                float currentTouchY = ev.getRawY();
                if(lastTouchY == 0) {
                    lastTouchY = currentTouchY;
                }
                float deltaY = currentTouchY - lastTouchY;
                lastTouchY = currentTouchY;
                // 由ListView接管本次滑动
                if(scrollView.canScroll(-1) || (deltaY < 0 && !canWebViewScroll(1))) {
                    listView.scrollListBy(-(int)deltaY);
                    String log = "WebViewHelper.scrollListBy:" +-(int)deltaY;

                    if(deltaY != 0 ) {
                        scrolled = true;
                    }
                    return false;
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                scrolled = false;
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_UP:
                // ListView滑动过时，把抬起时的速度交给ScrollView继续滑
                if(!canWebViewScroll(1) && scrolled) {
                    // A unit of 1000 gives px/s, clamped to the platform maximum; the sign is
                    // flipped because finger velocity runs opposite to scroll direction. The
                    // tracker exists here because addMovement ran at the top of this call.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float speed = velocityTracker.getYVelocity();
                    String log = "WebViewHelper.onTouchEvent.ACTION_UP......ScrollView.fling:" +-speed;
                    scrollView.startFling(-(int)speed);
                    lastTouchY = 0;
                    scrolled = false;
                    releaseVelocityTracker();
                    return false;
                }
                lastTouchY = 0;
                scrolled = false;
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * WebView能否沿y轴滑动
     * @param direction {-1：向上滑动； 1：向下滑动}
     */
    private boolean canWebViewScroll(int direction) {
        if(webView != null) {
            return webView.canScrollVertically(direction);
        }
        return false;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker == null) return;
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * One over-scroll step: its pixel delta and the uptime in milliseconds when it was recorded.
     */
    public class SpeedItem {
        public int deltaY;
        public long time;

        public SpeedItem(int deltaY, long time) {
            this.deltaY = deltaY;
            this.time = time;
        }

        @Override
        public String toString() {
            return "SpeedItem{" +
                    "deltaY=" + deltaY +
                    ", time=" + time +
                    '}';
        }
    }
}
