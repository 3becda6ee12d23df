/*
 * Starts a programmatic fling on a ListView and reads its current fling speed. On Lollipop and
 * later, it calls the public fling method. On older releases, it uses reflection to reach
 * AbsListView's internal fling runnable, its start method, its OverScroller and
 * reportScrollStateChange. The constructor resolves these handles once. Any lookup failure sets
 * all of them to null, after which the old-release path of flingBy returns false and getVelocity
 * returns 0.
 */
package app.scroll.fling;

import android.os.Build;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.OverScroller;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FlingHelper {

    public ListView listView;

    public Object flingRunnable;
    public Method startMethod;
    public Method reportScrollStateMethod;
    public OverScroller scroller;

    public FlingHelper(ListView listView) {
        this.listView = listView;
        // Applies the system default scroll friction to the list, so flings slow down at the
        // platform's standard rate.
        listView.setFriction(ViewConfiguration.getScrollFriction());
        try {
            Field mFlingRunnableField = AbsListView.class.getDeclaredField("mFlingRunnable");
            mFlingRunnableField.setAccessible(true);
            // Reads the runnable held by this particular list at construction time, so all later
            // handles act on this instance.
            flingRunnable = mFlingRunnableField.get(listView);
            Class clazz = flingRunnable.getClass();
            Field scrollerField = clazz.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = (OverScroller) scrollerField.get(flingRunnable);
            startMethod = clazz.getDeclaredMethod("start", int.class);
            startMethod.setAccessible(true);
            reportScrollStateMethod = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
            reportScrollStateMethod.setAccessible(true);
        } catch (Throwable e) {
            e.printStackTrace();
            flingRunnable = null;
            startMethod = null;
            reportScrollStateMethod = null;
            scroller = null;
        }
    }

    public boolean flingBy(int velocity) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.fling(velocity);
            // On this path the reflective handles are not used, so true is returned even if their
            // lookup failed.
            return true;
        } else {
            if(reportScrollStateMethod == null || startMethod == null) {
                return false;
            }
            try {
                // 低版本通过反射启动ListView内部的FlingRunnable
                reportScrollStateMethod.invoke(listView, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                // The list is switched to the fling scroll state before the runnable starts, so
                // its scroll listener sees the fling state first.
                startMethod.invoke(flingRunnable, velocity);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public int getVelocity() {
        if(scroller != null) {
            // The cast drops the fractional part of the scroller's current velocity.
            return (int) scroller.getCurrVelocity();
        }
        return 0;
    }
}
