/*
 * Slides a view vertically by its translationY in step with scroll deltas, between 0 (state 1,
 * shown) and minus its measured height (state 0, hidden). When scrolling stops half-way,
 * animateToPosition snaps the view to the nearer end with a 300 ms linear animation. The
 * VisibilityListener hears only real state changes. The animating flag, set and cleared by
 * SlideAnimatorListener, makes both onScroll and animateToPosition do nothing while a snap is
 * running.
 */
package app.web.slide;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 控制view展开和收起动画的工具类
 */

public class ViewSlideHelper {

    public static final Interpolator interpolator = new LinearInterpolator();

    public View view;
    public VisibilityListener stateListener;
    public SlideAnimatorListener animatorListener;

    // 1: 展开, 0: 收起
    public int state = 1;
    /**
     * Set from the animator callbacks, so it is true only between a snap's start and its end or
     * cancel.
     */
    public boolean animating;

    public ViewSlideHelper(View view) {
        this.view = view;
    }

    public void setStateListener(VisibilityListener listener) {
        this.stateListener = listener;
    }

    public void onScroll(float dy) {
        if (view == null || animating) {
            return;
        }

        float y = view.getTranslationY();
        // A negative dy raises y toward 0: y=-50, dy=-20 gives min(0,-30) = -30; y=-10, dy=-20
        // clamps to 0.
        if (dy < 0) {
            if (y <= 0) {
                dy = Math.min(0, y - dy);
                // When clamping leaves y unchanged, nothing is written and no state is set.
                if (dy != y) {
                    view.setTranslationY(dy);
                    setState(dy <= -view.getMeasuredHeight() ? 0 : 1);
                }
            }
        } else {
            // A positive dy lowers y toward -height: height 100, y=-80, dy=30 gives max(-100,-110)
            // = -100, state 0.
            float bottomLine = -view.getMeasuredHeight();
            if (y >= bottomLine) {
                dy = Math.max(bottomLine, y - dy);
                if (dy != y) {
                    view.setTranslationY(dy);
                    setState(dy <= bottomLine ? 0 : 1);
                }
            }
        }
    }

    public void animateToPosition() {
        if (view == null || animating) {
            return;
        }

        float y = view.getTranslationY();
        int measuredHeight = view.getMeasuredHeight();
        // Only a position strictly between the two ends is animated; a view already at 0 or
        // -height is left as is.
        if (y < 0 && y > -measuredHeight) {
            // Height 100: y=-40 is under half, so it expands to 0; y=-60 collapses to -100.
            boolean expand = Math.abs(y) < measuredHeight / 2.0F;
            float bottomLine = expand ? 0 : -measuredHeight;
            // One listener is created on first use and reused, with its target updated before each
            // animation.
            if (animatorListener == null) {
                animatorListener = new SlideAnimatorListener();
            }
            animatorListener.setExpanded(expand);
            ViewPropertyAnimator animate = view.animate();
            animate.setInterpolator(interpolator);
            animate.setDuration(300);
            animate.translationY(bottomLine);
            animate.setListener(animatorListener);
            animate.start();
        }
    }

    /**
     * 获取当前controller展开收起的状态
     */
    public int getState() {
        return state;
    }

    private void setState(int state) {
        if (state != this.state) {
            this.state = state;
            if (stateListener != null) {
                stateListener.onStateChanged(this.state);
            }
        }
    }

    public class SlideAnimatorListener implements Animator.AnimatorListener {
        public boolean expanded;

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
            // A cancelled snap still sets the state to the target end, whatever position the view
            // stopped at.
            setState(expanded ? 1 : 0);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            setState(expanded ? 1 : 0);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }
    }

    public interface VisibilityListener {
        void onStateChanged(int state);
    }
}
