/*
 * A vertical layout that hides a bookmark header above its content and lets the user drag down to
 * reveal it, then add or delete a bookmark on release. onInterceptTouchEvent decides when a
 * downward drag becomes a pull. From then on onTouchEvent turns each move into a damped negative
 * scroll through updatePull and setHeaderScroll. On lift it animates the scroll back to zero and
 * fires the add or delete callback if the pull went far enough. Both touch handlers share mode,
 * pulling, startY and lastY, and ACTION_DOWN resets them.
 */
package com.elnoren.reader.epub.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;

public class PullDownBookMarksView extends LinearLayout {

    /**
     * IDLE follows a down or the reset animation reaching 0, PULLING lasts while dragging, and
     * RELEASED holds from the lift until the animation ends.
     */
    public static final int MODE_IDLE = 0;
    public static final int MODE_PULLING = 1;
    public static final int MODE_RELEASED = 2;
    public static final int RESET_ANIMATION_DURATION = 150;
    /**
     * Finger travel is divided by this: a 250 px drag scrolls 100 px.
     */
    public static final float DRAG_RESISTANCE = 2.5f;
    /**
     * Pixels a single move must travel downward from the touch-down point before the pull is
     * intercepted.
     */
    public static final int MIN_PULL_DISTANCE = 50;
    public BookMarkHeaderView headerView;
    public String pullHintText;
    public String releaseHintText;
    /**
     * Added to headerHeight to give the release threshold. At 0, a pull of exactly the header
     * height is enough.
     */
    public int extraReleaseDistance = 0;
    public float startX;
    public float startY;
    public float lastY;
    public int mode = MODE_IDLE;
    public int touchSlop;
    public int headerHeight;
    /**
     * The furthest the header can be revealed, a third of the view height. It stays 0 until the
     * first size change, which holds the scroll at zero.
     */
    public int scrollLimit;
    public boolean pulling;
    public boolean pullDownEnabled = true;
    public BookMarks bookMarks;
    public boolean hasBookMarks;
    public ScrollChangedListener scrollListener;

    public PullDownBookMarksView(Context context) {
        this(context, null);
    }

