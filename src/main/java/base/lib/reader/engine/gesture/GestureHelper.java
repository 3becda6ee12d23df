package base.lib.reader.engine.gesture;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.reader.epub.EpubViewModel;

import reader.model.PageListener;

/**
 * Touch gestures on an EPUB page beyond taps: a long press starts a selection on the page (the
 * pager stops scrolling and the float view follows the finger) until the finger is lifted. The
 * touch methods return true while they take the gesture, so the screen does not also turn pages
 * or toggle its menus.
 */
public class GestureHelper {

    private final EpubViewModel viewModel;
    private ImageView floatView;
    private PageListener pageListener;
    private PagerCallback pagerCallback;
    private boolean selecting;

    public GestureHelper(EpubViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setFloatView(ImageView floatView) {
        this.floatView = floatView;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setPagerCallback(PagerCallback pagerCallback) {
        this.pagerCallback = pagerCallback;
    }

    public boolean isSelecting() {
        return selecting;
    }

    public void onTouchDown(View view, MotionEvent e) {
        if (selecting) {
            endSelection();
        }
    }

    /** True while a selection follows the finger. */
    public boolean onTouchMove(View view, MotionEvent e) {
        if (!selecting) {
            return false;
        }
        moveFloatView(view, e);
        if (pageListener != null) {
            pageListener.onMarkMove(view, e);
        }
        return true;
    }

    /** A long press on a laid-out page starts a selection. */
    public boolean onTouchLongPress(View view, MotionEvent e) {
        if (viewModel.getReaderState().getBook() == null || !viewModel.getReaderState().isOpened()) {
            return false;
        }
        selecting = true;
        if (pagerCallback != null) {
            pagerCallback.onPagerDisabled();
        }
        moveFloatView(view, e);
        if (pageListener != null) {
            pageListener.onMarkDown(view, e);
        }
        return true;
    }

    /** True when the lifted finger ended a selection. */
    public boolean onTouchUp(View view, MotionEvent e) {
        if (!selecting) {
            return false;
        }
        if (pageListener != null) {
            pageListener.onMarkUp(view, e);
        }
        endSelection();
        return true;
    }

    public boolean onTouchEnd(View view, MotionEvent e) {
        return onTouchUp(view, e);
    }

    public void onTouchEvent(View view, MotionEvent event) {
        if (selecting && event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            endSelection();
        }
    }

    private void endSelection() {
        selecting = false;
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
        if (pagerCallback != null) {
            pagerCallback.onPagerEnabled();
        }
    }

    private void moveFloatView(View view, MotionEvent e) {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
            floatView.setX(e.getX() - floatView.getWidth() / 2f);
            floatView.setY(e.getY() - floatView.getHeight());
        }
    }
}
