package app.lib.image.loader;

import android.widget.AbsListView;

import com.bumptech.glide.Glide;

import app.util2.ImageLoader2;

/**
 * Pauses the list's image loads while it scrolls (if pauseOnScroll) or flings (if pauseOnFling),
 * and resumes them when it comes to rest.
 */
public class ImageScrollListener implements AbsListView.OnScrollListener {

    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public ImageScrollListener(ImageLoader2 imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean pause = scrollState == SCROLL_STATE_TOUCH_SCROLL ? pauseOnScroll
                : scrollState == SCROLL_STATE_FLING && pauseOnFling;
        if (pause) {
            Glide.with(view.getContext()).pauseRequests();
        } else {
            Glide.with(view.getContext()).resumeRequests();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
