package app.core.mobile.study.home.mainpage.widget.banner;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Turns the scrolling of a banner's RecyclerView into page events: onPageScrolled while it moves
 * (the page at the left edge and how far it is pushed out), and onPageSelected when it settles on
 * a page other than the last one selected.
 */
public abstract class BannerPageListener extends RecyclerView.OnScrollListener {

    private int selectedPosition = RecyclerView.NO_POSITION;

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public abstract void onPageSelected(int position);

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        int position = centerPosition(recyclerView);
        if (position != RecyclerView.NO_POSITION && position != selectedPosition) {
            selectedPosition = position;
            onPageSelected(position);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (recyclerView.getChildCount() == 0) {
            return;
        }
        View first = recyclerView.getChildAt(0);
        int width = first.getWidth();
        int position = recyclerView.getChildAdapterPosition(first);
        if (width <= 0 || position == RecyclerView.NO_POSITION) {
            return;
        }
        int pushedOut = Math.max(0, -first.getLeft());
        onPageScrolled(position, pushedOut / (float) width, pushedOut);
    }

    private static int centerPosition(RecyclerView recyclerView) {
        int center = recyclerView.getWidth() / 2;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child.getLeft() <= center && child.getRight() >= center) {
                return recyclerView.getChildAdapterPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
