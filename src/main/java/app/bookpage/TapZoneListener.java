/*
 * Splits a page tap into left, right and center zones by screen position and passes the zone to
 * onTapZone.
 */
package app.bookpage;

import android.graphics.Rect;
import android.view.MotionEvent;

import app.reader.model.ScreenMetrics;

/**
 * 将整个页面的点击区划分为 左、中、右三个区域
 */
public abstract class TapZoneListener implements PageListener {
    public static final int ZONE_CENTER = 0;
    public static final int ZONE_LEFT = 1;
    public static final int ZONE_RIGHT = 2;

    @Override
    public void onPageTap(MotionEvent e, int pos) {
        // Left is tested first, and a tap in neither strip counts as center. Example: a screen
        // width of 1080 gives left x 0 to 215 and right x 864 to 1079, since Rect excludes its
        // right edge.
        if (getLeftTapArea().contains((int) e.getX(), (int) e.getY())) {
            onTapZone(pos, ZONE_LEFT);
        } else if (getRightTapArea().contains((int) e.getX(), (int) e.getY())) {
            onTapZone(pos, ZONE_RIGHT);
        } else {
            onTapZone(pos, ZONE_CENTER);
        }
    }

    public abstract void onTapZone(int pos, int zone);

    @Override
    public Rect getLeftTapArea() {
        return new Rect(0, 0, ScreenMetrics.getInstance().getScreenWidth() / 5, ScreenMetrics.getInstance().getScreenHeight());
    }

    @Override
    public Rect getRightTapArea() {
        return new Rect(ScreenMetrics.getInstance().getScreenWidth() / 5 * 4, 0, ScreenMetrics.getInstance().getScreenWidth(), ScreenMetrics.getInstance().getScreenHeight());
    }
}
