/*
 * Wraps one of RecyclerView's two orientation constants; the private constructor means instances
 * come only from horizontal() and vertical().
 */
package base.common.ui.home.view.widget.gallery.layout;

import android.support.v7.widget.RecyclerView;

/**
 * The direction a gallery layout scrolls in.
 */
public class LayoutOrientation {

    /**
     * Fixed at creation, since the class has no setter.
     */
    private final int orientation;

    private LayoutOrientation(int orientation) {
        this.orientation = orientation;
    }

    public static LayoutOrientation horizontal() {
        return new LayoutOrientation(RecyclerView.HORIZONTAL);
    }

    public static LayoutOrientation vertical() {
        return new LayoutOrientation(RecyclerView.VERTICAL);
    }

    /** RecyclerView.HORIZONTAL or RecyclerView.VERTICAL. */
    public int getOrientation() {
        return orientation;
    }
}