    public PullDownBookMarksView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullDownBookMarksView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.getTouchSlop();
        this.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color));
        pullHintText = getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark);
        releaseHintText = getContext().getResources().getString(R.string.lib_reader_release_add_bookmark);
        headerView = new BookMarkHeaderView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the header above all children. The negative top padding equal to its height
        // hides it, and pulling scrolls to a negative y to reveal it.
        this.addView(headerView, 0, layoutParams);
        // Measured by hand here because headerHeight is needed before any layout pass has run.
        measureHeader(headerView);
        headerHeight = headerView.getMeasuredHeight();
        this.setPadding(0, -headerHeight, 0, 0);
    }

    private void measureHeader(View headerView) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width comes from an empty UNSPECIFIED parent spec. Height is EXACTLY only when the
        // params give a positive height; otherwise it is UNSPECIFIED, so the header takes its
        // natural height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
                lp.width);
        int lpHeight = lp.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        headerView.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollLimit = h / 3;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullDownEnabled) {
            return false;
        }
        final int action = (ev.getAction()) & ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    return true;
                }
                float y = ev.getY();
                float offset = y - lastY;
                float offsetAbs = Math.abs(offset);
                float xDff = Math.abs(ev.getX() - startX);
                // A pull needs movement past the slop, more vertical than horizontal travel, and a
                // downward move of at least MIN_PULL_DISTANCE, so upward drags never start one.
                // With a slop of 8, moving from y=100 to 160 while x changes by 10 qualifies.
                if (offsetAbs > touchSlop && offsetAbs > xDff && offset >= MIN_PULL_DISTANCE) {
                    lastY = y;
                    mode = MODE_PULLING;
                    pulling = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastY = startY = ev.getY();
                startX = ev.getX();
                pulling = false;
                mode = MODE_IDLE;
                break;

        }
        // Once this is true, later events are taken from the children and go to onTouchEvent.
        return pulling;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullDownEnabled) {
            return false;
        }
        // A down event that touches a screen edge is not handled.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    mode = MODE_RELEASED;
                    // The header hears about the release only when the pull reached at least the
                    // header height.
                    if (Math.abs(getScrollY()) >= headerHeight) {
                        headerView.onRelease(hasBookMarks);
                    }
                    // The reset animation starts from the current scroll, so onPullReleased, which
                    // runs right after, still reads the release distance.
                    resetScroll();
                    onPullReleased();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    lastY = event.getY();
                    mode = MODE_PULLING;
                    updatePull();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                lastY = startY = event.getY();
                break;
        }
        // While enabled it always returns true, so the view keeps the gesture once it has claimed
        // it.
        return true;
    }

    private void onPullReleased() {
        // A pull past headerHeight + extraReleaseDistance calls onDelete if a bookmark exists and
        // onAddBookmark if not. A shorter pull does nothing.
        if (Math.abs(getScrollY()) >= (headerHeight + extraReleaseDistance)) {
            if (hasBookMarks) {
                if (null != scrollListener) {
                    scrollListener.onDelete();
                }
            } else {
                if (null != scrollListener) {
                    scrollListener.onAddBookmark();
                }
            }
        }
    }

    /**
     * 刷新HeaderView，根据译出的距离控制HeaderView的滚动，更新提示文字.
     */
    private void updatePull() {
        // startY - lastY is negative for a downward drag, and min caps it at 0 for drags above the
        // start. Start 300 and now 550 give -250 / 2.5 = -100.
        int pullDistance = Math.round(Math.min(startY - lastY, 0) / DRAG_RESISTANCE);
        dispatchPullDistance(pullDistance);
        updateHintText();
        setHeaderScroll(pullDistance);
    }

    private void setNightBackground() {
        this.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color_night));
    }

    private void setDayBackground() {
        this.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color));
    }

    /**
     * 重置HeaderView的scrollY.
     */
    private void resetScroll() {
        // Animates scrollY back to 0 over 150 ms at a constant rate. Each frame goes through
        // scrollToOffset, which also updates the header and sets IDLE at 0.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(getScrollY(), 0);
        valueAnimator.setDuration(RESET_ANIMATION_DURATION);
        valueAnimator.addUpdateListener(animation -> scrollToOffset(((Float) animation.getAnimatedValue()).intValue()));
        valueAnimator.setRepeatCount(0);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }

    /**
     * 根据下拉距离更新HeaderView状态和提示，并滚动视图.
     */
    private void setHeaderScroll(int offset) {
        headerView.refreshState(hasBookMarks);
        // There are three bands: within the header (pull hint, not visible), past the header but
        // short of release (pull hint, visible), and past the release threshold (release hint,
        // inside true).
        if (Math.abs(offset) < headerHeight) {
            headerView.onPullWithinHeader();
            if (null != scrollListener) {
                scrollListener.onHeaderUpdated(false, pullHintText, hasBookMarks, false, false);
            }
        } else {
            headerView.onPullOverHeader();
            if (Math.abs(offset) >= (headerHeight + extraReleaseDistance)) {
                if (null != scrollListener) {
                    scrollListener.onHeaderUpdated(true, releaseHintText, hasBookMarks, true, true);
                }
            } else {
                if (null != scrollListener) {
                    scrollListener.onHeaderUpdated(true, pullHintText, hasBookMarks, false, true);
                }
            }
        }
        if (offset == 0) {
            headerView.refreshState(hasBookMarks);
        }
        // The scroll is clamped to -scrollLimit: with a height of 1200 the limit is 400, and an
        // offset of -480 scrolls to -400.
        scrollTo(0, Math.abs(offset) >= scrollLimit ? -scrollLimit : offset);
    }

    public void setHeaderVisible(int visibility) {
        headerView.setHeaderVisible(visibility);
    }

    public void setTheme(int theme) {
        // Theme 3 selects the night background and any other value the day one. The header
        // receives the theme in every case.
        if (theme == 3) {
            setNightBackground();
        } else {
            setDayBackground();
        }
        headerView.setTheme(theme);
    }

    public void scrollToOffset(int offset) {
        if (Math.abs(offset) < headerHeight) {
            headerView.onPullWithinHeader();
        } else {
            headerView.onPullOverHeader();
        }
        scrollTo(0, offset);
        // Reaching 0 ends the release cycle and returns the mode to idle.
        if (offset == 0) {
            mode = MODE_IDLE;
        }
    }

    public void updateHintText() {
        if (hasBookMarks) {
            pullHintText = getContext().getResources().getString(R.string.lib_reader_pull_down_delete_bookmark);
            releaseHintText = getContext().getResources().getString(R.string.lib_reader_release_delete_bookmark);
        } else {
            pullHintText = getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark);
            releaseHintText = getContext().getResources().getString(R.string.lib_reader_release_add_bookmark);
        }
    }

    private void dispatchPullDistance(int position) {
        // Calls onReleased on every pull update beyond twice the touch slop: with a slop of 8, 17
        // fires and 16 does not.
        if (Math.abs(position) > (touchSlop * 2)) {
            if (null != scrollListener) {
                scrollListener.onReleased(hasBookMarks);
            }
        }
    }

    public void setBookMarks(BookMarks bookMarks) {
        this.bookMarks = bookMarks;
        // Any non-null BookMarks counts as having bookmarks; its contents are not inspected.
        hasBookMarks = null != this.bookMarks ? true : false;
        headerView.setHasBookMark(hasBookMarks);
    }

    public boolean isPullDownEnabled() {
        return pullDownEnabled;
    }

    public void setPullDownEnabled(boolean pullDownEnabled) {
        this.pullDownEnabled = pullDownEnabled;
    }

    public void setOnScrollChangedListener(ScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Clears bookmark state and the header but leaves the scroll position and the pulling flag
     * unchanged.
     */
    public void reset() {
        bookMarks = null;
        mode = MODE_IDLE;
        hasBookMarks = false;
        headerView.reset();
    }

    public interface ScrollChangedListener {
        /**
         * setHeaderScroll passes hasBookMarks as release, and true as inside only past the release
         * threshold. The first and fifth arguments are equal, both true once the pull passes the
         * header height.
         */
        void onHeaderUpdated(boolean visible, String hint, boolean release, boolean inside, boolean pulling);

        /**
         * Called with hasBookMarks.
         */
        void onReleased(boolean release);

        void onAddBookmark();

        void onDelete();
    }
}
