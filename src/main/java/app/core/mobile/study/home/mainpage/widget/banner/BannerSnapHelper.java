package app.core.mobile.study.home.mainpage.widget.banner;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Makes a banner stop on whole pages; snapping can be switched off (a single page needs none).
 */
public class BannerSnapHelper extends PagerSnapHelper {

    private boolean snapEnabled = true;

    public void setSnapEnabled(boolean snapEnabled) {
        this.snapEnabled = snapEnabled;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return snapEnabled ? super.findSnapView(layoutManager) : null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        return snapEnabled ? super.findTargetSnapPosition(layoutManager, velocityX, velocityY) : RecyclerView.NO_POSITION;
    }
}
