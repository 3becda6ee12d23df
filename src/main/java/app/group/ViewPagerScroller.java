/*
 * Every scroll of this scroller runs for its own duration, whatever duration the caller asks for.
 * replaceViewPagerScroller puts it into a ViewPager by reflection, so the pager's page changes
 * take that time.
 */
package app.group;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A scroller with a fixed duration that replaces the scroller of a ViewPager, so page changes
 * take that time (0: instant).
 */
public class ViewPagerScroller extends Scroller {

    private int duration = 250;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        // The caller's duration is dropped, so a ViewPager's own timing never applies.
        super.startScroll(startX, startY, dx, dy, duration);
    }

    public void replaceViewPagerScroller(ViewPager pager) {
        try {
            // If the private field is missing or can't be set, the exception is printed and the
            // pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
